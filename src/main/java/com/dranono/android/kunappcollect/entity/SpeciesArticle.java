/*
 * Carries a species identifier and two names, and makes them Parcelable so Android can pass them
 * between components. writeToParcel and the Parcel constructor must handle the same three strings
 * in the same order, and CREATOR is the entry point the platform uses to rebuild instances.
 */
package com.dranono.android.kunappcollect.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SpeciesArticle implements Parcelable {

    private String species_name_zh;
    private String speciesid;
    private String species_name;

    public String getSpecies_name_zh() {
        return species_name_zh;
    }

    public void setSpecies_name_zh(String species_name_zh) {
        this.species_name_zh = species_name_zh;
    }

    public String getSpecies_name() {
        return species_name;
    }

    public void setSpecies_name(String species_name) {
        this.species_name = species_name;
    }

    public String getSpeciesid() {
        return speciesid;
    }

    public void setSpeciesid(String speciesid) {
        this.speciesid = speciesid;
    }

    public SpeciesArticle() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id is written first, not in field declaration order, and the Parcel constructor
        // reads it first too; changing one order without the other would silently swap values.
        dest.writeString(speciesid);
        dest.writeString(species_name_zh);
        dest.writeString(species_name);

    }

    protected SpeciesArticle(Parcel in) {

        speciesid = in.readString();
        species_name_zh = in.readString();
        species_name = in.readString();
    }

    public static final Creator<SpeciesArticle> CREATOR = new Creator<SpeciesArticle>() {
        @Override
        public SpeciesArticle createFromParcel(Parcel source) {
            return new SpeciesArticle(source);
        }

        @Override
        public SpeciesArticle[] newArray(int size) {
            return new SpeciesArticle[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

}
