// Stand-in for the AMap search SDK: place search by keyword over the place list that ships with it
// (Places) and then Android's Geocoder (which a Robolectric run can set), inside the search bound when one
// is given; without a keyword, the listed places inside the bound, nearest first. The listener gets code
// 1000 with the requested page (possibly empty), or 1804 when the Geocoder fails and no listed place fits.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.Gcj02;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String mQueryString;
        private final String mCategory;
        private final String mCity;
        private int mPageNum = 1;
        private int mPageSize = 20;

        public Query(String query, String category, String city) {
            mQueryString = query;
            mCategory = category;
            mCity = city;
        }

        public String getQueryString() {
            return mQueryString;
        }

        public String getCategory() {
            return mCategory;
        }

        public String getCity() {
            return mCity;
        }

        public void setPageNum(int pageNum) {
            mPageNum = pageNum;
        }

        public int getPageNum() {
            return mPageNum;
        }

        public void setPageSize(int pageSize) {
            mPageSize = pageSize;
        }

        public int getPageSize() {
            return mPageSize;
        }
    }

    public static class SearchBound {
        private final LatLonPoint mCenter;
        private final int mRadius;
        private final boolean mDistanceSort;

        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            mCenter = center;
            mRadius = radiusInMeters;
            mDistanceSort = isDistanceSort;
        }

        public LatLonPoint getCenter() {
            return mCenter;
        }

        public int getRange() {
            return mRadius;
        }

        public boolean isDistanceSort() {
            return mDistanceSort;
        }
    }

    private final Context mContext;
    private final Query mQuery;
    private SearchBound mBound;
    private OnPoiSearchListener mListener;

    public PoiSearch(Context context, Query query) throws AMapException {
        if (context == null || query == null) {
            throw new AMapException("无效的参数", AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER);
        }
        mContext = context.getApplicationContext();
        mQuery = query;
    }

    public void setBound(SearchBound bound) {
        mBound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        mListener = listener;
    }

    public void searchPOIAsyn() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PoiResult result = null;
                int code = AMapException.CODE_AMAP_SUCCESS;
                try {
                    result = searchPOI();
                } catch (AMapException e) {
                    code = e.getErrorCode();
                }
                if (mListener != null) {
                    mListener.onPoiSearched(result, code);
                }
            }
        });
    }

    /**
     * The query's city is never read in this stub, while AMap's service uses it to limit the
     * search to that city.
     */
    public PoiResult searchPOI() throws AMapException {
        int first = Math.max(0, mQuery.getPageNum() - 1) * mQuery.getPageSize();
        String name = mQuery.getQueryString() != null && !mQuery.getQueryString().isEmpty()
                ? mQuery.getQueryString() : mQuery.getCategory();
        ArrayList<PoiItem> found = listed(name);
        if (name != null && !name.isEmpty()) {
            try {
                // Geocoder places go after the listed ones and are not sorted by distance. They
                // are checked only against the box built in geocoded, not the circle. AMap's
                // service applies a distance-sorted bound search to all its results.
                found.addAll(geocoded(name, first + mQuery.getPageSize()));
            } catch (AMapException e) {
                // no Geocoder on this device: the listed places are the answer, if there are any
                if (found.isEmpty()) {
                    throw e;
                }
            }
        }
        ArrayList<PoiItem> pois = new ArrayList<>();
        for (int i = first; i < found.size() && pois.size() < mQuery.getPageSize(); i++) {
            pois.add(found.get(i));
        }
        return new PoiResult(mQuery, pois);
    }

    /** The listed places whose name, address, city or district holds the keyword (all without one), inside the bound. */
    private ArrayList<PoiItem> listed(String name) {
        ArrayList<PoiItem> out = new ArrayList<>();
        boolean any = name == null || name.isEmpty();
        if (any && mBound == null) {
            return out;
        }
        for (String[] p : Places.LIST) {
            double lat = Double.parseDouble(p[5]), lon = Double.parseDouble(p[6]);
            if ((any || (p[0] + p[1] + p[3] + p[4]).contains(name)) && (mBound == null || distance(lat, lon) <= mBound.getRange())) {
                PoiItem item = new PoiItem("p" + out.size(), new LatLonPoint(lat, lon), p[0], p[1]);
                item.setProvinceName(p[2]);
                item.setCityName(p[3]);
                item.setAdName(p[4]);
                out.add(item);
            }
        }
        if (mBound != null && mBound.isDistanceSort()) {
            Collections.sort(out, new Comparator<PoiItem>() {
                @Override
                public int compare(PoiItem x, PoiItem y) {
                    return Double.compare(distance(x.getLatLonPoint().getLatitude(), x.getLatLonPoint().getLongitude()),
                            distance(y.getLatLonPoint().getLatitude(), y.getLatLonPoint().getLongitude()));
                }
            });
        }
        return out;
    }

    /** Metres from the bound's centre. */
    private double distance(double lat, double lon) {
        double lat1 = mBound.getCenter().getLatitude(), lon1 = mBound.getCenter().getLongitude();
        double dLat = Math.toRadians(lat - lat1), dLon = Math.toRadians(lon - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** Places the Geocoder knows by this name, at most max. */
    private ArrayList<PoiItem> geocoded(String name, int max) throws AMapException {
        ArrayList<PoiItem> pois = new ArrayList<>();
        List<Address> found;
        try {
            Geocoder geocoder = new Geocoder(mContext);
            if (mBound != null) {
                // A box around the circle: one degree of latitude is about 111 km.
                double[] c = Gcj02.toWgs84(mBound.getCenter().getLatitude(), mBound.getCenter().getLongitude());
                double dLat = mBound.getRange() / 111000.0;
                double dLon = dLat / Math.max(0.01, Math.cos(Math.toRadians(c[0])));
                found = geocoder.getFromLocationName(name, max, c[0] - dLat, c[1] - dLon, c[0] + dLat, c[1] + dLon);
            } else {
                found = geocoder.getFromLocationName(name, max);
            }
        } catch (IOException | IllegalArgumentException e) {
            throw new AMapException("网络异常", AMapException.CODE_AMAP_CLIENT_NETWORK_EXCEPTION);
        }
        for (int i = 0; found != null && i < found.size(); i++) {
            Address a = found.get(i);
            if (!a.hasLatitude() || !a.hasLongitude()) {
                continue;
            }
            double[] gcj = Gcj02.fromWgs84(a.getLatitude(), a.getLongitude());
            String title = a.getFeatureName() != null ? a.getFeatureName() : name;
            PoiItem item = new PoiItem(String.valueOf(i), new LatLonPoint(gcj[0], gcj[1]), title,
                    a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : "");
            item.setProvinceName(a.getAdminArea() == null ? "" : a.getAdminArea());
            item.setCityName(a.getLocality() == null ? "" : a.getLocality());
            item.setAdName(a.getSubLocality() == null ? "" : a.getSubLocality());
            pois.add(item);
        }
        return pois;
    }
}
