/*
 * Plain mutable holder for one question entry: seven String fields, each with a getter and setter
 * that store the value unchanged with no checks. Every value, including time and plnum, stays text
 * and may be null.
 */
package com.dranono.android.kunappcollect.model;

public class AskItem {
    private String title;
    private String name;
    private String avatarPic;
    private String describe;
    private String question;
    /**
     * time is kept as a String; no parsing or format check is done here.
     */
    private String time;
    private String plnum;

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

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPlnum() {
        return plnum;
    }

    public void setPlnum(String plnum) {
        this.plnum = plnum;
    }
}
