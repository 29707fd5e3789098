package com.dranono.android.kunappcollect;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.dranono.android.kunappcollect.nohttp.CallServer;
import com.dranono.android.kunappcollect.nohttp.HttpListener;
import com.dranono.android.kunappcollect.ui.view.CustomToolbarView;
import com.dueeeke.videoplayer.player.VideoView;
import com.yanzhenjie.nohttp.rest.Request;

import me.yokeyword.fragmentation.SwipeBackActivity;

/**
 * Base of the app's screens. Subclasses build themselves in onActivityCreate; this class adds the toolbar
 * helpers, requests through CallServer (cancelled when the screen is destroyed), a message dialog, and the
 * pause/resume/release and Back handling of a video view kept in mVideoView.
 */
public abstract class CommonActivity extends SwipeBackActivity {
    private static final String TAG = "CommonActivity";

    protected VideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            onActivityCreate(savedInstanceState);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            // Checked failures of a screen's set-up (map or location services) leave the screen as far as it got.
            Log.e(TAG, "onActivityCreate", e);
        }
    }

    protected abstract void onActivityCreate(Bundle savedInstanceState) throws Exception;

    /**
     * Sets the title and makes the back button act as Back. Callers that need the right buttons set
     * their own ClickCallback afterwards.
     */
    public void initCustomToolbarNav(CustomToolbarView toolbar, String title) {
        toolbar.setTitle(title);
        toolbar.setClickCallback(new CustomToolbarView.ClickCallback() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }

            @Override
            public void onRight1Click() {
            }

            @Override
            public void onRight2Click() {
            }
        });
    }

    /** Back arrow on the toolbar that acts as Back. */
    protected void initToolbarNav(Toolbar toolbar) {
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressedSupport();
            }
        });
    }

    /**
     * Queues a request on the shared CallServer queue with this screen as cancel sign.
     *
     * @param canCancel the wait dialog may be cancelled, which cancels the request
     * @param isLoading show a wait dialog while it runs
     */
    public <T> void request(int what, Request<T> request, HttpListener<T> callback, boolean canCancel, boolean isLoading) {
        request.setCancelSign(this);
        CallServer.getRequestInstance().add(this, what, request, callback, canCancel, isLoading);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    public void showMessageDialog(int title, CharSequence message) {
        showMessageDialog(getText(title), message);
    }

    public void showMessageDialog(CharSequence title, CharSequence message) {
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", null)
                .show();
    }

    /** Height of the action bar from the theme, in pixels. */
    public int getActionBarSize() {
        TypedValue value = new TypedValue();
        if (getTheme().resolveAttribute(R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics());
        }
        return 0;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mVideoView != null) {
            mVideoView.resume();
        }
    }

    @Override
    public void onBackPressed() {
        if (mVideoView != null && mVideoView.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoView != null) {
            mVideoView.release();
        }
        CallServer.getRequestInstance().cancelBySign(this);
    }
}
