/*
 * Shows a user screen whose toolbar reads "用户" and which holds a logout flow. checkExit opens a
 * confirm dialog, and its positive button calls logoutRequest. That method posts to
 * Constant.URL_EXIT through the request method inherited from CommonActivity, with
 * jsonObjectHttpListener handling the reply. The listener shows a progress dialog when the request
 * starts. On a reply whose "success" field is 1 it drops the in-memory user, blanks the saved
 * login fields and finishes the activity. The progressDialog field is the state the listener
 * callbacks share: onStart sets it and onFinish clears it.
 */
package com.dranono.android.kunappcollect.ui.login;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dranono.android.kunappcollect.CommonActivity;
import com.dranono.android.kunappcollect.Myapplication;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.dialog.CustomProgressDialogDark;
import com.dranono.android.kunappcollect.nohttp.HttpListener;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends CommonActivity {
    private Toolbar mToolbar;
    private Activity mContext;
    private CustomProgressDialogDark progressDialog = null;
    private View tv_btn_exit;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        // Kept so the listener's onStart can check whether this activity is finishing before it
        // attaches a dialog to it.
        mContext = this;
        setContentView(R.layout.activity_user_info);
        initView();
        CreateControl();

    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        ((TextView)findViewById(R.id.toolbarTit)).setText("用户");
        initToolbarNav(mToolbar);
    }

    private void CreateControl() {

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View paramView) {
            switch (paramView.getId()) {

            }
        }
    };

    /**
     * Nothing happens until the user confirms; the negative button only closes the dialog.
     */
    public void checkExit(){
        new MaterialDialog.Builder(this)
                .title(null)
                .content("确定退出？")
                .positiveText("退出")
                .negativeColorRes(R.color.dark_text2)
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        logoutRequest();
                    }
                })
                .show();
    }
    private void logoutRequest() {
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(Constant.URL_EXIT, RequestMethod.POST);
        // Request id 0 and jsonObjectHttpListener go to the inherited request method, so the reply
        // is handled by the callbacks defined below.
        request(0, request, jsonObjectHttpListener, false, false);
    }
    private HttpListener<JSONObject> jsonObjectHttpListener = new HttpListener<JSONObject>() {
        @Override
        public void onStart(int what) {
            // The null check stops a second onStart from opening another dialog while this
            // activity's dialog is still showing; onFinish resets the field so the next request
            // can show one again.
            if(progressDialog == null){
                if (mContext != null && !mContext.isFinishing()) {
                    // Skipped when the activity is finishing, because a dialog cannot be attached
                    // to a window that is going away. Show and dismiss are static calls, so the
                    // field only records that this activity opened the dialog.
                    progressDialog = CustomProgressDialogDark.Init(mContext, null, true, null);
                    CustomProgressDialogDark.toShow();
                }
            }
        }

        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            JSONObject mJsonObject = response.get();
            try {
                // getInt throws JSONException if "success" is missing or not numeric; the catch
                // logs it and the stored login stays in place.
                int mResultID = mJsonObject.getInt("success");
                if(mResultID == 1){
                    // Logout is applied only for success == 1; any other value leaves the user and
                    // the screen as they are.
                    Myapplication.getInstance().setBaseUser(null);
                    // Keys are overwritten with empty strings rather than removed, so later reads
                    // of userid, name, phone, password or cookie get "".
                    UserPreference.getInstance().putString("userid", "");
                    UserPreference.getInstance().putString("username","");
                    UserPreference.getInstance().putString("userphone","");
                    UserPreference.getInstance().putString("password","");
                    UserPreference.getInstance().putString("cookie","");
                    finish();
                }
            } catch (JSONException mE) {
                mE.printStackTrace();
            }
        }

        @Override
        public void onFailed(int what, Response<JSONObject> response) {

        }

        @Override
        public void onFinish(int what) {
            // Dismisses only when this activity opened the dialog in onStart.
            if(progressDialog != null){
                CustomProgressDialogDark.dimiss();
                progressDialog = null;
            }
        }
    };
    @Override
    public void finish() {
        super.finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
