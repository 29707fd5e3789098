/*
 * Runs a real-name verification form with name, phone, work unit and ID number fields, and asks
 * the server for the user's current verification state as soon as it opens. The response decides
 * whether the form is locked (verified or under review) or left editable with an active submit
 * button. Submitting validates the fields, asks for confirmation in a dialog and posts them to the
 * auth endpoint. A successful submit marks the screen as finished and fetches the user info again,
 * and that second response closes the activity. The avatar link opens the account screen for a
 * result; on return the stored icon is read again to show or hide the missing-avatar hint.
 */
package com.dranono.android.kunappcollect.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.dranono.android.kunappcollect.CommonActivity;
import com.dranono.android.kunappcollect.Myapplication;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.nohttp.HttpListener;
import com.dranono.android.kunappcollect.ui.view.CustomToolbarView;
import com.dranono.android.kunappcollect.utils.RegexUtils;
import com.dranono.android.kunappcollect.utils.ToastUtil;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class RealNameAuthenticationAcivity extends CommonActivity {
    private Activity mContext;
    private EditText realname;
    private EditText phonenum;
    private EditText unit;
    private EditText ID_number;
    private Button tv_btn_submit;
    private TextView uploadAvatar;
    private View needAvatar;

    /**
     * Snapshot of the inputs taken by checkInputIsCorrect; submitRequest sends these fields rather
     * than the live EditText text, so validation must run before any submit.
     */
    private String strrealname;
    private String strphonenum;
    private String strunit;
    private String strID_number;
    private String userico;
    private int uservalidated;
    /**
     * Per-field results from the last validation; correctFlag is true only when all four are true.
     */
    private boolean correctFlagChildren1,correctFlagChildren2,correctFlagChildren3,correctFlagChildren4;
    private boolean correctFlag = false;
    /**
     * Set only after a successful submit; it tells the next user-info response to close the screen
     * once the server reports the user as verified.
     */
    private boolean isSubmitFinish = false;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        // The layout must be set before initView, since every findViewById call there depends on
        // it.
        setContentView(R.layout.activity_real_name_authentication_acivity);
        initView();
    }

    private void initView() {
        View toolbarWrap = findViewById(R.id.CtoolbarWrap);
        toolbarWrap.setAlpha(1);
        CustomToolbarView toolbar = (CustomToolbarView) findViewById(R.id.Ctoolbar);
        initCustomToolbarNav(toolbar, "实名认证");
        toolbar.setClickCallback(new CustomToolbarView.ClickCallback() {
            @Override
            public void onBackClick() {
                onBackPressedSupport();
            }

            @Override
            public void onRight1Click() {
            }

            @Override
            public void onRight2Click() {
            }
        });
        // Cached verification state, defaulting to 0 when nothing has been stored yet; the
        // user-info response overwrites it.
        uservalidated = UserPreference.getInstance().getInt("uservalidated", 0);
        realname = (EditText) findViewById(R.id.realname);
        phonenum = (EditText) findViewById(R.id.phonenum);
        unit = (EditText) findViewById(R.id.unit);
        ID_number = (EditText) findViewById(R.id.ID_number);
        tv_btn_submit = (Button) findViewById(R.id.tv_btn_submit);
        uploadAvatar = (TextView) findViewById(R.id.uploadAvatar);
        needAvatar = findViewById(R.id.needAvatar);
        // Listeners are attached before the fetch, so until the response arrives the form stays
        // editable and the submit button stays clickable.
        CreateControl();
        userico = UserPreference.getInstance().getString("userico",null);
        // The response to this request sets the lock state, button style and field contents.
        GetUserInfo();
    }


    private void CreateControl() {

        tv_btn_submit.setOnClickListener(clickListener);
        uploadAvatar.setOnClickListener(clickListener);
    }

    /**
     * A single listener shared by both clickable views, dispatching by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_btn_submit:
                    checkSubmit();
                    break;
                case R.id.uploadAvatar:
                    goUserInfo();
                    break;
            }
        }
    };

    public void goUserInfo(){
        Intent intent = new Intent(RealNameAuthenticationAcivity.this,AccountActivity.class);
        // The request code 886 must match the check in onActivityResult; changing one without the
        // other stops the avatar hint from refreshing.
        startActivityForResult(intent,886);
    }

    /**
     * The dialog appears only when validation passes, and the network call is made only on the
     * positive button; cancelling leaves everything unchanged.
     */
    public void checkSubmit() {
        if (checkInputIsCorrect()) {
            new MaterialDialog.Builder(this)
                    .title("提示")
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
     * Every check runs even after one fails, so a single tap can raise several toasts. Each flag
     * is rewritten on every call, so results from an earlier tap do not carry over. Example: empty
     * name, valid phone, empty unit gives flags false, true, false, true, two toasts and a false
     * result.
     */
    private boolean checkInputIsCorrect() {
        strrealname = realname.getText().toString();
        strphonenum = phonenum.getText().toString();
        strunit = unit.getText().toString();
        strID_number = ID_number.getText().toString();
        if (TextUtils.isEmpty(strrealname.trim())) {
            ToastUtil.getShortToastByString(Myapplication.getContext(), "真实姓名不能为空");
            correctFlagChildren1 = false;
        }else{
            correctFlagChildren1 = true;
        }
        // An empty phone gets the same message as a malformed one; the emptiness test trims, but
        // the regex receives the untrimmed text.
        if (!TextUtils.isEmpty(strphonenum.trim())){
            if (RegexUtils.checkMobile(strphonenum)){
                correctFlagChildren2 = true;
            }else {
                ToastUtil.getShortToastByString(Myapplication.getContext(), "手机号格式不对");
                correctFlagChildren2 =false;
            }

        }else {
            ToastUtil.getShortToastByString(Myapplication.getContext(), "手机号格式不对");
            correctFlagChildren2 = false;
        }

        if (TextUtils.isEmpty(strunit.trim())) {
            ToastUtil.getShortToastByString(Myapplication.getContext(), "工作单位项不能为空");
            correctFlagChildren3 = false;
        }else {
            correctFlagChildren3 = true;
        }

        if (TextUtils.isEmpty(strID_number.trim())) {
            correctFlagChildren4 = true;
        }else {
            correctFlagChildren4 = true;
        }
        if (correctFlagChildren1 &&correctFlagChildren2 &&correctFlagChildren3 &&correctFlagChildren4) {
            correctFlag = true;
        } else {
            correctFlag = false;
        }
        return correctFlag;
    }

    private void GetUserInfo() {
        // A POST with no parameters; ONLY_REQUEST_NETWORK ensures the lock state comes from a
        // fresh response and not from the cache.
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(Constant.URL_GETUSERINFO, RequestMethod.POST);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        request(0, request, GetUserInfoListener, false, false);

    }

    private HttpListener<JSONObject> GetUserInfoListener = new HttpListener<JSONObject>() {
        @Override
        public void onStart(int what) {

        }

        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            // Every key is read before any view or preference changes, so a missing key throws
            // JSONException and is caught below with the UI left as it was.
            JSONObject result = response.get();
            try {
                // success is 1 for data, -1 for not logged in and 0 for a server message; any
                // other value is ignored silently.
                int success = result.getInt("success");
                String message = result.getString("message");
                if (success == 1) {
                    JSONObject jsonData = result.getJSONObject("data");
                    Log.d("qqqqqqqqqqqqqq", new Gson().toJson(jsonData));
                    String userId = jsonData.getString("user_id");
                    String userIdCard = jsonData.getString("user_idcard");
                    String userPhone = jsonData.getString("user_phone");
                    String userUnit = jsonData.getString("user_unit");
                    String userTrueName = jsonData.getString("user_truename");
                    String user_validated_unpass = jsonData.getString("user_validated_unpass");
                    String user_ico = jsonData.getString("user_ico");
                    int user_validated = jsonData.getInt("user_validated");
                    // Stored before branching, so the cached state matches the server even when
                    // the user is not verified.
                    UserPreference.getInstance().putInt("uservalidated", user_validated);

                    // An empty icon string counts as no avatar and shows the hint asking for one.
                    if (user_ico.equals("")){

                        needAvatar.setVisibility(View.VISIBLE);

                    }else {

                        needAvatar.setVisibility(View.GONE);

                    }

                    // Verified: fields are filled, then both disabled and made non-focusable so
                    // they cannot be edited, and the identity values are cached in preferences.
                    if (user_validated == 1){
                        tv_btn_submit.setText("已成功认证");
                        realname.setText(userTrueName);
                        ID_number.setText(userIdCard);
                        unit.setText(userUnit);
                        phonenum.setText(userPhone);
                        tv_btn_submit.setClickable(false);
                        phonenum.setEnabled(false);
                        unit.setEnabled(false);
                        ID_number.setEnabled(false);
                        realname.setEnabled(false);
                        phonenum.setFocusable(false);
                        unit.setFocusable(false);
                        ID_number.setFocusable(false);
                        realname.setFocusable(false);
                        UserPreference.getInstance().putString("userid", userId);
                        UserPreference.getInstance().putString("userphone", userPhone);
                        UserPreference.getInstance().putInt("uservalidated", user_validated);
                        UserPreference.getInstance().putString("usertruename", userTrueName);
                        UserPreference.getInstance().putString("userico", user_ico);

                        // An already verified user opening the screen stays on it; only the fetch
                        // that follows a successful submit closes it.
                        if (isSubmitFinish){
                            finish();
                        }

                    }else {

                        // Under review: no rejection text, not validated, and unit and name
                        // both present. The form is locked with a neutral button.
                        if (user_validated_unpass.equals("") && user_validated == 0 && !userUnit.equals("") && !userTrueName.equals("")) {
                            // Grey background and dark text mark the button as non-actionable
                            // while the submission is under review.
                            tv_btn_submit.setBackgroundResource(R.drawable.btn_commt_detail_normal);
                            tv_btn_submit.setTextColor(getResources().getColor(R.color.dark_text));
                            tv_btn_submit.setText("审核中");
                            realname.setText(userTrueName);
                            ID_number.setText(userIdCard);
                            unit.setText(userUnit);
                            phonenum.setText(userPhone);
                            tv_btn_submit.setClickable(false);
                            phonenum.setEnabled(false);
                            unit.setEnabled(false);
                            ID_number.setEnabled(false);
                            realname.setEnabled(false);
                            phonenum.setFocusable(false);
                            unit.setFocusable(false);
                            ID_number.setFocusable(false);
                            realname.setFocusable(false);
                        } else if (user_validated_unpass.equals("") && user_validated == 0 && userIdCard.equals("") && userUnit.equals("") && userTrueName.equals("")){
                            tv_btn_submit.setBackgroundResource(R.drawable.btn_commt_detail);
                            tv_btn_submit.setTextColor(getResources().getColor(R.color.white));
                            tv_btn_submit.setClickable(true);
                            tv_btn_submit.setText("提交认证");
                            realname.setText(userTrueName);
                            ID_number.setText(userIdCard);
                            unit.setText(userUnit);
                            phonenum.setText(userPhone);
                        } else {
                            tv_btn_submit.setBackgroundResource(R.drawable.btn_commt_detail);
                            tv_btn_submit.setTextColor(getResources().getColor(R.color.white));
                            tv_btn_submit.setClickable(true);
                            tv_btn_submit.setText("提交认证");
                            realname.setText(userTrueName);
                            ID_number.setText(userIdCard);
                            unit.setText(userUnit);
                            phonenum.setText(userPhone);
                        }
                    }
                }
                // Separate ifs rather than else-if; since success holds one value, at most one
                // branch runs.
                if (success == -1) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "您尚未登录，请先登录！");
                }

                if (success == 0) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), message);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailed(int what, Response<JSONObject> response) {

        }

        @Override
        public void onFinish(int what) {

        }
    };
    private void submitRequest() {
        // Uses the values captured by the last checkInputIsCorrect call, which checkSubmit
        // guarantees ran and passed before the dialog could appear.
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(Constant.URL_AUTH, RequestMethod.POST);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        request.add("user_truename", strrealname);
        request.add("user_phone", strphonenum);
        request.add("user_idcard", "");
        request.add("user_unit", strunit);
        request(0, request, jsonObjectHttpListener, false, false);
    }

    private HttpListener<JSONObject> jsonObjectHttpListener = new HttpListener<JSONObject>() {
        @Override
        public void onStart(int what) {

        }

        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            JSONObject result = response.get();
            try {
                int success = result.getInt("success");
                String message = result.getString("message");
                if (success == 1) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "认证成功");
                    // The cached state is set to verified at once; the follow-up GetUserInfo
                    // overwrites it with the server's value.
                    UserPreference.getInstance().putInt("uservalidated", 1);
                    // Must be set before GetUserInfo is called so the response that follows sees
                    // it and finishes the activity.
                    isSubmitFinish = true;
                    // Lets other screens subscribed to PostEvent refresh their user info; this
                    // class only posts and registers no subscriber.
                    EventBus.getDefault().post(new PostEvent("GetAndUpdateUserInfo"));
                    GetUserInfo();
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

        @Override
        public void onFinish(int what) {

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The icon is read again whatever the result code, so the hint reflects whatever value the
        // account screen left in preferences.
        if (requestCode == 886) {
            userico = UserPreference.getInstance().getString("userico", null);
            if (userico.equals("")){
                needAvatar.setVisibility(View.VISIBLE);
            }else {
                needAvatar.setVisibility(View.GONE);
            }
        }

    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
