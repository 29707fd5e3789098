/*
 * Parcelable record for a posted question and a reply to it, all held as Strings. Only the Parcel
 * constructor assigns the fields, so an object made with the public constructor has all eleven
 * fields null. writeToParcel and the Parcel constructor must keep the same eleven-field order.
 */
package com.dranono.android.kunappcollect.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AskArticle implements  Parcelable{

    public AskArticle() {
    }

    private String pubUserName;
    private String pubUserAvatar;
    private String pubUserDescribe;
    private String pubAskText;
    private String pubLocation;
    private String pubTime;
    private String pubPic;
    private String pubLabel;

    /**
     * Reply data: who replied, to whom, and the reply text, stored next to the original post.
     */
    private String pubReplyUser;
    private String pubReplyUserTo;
    private String pubReplyContent;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pubUserName);
        dest.writeString(this.pubUserAvatar);
        dest.writeString(this.pubUserDescribe);
        dest.writeString(this.pubAskText);
        dest.writeString(this.pubLocation);
        dest.writeString(this.pubTime);
        dest.writeString(this.pubPic);
        dest.writeString(this.pubLabel);
        dest.writeString(this.pubReplyUser);
        dest.writeString(this.pubReplyUserTo);
        dest.writeString(this.pubReplyContent);
    }

    /**
     * Reads the strings back in the order writeToParcel wrote them; reordering either side shifts
     * every later field.
     */
    protected AskArticle(Parcel in) {
        this.pubUserName = in.readString();
        this.pubUserAvatar = in.readString();
        this.pubUserDescribe = in.readString();
        this.pubAskText = in.readString();
        this.pubLocation = in.readString();
        this.pubTime = in.readString();
        this.pubPic = in.readString();
        this.pubLabel = in.readString();
        this.pubReplyUser = in.readString();
        this.pubReplyUserTo = in.readString();
        this.pubReplyContent = in.readString();
    }

    /**
     * The static CREATOR lets Android rebuild AskArticle objects and arrays from a Parcel.
     */
    public static final Creator<AskArticle> CREATOR = new Creator<AskArticle>() {
        @Override
        public AskArticle createFromParcel(Parcel source) {
            return new AskArticle(source);
        }

        @Override
        public AskArticle[] newArray(int size) {
            return new AskArticle[size];
        }
    };
}
