/*
 * Shows the details of one event record, whose id comes from the intent extra "record_id". After a
 * 220 ms delay it sets up the web view and posts a detail request. The response listener then
 * fills the text views, the images, an HTML description and a horizontal avatar strip, rebuilds
 * the owner-only popup menu and sets the join button, whose action is kept in btnType. Menu and
 * button choices lead to edit, close/open, delete, join or cancel flows; successful requests
 * either reload the details or finish the screen. Scroll offsets from the ObservableScrollView
 * drive translateView, which moves the header, title and fab and fades in the toolbar colour. Bus
 * events from other screens also trigger a reload or a close.
 */
package com.dranono.android.kunappcollect;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.liqi.nohttputils.RxNoHttpUtils;
import com.liqi.nohttputils.interfa.OnIsRequestListener;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.dranono.android.kunappcollect.adapter.BaseRecyclerAdapter;
import com.dranono.android.kunappcollect.adapter.RecyclerViewHolder;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.ui.view.CommonListPopupWindow;
import com.dranono.android.kunappcollect.ui.view.CustomToolbarView;
import com.dranono.android.kunappcollect.ui.view.MyWebView;
import com.dranono.android.kunappcollect.ui.view.observableScrollView.ObservableScrollView;
import com.dranono.android.kunappcollect.ui.view.observableScrollView.ObservableScrollViewCallbacks;
import com.dranono.android.kunappcollect.ui.view.observableScrollView.ScrollState;
import com.dranono.android.kunappcollect.ui.view.observableScrollView.ScrollUtils;
import com.dranono.android.kunappcollect.utils.AndroidBottomSoftBar;
import com.dranono.android.kunappcollect.utils.CommonUtils;
import com.dranono.android.kunappcollect.utils.DateUtil;
import com.dranono.android.kunappcollect.utils.DecorUtils;
import com.dranono.android.kunappcollect.utils.DensityUtil;
import com.dranono.android.kunappcollect.utils.LightStatusBarUtils;
import com.dranono.android.kunappcollect.utils.ToastUtil;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ObservableScrollViewCallbacks so that mScrollView reports its offsets to
 * onScrollChanged. The view fields are bound in intView, and the data fields are filled by the
 * detail response.
 */
public class ActivityShowDetailActivity extends CommonActivity implements ObservableScrollViewCallbacks {


    /**
     * Status bar height in pixels. It is used as the toolbar wrapper's top padding and in the
     * title offset inside translateView.
     */
    private int StratusBarHeight;
    private View CtoolbarWrap;
    private CustomToolbarView Ctoolbar;
    /**
     * Status bar plus measured toolbar height. It is set only in the global-layout callback, so it
     * is 0 until the first layout, and it caps the scroll value in onScrollChanged.
     */
    private int topTitBarHeight;

    private ImageView overlayImageView;
    private View overlayWarp;
    private ObservableScrollView mScrollView;
    private View mTitleView;
    private View mFab;
    private int mFlexibleSpaceShowFabOffset;
    /**
     * Header height in pixels, 240dp converted in intView. Every header offset in translateView is
     * measured from it.
     */
    private int mFlexibleSpaceImageHeight;
    private int mActionBarSize;
    private int mFabMargin;
    /**
     * Starts false to match the zero scale given to the fab in intView. showFab and hideFab flip
     * it so an animation starts only when the state really changes.
     */
    private boolean mFabIsShown;
    private static final float MAX_TEXT_SCALE_DELTA = 0.3f;
    private TextView timeOfenrollText;
    private TextView timeOfGatherText;
    private TextView GatheringPlace;
    private TextView DestinationPlace;
    private TextView editTitle;
    private TextView needPeopleNum;
    private TextView costNum;
    private TextView dayNum;
    private TextView insuranceReq;
    private TextView trafficText;
    private TextView UserName;
    private ImageView avater_pic;
    private TextView enrollProgress;
    private TextView subtitle;
    private View overlayBg;
    private View gradient_bg_black;
    private CommonListPopupWindow commonPopupWindow;
    /**
     * Record id from the intent, or -1 when the extra is absent, in which case nothing is loaded.
     * It is sent as "id" for the detail and delete requests and used in the comment URL and the
     * enroll-list intent.
     */
    private int mRecordItemId;
    private MyWebView mWebView;  //webview内容
    private View onloading;
    private View noNetwork;
    private TextView joinControlBtn;
    private View Act_comment;
    private RecyclerView member_recy;
    private BaseRecyclerAdapter mAdapter;
    private View noContent;
    private View more_member;
    private TextView allEnrollNum;
    private TextView confirmEnrollNum;
    private View userListView;
    private String userId;
    private TextView indent_req;
    private ImageView ident_icon_b;
    private TextView ident_text_b;

