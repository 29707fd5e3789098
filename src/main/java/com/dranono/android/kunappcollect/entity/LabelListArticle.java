/*
 * Immutable id and name pair for a label, passed between components as a Parcelable and compared
 * by value. equals and hashCode both use the two fields, so equal labels land in the same hash
 * bucket and duplicates collapse in a HashSet.
 */
package com.dranono.android.kunappcollect.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class LabelListArticle implements Parcelable {

    private String label_id;
    private String label_name;

    public String getLabel_id() {
        return label_id;
    }

    public String getLabel_name() {
        return label_name;
    }

    public LabelListArticle(String label_id, String label_name)
    {
        this.label_id = label_id;
        this.label_name = label_name;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor below: id first, then name.
        dest.writeString(this.label_id);
        dest.writeString(this.label_name);
    }

    protected LabelListArticle(Parcel in) {
        this.label_id = in.readString();
        this.label_name = in.readString();
    }

    public static final Creator<LabelListArticle> CREATOR = new Creator<LabelListArticle>() {
        @Override
        public LabelListArticle createFromParcel(Parcel source) {
            return new LabelListArticle(source);
        }

        @Override
        public LabelListArticle[] newArray(int size) {
            return new LabelListArticle[size];
        }
    };

    /**
     * Any object that isn't a LabelListArticle, including null, is unequal; ids are compared with
     * TextUtils.equals, so two null ids count as equal.
     */
    @Override
    public boolean equals(Object object){
        if (!(object instanceof LabelListArticle))
        {
            return false;
        }
        LabelListArticle article = (LabelListArticle) object;
        return TextUtils.equals(this.getLabel_id(), article.getLabel_id()) && this.getLabel_name().equals(article.getLabel_name());
    }

    /**
     * Null fields hash as 0, so a null id with the name "a" gives 31 * 0 + 97 = 97.
     */
    @Override
    public int hashCode() {
        int result = label_id == null ? 0 : label_id.hashCode();
        result = 31 * result + (label_name == null ? 0 : label_name.hashCode());
        return result;
    }
}
