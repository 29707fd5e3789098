/*
 * Carries one picture attached to a record (its path or address, name, owning user, size,
 * position, and the ids tying it to a track and a collection point) so it can be passed between
 * Android components as a Parcelable. writeToParcel flattens the fields in a fixed order, and the
 * protected Parcel constructor, reached through CREATOR, reads them back in that same order. The
 * two lists must stay in step because Parcel values carry no field names. Otherwise the object is
 * filled through plain getters and setters.
 */
package com.dranono.android.kunappcollect.record;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

/**
 * 记录中的图片
 * ClassName: PathRecordCloudPic
 */
public class PathRecordCloudPic implements Parcelable {

    /**
     * Creation time as a long. It is written first with writeLong, so the Parcel constructor must
     * read it first with readLong.
     */
    private long createtime;
    private int isopen;
    private String imagePath; //照片路径,cloud中传网络地址
    private String imageName;

    private int ufId;
    /**
     * Not a primitive: it travels as a nested Parcelable using the flags passed to writeToParcel,
     * and is rebuilt with LatLng's own class loader.
     */
    private LatLng latLng;
    private int trackId;
    private int collectId;  //采集点id
    private int ufWidth;
    private int ufHeight;

    private int isIdent; //是否为图片识别的照片

    private String userAvatar;
    private String userId;
    private String userName;

    private String loadType; //图片加载类型

    public String getLoadType() {
        return loadType;
    }

    public void setLoadType(String loadType) {
        this.loadType = loadType;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public int getIsopen() {
        return isopen;
    }

    public void setIsopen(int isopen) {
        this.isopen = isopen;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getUfId() {
        return ufId;
    }

    public void setUfId(int ufId) {
        this.ufId = ufId;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public int getTrackId() {
        return trackId;
    }

    public void setTrackId(int trackId) {
        this.trackId = trackId;
    }

    public int getCollectId() {
        return collectId;
    }

    public void setCollectId(int collectId) {
        this.collectId = collectId;
    }

    public int getUfWidth() {
        return ufWidth;
    }

    public void setUfWidth(int ufWidth) {
        this.ufWidth = ufWidth;
    }

    public int getUfHeight() {
        return ufHeight;
    }

    public void setUfHeight(int ufHeight) {
        this.ufHeight = ufHeight;
    }

    public int getIsIdent() {
        return isIdent;
    }

    public void setIsIdent(int isIdent) {
        this.isIdent = isIdent;
    }

    /**
     * Empty constructor for building an instance through the setters; each field keeps its Java
     * default (0 or null) until it is set.
     */
    public PathRecordCloudPic() {
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the wire format. A new field needs a write here and a read at the
     * same position in the Parcel constructor; otherwise every later value shifts, for example an
     * int gets read as the start of a string.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.createtime);
        dest.writeInt(this.isopen);
        dest.writeString(this.imagePath);
        dest.writeString(this.imageName);

        dest.writeInt(this.ufId);
        dest.writeParcelable(this.latLng, flags);
        dest.writeInt(this.trackId);
        dest.writeInt(this.collectId);
        dest.writeInt(this.ufWidth);
        dest.writeInt(this.ufHeight);
        dest.writeInt(this.isIdent);

        dest.writeString(this.userAvatar);
        dest.writeString(this.userId);
        dest.writeString(this.userName);

        dest.writeString(this.loadType);
    }

    protected PathRecordCloudPic(Parcel in) {

        this.createtime = in.readLong();
        this.isopen = in.readInt();
        this.imagePath = in.readString();
        this.imageName = in.readString();

        this.ufId = in.readInt();
        // Passing LatLng's class loader lets the Parcel find the LatLng type when it rebuilds the
        // nested object.
        this.latLng = in.readParcelable(LatLng.class.getClassLoader());
        this.trackId = in.readInt();
        this.collectId = in.readInt();
        this.ufWidth = in.readInt();
        this.ufHeight = in.readInt();
        this.isIdent = in.readInt();

        this.userAvatar = in.readString();
        this.userId = in.readString();
        this.userName = in.readString();
        this.loadType = in.readString();
    }

    /**
     * The Parcelable contract requires a static field named CREATOR. Android calls
     * createFromParcel to rebuild an instance and newArray to allocate typed arrays of the given
     * size.
     */
    public static final Creator<PathRecordCloudPic> CREATOR = new Creator<PathRecordCloudPic>() {
        @Override
        public PathRecordCloudPic createFromParcel(Parcel source) {
            return new PathRecordCloudPic(source);
        }

        @Override
        public PathRecordCloudPic[] newArray(int size) {
            return new PathRecordCloudPic[size];
        }
    };
}
