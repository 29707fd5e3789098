/*
 * Carries one entry of a species list, with name, taxonomy, image, like and load-type values, and
 * makes it Parcelable so Android can pass it between components. writeToParcel flattens the
 * fourteen fields into twelve strings, one int and one byte in a fixed order. The Parcel
 * constructor reads them back in that same order, and CREATOR is how the platform reaches that
 * constructor.
 */
package com.dranono.android.kunappcollect.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SpeciesListArticle implements Parcelable {

    /**
     * Declared first but written and read last in the parcel; it has to stay last in both methods
     * so the earlier fields keep their positions.
     */
    private String  loadType;
    private String species_name_zh;
    private String species_id;
    private String species_name;
    private String info_img;
    private String species_genus;
    private String species_family;
    private String species_full_name;
    /**
     * A String, so it is parceled with writeString and nothing here checks that it is numeric.
     */
    private String picnum;
    private String category;
    /**
     * Primitive fields default to 0 and false when their setters are never called, so a fresh
     * instance reports zero likes and not liked instead of null.
     */
    private int like_total;
    private boolean islike;
    private String species_genus_id;
    private String species_family_id;


    public String getSpecies_name_zh() {
        return species_name_zh;
    }

    public void setSpecies_name_zh(String species_name_zh) {
        this.species_name_zh = species_name_zh;
    }

    public void setLoadType(String loadType) {
        this.loadType = loadType;
    }

    public String getLoadType() {
        return loadType;
    }

    public String getSpecies_id() {
        return species_id;
    }

    public void setSpecies_id(String species_id) {
        this.species_id = species_id;
    }

    public String getSpecies_name() {
        return species_name;
    }

    public void setSpecies_name(String species_name) {
        this.species_name = species_name;
    }

    public String getInfo_img() {
        return info_img;
    }

    public void setInfo_img(String info_img) {
        this.info_img = info_img;
    }

    public String getSpecies_genus() {
        return species_genus;
    }

    public void setSpecies_genus(String species_genus) {
        this.species_genus = species_genus;
    }

    public String getSpecies_family() {
        return species_family;
    }

    public void setSpecies_family(String species_family) {
        this.species_family = species_family;
    }

    public String getSpecies_full_name() {
        return species_full_name;
    }

    public void setSpecies_full_name(String species_full_name) {
        this.species_full_name = species_full_name;
    }

    public String getPicnum() {
        return picnum;
    }

    public void setPicnum(String picnum) {
        this.picnum = picnum;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getLike_total() {
        return like_total;
    }

    public void setLike_total(int like_total) {
        this.like_total = like_total;
    }

    /**
     * The getter is getIsLike while the setter is setIslike; both read or write the same islike
     * field.
     */
    public boolean getIsLike() {
        return islike;
    }

    public void setIslike(boolean islike) {
        this.islike = islike;
    }

    public String getSpecies_genus_id() {
        return species_genus_id;
    }

    public void setSpecies_genus_id(String species_genus_id) {
        this.species_genus_id = species_genus_id;
    }

    public String getSpecies_family_id() {
        return species_family_id;
    }

    public void setSpecies_family_id(String species_family_id) {
        this.species_family_id = species_family_id;
    }

    public SpeciesListArticle() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(species_name_zh);
        dest.writeString(species_id);
        dest.writeString(species_name);
        dest.writeString(info_img);
        dest.writeString(species_genus);
        dest.writeString(species_family);
        dest.writeString(species_full_name);
        dest.writeString(picnum);
        dest.writeString(category);
        dest.writeInt(like_total);
        // The flag is stored as a single byte, 1 for true and 0 for false; the constructor maps
        // any nonzero byte back to true.
        dest.writeByte(this.islike ? (byte) 1 : (byte) 0);
        dest.writeString(species_genus_id);
        dest.writeString(species_family_id);
        dest.writeString(loadType);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; the Parcel carries no field
     * names, so a mismatch would shift every later value, for example reading the int like_total
     * from where a string was written.
     */
    protected SpeciesListArticle(Parcel in) {
        this.species_name_zh = in.readString();
        this.species_id = in.readString();
        this.species_name = in.readString();
        this.info_img = in.readString();
        this.species_genus = in.readString();
        this.species_family = in.readString();
        this.species_full_name = in.readString();
        this.picnum = in.readString();
        this.category = in.readString();
        this.like_total = in.readInt();
        this.islike = in.readByte() != 0;
        this.species_genus_id = in.readString();
        this.species_family_id = in.readString();
        this.loadType = in.readString();
    }

    public static final Creator<SpeciesListArticle> CREATOR = new Creator<SpeciesListArticle>() {
        @Override
        public SpeciesListArticle createFromParcel(Parcel source) {
            return new SpeciesListArticle(source);
        }

        @Override
        public SpeciesListArticle[] newArray(int size) {
            return new SpeciesListArticle[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor, so no special-content flag applies.
        return 0;
    }
}
