/*
 * Shows one shared post: its author, title, location and first image, a list of identifications
 * and a list of comments, each with actions that need the user to be logged in. Loading is a
 * chain. GetShareInfo fills the header and stores ShareImgId, and on success calls GetIdentify,
 * which is keyed by that id. A successful or success-0 identify reply then calls GetComments.
 * Class fields carry state between requests and their asynchronous replies: StringShareId for
 * every request, replyId for posting a comment, delCommentPosition and delIdentifyPosition for
 * removing the long-pressed row, and the do_like_status and pendingLikeUpdate pair for comment
 * likes. A gesture-image viewer held in ViewHolder animates a full-screen image in and out and
 * drives back handling and the status bar style.
 */
package com.dranono.android.kunappcollect;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.badgeview.BGABadgeTextView;
import cn.bingoogolapple.badgeview.BGABadgeViewHelper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alexvasilkov.gestures.animation.ViewPositionAnimator;
import com.alexvasilkov.gestures.views.GestureImageView;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dranono.android.kunappcollect.adapter.GetLikesListAdapter;
import com.dranono.android.kunappcollect.adapter.NormalDetailCommentAdapter;
import com.dranono.android.kunappcollect.adapter.NormalDetailIdentifyAdapter;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.dividerline.DividerLine;
import com.dranono.android.kunappcollect.entity.CommentArticle;
import com.dranono.android.kunappcollect.entity.IdentifyArticle;
import com.dranono.android.kunappcollect.entity.SpeciesArticle;
import com.dranono.android.kunappcollect.listener.ScrollViewListener;
import com.dranono.android.kunappcollect.nohttp.HttpListener;
import com.dranono.android.kunappcollect.ui.login.LoginActivity;
import com.dranono.android.kunappcollect.ui.view.BottomEditTextPopWindow;
import com.dranono.android.kunappcollect.ui.view.MyObservableScrollView;
import com.dranono.android.kunappcollect.ui.view.Views;
import com.dranono.android.kunappcollect.utils.DateUtil;
import com.dranono.android.kunappcollect.utils.DecorUtils;
import com.dranono.android.kunappcollect.utils.DensityUtil;
import com.dranono.android.kunappcollect.utils.DownLoadImageService;
import com.dranono.android.kunappcollect.utils.ImageDownLoadCallBack;
import com.dranono.android.kunappcollect.utils.LightStatusBarUtils;
import com.dranono.android.kunappcollect.utils.RegexUtils;
import com.dranono.android.kunappcollect.utils.ToastUtil;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ScrollViewListener and View.OnClickListener callbacks implemented here have empty bodies.
 * Real click handling goes through the clickListener field, and scroll-dependent behavior comes
 * from the ViewTreeObserver listener added in initView.
 */
public class PubShareDetailActivity extends CommonActivity implements ScrollViewListener, View.OnClickListener {
    private NormalDetailCommentAdapter mAdapter;
    private NormalDetailIdentifyAdapter mAdapter2;
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecy;
    private View plListWrap;
    private View jdListWrap;
    private RecyclerView mRecyGetLikesList;
    private RecyclerView mRecyGetIdentifyList;
    private InputMethodManager imm;
    /**
     * Rebuilt on each successful comment fetch and handed to mAdapter. Item listeners index it by
     * adapter position, so it must stay in the same order as the adapter's data.
     */
    private List<CommentArticle> CommentArticleList;
    /**
     * Rebuilt on each successful identify fetch and handed to mAdapter2. The long-press handler
     * indexes it by adapter position.
     */
    private List<IdentifyArticle> IdentifyArticleList;
    private MyObservableScrollView scrollView1 = null;
    private View no_jian_more;
    private View action_more;
    private View noNetwork;
    private View onloading;
    private BGABadgeTextView mAswToolbarBtn;
    private BGABadgeTextView mJianToolbarBtn;
    private TextView mBtnAddReply;
    private BottomEditTextPopWindow mBottomEditTextPopWindow;
    private GetLikesListAdapter mGetLikesListAdapter;
    /**
     * Mirrors the server's is_like for the share after each load. AddToCare flips it after a
     * successful like request, and it decides which of the two like backgrounds is shown.
     */
    private boolean CareFlag = false;
    private LinearLayout ac_Bottombar;
    private View mBottomv;
    private CircleImageView avatarPic;
    private TextView auTtime;
    private TextView auName;
    private TextView Sharebtit;
    private String globalSharebtitString;
    /**
     * Author id of the loaded share, set on a successful load. doMore compares it with userid to
     * decide whether the author's menu is shown.
     */
    private String globalUserId;
    /**
     * Image address that the full-screen toolbar's download item saves. It is null until the share
     * has loaded.
     */
    private String globalFullImage;
    private TextView locationAddress;
    private View jianToolbarBtn;
    /**
     * Request code passed to startActivityForResult for IdentifyActivity. onActivityResult
     * compares the returned result code with this same value.
     */
    public static final int IDENTIFY = 12111;
    public static final String action = "deljoinActivity";
    private LinearLayout no_more;
    private LinearLayout comment_anchor;
    private LinearLayout Jian_anchor;
    private TextView totalCom;
    private TextView totalIdent;
    private MaterialDialog ShareTodialog;
    private View mAddTOCare;
    private View author_info;
    private EditText addedittext;
    private ViewHolder views;
    /**
     * Logged-in user id, read once from UserPreference when the activity is created; it is null
     * when nothing is stored. doMore, delCommentLongClick and delIndentifyLongClick compare it
     * with owner ids to decide whether delete or author items are offered.
     */
    private String userid;
    private int windowWidth;
    private int StratusBarHeight;
    private boolean mInAtTop = true;
    /**
     * Scroll position saved before either toolbar jump button scrolls to its anchor. Both buttons
     * share it, so the second press returns to wherever the last jump started.
     */
    private int oldPositionY;
    /**
     * Row of the identification that was long-pressed. DeleteIdentListener removes this row when
     * the server confirms deletion.
     */
    private int delIdentifyPosition;
    /**
     * Identification count shown after deletions. It is recomputed from mAdapter2's item count
     * rather than decremented.
     */
    private int globalIdentifyNum;
    /**
     * Comment count seeded from the server's page_total and decremented by one on each confirmed
     * deletion, so the label can be updated without refetching.
     */
    private int globalCommentNum;
    /**
     * Row of the comment that was long-pressed. DeleteCommentListener removes this row once the
     * server confirms deletion.
     */
    private int delCommentPosition;
    private int mScrollTotal;
    private String globalShareImg;
    /**
     * Id of the share's first image, taken from a successful share load. GetIdentify sends it as
     * "id" and PubIdentifyToShare as "link_id", so both need the share to have loaded first.
     */
    private String ShareImgId;
    private TextView mTvResult;
    /**
     * Comment being replied to. 0 means a top-level comment. showReplyDialog sets it and
     * PubCommentToShare sends it, and it keeps its value until the next dialog is opened.
     */
    private int replyId = 0;
    /**
     * Set to true by DoLikesCommentsListener only on a success reply. It is reset to false on each
     * like click, so a true left over from an earlier like cannot apply to a new one.
     */
    private boolean do_like_status = false;
    /**
     * UI update for the comment like in progress. It is prepared by the like click and run once,
     * then cleared, by DoLikesCommentsListener on success.
     */
    private Runnable pendingLikeUpdate;
    /**
     * Image addresses for the full-screen viewer. Each successful share load appends three entries
     * without clearing the list, and openFullImage reads it with a 1-based position.
     */
    private List<String> Bannerimages = new ArrayList<>();


