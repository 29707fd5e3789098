/*
 * Carries one project member's profile and counters: real name, nickname, head image, account
 * name, phone and three totals, all as strings. Every field is filled through setters without
 * checks, so any of them can be null. The public isLetter flag has a setter but no getter and is
 * read directly by field name.
 */
package com.dranono.android.kunappcollect.entity;

public class ProjectUser {
    private String loadType;
    private String user_truename;
    private String user_nickname;
    private String user_head;
    private String user_name;
    private String user_phone;
    /**
     * The totals are strings, so a caller doing arithmetic must parse them, and Integer.parseInt
     * throws on null or non-numeric text.
     */
    private String ident_total;
    private String record_total;
    private String photo_total;

    public String getLoadType() {
        return loadType;
    }

    public void setLoadType(String loadType) {
        this.loadType = loadType;
    }

    public String getUser_truename() {
        return user_truename;
    }

    public void setUser_truename(String user_truename) {
        this.user_truename = user_truename;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public void setUser_nickname(String user_nickname) {
        this.user_nickname = user_nickname;
    }

    public String getUser_head() {
        return user_head;
    }

    public void setUser_head(String user_head) {
        this.user_head = user_head;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public void setUser_phone(String user_phone) {
        this.user_phone = user_phone;
    }

    public String getIdent_total() {
        return ident_total;
    }

    public void setIdent_total(String ident_total) {
        this.ident_total = ident_total;
    }

    public String getRecord_total() {
        return record_total;
    }

    public void setRecord_total(String record_total) {
        this.record_total = record_total;
    }

    public String getPhoto_total() {
        return photo_total;
    }

    public void setPhoto_total(String photo_total) {
        this.photo_total = photo_total;
    }

    /**
     * Public and false until setLetter changes it; no getter exists, so readers use the field
     * itself.
     */
    public boolean isLetter;

    public void setLetter(boolean letter) {
        isLetter = letter;
    }
}
