/*
 * Holds one project as a plain Java bean, with no logic beyond getters and setters.
 * ProjectDbAdapter.getRecord fills the fields that mirror the columns of the project table one by
 * one. mType, headimg and memberAvatars have no column there; getRecord never sets them, so they
 * stay null until a caller does. Flag fields are ints rather than booleans, matching the integer
 * columns, with 0 and 1 as the documented values. The class is Serializable so a whole record can
 * be handed on as serialized data.
 */
package com.dranono.android.kunappcollect.record;

import java.util.List;

public class ProjectRecord implements java.io.Serializable {
    /**
     * Row id from the id column. It is 0 on a record that was built empty, such as the one
     * queryRecordById returns when nothing matches.
     */
    private int id;
    /**
     * 添加时间
     */
    private long addtime;
    /**
     * 最后点击时间
     */
    private long lastClickTime;
    /**
     * 项目名称
     */
    private String title;
    /**
     * 项目类型
     */
    private int type;
    /**
     * 备注
     */
    private String remarks;

    /**
     * 项目模板ID
     */
    private int tplId;

    /**
     * 项目模板名称
     */
    private String tplName;

    /**
     * 项目创建者
     */
    private String Founder;
    /**
     * 项目所属单位
     */
    private String Unit;

    /**
     * 项目封面
     */
    private String projectCover;

    /**
     * 是否已上传过(0、未上传；1、已上传)
     */
    private int isupload;

    /**
     * 项目记录个数
     */
    private int recordNums;

    /**
     * 项目上传记录个数
     */
    private int recordUploadNums;

    /**
     * 是否通过扫描二维码形式建立(0、否；1、是。)
     */
    private int isScanToCreate;

    /**
     * 项目离线返回ID
     */
    private String syncId;

    /**
     * 是否已绑定其他项目(0 、否；1、是；)
     */
    private int bindIdentifier;

    /*
    定位相关属性
     */

    private double projFirstlat; //项目首次定位纬度
    private double projFirstlon; //项目首次定位经度
    private double projLastlat; //项目最近定位纬度
    private double projLastlon; //项目最近定位经度
    private double projWidth; //项目宽度
    private String projPhotos; //项目照片（图钉形式）

    private int userGrid;  //是否使用网格（0、不使用；1、使用）

    private String chooseAreaIds; //选择网格以及城市的ID
    private String chooseArea; //选择网格以及城市的名称

    /**
     * Filled from the isProjPhotosUpload column. It is kept separate from isupload, so the project
     * and its photos carry independent upload flags.
     */
    private int isProjPhotosUpload;

    private long sync_date; //更新时间(指协作版)
    private int photo_number; //照片数(指协作版)
    private String tpl_name_en; //英文（指协作版）

    /*
    协作版属性
     */
    private String mType; //partake 协作  own 自有
    private String headimg; //头像

    /**
     * No project column backs this list, so getRecord leaves it null. It is serialized along with
     * the record, so any List placed here must itself be Serializable.
     */
    private List<String> memberAvatars;

    /**
     * The last three column-backed fields getRecord fills; each is copied as a raw string from
     * projectCloudCover, proj_Videos and proj_Audios.
     */
    private String projectCloudCover;
    private String projVideos;
    private String projAudios;

    public String getSyncId() {
        return syncId;
    }

