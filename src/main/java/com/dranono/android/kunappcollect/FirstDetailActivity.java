/*
 * Shows the detail screen for one species. initView reads the species id from the launching
 * intent, and getSpeciesDetailInfo then sends that id to the detail endpoint. A successful reply
 * fills the toolbar and text views, loads the header image with Glide, and only then builds the
 * embedded web page and fills the share fields. The like button is gated by login state. It posts
 * to the likes endpoint and, on success, flips the icon and adjusts the count parsed back out of
 * the label text. The share dialog closes on every choice, but only the MORE entry acts: it copies
 * the species page URL to the clipboard.
 */
package com.dranono.android.kunappcollect;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.entity.SpeciesArticle;
import com.dranono.android.kunappcollect.nohttp.HttpListener;
import com.dranono.android.kunappcollect.ui.login.LoginActivity;
import com.dranono.android.kunappcollect.ui.view.ProgressWebView;
import com.dranono.android.kunappcollect.utils.DecorUtils;
import com.dranono.android.kunappcollect.utils.DensityUtil;
import com.dranono.android.kunappcollect.utils.LightStatusBarUtils;
import com.dranono.android.kunappcollect.utils.ToastUtil;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on the parent activity for the onActivityCreate hook and for the request helper that runs
 * each NoHttp request and routes its reply to an HttpListener.
 */
public class FirstDetailActivity extends CommonActivity {


    private TextView toolbarTit;
    private TextView toolbardes;
    private FrameLayout mWebContainer;
    private ProgressWebView mWebView;
    private String StringTitle;
    private String StringsubTitle;
    private String StringPicNum;
    /**
     * Species id taken from the intent. It is the id for the detail and like requests, the last
     * path segment of the web page URL, and an extra for the picture list screen.
     */
    private String StringSign;
    private String StringScientificname;
    private String StringCategory;
    private String StringImgResAddr;
    /**
     * Server like count, used only to set the label's first text; later changes are done on the
     * label text itself.
     */
    private int likeTotal;
    private TextView dlike;
    private TextView detailTitle;
    private TextView detailScientificname;
    private TextView detailCategory;
    private TextView detailPic;
    private View ShowPicList;
    private FloatingActionButton addToFavBtn;
    private ImageView imageView;
    /**
     * Whether the user has liked this species. The detail reply sets it from is_like, and AddToFav
     * flips it after each successful like request.
     */
    private boolean isAddToFav=false;
    //分享对话框
    private MaterialDialog ShareTodialog;
    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        // The layout must be set before initView looks up its views.
        setContentView(R.layout.activity_first_detail);

        initView();
        // Must run after initView, which sets StringSign, the id this request sends.
        getSpeciesDetailInfo();
    }

    @Override
    protected void initToolbarNav(Toolbar toolbar) {

        toolbar.setNavigationIcon(R.drawable.ic_toolbar_back_white);
        toolbar.setNavigationOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        onBackPressedSupport();  // 关闭该界面
                    }
                });
        TextView title = (TextView) toolbar.findViewById(R.id.toolbarTit);
        // Bolds the custom title view inside the toolbar rather than the action bar title, which
        // initView clears.
        title.getPaint().setFakeBoldText(true); //加粗
    }

    private void initView() {
        // The launching intent must carry a SpeciesArticle under this key; without it the next
        // line throws.
        SpeciesArticle SpeciesArticleData=getIntent().getParcelableExtra("IndexResultIntentData");
        StringSign=SpeciesArticleData.getSpeciesid();

       // Status bar height, used below as the toolbar's top padding so its content sits under the
       // status bar.
       final  int StatusBarHeight= DecorUtils.getStratusBarHeight(this);
        //初始化Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);// 给左上角图标的左边加上一个返回的图标
        actionBar.setTitle(null); //设置toolbar不显示应用名称

        initToolbarNav(toolbar);

        // 为状态栏留出空间
        toolbar.setPadding(0, StatusBarHeight, 0, 0);

        toolbarTit= (TextView) findViewById(R.id.toolbarTit);   //自定义toolbar标题
        toolbardes= (TextView) findViewById(R.id.toolbardes);
        detailTitle= (TextView) findViewById(R.id.detailTitle);
        detailScientificname= (TextView) findViewById(R.id.detailScientificname);
        detailCategory= (TextView) findViewById(R.id.detailCategory);
        detailPic= (TextView) findViewById(R.id.detailPic);
        dlike= (TextView) findViewById(R.id.dlike);
        imageView = (ImageView) findViewById(R.id.img_detail);
        ShowPicList=findViewById(R.id.ShowPicList);
        // Both clickable views share clickListener, which switches on the view id.
        ShowPicList.setOnClickListener(clickListener);
        //点赞按钮
        addToFavBtn = (FloatingActionButton) findViewById(R.id.addToFavBtn);
        addToFavBtn.setOnClickListener(clickListener);

                addToFavBtn.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));

    }



    @Override
    public void onResume() {
        super.onResume();
        // The status bar helper is only called on API 23 and up, and it runs on every resume so
        // the setting comes back after returning from another screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LightStatusBarUtils.setLightStatusBar(FirstDetailActivity.this,false);
        }
    }

    //跳转登录页
    public  void  dologin(Context context){

            // Starts the login screen without waiting for a result, so the like is not retried
            // after login.
            Intent intent = new Intent(FirstDetailActivity.this, LoginActivity.class);
            startActivity(intent);
    };