    private int mode;   //模式
    /**
     * Owner menu labels, cleared and rebuilt on every detail response. For anyone but the owner it
     * stays empty, so the toolbar's right button shows a toast instead of the popup.
     */
    private List<String> PopupWindowList = new ArrayList();
    /**
     * Set from act_is_ident in each detail response and read by joinControl at click time.
     */
    private boolean IdentUserReq = false; //是否只限认证用户
    /**
     * This same list object is handed to the adapter in initMemberRecy. The detail response
     * therefore clears and refills it in place and then calls notifyDataSetChanged.
     */
    private List<String> menberAvatarList = new ArrayList<String>(); //参加活动的头像列表
    /**
     * Owner's user id from the response, 0 until the first load. It is compared with userId to
     * decide whether the menu is shown, and it is passed on to the enroll list.
     */
    private int act_user_id = 0;
    /**
     * Visibility flag from the response, defaulting to 1; 0 means closed. The close dialog text,
     * the close toast and the menu label all switch on it.
     */
    private int act_show = 1;
    /**
     * Server-side id from the response, 0 until loaded. The close and cancel requests send this
     * value, while delete and detail send mRecordItemId.
     */
    private int act_id;
    /**
     * Set only by the detail response; a click while it is -1 does nothing.
     */
    private int btnType = -1;  //按钮功能类型  0.加入 1.取消加入 -1.无功能
    /**
     * Runs the delayed load. Its pending callbacks are removed in onDestroy.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_show_detail);
        AndroidBottomSoftBar.assistActivity(findViewById(android.R.id.content));
        EventBus.getDefault().register(this);
        userId = UserPreference.getInstance().getString("userid", "0");
        // A null or empty stored id becomes "0" so that the Integer.parseInt calls in the detail
        // listener always get digits rather than an empty string.
        if (userId == null || userId.equals("")) {
            userId = "0";
        }
        intView();
    }

    /**
     * Reads the extras, binds the views, wires up the toolbar, the scroll callbacks and the click
     * listeners, and schedules the first load when a valid record id was passed.
     */
    private void intView() {
        Intent intent = getIntent();
        if (intent != null) {
            // Both extras default to -1 when they are missing.
            mRecordItemId = intent.getIntExtra("record_id", -1);
            mode = intent.getIntExtra("mode", -1);
        }
        StratusBarHeight = DecorUtils.getStratusBarHeight(this);
        CtoolbarWrap = findViewById(R.id.CtoolbarWrap);
        Ctoolbar = (CustomToolbarView) findViewById(R.id.Ctoolbar);
        initCustomToolbarNav(Ctoolbar, "活动详细");
        // The title starts invisible; translateView raises its alpha as the scroll approaches the
        // header height.
        Ctoolbar.getTitleView().setAlpha(0);
        Ctoolbar.getTitleView().getPaint().setFakeBoldText(true);
        // Padding by the status bar height keeps the toolbar content below the status bar.
        CtoolbarWrap.setPadding(0, StratusBarHeight, 0, 0);
        Ctoolbar.setClickCallback(new CustomToolbarView.ClickCallback() {
            @Override
            public void onBackClick() {
                onBackPressedSupport();
            }

            @Override
            public void onRight1Click() {
            }

            @Override
            public void onRight2Click() {
                // The popup is created only by the detail response, so until then the list is
                // empty and this branch avoids touching the still-null commonPopupWindow.
                if (PopupWindowList.size() > 0) {
                    View rightView2 = Ctoolbar.getRightView2();
                    commonPopupWindow.showPopupWindow(rightView2, DensityUtil.dp2px(5), -DensityUtil.dp2px(5));
                } else {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "暂无菜单");
                }

            }
        });


        // For example, at a density of 3 this is 720 px.
        mFlexibleSpaceImageHeight = DensityUtil.dp2px(240);
        mFlexibleSpaceShowFabOffset = getResources().getDimensionPixelSize(R.dimen.flexible_space_show_fab_offset);
        mActionBarSize = getActionBarSize();


        overlayImageView = (ImageView) findViewById(R.id.overlayImageView);
        overlayWarp = findViewById(R.id.overlayWarp);
        mScrollView = (ObservableScrollView) findViewById(R.id.scroll);
        mScrollView.setScrollViewCallbacks(this);
        mTitleView = findViewById(R.id.mTitleView);
        member_recy = (RecyclerView) findViewById(R.id.member_recy);
        mFab = findViewById(R.id.fab);
        timeOfenrollText = (TextView) findViewById(R.id.timeOfenrollText);
        timeOfGatherText = (TextView) findViewById(R.id.timeOfGatherText);
        insuranceReq = (TextView) findViewById(R.id.insuranceReq);
        trafficText = (TextView) findViewById(R.id.trafficText);
        GatheringPlace = (TextView) findViewById(R.id.GatheringPlace);
        DestinationPlace = (TextView) findViewById(R.id.DestinationPlace);
        editTitle = (TextView) findViewById(R.id.editTitle);
        needPeopleNum = (TextView) findViewById(R.id.needPeopleNum);
        costNum = (TextView) findViewById(R.id.costNum);
        dayNum = (TextView) findViewById(R.id.dayNum);


