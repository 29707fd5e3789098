/*
 * Checks the recognition setup on a new thread: the recording and internet permissions, the
 * network when offline mode is off, the grammar asset when it is on, and whether a pid is set.
 * Problems go into the error and warning lists. When the check ends, the handler gets a message
 * whose what is MSG_CHECK_FINISHED and whose obj is this object, so it can read the text through
 * obtainErrorMessage. Both methods lock this object, so a read never sees the lists half filled.
 */
package com.dranono.android.kunappcollect.utils.BaiduSpeech;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;

import com.dranono.android.kunappcollect.utils.NetworkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 识别前的常规检查（权限、网络、离线语法文件），在后台线程运行，完成后向 handler 发送
 * what = 100、obj = 本对象的消息，结果由 obtainErrorMessage 取得。
 */
public class AutoCheck {
    public static final int MSG_CHECK_FINISHED = 100;

    private final Context context;
    private final Handler handler;
    private final boolean enableOffline;
    private final List<String> errors = new ArrayList<>();
    private final List<String> warnings = new ArrayList<>();

    public AutoCheck(Context context, Handler handler, boolean enableOffline) {
        // Keeps the application context when there is one, so the thread does not hold the passed
        // context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.handler = handler;
        this.enableOffline = enableOffline;
    }

    public void checkAsr(final Map<String, Object> params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // params must not be null, since it is read for grammar and pid.
                synchronized (AutoCheck.this) {
                    errors.clear();
                    warnings.clear();
                    checkPermission(Manifest.permission.RECORD_AUDIO, "录音");
                    checkPermission(Manifest.permission.INTERNET, "网络");
                    if (!enableOffline && !isNetworkConnected()) {
                        errors.add("网络未连接，在线识别不可用");
                    }
                    if (enableOffline) {
                        checkGrammar(params.get("grammar"));
                    }
                    if (!params.containsKey("pid")) {
                        warnings.add("未设置 pid，使用默认的输入法模型");
                    }
                }
                // The message is sent after the lock is released, so the handler can call
                // obtainErrorMessage at once.
                Message msg = Message.obtain();
                msg.what = MSG_CHECK_FINISHED;
                msg.obj = AutoCheck.this;
                handler.sendMessage(msg);
            }
        }).start();
    }

    public synchronized String obtainErrorMessage() {
        StringBuilder sb = new StringBuilder();
        for (String error : errors) {
            sb.append("【错误】").append(error).append("\n");
        }
        for (String warning : warnings) {
            sb.append("【警告】").append(warning).append("\n");
        }
        // With no errors and no warnings, a pass text is returned; otherwise trim drops the final
        // line break.
        if (sb.length() == 0) {
            return "识别环境检查通过";
        }
        return sb.toString().trim();
    }

    private void checkPermission(String permission, String name) {
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            errors.add("缺少" + name + "权限：" + permission);
        }
    }

    private boolean isNetworkConnected() {
        try {
            // Any runtime exception from the check counts as not connected.
            return NetworkUtils.isConnected();
        } catch (RuntimeException e) {
            return false;
        }
    }

    private void checkGrammar(Object grammar) {
        if (grammar == null) {
            errors.add("离线命令词需要设置 grammar 参数");
            return;
        }
        String path = grammar.toString();
        if (!path.startsWith("assets:///")) {
            return;
        }
        InputStream is = null;
        // The stream is opened only to prove that the asset exists, and it is closed right after.
        try {
            is = context.getAssets().open(path.substring("assets:///".length()));
        } catch (IOException e) {
            errors.add("离线语法文件不存在：" + path);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
