/*
 * Carries the data for several kinds of list items in one Parcelable type. Each constructor fills
 * only the fields one screen needs and leaves the rest null, 0 or false. Getters read the fields
 * back. writeToParcel and the Parcel constructor move all twenty-five fields between components;
 * they must write and read in the same order and with the same types, or every field after the
 * first mismatch lands in the wrong slot.
 */
package com.dranono.android.kunappcollect.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Article implements  Parcelable{

    private String title;
    private String content;
    private String imgResAddr;  //cloud  图片地址
    private String sign;  //cloud tag
    /**
     * Int resource reference for the main image; the image strings such as imgResAddr are kept
     * separately.
     */
    private int imgRes;  //index 主图来自本地res
    private String scientificName;  //cloud
    private String pic;  //cloud 附图片地址
    private String category;  //cloud
    /**
     * Set only by the (String, int, int) constructor, or when read back from a Parcel.
     */
    private int avatarRes;


    private String describe;
    /**
     * comment and pic are assigned only when an Article is rebuilt from a Parcel; no constructor
     * here sets them.
     */
    private String comment;
    private String picNum;
    private int likeTotal; //cloud  点赞的人

    private boolean islike;  //cloud 是否点赞

    private String plnum;
    private String reply;
    private String imgRes1;  //tw 相册图一
    private String imgRes2;
    private String imgRes3;
    private String avatarPic;
    private String twNum;
    private String name;
    private String question;
    private String label;
    private String time;

    public Article(String title) {
        this.title = title;
    }

    public Article(String title, String content) {
        this.title = title;
        this.content = content;
    }

    /**
     * The (String, int) and (String, String) overloads differ only in the type of the second
     * argument, so an int fills imgRes and a String fills content.
     */
    public Article(String title, int imgRes) {
        this.title = title;
        this.imgRes = imgRes;
    }


    public Article(String title, String content, int imgRes) {
        this.title = title;
        this.imgRes = imgRes;
        this.content = content;
    }

    public Article(String title, int imgRes, int avatarRes) {
        this.title = title;
        this.imgRes = imgRes;
        this.avatarRes = avatarRes;
    }

    /**
     * The second argument is stored in imgResAddr, not content, even though it has the same type
     * as content in the two-string constructor.
     */
    public Article(String title, String imgResAddr, String sign) {
        this.title = title;
        this.imgResAddr = imgResAddr;
        this.sign = sign;
    }

    /**
     * Builds an item with an image address, names, picture count, tag and like state; content and
     * imgRes stay null and 0.
     */
    public Article(String title, String imgResAddr, String scientificName, String category, String picNum, String sign, int likeTotal, boolean islike)
    {
        this.title = title;
        this.imgResAddr = imgResAddr;
        this.scientificName = scientificName;
        this.category = category;
        this.picNum = picNum;
        this.sign = sign;
        this.likeTotal = likeTotal;
        this.islike = islike;
    }

    /**
     * Fills the user, question and three album image fields; the first argument is name, and title
     * is left null.
     */
    public Article(String name, String describe, String picNum, String question, String label, String time, String plnum, String imgRes1, String imgRes2, String imgRes3, String avatarPic, String twNum, String reply)
    {
        this.name = name;
        this.question = question;
        this.describe = describe;
        this.picNum = picNum;
        this.label = label;
        this.time = time;
        this.plnum = plnum;
        this.imgRes1 = imgRes1;
        this.imgRes2 = imgRes2;
        this.imgRes3 = imgRes3;
        this.avatarPic = avatarPic;
        this.twNum = twNum;
        this.reply = reply;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getImgRes() {
        return imgRes;
    }

    public String getimgResAddr(){return imgResAddr;}

    public String getScientificName(){return scientificName;}

    public String getimgPic(){return pic;}

    public String getCategory(){return category;}

    public String getSign(){return sign;}

    public String getName(){return name;}

    public String getQuestion(){return question;}

    public String getDescribe(){return describe;}

    public String getPicNum(){return picNum;}

    public String getLabel(){return label;}

    public String getTime(){return time;}

    public String getPlnum(){return plnum;}

    public String getImgRes1(){return imgRes1;}

    public String getImgRes2(){return imgRes2;}

    public String getImgRes3(){return imgRes3;}

    public String getAvatarPic(){return avatarPic;}

    public String getTwNum(){return twNum;}

    public String getReply(){return reply;}

    public int getLikeTotal(){return likeTotal;}

    public boolean getIsLike(){return islike;}

    public int getavatarRes(){
        return avatarRes;
    }


    public void setImgRes(int imgRes) {
        this.imgRes = imgRes;
    }



    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.sign);
        dest.writeInt(this.imgRes);
        dest.writeString(this.scientificName);
        dest.writeString(this.category);
        dest.writeString(this.pic);
        dest.writeString(this.name);
        dest.writeString(this.question);
        dest.writeString(this.label);
        dest.writeString(this.time);
        dest.writeString(this.describe);
        dest.writeString(this.comment);
        dest.writeString(this.picNum);
        dest.writeString(this.plnum);
        dest.writeInt(this.likeTotal);
        // The boolean is written as one byte, 1 or 0, and the reader treats any nonzero byte as
        // true.
        dest.writeByte(this.islike ? (byte) 1 : (byte) 0);
        dest.writeString(this.reply);
        dest.writeString(this.imgRes1);
        dest.writeString(this.imgRes2);
        dest.writeString(this.imgRes3);
        dest.writeString(this.avatarPic);
        dest.writeString(this.twNum);
        dest.writeString(this.imgResAddr);
        dest.writeInt(this.avatarRes);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a new field has to be added
     * at the same place in both methods.
     */
    protected Article(Parcel in) {
        this.title = in.readString();
        this.content = in.readString();
        this.sign = in.readString();
        this.imgRes = in.readInt();
        this.scientificName = in.readString();
        this.category = in.readString();
        this.pic = in.readString();
        this.name = in.readString();
        this.question = in.readString();
        this.label = in.readString();
        this.time = in.readString();
        this.describe = in.readString();
        this.comment = in.readString();
        this.picNum = in.readString();
        this.plnum = in.readString();
        this.likeTotal = in.readInt();
        this.islike = in.readByte() != 0;
        this.reply = in.readString();
        this.imgRes1 = in.readString();
        this.imgRes2 = in.readString();
        this.imgRes3 = in.readString();
        this.avatarPic = in.readString();
        this.twNum = in.readString();
        this.imgResAddr = in.readString();
        this.avatarRes = in.readInt();
    }

    /**
     * Android's Parcelable mechanism looks up this static CREATOR to rebuild Article objects and
     * arrays.
     */
    public static final Parcelable.Creator<Article> CREATOR = new Parcelable.Creator<Article>() {
        @Override
        public Article createFromParcel(Parcel source) {
            return new Article(source);
        }

        @Override
        public Article[] newArray(int size) {
            return new Article[size];
        }
    };
}
