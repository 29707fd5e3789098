/*
 * Parcelable holder for one photo: three image URLs of different sizes, plus a title and an owner.
 * Instances are built with the no-arg constructor and the setters. writeToParcel and the protected
 * Parcel constructor move the five strings in one fixed order, and CREATOR rebuilds an instance
 * from that data.
 */
package com.dranono.android.kunappcollect.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Photo implements Parcelable {
    private String MediumUrl;
    private String ThumbnailUrl;
    private String LargeUrl;
    private String Title;
    private String Owner;

    public String getMediumUrl() {
        return MediumUrl;
    }

    public void setMediumUrl(String mediumUrl) {
        MediumUrl = mediumUrl;
    }

    public String getThumbnailUrl() {
        return ThumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        ThumbnailUrl = thumbnailUrl;
    }

    public String getLargeUrl() {
        return LargeUrl;
    }

    public void setLargeUrl(String largeUrl) {
        LargeUrl = largeUrl;
    }
    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }
    public String getOwner() {
        return Owner;
    }

    public void setOwner(String owner) {
        Owner = owner;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is medium, thumbnail, large, title, owner. The Parcel constructor reads in
        // exactly this sequence, so the two must change together.
        dest.writeString(this.MediumUrl);
        dest.writeString(this.ThumbnailUrl);
        dest.writeString(this.LargeUrl);
        dest.writeString(this.Title);
        dest.writeString(this.Owner);
    }

    /**
     * Declared explicitly because adding the Parcel constructor removes Java's implicit default
     * constructor, which the setter-based building relies on.
     */
    public Photo() {
    }

    /**
     * Any of the five strings may come back null if it was null when written.
     */
    protected Photo(Parcel in) {
        this.MediumUrl = in.readString();
        this.ThumbnailUrl = in.readString();
        this.LargeUrl = in.readString();
        this.Title = in.readString();
        this.Owner = in.readString();

    }

    /**
     * The framework looks up this public static CREATOR field by name; without it, a Photo cannot
     * be read back from a Parcel.
     */
    public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel source) {
            return new Photo(source);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
