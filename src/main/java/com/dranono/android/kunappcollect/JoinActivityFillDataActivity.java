/*
 * Shows a sign-up form for one activity and sends join, cancel or confirm requests for it. When
 * the intent carries a "data" map, the form shows that existing sign-up record read-only;
 * otherwise only act_id comes from the intent and name, phone, avatar and sex are prefilled from
 * UserPreference. The intent's fromType decides which action button is shown: 0 shows cancel, 1
 * shows confirm, and any other value leaves the layout's defaults. Each request has its own
 * listener. On success==1 it posts a "controlSuccess" PostEvent and finishes. On -1 it asks the
 * user to log in, and on 0 it toasts the server's message.
 */
package com.dranono.android.kunappcollect;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.liqi.nohttputils.RxNoHttpUtils;
import com.liqi.nohttputils.interfa.OnIsRequestListener;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.ui.view.CustomToolbarView;
import com.dranono.android.kunappcollect.ui.view.MyTextWatcher;
import com.dranono.android.kunappcollect.utils.AndroidBottomSoftBar;
import com.dranono.android.kunappcollect.utils.DecorUtils;
import com.dranono.android.kunappcollect.utils.LightStatusBarUtils;
import com.dranono.android.kunappcollect.utils.ToastUtil;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：填写报名信息和改变报名状态的页面
 */
public class JoinActivityFillDataActivity extends CommonActivity {

