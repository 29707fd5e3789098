/*
 * Changes the signed-in user's password. The user enters the old password, the new password twice
 * and an image captcha; the input is checked locally, confirmed in a dialog and posted to the
 * server. On success the activity logs in again with the new password, saves the returned user
 * info and finishes. checkInputIsCorrect copies the field text into strings that submitRequest and
 * loginStart later send, so validation must run before either request. Both HTTP listeners share
 * the progressDialog field, and onDestroy cancels requests tagged with this activity through
 * CallServer.
 */
package com.dranono.android.kunappcollect.ui.login;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.liqi.nohttputils.RxNoHttpUtils;
import com.liqi.nohttputils.interfa.OnIsRequestListener;
import com.dranono.android.kunappcollect.CommonActivity;
import com.dranono.android.kunappcollect.Myapplication;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.dialog.CustomProgressDialogDark;
import com.dranono.android.kunappcollect.model.UserBaseInfo;
import com.dranono.android.kunappcollect.nohttp.CallServer;
import com.dranono.android.kunappcollect.nohttp.HttpListener;
import com.dranono.android.kunappcollect.nohttp.JavaBeanRequest;
import com.dranono.android.kunappcollect.ui.view.PasswordEye;
import com.dranono.android.kunappcollect.utils.ToastUtil;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class PasswordActivity extends CommonActivity {
    /**
     * Non-null only while a request's progress dialog is up: onStart creates it only when this is
     * null, and onFinish dismisses it and sets it back to null.
     */
    private CustomProgressDialogDark progressDialog = null;
    private PasswordActivity mContext;
    private Toolbar mToolbar;
    private EditText moldPassword;
    private EditText mEtPassword;         // 密码
    private EditText mEtPasswordConfirm;  // 重复密码
    private EditText mYzm;  //验证码
    private Button tv_btn_submit;    // 提交按钮
    private ImageView ivAuthPic;

    private View old_password_eye;
    private View new_password_eye;
    private View rep_password_eye;

    /**
     * Overall result of the last validation; true only when all four child flags below are true.
     */
    private boolean correctFlag;
    /**
     * Child flags are set in nested order, so when an early check fails the later flags keep their
     * values from the previous call, but the failing flag alone makes correctFlag false.
     */
    private boolean correctFlagChildren1;
    private boolean correctFlagChildren2;
    private boolean correctFlagChildren3;
    private boolean correctFlagChildren4;

    /**
     * Copied from the fields in checkInputIsCorrect without trimming; these exact strings are what
     * the requests send.
     */
    private String strPassword;
    private String strPasswordConfirm;
    private String strYzm;
    private String oldPassword;

    /**
     * Country code read from preferences (default "86") and sent as user_country in the re-login
     * request.
     */
    private String ZoneNumber;

    /**
     * One listener for the three eye containers and the submit button, dispatched by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.old_password_eye:
                    // The eye icon is found inside the clicked container, so each container must
                    // hold its own bt_pwd_eye view.
                    PasswordEye.toggle(moldPassword, (ImageView) (v.findViewById(R.id.bt_pwd_eye1)));
                    break;
                case R.id.new_password_eye:
                    PasswordEye.toggle(mEtPassword, (ImageView) (v.findViewById(R.id.bt_pwd_eye2)));
                    break;
                case R.id.rep_password_eye:
                    PasswordEye.toggle(mEtPasswordConfirm, (ImageView) (v.findViewById(R.id.bt_pwd_eye3)));
                    break;
                case R.id.tv_btn_submit:
                    checkSubmit();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shows a field's eye toggle only while that field has focus; focus changes on any other view
     * id are ignored.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            switch (view.getId()) {
                case R.id.new_password:
                    if (hasFocus) {
                        new_password_eye.setVisibility(View.VISIBLE);
                    } else {
                        new_password_eye.setVisibility(View.GONE);
                    }
                    break;
                case R.id.old_password:
                    if (hasFocus) {
                        old_password_eye.setVisibility(View.VISIBLE);
                    } else {
                        old_password_eye.setVisibility(View.GONE);
                    }
                    break;
                case R.id.rep_password:
                    if (hasFocus) {
                        rep_password_eye.setVisibility(View.VISIBLE);
                    } else {
                        rep_password_eye.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        // Set before views are built so the listeners can check for a live activity before they
        // show dialogs.
        mContext = this;
        setContentView(R.layout.activity_password);

        initView();
    }

    private void initView() {
        // Read before the views are set up because the re-login request needs it, and a successful
        // login overwrites it with the server's value.
        ZoneNumber = UserPreference.getInstance().getString("user_country", "86");
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTit = (TextView) findViewById(R.id.toolbarTit);
        toolbarTit.setText(R.string.passwordmodify);

        initToolbarNav(mToolbar);
        moldPassword = (EditText) findViewById(R.id.old_password);
        mEtPassword = (EditText) findViewById(R.id.new_password);
        mEtPasswordConfirm = (EditText) findViewById(R.id.rep_password);
        mYzm = (EditText) findViewById(R.id.et_auth);
        tv_btn_submit = (Button) findViewById(R.id.tv_btn_submit);

        new_password_eye = findViewById(R.id.new_password_eye);
        old_password_eye = findViewById(R.id.old_password_eye);
        rep_password_eye = findViewById(R.id.rep_password_eye);

        // Wires listeners onto the views found above, so it must run after the findViewById calls.
        CreateControl();
        // Starts the first captcha download; the bitmap is set on ivAuthPic later, in
        // bitmapListener2.
        getCaptcha();
        ivAuthPic = (ImageView) findViewById(R.id.ivAuthPic);
        // Both the change link and the captcha image itself ask for a fresh captcha.
        TextView btnChange = (TextView) findViewById(R.id.btnChangeaAuthPic);
        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCaptcha();
            }
        });
        ivAuthPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCaptcha();
            }
        });
    }

    private void CreateControl() {
        tv_btn_submit.setOnClickListener(clickListener);

        old_password_eye.setOnClickListener(clickListener);
        new_password_eye.setOnClickListener(clickListener);
        rep_password_eye.setOnClickListener(clickListener);


        moldPassword.setOnFocusChangeListener(focusChangeListener);
        mEtPassword.setOnFocusChangeListener(focusChangeListener);
        mEtPasswordConfirm.setOnFocusChangeListener(focusChangeListener);

    }


    /**
     * Does nothing beyond the error toast when validation fails; otherwise the request is sent
     * only from the dialog's positive button, and cancelling sends nothing.
     */
    public void checkSubmit() {
        if (checkInputIsCorrect()) {
            new MaterialDialog.Builder(this)
                    .title(null)
                    .content("确定提交修改？")
                    .positiveText("提交")
                    .negativeColorRes(R.color.dark_text2)
                    .negativeText("取消")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            submitRequest();
                        }
                    })
                    .show();
        }
    }

    /**
     * Checks the input in a fixed order and stops at the first failure, showing exactly one toast:
     * old password not blank, new password length, confirmation match, captcha not blank.
     */
    private boolean checkInputIsCorrect() {
        oldPassword = moldPassword.getText().toString();
        strPassword = mEtPassword.getText().toString();
        strPasswordConfirm = mEtPasswordConfirm.getText().toString();
        strYzm = mYzm.getText().toString();


        if (TextUtils.isEmpty(oldPassword.trim())) {
            ToastUtil.getShortToastByString(Myapplication.getContext(), "旧密码不能为空");
            correctFlagChildren1 = false;
        } else {
            correctFlagChildren1 = true;
            // Length is counted after trimming: " abc12 " trims to 5 characters and fails, while
            // "abcdef" passes. Anything from 6 to 30 characters is accepted.
            if (!TextUtils.isEmpty(strPassword.trim()) && strPassword.trim().length() <= 30 && strPassword.trim().length() >= 6) {
                correctFlagChildren2 = true;
                // Compared untrimmed, so "abcdef" and "abcdef " count as different even though
                // both pass the length check.
                if (!strPassword.equals(strPasswordConfirm)) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "两次密码不一致");
                    correctFlagChildren3 = false;
                } else {
                    correctFlagChildren3 = true;
                    if (TextUtils.isEmpty(strYzm.trim())) {
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "验证码不能为空");
                        correctFlagChildren4 = false;
                    } else {
                        correctFlagChildren4 = true;
                    }
                }
            } else {
                ToastUtil.getShortToastByString(Myapplication.getContext(), "新密码长度不对");
                correctFlagChildren2 = false;
            }
        }
        if (correctFlagChildren1 && correctFlagChildren2 && correctFlagChildren3 && correctFlagChildren4) {
            correctFlag = true;
        } else {
            correctFlag = false;
        }

        return correctFlag;
    }

    private void submitRequest() {
        // POSTs the change with caching turned off so the result always comes from the server; the
        // old password goes as "password" and the new one as "password1".
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(Constant.URL_SETPASSWORD, RequestMethod.POST);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        request.add("captcha", strYzm);
        request.add("password", oldPassword);
        request.add("password1", strPassword);
        // Request id 0 tells this call apart from the re-login, which uses id 1.
        request(0, request, jsonObjectHttpListener, false, false);

    }

    /**
     * Handles the password change response; only a success value of 1 leads on to the re-login.
     */
    private HttpListener<JSONObject> jsonObjectHttpListener = new HttpListener<JSONObject>() {
        @Override
        public void onStart(int what) {
            if (progressDialog == null) {
                // Skips the dialog if the activity is already finishing, which avoids showing a
                // window on a dying activity.
                if (mContext != null && !mContext.isFinishing()) {
                    progressDialog = CustomProgressDialogDark.Init(mContext,
                            null, true, null);
                    CustomProgressDialogDark.toShow();
                }
            }
        }

        @Override
        public void onFinish(int what) {
            if (progressDialog != null) {
                CustomProgressDialogDark.dimiss();
                progressDialog = null;
            }
        }

        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            JSONObject jsonobj = response.get();
            try {
                // If "success" or "message" is missing, getInt or getString throws; the exception
                // is only printed and the user sees no toast.
                int success = jsonobj.getInt("success");
                String message = jsonobj.getString("message");

                // 1 starts the re-login with the new password, 0 shows the server's message and -1
                // means the session has expired. Any other value gets no response.
                if (success == 1) {
                    loginStart();
                }
                if (success == 0) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), message);
                }
                if (success == -1) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "您尚未登录，请先登录！");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailed(int what, Response<JSONObject> response) {

        }
    };

    /**
     * Downloads the captcha image with a GET request, using this activity as the request's sign,
     * and delivers the bitmap to bitmapListener2.
     */
    private void getCaptcha() {
        RxNoHttpUtils.rxNohttpRequest()
                .get()
                .setSign(this)
                .url(Constant.URL_GETPICAUTH)
                .builder(Bitmap.class, bitmapListener2)
                .requestRxNoHttp();
    }

    private OnIsRequestListener<Bitmap> bitmapListener2 = new OnIsRequestListener<Bitmap>() {
        @Override
        public void onNext(Bitmap mBitmap) {
            // Each new captcha replaces the image shown before.
            ivAuthPic.setImageBitmap(mBitmap);
        }

        @Override
        public void onError(Throwable e) {

        }
    };

    /**
     * 登录
     */
    private void loginStart() {

        // Uses the stored username when it is non-empty and falls back to the stored phone number
        // otherwise.
        String userPhone = UserPreference.getInstance().getString("userphone", null);
        String userName = UserPreference.getInstance().getString("username", null);

        String loginName = !TextUtils.isEmpty(userName) ? userName : userPhone;

        //新密码登录
        Request<UserBaseInfo> request = new JavaBeanRequest<>(Constant.URL_LOGIN, RequestMethod.POST, UserBaseInfo.class);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        request.add("username", loginName);
        request.add("password", strPassword);
        request.add("user_country", ZoneNumber);

        // Request id 1 tells this call apart from the password change.
        request(1, request, objectListener, true, false);
    }

    /**
     * Handles the re-login; the password change itself has already succeeded by the time this
     * runs.
     */
    private HttpListener<UserBaseInfo> objectListener = new HttpListener<UserBaseInfo>() {

        @Override
        public void onStart(int what) {
            if (progressDialog == null) {
                if (mContext != null && !mContext.isFinishing()) {
                    progressDialog = CustomProgressDialogDark.Init(mContext,
                            null, true, null);
                    CustomProgressDialogDark.toShow();
                }
            }
        }

        @Override
        public void onFinish(int what) {
            if (progressDialog != null) {
                CustomProgressDialogDark.dimiss();
                progressDialog = null;

            }
        }

        @Override
        public void onSucceed(int what, Response<UserBaseInfo> response) {
            UserBaseInfo mUserBaseInfo = response.get();

            int success = mUserBaseInfo.getSuccess();
            String message = mUserBaseInfo.getMessage();

            // Only success 1 updates the app state and closes the screen; success 0 shows the
            // server's message and the user stays here.
            if (success == 1) {
                String user_name = mUserBaseInfo.getUser_name();
                String user_id = mUserBaseInfo.getUser_id();
                String user_phone = mUserBaseInfo.getUser_phone();
                int user_validated = mUserBaseInfo.getUser_validated();
                String user_truename = mUserBaseInfo.getUser_truename();
                String user_nickname = mUserBaseInfo.getUser_nickname();
                String user_ico = mUserBaseInfo.getUser_ico();
                String userCountry = mUserBaseInfo.getUserCountry();

                // The in-memory user and the preference entries below are both updated, so code
                // reading either source sees the new login.
                Myapplication.getInstance().setBaseUser(mUserBaseInfo);
                UserPreference.getInstance().putString("userid", user_id);
                UserPreference.getInstance().putString("username", user_name);
                UserPreference.getInstance().putString("userphone", user_phone);
                UserPreference.getInstance().putInt("uservalidated", user_validated);
                UserPreference.getInstance().putString("usertruename", user_truename);
                UserPreference.getInstance().putString("usernickname", user_nickname);
                UserPreference.getInstance().putString("userico", user_ico);
                // Replaces the stored country code with the server's value; initView reads it the
                // next time this screen opens.
                UserPreference.getInstance().putString("user_country", userCountry);
                // Saves the new password under "password" in preferences, replacing the old value.
                UserPreference.getInstance().putString("password", strPassword);


                ToastUtil.getShortToastByString(Myapplication.getContext(), "密码修改成功");
                // The activity closes only after all preference writes have run.
                finish();

            }
            // With success 0 the server's message is shown and the form stays open for another
            // try.
            if (success == 0) {
                ToastUtil.getShortToastByString(Myapplication.getContext(), message);
            }

        }

        @Override
        public void onFailed(int what, Response<UserBaseInfo> response) {

        }
    };


    @Override
    protected void onDestroy() {
        // Cancels pending requests before the activity is torn down, so their listeners do not run
        // against a destroyed activity.
        CallServer.getRequestInstance().cancelBySign(this);
        super.onDestroy();
    }
}
