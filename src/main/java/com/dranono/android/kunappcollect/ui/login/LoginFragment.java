/*
 * Runs the sign-in screen. It prefills the account field from saved preferences, checks the input,
 * and posts account, password and dialing code through the hosting LoginActivity. On success it
 * stores the returned profile in the application object and in preferences, sets the push alias to
 * the user id, then requests profile details (sex, unit, followed labels). After saving those
 * details it posts a "loginSuccess" event on EventBus. The dialing code lives in ZoneNumber; it is
 * read from preferences, changed by a picker dialog or by onNewBundle, and sent with each login.
 */
package com.dranono.android.kunappcollect.ui.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dranono.android.kunappcollect.Myapplication;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.base.BaseBackFragment;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.dialog.CustomProgressDialogDark;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.model.UserBaseInfo;
import com.dranono.android.kunappcollect.nohttp.HttpListener;
import com.dranono.android.kunappcollect.nohttp.JavaBeanRequest;
import com.dranono.android.kunappcollect.ui.view.CustomToolbarView;
import com.dranono.android.kunappcollect.utils.ToastUtil;
import com.dranono.android.kunappcollect.utils.jpush.TagAliasBean;
import com.dranono.android.kunappcollect.utils.jpush.TagAliasOperatorHelper;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.Iterator;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both requests are cast to LoginActivity and sent through it, so this fragment only works inside
 * that activity.
 */
public class LoginFragment extends BaseBackFragment {
    public static final int FORGET = 12122;
    /**
     * Assigned in onActivityCreated and null before then, which is why the login onStart checks it
     * before building a progress dialog.
     */
    private Activity mContext;
    /**
     * Non-null only while a login request is running; it makes sure one dialog is shown and then
     * dismissed per request.
     */
    private CustomProgressDialogDark progressDialog = null;
    private EditText mEtAccount;
    private EditText mEtPassword;
    private Button mBtnLogin;
    private TextView mBtnRegister;
    /**
     * Both captured when the login button is clicked; strPassword is read again in the success
     * callback to be saved.
     */
    private String strAccount;
    private String strPassword;
    private TextView mProtocol;
    private TextView mBtnForget;

    private EditText mYzm;
    private ImageView ivAuthPic;
    /**
     * Holds label ids as keys with empty values, so a repeated id is kept once; getUserInfo
     * replaces it before each request so ids from an earlier call are not kept.
     */
    private JSONObject JSONObjectlabels = new JSONObject();

