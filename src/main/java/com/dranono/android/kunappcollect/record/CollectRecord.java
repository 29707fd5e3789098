/*
 * Holds one collection record in memory as private fields with public getters and setters,
 * covering plant-sampling attributes, large-fungus attributes, location, people and photos. No
 * method validates, converts or derives anything. Each setter stores its argument as given and
 * each getter returns it, so a value read back is the last one set, or the Java default (0, 0L,
 * 0.0f or null) if it was never set. The list and LatLng fields hold the caller's own objects
 * rather than copies, so later changes to those objects show through the record.
 */
package com.dranono.android.kunappcollect.record;

import com.amap.api.maps.model.LatLng;
import com.dranono.android.kunappcollect.model.ImageItem;
import com.dranono.android.kunappcollect.model.PersonnelType;

import java.util.List;

/**
 * 属性定义
 */
public class CollectRecord{

    private int id;   //本地的ID号
    /**
     * Stored as an int rather than a boolean and reads 0 until setIsSync is called, so callers
     * compare numeric values.
     */
    private int isSync;
    private long addtime;   //此卡号加入本地时间
    private String loadType;   //此记录是上传还是下载
    private String collectArticleID;    //文章ID
    private String collectType;    //采样类型
    private String collectMaterial; //植物采样 采样材料
    private String collectAmount;   //植物采样 采集数量
    private String collectIdioplasm;    //植物采样 种质种类
    private String collectLivingbody;   //植物采样 生活体
    private String collectSurroundings; //植物采样 环境
    /**
     * Nothing in this class updates this count when collectPicpath changes, so it only holds what
     * setCollectUpPicNum last stored.
     */
    private int collectUpPicNum;    //图片上传数量
    private List<ImageItem> collectPicpath; //图片的路径
    /**
     * A String kept beside the collectPicpath list; no code here builds it from the list or parses
     * it back, so a caller that changes one must set the other itself.
     */
    private String collectPicpathString;
    private List<PersonnelType> collectPersonnel;    //数据采集人员    实体类
    /**
     * Free text with no format check, so the string the caller stores is returned unchanged.
     */
    private String collectTime; //采集时间
    /**
     * Primitive float, so a record whose height was never set reads 0.0f, the same as a recorded
     * height of zero.
     */
    private float collectHeight;    //采集高度
    /**
     * Null until set; the getter returns the same LatLng object that was stored.
     */
    private LatLng collectLatLng;   //经纬度
    private String collectDistrict; //区
    private String collectTowns;    //乡镇
    private String collectPlace;    //地点   方位描述
    private String collectFieldIdent;   //野外鉴定
    private String collectRemark;   //备注
    private String collectFrequentness; // 植物采样 频度
    private String collectWHeight;  //植物采样 植株高度
    private String collectFlower;   //花果情况
    private String collectLocalName;    //当地名
    private String collectSubstrate;    //大型菌物基物（基质）  ---------------------
    private String collectPileus;   //大型菌物菌盖
    private String collectHymenium; //大型菌物菌褶
    private String collectStipe;    //大型菌物菌柄
    private String collectBacterialContext; //大型菌物菌肉
    private String collectSmell;    //大型菌物气味
    private String collectPlanthabits;  //大型菌物生长习性----------------------
    private String collectStipule;      //大型菌物菌幕
    private String collectDBH;  //大型菌物胸径
    private String collectStems;    //大型菌物枝干
    private String collectRoot; //大型菌物根
    private String collectFruit; // 大型菌物果实

    /**
     * divisonID is declared just below these accessors and, being an int, reads 0 until set.
     */
    public int getDivisonID() {
        return divisonID;
    }

    public void setDivisonID(int divisonID) {
        this.divisonID = divisonID;
    }

    private int divisonID;

    /**
     * Returns the string exactly as last set; it is not regenerated from collectPicpath.
     */
    public String getCollectPicpathString() {
        return collectPicpathString;
    }

    public void setCollectPicpathString(String collectPicpathString) {
        this.collectPicpathString = collectPicpathString;
    }

