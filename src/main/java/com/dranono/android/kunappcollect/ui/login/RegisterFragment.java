/*
 * Runs a phone-number registration screen that collects a phone number, a password typed twice, an
 * SMS code and an image captcha, then posts them to the registration URL. Creating the view loads
 * a captcha bitmap and wires the click handlers. The SMS button checks the phone and captcha text,
 * then sends a GET for an SMS code, and the reply drives a background countdown that locks that
 * button. The register button runs checkInputIsCorrect, which fills the str* fields that regStart
 * then sends through the host LoginActivity. A successful reply stores the user in the application
 * and in preferences and posts an EventBus event, while ZoneNumber is shared by the zone picker,
 * the SMS request and the registration request.
 */
package com.dranono.android.kunappcollect.ui.login;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.liqi.nohttputils.RxNoHttpUtils;
import com.liqi.nohttputils.interfa.OnIsRequestListener;
import com.dranono.android.kunappcollect.Myapplication;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.base.BaseBackFragment;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.dialog.CustomProgressDialogDark;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.model.RegisterInfo;
import com.dranono.android.kunappcollect.model.UserBaseInfo;
import com.dranono.android.kunappcollect.nohttp.HttpListener;
import com.dranono.android.kunappcollect.nohttp.JavaBeanRequest;
import com.dranono.android.kunappcollect.ui.view.CustomToolbarView;
import com.dranono.android.kunappcollect.ui.view.PasswordEye;
import com.dranono.android.kunappcollect.utils.CommonUtils;
import com.dranono.android.kunappcollect.utils.RegexUtils;
import com.dranono.android.kunappcollect.utils.ToastUtil;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.net.HttpCookie;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by LoginActivity, because regStart casts getActivity() to it to send the
 * registration request.
 */
public class RegisterFragment extends BaseBackFragment {

    private View InterZone;
    private TextView InterZoneText;
    private EditText mPhone, mEtAccount, mEtPassword, mEtPasswordConfirm, mYzm;
    private Button mBtnRegister;
    private TextView mBtnLogin, mProtocol;


    private EditText picAuthCode;
    private ImageView ivAuthPic;
    private TextView btnChangeaAuthPic;
    /**
     * Holds "name=value" of the first cookie in a captcha response handled by bitmapListener.
     */
    private String globalCookie;

    /**
     * Snapshots of the inputs, written by checkInputIsCorrect and by the SMS click branch.
     * regStart and objectListener read them, so validation must run before regStart.
     */
    private String strPhone, strAccount, strPassword, strPasswordConfirm, strYzm, strpicAuthCode;

    private boolean correctFlag;
    /**
     * Results of the individual checks in checkInputIsCorrect, which ANDs flags 1, 3, 4, 5 and 6
     * into correctFlag.
     */
    private boolean correctFlagChildren1, correctFlagChildren2, correctFlagChildren3, correctFlagChildren4, correctFlagChildren5, correctFlagChildren6;


    /**
     * Assigned in onActivityCreated and null before that, so objectListener.onStart checks it
     * before building a dialog.
     */
    private Activity mContext;

