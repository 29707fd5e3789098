// Stand-in for the AMap search SDK: the answer to a DistrictSearch, with its status as an AMapException.
package com.amap.api.services.district;

import com.amap.api.services.core.AMapException;

import java.util.ArrayList;

public class DistrictResult {
    private final DistrictSearchQuery mQuery;
    private final ArrayList<DistrictItem> mDistricts;
    private final AMapException mException;

    public DistrictResult(DistrictSearchQuery query, ArrayList<DistrictItem> districts, AMapException exception) {
        mQuery = query;
        mDistricts = districts;
        mException = exception;
    }

    public DistrictSearchQuery getQuery() {
        return mQuery;
    }

    public ArrayList<DistrictItem> getDistrict() {
        return mDistricts;
    }

    public AMapException getAMapException() {
        return mException;
    }
}
