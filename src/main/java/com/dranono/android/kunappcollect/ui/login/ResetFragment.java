/*
 * Resets the password for a phone number and country zone handed in through the fragment
 * arguments. onCreate reads the two values, and initView wires the views, loads an image captcha
 * and writes a tip that names the phone. The code button sends the typed image captcha with the
 * phone to request an SMS code. The server's success flag then drives the button countdown in
 * changeBtnGetCode, which shares countdown, isCounting and counting with messageListener. The
 * reset button checks that all three inputs are filled, posts the new password with the SMS code,
 * and on success returns to the existing LoginFragment with the phone and zone.
 */
package com.dranono.android.kunappcollect.ui.login;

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

import com.liqi.nohttputils.RxNoHttpUtils;
import com.liqi.nohttputils.interfa.OnIsRequestListener;
import com.dranono.android.kunappcollect.Myapplication;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.base.BaseBackFragment;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.nohttp.HttpListener;
import com.dranono.android.kunappcollect.ui.view.CustomToolbarView;
import com.dranono.android.kunappcollect.utils.CommonUtils;
import com.dranono.android.kunappcollect.utils.SpannableBuilder;
import com.dranono.android.kunappcollect.utils.ToastUtil;
import com.yanzhenjie.nohttp.rest.Response;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetFragment extends BaseBackFragment {

    private Button mBtnReset, reg_request_code_btn;
    private TextView textTip, btnChangeaAuthPic;
    private String phoneNumber;
    private String ZoneNumber;
    private EditText et_yzm;
    private EditText et_password;
    private EditText picAuthCode;
    private String strYzm;
    private String strPassword;
    private String strpicAuthCode;
    private ImageView ivAuthPic;
    /**
     * The argument keys written here must match the ones onCreate reads. onCreate calls getString
     * on getArguments() with no null check, so the fragment has to be built through this factory.
     */
    public static ResetFragment newInstance(String phone,String ZoneNumber) {
        Bundle args = new Bundle();
        args.putString("phoneNumber", phone);
        args.putString("ZoneNumber", ZoneNumber);
        ResetFragment fragment = new ResetFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        // Keeps the base animator and only swaps its enter and exit animations for this screen.
        FragmentAnimator fragmentAnimator = super.onCreateFragmentAnimator();
        fragmentAnimator.setEnter(R.anim.h_fragment_enter);
        fragmentAnimator.setExit(R.anim.h_fragment_exit);
        return fragmentAnimator;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // phoneNumber and ZoneNumber are used again in the tip text, the SMS request, the reset
        // request and the bundle handed back to LoginFragment.
        phoneNumber = args.getString("phoneNumber");
        ZoneNumber = args.getString("ZoneNumber");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_reset, container, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        // Alpha 1 makes the toolbar wrapper fully opaque on this screen.
        rootView.findViewById(R.id.CtoolbarWrap).setAlpha(1f);
        CustomToolbarView toolbar = (CustomToolbarView)rootView.findViewById(R.id.Ctoolbar);
        initCustomToolbarNav(toolbar, "重置密码");
        toolbar.setClickCallback(new CustomToolbarView.ClickCallback() {
            @Override
            public void onBackClick() {
                // Back goes through the host activity's back handling rather than popping this
                // fragment directly.
                _mActivity.onBackPressed();
            }

            @Override
            public void onRight1Click() {
            }

            @Override
            public void onRight2Click() {
            }
        });

        mBtnReset = (Button) rootView.findViewById(R.id.btn_reset);
        reg_request_code_btn = (Button) rootView.findViewById(R.id.reg_request_code_btn);
        et_yzm = (EditText) rootView.findViewById(R.id.et_yzm);
        et_password = (EditText) rootView.findViewById(R.id.et_password);
        picAuthCode = (EditText) rootView.findViewById(R.id.pic_auth);
        textTip = (TextView) rootView.findViewById(R.id.textTip);
        ivAuthPic = (ImageView) rootView.findViewById(R.id.ivAuthPic);
        // The captcha is fetched as soon as the view exists, so an image is showing before the
        // user asks for an SMS code.
        getCaptcha();
        // Both buttons share one listener, which picks the action from the clicked view's id.
        reg_request_code_btn.setOnClickListener(clickListener);
        mBtnReset.setOnClickListener(clickListener);
        // The grey 12-size style set first applies to the text appended after it. The phone is
        // shown after two spaces, and a line break puts the re-login notice on a second line.
        CharSequence content = new SpannableBuilder(getActivity())
                .createStyle().setColorResId(R.color.grey_500).setSize(12).apply()
                .append("验证码将发送至").append("  "+phoneNumber)
                .append("\n")
                .append("重置成功后请重新登录")
                .build();
        textTip.setText(content);

        btnChangeaAuthPic = (TextView) rootView.findViewById(R.id.btnChangeaAuthPic);
        // Both the text link and the image itself fetch a fresh captcha; each tap sends a new
        // request.
        btnChangeaAuthPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCaptcha();
            }
        });
        ivAuthPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCaptcha();
            }
        });

    }
    /**
     * isCounting decides whether the next worker thread counts down or only restores the button.
     * countdown is the number of seconds left. counting is volatile because the worker thread
     * clears it while the UI thread reads it.
     */
    private boolean isCounting = true;
    private int countdown = 180;
    private volatile boolean counting = false;


    /**
     * While an earlier thread still runs, this starts nothing: that thread goes on from the
     * countdown the caller has just set. Otherwise it starts a new thread. With isCounting true it
     * decrements once a second before showing the value, so the disabled button reads 179秒 down
     * to 0秒 over 180 seconds. Whether or not it counted, it then restores countdown to 180 and
     * puts back the clickable green button.
     */
    private void changeBtnGetCode() {
        if (counting)
            return;
        counting = true;
        Thread t = new Thread() {
            public void run() {
                if (isCounting) {
                    while (countdown > 0) {
                        --countdown;

                        // A null activity means the fragment is detached. The loop stops early,
                        // but the reset code after the loop still runs.
                        if (getActivity() == null)
                            break;

                        CommonUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // countdown is read when the runnable runs on the UI thread, not
                                // when it is posted.
                                reg_request_code_btn.setText(countdown + "秒");
                                reg_request_code_btn.setBackgroundResource(R.drawable.btn_semi_circle_grey);
                                reg_request_code_btn.setClickable(false);
                            }
                        });

                        try {
                            // One-second sleeps pace the count. An interrupt is only printed, and
                            // the loop carries on.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    isCounting = false;
                }

                countdown = 180;
                isCounting = true;
                // counting is cleared before the button is restored, so a later changeBtnGetCode
                // call can start a new thread.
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
        };
        t.start();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.reg_request_code_btn://验证码提交
                    // Only the image captcha is read here. It is sent as typed, with no emptiness
                    // check, together with phoneNumber.
                    strpicAuthCode = picAuthCode.getText().toString();
                    getMessage(phoneNumber);
                    break;
                case R.id.btn_reset:
                    strYzm = et_yzm.getText().toString();
                    strPassword = et_password.getText().toString();
                    strpicAuthCode = picAuthCode.getText().toString();
                    // Checks run in order: SMS code, new password, image captcha. Only the first
                    // empty one is reported. Trimming makes whitespace-only input count as empty,
                    // but the untrimmed text is what gets sent.
                    if (TextUtils.isEmpty(strYzm.trim())) {
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "短信验证码不能为空");
                    } else if (TextUtils.isEmpty(strPassword.trim())){
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "新密码不能为空");
                    }else if (TextUtils.isEmpty(strpicAuthCode.trim())){
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "图形验证码不能为空");
                    }else{
                        ResetPassword();
                    }
                    break;
            }
        }
    };

    /*获取验证码*/
    private void getCaptcha() {
        // Issues a GET whose body is decoded as a Bitmap and delivered to bitmapListener2. Errors
        // are ignored there, so a failed reload leaves the previous image in place.
        RxNoHttpUtils.rxNohttpRequest().get()
                .setSign(this)
                .url(Constant.URL_GETPICAUTH)
                .builder(Bitmap.class, bitmapListener2)
                .requestRxNoHttp();
    }
    /*获取图片Listener*/
    private HttpListener<Bitmap> bitmapListener = new HttpListener<Bitmap>() {

        @Override
        public void onStart(int what) {
        }

        @Override
        public void onSucceed(int what, Response<Bitmap> response) {
            ivAuthPic.setImageBitmap(response.get());
            int responseCode = response.getHeaders().getResponseCode();
        }

        @Override
        public void onFinish(int what) {
        }

        @Override
        public void onFailed(int what, Response<Bitmap> response) {
        }
    };
    /*获取图片Listener*/
    private OnIsRequestListener<Bitmap> bitmapListener2 = new OnIsRequestListener<Bitmap>() {
        @Override
        public void onNext(Bitmap bitmap) {
           ivAuthPic.setImageBitmap(bitmap);
        }

        @Override
        public void onError(Throwable throwable) {
        }
    };
    /*获取验证码*/
    private void getMessage(String phone) {
        Log.d("sdfffffffffffffff", "getMessage: "+strpicAuthCode);
            // Sends the phone, the country zone, the typed image captcha and a type of 2. The JSON
            // reply goes to messageListener.
            RxNoHttpUtils.rxNohttpRequest().get()
                    .setSign(this)
                    .url(Constant.URL_GETAPPSMS)
                    .addParameter("phone", phone)
                    .addParameter("user_country", ZoneNumber)
                    .addParameter("captcha", strpicAuthCode)
                    .addParameter("type", 2)
                    .builder(JSONObject.class, messageListener)
                    .requestRxNoHttp();

    }

    private OnIsRequestListener<JSONObject> messageListener = new OnIsRequestListener<JSONObject>() {
        @Override
        public void onNext(JSONObject result) {
            try {
                // getInt and getString throw if a key is missing. The catch only prints, so no
                // toast appears and the countdown is untouched. Values of success other than 1 or
                // 0 also do nothing.
                int success = result.getInt("success");
                String Message = result.getString("message");
                if (success == 1) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "验证码发送成功，请注意查收");
                    countdown=180;
                    isCounting = true;
                    changeBtnGetCode();
                }
                if (success == 0) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), Message);
                    // With isCounting false, a new thread skips the countdown and only re-enables
                    // the button, so the user can retry at once; a running countdown goes on from 180.
                    countdown=180;
                    isCounting = false;
                    changeBtnGetCode();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onError(Throwable throwable) {
            // Network or parse failures show the throwable's message as a toast.
            ToastUtil.getShortToastByString(Myapplication.getContext(), throwable.getMessage());
        }
    };

    /*重置密码*/
    private void ResetPassword() {
        Log.d("sdfffffffffffffff", "ResetPassword");
            // A POST carrying the phone, the new password, the SMS code (as captcha) and the zone.
            RxNoHttpUtils.rxNohttpRequest().post()
                    .setSign(this)
                    .url(Constant.URL_RESETPASS)
                    .addParameter("user_phone",phoneNumber)
                    .addParameter("password",strPassword)
                    .addParameter("captcha",strYzm)
                    .addParameter("user_country",ZoneNumber)
                    .builder(JSONObject.class, ResetPasswordListener)
                    .requestRxNoHttp();
    }

    private OnIsRequestListener<JSONObject> ResetPasswordListener = new OnIsRequestListener<JSONObject>() {

        @Override
        public void onNext(JSONObject result) {

            try {
                int success = result.getInt("success");
                String Message = result.getString("message");
                if (success == 1) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "密码重设成功，请登录");
                    // Looks up the LoginFragment already on the stack and hands it the phone and
                    // zone through putNewBundle before returning to it.
                    LoginFragment LoginFragment = findFragment(LoginFragment.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("phoneNumber", phoneNumber);
                    bundle.putString("ZoneNumber", ZoneNumber);
                    LoginFragment.putNewBundle(bundle);
                    // With SINGLETASK the existing LoginFragment comes back and the fragments
                    // above it, this one included, are popped.
                    start(LoginFragment, SINGLETASK);
                }
                if (success == 0) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), Message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onError(Throwable throwable) {
            // Failures show the throwable's message and leave this screen open.
            ToastUtil.getShortToastByString(Myapplication.getContext(), throwable.getMessage());
        }
    };
}
