// Stand-in for UpdateAppUtils 2.x: keeps the update's settings; update() shows a dialog on the current
// activity that offers the download. "Update" downloads the APK over HTTP(S) into the app's external
// Download dir. With needCheckMd5 the file's MD5 is checked against the Content-MD5 the update service sends
// with it and the result goes to the Md5CheckResultListener; an APK that passes (or is not checked) is handed
// to the installer with an ACTION_VIEW intent; installing is the device's part.
package update;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

import listener.Md5CheckResultListener;
import listener.OnInitUiListener;
import model.UiConfig;
import model.UpdateConfig;

public class UpdateAppUtils {
    private static Context sContext;
    private static Activity sTopActivity;

    private String mApkUrl;
    private String mTitle = "";
    private String mContent = "";
    private UpdateConfig mUpdateConfig = new UpdateConfig();
    private UiConfig mUiConfig = new UiConfig();
    private OnInitUiListener mOnInitUiListener;
    private Md5CheckResultListener mMd5CheckResultListener;

    /** Remembers the application and follows which activity is in front, to show the dialog on. */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
        if (sContext instanceof Application) {
            ((Application) sContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                public void onActivityCreated(Activity a, Bundle b) { }
                public void onActivityStarted(Activity a) { }
                public void onActivityResumed(Activity a) { sTopActivity = a; }
                public void onActivityPaused(Activity a) { }
                public void onActivityStopped(Activity a) { }
                public void onActivitySaveInstanceState(Activity a, Bundle b) { }
                public void onActivityDestroyed(Activity a) { if (sTopActivity == a) sTopActivity = null; }
            });
        }
    }

    /**
     * This stub gives a fresh builder on each call, so settings made on one instance do not carry
     * over to the next, unlike the library, whose getInstance returns one shared instance.
     */
    public static UpdateAppUtils getInstance() {
        return new UpdateAppUtils();
    }

    public UpdateAppUtils apkUrl(String apkUrl) { mApkUrl = apkUrl; return this; }
    public UpdateAppUtils updateTitle(String title) { mTitle = title; return this; }
    public UpdateAppUtils updateContent(String content) { mContent = content; return this; }
    public UpdateAppUtils updateConfig(UpdateConfig config) { mUpdateConfig = config; return this; }
    public UpdateAppUtils uiConfig(UiConfig uiConfig) { mUiConfig = uiConfig; return this; }
    public UpdateAppUtils setOnInitUiListener(OnInitUiListener listener) { mOnInitUiListener = listener; return this; }
    public UpdateAppUtils setMd5CheckResultListener(Md5CheckResultListener listener) { mMd5CheckResultListener = listener; return this; }

    /**
     * This stub shows a Dialog on the last resumed activity and does nothing when there is none,
     * e.g. when init was never called; the library opens its own update activity instead.
     */
    public void update() {
        final Activity activity = sTopActivity;
        if (activity == null || activity.isFinishing()) {
            return;
        }
        View view = "CUSTOM".equals(mUiConfig.getUiType()) && mUiConfig.getCustomLayoutId() != null
                ? LayoutInflater.from(activity).inflate(mUiConfig.getCustomLayoutId(), null)
                : simpleView(activity);
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(!mUpdateConfig.isForce());
        setText(view, "tv_update_title", mTitle);
        setText(view, "tv_update_content", mContent);
        final View sure = find(view, "btn_update_sure");
        View cancel = find(view, "btn_update_cancel");
        if (cancel != null) {
            setText(view, "btn_update_cancel", mUiConfig.getCancelBtnText());
            cancel.setVisibility(mUpdateConfig.isForce() ? View.GONE : View.VISIBLE);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        if (sure != null) {
            sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sure.setEnabled(false);
                    setText(sure, null, "下载中…");
                    download(activity, dialog);
                }
            });
        }
        if (mOnInitUiListener != null) {
            mOnInitUiListener.onInitUpdateUi(view, mUpdateConfig, mUiConfig);
        }
        dialog.show();
    }

    /**
     * This stub downloads on a bare thread with no progress display and no notification, whatever
     * showNotification says, while the library reports download progress.
     */
    private void download(final Activity activity, final Dialog dialog) {
        final Handler main = new Handler(Looper.getMainLooper());
        final File dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        new Thread(new Runnable() {
            @Override
            public void run() {
                File downloaded = null;
                boolean md5Ok = false;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(mApkUrl).openConnection();
                    String name = new File(new URL(mApkUrl).getPath()).getName();
                    File file = new File(dir, name.isEmpty() ? "update.apk" : name);
                    MessageDigest md5 = MessageDigest.getInstance("MD5");
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                            md5.update(buf, 0, n);
                        }
                        String expected = conn.getHeaderField("Content-MD5");
                        md5Ok = expected != null && Base64.encodeToString(md5.digest(), Base64.NO_WRAP).equals(expected.trim());
                    } finally {
                        conn.disconnect();
                    }
                    downloaded = file;
                } catch (Exception e) {
                    downloaded = null;
                }
                final File done = downloaded;
                final boolean passed = md5Ok;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        Toast.makeText(activity, done != null ? "下载完成" : "下载失败", Toast.LENGTH_SHORT).show();
                        if (done == null) {
                            return;
                        }
                        if (mUpdateConfig.getNeedCheckMd5() && mMd5CheckResultListener != null) {
                            mMd5CheckResultListener.onResult(passed);
                        }
                        if (passed || !mUpdateConfig.getNeedCheckMd5()) {
                            Intent install = new Intent(Intent.ACTION_VIEW);
                            install.setDataAndType(Uri.fromFile(done), "application/vnd.android.package-archive");
                            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            activity.startActivity(install);
                        }
                    }
                });
            }
        }).start();
    }

    private static View simpleView(Context context) {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        String[] ids = {"tv_update_title", "tv_update_content", "btn_update_sure", "btn_update_cancel"};
        for (String id : ids) {
            TextView child = id.startsWith("btn") ? new Button(context) : new TextView(context);
            child.setTag(id);
            box.addView(child);
        }
        ((TextView) box.findViewWithTag("btn_update_sure")).setText("立即更新");
        return box;
    }

    /** A view of the dialog by id name (the library's layout contract), or by tag in the built-in layout. */
    private static View find(View root, String name) {
        int id = root.getResources().getIdentifier(name, "id", root.getContext().getPackageName());
        View view = id == 0 ? null : root.findViewById(id);
        return view != null ? view : root.findViewWithTag(name);
    }

    private static void setText(View root, String name, CharSequence text) {
        View view = name == null ? root : find(root, name);
        if (view instanceof TextView && text != null) {
            ((TextView) view).setText(text);
        }
    }
}
