/*
 * Holds one template record as an int id, an int islast and ten string fields, and makes it
 * Parcelable for passing between Android components. writeToParcel and the protected Parcel
 * constructor share one fixed field order. CREATOR rebuilds instances through that constructor and
 * allocates typed arrays for the platform.
 */
package com.dranono.android.kunappcollect.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TplProjectArticle implements Parcelable {

    private String name;
    private int id;
    private String name_zh;
    private String field_list;
    private String version;
    /**
     * Stored as a String, so parceling uses writeString and nothing here converts it to a number.
     */
    private String tpl_order;
    private String tpl_desc;
    private String type;
    private String bind_cate;
    private String bind_cate_tags;
    private String fields;
    /**
     * An int rather than a boolean; it is parceled with writeInt and is 0 when never set.
     */
    private int islast;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName_zh() {
        return name_zh;
    }

    public void setName_zh(String name_zh) {
        this.name_zh = name_zh;
    }

    public String getField_list() {
        return field_list;
    }

    public void setField_list(String field_list) {
        this.field_list = field_list;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getTpl_order() {
        return tpl_order;
    }

    public void setTpl_order(String tpl_order) {
        this.tpl_order = tpl_order;
    }

    public String getTpl_desc() {
        return tpl_desc;
    }

    public void setTpl_desc(String tpl_desc) {
        this.tpl_desc = tpl_desc;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBind_cate() {
        return bind_cate;
    }

    public void setBind_cate(String bind_cate) {
        this.bind_cate = bind_cate;
    }

    public String getBind_cate_tags() {
        return bind_cate_tags;
    }

    public void setBind_cate_tags(String bind_cate_tags) {
        this.bind_cate_tags = bind_cate_tags;
    }

    public String getFields() {
        return fields;
    }

    public void setFields(String fields) {
        this.fields = fields;
    }

    /**
     * Leaves id and islast at 0 and every string field null.
     */
    public TplProjectArticle(){}

    public int getIslast() {
        return islast;
    }

    public void setIslast(int islast) {
        this.islast = islast;
    }

    /**
     * The write order is name, id, name_zh, field_list, version, tpl_order, tpl_desc, type,
     * bind_cate, bind_cate_tags, fields, islast. The Parcel constructor relies on this exact sequence. Note that
     * id sits between two strings rather than with the other int.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(id);
        dest.writeString(name_zh);
        dest.writeString(field_list);
        dest.writeString(version);
        dest.writeString(tpl_order);
        dest.writeString(tpl_desc);
        dest.writeString(type);
        dest.writeString(bind_cate);
        dest.writeString(bind_cate_tags);
        dest.writeString(fields);
        dest.writeInt(islast);
    }

    /**
     * Must read the same types in the same sequence as the write side; reading id with readString
     * instead of readInt, or moving it, would misalign every later field.
     */
    protected TplProjectArticle(Parcel in) {
        name = in.readString();
        id = in.readInt();
        name_zh = in.readString();
        field_list = in.readString();
        version = in.readString();
        tpl_order = in.readString();
        tpl_desc = in.readString();
        type = in.readString();
        bind_cate = in.readString();
        bind_cate_tags = in.readString();
        fields = in.readString();
        // islast is the final value read, matching the final writeInt; adding new fields after it
        // on both sides keeps the existing positions intact.
        islast = in.readInt();
    }

    public static final Creator<TplProjectArticle> CREATOR = new Creator<TplProjectArticle>() {
        @Override
        public TplProjectArticle createFromParcel(Parcel source) {
            return new TplProjectArticle(source);
        }

        @Override
        public TplProjectArticle[] newArray(int size) {
            return new TplProjectArticle[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

}