/****************************************** 点击事件区域**************************************************/

    //切换点赞状态显示，点赞数取自当前文本中的数字
    private void AddToFav() {
        // Gets the count from the label. For "12 人赞过", stripping every non-digit leaves "12", so
        // nownum is 12. A label with no digits leaves an empty string, and parseInt throws on it.
        String likeText = dlike.getText().toString();
        String likeNumText="";
        Pattern p = Pattern.compile("[^0-9]");
        Matcher m = p.matcher(likeText);
        likeNumText = m.replaceAll("").trim();
        int nownum=Integer.parseInt(likeNumText);
        // Already liked: the count goes from 12 to 11 and the icon goes back to unpressed. Not
        // liked: it goes up to 13 and the pressed icon is shown.
        if (isAddToFav) {
            dlike.setText((nownum-1)+" 人赞过");
            addToFavBtn.setImageResource(R.drawable.b_newcare_tabbar_night);
            ToastUtil.getShortToastByString(Myapplication.getContext(),"已取消赞");
            isAddToFav=false;
        }else {
            dlike.setText((nownum+1)+" 人赞过");
            addToFavBtn.setImageResource(R.drawable.b_newcare_tabbar_press);
            ToastUtil.getShortToastByString(Myapplication.getContext(),"已赞");
            isAddToFav=true;
        }
    }

    //点赞接口

    private void DoLikes(int type, String id) {

        // Always goes to the network. The button passes type 2 together with the species id.
        final Request<JSONObject> request = NoHttp.createJsonObjectRequest(Constant.URL_DOLIKES, RequestMethod.POST);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        request.add("type",type);
        request.add("id",id);
        request(1, request, DoLikesSpeciesListener, true, false);
    }

    private HttpListener<JSONObject> DoLikesSpeciesListener = new HttpListener<JSONObject>() {
        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            JSONObject resultRoot = response.get();
            try {
                // Reply contract shared with the detail request: 1 is success, -1 is not logged
                // in, 0 shows the server's message.
                int returncode = resultRoot.getInt("success");
                String msg = resultRoot.getString("message");
                if (returncode == 1) {
                    // Only the local label and icon change; the count is not fetched again from
                    // the server.
                    AddToFav();
                }
                if (returncode == -1) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(),"您尚未登录，请先登录！");
                }
                if (returncode == 0) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(),msg);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onFailed(int what, Response<JSONObject> response) {
        }

        @Override
        public void onStart(int what) {
        }
        @Override
        public void onFinish(int what) {
        }
    };
    //学名详细信息
    private void getSpeciesDetailInfo() {

        // Network-only GET for one species, keyed by StringSign.
        final Request<JSONObject> request = NoHttp.createJsonObjectRequest(Constant.URL_GETSPECIESDETAIL, RequestMethod.GET);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        request.add("id",StringSign);
        request(1, request, getSpeciesDetailInfoListener, true, false);
    }

    private HttpListener<JSONObject> getSpeciesDetailInfoListener = new HttpListener<JSONObject>() {
        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            JSONObject resultRoot = response.get();
            try {
                int returncode = resultRoot.getInt("success");
                String msg = resultRoot.getString("message");
                if (returncode == 1) {
                    JSONObject data = resultRoot.getJSONObject("data");
                    String ImgAdd="";
                    // img is optional and falls back to an empty string. The other fields are
                    // required: a missing one throws JSONException, which is caught below and
                    // leaves the later views unfilled.
                    if(data.has("img")){   //非空判断
                         ImgAdd= data.getString("img");
                    }
                    Log.d("77777777777777777",ImgAdd);

                    StringTitle=data.getString("name");
                    StringsubTitle= data.getString("species_name");
                    StringPicNum= data.getString("pic");
                    likeTotal=data.getInt("like_total");
                    StringScientificname=data.getString("species_full_name");
                    StringCategory=data.getString("category");
                    // The server's like state picks the first icon, so later toggles in AddToFav
                    // start from the right state.
                    isAddToFav=data.getBoolean("is_like");
                    if (isAddToFav){
                        addToFavBtn.setImageResource(R.drawable.b_newcare_tabbar_press);
                    }else{
                        addToFavBtn.setImageResource(R.drawable.b_newcare_tabbar_night);
                    }

                    // Caches the source data on disk but skips the memory cache, and center-crops
                    // the image into the header view.
                    GlideApp.with(FirstDetailActivity.this).load(ImgAdd)
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .skipMemoryCache(true)
                            .centerCrop().into( imageView );

                    toolbarTit.setText(StringTitle);
                    toolbardes.setText(StringScientificname);
                    detailTitle.setText(StringTitle);
                    detailTitle.getPaint().setFakeBoldText(true);
                    detailScientificname.setText(StringScientificname);
                    detailCategory.setText(StringCategory);
                    detailPic.setText(StringPicNum+" 图");
                    // Written without the space that AddToFav adds; both forms parse because
                    // AddToFav strips every non-digit.
                    dlike.setText(likeTotal+"人赞过");
                    // The web view is built only after a successful reply, so mWebContainer and
                    // mWebView stay null if the request never succeeds.
                    loadWebView();

                    // The share fields are filled only here, so they are null until the detail has
                    // loaded.
                    globalShareImg=ImgAdd;
                    globalSharebtitString=StringTitle;
                    globalShareDescString=StringScientificname;



                }
                if (returncode == -1) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(),"您尚未登录，请先登录！");
                }
                if (returncode == 0) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(),msg);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onFailed(int what, Response<JSONObject> response) {
        }

        @Override
        public void onStart(int what) {
        }
        @Override
        public void onFinish(int what) {
        }
    };

    /*************************************  view  点击事件   区域 ***************************************/
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.addToFavBtn:
                    //检测登陆
                    if (config.loginSuccessStatus()==1){
                        DoLikes(2,StringSign);

                    }else {
                        dologin(FirstDetailActivity.this);
                    }
                    break;
                case R.id.ShowPicList:
                    // Passes title, species name, picture count and id. All but the id are null if
                    // the detail reply has not arrived yet.
                    Intent intent =new Intent(FirstDetailActivity.this,FirstDetailPicListActivity.class);

                    //只传 标题   拉丁名  图片数量    Sign id
                    intent.putExtra("StringTitle",StringTitle);
                    intent.putExtra("StringsubTitle",StringsubTitle);
                    intent.putExtra("StringPicNum",StringPicNum);
                    intent.putExtra("StringSign",StringSign);
                    startActivity(intent);
                    break;

            }
        }
    };

    //加载详情页面
    public void loadWebView() {

        mWebContainer = (FrameLayout) this.findViewById(R.id.web_container);

        // Built from the application context and added to the layout container by code rather than
        // declared in XML.
        mWebView = new ProgressWebView(getApplicationContext());
        // The URL is the base, then the literal 0, then "/id/", then the id. For id "42" that is
        // base + "0/id/42", the same string the clipboard copy builds.
        mWebView.loadUrl(Constant.URL_SHARETOWEBPAGE+0+"/id/"+StringSign);
        WebSettings sets = mWebView.getSettings();
        sets.setJavaScriptEnabled(true);//如果访问的页面中有JavaScript，则webview必须设置支持JavaScript。
        // Uses cached content when present and falls back to the network.
        sets.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 在当前WebView内打开链接
                view.loadUrl(url);
                return true;
            }
        });

        // Each call adds another web view to the container; it is called once, from the detail
        // success path.
        mWebContainer.addView(mWebView);
    }
