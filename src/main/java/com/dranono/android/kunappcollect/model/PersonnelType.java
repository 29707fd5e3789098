/*
 * Parcelable record of a person: an int id, a real name, and a nickname, phone and unit that may
 * be absent. writeToParcel and the protected Parcel constructor must handle the fields in the same
 * order (id, truename, nickname, phone, unit). CREATOR uses that constructor to rebuild instances.
 */
package com.dranono.android.kunappcollect.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PersonnelType implements Parcelable {
    private int Id;
    private String truename;

    private String nickname;
    private String phone;
    private String unit;

    /**
     * Leaves nickname, phone and unit null; writeString accepts null and readString gives null
     * back, so items built this way still round-trip through a Parcel.
     */
    public PersonnelType(int id, String truename) {
        Id = id;
        this.truename = truename;
    }

    public PersonnelType(int id, String truename, String nickname, String phone, String unit) {
        Id = id;
        this.truename = truename;
        this.nickname = nickname;
        this.phone = phone;
        this.unit = unit;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getTruename() {
        return truename;
    }

    public void setTruename(String truename) {
        this.truename = truename;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the read order in the Parcel constructor. Inserting or moving a
     * field in only one of the two places shifts every later value, for example reading the phone
     * into nickname.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(Id);
        dest.writeString(this.truename);
        dest.writeString(this.nickname);
        dest.writeString(this.phone);
        dest.writeString(this.unit);

    }

    /**
     * The Android framework finds this public static field by name when it unparcels this type;
     * newArray lets it create typed arrays.
     */
    public static final Creator<PersonnelType> CREATOR = new Creator<PersonnelType>() {
        public PersonnelType createFromParcel(Parcel source) {
            return new PersonnelType(source);
        }

        public PersonnelType[] newArray(int size) {
            return new PersonnelType[size];
        }
    };


    protected PersonnelType(Parcel in) {
        this.Id = in.readInt();
        this.truename = in.readString();
        this.nickname = in.readString();
        this.phone = in.readString();
        this.unit = in.readString();
    }
}
