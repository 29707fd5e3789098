/*
 * Shows a message screen titled "消息", with a dot badge on one text view and an exit button that
 * starts logout. Tapping tv_btn_exit runs checkExit, and the confirm dialog's positive button
 * calls logoutRequest. That method posts to Constant.URL_EXIT through the inherited request
 * method, and jsonObjectHttpListener handles the reply. A reply with "success" equal to 1 clears
 * the in-memory user and the saved login fields, then finishes the screen. progressDialog is
 * shared between onStart, which opens the dialog, and onFinish, which closes it.
 */
package com.dranono.android.kunappcollect.ui.login;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import cn.bingoogolapple.badgeview.BGABadgeTextView;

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

public class UserMsgActivity extends CommonActivity {
    private Toolbar mToolbar;
    private Activity mContext;
    private CustomProgressDialogDark progressDialog = null;
    private View tv_btn_exit;
    private BGABadgeTextView mTestBtv;
    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_msg);
        // Set before any request can start, since onStart checks it before showing the progress
        // dialog.
        mContext = this;
        initView();
        // Must follow initView: CreateControl attaches the listener to tv_btn_exit, which initView
        // looks up, so the reverse order would hit a null view.
        CreateControl();

    }




    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        ((TextView)findViewById(R.id.toolbarTit)).setText("消息");
        initToolbarNav(mToolbar);


        mTestBtv = (BGABadgeTextView) findViewById(R.id.zanhasBga);
        // Draws a plain circular dot with no number.
        mTestBtv.showCirclePointBadge();

        tv_btn_exit = findViewById(R.id.tv_btn_exit);
    }

    private void CreateControl() {
        tv_btn_exit.setOnClickListener(clickListener);
    }



    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View paramView) {
            // Dispatches on the clicked view's id; only tv_btn_exit gets this listener in
            // CreateControl.
            switch (paramView.getId()) {
                case R.id.tv_btn_exit:
                    checkExit();
                    break;
            }
        }
    };

    /**
     * The logout request starts only after the user confirms; the negative button just closes the
     * dialog.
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
        // Request id 0 and jsonObjectHttpListener go to the inherited request method, which routes
        // the reply to the callbacks below.
        request(0, request, jsonObjectHttpListener, false, false);
    }
    private HttpListener<JSONObject> jsonObjectHttpListener = new HttpListener<JSONObject>() {
        @Override
        public void onStart(int what) {
            // The null check keeps a repeated onStart from opening a second dialog; onFinish
            // clears the field so a later request can show one again.
            if(progressDialog == null){
                if (mContext != null && !mContext.isFinishing()) {
                    // Not shown for a finishing activity, whose window can no longer host a
                    // dialog. The static show and dismiss calls mean the field only marks that
                    // this activity opened it.
                    progressDialog = CustomProgressDialogDark.Init(mContext, null, true, null);
                    CustomProgressDialogDark.toShow();
                }
            }
        }

        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            JSONObject mJsonObject = response.get();
            try {
                // A missing or non-numeric "success" throws JSONException, which is logged; the
                // user then stays logged in.
                int mResultID = mJsonObject.getInt("success");
                if(mResultID == 1){
                    Myapplication.getInstance().setBaseUser(null);
                    // Runs only when success is 1. Keys are set to empty strings, not removed, so
                    // readers of userid, name, phone, password and cookie see "".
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
            // Dismisses only a dialog this activity opened.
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
