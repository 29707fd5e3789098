/*
 * Shows one comment with its paged replies. It reads the comment map, ids and list position from
 * the launching intent, fills the header views, and loads replies into a RecyclerView through
 * CommonCommentAdapter. Posting a reply, liking and deleting each send an RxNoHttpUtils POST.
 * Their listener fields parse a JSON envelope whose integer "success" is 1 for done, 0 for a
 * failure with "message", and -1 for not logged in. After a success the activity adjusts its
 * on-screen counters and posts a PostEvent "updateComtDatas" carrying commentDataPos on EventBus.
 * globalPage is shared by initCommentData, the load-more listener and GetListListener, which uses
 * it to choose between replacing and appending the list.
 */
package com.dranono.android.kunappcollect;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.DialogSettings;
import com.kongzue.dialog.util.TextInfo;
import com.kongzue.dialog.v3.BottomMenu;
import com.liqi.nohttputils.RxNoHttpUtils;
import com.liqi.nohttputils.interfa.OnIsRequestListener;
import com.dranono.android.kunappcollect.adapter.CommonCommentAdapter;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.listener.OnReplyCommentChildItemClickListener;
import com.dranono.android.kunappcollect.ui.login.LoginActivity;
import com.dranono.android.kunappcollect.ui.view.CommonListPopupWindow;
import com.dranono.android.kunappcollect.ui.view.CustomLoadMoreView2;
import com.dranono.android.kunappcollect.ui.view.imageWatcher.MessagePicturesLayout;
import com.dranono.android.kunappcollect.ui.view.observableScrollView.ObservableScrollView;
import com.dranono.android.kunappcollect.utils.DateUtil;
import com.dranono.android.kunappcollect.utils.DecorUtils;
import com.dranono.android.kunappcollect.utils.DensityUtil;
import com.dranono.android.kunappcollect.utils.LightStatusBarUtils;
import com.dranono.android.kunappcollect.utils.ToastUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentReplyListActivity extends CommonActivity {
    /**
     * Current reply page. initCommentData resets it to 1 and the load-more callback increments it.
     * GetListListener reads it only when a response arrives, so its value then decides whether the
     * page replaces or extends the list.
     */
    private int globalPage = 1;

    /**
     * Sent as "limit" with every list request. setData also compares each returned page against
     * it: a page with fewer than 20 items ends paging.
     */
    private static final int PER_PAGE_SIZE = 20;//每页条数
    private View CtoolbarWrap;
    private View Ctoolbar;
    private View btn_close;
    private View btn_more;
    /**
     * Position of this comment in the list of the screen that opened this one, defaulting to -1.
     * It is only forwarded as text inside the "updateComtDatas" PostEvents.
     */
    private int commentDataPos;
    /**
     * Id of the comment shown here, kept as a string. It is sent as "commentid" when loading
     * replies and parsed with Integer.parseInt for liking and replying, so it must hold a decimal
     * integer.
     */
    private String commentDataId;
    /**
     * Sent as "id" with list and posting requests to identify the item the comment belongs to.
     */
    private String affairId;
    /**
     * Popup entries whose indices match the switch in PopuwindowItemsOnClick. 0 and 1 are always
     * present, and 2 is added only when the current user wrote the comment.
     */
    private List<String> PopupWindowList = new ArrayList<>();
    private CommonListPopupWindow commonPopupWindow;
    private View mBtnAddReply;
    /**
     * Comment passed in the intent. The code reads the keys comment_userid, comment_username,
     * comment_userico, comment_date, comment_contents and comment_id from it, so it must be
     * present before initAdapter and the header setup run.
     */
    private Map<String, Object> commentData;
    private int globalReplyId = 0;

    private int StratusBarHeight;
    private RecyclerView recyclerView;
    private CommonCommentAdapter mLoadAdapter;
    private View notDataView;
    private View errorView;
    private String gloablTitle;
    private CircleImageView avatarPic;
    private TextView t_nickname;
    private TextView t_time;
    private TextView t_content;
    private MessagePicturesLayout lPictures;
    private TextView CommentNum;
    private TextView locationAddress;
    private View locationAddressBoxWrap;
    private View likeBtn;
    private TextView likeBtnText;
    private ImageView likeBtnIcon;
    private View comtWrap;
    private ImageView avatar2;
    private TextView name2;
    private TextView com_cont;
    private TextView ttime;
    private ImageView likeBtnIcon1;
    private TextView likeBtnText1;
    private View likeView;
    /**
     * Whether the current user has liked the main comment. GetListListener sets it from
     * like_status, and selectLike flips it after a successful like request. CommentLikeListener
     * reads it to decide the direction of that flip.
     */
    private boolean isSelectLike;



    public static final int REQUEST_CODE_PREVIEW = 101;


    @Override
    protected void onActivityCreate(Bundle bundle) {
        setContentView(R.layout.activity_comment_reply_list);
        EventBus.getDefault().register(this);
        initView();
    }

    ObservableScrollView observableScrollView;

    /**
     * Reads the extras, binds the views, wires the list, and starts loading page 1. It then fills
     * the header from commentData and attaches the click handlers.
     */
    private void initView() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (intent != null) {
            // Unchecked cast: the extras must carry a Map under "commentData", otherwise a
            // ClassCastException is thrown. Later dereferences need it to be non-null.
            commentData = (Map<String, Object>) bundle.get("commentData");
            commentDataPos = bundle.getInt("commentDataPos", -1);
            commentDataId = bundle.getString("commentDataId");
            affairId = bundle.getString("affairId");
        }

        gloablTitle = "动态";
        Ctoolbar = findViewById(R.id.Ctoolbar);
        btn_more = findViewById(R.id.btn_more);
        btn_close = findViewById(R.id.btn_close);
        mBtnAddReply = findViewById(R.id.addReply);
        StratusBarHeight = DecorUtils.getStratusBarHeight(this);
        CtoolbarWrap = findViewById(R.id.CtoolbarWrap);
        recyclerView = findViewById(R.id.v_recycler);

        avatarPic = findViewById(R.id.i_avatar);
        t_nickname = findViewById(R.id.t_nickname);
        t_time = findViewById(R.id.t_time);
        t_content = findViewById(R.id.t_content);
        lPictures = findViewById(R.id.l_pictures);

        likeView = findViewById(R.id.lv_likeBtn);
        likeBtnIcon1 = findViewById(R.id.likeBtnIcon1);
        likeBtnText1 = findViewById(R.id.likeBtnText1);
        locationAddressBoxWrap = findViewById(R.id.locationAddressBoxWrap);
        locationAddress = findViewById(R.id.locationAddress);
        CommentNum = findViewById(R.id.CommentNum);

        observableScrollView = findViewById(R.id.observableScrollView);
        comtWrap = findViewById(R.id.comtWrap);
        avatar2 = findViewById(R.id.avatar2);
        name2 = findViewById(R.id.name2);
        com_cont = findViewById(R.id.com_cont);
        likeBtnIcon = findViewById(R.id.likeBtnIcon);
        likeBtnText = findViewById(R.id.likeBtnText);
        ttime = findViewById(R.id.ttime);
        likeBtn = findViewById(R.id.likeBtn);

        // linearLayoutManager is a field initializer, so it already exists when this line runs.
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        // Order matters here. initAdapter creates mLoadAdapter, and initCommentData calls
        // GetCommentList, which immediately calls mLoadAdapter.setEmptyView.
        initAdapter();
        initCommentData();

        // The logged-in user's id from preferences, with "0" when none is stored. It is compared
        // with the comment author's id to decide whether "删除" is offered.
        String userId = UserPreference.getInstance().getString("userid", "0");

        PopupWindowList.add("分享");
        PopupWindowList.add("举报");
        // String.equals against an Object matches only when the map holds a String with the same
        // text. A numeric value would never match.
        if (userId.equals(commentData.get("comment_userid"))) {
            PopupWindowList.add("删除");
        }

        // The popup takes the list as it stands now, so the owner check above must run first.
        commonPopupWindow = new CommonListPopupWindow(this, "", PopupWindowList, PopuwindowItemsOnClick, 0);

        GlideApp.with(this).load(commentData.get("comment_userico")).into(avatar2);
        // comment_date must be a string of digits. Long.parseLong throws NumberFormatException on
        // anything else, and the parsed value is passed to DateUtil.getTimeAgo for the relative
        // time label.
        long time = Long.parseLong((String) commentData.get("comment_date"));
        name2.setText((String) commentData.get("comment_username"));
        ttime.setText(DateUtil.getTimeAgo(time));
        com_cont.setText((String) commentData.get("comment_contents"));
        // The more button is hidden, so the popup cannot be opened from it even though its click
        // handler is attached below.
        btn_more.setVisibility(View.GONE);

        likeBtn.setOnClickListener(clickListener);
        btn_more.setOnClickListener(clickListener);
        btn_close.setOnClickListener(clickListener);
        mBtnAddReply.setOnClickListener(clickListener);
        likeView.setOnClickListener(clickListener);
    }

    // 设置一个点击回复的点击事件
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.likeBtn:
                case R.id.lv_likeBtn:

                    // Both like views act on the main comment's id. The visible state changes only
                    // when CommentLikeListener gets success 1.
                    CommentLike(Integer.parseInt(commentDataId));

                    break;
                case R.id.btn_more:
                    commonPopupWindow.showPopupWindow(btn_more, DensityUtil.dp2px(5), -DensityUtil.dp2px(5));
                    break;
                case R.id.addReply:

                    String userId = UserPreference.getInstance().getString("userid", "0");

                    String comment_u_id = (String) commentData.get("comment_userid");

                    // A reply is offered only when the viewer is not the comment's author. The
                    // reply targets commentDataId and passes "0" as replay_userid. For example,
                    // commentDataId "57" gives replyId 57, so PubComment posts to
                    // URL_AFFAIRCOMMENTREPLY with replay_id 57 and replay_userid "0".
                    if (!userId.equals(commentData.get("comment_userid"))) {
                        ShowReplyDialog((String) commentData.get("comment_username"), Integer.parseInt(commentDataId), "0");
                    }

                    break;
                case R.id.btn_close:
                    onBackPressedSupport();
                    break;
            }
        }
    };



    /**
     * Shows the reply dialog only when config.loginSuccessStatus() returns 1. Otherwise it opens
     * LoginActivity, and the reply is not resumed when the user returns.
     */
    private void ShowReplyDialog(String comment_username, int replyId, String comment_u_id) {
        if (config.loginSuccessStatus() == 1) {
            showReplyDialog(this, comment_username, replyId, comment_u_id);
        } else {
            dologin();
        }
    }

    public void dologin() {
        Intent createIntent = new Intent(this, LoginActivity.class);
        startActivity(createIntent);

    }

    /**
     * Builds a bottom-anchored dialog with a text field and a send button. Send rejects an empty
     * field with a toast and keeps the dialog open. Any other text is passed to PubComment with
     * the given replyId and replay_userid, and then the dialog is dismissed.
     */
    public void showReplyDialog(Context context, String comment_user_name, int replyId, String replay_userid) {

        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_reply_view, null);
        final View v = contentView.findFocus();
        final Dialog dialog = new Dialog(context, R.style.common_dialog);

        dialog.setContentView(contentView);

        dialog.show();

        final Button btnAddReply = (Button) contentView.findViewById(R.id.addReply);
        final EditText addedittext = (EditText) contentView.findViewById(R.id.addedittext1);

        // An empty name gives a generic hint, and any other name gives "回复：" plus the name.
        // comment_user_name must not be null, because equals is called on it.
        if (comment_user_name.equals("")) {
            addedittext.setHint("说点什么吧~");
        } else {
            addedittext.setHint("回复：" + comment_user_name);
        }

        btnAddReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String replyContent = addedittext.getText().toString();

                // Only an exactly empty string is refused, so text made only of spaces is still
                // sent.
                if (replyContent.equals("")) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "发送内容不能为空！");
                } else {
                    PubComment(replyContent, replyId, replay_userid);
                    dialog.dismiss();
                }
            }
        });

        // The window attributes are set after show(): the dialog spans the full width at the
        // bottom, asks for the soft keyboard to be visible, and dims the activity behind it.
        // Assigning lp.flags replaces every existing flag with FLAG_DIM_BEHIND alone.
        Window w = dialog.getWindow();
        w.getDecorView().setPadding(0, 0, 0, 0); // 消除边距
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度持平
        lp.gravity = Gravity.BOTTOM;
        lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        w.setAttributes(lp);
        /**
         * 获取焦点并弹出键盘
         */
        addedittext.setFocusable(true);
        // The field must be focusable and hold focus before showSoftInput, which opens the
        // keyboard only for the view that currently has focus.
        addedittext.setFocusableInTouchMode(true);
        addedittext.requestFocus();

        InputMethodManager inputManager = (InputMethodManager) addedittext.getContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean flag = inputManager.showSoftInput(addedittext, 0);

    }

    // 发布评论或回复
    private void PubComment(String content, int replyId, String replay_userid) {

        Map<String, Object> param = new HashMap<>();

        String url = Constant.URL_ADDAFFAIRCOMMENT;

        if (replyId != 0) {
            url = Constant.URL_AFFAIRCOMMENTREPLY;
            param.put("replay_id", replyId);

            // A null user id is left out of the request, while the string "0" is still sent.
            if (replay_userid != null) {
                param.put("replay_userid", replay_userid);
            }
        }

        param.put("comment_contents", content);

        //获取当前详情id
        param.put("id", affairId);

        // Nothing on screen changes until addComtListener handles the response.
        RxNoHttpUtils.rxNohttpRequest().post()
                .url(url)
                .addParameter(param)
                .builder(JSONObject.class, addComtListener)
                .requestRxNoHttp();

    }

    // 监听发布评论请求
    private OnIsRequestListener<JSONObject> addComtListener = new OnIsRequestListener<JSONObject>() {
        // On success 1 this shows a toast, raises the local reply count by one, notifies the other
        // screen, and reloads the replies from page 1 after 300 ms. Success 0 shows the server
        // message, and -1 shows a login prompt.
        @Override
        public void onNext(JSONObject jsonObject) {
            try {
                int success = jsonObject.getInt("success");
                String message = jsonObject.getString("message");


                Log.d("OPIIIISSSSSssssSSSSS", new Gson().toJson(jsonObject));

                if (success == 1) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "评论成功");
                    // 刷新另外的一个页面 EventBus 消息传递
                    String comm_num = CommentNum.getText().toString();
                    // CommentNum must hold an integer, which GetListListener normally writes from
                    // comment_reply_num. For example, "12" becomes "13" until the reload writes
                    // the server's count.
                    int adp_num = Integer.parseInt(comm_num) + 1;
                    CommentNum.setText("" + adp_num);

                    // The position goes out as text, so a commentDataPos of 3 is sent as "3",
                    // along with the tag "PubComment".
                    EventBus.getDefault().post(new PostEvent("updateComtDatas", "" + commentDataPos, "PubComment"));
                    // The reload waits 300 ms and then runs initCommentData. That resets
                    // globalPage to 1, so the fresh first page replaces the adapter data.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 延迟重新加载评论列表
                            initCommentData();
                        }
                    }, 300);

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
        public void onError(Throwable e) {
            // The dialog has already been dismissed by this point, so the typed text is not kept
            // after a network error.
            ToastUtil.getShortToastByString(Myapplication.getContext(), "网络错误，发送失败，请稍后重试");
        }
    };

    /**
     * The index i follows PopupWindowList order. Only index 2, which is present just for the
     * comment's owner, runs an action: it deletes the main comment after confirmation. Every
     * choice closes the popup.
     */
    private AdapterView.OnItemClickListener PopuwindowItemsOnClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // 0：分享，1：举报，2：删除
            switch (i) {
                case 0:
                    break;
                case 1:
                    break;
                case 2:
                    delReplyCommentItem(commentData);
                    break;
            }
            commonPopupWindow.dismiss();
        }
    };


    /**
     * Creates the adapter with the main comment's author id and enables paging. It then attaches
     * the row and child-view handlers, prepares the no-data and error views, and shows a loading
     * view until the first response arrives.
     */
    private void initAdapter() {
        mLoadAdapter = new CommonCommentAdapter(R.layout.item_detail_comment, (String) commentData.get("comment_userid"));

        //开启分页加载
        mLoadAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is incremented before the request, so GetListListener sees a value
                // above 1 and appends. For example, reaching the end after page 1 requests page 2,
                // and its items go through addData.
                globalPage++;
                GetCommentList(globalPage);
            }
        }, recyclerView);
        //自定义正在加载中的布局
        mLoadAdapter.setLoadMoreView(new CustomLoadMoreView2());
        recyclerView.setAdapter(mLoadAdapter);



        mLoadAdapter.setOnReplyCommentChildItemClickListener(new OnReplyCommentChildItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Map<String, Object> itemData = (Map<String, Object>) adapter.getData().get(position);
                view.getId();
            }
        });

        // Tapping a reply row opens the reply dialog only when the viewer did not write that
        // reply. The hint names the reply's author, while the replyId is the main comment's
        // comment_id and replay_userid is the main comment's author id.
        mLoadAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Map<String, Object> itemData = (Map<String, Object>) adapter.getData().get(position);
                String userId = UserPreference.getInstance().getString("userid", "0");

                String comment_id = (String) commentData.get("comment_id");
                String comment_u_id = (String) commentData.get("comment_userid");

                if (!userId.equals(itemData.get("comment_userid"))) {
                    // commentData's comment_id must be a decimal integer string, or
                    // Integer.parseInt throws.
                    ShowReplyDialog((String) itemData.get("comment_username"), Integer.parseInt(comment_id), comment_u_id);
                }

            }
        });

        // likeBtn sends a like for that reply's own comment_id. The response goes to the same
        // CommentLikeListener used for the main comment. mBtn opens a bottom menu of actions.
        mLoadAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Map<String, Object> itemData = (Map<String, Object>) adapter.getData().get(position);
                switch (view.getId()) {
                    case R.id.likeBtn:
                        String comment_id = (String) itemData.get("comment_id");

                        CommentLike(Integer.parseInt(comment_id));

                        break;
                    case R.id.mBtn:
                        String userId = UserPreference.getInstance().getString("userid", "0");

                        // The author of a reply gets "举报" and "删除", and anyone else gets only
                        // "举报". Menu index 1 therefore exists only for the viewer's own replies.
                        String[] mArr = new String[]{"举报", "删除"};
                        if (!userId.equals(itemData.get("comment_userid"))) {
                            mArr = new String[]{"举报"};
                        }
                        BottomMenu.build(CommentReplyListActivity.this)
                                .setStyle(DialogSettings.STYLE.STYLE_KONGZUE)
                                .setMenuTextList(mArr)
                                .setMenuTextInfo(new TextInfo().setFontColor(getResources().getColor(R.color.error_color)))
                                .setCancelButtonTextInfo(new TextInfo().setFontColor(getResources().getColor(R.color.grey_700)))
                                .setOnMenuItemClickListener(new OnMenuItemClickListener() {
                                    @Override
                                    public void onClick(String text, int index) {
                                        // Index 1 asks for confirmation and deletes this reply.
                                        // Index 0 takes no action.
                                        switch (index) {
                                            case 0:
                                                break;
                                            case 1:
                                                delReplyCommentItem(itemData);
                                                break;
                                        }
                                    }
                                }).show();
                        break;
                }
            }
        });

        //无数据时显示的布局，点击重新加载
        notDataView = getLayoutInflater().inflate(R.layout.empty_view2, (ViewGroup) recyclerView.getParent(), false);
        // Tapping the no-data view reloads from page 1.
        notDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initCommentData();
            }
        });

        errorView = getLayoutInflater().inflate(R.layout.error_view, (ViewGroup) recyclerView.getParent(), false);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initCommentData();
            }
        });

        // A loading layout stands as the empty view until the first response either fills the list
        // or swaps in notDataView.
        mLoadAdapter.setEmptyView(R.layout.loading_view, (ViewGroup) recyclerView.getParent());
    }


    /**
     * Vertical scrolling is switched off here so that the outer ObservableScrollView does all the
     * scrolling, together with setNestedScrollingEnabled(false) in initView(). This is a field
     * initializer, so it already exists when initView() hands it to the RecyclerView.
     */
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this) {
        @Override
        public boolean canScrollVertically() {
            return false;
        }
    };

    //初始化评论列表
    private void initCommentData() {
        globalPage = 1;
        GetCommentList(1);
    }

    //添加最新数据 并更新UI.
    private void setData(boolean isRefresh, List<Map<String, Object>> list) {

        int size = list == null ? 0 : list.size();
        //返回的Json数据可能为空
        if (isRefresh) {

            mLoadAdapter.setNewData(list);
            if (size == 0) {
                mLoadAdapter.setEmptyView(notDataView);
            }
        } else {
            if (size > 0) {
                mLoadAdapter.addData(list);
            } else {
                mLoadAdapter.setEmptyView(notDataView);
            }
        }

        if (size < PER_PAGE_SIZE) {
            //没有更多数据
            mLoadAdapter.loadMoreEnd(false);
        } else {
            //还有
            mLoadAdapter.loadMoreComplete();
        }
    }

    /**
     * Asks for confirmation before deleting. The positive button parses itemData's comment_id and
     * calls deleteMyComment, and the negative button only closes the dialog. It serves both the
     * main comment (from the popup) and single replies (from the bottom menu).
     */
    private void delReplyCommentItem(Map<String, Object> itemData) {
        new MaterialDialog.Builder(this)
                .title("提示")
                .content("您确定删除此条评论吗？")
                .positiveText("删除")
                .positiveColorRes(R.color.error_color)
                .negativeColorRes(R.color.grey_600)
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();

                        String comment_id = (String) itemData.get("comment_id");
                        deleteMyComment(Integer.parseInt(comment_id));

                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    //请求评论列表网络数据
    private void GetCommentList(int page) {
        // Puts the loading layout back as the empty view on every request, replacing any
        // notDataView set earlier, until the response decides what to show.
        mLoadAdapter.setEmptyView(R.layout.loading_view, (ViewGroup) recyclerView.getParent());
        Map<String, Object> param = new HashMap<>();

        param.put("commentid", commentDataId);
        param.put("page", page);
        param.put("limit", PER_PAGE_SIZE);

        //获取当前详情id
        param.put("id", affairId);


        RxNoHttpUtils.rxNohttpRequest().post()
                .url(Constant.URL_GETCOMMENTREPLYLIST)
                .addParameter(param)
                .builder(JSONObject.class, GetListListener)
                .requestRxNoHttp();
    }

    // 请求评论列表
    private OnIsRequestListener<JSONObject> GetListListener = new OnIsRequestListener<JSONObject>() {
        @Override
        public void onNext(JSONObject jsonObject) {
            try {
                List dataLists;
                String Json = new Gson().toJson(jsonObject);
                Log.d("333333333333", Json);
                int success = jsonObject.getInt("success");
                String message = jsonObject.getString("message");
                if (success == 1) {

                    JSONObject data = jsonObject.getJSONObject("data");


                    // Each getString or getInt throws JSONException when its key is missing. The
                    // whole response is then dropped in the catch block, and neither the list nor
                    // the header is updated.
                    String comment_id = data.getString("comment_id");
                    String comment_userid = data.getString("comment_userid");
                    String comment_contents = data.getString("comment_contents");
                    String comment_date = data.getString("comment_date");
                    String comment_likes = data.getString("comment_likes");
                    String comment_reply_num = data.getString("comment_reply_num");
                    String comment_username = data.getString("comment_username");
                    String comment_userico = data.getString("comment_userico");

                    int like_status = data.getInt("like_status");

                    JSONArray replay = data.getJSONArray("replay");

                    dataLists = new ArrayList();
                    //处理请求数据
                    int listLength = replay.length();
                    Map<String, Object> replayItem;
                    // Each reply becomes a HashMap holding the listed string fields, plus an empty
                    // "replayList" and "showLikeBtn" set to false.
                    for (int i = 0; i < listLength; i++) {
                        JSONObject json = (JSONObject) replay.get(i);
                        replayItem = new HashMap<>();

                        String id = json.getString("comment_id");
                        String comment_userid2 = json.getString("comment_userid");
                        String contents = json.getString("comment_contents");
                        String date = json.getString("comment_date");
                        String replay_con = json.getString("comment_reply");
                        String replay_userid = json.getString("comment_reply_userid");
                        String comment_username2 = json.getString("comment_username");
                        String comment_reply_username2 = json.getString("comment_reply_username");
                        String userico = json.getString("comment_userico");

                        replayItem.put("comment_id", id);
                        replayItem.put("comment_userid", comment_userid2);

                        replayItem.put("comment_contents", contents);
                        replayItem.put("comment_date", date);
                        replayItem.put("comment_reply", replay_con);

                        replayItem.put("comment_reply_userid", replay_userid);
                        replayItem.put("comment_username", comment_username2);
                        replayItem.put("comment_reply_username", comment_reply_username2);
                        replayItem.put("comment_userico", userico);
                        replayItem.put("replayList", new ArrayList<>());
                        replayItem.put("showLikeBtn", false);

                        dataLists.add(replayItem);
                    }

                    // set 评论数量
                    CommentNum.setText(comment_reply_num);

                    // like_status 1 means the viewer liked the comment: both like icons turn red
                    // and isSelectLike becomes true. Any other value gives white icons and false.
                    if (like_status == 1) {
                        isSelectLike = true;
                        likeBtnIcon.setImageResource(R.drawable.vy_icon_list_like_red);

                        likeBtnIcon1.setImageResource(R.drawable.vy_icon_list_like_red);
                    }else {
                        isSelectLike = false;
                        likeBtnIcon.setImageResource(R.drawable.vy_icon_list_like_white);

                        likeBtnIcon1.setImageResource(R.drawable.vy_icon_list_like_white);
                    }

                    // The counts are hidden when the server sends the string "0". The text is set
                    // either way, so selectLike can still parse it later.
                    if (!comment_likes.equals("0")) {

                        likeBtnText1.setVisibility(View.VISIBLE);
                        likeBtnText.setVisibility(View.VISIBLE);
                    } else {
                        likeBtnText1.setVisibility(View.GONE);
                        likeBtnText.setVisibility(View.GONE);
                    }
                    // 设置点赞数量
                    likeBtnText1.setText(comment_likes);
                    likeBtnText.setText(comment_likes);

                    // globalPage is read at response time, so only a response that arrives while
                    // it is 1 replaces the list.
                    boolean isRefresh = globalPage == 1;

                    setData(isRefresh, dataLists);
                }
                if (success == -1) {
                    // A not-logged-in reply shows notDataView and a toast. It does not call
                    // setData, so the load-more state is left as it was.
                    mLoadAdapter.setEmptyView(notDataView);
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "您尚未登录，请先登录！");

                }

                if (success == 0) {
                    // Success 0 is handled as an empty page, which ends paging because 0 is less
                    // than PER_PAGE_SIZE.
                    boolean isRefresh = globalPage == 1;

                    setData(isRefresh, new ArrayList());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Throwable e) {
            // A network error is treated like an empty page in the same way, so paging stops, and
            // a refresh shows notDataView.
            boolean isRefresh = globalPage == 1;

            setData(isRefresh, new ArrayList());

        }
    };


    /**
     * Sends only the comment id to the delete endpoint, and deleteComtListListener handles the
     * result.
     */
    private void deleteMyComment(int comment_id) {

        Map<String, Object> param = new HashMap<>();

        param.put("id", comment_id);

        RxNoHttpUtils.rxNohttpRequest().post()
                .url(Constant.URL_DELETEAFFAIRCOMMENT)
                .addParameter(param)
                .builder(JSONObject.class, deleteComtListListener)
                .requestRxNoHttp();

    }

    private OnIsRequestListener<JSONObject> deleteComtListListener = new OnIsRequestListener<JSONObject>() {
        // On success 1 this reloads page 1, lowers the local count by one, and notifies the other
        // screen with the tag "deleteMyComment". On 0 it shows the server message, and on -1 a
        // login prompt.
        @Override
        public void onNext(JSONObject jsonObject) {
            try {
                int success = jsonObject.getInt("success");
                String message = jsonObject.getString("message");
                if (success == 1) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "删除评论成功");
                    // 重载
                    initCommentData();

                    String comm_num = CommentNum.getText().toString();
                    // The reload above is asynchronous, so this decrement shows first. For
                    // example, "13" becomes "12", and then comment_reply_num from the reloaded
                    // page overwrites it.
                    int adp_num = Integer.parseInt(comm_num) - 1;
                    CommentNum.setText("" + adp_num);

                    // 刷新另外的一个页面 EventBus 消息传递
                    EventBus.getDefault().post(new PostEvent("updateComtDatas", "" + commentDataPos, "deleteMyComment"));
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
        public void onError(Throwable e) {
            ToastUtil.getShortToastByString(Myapplication.getContext(), "网络错误，删除失败，请稍后重试");
        }
    };


    /**
     * No like or unlike flag is sent, only the id. CommentLikeListener flips the local state based
     * on isSelectLike.
     */
    private void CommentLike(int comment_id) {
        Map<String, Object> param = new HashMap<>();

        param.put("id", comment_id);

        RxNoHttpUtils.rxNohttpRequest().post()
                .url(Constant.URL_AFFAIRCOMMENTLIKE)
                .addParameter(param)
                .builder(JSONObject.class, CommentLikeListener)
                .requestRxNoHttp();

    }

    private OnIsRequestListener<JSONObject> CommentLikeListener = new OnIsRequestListener<JSONObject>() {
        @Override
        public void onNext(JSONObject jsonObject) {
            try {
                int success = jsonObject.getInt("success");
                String message = jsonObject.getString("message");
                if (success == 1) {
                    // Flips the current state: when already liked, selectLike(false) lowers the
                    // count and whitens the icons. Otherwise the count rises and the icons turn
                    // red.
                    selectLike(isSelectLike ? false : true);

                    // 刷新另外的一个页面 EventBus 消息传递
                    EventBus.getDefault().post(new PostEvent("updateComtDatas", "" + commentDataPos, "CommentLike"));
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
        public void onError(Throwable e) {

        }
    };

    // 选择 取消点赞
    private void selectLike(boolean isSelectLike) {

        this.isSelectLike = isSelectLike;
        int iconId;

        int num = Integer.parseInt(likeBtnText1.getText().toString());

        if (isSelectLike) {
            num++;
            iconId = R.drawable.vy_icon_list_like_red;
        } else {
            num--;
            iconId = R.drawable.vy_icon_list_like_white;
        }


        if (num != 0) {

            likeBtnText1.setVisibility(View.VISIBLE);
            likeBtnText.setVisibility(View.VISIBLE);
        } else {
            likeBtnText1.setVisibility(View.GONE);
            likeBtnText.setVisibility(View.GONE);
        }
        // 设置点赞数量
        likeBtnText1.setText("" + num);
        likeBtnText.setText("" + num);

        likeBtnIcon1.setImageResource(iconId);
        likeBtnIcon.setImageResource(iconId);



    }


    @Subscribe
    public void onPostEvent(PostEvent event) {
        String postEventTag = event.getMsg();
        switch (postEventTag) {
            case "sdfsd":

                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LightStatusBarUtils.setLightStatusBar(this, true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


}