    public static LoginFragment newInstance() {
        Bundle args = new Bundle();
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private View InterZone;
    private TextView InterZoneText;
    /**
     * Dialing code without the plus sign, for example 86; shown with a "+" in front and sent as
     * user_country.
     */
    private String ZoneNumber;

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        FragmentAnimator fragmentAnimator = super.onCreateFragmentAnimator();
        fragmentAnimator.setEnter(R.anim.h_fragment_enter);
        fragmentAnimator.setExit(R.anim.h_fragment_exit);
        return fragmentAnimator;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View v = inflater.inflate(R.layout.fragment_login, container, false);
        initView(v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so initView cannot use mContext.
        mContext = getActivity();
    }
    private void initView(View v) {
        v.findViewById(R.id.CtoolbarWrap).setAlpha(1);
        CustomToolbarView cTooblar = (CustomToolbarView) v.findViewById(R.id.Ctoolbar);
        super.initCustomToolbarNav(cTooblar,"登录");
        cTooblar.setClickCallback(new CustomToolbarView.ClickCallback() {
            @Override
            public void onBackClick() {
                _mActivity.onBackPressed();
            }

            @Override
            public void onRight1Click() {

            }

            @Override
            public void onRight2Click() {

            }
        });
        // Both values may be null when nothing has been saved yet.
        String phone = UserPreference.getInstance().getString("userphone", null);
        String username = UserPreference.getInstance().getString("username", null);
        //默认是中国
        this.ZoneNumber=UserPreference.getInstance().getString("user_country", "86");
        mEtAccount = (EditText) v.findViewById(R.id.et_account);
        mEtPassword = (EditText) v.findViewById(R.id.et_password);
        mBtnLogin = (Button) v.findViewById(R.id.btn_login);
        mBtnRegister = (TextView) v.findViewById(R.id.btn_register);
        mBtnForget = (TextView) v.findViewById(R.id.btn_forget);
        InterZone = v.findViewById(R.id.InterZone);
        InterZoneText = (TextView) v.findViewById(R.id.InterZoneText);

        // A saved phone number wins; the username is shown only when the phone is null or empty.
        if (phone != null && !phone.equals(""))
            mEtAccount.setText(phone);
        else if (username != null && !username.equals("")) {
            mEtAccount.setText(username);
        }
        mBtnRegister.getPaint().setFakeBoldText(true);
        mBtnForget.getPaint().setFakeBoldText(true);

        //登录
        mBtnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                strAccount = mEtAccount.getText().toString();
                strPassword = mEtPassword.getText().toString();
                // Checks use the trimmed text, so input of only spaces is rejected, but the
                // untrimmed strings are what loginStart sends.
                if (TextUtils.isEmpty(strAccount.trim())) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "用户名不能为空!");
                } else if (TextUtils.isEmpty(strPassword.trim())) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "密码不能为空!");
                }else{
                    loginStart();
                    // The request is already queued before the keyboard is hidden.
                    hideSoftInput();
                }
            }
        });
        //注册
        mBtnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(RegisterFragment.newInstance());
            }
        });
        //找回密码
        mBtnForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(ForgetFragment.newInstance());
            }
        });
        //跨国，默认是+86
        InterZoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseTypeClick();
            }
        });
        // Shows either the saved code or the default 86 from above.
        InterZoneText.setText("+"+ZoneNumber);

    }

    //选择区号
    public void chooseTypeClick() {
        // Each item in R.array.cities_data must contain a "+" followed by the code; for an item
        // such as "X +86", split gives ["X ", "86"], so "+86" is shown and "86" is stored.
        new MaterialDialog.Builder(getActivity())
                .items(R.array.cities_data)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        dialog.dismiss();
                        InterZoneText.setText("+"+text.toString().split("\\+")[1]);
                        ZoneNumber = text.toString().split("\\+")[1];
                        // Saved so the next initView restores the choice.
                        UserPreference.getInstance().putString("user_country", ZoneNumber);
                    }
                }).show();
    }

    @Override
    public void onNewBundle(Bundle args) {
        String phoneNumber = "";
        String zoneNumber="";
        if (args != null) {
            phoneNumber = args.getString("phoneNumber");
            zoneNumber = args.getString("ZoneNumber");
        }
        ZoneNumber=zoneNumber;
        mEtAccount.setText(phoneNumber);
        InterZoneText.setText("+"+zoneNumber);
    }

    public interface OnLoginSuccessListener {
        public void onLoginSuccess(String kunSession, String type);
    }

    //登录请求
    private void loginStart() {
        // JavaBeanRequest parses the reply into UserBaseInfo. ONLY_REQUEST_NETWORK means a cached
        // reply is never used for login. The request goes out with what = 1, the same as the
        // profile request.
        Request<UserBaseInfo> request = new JavaBeanRequest<>(Constant.URL_LOGIN, RequestMethod.POST, UserBaseInfo.class);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        request.add("username", strAccount);
        request.add("password", strPassword);
        request.add("user_country", ZoneNumber);
        ((LoginActivity) getActivity()).request(1, request, loginListener, false, false);
    }

    //登录请求回调
    private HttpListener<UserBaseInfo> loginListener = new HttpListener<UserBaseInfo>() {
        @Override
        public void onSucceed(int what, com.yanzhenjie.nohttp.rest.Response<UserBaseInfo> response) {
            // A success value of 1 continues the login and 0 shows the server message; any other
            // value does nothing.
            UserBaseInfo data = response.get();
            int success = data.getSuccess();
            String msg = data.getMessage();
            if (success == 1) {
                String username = data.getUser_name();
                String userid = data.getUser_id();
                String userphone = data.getUser_phone();
                int uservalidated = data.getUser_validated();
                String usertruename = data.getUser_truename();
                String usernickname = data.getUser_nickname();
                String userico = data.getUser_ico();
                String pass = data.getPass();
                String user_country = data.getUserCountry();
                data.setSuccess(success);
                // Puts the whole reply into the application object so other screens can read the
                // current user without preferences.
                Myapplication.getInstance().setBaseUser(data);
                UserPreference.getInstance().putString("userid", userid);
                UserPreference.getInstance().putString("username", username);
                UserPreference.getInstance().putString("userphone", userphone);
                UserPreference.getInstance().putInt("uservalidated", uservalidated);
                UserPreference.getInstance().putString("usertruename", usertruename);
                UserPreference.getInstance().putString("usernickname", usernickname);
                UserPreference.getInstance().putString("userico", userico);
                // The code returned by the server replaces the one chosen in the picker.
                UserPreference.getInstance().putString("user_country", user_country);
                UserPreference.getInstance().putString("password", strPassword);
                UserPreference.getInstance().putString("pass",pass);
                //登录成功后设置极光推送的别名
                TagAliasBean tagAliasBean = new TagAliasBean();
                tagAliasBean.action = TagAliasOperatorHelper.ACTION_SET;
                // The shared counter is raised before use, so each alias call gets a new sequence
                // number.
                TagAliasOperatorHelper.sequence++;
                tagAliasBean.alias = userid;
                tagAliasBean.isAliasAction = true;
                TagAliasOperatorHelper.getInstance().handleAction(getContext(), TagAliasOperatorHelper.sequence, tagAliasBean);
                // The profile request is made only after a successful login, so the event posted
                // later means both requests succeeded.
                getUserInfo();
            }
            if (success == 0) {
                ToastUtil.getShortToastByString(Myapplication.getContext(), msg);
            }
        }

        @Override
        public void onFailed(int what, com.yanzhenjie.nohttp.rest.Response<UserBaseInfo> response) {

        }

        @Override
        public void onStart(int what) {
            // Shows a dialog only if none is showing and the activity exists and is not finishing.
            if (progressDialog == null && mContext != null && !mContext.isFinishing()) {
                progressDialog=CustomProgressDialogDark.Init(mContext,null, true,null);
                CustomProgressDialogDark.toShow();
            }
        }

        @Override
        public void onFinish(int what) {
            if (progressDialog != null) {
                // Dismissal goes through the class's static method; setting the field to null lets
                // the next request show a new dialog.
                CustomProgressDialogDark.dimiss();
                progressDialog = null;
            }
        }
    };

    //获取个人信息
    public void getUserInfo() {
        // No form fields are added; the same ONLY_REQUEST_NETWORK rule as login applies.
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(Constant.URL_GETUSERINFO, RequestMethod.POST);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        // Replaced before each request so the stored labels reflect only this reply.
        JSONObjectlabels = new JSONObject();
        ((LoginActivity) getActivity()).request(1, request, GetUserInfoListener, false, false);
    }

    private HttpListener<JSONObject> GetUserInfoListener = new HttpListener<JSONObject>() {


        @Override
        public void onSucceed(int what, com.yanzhenjie.nohttp.rest.Response<JSONObject> response) {

            JSONObject data = response.get();
            try {
                // getInt, getString, getJSONObject and getJSONArray throw JSONException when a key
                // is missing, which the catch below turns into a failure toast.
                int success = data.getInt("success");
                String message = data.getString("message");
                if (success == 1) {
                    JSONObject jsondata = data.getJSONObject("data");
                    String usersex = jsondata.getString("user_sex");
                    String userUnit=jsondata.getString("user_unit");
                    JSONArray labelsdata = jsondata.getJSONArray("labels");
                    // An empty labels array stores an empty string, so any earlier labels in
                    // preferences are cleared.
                    if (labelsdata.length() == 0) {
                        UserPreference.getInstance().putString("focuslabels", "");
                    } else {
                        for (int k = 0; k < labelsdata.length(); k++) {
                            String id = labelsdata.getJSONObject(k).getString("id");
                            // The id becomes a key, so a repeated id in the array is stored once.
                            JSONObjectlabels.put(id, "");
                        }
                        // For label ids "3" and "7", the saved value is "3,7".
                        UserPreference.getInstance().putString("focuslabels", get_json_data(JSONObjectlabels));
                    }
                    UserPreference.getInstance().putString("usersex", usersex);
                    UserPreference.getInstance().putString("userUnit",userUnit);
                    // Posted only after all preferences are written, so listeners can read the new
                    // values.
                    EventBus.getDefault().post(new PostEvent("loginSuccess"));
                } else {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.getShortToastByString(Myapplication.getContext(), "获取用户信息失败");
            }


        }

        @Override
        public void onStart(int what) {

        }

        @Override
        public void onFinish(int what) {

        }

        @Override
        public void onFailed(int what, com.yanzhenjie.nohttp.rest.Response<JSONObject> response) {

        }


    };

    /**
     * Joins the keys with commas and then cuts the last comma; for keys "3" and "7" the string
     * grows to "3,7," and becomes "3,7". An empty object returns "", and the length check keeps
     * substring from running on an empty string.
     */
    private String get_json_data(JSONObject json) {
        Iterator sIterator = json.keys();
        String id = "";
        if (json.length() > 0) {

            while (sIterator.hasNext()) {
                String key = (String) sIterator.next();
                id = id + key + ",";
            }
            id = id.substring(0, id.length() - 1);
        }
        return id;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hides the keyboard when another fragment covers this one.
        if (hidden) {
            // 当不是显示时, 隐藏软键盘
            hideSoftInput();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
