/*
 * Startup screen that first makes sure every permission in PERMISSIONS is granted and then decides
 * where to go. If neither a username nor a phone is stored, or the network is down or rated poor,
 * it opens MainActivity straight away. Otherwise it posts the stored credentials to the login URL.
 * A reply with success 1 saves the returned profile before MainActivity opens. A reply with
 * success 0, or a request error, also opens MainActivity. Permission results come back through
 * EasyPermissions to the callbacks below.
 */
package com.dranono.android.kunappcollect;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.liqi.nohttputils.RxNoHttpUtils;
import com.liqi.nohttputils.interfa.OnIsRequestListener;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.model.UserBaseInfo;
import com.dranono.android.kunappcollect.utils.LightStatusBarUtils;
import com.dranono.android.kunappcollect.utils.NetworkUtils;
import com.dranono.android.kunappcollect.utils.ToastUtil;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 初始化加载启动界面，申请权限后尝试静默自动登录
 */
public class InitializeActivity extends CommonActivity implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {


    private View open;
    private boolean isInterruptNet = false;
    private boolean isInterruptHandler = false;
    /**
     * Seven permissions are requested together under code 10086. onPermissionsGranted compares the
     * number granted against this array's length.
     */
    static final String[] PERMISSIONS = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
            , Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.INTERNET,
            Manifest.permission.RECORD_AUDIO//录制音频

    };

    @Override
    protected void onActivityCreate(Bundle bundle) {

        setContentView(R.layout.activity_initialize);

        // The layout is set first. Everything else waits until the permission check passes.
        methodRequiresPermission();

    }


    private void continueInitView() {
        open = findViewById(R.id.open);


        String username = UserPreference.getInstance().getString("username", null);
        String password = UserPreference.getInstance().getString("password", null);

        String userid = UserPreference.getInstance().getString("userid", null);

        String userphone = UserPreference.getInstance().getString("userphone", null);
        int uservalidated = UserPreference.getInstance().getInt("uservalidated", 0);

        // The country code defaults to "86" when none is stored, and it is sent with the login.
        String country = UserPreference.getInstance().getString("user_country", "86");

        // With neither a username nor a phone stored there is nothing to log in with, so the app
        // goes directly to MainActivity.
        if (TextUtils.isEmpty(username) && TextUtils.isEmpty(userphone)) {
            // 启动MainActivity
            isInterruptHandler = true;

            startActivity(new Intent(this, MainActivity.class));
            finish();

        } else {
            // 自动登入
            if (TextUtils.isEmpty(username)) username = userphone;

            // Login is tried only when the network is both connected and rated good. Otherwise the
            // app moves on without logging in.
            if (NetworkUtils.isConnected() && NetworkUtils.isNetWorkGood()) {
                loginStart(username, password,country);

            } else {
                Log.d("hhhhhhhfffff", "run: ");
                // 启动MainActivity
                startActivity(new Intent(this, MainActivity.class));
                finish();

            }
        }


    }


    /**
     * The annotation makes EasyPermissions run this method again once every permission requested
     * under code 10086 is granted. That second run then reaches continueInitView.
     */
    @AfterPermissionGranted(10086)
    private void methodRequiresPermission() {
        String[] perms = PERMISSIONS;

        if (EasyPermissions.hasPermissions(this, perms)) {

            continueInitView();

        } else {

            // Shows the rationale text, then the system request for every permission in the set.
            EasyPermissions.requestPermissions(this, "您必须给予以下权限应用才能正常运行，点击【确定】去设置",
                    10086, perms);

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results must be passed on so that EasyPermissions can call the granted and denied
        // callbacks and the annotated method.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

        // This fires even for a partial grant. Unless all entries of PERMISSIONS came back with
        // code 10086, the full set is asked for again while none of the missing ones is
        // permanently denied.
        if (requestCode != 10086 || perms.size() != PERMISSIONS.length) {

            for (String perm : PERMISSIONS) {
                if (!perms.contains(perm) && EasyPermissions.permissionPermanentlyDenied(this, perm)) {
                    return;
                }
            }

            EasyPermissions.requestPermissions(this, "您必须给予以下权限应用才能正常运行，点击【确定】去设置",
                    10086, PERMISSIONS);

        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Closes the screen only when some denied permission is permanently denied. In other cases
        // the screen stays open.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            finish();
        }
    }


    // 点击确定按钮回调
    @Override
    public void onRationaleAccepted(int requestCode) {
    }


    // 点击取消按钮回调
    @Override
    public void onRationaleDenied(int requestCode) {
        // Declining the rationale dialog closes the screen.
        finish();
    }


    // 启动自动登录
    private void loginStart(String username,String password,String country) {

        // Posts the username, password and country with sign 1010, and sets the connect and read
        // timeouts to 3. The reply is parsed into UserBaseInfo and handled by onIsRequestListener.
        String url = Constant.URL_LOGIN;

        int Sign = 1010;
        RxNoHttpUtils.rxNohttpRequest()
                .post()
                .setSign(Sign)
                .url(url)
                .setConnectTimeout(3)
                .setReadTimeout(3)
                .addParameter("username", username)
                .addParameter("password", password)
                .addParameter("user_country", country)
                .builder(UserBaseInfo.class, onIsRequestListener)
                .requestRxNoHttp();


    }

    private OnIsRequestListener<UserBaseInfo> onIsRequestListener = new OnIsRequestListener<UserBaseInfo>() {
        @Override
        public void onNext(UserBaseInfo info) {
            //请求成功后，接收返回结果
            int success = info.getSuccess();
            String message = info.getMessage();
            // A success of 1 stores the user in the application object and in UserPreference, then
            // opens MainActivity. A success of 0 shows the server message and also opens
            // MainActivity. Any other value does nothing.
            if (success == 1) {
                String username = info.getUser_name();
                String userid = info.getUser_id();
                String userphone = info.getUser_phone();
                int uservalidated = info.getUser_validated();
                String name = info.getUser_truename();
                String nickname = info.getUser_nickname();
                String userico = info.getUser_ico();
                String userCountry = info.getUserCountry();
                String pass = info.getPass();

                Myapplication.getInstance().setBaseUser(info);

                // These keys are the ones continueInitView reads at the next start, so they feed
                // the next automatic login.
                UserPreference.getInstance().putString("userid", userid);
                UserPreference.getInstance().putString("username", username);
                UserPreference.getInstance().putString("userphone", userphone);
                UserPreference.getInstance().putInt("uservalidated", uservalidated);
                UserPreference.getInstance().putString("usertruename", name);
                UserPreference.getInstance().putString("usernickname", nickname);
                UserPreference.getInstance().putString("userico", userico);
                UserPreference.getInstance().putString("user_country", userCountry);
                UserPreference.getInstance().putString("pass", pass);

                Log.d("hhhhhhhfffff", "KEY_SUCCESS: ");

                startActivity(new Intent(InitializeActivity.this, MainActivity.class));
                finish();


            }
            if (success == 0) {
                ToastUtil.getShortToastByString(Myapplication.getContext(), message);
                Log.d("hhhhhhhfffff", "KEY_NO_SUCCESS: ");

                startActivity(new Intent(InitializeActivity.this, MainActivity.class));
                finish();

            }
        }

        // A failed request, such as a timeout, still continues to MainActivity without a logged-in
        // user.
        @Override
        public void onError(Throwable e) {
            //请求失败后，接收异常信息
            startActivity(new Intent(InitializeActivity.this, MainActivity.class));
            finish();


            Log.d("ssssssssssssssss", "onError: 当前网络不好，无法自动登陆");
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // On API 23 and later the light status bar style is turned off again on every resume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LightStatusBarUtils.setLightStatusBar(this, false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


}
