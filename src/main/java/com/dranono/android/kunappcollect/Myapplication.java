/*
 * Sets up the app's libraries and local data once per process and gives static access to the
 * application and its context. onCreate first stores the instance, then configures the RxNoHttp
 * client: cookies kept in a database store, timeouts of 30, and 12 request threads. It creates the
 * UserPreference singleton before the file-copy steps read flags from it. It then prepares the
 * offline map directory, the default picture and the bundled region and species databases on
 * storage. After that it configures the video player, push, the X5 web core and dialog styling.
 * The logged-in user info is held only in memory, set and read through setBaseUser and
 * getBaseUser.
 */
package com.dranono.android.kunappcollect;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import cafe.adriel.androidaudioconverter.AndroidAudioConverter;
import cafe.adriel.androidaudioconverter.callback.ILoadCallback;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.maps.MapsInitializer;
import com.dueeeke.videoplayer.ijk.IjkPlayerFactory;
import com.dueeeke.videoplayer.player.VideoViewConfig;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.google.gson.Gson;
import com.kongzue.dialog.util.DialogSettings;
import com.liqi.nohttputils.RxNoHttpUtils;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.model.UserBaseInfo;
import com.dranono.android.kunappcollect.utils.FileUtil;
import com.squareup.leakcanary.RefWatcher;
import com.tencent.smtt.sdk.QbSdk;
import com.yanzhenjie.nohttp.cookie.DBCookieStore;

import java.net.HttpCookie;
import java.net.URI;

import update.UpdateAppUtils;

public class Myapplication extends Application {

    /**
     * Set at the start of onCreate, so getInstance returns null if called before the application
     * is created.
     */
    private static Myapplication _instance;

    /**
     * Assigned in onCreate after network setup; the asset copies below read it, so they must stay
     * after that assignment.
     */
    private static Context mContext;

    private String fid = "";
    private String version = "";

    private UserBaseInfo baseUser;

    private int mFinalCount;

    /**
     * Reaches the application object through the given context's application context; the cast
     * only holds for contexts belonging to this app.
     */
    public static RefWatcher getRefWatcher(Context context) {
        Myapplication application = (Myapplication) context.getApplicationContext();
        return application.refWatcher;
    }

    private RefWatcher refWatcher;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }


    @Override
    public void onCreate() {
        super.onCreate();

        _instance = this;

        RxNoHttpUtils.rxNoHttpInit(this)
                .setCookieEnable(true)
                .setRxRequestUtilsWhy(-1)
                .setConnectTimeout(30).setReadTimeout(30).setCookieStoreListener(new DBCookieStore.CookieStoreListener() {
            @Override
            public void onSaveCookie(URI uri, HttpCookie cookie) {
                Log.d("aaaaaaaaaaaa", new Gson().toJson(uri));
                // 只记录Cookie名称，不输出其值
                Log.d("bbbbbbbbbb", cookie.getName());
                // The PHPSESSID cookie is given the largest possible max age so the saved session
                // outlives the browser-style session lifetime.
                if ("PHPSESSID".equals(cookie.getName())) {
                    cookie.setMaxAge(Integer.MAX_VALUE);
                }
            }

            @Override
            public void onRemoveCookie(URI uri, HttpCookie cookie) {

            }
        }).setThreadPoolSize(12)
                .setRunRequestSize(12).setDbEnable(true).startInit();


        // 初始化用户持久化存储类
        UserPreference.getInstance();

        mContext = getApplicationContext();


        AndroidAudioConverter.load(this, new ILoadCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(Exception error) {

            }
        });
        UpdateAppUtils.init(this);

        //设置高德地图离线地图存储路径
        if (FileUtil.initDirectory(config.offlineMapAmapPath))
            MapsInitializer.sdcardDir = config.offlineMapAmapPath;


        //默认物种图片
        if (!FileUtil.fileExists(config.defaultMapPicPath)) {
            FileUtil.copyAssetToSDCard(mContext.getAssets(), "no_photo_thumb2.png", config.defaultMapPicPath);
        }

        if (FileUtil.initDirectory(config.defaultRegionPath)) {
            // The database is copied when the file is missing or the flag is false. A first run
            // therefore overwrites any file already there once; the flag then stops later launches
            // from copying unless the file is deleted.
            boolean isRegionCopied = UserPreference.getInstance().getBoolean("iscopyRegion1016", false);
            if (!FileUtil.fileExists(config.defaultRegionDbPath) || !isRegionCopied) {
                FileUtil.copyAssetToSDCard(mContext.getAssets(), "region.db", config.defaultRegionDbPath);
                UserPreference.getInstance().putBoolean("iscopyRegion1016", true);
            }
        }

        if (FileUtil.initDirectory(config.defaultSpeciesPath)) {
            boolean isSpeciesCopied = UserPreference.getInstance().getBoolean("iscopySpecies1016", false);
            if (!FileUtil.fileExists(config.defaultSpeciesDbPath) || !isSpeciesCopied) {
                FileUtil.copyAssetToSDCard(mContext.getAssets(), "species.db", config.defaultSpeciesDbPath);
                UserPreference.getInstance().putBoolean("iscopySpecies1016", true);
            }
        }
        // Video views are set to use the IJK player with logging off.
        VideoViewManager.setConfig(VideoViewConfig.newBuilder()
                .setLogEnabled(false)
                .setPlayerFactory(IjkPlayerFactory.create()).build());

        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);            // 初始化 JPush


        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean arg0) {
                //x5內核初始化完成的回调，为true表示x5内核加载成功
                Log.d("app", " onViewInitFinished is " + arg0);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        //x5内核初始化
        QbSdk.initX5Environment(getApplicationContext(), cb);



        // Dialogs use the material style and light theme, with blur turned off.
        DialogSettings.init();
        DialogSettings.checkRenderscriptSupport(this);
        DialogSettings.isUseBlur = false;
        DialogSettings.style = DialogSettings.STYLE.STYLE_MATERIAL;
        DialogSettings.theme = DialogSettings.THEME.LIGHT;

    }


    public static Myapplication getInstance() {
        return _instance;
    }

    public static Context getContext() {
        return mContext;
    }


    /**
     * Kept only in this object's field; nothing here persists it.
     */
    public void setBaseUser(UserBaseInfo user) {
        baseUser = user;
    }

    public UserBaseInfo getBaseUser() {
        return baseUser;
    }


}
