/*
 * Runs the settings screen: it shows the app version and the size of local caches, and offers
 * cache clearing, an update check, a protocol page and logout. Cache clearing runs on a worker
 * thread, which reports CLEAN_SUC or CLEAN_FAIL to a main-thread Handler; on success the handler
 * toasts and recomputes the size shown in tvCache. The update check posts the current version with
 * RxNoHttpUtils. When the reply has success 1, downLoadInfoListener configures and launches
 * UpdateAppUtils; when success is 0 it toasts the server message. Logout sends a network-only
 * request. On success 1 its listener wipes the stored profile, queues deletion of the push alias,
 * posts an "updateLoginInfo" event and finishes.
 */
package com.dranono.android.kunappcollect.ui.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.bingoogolapple.badgeview.BGABadgeTextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.liqi.nohttputils.RxNoHttpUtils;
import com.liqi.nohttputils.interfa.OnIsRequestListener;
import com.dranono.android.kunappcollect.ArticleActivity;
import com.dranono.android.kunappcollect.CommonActivity;
import com.dranono.android.kunappcollect.GlideApp;
import com.dranono.android.kunappcollect.Myapplication;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.dialog.CustomProgressDialogDark;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.model.UpdateInfo;
import com.dranono.android.kunappcollect.nohttp.HttpListener;
import com.dranono.android.kunappcollect.utils.DataCleanManager;
import com.dranono.android.kunappcollect.utils.FileUtil;
import com.dranono.android.kunappcollect.utils.MethodsCompat;
import com.dranono.android.kunappcollect.utils.ToastUtil;
import com.dranono.android.kunappcollect.utils.jpush.TagAliasBean;
import com.dranono.android.kunappcollect.utils.jpush.TagAliasOperatorHelper;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;

import listener.Md5CheckResultListener;
import listener.OnInitUiListener;

import model.UiConfig;
import model.UpdateConfig;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import update.UpdateAppUtils;

public class UserSettingActivity extends CommonActivity {
    private Toolbar mToolbar;
    private Context mContext;
    private ProgressDialog progressDialog;
    private View tv_btn_checkupdate;
    private View tv_btn_qchc;
    private BGABadgeTextView version;
    private BGABadgeTextView tvCache;
    private View tv_btn_exit;
    private View tv_btn_protocol;