    /**
     * Non-null only between onStart and onFinish of the registration request; the null check in
     * onStart keeps a second dialog from opening.
     */
    private CustomProgressDialogDark progressDialog = null;


    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        // Reuses the base animator and replaces only its enter and exit animations.
        FragmentAnimator fragmentAnimator = super.onCreateFragmentAnimator();
        fragmentAnimator.setEnter(R.anim.h_fragment_enter);
        fragmentAnimator.setExit(R.anim.h_fragment_exit);
        return fragmentAnimator;
    }

    public static RegisterFragment newInstance() {
        Bundle args = new Bundle();
        RegisterFragment fragment = new RegisterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so mContext is still null while initView wires the listeners.
        mContext = getActivity();

    }

    // 初始化
    private void initView(View view) {
        View viewCtoolbarWrap = view.findViewById(R.id.CtoolbarWrap);
        // Forces the toolbar wrapper fully opaque.
        viewCtoolbarWrap.setAlpha(1f);
        CustomToolbarView toolBarView = (CustomToolbarView) view.findViewById(R.id.Ctoolbar);
        initCustomToolbarNav(toolBarView, "注册");
        // Only the back button does anything; both right-side callbacks are left empty.
        toolBarView.setClickCallback(new CustomToolbarView.ClickCallback() {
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
        
        ZoneNumber=UserPreference.getInstance().getString("user_country","86");
        mPhone = (EditText) view.findViewById(R.id.et_phone);
        mEtAccount = (EditText) view.findViewById(R.id.et_account);
        mEtPassword = (EditText) view.findViewById(R.id.et_password);
        mEtPasswordConfirm = (EditText) view.findViewById(R.id.et_password_confirm);
        mYzm = (EditText) view.findViewById(R.id.et_auth);

        mBtnRegister = (Button) view.findViewById(R.id.btn_register);
        mBtnLogin = (TextView) view.findViewById(R.id.btn_login);


        picAuthCode = (EditText) view.findViewById(R.id.pic_auth);
        mProtocol = (TextView) view.findViewById(R.id.protocol);
    
        InterZone=view.findViewById(R.id.InterZone);
        InterZoneText=(TextView)view.findViewById(R.id.InterZoneText);
    
        mBtnLogin.getPaint().setFakeBoldText(true);
        reg_request_code_btn=(Button)view.findViewById(R.id.reg_request_code_btn);
        // Registration is sent only when every check passes, and the keyboard is hidden either
        // way.
        mBtnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkInputIsCorrect()) {
                    regStart();
                }
                hideSoftInput();
            }
        });

        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login link just goes back to the previous screen in the activity's stack.
                _mActivity.onBackPressed();
            }
        });

        mProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(ProtocolFragment.newInstance());
            }
        });

        // The captcha request is asynchronous; its onNext writes into ivAuthPic, which is assigned
        // a few lines below.
        getCaptcha();

        ivAuthPic = (ImageView) view.findViewById(R.id.ivAuthPic);
        btnChangeaAuthPic = (TextView) view.findViewById(R.id.btnChangeaAuthPic);
        // Both the text button and the captcha image itself load a new captcha.
        btnChangeaAuthPic.setOnClickListener(new View.OnClickListener() {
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
    
        // CreateControl needs these views, reg_request_code_btn and InterZone already assigned,
        // otherwise setOnClickListener is called on null.
        new_password_eye=view.findViewById(R.id.new_password_eye);
        rep_password_eye=view.findViewById(R.id.rep_password_eye);
        CreateControl();
        InterZoneText.setText("+"+ZoneNumber);
    
    
    }
    /**
     * Routes four views to the shared clickListener, which dispatches on the view id.
     */
    private void CreateControl(){
    
    
        reg_request_code_btn.setOnClickListener(clickListener);
        new_password_eye.setOnClickListener(clickListener);
        rep_password_eye.setOnClickListener(clickListener);
        InterZone.setOnClickListener(clickListener);
    
    }
    private String ZoneNumber;
    private View new_password_eye,rep_password_eye;
    private Button reg_request_code_btn;
    
    /**
     * Shows the cities_data array as a list. The chosen text is displayed as-is, and the part
     * after '+' becomes ZoneNumber.
     */
    public void chooseTypeClick() {
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .items(R.array.cities_data)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        dialog.dismiss();
                        InterZoneText.setText(text);
    
                        // split takes a regex, so '+' is escaped. For an item "China +86" the
                        // result is ["China ", "86"], giving ZoneNumber "86". This relies on every
                        // item containing a '+'.
                        String[]Zone=text.toString().split("\\+");
                        ZoneNumber=Zone[1];
    
                    }
                })
                .show();
    }
    
    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId())
            {
                case R.id.InterZone:
                    chooseTypeClick();
                    break;
                case R.id.reg_request_code_btn:
                    // Sends the SMS request only after the phone passes RegexUtils.checkMobile and
                    // the captcha field is non-blank. strpicAuthCode is kept because getMessage
                    // reads it.
                    String phoneNumber=mPhone.getText().toString();
                    strpicAuthCode = picAuthCode.getText().toString();
                    if (!RegexUtils.checkMobile(phoneNumber)) {
                        ToastUtil.getShortToastByString(Myapplication.getContext(),"您输入的手机号格式不对");
                        return;
                    } else if (TextUtils.isEmpty(strpicAuthCode.trim())) {
                        ToastUtil.getShortToastByString(Myapplication.getContext(),"图形验证码不能为空");
                        return;
                    }
                    getMessage(phoneNumber);
                    break;
                case R.id.new_password_eye:
                    // The eye icon is looked up inside the clicked container and toggled together
                    // with the password field.
                    PasswordEye.toggle(mEtPassword, (ImageView) v.findViewById(R.id.bt_pwd_eye2));
                    break;
                case R.id.rep_password_eye:
                    PasswordEye.toggle(mEtPasswordConfirm, (ImageView) v.findViewById(R.id.bt_pwd_eye3));
                    break;
    
            
            }
        }
    };
    /**
     * Decides whether the countdown loop runs at all; messageListener sets it before each
     * changeBtnGetCode call.
     */
    private  boolean isCounting=true;
    /**
     * Seconds left on the SMS button, restarted at 180 after each run.
     */
    private int countdown=180;
    /**
     * Volatile guard written by the worker thread and read on the UI thread, so a second click
     * cannot start a second countdown thread.
     */
    private volatile boolean counting = false;
  
    /**
     * Starts a thread that ticks once a second, posting each value to the button on the UI thread.
     * It then restores the label, green background and clickability. The value is decremented
     * before posting, so the label runs from about 179 down to 0.
     */
    private void changeBtnGetCode() {//改变按钮样式
        if (counting)
            return;
        counting = true;
        new Thread() {
            @Override
            public void run() {
                if (isCounting) {
                    while (countdown > 0) {
                        countdown--;
                        // Stops ticking once the fragment is detached. The reset below still runs.
                        if (getActivity()==null)
                            break;
                        CommonUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
    
                                reg_request_code_btn.setText(countdown+"秒");
                                reg_request_code_btn.setBackgroundResource(R.drawable.btn_semi_circle_grey);
                                reg_request_code_btn.setClickable(false);
    
                            }
                        });
    
    
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
    
                    }
                    isCounting = false;
                }
                // Resets the shared state for the next run before re-enabling the button.
                countdown = 180;
                isCounting = true;
                counting = false;
                CommonUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reg_request_code_btn.setText("获取验证码");
                        reg_request_code_btn.setBackgroundResource(R.drawable.btn_semi_circle_green);
                        reg_request_code_btn.setClickable(true);
                    }
                });
            }
        }.start();
    
    }
    

    /**
     * Every check runs even after an earlier one fails, so several toasts can queue. Returns true
     * only if all checked flags are true.
     */
    private boolean checkInputIsCorrect() {
        strPhone = mPhone.getText().toString();
        strAccount = mEtAccount.getText().toString();
        strPassword = mEtPassword.getText().toString();
        strPasswordConfirm = mEtPasswordConfirm.getText().toString();
        strYzm = mYzm.getText().toString();
        strpicAuthCode = picAuthCode.getText().toString();


        if (!RegexUtils.checkMobile(strPhone)) {
            ToastUtil.getShortToastByString(Myapplication.getContext(),"手机号格式不对");
            correctFlagChildren1 = false;
        } else {
            correctFlagChildren1 = true;
        }
    
    
        // The trimmed password must be 4 to 30 characters long. "  abc  " trims to 3 and fails,
        // while the match check below compares the untrimmed strings.
        if (TextUtils.isEmpty(strPassword.trim()) || strPassword.trim().length() > 30 || strPassword.trim().length() < 4) {
            ToastUtil.getShortToastByString(Myapplication.getContext(),"密码长度不对");
            correctFlagChildren3 = false;
        } else {
            correctFlagChildren3 = true;
        }

        if (!strPassword.equals(strPasswordConfirm)) {
            ToastUtil.getShortToastByString(Myapplication.getContext(),"两次密码不一致");
            correctFlagChildren4 = false;
        } else {
            correctFlagChildren4 = true;
        }

        if (TextUtils.isEmpty(strYzm.trim())) {
            ToastUtil.getShortToastByString(Myapplication.getContext(),"短信验证码不能为空");
            correctFlagChildren5 = false;
        } else {
            correctFlagChildren5 = true;
        }


        if (TextUtils.isEmpty(strpicAuthCode.trim())) {
            ToastUtil.getShortToastByString(Myapplication.getContext(),"图形验证码不能为空");
            correctFlagChildren6 = false;
        } else {
            correctFlagChildren6 = true;
        }


        if (correctFlagChildren1 && correctFlagChildren3 && correctFlagChildren4 && correctFlagChildren5 && correctFlagChildren6) {
            correctFlag = true;
        } else {
            correctFlag = false;
        }

        return correctFlag;
    }

    /**
     * Callbacks for the registration POST. They show and dismiss the progress dialog and handle
     * the parsed RegisterInfo.
     */
    private HttpListener<RegisterInfo> objectListener = new HttpListener<RegisterInfo>() {
        @Override
        public void onStart(int what) {

            // Opens a dialog only while the activity is alive and none is already showing.
            if (null == progressDialog && mContext != null && !mContext.isFinishing()) {
                progressDialog = CustomProgressDialogDark.Init(mContext, null, true, null);
                progressDialog.toShow();
            }
        }

        @Override
        public void onFinish(int what) {
            if (null != progressDialog) {
                progressDialog.dimiss();
                progressDialog = null;
            }
        }

        @Override
        public void onSucceed(int what, Response<RegisterInfo> response) {

            // success 1 stores the user and announces it, success 0 shows the server message, and
            // any other value does nothing.
            RegisterInfo data = response.get();
            int success = data.getSuccess();
            String message = data.getMessage();
            if (success == 1) {
                UserBaseInfo fBaseInfo = new UserBaseInfo();

                fBaseInfo.setUser_id(data.getUser_id());
                fBaseInfo.setSuccess(data.getSuccess());
                fBaseInfo.setUser_phone(data.getUser_phone());
                fBaseInfo.setUserCountry(data.getUserCountry());

                Myapplication.getInstance().setBaseUser(fBaseInfo);

                // Persists the returned user. Account name, nickname and real name are cleared to
                // empty strings, then a "registerSuccess" PostEvent is posted.
                UserPreference.getInstance().putString("userid", data.getUser_id());
                //用户手机号
                UserPreference.getInstance().putString("userphone", data.getUser_phone());
                //用户账号
                UserPreference.getInstance().putString("username", "");
                //用户头像地址
                UserPreference.getInstance().putString("userico", data.getUser_ico());
                //用户昵称
                UserPreference.getInstance().putString("usernickname", "");
                //用户真实名字
                UserPreference.getInstance().putString("usertruename", "");
            
                //用户是否已经认证
                UserPreference.getInstance().putInt("uservalidated", data.getUser_validated());
            
                UserPreference.getInstance().putString("user_country",data.getUserCountry());
                UserPreference.getInstance().putString("password",strPassword);

                // 发送注册成功的事件
                EventBus.getDefault().post(new PostEvent("registerSuccess"));
            }
            if (success == 0) {

                ToastUtil.getShortToastByString(Myapplication.getContext(),message);
            }
        }

        @Override
        public void onFailed(int what, Response<RegisterInfo> response) {

        }
    };


    /**
     * Sends the values captured by checkInputIsCorrect together with the current ZoneNumber. The
     * request always goes to the network and is passed to LoginActivity.request with what = 1 and
     * objectListener.
     */
    private void regStart() {

        Request<RegisterInfo> request = new JavaBeanRequest<>(Constant.URL_REG, RequestMethod.POST, RegisterInfo.class);

        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);

        request.add("user_password", strPassword);
        request.add("user_phone", strPhone);
        request.add("captcha", strYzm);
        request.add("user_country", ZoneNumber);


        ((LoginActivity) getActivity()).request(1, request, objectListener, true, false);

    }


    public interface OnRegisterSuccessListener {
        void onRegisterSuccess(String account);
    }

    /**
     * Puts the captcha image into ivAuthPic. Errors are ignored, so the previous image stays.
     */
    private OnIsRequestListener<Bitmap> bitmapOnIsRequestListener = new OnIsRequestListener<Bitmap>() {


        @Override
        public void onNext(Bitmap bitmap) {
            ivAuthPic.setImageBitmap(bitmap);

        }

        @Override
        public void onError(Throwable e) {

        }


    };

    /**
     * GETs the captcha from URL_GETPICAUTH, decoded as a Bitmap and delivered to
     * bitmapOnIsRequestListener.
     */
    private void getCaptcha() {
        RxNoHttpUtils.rxNohttpRequest()
                .get()
                .setSign(this)
                .url(Constant.URL_GETPICAUTH)
                .builder(Bitmap.class, bitmapOnIsRequestListener)
                .requestRxNoHttp();

    }

    /**
     * Shows the bitmap and records the response's first cookie. get(0) needs at least one cookie
     * in the headers.
     */
    private HttpListener<Bitmap> bitmapListener = new HttpListener<Bitmap>() {
        @Override
        public void onStart(int what) {

        }

        @Override
        public void onSucceed(int what, Response<Bitmap> response) {


            ivAuthPic.setImageBitmap(response.get());

            if (UserPreference.getInstance().getString("cookie", "") == null) {
                UserPreference.getInstance().putString("cookie", response.getHeaders().getCookies().get(0).getName() + "=" + response.getHeaders().getCookies().get(0).getValue());
            }
            // Formats the cookie as name=value, e.g. a cookie named "sid" with value "x1" becomes
            // "sid=x1".
            globalCookie = response.getHeaders().getCookies().get(0).getName() + "=" + response.getHeaders().getCookies().get(0).getValue();

            Log.d("iiiiiiiiiiiiiiiiiiii", response.getHeaders().getCookies().get(0).getName());

            int response_code = response.getHeaders().getResponseCode();

        }

        @Override
        public void onFailed(int what, Response<Bitmap> response) {
        }

        @Override
        public void onFinish(int what) {


        }
    };

    /**
     * Reads "success" and "message" from the SMS reply. A missing key throws JSONException, which
     * is only printed, so no toast appears.
     */
    private OnIsRequestListener<JSONObject> messageListener = new OnIsRequestListener<JSONObject>() {

        @Override
        public void onNext(JSONObject jsonObject) {
            try {

                Gson gson = new Gson();
                Log.d("0000000000000000", gson.toJson(jsonObject));
                int success = jsonObject.getInt("success");
                String message = jsonObject.getString("message");

                if (success == 1) {
                 
                    ToastUtil.getShortToastByString(Myapplication.getContext(),"验证码已发送，请注意查收");

                    // Restarts from 180. If a countdown is already running, changeBtnGetCode
                    // returns at once and leaves it alone.
                    countdown=180;
                    isCounting=true;
                    changeBtnGetCode();
                }
                if (success == 0) {


                    ToastUtil.getShortToastByString(Myapplication.getContext(),message);
    
                    countdown=180;
                    // With isCounting false the worker skips the loop, so the button is restored
                    // straight away.
                    isCounting=false;
                    changeBtnGetCode();
                    
                    
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Throwable e) {
            // On a network error only a toast is shown, and the button keeps its state.
            ToastUtil.getShortToastByString(Myapplication.getContext(),"验证码获取失败，请重试");

        }


    };
    /**
     * Sends the phone, zone code, trimmed captcha text and type 1 as GET parameters to
     * URL_GETAPPREGSMS.
     */
    private void getMessage(String phone) {
        
        // The logged path-style URL is only for the log line. The real request sends the values
        // through addParameter.
        Log.d("5555555555555555555555", "getMessage: "+Constant.URL_GETAPPREGSMS+"phone/"+phone+"/user_country/"+ZoneNumber+"/captcha/"+strpicAuthCode.trim());

        RxNoHttpUtils.rxNohttpRequest()
                .get()
                .url(Constant.URL_GETAPPREGSMS)
                .addParameter("phone", phone)
                .addParameter("user_country", ZoneNumber)
                .addParameter("captcha", strpicAuthCode.trim())
                .addParameter("type", 1)
                .builder(JSONObject.class, messageListener)
                .requestRxNoHttp();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hides the keyboard whenever another fragment covers this one.
        if (hidden) {
            hideSoftInput();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
