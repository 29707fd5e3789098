package com.dranono.android.kunappcollect.record;

/**
 * One row of the region table in region.db: code, Chinese and English name, parent code and
 * layer (level, a number as text).
 */
public class RegionRecord {
    private String code;
    private String cnname;
    private String enname;
    private String parent;
    private String layer;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCnname() {
        return cnname;
    }

    public void setCnname(String cnname) {
        this.cnname = cnname;
    }

    public String getEnname() {
        return enname;
    }

    public void setEnname(String enname) {
        this.enname = enname;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public String getLayer() {
        return layer;
    }

    public void setLayer(String layer) {
        this.layer = layer;
    }
}
