/*
 * Describes a shared article for display: its share id, title, author name, avatar and main
 * picture references, and a ratio. All fields are plain values set through setters without
 * validation, so the strings may be null.
 */
package com.dranono.android.kunappcollect.entity;

public class ShareArticle {
    private String shareid;
    private String title;
    private String name;
    private String avatarPic;
    private String mianPic;
    /**
     * A primitive, so it is 0.0 until setRatio is called, never null.
     */
    private double ratio;

    public String getShareid() {
        return shareid;
    }

    public void setShareid(String shareid) {
        this.shareid = shareid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarPic() {
        return avatarPic;
    }

    public void setAvatarPic(String avatarPic) {
        this.avatarPic = avatarPic;
    }

    public String getMianPic() {
        return mianPic;
    }

    public void setMianPic(String mianPic) {
        this.mianPic = mianPic;
    }

    public double getRatio() {
        return ratio;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }
}
