/*
 * First screen of password recovery: checks a phone number and the chosen country calling code,
 * then starts ResetFragment for a result with both. The zone code starts from the stored
 * "user_country" preference (default "86"), and chooseTypeClick replaces it from a list dialog.
 * The label in front of the phone field always shows that code with a leading "+".
 */
package com.dranono.android.kunappcollect.ui.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dranono.android.kunappcollect.Myapplication;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.base.BaseBackFragment;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.ui.view.CustomToolbarView;
import com.dranono.android.kunappcollect.utils.RegexUtils;
import com.dranono.android.kunappcollect.utils.ToastUtil;

public class ForgetFragment extends BaseBackFragment {
    private Button mBtnNext;
    private EditText et_phone;
    private TextView InterZoneText;
    private String ZoneNumber;

    public static ForgetFragment newInstance() {
        Bundle args = new Bundle();
        ForgetFragment fragment = new ForgetFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forget, container, false);

        initView(view);
        return view;
    }

    private void initView(View view) {

        // Sets the toolbar wrapper fully opaque.
        view.findViewById(R.id.CtoolbarWrap).setAlpha(1.0f);

        CustomToolbarView Ctoolbar = view.findViewById(R.id.Ctoolbar);

        initCustomToolbarNav(Ctoolbar, "输入您的手机号");

        Ctoolbar.setClickCallback(new CustomToolbarView.ClickCallback() {
            @Override
            public void onRight1Click() {

            }

            @Override
            public void onRight2Click() {

            }

            @Override
            public void onBackClick() {

                // The toolbar back arrow goes through the activity's back handling, the same path
                // as the system back key.
                _mActivity.onBackPressed();
            }
        });

        UserPreference mUserPreference = UserPreference.getInstance();


        ZoneNumber = mUserPreference.getString("user_country", "86");

        et_phone = view.findViewById(R.id.et_phone);
        InterZoneText = view.findViewById(R.id.InterZoneText);

        mBtnNext = view.findViewById(R.id.btn_next);
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = et_phone.getText().toString();
                // The number must pass RegexUtils.checkMobile; if it does not, a toast is shown
                // and the user stays on this screen.
                if (!RegexUtils.checkMobile(phone)) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "您输入的手机号格式不对");
                } else {
                    // The keyboard is hidden before the next fragment starts so it does not stay
                    // open over it.
                    hideSoftInput();
                    // The zone code is passed as digits without the "+", taken from ZoneNumber at
                    // click time.
                    startForResult(ResetFragment.newInstance(phone, ZoneNumber), 12122);
                }
            }
        });

        InterZoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseTypeClick();
            }
        });
        InterZoneText.setText("+" + ZoneNumber);
    }


    /**
     * Every entry of R.array.cities_data must contain a "+" followed by the code; the text after
     * the first "+" becomes the code. For "Hong Kong +852", split gives ["Hong Kong ", "852"], so
     * the label shows "+852" and ZoneNumber becomes "852". An entry with no "+" leaves index 1
     * missing and throws.
     */
    public void chooseTypeClick() {
        new MaterialDialog.Builder(getActivity())
                .items(R.array.cities_data)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        dialog.dismiss();
                        InterZoneText.setText("+" + text.toString().split("\\+")[1]);
                        ZoneNumber = text.toString().split("\\+")[1];
                    }
                })
                .show();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);

        // 12122 matches the request code used in startForResult.
        if (requestCode == 12122 && resultCode == RESULT_OK && data != null) {
            data.getString("Account");
        }
    }
}