    private String updateApkFileName;
    private DownloadRequest mDownloadRequest;
    private  static final String PROGRESS_KEY = "download_single_progress";
    private UpdateInfo updateInfo;
    /**
     * Message codes passed from the cleaning thread to handler; both must stay distinct so
     * handleMessage can tell the outcomes apart.
     */
    private final int CLEAN_SUC = 1001;
    private final int CLEAN_FAIL = 1002;
    /**
     * Dismissed in onDestroy when it is not null.
     */
    private CustomProgressDialogDark loadingDialog = null;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_setting);
        initView();
        // CreateControl must follow initView, because initView looks up the four buttons whose
        // listeners it sets.
        CreateControl();

    }
    
    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        ((TextView)findViewById(R.id.toolbarTit)).setText("更多");
        initToolbarNav(mToolbar);
        tv_btn_exit = findViewById(R.id.tv_btn_exit);
        tv_btn_protocol = findViewById(R.id.tv_btn_protocol);
        tv_btn_checkupdate = findViewById(R.id.tv_btn_checkupdate);
        tv_btn_qchc = findViewById(R.id.tv_btn_qchc);

        version = (BGABadgeTextView) findViewById(R.id.version);
        // config.getVersion(this) also supplies the version sent in requestUpdateInfo.
        version.setText("当前版本：v"+config.getVersion(this));
        tvCache = (BGABadgeTextView) findViewById(R.id.tvCache);

        // The exit row is visible only when loginSuccessStatus returns 1; any other value hides
        // it, so a user who is not logged in cannot start a logout.
        if (config.loginSuccessStatus() == 1) {
            tv_btn_exit.setVisibility(View.VISIBLE);
        } else {
            tv_btn_exit.setVisibility(View.GONE);
        }

        // Fills tvCache when the screen is built; handler refreshes it again after a successful
        // clean.
        caculateCacheSize();
    }

    private void CreateControl() {
        tv_btn_protocol.setOnClickListener(clickListener);
        tv_btn_exit.setOnClickListener(clickListener);
        tv_btn_checkupdate.setOnClickListener(clickListener);
        tv_btn_qchc.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View paramView) {
            // All four rows share one listener and are told apart by view id.
            switch (paramView.getId()) {
                case R.id.tv_btn_qchc:
                    onClickCleanCache();
                    break;
                case R.id.tv_btn_checkupdate:
                    requestUpdateInfo();
                    break;
                case R.id.tv_btn_exit:
                    checkExit();
                    break;
                case R.id.tv_btn_protocol:
                    Intent i = new Intent(UserSettingActivity.this, ArticleActivity.class);
                    // 通过字段识别跳转到哪个页面
                    TextView tvt = (TextView) paramView.findViewById(R.id.protocoltext);
                    // ArticleActivity receives an article id string, the row's displayed text as
                    // the title, and the int type 1.
                    i.putExtra("mBoundStringArticleId", "725");
                    i.putExtra("mBoundStringArticleTitle", tvt.getText());
                    i.putExtra("mBoundStringArticletype", 1);
                    startActivity(i);
                    break;
            }
        }
    };

    public void onClickCleanCache() {
        new MaterialDialog.Builder(this)
                .title("是否清空缓存？")
                .content("清空缓存将会导致部分图片无法显示，请谨慎操作。")
                .positiveText("确定")
                .negativeColorRes(R.color.dark_text2)
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Runs only after the user confirms; the work itself happens off the main
                        // thread in clearAppCache.
                        clearAppCache();
                    }
                })
                .show();
    }

    /**
     * Created during activity construction on the main thread, so handleMessage runs there too and
     * can safely update tvCache and show toasts.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CLEAN_SUC:
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "清除成功");
                    // Recomputes the size so the label reflects what remains after deletion.
                    caculateCacheSize();
                    break;
                case CLEAN_FAIL:
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "清除失败");
                    break;
            }
        }
    };

    /**
     * Sums the sizes of the internal files dir, the internal cache dir and, from API 8 on, the
     * external cache dir. If the total is 0 the label reads "0KB"; otherwise
     * FileUtil.formatFileSize formats the byte count.
     */
    private void caculateCacheSize() {
        long fileSize = 0;
        File filesDir = getFilesDir();
        File cacheDir = getCacheDir();

        fileSize += FileUtil.getDirSize(filesDir);
        fileSize += FileUtil.getDirSize(cacheDir);
        // 外部缓存目录需 API 8 及以上
        if (isMethodsCompat(android.os.Build.VERSION_CODES.FROYO)) {
            File externalCacheDir = MethodsCompat
                    .getExternalCacheDir(this);
            fileSize += FileUtil.getDirSize(externalCacheDir);
        }
        String cacheSize = "0KB";
        if (fileSize > 0)
            cacheSize = FileUtil.formatFileSize(fileSize);
        tvCache.setText(cacheSize);
    }
    /**
     * True when the running SDK level is at least versionCode; for example, on SDK 21 with FROYO
     * (8) it returns true.
     */
    public static boolean isMethodsCompat(int versionCode) {
        int currentVersion = android.os.Build.VERSION.SDK_INT;
        return currentVersion >= versionCode;
    }
    /**
     * 清除缓存
     */
    public void myclearaAppCache() {
        // Wipes internal and external caches through DataCleanManager, then deletes every file
        // under the internal cache path with FileUtil.
        DataCleanManager.cleanInternalCache(this);
        DataCleanManager.cleanExternalCache(this);
        // 清除data区的缓存
        String path = getCacheDir().getPath();
        FileUtil.delAllFile(path);
        isMethodsCompat(android.os.Build.VERSION_CODES.FROYO);
    }

    public void clearAppCache() {
        // Disk deletion and Glide's clearDiskCache run on a background thread; Glide requires
        // clearDiskCache to be called off the main thread.
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    // Any exception from either cleanup step skips the success code, so msg.what
                    // becomes CLEAN_FAIL; the message is sent in both cases.
                    myclearaAppCache();
                    //清理Glide缓存
                    GlideApp.get(UserSettingActivity.this).clearDiskCache();
                    msg.what = CLEAN_SUC;
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = CLEAN_FAIL;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    //退出判断
    public void checkExit(){
        // The logout request starts only after confirmation.
        new MaterialDialog.Builder(this)
                .title(null)
                .content("确定退出？")
                .positiveText("退出")
                .negativeColorRes(R.color.dark_text2)
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        logoutRequest();
                    }
                })
                .show();
    }
    private void logoutRequest() {
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(Constant.URL_EXIT, RequestMethod.POST);
        // ONLY_REQUEST_NETWORK makes the logout always reach the server instead of being answered
        // from NoHttp's cache.
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        request(0, request, jsonObjectHttpListener, false, false);
    }

    private HttpListener<JSONObject> jsonObjectHttpListener = new HttpListener<JSONObject>() {
        @Override
        public void onStart(int what) {

        }

        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            JSONObject mJsonObject = response.get();
            try {
                int mResultID = mJsonObject.getInt("success");
                // Reading "message" also throws if that key is missing, so a reply without it is
                // logged and logout is skipped even when success is 1.
                String mMessage = mJsonObject.getString("message");
                if(mResultID == 1){
                    Myapplication.getInstance().setBaseUser(null);
                    // Profile keys are blanked with empty strings, and uservalidated is reset to
                    // 0, so later reads see a logged-out profile.
                    UserPreference.getInstance().putString("userid", "");
                    UserPreference.getInstance().putString("username","");
                    UserPreference.getInstance().putString("userphone","");
                    UserPreference.getInstance().putString("password","");
                    UserPreference.getInstance().putString("userico","");
                    UserPreference.getInstance().putString("usernickname","");
                    UserPreference.getInstance().putString("usertruename","");
                    UserPreference.getInstance().putString("focuslabels","");
                    UserPreference.getInstance().putString("cookie","");
                    UserPreference.getInstance().putInt("uservalidated",0);
                    UserPreference.getInstance().putString("userUnit","");
                    UserPreference.getInstance().putString("usersex","");
                    TagAliasBean tagAliasBean = new TagAliasBean();
                    tagAliasBean.action = TagAliasOperatorHelper.ACTION_DELETE;
                    // The shared static sequence is incremented first, so this alias-delete action
                    // is handed a new sequence number.
                    TagAliasOperatorHelper.sequence++;
                    tagAliasBean.alias = null;
                    tagAliasBean.isAliasAction = true;
                    TagAliasOperatorHelper.getInstance().handleAction(UserSettingActivity.this, TagAliasOperatorHelper.sequence, tagAliasBean);

                    // Notifies EventBus subscribers to refresh login state before this screen
                    // finishes.
                    EventBus.getDefault().post(new PostEvent("updateLoginInfo"));
                    finish();
                }
            } catch (JSONException mE) {
                mE.printStackTrace();
            }
        }

        @Override
        public void onFailed(int what, Response<JSONObject> response) {

        }

        @Override
        public void onFinish(int what) {

        }
    };
    //    检查更新
    private OnIsRequestListener<JSONObject> downLoadInfoListener = new OnIsRequestListener<JSONObject>() {
        @Override
        public void onNext(JSONObject jsonObject) {
            try {
                int mResultID = jsonObject.getInt("success");
                String mMessage = jsonObject.getString("message");
                String mUrl = jsonObject.getString("url");
                String mDesc = jsonObject.getString("desc");
                Gson gson = new Gson();
                Log.d("IIIIIIIIIIIIIIIIIIIII","onNext: "+gson.toJson(jsonObject));

                    // Success 1 means an update exists. The custom dialog layout is used with no
                    // Wi-Fi check, no forced update, MD5 checking, no notification and an
                    // always-shown download dialog.
                    if(mResultID == 1){
                        UiConfig uiConfig = new UiConfig();
                        uiConfig.setUiType("CUSTOM");
                        uiConfig.setCustomLayoutId(R.layout.view_update_dialog_custom);
                        uiConfig.setCancelBtnText("下次再说");

                        UpdateConfig updateConfig = new UpdateConfig();
                        updateConfig.setCheckWifi(false);
                        updateConfig.setForce(false);
                        updateConfig.setNeedCheckMd5(true);
                        updateConfig.setShowNotification(false);//下载过程是否在通知栏显示
                        updateConfig.setAlwaysShowDownLoadDialog(true);
                        UpdateAppUtils
                                .getInstance()
                                .apkUrl(mUrl)
                                .updateTitle("发现新版本 v" + mMessage.replaceAll("检测到新版",""))
                                .updateContent(mDesc)
                                .updateConfig(updateConfig)
                                .uiConfig(uiConfig)
                                .setOnInitUiListener(new OnInitUiListener() {
                                    @Override
                                    public void onInitUpdateUi(View view, UpdateConfig updateConfig, UiConfig uiConfig) {
                                        // These ids must exist in view_update_dialog_custom, the
                                        // layout set on uiConfig above.
                                        TextView mTitle = view.findViewById(R.id.tv_update_title);
                                        mTitle.setText("版本更新啦");
                                        TextView mVersionName = view.findViewById(R.id.tv_version_name);
                                        mVersionName.setText("V"+mMessage.replaceAll("检测到新版",""));
                                    }
                                })
                                .setMd5CheckResultListener(new Md5CheckResultListener() {
                                    @Override
                                    public void onResult(boolean result) {
                                        // Only a failed MD5 check produces feedback, a toast
                                        // saying the package cannot be installed.
                                        if(!result){
                                            ToastUtil.getShortToastByString(Myapplication.getContext(), "签名不一致，无法安装");
                                        }
                                    }
                                })
                                .update();
                    }

                    // Success 0 shows the server's message as a toast; any other value shows
                    // nothing.
                    if( mResultID == 0){
                        ToastUtil.getShortToastByString(Myapplication.getContext(),mMessage);
                    }
            } catch (JSONException mE) {
                mE.printStackTrace();
            }
        }

        @Override
        public void onError(Throwable e) {

        }
    };
    private void requestUpdateInfo() {
        // Posts type 1 and the installed version; the reply is parsed into a JSONObject and handed
        // to downLoadInfoListener.onNext.
        RxNoHttpUtils.rxNohttpRequest()
                .post()
                .url("https://api.plantcollect.example/version/check_version")
                .addParameter("type", 1)
                .addParameter("version", config.getVersion(this))
                .builder(JSONObject.class, downLoadInfoListener).requestRxNoHttp();
    }

    @Override
    public void finish() {
        super.finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the static dialog only if this activity recorded one, then drops the
        // reference.
        if (loadingDialog != null) {
            CustomProgressDialogDark.dimiss();
            loadingDialog = null;
        }
    }

}
