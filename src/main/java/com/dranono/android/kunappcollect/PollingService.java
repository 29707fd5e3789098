package com.dranono.android.kunappcollect;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.nohttp.CallServer;
import com.dranono.android.kunappcollect.nohttp.HttpListener;
import com.dranono.android.kunappcollect.utils.ToastUtil;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A service that runs one thread per start command. Every fifth run it posts a request for two
 * badge totals and passes them to the registered listener.
 */
public class PollingService extends Service {

    public static final String ACTION = "com.dranono.android.kunappidentification.PollingService";
    private Notification mNotification;
    private NotificationManager mManager;
    /**
     * If success is 1, total1 and total2 go to the listener when one is set. If 0, the server
     * message is toasted; if -1, a fixed string is toasted. message is read before any branch, so
     * a missing field throws, is printed, and skips all branches.
     */
    private HttpListener<JSONObject> jsonObjectHttpListener = new HttpListener<JSONObject>() {
        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            JSONObject result = response.get();
            try {
                int success = result.getInt("success");
                String message = result.getString("message");

                if (success == 1) {
                    int total1 = result.getInt("total1");
                    int total2 = result.getInt("total2");

                    if (onBadgeNumberChangeListener != null) {
                        onBadgeNumberChangeListener.onProgress(total1, total2);
                    }
                }

                if (success == 0) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), message);
                }

                if (success == -1) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "00999");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailed(int what, Response<JSONObject> response) {

        }

        @Override
        public void onStart(int what) {

        }

        @Override
        public void onFinish(int what) {

        }
    };

    public class MyBinder extends Binder{
        public PollingService getService(){
            return PollingService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder that exposes this instance, so the client can set the
        // listener.
        return new MyBinder();
    }

    public void setOnBadgeNumberChangeListener(OnBadgeNumberChangeListener listener) {
        this.onBadgeNumberChangeListener = listener;
    }

    private OnBadgeNumberChangeListener onBadgeNumberChangeListener;

    public interface OnBadgeNumberChangeListener {
        void onProgress(int number1,int number2);
    }


    @Override
    public void onCreate() {

        initNotifiManager();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new PollingThread().start();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Counts runs across all polling threads. Runs 5, 10, 15 and so on send the request.
     */
    int count = 0;

    class PollingThread extends Thread {
        @Override
        public void run() {
            // This code will always run on a background thread, so you don't have to worry
            // about blocking the UI thread with your polling logic.
            System.out.println("Polling...");
            // 每第五次轮询才请求一次消息数
            boolean due;
            synchronized (PollingService.this) {
                due = ++count % 5 == 0;
            }
            if (due) {
                showBadgeNumber();

                System.out.println("New message!");
            } else {
                System.out.println("_____________________________******_____________________");
            }
        }
    }

    private void initNotifiManager() {
        mManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        mNotification = new Notification();
        mNotification.icon = R.mipmap.ic_launcher;
        mNotification.tickerText = "New Message";
        mNotification.defaults |= Notification.DEFAULT_SOUND;
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
    }

    private void showBadgeNumber() {
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(Constant.URL_NOTIFICATION, RequestMethod.POST);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        // Sent with what 0 through the shared CallServer queue, and network only, bypassing the
        // cache.
        CallServer.getRequestInstance().add(mainActivity, 0, request, jsonObjectHttpListener, false, false);
    }

    private MainActivity mainActivity;

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("Service:onDestroy");
    }
}
