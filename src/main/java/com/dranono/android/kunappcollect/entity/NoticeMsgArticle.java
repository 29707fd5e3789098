/*
 * Holds one notice message as eight mutable string fields, each reached only through its getter
 * and setter pair, with no validation, defaults or derived values. Every field, including the date
 * and the two identifiers, is kept as a String, so any parsing or formatting of those values
 * happens outside this class, and a field that is never set stays null.
 */
package com.dranono.android.kunappcollect.entity;

/**
 * Unlike the other entities in this package, it implements neither Parcelable nor Serializable, so
 * an instance cannot be placed in an Intent or Bundle as an object.
 */
public class NoticeMsgArticle {

    private String triggerUserName;
    private String noticeDate;
    private String triggerUserHeadimg;
    private String noticeContent;
    private String linkId;
    private String linkImg;
    private String triggerUserid;
    private String type;

    public String getTriggerUserName() {
        return triggerUserName;
    }

    public void setTriggerUserName(String triggerUserName) {
        this.triggerUserName = triggerUserName;
    }

    public String getNoticeDate() {
        return noticeDate;
    }

    public void setNoticeDate(String noticeDate) {
        this.noticeDate = noticeDate;
    }

    public String getTriggerUserHeadimg() {
        return triggerUserHeadimg;
    }

    public void setTriggerUserHeadimg(String triggerUserHeadimg) {
        this.triggerUserHeadimg = triggerUserHeadimg;
    }

    public String getNoticeContent() {
        return noticeContent;
    }

    public void setNoticeContent(String noticeContent) {
        this.noticeContent = noticeContent;
    }

    public String getLinkId() {
        return linkId;
    }

    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }

    public String getLinkImg() {
        return linkImg;
    }

    public void setLinkImg(String linkImg) {
        this.linkImg = linkImg;
    }

    public String getTriggerUserid() {
        return triggerUserid;
    }

    public void setTriggerUserid(String triggerUserid) {
        this.triggerUserid = triggerUserid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