    public String getLoadType() {
        return loadType;
    }

    /**
     * Accepts any string; nothing here limits it to the upload and download cases that the field
     * comment names.
     */
    public void setLoadType(String loadType) {
        this.loadType = loadType;
    }

    //===========getter setter==========
    public int getId() {
        return id;
    }
    /**
     * Nothing in this class assigns an ID, so a new record reports 0 until setId runs.
     */
    public void setId(int id) {
        this.id = id;
    }
    public int getIsSync() {
        return isSync;
    }
    public void setIsSync(int isSync) {
        this.isSync = isSync;
    }
    public long getAddtime() {
        return addtime;
    }
    /**
     * Stored as given; no unit or clock conversion is applied to the long value.
     */
    public void setAddtime(long addtime) {
        this.addtime = addtime;
    }
    public String getCollectArticleID() {
        return collectArticleID;
    }
    public void setCollectArticleID(String collectArticleID) {
        this.collectArticleID = collectArticleID;
    }
    public String getCollectType() {
        return collectType;
    }
    public void setCollectType(String collectType) {
        this.collectType = collectType;
    }
    /**
     * The plant-sampling accessors from here through collectSurroundings are plain pass-throughs;
     * even the amount is a String, so this class does no numeric parsing or range check.
     */
    public String getCollectMaterial() {
        return collectMaterial;
    }
    public void setCollectMaterial(String collectMaterial) {
        this.collectMaterial = collectMaterial;
    }
    public String getCollectAmount() {
        return collectAmount;
    }
    public void setCollectAmount(String collectAmount) {
        this.collectAmount = collectAmount;
    }
    public String getCollectIdioplasm() {
        return collectIdioplasm;
    }
    public void setCollectIdioplasm(String collectIdioplasm) {
        this.collectIdioplasm = collectIdioplasm;
    }
    public String getCollectLivingbody() {
        return collectLivingbody;
    }
    public void setCollectLivingbody(String collectLivingbody) {
        this.collectLivingbody = collectLivingbody;
    }
    public String getCollectSurroundings() {
        return collectSurroundings;
    }
    public void setCollectSurroundings(String collectSurroundings) {
        this.collectSurroundings = collectSurroundings;
    }
    /**
     * Returns the stored list itself, so adding to or removing from the returned list changes this
     * record.
     */
    public List<PersonnelType> getCollectPersonnel() {
        return collectPersonnel;
    }
    /**
     * Keeps the caller's list rather than a copy; passing null leaves the field null, and the
     * getter then returns null.
     */
    public void setCollectPersonnel(List<PersonnelType> collectPersonnel) {
        this.collectPersonnel = collectPersonnel;
    }

    public int getCollectUpPicNum() {
        return collectUpPicNum;
    }

    /**
     * Set independently of collectPicpath; storing 3 here does not mean the list holds three
     * items.
     */
    public void setCollectUpPicNum(int collectUpPicNum) {
        this.collectUpPicNum = collectUpPicNum;
    }

    public String getCollectTime() {
        return collectTime;
    }
    public void setCollectTime(String collectTime) {
        this.collectTime = collectTime;
    }
    public float getCollectHeight() {
        return collectHeight;
    }
    public void setCollectHeight(float collectHeight) {
        this.collectHeight = collectHeight;
    }
    public LatLng getCollectLatLng() {
        return collectLatLng;
    }
    public void setCollectLatLng(LatLng collectLatLng) {
        this.collectLatLng = collectLatLng;
    }
    /**
     * District, town and place are separate Strings; none is derived from collectLatLng, so
     * changing the coordinates leaves them as they were.
     */
    public String getCollectDistrict() {
        return collectDistrict;
    }
    public void setCollectDistrict(String collectDistrict) {
        this.collectDistrict = collectDistrict;
    }
    public String getCollectTowns() {
        return collectTowns;
    }
    public void setCollectTowns(String collectTowns) {
        this.collectTowns = collectTowns;
    }
    public String getCollectPlace() {
        return collectPlace;
    }
    public void setCollectPlace(String collectPlace) {
        this.collectPlace = collectPlace;
    }
    public String getCollectFieldIdent() {
        return collectFieldIdent;
    }
    public void setCollectFieldIdent(String collectFieldIdent) {
        this.collectFieldIdent = collectFieldIdent;
    }

