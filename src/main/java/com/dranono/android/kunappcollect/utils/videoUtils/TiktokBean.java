/*
 * Plain data holder for one video page, whose public fields Tiktok2Adapter reads directly. Every
 * field has a setter, and only position has a getter.
 */
package com.dranono.android.kunappcollect.utils.videoUtils;

/**
 * One video page of the vertical video pager: where the video and its cover are, and the
 * author, text and counts shown over it.
 */
public class TiktokBean {

    public String id;
    public int position;
    /**
     * Tiktok2Adapter uses this address as the key when it adds and removes the page's preload
     * task.
     */
    public String videoDownloadUrl;
    public String coverImgUrl;
    /**
     * A null or empty title hides the title view in the adapter.
     */
    public String title;
    public String authorImgUrl;
    public String authorName;
    public int likeCount;
    public int comCount;
    public String user_id;
    /**
     * A null or empty location is left out of the info line.
     */
    public String location;
    /**
     * A value of 0 or less hides the time-ago part of the info line in the adapter.
     */
    public long createTime;
    /**
     * 1 shows the pressed heart; any other value shows the plain one.
     */
    public int like_status;
    public int videoWidth;
    public int videoHeight;

    public void setId(String id) {
        this.id = id;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setVideoDownloadUrl(String videoDownloadUrl) {
        this.videoDownloadUrl = videoDownloadUrl;
    }

    public void setCoverImgUrl(String coverImgUrl) {
        this.coverImgUrl = coverImgUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAuthorImgUrl(String authorImgUrl) {
        this.authorImgUrl = authorImgUrl;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setComCount(int comCount) {
        this.comCount = comCount;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setLike_status(int like_status) {
        this.like_status = like_status;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }
}
