package com.dranono.android.kunappcollect.record;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Replays a track point by point: run() walks the points with a pause of intervalMs between
 * them, and the listener gets each point and the end on the main thread. stopTrace() ends the
 * walk early; a stopped replay reports no more points and no end.
 */
public class TraceRePlay implements Runnable {

    private static final int TRACE_MOVE = 1;
    private static final int TRACE_FINISH = 2;

    private final List<LatLng> mTraceList;
    private final int mIntervalMs;
    private final TraceRePlayListener mListener;
    private volatile boolean mStop = false;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mStop || mListener == null) {
                return;
            }
            switch (msg.what) {
                case TRACE_MOVE:
                    mListener.onTraceUpdating((LatLng) msg.obj);
                    break;
                case TRACE_FINISH:
                    mListener.onTraceUpdateFinish();
                    break;
            }
        }
    };

    public interface TraceRePlayListener {
        void onTraceUpdating(LatLng latLng);

        void onTraceUpdateFinish();
    }

    public TraceRePlay(List<LatLng> traceList, int intervalMs, TraceRePlayListener listener) {
        mTraceList = traceList == null ? new ArrayList<LatLng>() : new ArrayList<>(traceList);
        mIntervalMs = intervalMs;
        mListener = listener;
    }

    public void stopTrace() {
        mStop = true;
    }

    @Override
    public void run() {
        for (LatLng latLng : mTraceList) {
            if (mStop) {
                return;
            }
            mHandler.obtainMessage(TRACE_MOVE, latLng).sendToTarget();
            try {
                Thread.sleep(mIntervalMs);
            } catch (InterruptedException e) {
                mStop = true;
                return;
            }
        }
        if (!mStop) {
            mHandler.obtainMessage(TRACE_FINISH).sendToTarget();
        }
    }
}
