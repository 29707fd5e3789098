// Stand-in for the AMap search SDK: an administrative-area request, kept as given.
package com.amap.api.services.district;

public class DistrictSearchQuery {
    private String mKeywords;
    private boolean mShowBoundary;
    private int mSubDistrict = 1;

    public void setKeywords(String keywords) {
        mKeywords = keywords;
    }

    public String getKeywords() {
        return mKeywords;
    }

    public void setShowBoundary(boolean showBoundary) {
        mShowBoundary = showBoundary;
    }

    public boolean isShowBoundary() {
        return mShowBoundary;
    }

    public void setSubDistrict(int subDistrict) {
        mSubDistrict = subDistrict;
    }

    public int getSubDistrict() {
        return mSubDistrict;
    }
}
