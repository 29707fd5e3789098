package com.dranono.android.kunappcollect;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.record.BiotracksCommonDbInit;
import com.dranono.android.kunappcollect.ui.login.LoginActivity;
import com.dranono.android.kunappcollect.utils.GpsUtils.GPSLocationManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

import collectserver.CollectServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: a fresh stand-in server, an account made on it over HTTP, the device's location, a look into
 * the app's database, and waiting for the app's requests.
 */
public final class TestSupport {
    private static final String[] session = {""};

    private TestSupport() {
    }

    /** A fresh stand-in server, and the device on Wi-Fi (Robolectric's default network is a slow mobile one). */
    public static void freshServer() {
        // as in a fresh process: the screens, fragments and services of earlier tests hear no more events
        try {
            Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
            subscribers.setAccessible(true);
            for (Object subscriber : new ArrayList<>(((Map<?, ?>) subscribers.get(EventBus.getDefault())).keySet())) {
                if (subscriber instanceof Activity || subscriber instanceof Fragment || subscriber instanceof Service) {
                    EventBus.getDefault().unregister(subscriber);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        CollectServer.start();
        CollectServer.reset();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** As in a fresh process: the app's GPS helper, a process-wide singleton, is made anew for this test's application. */
    public static void forgetGpsManager() throws ReflectiveOperationException {
        Field single = GPSLocationManager.class.getDeclaredField("gpsLocationManager");
        single.setAccessible(true);
        single.set(null, null);
    }

    /** The location permissions (fine and coarse), as the user grants them at the first start. */
    public static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** A network (not GPS) fix at lat, lon, taken now, as the app's LocationManager hears it. */
    public static void networkFix(double lat, double lon) {
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    /** The first column of the first row the SQL finds in the app's database, or null. */
    public static String query(String sql) {
        SQLiteDatabase db = new BiotracksCommonDbInit.DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        try (Cursor c = db.rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }

    /** Registers phone (+86) with password the way the register screen does: captcha, SMS code, then reg. */
    public static void register(String phone, String password) throws Exception {
        session[0] = "";
        call(Constant.URL_GETPICAUTH, "");
        call(Constant.URL_GETAPPREGSMS, "phone=" + phone + "&user_country=86&captcha=" + CollectServer.lastCaptcha());
        String reply = call(Constant.URL_REG, "user_phone=" + phone + "&user_country=86&captcha=" + CollectServer.lastSmsCode(phone)
                + "&user_password=" + URLEncoder.encode(password, "UTF-8") + "&user_password2=" + URLEncoder.encode(password, "UTF-8"));
        assertTrue(reply, reply.contains("\"success\":1"));
    }

    /** Registers phone with password, then logs in through LoginActivity, so the app holds the session and the profile. */
    public static void registerAndLogIn(String phone, String password) throws Exception {
        register(phone, password);
        logIn(phone, password);
    }

    /** As registerAndLogIn, for a user the server has real-name authenticated, as creating projects needs. */
    public static void registerValidatedAndLogIn(String phone, String password) throws Exception {
        register(phone, password);
        String reply = call(Constant.URL_AUTH, "user_truename=" + URLEncoder.encode("林间", "UTF-8") + "&user_unit="
                + URLEncoder.encode("植物所", "UTF-8") + "&user_phone=" + phone);
        assertTrue(reply, reply.contains("\"success\":1"));
        logIn(phone, password);
    }

    /** Logs in through LoginActivity as a person the server already knows, so the app holds the session and the profile. */
    public static void logIn(String phone, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(login::isFinishing);
    }

    /** A session of this user on the server, apart from the app's, as another phone of theirs holds: the cookie for post. */
    public static String[] session(String phone, String password) throws Exception {
        String[] cookie = {""};
        post(Constant.URL_LOGIN, "username=" + phone + "&password=" + password, cookie);
        return cookie;
    }

    private static String call(String url, String form) throws Exception {
        return post(url, form, session);
    }

    /** A form POST to the stand-in server without a session; the reply's text. */
    public static String post(String url, String form) throws Exception {
        return post(url, form, new String[]{""});
    }

    /** A form POST to the stand-in server with the session cookie[0], which the reply's Set-Cookie replaces; the reply's text. */
    public static String post(String url, String form, String[] cookie) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestProperty("Cookie", cookie[0]);
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        if (c.getHeaderField("Set-Cookie") != null) cookie[0] = c.getHeaderField("Set-Cookie").split(";")[0];
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            return body.toString("UTF-8");
        }
    }

    /**
     * Runs the main looper, its clock moving on as real time does, until the condition holds (the app's requests
     * answer on other threads), at most 30 s: a busy CI machine answers slowly.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting");
    }
}