    /**
     * Activity id, sent as "id" by both joinControl and cancelControl.
     */
    private int act_id;
    /**
     * Stays -1 unless a data map supplies it. Any other value makes intView show the record
     * read-only and is the id sent by confirmControl.
     */
    private int sign_id=-1;
    private CustomToolbarView Ctoolbar;
    private int StratusBarHeight;
    private View CtoolbarWrap;
    private View tv_btn_sex;
    private TextView sex;
    private EditText user_truename;
    private EditText user_phone;
    private EditText user_email;
    private EditText user_intro;
    private TextView joinControlBtn;
    /**
     * 0 shows the cancel button, 1 shows the confirm button, and -1 is the default when the extra
     * is absent.
     */
    private int fromType;
    private TextView cancelBtn;
    private TextView confirmBtn;
    private TextView mDesNumber;
    /**
     * The user_*Str, user_icoStr and user_sex_value fields hold values copied from the data map
     * and are read only by getDbRecord.
     */
    private String user_truenameStr;
    private String user_phoneStr;
    private String user_emailStr;
    private String user_icoStr;
    private int user_sex_value;
    private String user_introStr;
    private ImageView avater_pic;
    /**
     * Only the value 1 changes the confirm button; it stays 0 when no data map is passed.
     */
    private int sign_status;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_join_fill_data);
        AndroidBottomSoftBar.assistActivity(findViewById(android.R.id.content));
        intView();
    }
    private void intView() {
        Intent intent = getIntent();
        if ( intent != null ){
            // Every key read below must be present, and the int keys must hold Integer values; a
            // missing int key unboxes null and throws NullPointerException.
            Map map = (Map) getIntent().getSerializableExtra("data");
            if (map!=null){
                act_id = (int) map.get("sign_act_id");
                sign_id = (int) map.get("sign_id");
                user_truenameStr = (String) map.get("user_truename");
                user_phoneStr = (String) map.get("user_phone");
                user_emailStr = (String) map.get("user_email");
                user_icoStr = (String) map.get("user_ico");
                user_sex_value = (int) map.get("user_sex");
                user_introStr = (String) map.get("user_intro");
                sign_status = (int) map.get("sign_status");
            }else {
                // Without a map only act_id is known, so sign_id stays -1 and the editable,
                // preference-filled form is used.
                act_id = intent.getIntExtra("act_id",-1);
            }
            fromType = intent.getIntExtra("fromType",-1);
        }
        StratusBarHeight = DecorUtils.getStratusBarHeight(this);
        CtoolbarWrap = findViewById(R.id.CtoolbarWrap);
        Ctoolbar = (CustomToolbarView) findViewById(R.id.Ctoolbar);
        initCustomToolbarNav( Ctoolbar,"报名信息");
        Ctoolbar.getTitleView().getPaint().setFakeBoldText(true);
        // Top padding equal to the status bar height keeps the toolbar content below the status
        // bar.
        CtoolbarWrap.setPadding(0, StratusBarHeight, 0, 0);
        Ctoolbar.setClickCallback(new CustomToolbarView.ClickCallback() {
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
        tv_btn_sex = findViewById(R.id.tv_btn_sex);
        joinControlBtn = (TextView) findViewById(R.id.joinControlBtn);
        sex = (TextView) findViewById(R.id.sex);
        user_truename = (EditText) findViewById(R.id.user_truename);
        user_phone = (EditText) findViewById(R.id.user_phone);
        user_email = (EditText) findViewById(R.id.user_email);
        user_intro = (EditText) findViewById(R.id.user_intro);
        mDesNumber = findViewById(R.id.tvWordNumber2);
        cancelBtn = (TextView) findViewById(R.id.cancelBtn);
        confirmBtn = (TextView) findViewById(R.id.confirmBtn);
        avater_pic = (ImageView) findViewById(R.id.avater_pic);
        user_intro.addTextChangedListener(new MyTextWatcher( user_intro,100,Myapplication.getContext(),mDesNumber));
        tv_btn_sex.setOnClickListener(clickListener);
        joinControlBtn.setOnClickListener(clickListener);
        cancelBtn.setOnClickListener(clickListener);
        confirmBtn.setOnClickListener(clickListener);
        // For example, fromType 0 swaps the join button for cancel, and 1 swaps it for confirm.
        if (fromType==0){
            cancelBtn.setVisibility(View.VISIBLE);
            joinControlBtn.setVisibility(View.GONE);
        }
        if (fromType==1){
            confirmBtn.setVisibility(View.VISIBLE);
            joinControlBtn.setVisibility(View.GONE);
        }
        //根据申请的审核状态改变按钮样式
        if (sign_status==1){
            // Applied whenever sign_status is 1, even when confirmBtn itself stays hidden.
            confirmBtn.setText("取消通过");
            confirmBtn.setBackgroundResource(R.drawable.btn_block_red);
        }
        // A record id means the form only displays an existing sign-up; otherwise it is prefilled
        // for a new one.
        if (sign_id!=-1){
            getDbRecord();
        }else {
            // The defaults are empty strings, so unset preferences leave the matching fields as
            // the layout has them.
            String user_phone = UserPreference.getInstance().getString("userphone", "");
            String user_truename = UserPreference.getInstance().getString("usertruename", "");
            String user_icoStr = UserPreference.getInstance().getString("userico", "");
            String user_sex = UserPreference.getInstance().getString("usersex", "");
            Log.d("fdgdfgdfgdfgdfg", "intView: "+user_sex);
            if (!user_icoStr.equals("")) {
                GlideApp.with(JoinActivityFillDataActivity.this).load(user_icoStr + "!236").centerCrop().diskCacheStrategy(DiskCacheStrategy.RESOURCE).skipMemoryCache(true).into(avater_pic);
            }
            if (!user_sex.equals("")){
                // The stored sex must parse as an integer or parseInt throws. 0 shows "男" and any
                // other number shows "女".
                sex.setText(Integer.parseInt(user_sex) == 0 ? "男" : "女");
            }
            if (!user_truename.equals("")){
                // "this." is needed because the local strings above shadow the EditText fields of
                // the same names.
                this.user_truename.setText(user_truename);
            }
            if (!user_phone.equals("")){
                this.user_phone.setText(user_phone);
            }
        }
    }
    /**
     * Fills the form from the data map values, then disables and unfocuses every input so the
     * record cannot be edited. user_icoStr must be non-null because contains() is called on it.
     * The "!100ZFX" suffix is added only to URLs that contain storageHost; others load unchanged.
     */
    private void getDbRecord() {
        String user_ico;
        String storageHost = "images.storage.example";
        if (user_icoStr.contains(storageHost)) {
            user_ico = user_icoStr + "!100ZFX";
        }else {
            user_ico = user_icoStr;
        }
        GlideApp.with(JoinActivityFillDataActivity.this).load(user_ico).centerCrop().diskCacheStrategy(DiskCacheStrategy.RESOURCE).skipMemoryCache(true).into(avater_pic);
        sex.setText(user_sex_value == 0 ? "男" : "女");
        user_truename.setText(user_truenameStr);
        user_phone.setText(user_phoneStr);
        user_email.setText(user_emailStr);
        user_intro.setText(user_introStr);
        // Making tv_btn_sex unclickable also keeps the sex dialog from opening.
        tv_btn_sex.setClickable(false);
        sex.setEnabled(false);
        user_truename.setEnabled(false);
        user_phone.setEnabled(false);
        user_email.setEnabled(false);
        user_intro.setEnabled(false);
        sex.setFocusable(false);
        user_truename.setFocusable(false);
        user_phone.setFocusable(false);
        user_email.setFocusable(false);
        user_intro.setFocusable(false);
    }
    /**
     * A single listener serves all four buttons and dispatches on view id. As a field initializer
     * it already exists when intView registers it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_btn_sex: {
                    // Preselects the current sex in the dialog. For example, "女" matches index 1,
                    // while text matching neither entry leaves 0.
                    int flags = 0 ;
                    for ( int i=0 ; i<sexTextArray.length ; i++ ){
                        if ( sex.getText().toString().equals(sexTextArray[i]))
                        {
                            flags=i;
                        }
                    }
                    chooseSexDialog(flags);
                    break;
                }
                case R.id.joinControlBtn: {
                    joinControl();
                    break;
                }
                case R.id.cancelBtn: {
                    // Cancelling asks for confirmation first; only the positive button calls
                    // cancelControl.
                    new MaterialDialog.Builder(JoinActivityFillDataActivity.this)
                            .title("提示")
                            .content("您确定取消报名吗？")
                            .positiveText("确定")
                            .positiveColorRes(R.color.error_color)
                            .negativeColorRes(R.color.colorPrimary)
                            .negativeText("取消")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                    cancelControl();
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                }
                            }).show();
                    break;
                }
                case R.id.confirmBtn: {
                    confirmControl();
                    break;
                }
            }
        }
    };
    /**
     * The order matters: index 0 is "男", matching the sex value 0 used when reading records.
     */
    private String[] sexTextArray={"男","女"};
    public void chooseSexDialog(int index) {
        // index is the preselected row. Returning true accepts the pick, which is written straight
        // into the sex TextView.
        new MaterialDialog.Builder(this)
                .title("性别")
                .items(sexTextArray)
                .itemsCallbackSingleChoice(index, (dialog, view, which, text) -> {
                            //返回值为true时表示确认本次单选
                            sex.setText(text);
                            dialog.dismiss();
                            return true;
                        }
                )
                .show();
    }
    //报名的回调
    private OnIsRequestListener<JSONObject> joinOnIsRequestListener = new OnIsRequestListener<JSONObject>() {
        @Override
        public void onNext(JSONObject jsonObject) {
            try {
                // A response missing "success" or "message" throws into the catch, so only a stack
                // trace is printed and no toast appears, even on success.
                int success = jsonObject.getInt("success");
                String message = jsonObject.getString("message");
                if (success==1){
                    // The event is posted before finish(), while the activity still exists.
                    EventBus.getDefault().post(new PostEvent("controlSuccess"));
                    ToastUtil.getShortToastByString(Myapplication.getContext(),"加入成功");
                    finish();
                }
                if (success==-1){
                    ToastUtil.getShortToastByString(Myapplication.getContext(),"您尚未登录，请先登录！");
                }
                // Any success value other than 1, -1 or 0 gives the user no feedback.
                if (success==0){
                    ToastUtil.getShortToastByString(Myapplication.getContext(),message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onError(Throwable e) {
            ToastUtil.getShortToastByString(Myapplication.getContext(),"报名失败，请稍后重试");
        }
    };
    //访问报名接口
    private void joinControl() {
        // Sex is sent as the displayed text ("男" or "女"), not as a number. These locals shadow the
        // fields, which stay unchanged.
        String sexStr = sex.getText().toString();
        String user_truenameStr = user_truename.getText().toString();
        String user_phoneStr = user_phone.getText().toString();
        String user_emailStr = user_email.getText().toString();
        String user_introStr = user_intro.getText().toString();
        RxNoHttpUtils.rxNohttpRequest()
                .post()
                .url(Constant.URL_JOINACTIVITY)
                .addParameter("id",act_id)
                .addParameter("user_sex",sexStr)
                .addParameter("user_truename",user_truenameStr)
                .addParameter("user_phone",user_phoneStr)
                .addParameter("user_email",user_emailStr)
                .addParameter("user_intro",user_introStr)
                .builder(JSONObject.class,joinOnIsRequestListener)
                .requestRxNoHttp();
    }
    //取消报名回调
    private OnIsRequestListener<JSONObject> cancelOnIsRequestListener = new OnIsRequestListener<JSONObject>() {
        // Handles the response the same way as the join listener, differing only in toast texts.
        @Override
        public void onNext(JSONObject jsonObject) {
            try {
                int success = jsonObject.getInt("success");
                String message = jsonObject.getString("message");
                if (success==1){
                    ToastUtil.getShortToastByString(Myapplication.getContext(),"取消成功");
                    EventBus.getDefault().post(new PostEvent("controlSuccess"));
                    finish();
                }
                if (success==-1){
                    ToastUtil.getShortToastByString(Myapplication.getContext(),"您尚未登录，请先登录！");
                }
                if (success==0){
                    ToastUtil.getShortToastByString(Myapplication.getContext(),message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onError(Throwable e) {
            ToastUtil.getShortToastByString(Myapplication.getContext(),"取消报名失败，请稍后重试");
        }
    };
    //访问取消报名接口
    private void cancelControl() {
        // Cancelling is keyed by the activity id act_id, not by sign_id.
        RxNoHttpUtils.rxNohttpRequest()
                .post()
                .url(Constant.URL_CANCELJOINACTIVITY)
                .addParameter("id",act_id)
                .builder(JSONObject.class,cancelOnIsRequestListener)
                .requestRxNoHttp();
    }
    //确定报名回调
    private OnIsRequestListener<JSONObject> confirmOnIsRequestListener = new OnIsRequestListener<JSONObject>() {
        @Override
        public void onNext(JSONObject jsonObject) {
            try {
                int success = jsonObject.getInt("success");
                String message = jsonObject.getString("message");
                if (success==1){
                    EventBus.getDefault().post(new PostEvent("controlSuccess"));
                    ToastUtil.getShortToastByString(Myapplication.getContext(),"确定成功");
                    finish();
                }
                if (success==-1){
                    ToastUtil.getShortToastByString(Myapplication.getContext(),"您尚未登录，请先登录！");
                }
                if (success==0){
                    ToastUtil.getShortToastByString(Myapplication.getContext(),message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onError(Throwable e) {
            ToastUtil.getShortToastByString(Myapplication.getContext(),"确定报名失败，请稍后重试");
        }
    };

    //访问确定报名接口
    private void confirmControl(){
        // Sends sign_id, which is -1 when the activity was opened without a data map.
        RxNoHttpUtils.rxNohttpRequest()
                .post()
                .url(Constant.URL_CONFIRMJOINACTIVITY)
                .addParameter("id",sign_id)
                .builder(JSONObject.class,confirmOnIsRequestListener)
                .requestRxNoHttp();
    }


    @Override
    public void onResume() {
        super.onResume();
        //Android 6.0 及以上设置浅色状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LightStatusBarUtils.setLightStatusBar(this, true);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
