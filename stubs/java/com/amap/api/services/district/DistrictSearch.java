// Stand-in for the AMap search SDK: administrative-area search. Area boundaries exist only in AMap's
// online service and no platform service offers them, so every search reports an empty result with
// AMap's "unknown error" code through the listener.
package com.amap.api.services.district;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;

import java.util.ArrayList;

public class DistrictSearch {
    public interface OnDistrictSearchListener {
        void onDistrictSearched(DistrictResult result);
    }

    private DistrictSearchQuery mQuery;
    private OnDistrictSearchListener mListener;

    public DistrictSearch(Context context) throws AMapException {
        if (context == null) {
            throw new AMapException("无效的参数", AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER);
        }
    }

    public void setQuery(DistrictSearchQuery query) {
        mQuery = query;
    }

    public void setOnDistrictSearchListener(OnDistrictSearchListener listener) {
        mListener = listener;
    }

    public void searchDistrictAsyn() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onDistrictSearched(new DistrictResult(mQuery, new ArrayList<DistrictItem>(),
                            new AMapException("没有行政区划数据", AMapException.CODE_AMAP_CLIENT_UNKNOWN_ERROR)));
                }
            }
        });
    }
}
