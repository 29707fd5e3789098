// Stand-in for the AMap search SDK: reverse geocoding, answered by Android's Geocoder (which a Robolectric
// run can set). The GCJ-02 point is turned back into WGS-84 for it. The listener gets code 1000 with the
// address (null when the Geocoder knows none), or 1804 when the Geocoder fails.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.Gcj02;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.io.IOException;
import java.util.List;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Context mContext;
    private OnGeocodeSearchListener mListener;

    public GeocodeSearch(Context context) throws AMapException {
        if (context == null) {
            throw new AMapException("无效的参数", AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER);
        }
        mContext = context.getApplicationContext();
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        mListener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                RegeocodeResult result = null;
                int code;
                try {
                    result = new RegeocodeResult(query, getFromLocation(query));
                    code = AMapException.CODE_AMAP_SUCCESS;
                } catch (AMapException e) {
                    code = e.getErrorCode();
                }
                if (mListener != null) {
                    mListener.onRegeocodeSearched(result, code);
                }
            }
        });
    }

    /**
     * The query's radius is never read in this stub, while AMap's service uses it as the search
     * range around the point.
     */
    public RegeocodeAddress getFromLocation(RegeocodeQuery query) throws AMapException {
        LatLonPoint point = query.getPoint();
        if (point == null) {
            throw new AMapException("无效的参数", AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER);
        }
        double[] wgs = GPS.equals(query.getLatLonType())
                ? new double[]{point.getLatitude(), point.getLongitude()}
                : Gcj02.toWgs84(point.getLatitude(), point.getLongitude());
        List<Address> found;
        try {
            found = new Geocoder(mContext).getFromLocation(wgs[0], wgs[1], 1);
        } catch (IOException | IllegalArgumentException e) {
            throw new AMapException("网络异常", AMapException.CODE_AMAP_CLIENT_NETWORK_EXCEPTION);
        }
        if (found == null || found.isEmpty()) {
            return null;
        }
        return toRegeocodeAddress(found.get(0));
    }

    static RegeocodeAddress toRegeocodeAddress(Address a) {
        // Township and neighborhood are not set here, so they stay empty, while AMap's service
        // fills them from its own data.
        RegeocodeAddress r = new RegeocodeAddress();
        r.country = text(a.getCountryName());
        r.province = text(a.getAdminArea());
        r.city = text(a.getLocality() != null ? a.getLocality() : a.getSubAdminArea());
        r.district = text(a.getSubLocality());
        r.streetNumber = new StreetNumber(text(a.getThoroughfare()), text(a.getSubThoroughfare()));
        r.building = text(a.getPremises());
        String feature = a.getFeatureName();
        if (feature != null && !feature.equals(a.getSubThoroughfare())) {
            r.aois.add(new AoiItem(feature));
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
            sb.append(a.getAddressLine(i));
        }
        r.formatAddress = sb.length() > 0 ? sb.toString()
                : r.province + r.city + r.district + r.streetNumber.getStreet() + r.streetNumber.getNumber();
        return r;
    }

    static String text(String s) {
        return s == null ? "" : s;
    }
}