    /**
     * setContentView must come first because ViewHolder and initView look up views in that layout.
     * userid is read before initView so it is set before any reply can reach code that compares
     * it.
     */
    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pub_share);
        views = new ViewHolder(this);
        userid = UserPreference.getInstance().getString("userid", null);
        initView();
        CreateControl();
    }

    /**
     * Measures the screen and status bar, binds the views, configures both lists and the
     * pull-to-refresh, reads the share id from the launching intent and sends the first share
     * request.
     */
    private void initView() {
        WindowManager wmManager = PubShareDetailActivity.this.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wmManager.getDefaultDisplay().getMetrics(outMetrics);
        windowWidth = outMetrics.widthPixels;
        StratusBarHeight = DecorUtils.getStratusBarHeight(this);
        author_info = findViewById(R.id.author_info);
        // Moves the author header's content down by the status bar height, as returned by
        // DecorUtils, so it starts below the status bar area.
        author_info.setPadding(0, StratusBarHeight, 0, 0);

        mRecy = (RecyclerView) findViewById(R.id.comment_recy);
        mRecyGetIdentifyList = (RecyclerView) findViewById(R.id.jian_recy);
        plListWrap = findViewById(R.id.plListWrap);
        jdListWrap = findViewById(R.id.jdListWrap);
       // One divider instance is shared by both lists. The color -0x212122, as a 32-bit ARGB int,
       // equals 0xFFDEDEDE, an opaque light grey.
       DividerLine dividerLine = new DividerLine(1);
        dividerLine.setSize(1);
        dividerLine.setColor(-0x212122);
        mRecy.addItemDecoration(dividerLine);
        // Turning off nested scrolling lets the outer scroll view move the whole page, with the
        // lists scrolling as part of it instead of on their own.
        mRecy.setNestedScrollingEnabled(false);
        mRecyGetIdentifyList.addItemDecoration(dividerLine);
        mRecyGetIdentifyList.setNestedScrollingEnabled(false);


        mBottomv = findViewById(R.id.ac_Bottombar);
        Intent intent = getIntent();
        // Every request on this screen reads StringShareId, including refreshes and retries. It is
        // null if the intent carries no "mBoundStringShareId" extra.
        StringShareId = intent.getStringExtra("mBoundStringShareId");


        //没有评论
        no_more = (LinearLayout) findViewById(R.id.no_more);
        this.no_jian_more = findViewById(R.id.no_jian_more);
        this.action_more = findViewById(R.id.action_more);
        //网络加载
        this.noNetwork = findViewById(R.id.noNetwork);
        this.onloading = findViewById(R.id.onloading);

        //评论回复浮动按钮
        mAswToolbarBtn = (BGABadgeTextView) findViewById(R.id.aswToolbarBtn);
        mJianToolbarBtn = (BGABadgeTextView) findViewById(R.id.jianTopToolbarBtn);
        comment_anchor =(LinearLayout) findViewById(R.id.comment_anchor);
        Jian_anchor =(LinearLayout) findViewById(R.id.Jian_anchor);

        mBtnAddReply = (TextView) findViewById(R.id.addReply);
        mAddTOCare = findViewById(R.id.addTOCare);

        jianToolbarBtn = findViewById(R.id.jianToolbarBtn);

        ac_Bottombar = (LinearLayout) findViewById(R.id.ac_Bottombar);

        avatarPic = (CircleImageView) findViewById(R.id.avatar);
        auName = (TextView) findViewById(R.id.name);
        auTtime = (TextView) findViewById(R.id.time);
        Sharebtit = (TextView) findViewById(R.id.btit);
        locationAddress = (TextView) findViewById(R.id.locationAddress);
        totalCom = (TextView) findViewById(R.id.totalCom);
        totalIdent = (TextView) findViewById(R.id.totalIdent);

        scrollView1 = (MyObservableScrollView) findViewById(R.id.Scrollcontent);
        scrollView1.setScrollViewListener(this);

        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);

        // scrollView1 was just assigned from findViewById and already used on the line above, so
        // this check only guards the listener registration.
        if (scrollView1 != null) {
            scrollView1.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    if (mRefreshLayout != null) {
                        // Pull-to-refresh is enabled only at scrollY 0. Anywhere lower, a downward
                        // drag scrolls the content back up instead of starting a reload.
                        if (scrollView1.getScrollY() == 0) {
                            mRefreshLayout.setEnabled(true);
                        }else{
                            mRefreshLayout.setEnabled(false);
                        }
                    }
                }
            });
        }

        {
            mRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
            mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A pull reloads the header only. Its success handler then re-runs the
                    // identify and comment fetches through the request chain.
                    GetShareInfo(StringShareId);
                }
            });
        }
        // The first load sends the request without starting the spinner. The success path still
        // stops it after 200 ms, and failures stop it at once.
        GetShareInfo(StringShareId);
    }

    /**
     * Must run after initView, because every view it wires is found there. All eight views share
     * clickListener, which switches on the view id.
     */
    private void CreateControl(){
        mAswToolbarBtn.setOnClickListener(clickListener);
        mJianToolbarBtn.setOnClickListener(clickListener);
        mBtnAddReply.setOnClickListener(clickListener);
        mAddTOCare.setOnClickListener(clickListener);
        jianToolbarBtn.setOnClickListener(clickListener);
        no_jian_more.setOnClickListener(clickListener);
        no_more.setOnClickListener(clickListener);
        action_more.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.addReply:
                    ShowReplyDialog();
                    break;
                case R.id.addTOCare:
                    // config.loginSuccessStatus() returning 1 is treated as logged in throughout
                    // this class. Any other value opens LoginActivity instead of acting.
                    if (config.loginSuccessStatus() == 1) {
                        try {
                            // The share id arrives as a string. If it is not a valid int, the
                            // stack trace is printed and no like request is sent.
                            int share_id = Integer.parseInt(StringShareId);
                            // Type 0 targets the share itself. DoLikes routes it to
                            // DoLikesShareListener, whose success toggles the like button through
                            // AddToCare.
                            DoLikes(0, share_id);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    } else {
                        dologin(PubShareDetailActivity.this);
                    }
                    break;
                case R.id.aswToolbarBtn:
                    // Toggles between the page and the comment anchor. For example, with scrollY
                    // 120 and an anchor 800 px tall, it saves 120 and scrolls to 800. A second
                    // press at 800 is not below 800, so it scrolls back to 120. The target is the
                    // anchor's height, not its top position.
                    if (scrollView1.getScrollY() >= 0 && scrollView1.getScrollY() < comment_anchor.getHeight()) {
                        oldPositionY = scrollView1.getScrollY();
                        scrollView1.scrollTo(0, comment_anchor.getHeight());
                    } else {
                        scrollView1.scrollTo(0, oldPositionY);
                    }
                    break;
                case R.id.no_more:
                    ShowReplyDialog();
                    break;
                case R.id.no_jian_more:
                    GoIdentify();
                    break;
                case R.id.jianToolbarBtn:
                    GoIdentify();
                    break;
                case R.id.jianTopToolbarBtn:
                    // Same toggle for the identification anchor. It shares oldPositionY with the
                    // comment button, so mixing the two buttons returns to the last saved start.
                    if (scrollView1.getScrollY() >= 0 && scrollView1.getScrollY() < Jian_anchor.getHeight()) {
                        oldPositionY = scrollView1.getScrollY();
                        scrollView1.scrollTo(0, Jian_anchor.getHeight());
                    } else {
                        scrollView1.scrollTo(0, oldPositionY);
                    }
                    break;
                case R.id.action_more:
                    doMore();
                    break;

            }
        }
    };

    /**
     * An empty name and id 0 open the dialog for a top-level comment on the share, with the
     * default hint.
     */
    private void ShowReplyDialog(){
        if (config.loginSuccessStatus() == 1) {
            showReplyDialog(this, "", 0);
        } else {
            dologin(this);
        }
    }

    /**
     * The chosen species comes back through onActivityResult, which posts it as a new
     * identification.
     */
    private void GoIdentify(){
        if (config.loginSuccessStatus() == 1) {
            startActivityForResult(new Intent(this, IdentifyActivity.class), IDENTIFY);
        } else {
            dologin(this);
        }
    }

    /**
     * Every share-target button dismisses the dialog after its click. Only the MORE button does
     * anything else, copying to the clipboard.
     */
    private View.OnClickListener ShareToclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.MORE) {
                onShareToClickCopy();
            }
            ShareTodialog.dismiss();
        }
    };

    /**
     * The dialog is shown before setDialogWindowAttr runs and before the buttons are looked up in
     * the custom view, so the layout parameters are applied to the window that is already
     * displayed.
     */
    public void showCustomShareView() {
        ShareTodialog = new MaterialDialog.Builder(this)
                .title(null)
                .customView(R.layout.dialog_share_customview, true)
                .build();
        ShareTodialog.show();

        setDialogWindowAttr(ShareTodialog, this);

        View WEIXIN = ShareTodialog.getCustomView().findViewById(R.id.WEIXIN);
        View WEIXIN_CIRCLE = ShareTodialog.getCustomView().findViewById(R.id.WEIXIN_CIRCLE);
        View SINA = ShareTodialog.getCustomView().findViewById(R.id.SINA);
        View QQ = ShareTodialog.getCustomView().findViewById(R.id.QQ);
        View QZONE = ShareTodialog.getCustomView().findViewById(R.id.QZONE);
        View MORE = ShareTodialog.getCustomView().findViewById(R.id.MORE);

        WEIXIN.setOnClickListener(ShareToclickListener);
        WEIXIN_CIRCLE.setOnClickListener(ShareToclickListener);
        SINA.setOnClickListener(ShareToclickListener);
        QQ.setOnClickListener(ShareToclickListener);
        QZONE.setOnClickListener(ShareToclickListener);
        MORE.setOnClickListener(ShareToclickListener);
    }

    /**
     * Places a plain-text clip labelled with the app name, whose text is an empty string, on the
     * clipboard, then shows the copy-success toast.
     */
    public void onShareToClickCopy() {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        String label = getResources().getString(R.string.app_name);
        ClipData clipData = ClipData.newPlainText(label, "");
        cm.setPrimaryClip(clipData);
        ToastUtil.getShortToastByString(Myapplication.getContext(), "复制成功");
    }

    /**
     * Centers the dialog and sizes it to the display width minus DensityUtil.dip2px(ctx, 80). For
     * example, if dip2px returns 240 on a 1080-px-wide display, the width is 840. The height wraps
     * its content.
     */
    public static void setDialogWindowAttr(MaterialDialog dlg, Context ctx) {
        Window window = dlg.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        WindowManager windowManager = window.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        lp.width = display.getWidth() - DensityUtil.dip2px(ctx, 80);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dlg.getWindow().setAttributes(lp);
    }

    public void doMore() {
        // The author's menu is chosen only when a stored, non-empty user id equals the loaded
        // share's author id. Before the share loads, globalUserId is null, so the general menu is
        // used.
        if (userid != null && !userid.equals("") && userid.equals(globalUserId)) {
            new MaterialDialog.Builder(this)
                    .items(R.array.mydetailmore)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            if (which == 0) {
                                // Posting to the refresh layout runs setRefreshing and the reload
                                // from the layout's message queue after the list dialog's
                                // callback, so the spinner is visible while the share reloads.
                                mRefreshLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mRefreshLayout.setRefreshing(true);
                                        GetShareInfo(StringShareId);
                                    }
                                });
                            }
                        }
                    })
                    .show();
        } else {
            new MaterialDialog.Builder(this)
                    .items(R.array.detailmore)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            // In the general menu, item 0 reloads and item 1 opens the share
                            // sheet. The author's menu above only handles item 0.
                            if (which == 0) {
                                mRefreshLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mRefreshLayout.setRefreshing(true);
                                        GetShareInfo(StringShareId);
                                    }
                                });
                            }
                            if (which == 1) {
                                showCustomShareView();
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * The id is both appended to the URL and added as a parameter. Network-only cache mode means a
     * failed request reports failure instead of falling back to a cached copy.
     */
    private void GetShareInfo(String id) {
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(Constant.URL_GETSHAREDETAIL + id, RequestMethod.GET);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        request.add("id", id);
        request(1, request, objectListener, false, false);
    }

    private  HttpListener<JSONObject> objectListener = new HttpListener<JSONObject>() {
        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            JSONObject jsonbject = response.get();
            try {

                // success 1 fills the page, -1 shows a login hint and 0 shows the retry view; any
                // other value changes nothing. A missing key makes getInt or getString throw
                // JSONException, which is only logged, so the page keeps its current state.
                int success = jsonbject.getInt("success");
                String msg = jsonbject.getString("message");

                if (success == 1) {
                    JSONObject mJsonObject = jsonbject.getJSONObject("data");

                    // This local shadows the field of the same name. The field is written from it
                    // further down, once the remaining keys have been read.
                    String globalUserId = mJsonObject.getString("user_id");
                    String globalUserName = mJsonObject.getString("user");
                    String globalSharedata = mJsonObject.getString("share_date");
                    String avatar = mJsonObject.getString("user_ico");
                    String shareTitle = mJsonObject.getString("share_title");

                    JSONArray jsonArray = mJsonObject.getJSONArray("images");
                    // The first image is required. On an empty "images" array optJSONObject
                    // returns null, and firstImage.getString then throws NullPointerException,
                    // which the JSONException catch does not cover.
                    JSONObject firstImage = jsonArray.optJSONObject(0);
                    ShareImgId = firstImage.getString("id");
                    // The share image and the full image are built the same way: the first image's
                    // "img" value with the suffix "!1280n" appended, so both fields end up holding
                    // the same address.
                    String globalShareImg = firstImage.get("img").toString() + "!1280n";
                    String globalFullImage = firstImage.get("img").toString() + "!1280n";


                    String location = mJsonObject.getString("location");
                    // getBoolean throws JSONException if "is_like" is missing, and that stops the
                    // rest of the header update.
                    CareFlag = mJsonObject.getBoolean("is_like");

                    // The like state is shown by swapping two child views of mAddTOCare, so
                    // exactly one of CareBgNormal and CareBgSelected is visible.
                    if (CareFlag) {
                        mAddTOCare.findViewById(R.id.CareBgNormal).setVisibility(View.GONE);
                        mAddTOCare.findViewById(R.id.CareBgSelected).setVisibility(View.VISIBLE);
                    }else{
                        mAddTOCare.findViewById(R.id.CareBgNormal).setVisibility(View.VISIBLE);
                        mAddTOCare.findViewById(R.id.CareBgSelected).setVisibility(View.GONE);
                    }

                    // The activity fields are written only after every value above parsed without
                    // an exception, so a partial reply does not overwrite the stored state.
                    PubShareDetailActivity.this.globalFullImage = globalFullImage;
                    PubShareDetailActivity.this.globalShareImg = globalShareImg;
                    PubShareDetailActivity.this.globalSharebtitString = shareTitle;
                    PubShareDetailActivity.this.globalUserId = globalUserId;

                    // An empty title is replaced by fixed text in the stored share title only. The
                    // visible title below uses the local shareTitle, so the on-screen title is
                    // unaffected.
                    if(PubShareDetailActivity.this.globalSharebtitString.equals("")){
                        PubShareDetailActivity.this.globalSharebtitString = PubShareDetailActivity.this.globalSharebtitString+"来自【格物】APP";
                    }
                    initShareToMedia();

                    if (globalSharedata != null) {
                        // share_date is read as seconds and multiplied by 1000 because Date takes
                        // milliseconds. For example, 1500000000 becomes 1500000000000.
                        long shareTime = Long.valueOf(globalSharedata);
                        //需要转换成13位时间戳
                        Date date = new Date(shareTime * 1000L);
                        String mtime = DateUtil.date2Str(date, "yyyy-MM-dd HH:mm:ss");
                        auTtime.setText(mtime);
                    }
                    String name = globalUserName;

                    // Usernames that pass the mobile-number check are masked. The pattern replaces
                    // each digit that has three digits before it and three after it. For example,
                    // 13812345678 has 11 digits, so the digits at positions 3 to 7 are replaced
                    // and it becomes 138*****678.
                    if (RegexUtils.checkMobile(name)) {
                        name = name.replaceAll("(?<=\\d{3})\\d(?=\\d{3})", "*");
                    }
                    auName.setText(name);


                    // The avatar bypasses Glide's memory cache. DATA disk caching keeps the
                    // downloaded source bytes so later loads can skip the network.
                    GlideApp.with(avatarPic.getContext()).load(avatar)
                            .skipMemoryCache(true)
                            .priority(Priority.LOW)
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .into(avatarPic);

                    // An empty title hides the view but its text is still set. On refresh, a
                    // non-empty title does not make the view visible again.
                    if(shareTitle.equals("")){
                        Sharebtit.setVisibility(View.GONE);
                    }
                    Sharebtit.setText(shareTitle);

                    // Configures the full-screen viewer's zoom limits, its toolbar and its
                    // animation listener after each successful load.
                    initFullImageViews();

                    // The first image is appended, then two fixed image addresses, so each
                    // successful load adds three entries to the viewer list.
                    Bannerimages.add(globalShareImg);

                    String simpleImg = "http://files.example/user_img/48/2017_8_3/06409898a63c024d_48_1501724817526.jpg!740";
                    Bannerimages.add(simpleImg);

                    String simpleImg2 = "http://files.example/user_img/684/2018_7_22/1de67d2362f1b648_684_1532266738494.jpg!740";
                    Bannerimages.add(simpleImg2);

                    // Same pattern as the title: an empty location hides the view, and nothing
                    // makes it visible again on a later load.
                    if (location.equals("")) {
                        locationAddress.setVisibility(View.GONE);
                    }
                    locationAddress.setText(location);

                    noNetwork.setVisibility(View.GONE);
                    onloading.setVisibility(View.GONE);

                    // The spinner is stopped after a 200 ms delay.
                    mRefreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRefreshLayout.setRefreshing(false);
                        }
                    }, 200);
                    // GetIdentify has to follow the header because it sends the ShareImgId set
                    // above. Its success handler in turn fetches the comments, which completes the
                    // chain.
                    GetIdentify();
                }

                if(success == -1){
                    mRefreshLayout.setRefreshing(false);
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "您尚未登录，请先登录！");
                }

                if(success == 0){
                    // success == 0 shows the retry view plus the server message. success == -1
                    // only stops the spinner and shows a login hint.
                    mRefreshLayout.setRefreshing(false);
                    noNetwork.setVisibility(View.VISIBLE);
                    noNetwork.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            v.setVisibility(View.GONE);
                            onloading.setVisibility(View.VISIBLE);
                            GetShareInfo(StringShareId);
                        }
                    });
                    ToastUtil.getShortToastByString(Myapplication.getContext(), msg);
                }

            }catch(JSONException e){
                e.printStackTrace();
            }

        }

        // On a failed request the spinner stops and the retry view appears. Tapping it hides the
        // view, shows the loading view and sends the request again. Each failure attaches a fresh
        // click listener.
        @Override
        public void onFailed(int what, Response<JSONObject> response) {
            mRefreshLayout.setRefreshing(false);
            noNetwork.setVisibility(View.VISIBLE);
            noNetwork.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    v.setVisibility(View.GONE);
                    onloading.setVisibility(View.VISIBLE);
                    GetShareInfo(StringShareId);
                }
            });
        }

        @Override
        public void onStart(int what) {

        }

        @Override
        public void onFinish(int what) {

        }
    };

    /**
     * Opens a bottom dialog with an input field. name only picks the hint text, and id is stored
     * in replyId for PubCommentToShare. Each call creates a new Dialog.
     */
    public void showReplyDialog(Context context, String name, int id) {

        //创建一个布局
        View view = LayoutInflater.from(context).inflate(R.layout.layout_reply_view, null);
        //弹出系统键盘
        view.findFocus();

        final Dialog dialog = new Dialog(context, R.style.common_dialog);
        dialog.setContentView(view);
        dialog.show();

        // The send button is looked up in the inflated dialog view, not the activity, even though
        // the activity's bottom bar uses the same id.
        Button btn = (Button) view.findViewById(R.id.addReply);
        final EditText addedittext = (EditText) view.findViewById(R.id.addedittext1);
        if (name.equals("")) {
            addedittext.setHint("说点什么吧~");
        } else {
            addedittext.setHint("回复：" + name);
        }
        // replyId is set before any send can happen, so the request built on send carries this
        // dialog's target.
        replyId = id;
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String info = addedittext.getText().toString();
                // Only an exactly empty string is rejected. Text made of spaces is sent.
                if (info.equals("")) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "发送内容不能为空！");
                } else {
                    //发布评论
                    PubCommentToShare(info);
                    // The dialog closes as soon as the request is queued. The outcome is reported
                    // later by PubCommentToShareListener through a toast and a list reload.
                    dialog.dismiss();
                }

            }
        });
        // The decor view padding is cleared so that MATCH_PARENT width reaches the screen edges,
        // and the dialog is placed at the bottom.
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        //设置弹出的位置
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.gravity = Gravity.BOTTOM;
        wl.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
        // flags is assigned rather than combined, so FLAG_DIM_BEHIND replaces whatever flags the
        // window had.
        wl.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wl);

        //设置可以获取焦点
        addedittext.setFocusable(true);
        addedittext.setFocusableInTouchMode(true);
        // The field takes focus before showSoftInput, so the keyboard opens for this EditText.
        addedittext.requestFocus();
        //显示软键盘
        InputMethodManager inputMethodManager = (InputMethodManager) addedittext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(addedittext, 0);
    }

    /**
     * Type 3 marks a share comment, the same type GetComments uses to fetch the list.
     * comment_reply carries replyId: 0 for a top-level comment, otherwise the id of the comment
     * being answered.
     */
    private void PubCommentToShare(String comment_contents) {
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(Constant.URL_PUBCOMMENTTO, RequestMethod.POST);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        request.add("type", 3);
        request.add("id", StringShareId);
        request.add("comment_contents", comment_contents); //回复内容
        request.add("comment_reply", replyId);//为0等于主评论、回复他人的评论id


        request(1, request, PubCommentToShareListener, true, false);
    }

    private HttpListener<JSONObject> PubCommentToShareListener = new HttpListener<JSONObject>() {
        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            JSONObject jsonbject = response.get();
            try {

                int success = jsonbject.getInt("success");
                String msg = jsonbject.getString("message");

                if (success == 1) {
                    // On success the whole comment list is fetched again instead of inserting the
                    // new comment, so counts and rows come from the server.
                    GetComments();//刷新评论列表
                    ToastUtil.getShortToastByString(Myapplication.getContext(), msg);

                }

                if(success == -1){
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "您尚未登录，请先登录！");
                }

                if(success == 0){
                    ToastUtil.getShortToastByString(Myapplication.getContext(), msg);
                }

            }catch(JSONException e){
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

    /**
     * Fetches page 1 with a limit of 888, so all comments come in one request up to that many. The
     * list is replaced rather than paged.
     */
    private void GetComments() {
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(Constant.URL_GETCOMMENTS, RequestMethod.POST);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        request.add("type", 3);
        request.add("id", StringShareId);
        request.add("page", 1);
        request.add("limit", 888);

        request(1, request, GetCommentsListener, true, false);
    }

    private HttpListener<JSONObject> GetCommentsListener = new HttpListener<JSONObject>() {
        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            JSONObject jsonbject = response.get();
            try {

                int success = jsonbject.getInt("success");
                String msg = jsonbject.getString("message");


                if (success == 1) {

                    // page_total is the server's total count. It is shown as text and parsed into
                    // globalCommentNum, which the delete handler decrements.
                    String page_total = jsonbject.getString("page_total");
                    JSONArray mJsonArray = jsonbject.getJSONArray("data");

                    // An empty data array hides the list wrapper and shows the no-comments view,
                    // which opens the reply dialog when tapped.
                    if (mJsonArray.length() == 0) {
                        plListWrap.setVisibility(View.GONE);
                        no_more.setVisibility(View.VISIBLE);
                    } else {
                        plListWrap.setVisibility(View.VISIBLE);
                        no_more.setVisibility(View.GONE);
                    }
                    // A fresh list replaces the old one, and a new adapter is attached below, so
                    // the listeners built here index this list.
                    CommentArticleList = new ArrayList<>();

                    for (int i = 0; i < mJsonArray.length(); i++) {
                        JSONObject mJsonObject = mJsonArray.getJSONObject(i);
                        int comment_id = mJsonObject.getInt("comment_id");
                        String comment_userid = mJsonObject.getString("comment_userid");
                        String comment_username = mJsonObject.getString("comment_username");
                        String comment_contents = mJsonObject.getString("comment_contents");//评论内容
                        String comment_type = mJsonObject.getString("comment_type");
                        String comment_date = mJsonObject.getString("comment_date");
                        String comment_reply = mJsonObject.getString("comment_reply");
                        String comment_reply_for = mJsonObject.getString("comment_reply_for");
                        String comment_likes = mJsonObject.getString("comment_likes");
                        String headimg = mJsonObject.getString("headimg");
                        boolean comment_like = mJsonObject.getBoolean("comment_like");
                        String comment_reply_number = mJsonObject.getString("comment_reply_number");//评论的回复的总数

                        CommentArticle CommentArticle = new CommentArticle();
                        CommentArticle.setCommentId(comment_id);
                        CommentArticle.setCommentUserId(comment_userid);
                        CommentArticle.setCommentUserName(comment_username);
                        CommentArticle.setCommentContent(comment_contents);
                        CommentArticle.setCommentType(comment_type);
                        CommentArticle.setCommentDate(comment_date);
                        CommentArticle.setCommentReplyToSomeBodyId(comment_reply);
                        CommentArticle.setCommentReplyFor(comment_reply_for);
                        CommentArticle.setCommentLikes(comment_likes);
                        CommentArticle.setCommentHeadImg(headimg);
                        CommentArticle.setCommentILikeOrNot(comment_like);
                        CommentArticle.setCommentReplyNum(comment_reply_number);
                        CommentArticleList.add(CommentArticle);

                    }

                    globalCommentNum = Integer.parseInt(page_total);
                    totalCom.setText(page_total + " 评论");
                    // The badge style is set again on each fetch, then showTextBadge shows the
                    // total from page_total.
                    mAswToolbarBtn.getBadgeViewHelper().setBadgeTextSizeSp(9);
                    mAswToolbarBtn.getBadgeViewHelper().setBadgeGravity(BGABadgeViewHelper.BadgeGravity.RightTop);
                    mAswToolbarBtn.getBadgeViewHelper().setBadgePaddingDp(3);
                    mAswToolbarBtn.getBadgeViewHelper().setBadgeBgColorInt(Color.parseColor("#FF5551"));
                    mAswToolbarBtn.getBadgeViewHelper().setBadgeVerticalMarginDp(12);
                    mAswToolbarBtn.getBadgeViewHelper().setBadgeHorizontalMarginDp(0);
                    mAswToolbarBtn.showTextBadge("" + page_total);

                    // A new adapter and layout manager are created on every fetch, and all three
                    // item listeners are registered on the new adapter.
                    mAdapter = new NormalDetailCommentAdapter(PubShareDetailActivity.this);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(PubShareDetailActivity.this);
                    mRecy.setLayoutManager(layoutManager);
                    mRecy.setAdapter(mAdapter);

                    mAdapter.setOnItemClickListener(new NormalDetailCommentAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position, View v, RecyclerView.ViewHolder holder) {
                            // position indexes CommentArticleList, which is the same list later
                            // passed to setDatas, so the row maps to its data.
                            int comment_id = CommentArticleList.get(position).getCommentId();
                            String comment_username = CommentArticleList.get(position).getCommentUserName();
                            String comment_userid = CommentArticleList.get(position).getCommentUserId();

                            if (RegexUtils.checkMobile(comment_username)) {
                                comment_username = comment_username.replaceAll("(?<=\\d{3})\\d(?=\\d{3})", "*");
                            }
                            if ( config.loginSuccessStatus() == 1) {
                                // Compares the comment's author with the user id read fresh from
                                // preferences, not the cached userid field. Users cannot reply to
                                // their own comment.
                                if (comment_userid.equals(UserPreference.getInstance().getString("userid", null))) {
                                    ToastUtil.getShortToastByString(Myapplication.getContext(), "不能回复自己的评论！");
                                } else {
                                    showReplyDialog(PubShareDetailActivity.this, comment_username, comment_id);
                                }
                            } else {
                                dologin(PubShareDetailActivity.this);
                            }
                        }
                    });

                    mAdapter.setOnItemLongClickListener(new NormalDetailCommentAdapter.OnItemLongClickListener() {
                        @Override
                        public void onItemLongClick(View v, int pos) {
                            TextView textName = (TextView) v.findViewById(R.id.com_cont);
                            final int comment_id = CommentArticleList.get(pos).getCommentId();
                            // The row is remembered here because the delete reply arrives later,
                            // and DeleteCommentListener removes the row at this position.
                            delCommentPosition = pos;
                            final String fuzUserId = CommentArticleList.get(pos).getCommentUserId();
                            if (config.loginSuccessStatus() == 1) {
                                PubShareDetailActivity.this.delCommentLongClick(fuzUserId, comment_id, textName.getText().toString());
                            } else {
                                dologin(PubShareDetailActivity.this);
                            }
                        }
                    });

                    mAdapter.setOnItemZanClickListener(new NormalDetailCommentAdapter.OnItemZanClickListener() {
                        @Override
                        public void onItemZanClick(final int position, View v, RecyclerView.ViewHolder holder) {
                            int comment_id = CommentArticleList.get(position).getCommentId();
                            String comment_userid = CommentArticleList.get(position).getCommentUserId();
                            final boolean isILike = CommentArticleList.get(position).getCommentILikeOrNot();

                            final TextView zanBtn = (TextView) v.findViewById(R.id.likeBtnText);//获取现在的点赞数

                            // Cleared before each like request, so the pending update only acts if
                            // the reply for this click reports success.
                            do_like_status = false;

                            if ( config.loginSuccessStatus() == 1) {
                                // Type 3 targets a comment, so DoLikes routes the reply to
                                // DoLikesCommentsListener. That listener runs pendingLikeUpdate
                                // when it arrives, and the update is assigned right after the
                                // request is queued.
                                DoLikes(3, comment_id);//点赞评论
                                final CharSequence likes = zanBtn.getText();
                                String zanText = zanBtn.getText().toString();//获取点赞数
                                Pattern p = Pattern.compile("[^0-9]");
                                Matcher m = p.matcher(zanText);
                                // The like count is read back from the button text by removing
                                // every non-digit. For example, "12 赞" becomes "12", then 12.
                                final int count = Integer.parseInt(m.replaceAll("").trim());//提取int型数字
                                //服务器验证后执行
                                pendingLikeUpdate = new Runnable() {
                                    // This runs when DoLikesCommentsListener receives a
                                    // successful reply and has set do_like_status.
                                    public void run() {
                                        if (do_like_status) {
                                            // isILike and count are captured at click time. For
                                            // example, with count 12 and the comment not liked, a
                                            // success sets "13 赞" with the selected style. With it
                                            // already liked, a success sets "11 赞" and the plain
                                            // style. The stored flag is then flipped.
                                            if (isILike) {
                                                zanBtn.setBackgroundResource(R.drawable.outline_btn_zan);
                                                zanBtn.setTextColor(getResources().getColor(R.color.grey_zan));
                                                ToastUtil.getShortToastByString(Myapplication.getContext(), "取消点赞成功");
                                                zanBtn.setText((count - 1) + " 赞");
                                                CommentArticleList.get(position).setCommentILikeOrNot(false);
                                            } else {
                                                zanBtn.setBackgroundResource(R.drawable.outline_btn_zan_selected);
                                                zanBtn.setTextColor(getResources().getColor(R.color.red_zan));
                                                ToastUtil.getShortToastByString(Myapplication.getContext(), "点赞成功");
                                                zanBtn.setText((count + 1) + " 赞");
                                                CommentArticleList.get(position).setCommentILikeOrNot(true);
                                            }
                                        }
                                    }
                                };
                            } else {
                                dologin(PubShareDetailActivity.this);
                            }
                        }
                    });
                    // The data is handed to the adapter after all listeners are attached.
                    mAdapter.setDatas(CommentArticleList);
                }

                if(success == -1){
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "您尚未登录，请先登录！");
                }

            }catch(JSONException e){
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

    //长按评论：删除内容
    public void delCommentLongClick(final String fuzUserId, final int comment_id, final String commentText) {
        // The comment's author gets the mydelcom items, where item 0 copies and item 1 asks to
        // delete. Everyone else gets copycom, where item 0 copies. A null or empty userid always
        // gets the copy-only list.
        if (userid != null && !userid.equals("") && userid.equals(fuzUserId)) {
            new MaterialDialog.Builder(this)
                    .items(R.array.mydelcom)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            if (which == 0) {
                                onComClickCopy(commentText);
                            }
                            if (which == 1) {
                                deleteCommentCheck(comment_id);
                            }
                        }
                    })
                    .show();
        } else {
            new MaterialDialog.Builder(this)
                    .items(R.array.copycom)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            if (which == 0) {
                                onComClickCopy(commentText);
                            }
                        }
                    })
                    .show();
        }
    }

    //删除评论
    public void deleteCommentCheck(final int id) {
        // When not logged in, nothing happens. In the dialog the positive button is labelled
        // cancel, and the negative button, labelled delete, sends the deletion.
        if ( config.loginSuccessStatus() == 1) {
            new MaterialDialog.Builder(this)
                    .title(null)
                    .content("您确定删除这条评论？")
                    .positiveText("取消")
                    .positiveColorRes(R.color.blue_100)
                    .negativeColorRes(R.color.dark_text2)
                    .negativeText("删除")
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            deleteComment(id);
                        }
                    })
                    .show();
        }
    }

    //复制评论内容
    public void onComClickCopy(String item) {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        String label = getResources().getString(R.string.app_name);
        ClipData clipData = ClipData.newPlainText(label, item);
        cm.setPrimaryClip(clipData);
        ToastUtil.getShortToastByString(Myapplication.getContext(), "复制成功");
    }

    /**
     * Sends only the comment id. The toast is shown before the request, and the result is reported
     * by DeleteCommentListener.
     */
    private void deleteComment(int id) {
        ToastUtil.getShortToastByString(Myapplication.getContext(), "正在删除");
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(Constant.URL_DELETECOMMENT, RequestMethod.POST);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        request.add("id", id);

        request(1, request, DeleteCommentListener, true, false);
    }

    private HttpListener<JSONObject> DeleteCommentListener = new HttpListener<JSONObject>() {
        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            JSONObject jsonbject = response.get();
            try {

                int success = jsonbject.getInt("success");
                String msg = jsonbject.getString("message");

                if (success == 1) {
                    // The row and counters are updated after 300 ms on a Handler made in this
                    // callback. The count is decremented locally instead of refetched: for
                    // example, 5 becomes 4 in both the label and the badge.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            mAdapter.removeData(delCommentPosition);
                            globalCommentNum--;
                            totalCom.setText(globalCommentNum + " 评论");
                            mAswToolbarBtn.showTextBadge("" + globalCommentNum);
                        }
                    }, 300);
                    ToastUtil.getShortToastByString(Myapplication.getContext(), msg);
                }

                if(success == -1){
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "您尚未登录，请先登录！");
                }

                if(success == 0){
                    ToastUtil.getShortToastByString(Myapplication.getContext(), msg);
                }

            }catch(JSONException e){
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

    /**
     * flag selects both the type sent and the listener: 3 goes to DoLikesCommentsListener and 0 to
     * DoLikesShareListener. For any other flag the request is built but never sent.
     */
    private void DoLikes(int flag, int id) {
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(Constant.URL_DOLIKES, RequestMethod.POST);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        request.add("type", flag);
        request.add("id", id);

        if(flag == 3){
            request(1, request, DoLikesCommentsListener, true, false);
        }

        if(flag == 0){
            request(1, request, DoLikesShareListener, true, false);
        }

    }

    private HttpListener<JSONObject> DoLikesCommentsListener = new HttpListener<JSONObject>() {
        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            JSONObject jsonbject = response.get();
            try {

                int success = jsonbject.getInt("success");
                String msg = jsonbject.getString("message");

                // On success the flag is set first, because pendingLikeUpdate checks it, then the
                // update runs once and is cleared. On -1 or 0 the update is not run and keeps its
                // reference until the next like click replaces it.
                if (success == 1) {
                    do_like_status = true;
                    if (pendingLikeUpdate != null) {
                        pendingLikeUpdate.run();
                        pendingLikeUpdate = null;
                    }
                }

                if(success == -1){
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "您尚未登录，请先登录！");
                }

                if(success == 0){
                    ToastUtil.getShortToastByString(Myapplication.getContext(), msg);
                }

            }catch(JSONException e){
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

    private HttpListener<JSONObject> DoLikesShareListener = new HttpListener<JSONObject>() {
        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            JSONObject jsonbject = response.get();
            try {

                int success = jsonbject.getInt("success");
                String msg = jsonbject.getString("message");

                if (success == 1) {
                    // The button state is flipped locally from CareFlag. The reply's contents are
                    // not used to decide liked or not liked.
                    AddToCare();
                }

                if(success == -1){
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "您尚未登录，请先登录！");
                }

                if(success == 0){
                    ToastUtil.getShortToastByString(Myapplication.getContext(), msg);
                }

            }catch(JSONException e){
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

    /**
     * Toggles the share like display and CareFlag together, so the next toggle and the next reload
     * comparison start from the new state.
     */
    private void AddToCare() {
        if (CareFlag) {
            mAddTOCare.findViewById(R.id.CareBgNormal).setVisibility(View.VISIBLE);
            mAddTOCare.findViewById(R.id.CareBgSelected).setVisibility(View.GONE);
            ToastUtil.getShortToastByString(Myapplication.getContext(), "已取消赞");
            CareFlag = false;
        } else {
            mAddTOCare.findViewById(R.id.CareBgNormal).setVisibility(View.GONE);
            mAddTOCare.findViewById(R.id.CareBgSelected).setVisibility(View.VISIBLE);
            ToastUtil.getShortToastByString(Myapplication.getContext(), "已赞");
            CareFlag = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A species is posted only when the returned result code equals IDENTIFY and an Intent
        // came back. The parcelable extra is read under the key "IdentifyResultIntentData".
        if (resultCode == IDENTIFY && data != null) {
            SpeciesArticle speciesArticle = data.getParcelableExtra("IdentifyResultIntentData");
            PubIdentifyToShare(speciesArticle.getSpeciesid());
        }
    }

    /**
     * Shows a BottomEditTextPopWindow at offset 0,0 with no gravity, using the bottom bar view for
     * its window token.
     */
    public void createPopupReplyLayout() {
        mBottomEditTextPopWindow = new BottomEditTextPopWindow(this);
        mBottomEditTextPopWindow.showAtLocation(mBottomv, Gravity.NO_GRAVITY, 0, 0);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Always starts LoginActivity from this activity, whatever context is passed in.
     */
    public void dologin(Context context) {
        Intent i = new Intent(this, LoginActivity.class);
        startActivity(i);
    }

    @Override
    public void onScrollChanged(MyObservableScrollView _scrollView, int x, int y, int oldx, int oldy) {
    }


    @Override
    public void onBackPressedSupport() {
        // While the full-screen animator reports leaving, back uses the default handling.
        // Otherwise, back first animates the full-screen image out.
        if (views.fullAnimator.isLeaving()) {
            super.onBackPressedSupport();
        } else {
            views.fullAnimator.exit(true);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void onCreateOptionsMenuFullMode(Menu menu) {
        MenuItem download = menu.add(Menu.NONE, R.id.menu_download, Menu.NONE, "下载");
        download.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        download.setIcon(R.drawable.ic_toolbar_download);
    }

    /**
     * Only the download item is handled. It saves globalFullImage and returns true, and any other
     * item returns false.
     */
    private boolean onOptionsItemSelectedFullMode(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_download:
                ToastUtil.getShortToastByString(Myapplication.getContext(), "正在保存到本地");
                onDownLoad(globalFullImage);
                return true;
        }

        return false;
    }

    /**
     * DownLoadImageService is run on a plain new Thread, so the bitmap-success callback posts its
     * toast through runOnUiThread. File-success and failure callbacks show nothing.
     */
    private void onDownLoad(String uri) {
        DownLoadImageService service = new DownLoadImageService(getApplicationContext(),
                uri, new ImageDownLoadCallBack() {

            @Override
            public void onDownLoadSuccess(File file) {

            }

            @Override
            public void onDownLoadSuccess(Bitmap bitmap) {
                runOnUiThread(showSavedToast);
            }

            @Override
            public void onDownLoadFailed() {
                // 图片保存失败
            }

        });
        new Thread(service).start();
    }

    /**
     * Sets the viewer's zoom limits (max zoom 4, overzoom factor 2, gesture exit disabled), its
     * back icon and download menu, and a listener that follows the open and close animation.
     */
    private void initFullImageViews() {
        views.fullImage.getController().getSettings()
                .setFillViewport(true)
                .setExitEnabled(false)
                .setMaxZoom(4f)
                .setOverzoomFactor(2f);

        views.pagerToolbar.setNavigationIcon(R.drawable.ic_toolbar_back_white);
        views.pagerToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        onCreateOptionsMenuFullMode(views.pagerToolbar.getMenu());
        views.pagerToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                return onOptionsItemSelectedFullMode(menuItem);
            }
        });

        views.fullAnimator.addPositionUpdateListener(new ViewPositionAnimator.PositionUpdateListener() {
            @Override
            public void onPositionUpdate(float position, boolean isLeaving) {
                // The image is hidden only when the animation has fully closed while leaving, and
                // stays visible at every other step.
                views.fullImage.setVisibility(position == 0f && isLeaving ? View.INVISIBLE : View.VISIBLE);

                // position 0 means the viewer is closed, so the status bar uses dark icons over
                // the light page. Any other position switches to light icons over the dark viewer
                // background. Light status bar styling only applies on API 23 (M) and later.
                if (position == 0f) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        //设置状态栏黑色字体
                        LightStatusBarUtils.setLightStatusBar(PubShareDetailActivity.this, true);
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        //恢复状态栏白色字体
                        LightStatusBarUtils.setLightStatusBar(PubShareDetailActivity.this, false);
                    }
                }

                views.pagerBackground.setVisibility(position == 0f ? View.INVISIBLE : View.VISIBLE);
                // Background opacity follows the animation. For example, position 0.5 gives
                // (int)(255 × 0.5) = 127.
                views.pagerBackground.getBackground().setAlpha((int) (255 * position));

                views.pagerToolbar.setVisibility(position == 0f ? View.INVISIBLE : View.VISIBLE);
                // The toolbar fades with the same position value and is made invisible at 0.
                views.pagerToolbar.setAlpha(position);
            }
        });
    }

    private void openFullImage(int position) {
        // position is 1-based: position 1 reads the first entry of Bannerimages.
        final String url = Bannerimages.get(position - 1);

        GlideApp.with(views.fullImage.getContext()).load(url)
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(views.fullImage);
        // Zoom and pan state is reset before entering, so a previous zoom does not carry over.
        views.fullImage.getController().resetState();
        // The enter animation starts from views.banner, with animation enabled by the true
        // argument.
        views.fullAnimator.enter(views.banner, true);
    }

    /**
     * Holds the full-screen viewer's views. It must be built after setContentView, because the
     * constructor looks up views in the activity layout.
     */
    private class ViewHolder {

        final View banner;
        final GestureImageView fullImage;
        final View pagerBackground;
        final Toolbar pagerToolbar;
        final ViewPositionAnimator fullAnimator;

        ViewHolder(Activity activity) {

            banner = Views.find(activity, R.id.single_image_full);
            fullImage = Views.find(activity, R.id.single_image_full);
            pagerBackground = Views.find(activity, R.id.advanced_full_background);
            pagerToolbar = Views.find(activity, R.id.advanced_full_toolbar);

            // The animator comes from the gesture image view itself. Back handling and
            // initFullImageViews both drive the viewer through it.
            fullAnimator = fullImage.getPositionAnimator();
        }
    }


    /**
     * Sends the species chosen in IdentifyActivity with level 4, linked to the first image through
     * ShareImgId. ShareImgId is null until a share has loaded.
     */
    private void PubIdentifyToShare(String speciesid){
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(Constant.URL_UPIDENTIFY, RequestMethod.POST);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        request.add("level", 4);
        request.add("id", speciesid);
        request.add("link_id", ShareImgId);

        request(1, request, PubIdentifyToShareListener, true, false);
    }

    private HttpListener<JSONObject> PubIdentifyToShareListener = new HttpListener<JSONObject>() {
        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            JSONObject jsonbject = response.get();
            try {

                int success = jsonbject.getInt("success");
                String msg = jsonbject.getString("message");

                if (success == 1) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), msg);
                    // On success the identification list is fetched again, which also re-runs the
                    // comment fetch through GetIdentifyListener.
                    GetIdentify();
                }

                if(success == -1){
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "您尚未登录，请先登录！");
                }

                if(success == 0){
                    ToastUtil.getShortToastByString(Myapplication.getContext(), msg);
                }

            }catch(JSONException e){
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

    /**
     * Keyed by ShareImgId rather than the share id. Unlike the other requests here, no cache mode
     * is set, so NoHttp's default applies.
     */
    private void GetIdentify() {
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(Constant.URL_GETIDENTIFYLIST, RequestMethod.POST);
        request.add("id", ShareImgId);
        request(1, request, GetIdentifyListener, true, false);
    }

    private HttpListener<JSONObject> GetIdentifyListener = new HttpListener<JSONObject>() {
        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            JSONObject jsonbject = response.get();
            try {

                int success = jsonbject.getInt("success");
                String msg = jsonbject.getString("message");


                if (success == 1) {
                    // Comments are fetched as soon as the identify reply reports success or 0. A
                    // -1 reply shows the login hint and leaves the comments unloaded.
                    GetComments();
                    JSONArray mJsonArray = jsonbject.getJSONArray("data");

                    if (mJsonArray.length() == 0) {
                        jdListWrap.setVisibility(View.GONE);
                        no_jian_more.setVisibility(View.VISIBLE);
                    } else {
                        jdListWrap.setVisibility(View.VISIBLE);
                        no_jian_more.setVisibility(View.GONE);
                    }
                    IdentifyArticleList = new ArrayList<>();

                    // The total shown is the length of this reply's array, not a server-side total
                    // field.
                    int Totals = mJsonArray.length();

                    for (int i = 0; i < mJsonArray.length(); i++) {
                        JSONObject mJsonObject = mJsonArray.getJSONObject(i);
                        int ident_id = mJsonObject.getInt("ident_id");
                        String ident_uid = mJsonObject.getString("ident_uid");
                        String ident_memb = mJsonObject.getString("ident_memb");//认定人
                        String ident_name_zh = mJsonObject.getString("ident_name_zh");
                        String ident_name = mJsonObject.getString("ident_name");//认定结果
                        String ident_date = mJsonObject.getString("ident_date");//认定时间
                        String user_head = mJsonObject.getString("user_head");

                        IdentifyArticle IdentifyArticle = new IdentifyArticle();
                        IdentifyArticle.setIdentId(ident_id);
                        IdentifyArticle.setIdentUserId(ident_uid);
                        IdentifyArticle.setIdentUserName(ident_memb);
                        // The displayed result joins ident_name_zh and ident_name with one space.
                        IdentifyArticle.setIdentContent(ident_name_zh + " " + ident_name);
                        IdentifyArticle.setIdentDate(ident_date);
                        IdentifyArticle.setIdentHeadImg(user_head);
                        IdentifyArticleList.add(IdentifyArticle);

                    }

                    mAdapter2 = new NormalDetailIdentifyAdapter(PubShareDetailActivity.this);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(PubShareDetailActivity.this);
                    mRecyGetIdentifyList.setLayoutManager(layoutManager);
                    mRecyGetIdentifyList.setAdapter(mAdapter2);

                    mAdapter2.setOnItemClickListener(new NormalDetailIdentifyAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position, View v, RecyclerView.ViewHolder holder) {
                        }
                    });


                    // The row is stored so DeleteIdentListener can remove it. The owner check then
                    // happens in delIndentifyLongClick.
                    mAdapter2.setOnItemLongClickListener(new NormalDetailIdentifyAdapter.OnItemLongClickListener() {
                        @Override
                        public void onItemLongClick(View v, int pos) {
                            TextView textName = (TextView) v.findViewById(R.id.com_cont);
                            final int ident_id = IdentifyArticleList.get(pos).getIdentId();
                            delIdentifyPosition = pos;
                            final String ident_uid = IdentifyArticleList.get(pos).getIdentUserId();
                            if (config.loginSuccessStatus() == 1) {
                                PubShareDetailActivity.this.delIndentifyLongClick(ident_uid, ident_id, textName.getText().toString());
                            } else {
                                dologin(PubShareDetailActivity.this);
                            }
                        }
                    });
                    mAdapter2.setDatas(IdentifyArticleList);
                    // Seeded from the adapter after setDatas, so later deletions can recompute it
                    // from the adapter count.
                    globalIdentifyNum = mAdapter2.getItemCount();
                    totalIdent.setText(Totals + " 鉴定");
                    mJianToolbarBtn.getBadgeViewHelper().setBadgeTextSizeSp(9);
                    mJianToolbarBtn.getBadgeViewHelper().setBadgeGravity(BGABadgeViewHelper.BadgeGravity.RightTop);
                    mJianToolbarBtn.getBadgeViewHelper().setBadgePaddingDp(3);
                    mJianToolbarBtn.getBadgeViewHelper().setBadgeBgColorInt(Color.parseColor("#FF5551"));
                    mJianToolbarBtn.getBadgeViewHelper().setBadgeVerticalMarginDp(12);
                    mJianToolbarBtn.getBadgeViewHelper().setBadgeHorizontalMarginDp(0);
                    mJianToolbarBtn.showTextBadge("" + Totals);
                }

                if(success == -1){
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "您尚未登录，请先登录！");
                }

                // A success-0 reply still continues the chain to the comment list. No identify
                // views are changed.
                if(success == 0){
                    GetComments();
                }

            }catch(JSONException e){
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

    //长按鉴定：删除内容
    public void delIndentifyLongClick(final String ident_uid, final int ident_id, final String identifyText) {
        // Mirrors the comment long-press: the owner gets mydelident, where item 0 copies and item
        // 1 asks to delete, and others get copycom with copy only.
        if (userid != null && !userid.equals("") && userid.equals(ident_uid)) {
            new MaterialDialog.Builder(this)
                    .items(R.array.mydelident)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            if (which == 0) {
                                onIdentClickCopy(identifyText);
                            }
                            if (which == 1) {
                                deleteIdentifyCheck(ident_id);
                            }
                        }
                    })
                    .show();
        } else {
            new MaterialDialog.Builder(this)
                    .items(R.array.copycom)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            if (which == 0) {
                                onIdentClickCopy(identifyText);
                            }
                        }
                    })
                    .show();
        }
    }

    //删除鉴定
    public void deleteIdentifyCheck(final int ident_id) {
        // As with comments, the negative button labelled delete sends the deletion, and nothing
        // happens when not logged in.
        if ( config.loginSuccessStatus() == 1) {
            new MaterialDialog.Builder(this)
                    .title(null)
                    .content("您确定删除这条鉴定？")
                    .positiveText("取消")
                    .positiveColorRes(R.color.blue_100)
                    .negativeColorRes(R.color.dark_text2)
                    .negativeText("删除")
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            deleteIdentify(ident_id);
                        }
                    })
                    .show();
        }
    }

    //复制鉴定内容
    public void onIdentClickCopy(String item) {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        String label = getResources().getString(R.string.app_name);
        ClipData clipData = ClipData.newPlainText(label, item);
        cm.setPrimaryClip(clipData);
        ToastUtil.getShortToastByString(Myapplication.getContext(), "复制成功");
    }

    /**
     * Sends only the identification id. The toast appears before the request, and the result is
     * handled by DeleteIdentListener.
     */
    private void deleteIdentify(int identid) {
        ToastUtil.getShortToastByString(Myapplication.getContext(), "正在删除");
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(Constant.URL_DELETEIDENTIFY, RequestMethod.POST);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        request.add("id", identid);

        request(1, request, DeleteIdentListener, true, false);
    }

    private HttpListener<JSONObject> DeleteIdentListener = new HttpListener<JSONObject>() {
        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            JSONObject jsonbject = response.get();
            try {

                int success = jsonbject.getInt("success");
                String msg = jsonbject.getString("message");

                if (success == 1) {
                    // The row is removed at once and the count recomputed from the adapter. The
                    // labels follow after 300 ms. For example, deleting the last of one row gives
                    // 0, which hides the list and shows the empty view.
                    mAdapter2.removeData(delIdentifyPosition);
                    globalIdentifyNum = mAdapter2.getItemCount();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            totalIdent.setText(globalIdentifyNum + " 鉴定");
                            mJianToolbarBtn.showTextBadge("" + globalIdentifyNum);
                            if (mAdapter2.getItemCount() == 0) {
                                jdListWrap.setVisibility(View.GONE);
                                no_jian_more.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 300);

                    ToastUtil.getShortToastByString(Myapplication.getContext(), msg);
                }

                if(success == -1){
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "您尚未登录，请先登录！");
                }

                if(success == 0){
                    // A success-0 reply shows the server message with a note telling the user to
                    // refresh the page and try again.
                    ToastUtil.getShortToastByString(Myapplication.getContext(), msg+"（如果删除失败，请刷新页面再进行删除即可）");
                }

            }catch(JSONException e){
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

    private void initShareToMedia(){
    }

    /**
     * Posted to the UI thread by the download callback, which runs on the background download
     * thread.
     */
    Runnable showSavedToast =new Runnable() {
        @Override
        public void run() {
            ToastUtil.getShortToastByString(Myapplication.getContext(), "保存到本地成功");
        }
    };

    /**
     * Set in initView from the launching intent's extra and read by every request and retry on
     * this screen.
     */
    private String StringShareId;
    @Override
    public void finish () {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // super.onDestroy() runs first, then Glide's in-memory cache is cleared.
        GlideApp.get(this).clearMemory();
    }
}
