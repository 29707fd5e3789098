/*
 * Hosts the login screens in fl_container, starting from LoginFragment, and reacts to PostEvent
 * messages on the default EventBus. It registers in onActivityCreate and unregisters in onDestroy.
 */
package com.dranono.android.kunappcollect.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dranono.android.kunappcollect.CommonActivity;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.event.PostEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LoginActivity extends CommonActivity {
    private EditText mEtAccount;
    private EditText mEtPassword;
    private Button mBtnLogin;
    private TextView mBtnRegister;
    private TextView mBtnForget;
    private TextView mProtocol;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
        EventBus.getDefault().register(this);
        // On recreation the fragment manager restores the existing fragments, so the root is
        // loaded only on a fresh start to avoid a duplicate.
        if (savedInstanceState == null) {
            loadRootFragment(R.id.fl_container, LoginFragment.newInstance());
        }

        initView();
    }


    private void initView() {


    }

    @Subscribe
    public void onPostEvent(PostEvent event) {
        String msg = event.getMsg();
        switch (msg) {
            case "registerSuccess":
                // After registering, the flow continues to real-name authentication, and this
                // activity closes so back does not return to login.
                startActivity(new Intent(this, RealNameAuthenticationAcivity.class));
                this.finish();
                break;
            case "loginSuccess":
                // updateLoginInfo is posted before finishing so other subscribers can refresh
                // their login state.
                EventBus.getDefault().post(new PostEvent("updateLoginInfo"));
                this.finish();
                break;
            // Any other message is ignored here.
            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
