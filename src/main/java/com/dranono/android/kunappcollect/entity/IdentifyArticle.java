/*
 * Plain holder for one identification entry: a numeric id plus the user's id, name, content, date
 * and head image, with a getter and setter for each and no checks.
 */
package com.dranono.android.kunappcollect.entity;

public class IdentifyArticle {

    /**
     * Only identId is an int; the user id next to it is a String, so the two aren't
     * interchangeable.
     */
    private int identId;
    private String identUserId;
    private String identUserName;
    private String identContent;
    /**
     * The date is kept as text, so no formatting or parsing happens here.
     */
    private String identDate;
    private String identHeadImg;

    public int getIdentId() {
        return identId;
    }

    public void setIdentId(int identId) {
        this.identId = identId;
    }

    public String getIdentUserId() {
        return identUserId;
    }

    public void setIdentUserId(String identUserId) {
        this.identUserId = identUserId;
    }

    public String getIdentUserName() {
        return identUserName;
    }

    public void setIdentUserName(String identUserName) {
        this.identUserName = identUserName;
    }

    public String getIdentContent() {
        return identContent;
    }

    public void setIdentContent(String identContent) {
        this.identContent = identContent;
    }

    public String getIdentDate() {
        return identDate;
    }

    public void setIdentDate(String identDate) {
        this.identDate = identDate;
    }

    public String getIdentHeadImg() {
        return identHeadImg;
    }

    public void setIdentHeadImg(String identHeadImg) {
        this.identHeadImg = identHeadImg;
    }
}