    public void setSyncId(String syncId) {
        this.syncId = syncId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getAddtime() {
        return addtime;
    }

    public void setAddtime(long addtime) {
        this.addtime = addtime;
    }

    public long getLastClickTime() {
        return lastClickTime;
    }

    public void setLastClickTime(long lastClickTime) {
        this.lastClickTime = lastClickTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public int getTplId() {
        return tplId;
    }

    public void setTplId(int tplId) {
        this.tplId = tplId;
    }

    public String getTplName() {
        return tplName;
    }

    public void setTplName(String tplName) {
        this.tplName = tplName;
    }

    /**
     * Founder and Unit keep capitalised field names that match their column names. The setters can
     * assign without this. because the parameters differ in case.
     */
    public String getFounder() {
        return Founder;
    }

    public void setFounder(String founder) {
        Founder = founder;
    }

    public String getUnit() {
        return Unit;
    }

    public void setUnit(String unit) {
        Unit = unit;
    }

    public String getProjectCover() {
        return projectCover;
    }

    public void setProjectCover(String projectCover) {
        this.projectCover = projectCover;
    }

    public int getIsupload() {
        return isupload;
    }

    public void setIsupload(int isupload) {
        this.isupload = isupload;
    }

    /**
     * Accessor names follow the field mType. The value has no column in the project table, so only
     * a caller's setmType gives it one.
     */
    public String getmType() {
        return mType;
    }

    public void setmType(String mType) {
        this.mType = mType;
    }

    public int getRecordUploadNums() {
        return recordUploadNums;
    }

    public void setRecordUploadNums(int recordUploadNums) {
        this.recordUploadNums = recordUploadNums;
    }

    public int getRecordNums() {
        return recordNums;
    }

    public void setRecordNums(int recordNums) {
        this.recordNums = recordNums;
    }

    public int getIsScanToCreate() {
        return isScanToCreate;
    }

    public void setIsScanToCreate(int isScanToCreate) {
        this.isScanToCreate = isScanToCreate;
    }

    public int getBindIdentifier() {
        return bindIdentifier;
    }

    public void setBindIdentifier(int bindIdentifier) {
        this.bindIdentifier = bindIdentifier;
    }

    public List<String> getMemberAvatars() {
        return memberAvatars;
    }

    public void setMemberAvatars(List<String> memberAvatars) {
        this.memberAvatars = memberAvatars;
    }

    /**
     * Latitude and longitude are plain doubles, copied with getDouble from the proj_ location
     * columns.
     */
    public double getProjFirstlat() {
        return projFirstlat;
    }

    public void setProjFirstlat(double projFirstlat) {
        this.projFirstlat = projFirstlat;
    }

    public double getProjFirstlon() {
        return projFirstlon;
    }

    public void setProjFirstlon(double projFirstlon) {
        this.projFirstlon = projFirstlon;
    }

    public double getProjLastlat() {
        return projLastlat;
    }

    public void setProjLastlat(double projLastlat) {
        this.projLastlat = projLastlat;
    }

    public double getProjLastlon() {
        return projLastlon;
    }

    public void setProjLastlon(double projLastlon) {
        this.projLastlon = projLastlon;
    }

    public double getProjWidth() {
        return projWidth;
    }

    public void setProjWidth(double projWidth) {
        this.projWidth = projWidth;
    }

    public String getProjPhotos() {
        return projPhotos;
    }

    public void setProjPhotos(String projPhotos) {
        this.projPhotos = projPhotos;
    }

    public int getIsProjPhotosUpload() {
        return isProjPhotosUpload;
    }

    public void setIsProjPhotosUpload(int isProjPhotosUpload) {
        this.isProjPhotosUpload = isProjPhotosUpload;
    }

    public int getUserGrid() {
        return userGrid;
    }

    public void setUserGrid(int userGrid) {
        this.userGrid = userGrid;
    }

    public String getChooseAreaIds() {
        return chooseAreaIds;
    }

    public void setChooseAreaIds(String chooseAreaIds) {
        this.chooseAreaIds = chooseAreaIds;
    }

    public String getChooseArea() {
        return chooseArea;
    }

    public void setChooseArea(String chooseArea) {
        this.chooseArea = chooseArea;
    }

    public String getTpl_name_en() {
        return tpl_name_en;
    }

    public void setTpl_name_en(String tpl_name_en) {
        this.tpl_name_en = tpl_name_en;
    }

    /**
     * sync_date is a long, read with getLong from the column of the same name.
     */
    public long getSync_date() {
        return sync_date;
    }

    public void setSync_date(long sync_date) {
        this.sync_date = sync_date;
    }

    public int getPhoto_number() {
        return photo_number;
    }

    public void setPhoto_number(int photo_number) {
        this.photo_number = photo_number;
    }

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public String getProjectCloudCover() {
        return projectCloudCover;
    }

    public void setProjectCloudCover(String projectCloudCover) {
        this.projectCloudCover = projectCloudCover;
    }

    public String getProjVideos() {
        return projVideos;
    }

    public void setProjVideos(String projVideos) {
        this.projVideos = projVideos;
    }

    public String getProjAudios() {
        return projAudios;
    }

    public void setProjAudios(String projAudios) {
        this.projAudios = projAudios;
    }
}