    public String getCollectRemark() {
        return collectRemark;
    }

    public void setCollectRemark(String collectRemark) {
        this.collectRemark = collectRemark;
    }

    /**
     * Returns the stored list reference, so edits through it change this record's picture list
     * directly.
     */
    public List<ImageItem> getCollectPicpath() {
        return collectPicpath;
    }
    /**
     * Stores the caller's list without copying, so later edits by the caller show up here as well.
     */
    public void setCollectPicpath(List<ImageItem> collectPicpath) {
        this.collectPicpath = collectPicpath;
    }
    public String getCollectFrequentness() {
        return collectFrequentness;
    }
    public void setCollectFrequentness(String collectFrequentness) {
        this.collectFrequentness = collectFrequentness;
    }
    /**
     * The plant height is a String while collectHeight is a float; this class never converts
     * between the two.
     */
    public String getCollectWHeight() {
        return collectWHeight;
    }
    public void setCollectWHeight(String collectWHeight) {
        this.collectWHeight = collectWHeight;
    }
    public String getCollectFlower() {
        return collectFlower;
    }
    public void setCollectFlower(String collectFlower) {
        this.collectFlower = collectFlower;
    }
    public String getCollectLocalName() {
        return collectLocalName;
    }
    public void setCollectLocalName(String collectLocalName) {
        this.collectLocalName = collectLocalName;
    }
    /**
     * From collectSubstrate down to collectFruit the accessors cover the large-fungus attributes;
     * each one reads or writes a single String with no checks.
     */
    public String getCollectSubstrate() {
        return collectSubstrate;
    }
    public void setCollectSubstrate(String collectSubstrate) {
        this.collectSubstrate = collectSubstrate;
    }
    public String getCollectPileus() {
        return collectPileus;
    }
    public void setCollectPileus(String collectPileus) {
        this.collectPileus = collectPileus;
    }
    public String getCollectHymenium() {
        return collectHymenium;
    }
    public void setCollectHymenium(String collectHymenium) {
        this.collectHymenium = collectHymenium;
    }
    public String getCollectStipe() {
        return collectStipe;
    }
    public void setCollectStipe(String collectStipe) {
        this.collectStipe = collectStipe;
    }
    public String getCollectBacterialContext() {
        return collectBacterialContext;
    }
    public void setCollectBacterialContext(String collectBacterialContext) {
        this.collectBacterialContext = collectBacterialContext;
    }
    public String getCollectSmell() {
        return collectSmell;
    }
    public void setCollectSmell(String collectSmell) {
        this.collectSmell = collectSmell;
    }
    public String getCollectPlanthabits() {
        return collectPlanthabits;
    }
    public void setCollectPlanthabits(String collectPlanthabits) {
        this.collectPlanthabits = collectPlanthabits;
    }
    public String getCollectStipule() {
        return collectStipule;
    }
    public void setCollectStipule(String collectStipule) {
        this.collectStipule = collectStipule;
    }
    public String getCollectDBH() {
        return collectDBH;
    }
    public void setCollectDBH(String collectDBH) {
        this.collectDBH = collectDBH;
    }
    public String getCollectStems() {
        return collectStems;
    }
    public void setCollectStems(String collectStems) {
        this.collectStems = collectStems;
    }
    public String getCollectRoot() {
        return collectRoot;
    }
    public void setCollectRoot(String collectRoot) {
        this.collectRoot = collectRoot;
    }
    public String getCollectFruit() {
        return collectFruit;
    }
    /**
     * equals, hashCode and toString are not overridden, so two records holding the same values
     * still compare unequal and print as class name plus hash code.
     */
    public void setCollectFruit(String collectFruit) {
        this.collectFruit = collectFruit;
    }
}