        UserName = (TextView) findViewById(R.id.UserName);
        avater_pic = (ImageView) findViewById(R.id.avater_pic);
        enrollProgress = (TextView) findViewById(R.id.enrollProgress);
        subtitle = (TextView) findViewById(R.id.subtitle);
        overlayBg = findViewById(R.id.overlayBg);
        gradient_bg_black = findViewById(R.id.gradient_bg_black);
        joinControlBtn = (TextView) findViewById(R.id.joinControlBtn);
        Act_comment = findViewById(R.id.Act_comment);
        noContent = findViewById(R.id.noContent);
        more_member = findViewById(R.id.more_member);
        allEnrollNum = (TextView) findViewById(R.id.allEnrollNum);
        confirmEnrollNum = (TextView) findViewById(R.id.confirmEnrollNum);
        userListView = findViewById(R.id.userListView);
        indent_req = (TextView) findViewById(R.id.indent_req);
        ident_icon_b = (ImageView) findViewById(R.id.ident_icon_b);
        ident_text_b = (TextView) findViewById(R.id.ident_text_b);


        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        mFabMargin = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        // The fab starts fully scaled down; showFab later scales it up to 1.
        ViewHelper.setScaleX(mFab, 0);
        ViewHelper.setScaleY(mFab, 0);
        // Runs after layout, once the toolbar has a measured height, so topTitBarHeight is real.
        // It then places the header views for a scroll offset of 0.
        ScrollUtils.addOnGlobalLayoutListener(mScrollView, new Runnable() {
            @Override
            public void run() {
                topTitBarHeight = StratusBarHeight + Ctoolbar.getMeasuredHeight();
                onScrollChanged(0, false, false);
            }
        });


        //webview设置
        noNetwork = findViewById(R.id.noNetwork);
        onloading = findViewById(R.id.onloading);
        mWebView = (MyWebView) findViewById(R.id.webview);


        joinControlBtn.setOnClickListener(clickListener);
        Act_comment.setOnClickListener(clickListener);
        more_member.setOnClickListener(clickListener);
        userListView.setOnClickListener(clickListener);

        // With no record id, no web view setup, request or adapter creation happens.
        if (mRecordItemId != -1) {
            //延时220毫秒执行
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //优先使用缓存
                    mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

                    // The client is set before getActivityDetail, so any content loaded from the
                    // response goes through it.
                    mWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            // Clicked links load inside this same web view; returning true marks
                            // the URL as handled here.
                            view.loadUrl(url);
                            return true;
                        }

