/*
 * Plain bean with eleven fields, each with a getter and a setter that store the value unchanged;
 * no checks or conversions are made here.
 */
package com.dranono.android.kunappcollect.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.gson.annotations.SerializedName;

/**
 * The login reply (appact/login): success 1 = logged in, 0 = refused with message, and the
 * user's profile. Read by fastjson (nohttp.JavaBeanRequest) and by Gson (RxNoHttp), so it keeps a
 * no-arg constructor and bean setters; the server's "user_country" fills userCountry.
 */
public class UserBaseInfo {
    /**
     * An int field stays 0 when its key is absent, so a reply without success reads the same as a
     * refusal.
     */
    private int success;
    private String message;
    /**
     * Gson matches keys to field names as written, so renaming a field changes which key it reads.
     */
    private String user_name;
    private String user_id;
    private String user_phone;
    private int user_validated;
    private String user_truename;
    private String user_nickname;
    private String user_ico;
    /**
     * On reading, both annotations accept either key; on writing, fastjson and Gson both emit
     * user_country.
     */
    @JSONField(name = "user_country", alternateNames = {"userCountry"})
    @SerializedName(value = "user_country", alternate = {"userCountry"})
    private String userCountry;
    private String pass;

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public void setUser_phone(String user_phone) {
        this.user_phone = user_phone;
    }

    public int getUser_validated() {
        return user_validated;
    }

    public void setUser_validated(int user_validated) {
        this.user_validated = user_validated;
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

    public String getUser_ico() {
        return user_ico;
    }

    public void setUser_ico(String user_ico) {
        this.user_ico = user_ico;
    }

    public String getUserCountry() {
        return userCountry;
    }

    public void setUserCountry(String userCountry) {
        this.userCountry = userCountry;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }
}