///***********************-------------分享部分--------------------------*****************************/

    /**
     * 弹出分享框
     */
    public void showCustomShareView () {
        ShareTodialog = new MaterialDialog.Builder(this)
                .title(null)
                .customView(R.layout.dialog_share_customview, true)
                .build();
        ShareTodialog.show();

        // The window size is set after show(), on the window of the dialog now showing.
        setDialogWindowAttr(ShareTodialog, this);

        View wechatshare = ShareTodialog.getCustomView().findViewById(R.id.WEIXIN);
        View weixinCircleshare = ShareTodialog.getCustomView().findViewById(R.id.WEIXIN_CIRCLE);
        View SINAshare = ShareTodialog.getCustomView().findViewById(R.id.SINA);
        View QQshare = ShareTodialog.getCustomView().findViewById(R.id.QQ);
        View QZONEshare = ShareTodialog.getCustomView().findViewById(R.id.QZONE);
        View MOREshare = ShareTodialog.getCustomView().findViewById(R.id.MORE);

        wechatshare.setOnClickListener(ShareToclickListener);
        weixinCircleshare.setOnClickListener(ShareToclickListener);
        SINAshare.setOnClickListener(ShareToclickListener);
        QQshare.setOnClickListener(ShareToclickListener);
        QZONEshare.setOnClickListener(ShareToclickListener);
        MOREshare.setOnClickListener(ShareToclickListener);

    }

    private String globalShareDescString; //分享描述
    private String globalSharebtitString; //分享标题
    private String globalShareImg;   //分享图标

    //分享到对象平台的监听
    private View.OnClickListener ShareToclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.WEIXIN:
                    break;
                case R.id.WEIXIN_CIRCLE:
                    break;
                case R.id.SINA:
                    break;
                case R.id.QQ:
                    break;
                case R.id.QZONE:
                    break;
                case R.id.MORE:
                    // 复制到剪切板
                    onShareToClickCopy();
                    break;
            }
            // Runs for every option, so any tap closes the dialog; only MORE does anything first.
            ShareTodialog.dismiss();
        }


    };


    //复制到剪切板
    public void onShareToClickCopy() {
        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The clip is labelled with the app name and holds the species page URL built the same way
        // as in loadWebView.
        cmb.setPrimaryClip(ClipData.newPlainText(getResources().getString(R.string.app_name), Constant.URL_SHARETOWEBPAGE+0+"/id/"+StringSign));
        ToastUtil.getShortToastByString(Myapplication.getContext(),"复制成功");
    }

    /**
     * Centres the dialog and makes it the screen width minus 80dp, with height fitting its
     * content. A 1080px screen at density 3 gives 1080 − 240 = 840px.
     */
    public static void setDialogWindowAttr(MaterialDialog dlg, Context ctx) {
        Window window = dlg.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = window.getWindowManager().getDefaultDisplay().getWidth();
        lp.width = lp.width - DensityUtil.dip2px(ctx, 80);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dlg.getWindow().setAttributes(lp);
    }
//-----------------------------------------------------------------------------------------------
/****************************************** 系统返回区域**************************************************/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        super.finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears Glide's memory cache when the screen closes.
        GlideApp.get(this).clearMemory();//清理内存缓存  可以在UI主线程中进行
        // loadWebView sets mWebContainer and mWebView together, so this one check also covers the
        // web view.
        if (mWebContainer != null) {
            // The web view is taken out of the container before it is destroyed.
            mWebContainer.removeAllViews();
            mWebView.destroy();
        }
    }


}