                        @Override
                        public void onPageFinished(WebView webView, String s) {
                            super.onPageFinished(webView, s);
                            // An UNSPECIFIED spec with size 0 lets the web view measure its full
                            // content height once the page finishes, so it can grow inside the
                            // scroll view.
                            int w = View.MeasureSpec.makeMeasureSpec(0,
                                    View.MeasureSpec.UNSPECIFIED);
                            int h = View.MeasureSpec.makeMeasureSpec(0,
                                    View.MeasureSpec.UNSPECIFIED);
                            //重新测量
                            mWebView.measure(w, h);
                        }
                    });
                    // mAdapter is assigned right after the request is posted. The response
                    // listener calls mAdapter.notifyDataSetChanged, so it relies on the adapter
                    // being set by the time the response is handled.
                    getActivityDetail();
                    initMemberRecy();
                }
            }, 220);
        }
    }

    //把内容包装成完整的html页面
    private String getHtmlData(String bodyHTML) {
        // The viewport meta sizes the page to the device width and turns off user zoom. The style
        // clears the body margin and limits images under .child-is-picture to the full width. For
        // example, "<p>hi</p>" becomes head + "<p>hi</p>" + "</body></html>".
        String head = "<html><head><meta name='viewport' content='width=device-width, initial-scale=1.0, user-scalable=no'> <style>body {margin: 0; padding: 0 }.child-is-picture img{padding:0px,margin:0px;max-width:100%; width:auto; height:auto;}</style></head><body>";
        String end = "</body></html>";
        return head + bodyHTML + end;
    }

    /**
     * Builds the horizontal avatar strip over menberAvatarList. Positions 0 to 8 use the avatar
     * layout and load an image; later positions use the dot layout and bind nothing.
     */
    private void initMemberRecy() {
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        member_recy.setLayoutManager(llm);
        mAdapter = new BaseRecyclerAdapter<String>(this, menberAvatarList) {
            @Override
            public void bindData(RecyclerViewHolder holder, int position, String item) {

                //可显示头像的用户图标
                if (position < 9) {
                    String replacedUrl = item;
                    // The detail listener has already appended this suffix for that host, so the
                    // contains check keeps it from being added twice. For example, "a.jpg!100ZFX"
                    // passes through unchanged.
                    if (item.contains("files.photo-store.example") && !item.contains("!100ZFX")) {
                        replacedUrl = replacedUrl + "!100ZFX";
                    }
                    GlideApp.with(holder.getImageView(R.id.addPicItemImg).getContext())
                            .load(replacedUrl)
                            .centerCrop()
                            .into(holder.getImageView(R.id.addPicItemImg));
                }
            }


            @Override
            public int getItemLayoutId(int viewType) {
                // TYPE_DOT selects the dot layout; TYPE_NORMAL, and any other type, selects the
                // avatar layout.
                switch (viewType) {
                    case TYPE_DOT:
                        return R.layout.item_member_dot;
                    default:
                        return R.layout.item_member_list;
                }

            }

            private static final int TYPE_DOT = 1; // 和头像重叠的小圆点
            private static final int TYPE_NORMAL = 2; // 可显示出来参加活动的人的头像

            @Override
            public int getItemViewType(int position) {
                // For example, with 12 avatars, positions 0 to 8 are TYPE_NORMAL and positions 9
                // to 11 are TYPE_DOT.
                if (position < 9) {
                    return TYPE_NORMAL;
                }
                return TYPE_DOT;
            }

        };
        mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }
        });
        mAdapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
            }
        });

        member_recy.setAdapter(mAdapter);
        member_recy.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // A negative right offset of 8dp makes each of the first nine avatars overlap the
                // next one. The last item, and every dot item, gets no offset. With 3 avatars,
                // positions 0 and 1 are shifted and position 2 is not.
                if (parent.getChildAdapterPosition(view) != menberAvatarList.size() - 1) { //头像之间重叠显示
                    if (parent.getChildAdapterPosition(view) < 9)
                        outRect.right = -DensityUtil.dp2px(ActivityShowDetailActivity.this, 8);
                }
            }
        });

        //配置recyclerView的动画
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_slide_right);
        // The slide-right layout animation plays when the items are laid out.
        member_recy.setLayoutAnimation(controller);
    }

    /**
     * One listener serves four views and dispatches on the view id. The two member views share one
     * branch.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.joinControlBtn:
                    int cbtnType = btnType;
                    // At most one of these branches runs because btnType holds a single value; -1
                    // falls through and does nothing.
                    if (btnType == 0) {
                        joinControl();
                    }
                    if (btnType == 1) {
                        cancelControl();
                    }
                    break;
                case R.id.Act_comment:
                    Intent Act_comment_intent = new Intent(ActivityShowDetailActivity.this, CommonBrowserPageActivity.class);
                    // For example, record 42 gives the comment URL constant followed by
                    // "/7/id/42".
                    Act_comment_intent.putExtra("mBoundUrl", Constant.URL_GETCLOUDLEAVEMESSAGEDETAIL + "/7/id/" + mRecordItemId);
                    Act_comment_intent.putExtra("mBoundTit", "活动评论");
                    startActivity(Act_comment_intent);
                    break;
                case R.id.userListView:
                case R.id.more_member:
                    // Passes both the record id and the owner id to the enroll list.
                    Intent intent = new Intent(ActivityShowDetailActivity.this, Activity_Enroll_List_Activity.class);
                    intent.putExtra("record_id", mRecordItemId);
                    intent.putExtra("act_user_id", act_user_id);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Joining is allowed when the event is open to all users, or when the stored "uservalidated"
     * value is 1; that value defaults to 0 when unset. For example, if IdentUserReq is true and
     * validated is 0, only the toast is shown. The fill form receives mRecordItemId under the key
     * "act_id".
     */
    private void joinControl() {
        int validated = UserPreference.getInstance().getInt("uservalidated", 0);
        boolean isValidated = false;
        if (!IdentUserReq || validated == 1) {
            isValidated = true;
        }
        if (isValidated) {
            Intent intent = new Intent(this, JoinActivityFillDataActivity.class);
            intent.putExtra("act_id", mRecordItemId);
            startActivity(intent);
        } else {
            ToastUtil.getShortToastByString(Myapplication.getContext(), "该活动只有认证用户才能加入");
        }
    }

    /**
     * Closing and reopening post to the same close URL with act_id; only the dialog text depends
     * on act_show. With act_show 0 the event counts as closed, so the dialog asks whether to open
     * it. The result goes to closeOnIsRequestListener.
     */
    private void closeActivity() {
        String dialogContent = "您确定关闭该活动吗？";
        if (act_show == 0) {
            dialogContent = "您确定开放该活动吗？";
        }
        new MaterialDialog.Builder(this)
                .title("提示")
                .content(dialogContent)
                .positiveText("确定")
                .positiveColorRes(R.color.error_color)
                .negativeColorRes(R.color.colorPrimary)
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        // Signing the request with this activity ties it to the
                        // RxNoHttpUtils.cancel call in onDestroy.
                        RxNoHttpUtils.rxNohttpRequest()
                                .post()
                                .setSign(ActivityShowDetailActivity.this)
                                .url(Constant.URL_CLOSEACTIVITY)
                                .addParameter("id", act_id)
                                .builder(JSONObject.class, closeOnIsRequestListener)
                                .requestRxNoHttp();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();

    }

    //取消报名
    private void cancelControl() {
        // Asks for confirmation, then posts the cancel request with act_id;
        // cancelOnIsRequestListener handles the result.
        new MaterialDialog.Builder(this)
                .title("提示")
                .content("您确定取消报名吗？")
                .positiveText("确定")
                .positiveColorRes(R.color.error_color)
                .negativeColorRes(R.color.colorPrimary)
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        RxNoHttpUtils.rxNohttpRequest()
                                .post()
                                .setSign(ActivityShowDetailActivity.this)
                                .url(Constant.URL_CANCELJOINACTIVITY)
                                .addParameter("id", act_id)
                                .builder(JSONObject.class, cancelOnIsRequestListener)
                                .requestRxNoHttp();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();

    }

    /**
     * Works by index because the owner's list is built in the fixed order edit, close/open,
     * delete. Each branch runs only when CommonUtils.checkNetAndLogin returns true, and the popup
     * is dismissed on every path.
     */
    private AdapterView.OnItemClickListener PopuwindowItemsOnClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            if (CommonUtils.checkNetAndLogin(ActivityShowDetailActivity.this)) {
                if (i == 0) {
                    Intent intent = new Intent(ActivityShowDetailActivity.this, PubActivitiyPageActivity.class);
                    intent.putExtra("record_id", mRecordItemId);
                    // Opens the publish page in config.CHECK_MODE for this record.
                    intent.putExtra("mode", config.CHECK_MODE);
                    startActivity(intent);
                }
                if (i == 1) {
                    closeActivity();
                }
                if (i == 2) {
                    delRecord();
                }
            } else {
                ToastUtil.getShortToastByString(Myapplication.getContext(), "无网或非登录状态下不能使用此功能");
            }
            commonPopupWindow.dismiss();
        }
    };

    /**
     * Reads "success" and "message": 1 means done, -1 means not logged in, 0 shows the server
     * message. A missing key throws JSONException, which is caught and printed, and then no toast
     * is shown.
     */
    private OnIsRequestListener<JSONObject> closeOnIsRequestListener = new OnIsRequestListener<JSONObject>() {
        @Override
        public void onNext(JSONObject resulet) {
            try {
                int success = resulet.getInt("success");
                String message = resulet.getString("message");
                if (success == 1) {
                    // act_show still holds the value from before this request here, because
                    // getActivityDetail below only reloads it asynchronously.
                    String toastMsg = "活动关闭成功？";
                    if (act_show == 0) {
                        toastMsg = "活动开放成功？";
                    }
                    ToastUtil.getShortToastByString(Myapplication.getContext(), toastMsg);
                    // Reloading refreshes act_show, the menu label and the button state so they
                    // match the new visibility.
                    getActivityDetail();
                }
                if (success == -1) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "您尚未登录，请先登录！");
                }
                if (success == 0) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), message);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        @Override
        public void onError(Throwable t) {

        }
    };


    /**
     * Uses the same success codes as the close listener. On success it shows the server message
     * and reloads, so the button leaves its cancel state.
     */
    private OnIsRequestListener<JSONObject> cancelOnIsRequestListener = new OnIsRequestListener<JSONObject>() {
        @Override
        public void onNext(JSONObject resulet) {
            try {
                int success = resulet.getInt("success");
                String message = resulet.getString("message");
                if (success == 1) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), message);
                    getActivityDetail();
                }
                if (success == -1) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "您尚未登录，请先登录！");
                }
                if (success == 0) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), message);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        @Override
        public void onError(Throwable t) {

        }
    };

    /**
     * On success it posts "delActivitySuccess" to the bus and finishes. Because this activity is
     * registered, its own onPostEvent also receives the event and finishes too.
     */
    private OnIsRequestListener<JSONObject> delOnIsRequestListener = new OnIsRequestListener<JSONObject>() {
        @Override
        public void onNext(JSONObject resulet) {
            Log.d("yyyyyyyyyyyyyyyyy", new Gson().toJson(resulet));
            try {
                int success = resulet.getInt("success");
                String message = resulet.getString("message");
                if (success == 1) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "删除成功");
                    EventBus.getDefault().post(new PostEvent("delActivitySuccess"));
                    finish();
                }
                if (success == -1) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "您尚未登录，请先登录！");
                }
                if (success == 0) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), message);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        @Override
        public void onError(Throwable t) {

        }
    };

    /**
     * Handles the detail response. Fields are read with JSONObject getters, which throw
     * JSONException on a missing key; the catch then skips every later step, so views keep their
     * earlier values. act_id and act_show may already have been updated by that point.
     */
    private OnIsRequestListener<JSONObject> getObjectOnIsRequestListener = new OnIsRequestListener<JSONObject>() {
        @Override
        public void onNext(JSONObject jsonObject) {
            Log.d("8888888888888", new Gson().toJson(jsonObject));
            try {
                int success = jsonObject.getInt("success");
                String message = jsonObject.getString("message");
                if (success == 1) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    String act_title = data.getString("act_title");
                    act_id = data.getInt("act_id");
                    String act_images = data.getString("act_images");
                    // Both times are multiplied by 1000 below before formatting, so they are
                    // treated as seconds.
                    long act_start_date = data.getLong("act_start_date");
                    long act_end_date = data.getLong("act_end_date");
                    String act_desc = data.getString("act_desc");
                    int act_is_ident = data.getInt("act_is_ident");
                    int act_need_members = data.getInt("act_need_members");
                    String act_start_place = data.getString("act_start_place");
                    String act_to_place = data.getString("act_to_place");
                    int act_need_days = data.getInt("act_need_days");
                    int act_need_money = data.getInt("act_need_money");
                    String act_insurance = data.getString("act_insurance");
                    String act_traffic = data.getString("act_traffic");
                    String user_nickname = data.getString("user_nickname");
                    String user_ico = data.getString("user_ico");
                    int act_status = data.getInt("act_status");
                    act_show = data.getInt("act_show");
                    JSONArray act_enroll = data.getJSONArray("act_enroll");
                    act_user_id = data.getInt("act_user_id");

                    // Only the owner gets menu items. Their order (edit, then close or open, then
                    // delete) is what PopuwindowItemsOnClick indexes into.
                    PopupWindowList.clear();
                    // With userId defaulting to "0", a user without a stored id matches an owner
                    // only when act_user_id is also 0.
                    if (Integer.parseInt(userId) == act_user_id) {
                        String[] StringConfig = {
                                "修改",
                                "关闭",
                                "删除",

                        };
                        PopupWindowList.add(StringConfig[0]);
                        // act_show 1 adds the close label and 0 adds the open label; any other
                        // value adds neither, leaving two items.
                        if (act_show == 1)
                            PopupWindowList.add(StringConfig[1]);
                        if (act_show == 0)
                            PopupWindowList.add("开放");
                        PopupWindowList.add(StringConfig[2]);
                    }
                    // A new popup is built from the current list on each response.
                    commonPopupWindow = new CommonListPopupWindow(ActivityShowDetailActivity.this, ""
                            , PopupWindowList, PopuwindowItemsOnClick, 0);

                    // Sets the button from act_status: 1 allows joining (btnType 0), while 2 and 3
                    // show text only (btnType -1). A status outside 1 to 3 leaves the button and
                    // btnType as the previous response set them.
                    if (act_status == 2) {
                        btnType = -1;
                        joinControlBtn.setText("活动集合中");
                        joinControlBtn.setBackgroundResource(R.drawable.btn_block_green);
                    }
                    if (act_status == 1) {
                        btnType = 0;
                        joinControlBtn.setText("立即报名");
                        joinControlBtn.setBackgroundResource(R.drawable.btn_block_green);
                    }
                    if (act_status == 3) {
                        btnType = -1;
                        joinControlBtn.setText("活动结束");
                        joinControlBtn.setBackgroundResource(R.drawable.btn);
                    }
                    // This check comes after the status checks, so a closed event always shows the
                    // closed state with no action.
                    if (act_show == 0) {
                        btnType = -1;
                        joinControlBtn.setText("已关闭");
                        joinControlBtn.setBackgroundResource(R.drawable.btn);
                    }
                    ///遍历取出是否参加该活动人员头像
                    menberAvatarList.clear();
                    ///记录确定参加活动的人数
                    int act_enroll_num = 0;
                    // Every enrollment adds an avatar, but only sign_status 1 counts as confirmed.
                    // If the current user is confirmed on an open, shown event, the button
                    // switches to cancel (btnType 1). For example, 5 enrollments with 3 confirmed
                    // give "3 人确定" and "5 人报名".
                    for (int i = 0; i < act_enroll.length(); i++) {
                        String imgUrl = (String) act_enroll.getJSONObject(i).get("user_ico");
                        // Avatar URLs on this host get the size suffix here, which is why bindData
                        // checks for it before appending.
                        if (imgUrl.contains("files.photo-store.example")) {
                            imgUrl = imgUrl + "!100ZFX";
                        }
                        menberAvatarList.add(imgUrl);
                        int act_enroll_userId = (int) act_enroll.getJSONObject(i).get("user_id");

                        int sign_status = (int) act_enroll.getJSONObject(i).get("sign_status");
                        if (sign_status == 1) {
                            act_enroll_num++;
                            if (act_enroll_userId == Integer.parseInt(userId) && act_status == 1 && act_show == 1) {
                                //加入按钮显示成为取消加入
                                btnType = 1;
                                joinControlBtn.setText("取消报名");
                                joinControlBtn.setBackgroundResource(R.drawable.btn_block_red);
                            }
                        }

                    }

                    Log.d("lllllllllllllll", menberAvatarList.size() + "");
                    // Shows either the avatar strip or the empty placeholder, never both.
                    if (menberAvatarList.size() > 0) {
                        member_recy.setVisibility(View.VISIBLE);
                        noContent.setVisibility(View.GONE);
                    } else {
                        member_recy.setVisibility(View.GONE);
                        noContent.setVisibility(View.VISIBLE);
                    }
                    mAdapter.notifyDataSetChanged();

                    GatheringPlace.setText(act_start_place);
                    DestinationPlace.setText(act_to_place);
                    editTitle.setText(act_title);
                    costNum.setText(String.valueOf(act_need_money));
                    dayNum.setText(String.valueOf(act_need_days));
                    needPeopleNum.setText(String.valueOf(act_need_members));
                    trafficText.setText(act_traffic);
                    insuranceReq.setText(act_insurance);
                    // Updated after the button has been set; joinControl reads it only when the
                    // join button is clicked.
                    IdentUserReq = act_is_ident == 1 ? true : false;
                    confirmEnrollNum.setText(act_enroll_num + " 人确定");
                    allEnrollNum.setText(act_enroll.length() + " 人报名");
                    // Seconds are turned into milliseconds for DateUtil, for example 1000 becomes
                    // 1000000.
                    timeOfenrollText.setText(DateUtil.getcueDateF(act_start_date * 1000));
                    timeOfGatherText.setText(DateUtil.getcueDateF(act_end_date * 1000));
                    UserName.setText(user_nickname);
                    // For example, 3 confirmed out of 10 needed shows "3/10".
                    enrollProgress.setText(act_enroll_num + "/" + act_need_members);
                    if (IdentUserReq) {
                        //act_is_ident ==1 认证用户可报名
                        indent_req.setText("认证用户可报名");
                        ident_icon_b.setImageResource(R.drawable.idents);
                        ident_text_b.setText("认证用户可报名");
                    } else {
                        //所有人可报名
                        indent_req.setText("所有人可报名");
                        ident_icon_b.setImageResource(R.drawable.alluser);
                        ident_text_b.setText("所有人可报名");
                    }

                    // The end date is formatted as "MM.dd", followed by two spaces, the start
                    // place and "出发".
                    subtitle.setText(DateUtil.GetcueDate(act_end_date * 1000, "MM.dd") + "  " + act_start_place + "出发");
                    Log.d("ssssssssssssss", act_desc);

                    // The cover URL always gets the size suffix. Both images here use resource
                    // disk caching and skip the memory cache.
                    String overlayImgUrl = act_images + "!1280wobless";
                    GlideApp.with(overlayImageView.getContext())
                            .load(overlayImgUrl)
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .skipMemoryCache(true)
                            .into(overlayImageView);

                    if (user_ico.contains("files.photo-store.example")) {
                        user_ico = user_ico + "!100ZFX";
                    }
                    GlideApp.with(avater_pic.getContext())
                            .load(user_ico)
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .skipMemoryCache(true)
                            .into(avater_pic);


                    //载入webview内容
                    if (!act_desc.equals("") && mWebView != null) {
                        onloading.setVisibility(View.GONE);
                        noNetwork.setVisibility(View.GONE);
                        mWebView.loadData(getHtmlData(act_desc), "text/html;charset=utf-8", "utf-8");
                    } else {
                        onloading.setVisibility(View.GONE);
                        noNetwork.setVisibility(View.VISIBLE);
                    }


                    // Recomputes the header offsets for scroll 0 so that view sizes changed by the
                    // new text are taken into account.
                    onScrollChanged(0, false, false);
                }
                // Success values other than 1 and 0 show nothing.
                if (success == 0) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "活动不存在或请求数据失败");
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


        @Override
        public void onError(Throwable t) {
            // Hides the loading view so it does not stay on screen after a failed request.
            onloading.setVisibility(View.GONE);
            ToastUtil.getShortToastByString(Myapplication.getContext(), "请求数据失败");
        }
    };


    /**
     * Deletion sends mRecordItemId, not act_id; delOnIsRequestListener handles the result.
     */
    private void delRecord() {
        new MaterialDialog.Builder(this)
                .title("提示")
                .content("您确定删除此条记录吗？")
                .positiveText("删除")
                .positiveColorRes(R.color.error_color)
                .negativeColorRes(R.color.colorPrimary)
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        RxNoHttpUtils.rxNohttpRequest()
                                .post()
                                .setSign(ActivityShowDetailActivity.this)
                                .url(Constant.URL_DELACTIVITY)
                                .addParameter("id", mRecordItemId)
                                .builder(JSONObject.class, delOnIsRequestListener)
                                .requestRxNoHttp();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();

    }

    /**
     * Called on the first load, after a successful close or cancel, and on the "controlSuccess"
     * and "UploadActivitySuccess" events. Each response fully rebuilds the menu, the button and
     * the avatar list.
     */
    private void getActivityDetail() {
        RxNoHttpUtils.rxNohttpRequest()
                .post()
                .setSign(this)
                .url(Constant.URL_GETACTIVITYDETAIL)
                .addParameter("id", mRecordItemId)
                .builder(JSONObject.class, getObjectOnIsRequestListener)
                .requestRxNoHttp();
        Log.d("9099090", "|" + userId);

    }

    /**
     * Caps the offset at the header height minus topTitBarHeight. For example, with a 720 px
     * header and a 200 px bar, scrolling beyond 520 leaves the header where it is. Before the
     * first layout the cap is the whole header height.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

        scrollY = Math.min(scrollY, mFlexibleSpaceImageHeight - topTitBarHeight);
        translateView(scrollY);


    }

    /**
     * Positions the header views for a given scroll offset, using ScrollUtils.getFloat with the
     * lower and upper bounds it is given.
     */
    private void translateView(int scrollY) {
        // 设置view的偏移量
        float flexibleRange = mFlexibleSpaceImageHeight - mActionBarSize;
        int minOverlayTransitionY = mActionBarSize - overlayWarp.getHeight();
        // The title moves up one-to-one with the scroll. For example, with a 720 px header, a 100
        // px title, a 72 px status bar and scroll 0, the offset is 720 - 100 - 0 - 36 = 584.
        int overlayWarpTransY = mFlexibleSpaceImageHeight - mTitleView.getHeight() - scrollY - StratusBarHeight / 2;

        ViewHelper.setTranslationY(mTitleView, overlayWarpTransY);
        ViewHelper.setTranslationY(overlayWarp, ScrollUtils.getFloat(-scrollY, minOverlayTransitionY, 0));
        // The image and its gradient move at half the scroll speed, which gives a parallax effect.
        // At scroll 200 they are translated by 100.
        ViewHelper.setTranslationY(overlayImageView, ScrollUtils.getFloat(scrollY / 2, minOverlayTransitionY, scrollY));
        ViewHelper.setTranslationY(gradient_bg_black, ScrollUtils.getFloat(scrollY / 2, minOverlayTransitionY, scrollY));

        // For example, with a 720 px header and a 168 px action bar the range is 552, so scroll
        // 276 gives an alpha of 0.5.
        ViewHelper.setAlpha(overlayBg, ScrollUtils.getFloat((float) scrollY / flexibleRange, 0, 1));
        // Translate FAB
        int FabTransY = mFlexibleSpaceImageHeight - mFab.getHeight() / 2;
        float fabTranslationY = ScrollUtils.getFloat(
                -scrollY + mFlexibleSpaceImageHeight - mFab.getHeight() / 2,
                mActionBarSize - mFab.getHeight() / 2,
                FabTransY);

        ViewHelper.setTranslationX(mFab, overlayWarp.getWidth() - mFabMargin - mFab.getWidth());
        ViewHelper.setTranslationY(mFab, fabTranslationY);
        // Capped at 1, this drives both the toolbar background alpha and the title alpha. For
        // example, with a 720 px header and a 240 px wrapper, scroll 240 gives 0.5.
        float max = Math.min(1, (float) scrollY / (mFlexibleSpaceImageHeight - CtoolbarWrap.getHeight()));
        CtoolbarWrap.setBackgroundColor(ScrollUtils.getColorWithAlpha(max, Color.parseColor("#24A3EF")));
        // The fab hides once its Y position falls below the show-fab offset and shows again when
        // it rises above it.
        final boolean scaled = fabTranslationY < mFlexibleSpaceShowFabOffset;
        ViewHelper.setAlpha(Ctoolbar.getTitleView(), max);
        if (scaled) {
            hideFab();
        } else {
            showFab();
        }
    }

    /**
     * Any running animation is cancelled first so that a pending hide does not fight the show. The
     * flag keeps repeated scroll events from restarting the animation.
     */
    private void showFab() {
        if (!mFabIsShown) {
            ViewPropertyAnimator.animate(mFab).cancel();
            ViewPropertyAnimator.animate(mFab).scaleX(1).scaleY(1).setDuration(200).start();
            mFabIsShown = true;
        }
    }

    private void hideFab() {
        if (mFabIsShown) {
            ViewPropertyAnimator.animate(mFab).cancel();
            ViewPropertyAnimator.animate(mFab).scaleX(0).scaleY(0).setDuration(200).start();
            mFabIsShown = false;
        }
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    @Subscribe
    public void onPostEvent(PostEvent event) {
        String msg = event.getMsg();
        switch (msg) {
            case "delActivitySuccess":
                finish();
                break;
            case "controlSuccess":
            case "UploadActivitySuccess":
                getActivityDetail();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The light status bar call runs only on Android 6.0 (M) and later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            LightStatusBarUtils.setLightStatusBar(ActivityShowDetailActivity.this, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the delayed load if the activity closes within the delay, so no request or web
        // view setup runs afterwards.
        mHandler.removeCallbacksAndMessages(null);
        // This cancels requests signed with the activity, as getActivityDetail does, so their listeners
        // don't touch destroyed views.
        RxNoHttpUtils.cancel(this);
        EventBus.getDefault().unregister(this);
    }


}
