/*
 * Shows one feed item, fetched by id, as a vertically paged, looping video player with a slide-up
 * comment panel. onActivityCreate reads the caller's index and affair id, builds the pager and the
 * single shared VideoView, and then requests the item detail. That listener fills mVideoList,
 * picks playIndex and posts startPlay so the pager's page views exist first. Opening the panel
 * sets mRecordItemId from the item at playIndex and loads comments page by page through
 * globalPage. Posting, liking and deleting comments, and deleting the item, each send a POST
 * request whose listener branches on the "success" field (1, -1 or 0); the post, delete-comment
 * and item-like paths also broadcast an EventBus PostEvent carrying clickIndex.
 */
package com.dranono.android.kunappcollect;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dueeeke.videoplayer.player.VideoView;
import com.dueeeke.videoplayer.util.PlayerUtils;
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
import com.dranono.android.kunappcollect.listener.OnTopCommentItemClickListener;
import com.dranono.android.kunappcollect.ui.login.LoginActivity;
import com.dranono.android.kunappcollect.ui.view.CommonListPopupWindow;
import com.dranono.android.kunappcollect.ui.view.VerticalViewPager;
import com.dranono.android.kunappcollect.utils.DecorUtils;
import com.dranono.android.kunappcollect.utils.DensityUtil;
import com.dranono.android.kunappcollect.utils.LightStatusBarUtils;
import com.dranono.android.kunappcollect.utils.SlidingUpPanel.SlidingUpPanelLayout;
import com.dranono.android.kunappcollect.utils.SyncUtil;
import com.dranono.android.kunappcollect.utils.ToastUtil;
import com.dranono.android.kunappcollect.utils.videoUtils.PreloadManager;
import com.dranono.android.kunappcollect.utils.videoUtils.TikTokController;
import com.dranono.android.kunappcollect.utils.videoUtils.Tiktok2Adapter;
import com.dranono.android.kunappcollect.utils.videoUtils.TiktokBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends CommonActivity and inherits from it the onActivityCreate hook, mVideoView,
 * onBackPressedSupport and setSwipeBackEnable that are used below.
 */
public class VideoDetailActivity extends CommonActivity {
    private VerticalViewPager mViewPager;
    private Tiktok2Adapter mTiktok2Adapter;
    /**
     * Handed to Tiktok2Adapter in initViewPager. GetVideoListListener appends beans here and then
     * calls notifyDataSetChanged so the pager picks them up.
     */
    private List<TiktokBean> mVideoList = new ArrayList<>();
    /**
     * Popup menu rows, rebuilt by initMenu for the current item: one delete row when the signed-in
     * user posted it, otherwise empty.
     */
    private List<String> PopupWindowList = new ArrayList<>();
    /**
     * Position of the page that is actually playing, set only inside startPlay's image-size
     * callback. onPageSelected ignores a reselect of this page, and preload pause and resume are
     * centred on it. Starts at 0.
     */
    private int mCurPos;
    private TikTokController mController;
    private PreloadManager mPreloadManager;
    private SlidingUpPanelLayout mLayout;
    /**
     * Comment page number: reset to 1 by initCommentData, raised on load-more and lowered again on
     * a failed request. A value of 1 makes setData replace the list instead of appending to it.
     */
    private int globalPage = 1;
    private int video_globalPage = 1;
    /**
     * Index into mVideoList of the current item. SlideListener, initMenu and deleteAffair read it.
     * It is set on page selection and after the detail loads.
     */
    private int playIndex = 0;

    /**
     * Intent extra keys that start writes and onActivityCreate reads back.
     */
    private static final String KEY_INDEX = "index";
    private static final String KEY_VGLOBALPAGE = "video_globalPage";
    private static final String KEY_AFFAIRID = "affairId";
    private static final String KEY_PUBTYPE = "pubType";
    private CommonCommentAdapter mLoadAdapter;
    private  RecyclerView recyclerView;
    private TextView CommentNum;
    private View mBtnAddReply;
    /**
     * Numeric id of the item whose comments the panel shows. It is parsed from the current bean's
     * id when the panel opens and is sent as "id" by GetCommentList and PubComment.
     */
    private int mRecordItemId;
    /**
     * Caller-supplied index. It is matched against bean positions to choose playIndex, and it is
     * echoed as a string in each PostEvent so the receiver can tell which row changed.
     */
    private int clickIndex;
    private String affairId;
    /**
     * errorView and notDataView are inflated once in initAdapter. Tapping either one reloads the
     * first comment page.
     */
    private View errorView;
    private View notDataView;
    /**
     * Stays null until initMenu runs after the detail response, so taps on the more button before
     * that do nothing.
     */
    private CommonListPopupWindow commonPopupWindow;
    /**
     * Sent as the request's "limit". setData ends load-more when a page returns fewer rows than
     * this, so 40 comments arrive in one page and stop paging at once.
     */
    private static final int PER_PAGE_SIZE = 1000;

    /**
     * Static launcher that packs the three values under the KEY_ constants and starts the activity
     * from the given context.
     */
    public static void start(Context context, int index, String affairId , int video_globalPage) {
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra(KEY_INDEX, index);
        intent.putExtra(KEY_AFFAIRID, affairId);
        intent.putExtra(KEY_VGLOBALPAGE, video_globalPage);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_video_detail);
        // Adds top padding equal to the status bar height, so the toolbar sits below the status
        // bar that setStatusBarTransparent makes transparent.
        findViewById(R.id.CtoolbarWrap).setPadding(0, DecorUtils.getStratusBarHeight(this), 0, 0);
        View topBack = findViewById(R.id.btn_back);
        View moreBtn = findViewById(R.id.btn_more);
        /**返回上一页，退出全屏/列表播放*/
        topBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerUtils.scanForActivity(VideoDetailActivity.this);
                // Goes through onBackPressedSupport, so an open comment panel is collapsed first
                // instead of the screen closing.
                onBackPressedSupport();
            }

        });
        /** 更多*/
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commonPopupWindow != null) {
                    // The popup is anchored to the tapped button, with offsets of 5dp and minus
                    // 5dp converted to pixels.
                    commonPopupWindow.showPopupWindow(v, DensityUtil.dp2px(5), -DensityUtil.dp2px(5));
                }
            }
        });
        setStatusBarTransparent();
        // initViewPager must run before the detail request so the adapter exists when the response
        // calls notifyDataSetChanged. initVideoView then builds the one player that startPlay
        // moves between pages.
        initViewPager();
        initVideoView();
        // The singleton is needed by the pager's scroll-state callback, by startPlay and by
        // onDestroy.
        mPreloadManager = PreloadManager.getInstance(this);
        Intent intent = getIntent();
        clickIndex = intent.getIntExtra(KEY_INDEX,0);
        affairId = intent.getStringExtra(KEY_AFFAIRID);
        // Defaults to 0 when the extra is absent. The value is only logged after this point.
        video_globalPage = intent.getIntExtra(KEY_VGLOBALPAGE,0);
        Log.d("ccccccccccccccccc", "onItemClick: "+video_globalPage+clickIndex+"|"+affairId);
        // Starts the asynchronous detail request. Playback begins only from GetVideoListListener.
        GetList(1);
        // Turns off the base activity's swipe-to-go-back gesture for this screen.
        setSwipeBackEnable(false);
        mLayout = findViewById(R.id.sliding_layout);
        // SlideListener reloads comments each time the panel reaches ANCHORED or EXPANDED.
        mLayout.addPanelSlideListener(new SlideListener());
        // Tapping the dimmed area outside the panel collapses it.
        mLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        recyclerView = findViewById(R.id.v_recycler);
        mBtnAddReply = findViewById(R.id.addReply);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        CommentNum =findViewById(R.id.CommentNum);
        // clickListener is a field initializer, so it is already assigned when this runs.
        mBtnAddReply.setOnClickListener(clickListener);
        // Must come after recyclerView is found: initAdapter attaches load-more to it and inflates
        // views against its parent.
        initAdapter();
    }

    /**
     * Bridges panel state changes to the comment list. Sliding offsets are ignored.
     */
    private class SlideListener implements SlidingUpPanelLayout.PanelSlideListener {
        @Override
        public void onPanelSlide(View panel, float slideOffset) {

        }

        @Override
        public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
            Log.i("ttttttttttttttt", "onPanelStateChanged " +mVideoList.get(playIndex).id);
            if(newState.equals(SlidingUpPanelLayout.PanelState.ANCHORED) || newState.equals(SlidingUpPanelLayout.PanelState.EXPANDED)){
                // The bean id is a string and must hold a decimal integer for parseInt. Every open
                // refetches page 1 for the current item.
                mRecordItemId =Integer.parseInt(mVideoList.get(playIndex).id);
                initCommentData();
            }
        }
    }

    private  void initAdapter(){
        mLoadAdapter=new CommonCommentAdapter(R.layout.item_detail_comment,null);
        // The page is raised before the request. GetListListener.onError lowers it again, so a
        // retry asks for the same page.
        mLoadAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                globalPage++;
                GetCommentList(globalPage);
            }
        }, recyclerView);
        // The load-more listener above was registered with recyclerView, so the adapter is
        // attached to that same view here.
        recyclerView.setAdapter(mLoadAdapter);
        //点击悬浮二级评论
        mLoadAdapter.setOnReplyCommentChildItemClickListener(new OnReplyCommentChildItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Map item = (Map)adapter.getData().get(position);
                view.getId();
            }
        });
        //点击评论
        mLoadAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The maps come from GetListListener and carry keys such as comment_id,
                // comment_userid and comment_username.
                Map item = (Map)adapter.getData().get(position);
                String userId = UserPreference.getInstance().getString("userid", "0");
                String CommentKey =(String) item.get("comment_id");//回复评论ID；
                // The "userid" preference defaults to "0". Tapping one's own comment opens no
                // reply dialog.
                if (!userId.equals(item.get("comment_userid"))) {
                    // A reply to a top-level comment passes its id as the key and null as the
                    // user, so PubComment uses the reply URL without replay_userid.
                    ShowReplyDialog((String) item.get("comment_username"), Integer.parseInt(CommentKey), null);
                }
            }
        });
        //点击回复评论
        mLoadAdapter.setOnTopCommentItemClickListener(new OnTopCommentItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position,int topPostion) {
                // topPostion indexes the outer list to get the parent comment's id. position
                // indexes the nested reply adapter to get the reply's author, who becomes
                // replay_userid.
                Map item = (Map) mLoadAdapter.getData().get(topPostion);
                Map awItem = (Map)adapter.getData().get(position);
                String userId = UserPreference.getInstance().getString("userid", "0");
                String CommentKey =(String) item.get("comment_id");//回复评论ID；
                String CommentUserkey = (String) awItem.get("comment_userid");//被回复用户ID；

                if (!userId.equals(awItem.get("comment_userid"))) {
                    // The reply is filed under the parent thread's id while naming the reply's
                    // author as the person being answered.
                    ShowReplyDialog((String) awItem.get("comment_username"), Integer.parseInt(CommentKey),CommentUserkey);
                }
            }
        });
        mLoadAdapter.setOnItemChildClickListener(new  BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Map item = (Map)adapter.getData().get(position);
                String CommentKey =(String) item.get("comment_id");
                switch (view.getId()){
                    //评论点赞
                    case R.id.likeBtn:
                        // On success the listener reloads page 1, so the new like state and count
                        // come from the server.
                        CommentLike(Integer.parseInt(CommentKey));
                        break;
                    case R.id.mBtn:
                        String userId = UserPreference.getInstance().getString("userid", "0");
                        // The comment author gets the two entries report and delete; anyone else
                        // gets report only.
                        String[] reMenus = new String[]{"举报","删除"};
                        if(!userId.equals(item.get("comment_userid"))){
                            reMenus = new String[]{"举报"};
                        }
                        BottomMenu.build(VideoDetailActivity.this)
                                .setStyle(DialogSettings.STYLE.STYLE_KONGZUE)
                                .setMenuTextList(reMenus)
                                .setMenuTextInfo(new TextInfo().setFontColor(getResources().getColor(R.color.error_color)))
                                .setCancelButtonTextInfo(new TextInfo().setFontColor(getResources().getColor(R.color.grey_700)))
                                .setOnMenuItemClickListener(new OnMenuItemClickListener() {
                                    @Override
                                    public void onClick(String text, int index) {
                                        // Index 1 is delete, and it exists only in the author's
                                        // two-entry menu. Index 0, report, triggers nothing here.
                                        if (index == 1){
                                            delReplyCommentItem(item);
                                        }
                                    }
                                }).show();
                        break;
                    case R.id.moreComt:
                        Intent intent = new Intent(VideoDetailActivity.this, CommentReplyListActivity.class);
                        Bundle bundle = new Bundle();
                        // The cast holds because GetListListener builds each item as a HashMap
                        // whose values are String, Integer, Boolean or an ArrayList of HashMaps.
                        bundle.putSerializable("commentData", (Serializable) item);
                        bundle.putInt("commentDataPos",position);
                        bundle.putString("commentDataId",CommentKey);
                        bundle.putString("affairId",affairId);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    break;
                }
            }
        });
        // Inflating with the parent and attachToRoot false resolves layout params without adding
        // the view. It appears only once it is passed to setEmptyView.
        notDataView= getLayoutInflater().inflate(R.layout.empty_view2, (ViewGroup) recyclerView.getParent(), false);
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
        // The loading layout is the first empty view, until a comment response replaces it.
        mLoadAdapter.setEmptyView(R.layout.loading_view, (ViewGroup) recyclerView.getParent());
    }


    /**
     * Only addReply is handled. An empty name and a key of 0 mean a new top-level comment on the
     * current item.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.addReply:
                    ShowReplyDialog("",0,null);
                    break;
            }
        }
    };

    /**
     * A login status of 1 opens the reply dialog. Any other value opens LoginActivity, and the
     * pending reply is not kept.
     */
    private void ShowReplyDialog(String name,int CommentKey,String UserReplyKey) {
        if (config.loginSuccessStatus() == 1) {
            showReplyDialog(VideoDetailActivity.this,name,CommentKey,UserReplyKey);
        } else {
            dologin();
        }
    }

    public void dologin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Builds a full-width bottom dialog holding an input box and a send button, and focuses the
     * box so the keyboard opens with it.
     */
    public void showReplyDialog(Context context, String name, int CommentKey,String UserReplyKey) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_reply_view, null);
        View viewById = view.findFocus();
        final Dialog dialog = new Dialog(context, R.style.common_dialog);
        dialog.setContentView(view);
        dialog.show();
        Button addreplybtn = (Button) view.findViewById(R.id.addReply);
        final EditText addedittext = (EditText) view.findViewById(R.id.addedittext1);
        // An empty name gives the generic "say something" hint. Otherwise the hint reads "Reply: "
        // followed by the name.
        if(name.equals("")){
            addedittext.setHint("说点什么吧~");
        }else{
            addedittext.setHint("回复：" + name);
        }
        addreplybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String  msgText = addedittext.getText().toString();
                // Only an exactly empty string is refused with a toast; whitespace-only text is
                // still sent.
                if(msgText.equals("")){
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "发送内容不能为空！");
                }else {
                    // The dialog closes as soon as the request is sent. The result arrives later
                    // in addComtListener.
                    PubComment(msgText,CommentKey,UserReplyKey);
                    dialog.dismiss();
                }
            }
        });

        Window window = dialog.getWindow();
        // set "origin" to top left corner, so to speak
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        /** 设置窗体宽度为充满全屏 */
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        /** 设置窗体显示位置 */
        lp.gravity = Gravity.BOTTOM;
        // Keeps the soft keyboard shown while the dialog is up.
        lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
        // Assigning flags replaces all existing window flags with dim-behind alone.
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        /** 将属性设置给窗体 */
        window.setAttributes(lp);
        addedittext.setFocusable(true);
        addedittext.setFocusableInTouchMode(true);
        // The box must be focusable and hold focus before showSoftInput is called, or no keyboard
        // appears.
        addedittext.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) addedittext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(addedittext, 0);
    }



    /**
     * Shared refresh path after panel open, posting, liking and deleting, and for taps on the
     * empty or error views. It always restarts at page 1.
     */
    private void initCommentData(){
        globalPage = 1;
        GetCommentList(1);
    }

    /**
     * A replyForId of 0 posts a new comment. For example, replying to comment 42 by user "7" uses
     * the reply URL with replay_id=42 and replay_userid=7, plus comment_contents and
     * id=mRecordItemId.
     */
    private void PubComment(String ContentText, int replyForId, String replay_userid) {
        Map<String, Object> map = new HashMap<>();
        String CommentInteUrl = Constant.URL_ADDAFFAIRCOMMENT;
        if (replyForId != 0){
            CommentInteUrl = Constant.URL_AFFAIRCOMMENTREPLY;
            map.put("replay_id",replyForId);
            if(replay_userid!=null){
                map.put("replay_userid",replay_userid);
            }
        }

        map.put("comment_contents",ContentText);
        map.put("id",mRecordItemId);
        RxNoHttpUtils.rxNohttpRequest().post()
                .url(CommentInteUrl).addParameter(map)
                .builder(JSONObject.class, addComtListener)
                .requestRxNoHttp();
    }

    /**
     * Handles a posted comment or reply. A success of 1 refreshes and updates counters, -1 shows a
     * not-logged-in toast, and 0 shows the server's message. Network errors are ignored.
     */
    private OnIsRequestListener<JSONObject> addComtListener = new OnIsRequestListener<JSONObject>() {

        @Override
        public void onNext(JSONObject jsonObject) {
            try {
                int status = jsonObject.getInt("success");
                String message = jsonObject.getString("message");
                if (status == 1) {
                    initCommentData();
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "评论成功");
                    String NumText = CommentNum.getText().toString();
                    // Requires CommentNum to hold an integer; for example, "5" becomes "6". The
                    // reload started just above later overwrites it with the server's comment_num.
                    CommentNum.setText(Integer.parseInt(NumText)+1+"");
                    // new Handler() binds to the Looper of the current thread. The scroll to the
                    // first row runs 300 ms later.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            recyclerView.scrollToPosition(0);
                        }
                    }, 300);
                    // Tells listeners registered for "updateDatas" which row (clickIndex) changed
                    // and that a comment post caused it.
                    EventBus.getDefault().post(new PostEvent("updateDatas", clickIndex+"","PubComment"));

                }
                if (status == -1) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "您尚未登录，请先登录！");
                }
                if (status == 0) {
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

    /**
     * Shows the loading layout as the empty view, then requests one page of comments for
     * mRecordItemId.
     */
    private void GetCommentList(int intPage){
        mLoadAdapter.setEmptyView(R.layout.loading_view, (ViewGroup) recyclerView.getParent());
        Map<String, Object> map = new HashMap<>();
        map.put("limit", PER_PAGE_SIZE);
        map.put("page", intPage);
        map.put("id", mRecordItemId);
        RxNoHttpUtils.rxNohttpRequest().post()
                .url(Constant.URL_GETAFFAIRCOMMENT).addParameter(map)
                .builder(JSONObject.class, GetListListener)
                .requestRxNoHttp();
    }

    /**
     * Converts each comment and its embedded replies into maps keyed by the field names the
     * adapter reads. A missing field throws a JSONException, and the whole response is then
     * dropped by the catch.
     */
    private OnIsRequestListener<JSONObject> GetListListener= new OnIsRequestListener<JSONObject>() {

        @Override
        public void onNext(JSONObject jsonObject) {
            try {
                Log.d("333333333333",new Gson().toJson(jsonObject));
                int status = jsonObject.getInt("success");
                String message = jsonObject.getString("message");
                if(status==1){
                    // The server's total count is shown as is, replacing any local increment or
                    // decrement.
                    String Comment_num = jsonObject.getString("comment_num");
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    List<Map<String, Object>> list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String comment_id = object.getString("comment_id");
                        String comment_userid = object.getString("comment_userid");
                        String comment_contents = object.getString("comment_contents");
                        String comment_date = object.getString("comment_date");
                        String comment_likes = object.getString("comment_likes");
                        String comment_reply_num = object.getString("comment_reply_num");
                        String comment_username = object.getString("comment_username");
                        String comment_userico = object.getString("comment_userico");
                        int like_status = object.getInt("like_status");
                        // Each comment must carry a "replay" array, possibly empty, or
                        // getJSONArray throws.
                        JSONArray replay = object.getJSONArray("replay");
                        List<Map<String, String>> listReply = new ArrayList<>();
                        int replaylength = replay.length();
                        for(int k=0; k<replaylength;k++){
                            Map<String, String> replyLis = new HashMap<>();
                            JSONObject replyItem = (JSONObject)replay.get(k);
                            replyLis.put("comment_id",replyItem.getString("comment_id"));
                            replyLis.put("comment_userid",replyItem.getString("comment_userid"));
                            replyLis.put("comment_contents",replyItem.getString("comment_contents"));
                            replyLis.put("comment_date",replyItem.getString("comment_date"));
                            replyLis.put("comment_reply",replyItem.getString("comment_reply"));
                            replyLis.put("comment_reply_userid",replyItem.getString("comment_reply_userid"));
                            replyLis.put("comment_username",replyItem.getString("comment_username"));
                            replyLis.put("comment_reply_username",replyItem.getString("comment_reply_username"));
                            listReply.add(replyLis);
                        }
                        Map<String, Object> itemMap = new HashMap<>();
                        itemMap.put("comment_id",comment_id);
                        itemMap.put("comment_userid",comment_userid);
                        itemMap.put("comment_contents",comment_contents);
                        itemMap.put("comment_date",comment_date);
                        itemMap.put("comment_likes",comment_likes);
                        itemMap.put("comment_reply_num",comment_reply_num);
                        itemMap.put("comment_username",comment_username);
                        itemMap.put("comment_userico",comment_userico);
                        itemMap.put("like_status",like_status);
                        // replaylength counts only the embedded replies, while comment_reply_num
                        // is the server's own reply figure.
                        itemMap.put("replaylength",replaylength);
                        itemMap.put("replayList",listReply);
                        // Every top-level comment is marked to show its like button.
                        itemMap.put("showLikeBtn",true);
                        list.add(itemMap);
                    }
                    CommentNum.setText(Comment_num);
                    // Page 1 replaces the list; later pages append to it.
                    boolean isRefresh = globalPage == 1;
                    setData(isRefresh, list);

                }
                if (status == -1) {
                    // A -1 status swaps in the no-data view and shows a not-logged-in toast.
                    mLoadAdapter.setEmptyView(notDataView);
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "您尚未登录，请先登录！");
                }
                if (status == 0) {
                    // A status of 0 is treated as no comments: page 1 is cleared, the no-data view
                    // and end of paging are set through setData, and the count shows 0.
                    boolean isRefresh = globalPage == 1;
                    setData(isRefresh, new ArrayList<Map<String, Object>>());
                    CommentNum.setText("0");

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onError(Throwable e) {
            // Undoes the increment from load-more so the same page is asked for again. Page 1
            // stays at 1.
            if (globalPage > 1) {
                globalPage--;
            }
            mLoadAdapter.setEmptyView(errorView);
            mLoadAdapter.loadMoreFail();
        }
    };

    /**
     * A null list counts as size 0. For example, a refresh with 12 rows calls setNewData and then
     * loadMoreEnd, since 12 is less than 1000. An append with 0 rows shows notDataView and also
     * ends paging.
     */
    private void setData(boolean isRefresh, List<Map<String, Object>> data) {
        int size;
        if (data == null) {
            size = 0;
        } else {
            size = data.size();
        }
        if (isRefresh) {
            mLoadAdapter.setNewData(data);
            if(size==0){
                mLoadAdapter.setEmptyView(notDataView);
            }
        } else {
            if (size > 0) {
                mLoadAdapter.addData(data);
            } else {
                mLoadAdapter.setEmptyView(notDataView);
            }
        }
        if (size < PER_PAGE_SIZE) {
            //不足一页，结束加载更多
            mLoadAdapter.loadMoreEnd(false);
        } else {
            mLoadAdapter.loadMoreComplete();
        }
    }


    /**
     * Sends only the comment id. The result is shown by reloading page 1 from CommentLikeListener.
     */
    private void CommentLike(int CommentId) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", CommentId);
        RxNoHttpUtils.rxNohttpRequest().post()
                .url(Constant.URL_AFFAIRCOMMENTLIKE).addParameter(map)
                .builder(JSONObject.class, CommentLikeListener)
                .requestRxNoHttp();
    }


    private OnIsRequestListener<JSONObject> CommentLikeListener = new OnIsRequestListener<JSONObject>() {

        @Override
        public void onNext(JSONObject jsonObject) {
            try {
                int status = jsonObject.getInt("success");
                String message = jsonObject.getString("message");
                if (status == 1) {
                    initCommentData();
                }
                if (status == -1) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "您尚未登录，请先登录！");
                }
                if (status == 0) {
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

    /**
     * Asks for confirmation first. Only the positive button parses comment_id and calls
     * deleteMyComment; the negative one just closes.
     */
    private void delReplyCommentItem(  Map<String, Object> Item){
        new MaterialDialog.Builder(VideoDetailActivity.this)
                .title("提示")
                .content("您确定删除此条评论吗？")
                .positiveText("删除")
                .positiveColorRes(R.color.error_color)
                .negativeColorRes(R.color.grey_600)
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        String CommentKey =(String) Item.get("comment_id");
                        deleteMyComment(Integer.parseInt(CommentKey));
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        }).show();
    }

    private void deleteMyComment(int CommentId) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", CommentId);
        RxNoHttpUtils.rxNohttpRequest().post()
                .url(Constant.URL_DELETEAFFAIRCOMMENT).addParameter(map)
                .builder(JSONObject.class, deleteComtListListener)
                .requestRxNoHttp();
    }

    /**
     * A success of 1 shows a toast, reloads page 1, lowers the shown count (for example, "6" to
     * "5") and broadcasts "updateDatas". -1 and 0 show toasts.
     */
    private OnIsRequestListener<JSONObject> deleteComtListListener = new OnIsRequestListener<JSONObject>() {

        @Override
        public void onNext(JSONObject jsonObject) {
            try {
                int status = jsonObject.getInt("success");
                String message = jsonObject.getString("message");
                if (status == 1) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "删除评论成功");
                    initCommentData();
                    String NumText = CommentNum.getText().toString();
                    CommentNum.setText(Integer.parseInt(NumText)-1+"");
                    EventBus.getDefault().post(new PostEvent("updateDatas", clickIndex+"","deleteMyComment"));

                }
                if (status == -1) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "您尚未登录，请先登录！");
                }
                if (status == 0) {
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

    /**
     * Deletes the item at playIndex, sending its string id as "id".
     */
    private void deleteAffair() {
        RxNoHttpUtils.rxNohttpRequest().post()
                .url(Constant.URL_DELAFFAIR).addParameter("id", mVideoList.get(playIndex).id)
                .builder(JSONObject.class, deleteAffairListener)
                .requestRxNoHttp();
    }

    /**
     * Any row asks for confirmation to delete the current item. The popup closes at once while the
     * dialog stays on screen.
     */
    private AdapterView.OnItemClickListener PopuwindowItemsOnClick = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            new MaterialDialog.Builder(VideoDetailActivity.this)
                    .title("提示")
                    .content("您确定删除此条视频动态吗？")
                    .positiveText("删除")
                    .positiveColorRes(R.color.error_color)
                    .negativeColorRes(R.color.grey_600)
                    .negativeText("取消")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            deleteAffair();
                        }
                    }).onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                }
            }).show();
            commonPopupWindow.dismiss();
        }

    };

    private OnIsRequestListener<JSONObject> deleteAffairListener = new OnIsRequestListener<JSONObject>() {

        @Override
        public void onNext(JSONObject jsonObject) {
            try {
                int status = jsonObject.getInt("success");
                String message = jsonObject.getString("message");
                if (status == 1) {
                    // "delAffairDatas" with clickIndex lets listeners drop that row. finish then
                    // closes this screen.
                    EventBus.getDefault().post(new PostEvent("delAffairDatas", clickIndex+""));
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "删除成功");
                    finish();
                }
                if (status == -1) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "您尚未登录，请先登录！");
                }
                if (status == 0) {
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

    /**
     * Sends a like request for one item. On success it flips that page's heart icon and count
     * locally, using the captured viewHolder.
     */
    private void LikeEvent(String id,Tiktok2Adapter.ViewHolder viewHolder){
        OnIsRequestListener likeListener = new OnIsRequestListener<JSONObject>() {

            @Override
            public void onNext(JSONObject jsonObject) {
                try {
                    int status = jsonObject.getInt("success");
                    String message = jsonObject.getString("message");
                    if(status==1){
                        // The icon's tag must hold the drawable id as an Integer for this unboxing
                        // cast to work.
                        int currentHeartRes =(int)viewHolder.heartIcon.getTag();
                        int likeNum = Integer.parseInt(viewHolder.heartNum.getText().toString());
                        // Pressed becomes plain with one less like; plain becomes pressed with one
                        // more. For example, plain with "10" turns into pressed with "11". A tag
                        // matching neither changes nothing but still broadcasts.
                        if(currentHeartRes ==R.drawable.heart_press){
                            viewHolder.heartIcon.setImageResource(R.drawable.heart);
                            viewHolder.heartIcon.setTag(R.drawable.heart);
                            viewHolder.heartNum.setText(""+(likeNum-1));
                        }else if(currentHeartRes ==R.drawable.heart){
                            viewHolder.heartIcon.setImageResource(R.drawable.heart_press);
                            viewHolder.heartIcon.setTag(R.drawable.heart_press);
                            viewHolder.heartNum.setText(""+(likeNum+1));
                        }
                        EventBus.getDefault().post(new PostEvent("updateDatas", clickIndex+"","LikeEvent"));


                    }
                    if(status==-1){
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "您尚未登录，请先登录！");
                    }
                    if(status==0){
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
        RxNoHttpUtils.rxNohttpRequest().post()
                .url(Constant.URL_LIKEAFFAIR).addParameter("id",id)
                .builder(JSONObject.class,likeListener)
                .requestRxNoHttp();
    }


    /**
     * On API 21 and above, replaces the top system inset with 0 while keeping left, right and
     * bottom, so content draws under the now transparent status bar. Lower levels are left as they
     * are.
     */
    protected void setStatusBarTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            decorView.setOnApplyWindowInsetsListener((v, insets) -> {
                WindowInsets defaultInsets = v.onApplyWindowInsets(insets);
                return defaultInsets.replaceSystemWindowInsets(
                        defaultInsets.getSystemWindowInsetLeft(),
                        0,
                        defaultInsets.getSystemWindowInsetRight(),
                        defaultInsets.getSystemWindowInsetBottom());
            });
            // Asks for a fresh inset pass so the listener above takes effect right away.
            ViewCompat.requestApplyInsets(decorView);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));
        }
    }

    /**
     * The single player is set to loop, starts with the default scale mode and is bound to one
     * controller. startPlay later moves it into whichever page is playing.
     */
    private void initVideoView() {
        mVideoView = new VideoView<>(this);
        mVideoView.setLooping(true);
        //默认缩放模式
        mVideoView.setScreenScaleType(VideoView.SCREEN_SCALE_DEFAULT);
        mController = new TikTokController(this);
        mVideoView.setVideoController(mController);
    }

    private void initViewPager() {
        mViewPager = findViewById(R.id.vvp);
        //预加载页数
        mViewPager.setOffscreenPageLimit(4);
        mTiktok2Adapter = new Tiktok2Adapter(mVideoList);
        mViewPager.setAdapter(mTiktok2Adapter);
        //去除边界阴影
        mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // mCurItem is recorded when a drag starts. mIsReverseScroll is then derived from it
            // and tells the preload manager the scroll direction.
            private int mCurItem;
            private boolean mIsReverseScroll;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                if (position == mCurItem) {
                    return;
                }
                // While dragging back toward an earlier page, the reported position drops below
                // mCurItem, which marks the scroll as reverse.
                mIsReverseScroll = position < mCurItem;
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // A reselect of the page already playing is ignored. Otherwise the page becomes
                // current, its menu is rebuilt and playback moves to it.
                if (position == mCurPos) return;
                playIndex = position;
                initMenu();
                startPlay(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    mCurItem = mViewPager.getCurrentItem();
                }
                // Preloading runs only when paging is idle and is paused while the pager is
                // dragging or settling.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    mPreloadManager.resumePreload(mCurPos, mIsReverseScroll);
                } else {
                    mPreloadManager.pausePreload(mCurPos, mIsReverseScroll);
                }
            }
        });

        // Handles taps inside a page: the heart sends a like for that page's bean, and the comment
        // button toggles the panel.
        mTiktok2Adapter.setmOnItemChildElementClickListener(new  Tiktok2Adapter.OnItemChildElementClickListener() {
            @Override
            public void onItemChildElementClick(int position, View view, Tiktok2Adapter.ViewHolder viewHolder) {
                switch (view.getId()){
                    case R.id.heartIcon:
                        LikeEvent(mVideoList.get(position).id,viewHolder);
                        break;
                    case R.id.comBtn :
                        if(mLayout !=null){
                            if (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
                                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            }else{
                                // Clears the previous item's comments and shows loading before
                                // anchoring. The anchored state then makes SlideListener load page
                                // 1.
                                mLoadAdapter.setNewData(new ArrayList<Map<String, Object>>());
                                mLoadAdapter.setEmptyView(R.layout.loading_view, (ViewGroup) recyclerView.getParent());
                                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                            }
                        }
                        break;
                }

            }
        });
    }


    /**
     * 开始播放
     *
     * @param position 列表位置
     */
    private void startPlay(int position) {
        // Scans the attached pages for the one whose ViewHolder, stored as the view tag, has the
        // given position. If none matches, nothing starts.
        int count = mViewPager.getChildCount();
        for (int i = 0; i < count; i++) {
            View itemView = mViewPager.getChildAt(i);
            Tiktok2Adapter.ViewHolder viewHolder = (Tiktok2Adapter.ViewHolder) itemView.getTag();
            if (viewHolder.mPosition == position) {
                TiktokBean tiktokBean = mVideoList.get(position);
                // Fetches the cover image's real size with a fixed suffix appended to its URL.
                // Everything after this runs in that callback, so playback waits for the image.
                SyncUtil.getInstance(this).getImageWidHeig(this,tiktokBean.coverImgUrl+"!1280wobless",new SyncUtil.GetImageData() {
                    @Override
                    public void sendData(int realWid, int realHeig) {
                        // Stops the previous clip before the view is moved.
                        mVideoView.release();
                        //解除当前view在其父类中的关联
                        SyncUtil.getInstance(VideoDetailActivity.this).removeViewFormParent(mVideoView);
                        Log.d("ewwwwwwwwwwww", "onResourceReady: "+realWid);
                        Log.d("ewwwwwwwwwwww", "onResourceReady: "+realHeig);
                        // 从PreloadManager中获取播放地址
                        String url = mPreloadManager.getPlayUrl(tiktokBean.videoDownloadUrl);
                        mVideoView.setUrl(url);
                        mController.addControlComponent(viewHolder.mTikTokView, true);
                        changeVideoSize(realWid,realHeig);
                        // Index 0 places the video beneath the page's other children, such as its
                        // overlay.
                        viewHolder.mPlayerContainer.addView(mVideoView, 0);
                        mVideoView.start();
                        mCurPos = position;
                    }
                });
                break;
            }
        }
    }

    /**
     * Chooses the scale mode from the cover size. Wider-than-tall video keeps the default mode.
     * Otherwise, in portrait, center crop is applied whichever way the 0.3 tolerance check goes;
     * in landscape the earlier mode stays.
     */
    public void changeVideoSize(int videoWid,int videoHeig) {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        float ratio = 1.0f;
        float scwidRatio =(float) screenWidth / screenHeight;
        float scheigRatio =(float) screenHeight / screenWidth;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
          // Portrait uses width over height; for example, a 1080x2160 screen gives 0.5.
          ratio =  scwidRatio;
        }else{
            ratio = scheigRatio;
        }
        Log.d("8888888888888", "changeVideoSize: "+videoWid+"|"+ videoHeig);
        //宽度大于高度时使用默认模式
        if(videoWid > videoHeig){
            mVideoView.setScreenScaleType(VideoView.SCREEN_SCALE_DEFAULT);
        }else{
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // For example, a 720-wide cover on a 2160-high screen gives 0.333, which is 0.167
                // away from 0.5 and within the 0.3 tolerance.
                float wpretoScH = (float) videoWid/screenHeight ;
                if(Math.abs(wpretoScH - ratio)<0.3){
                    mVideoView.setScreenScaleType(VideoView.SCREEN_SCALE_CENTER_CROP);
                }else{
                    mVideoView.setScreenScaleType(VideoView.SCREEN_SCALE_CENTER_CROP);
                }
            }
        }
    }

    /**
     * Builds a new popup each time the current item changes, so the delete row follows the item's
     * owner.
     */
    private void initMenu() {
        String userId = UserPreference.getInstance().getString("userid", "0");
        PopupWindowList.clear();
        if(userId.equals(mVideoList.get(playIndex).user_id)){
            PopupWindowList.add("删除");
        }
        commonPopupWindow = new CommonListPopupWindow(this, "", PopupWindowList, PopuwindowItemsOnClick,0);


    }

    /**
     * Requests the detail of the single affair id. The intPage argument is not sent.
     */
    private void GetList(int intPage)
    {

        Map<String, Object>  map= new HashMap<>();
        map.put("id", affairId);
        RxNoHttpUtils.rxNohttpRequest().post()
                .url(Constant.URL_GETAFFAIRDETAIL).addParameter(map)
                .builder(JSONObject.class, GetVideoListListener)
                .requestRxNoHttp();
    }

    /**
     * Turns the one detail object into at most one bean, appends it, picks the page to show and
     * starts playback after layout. A JSONException drops the response.
     */
    private OnIsRequestListener<JSONObject> GetVideoListListener = new OnIsRequestListener<JSONObject>() {

        @Override
        public void onNext(JSONObject jsonObject) {
            try {
                int status = jsonObject.getInt("success");
                String message = jsonObject.getString("message");
                Log.d("iiiiiiiiiiiiiiiiiiii",new Gson().toJson(jsonObject));
                if(status==1){
                    JSONObject ObjData = jsonObject.getJSONObject("data");

                    List<TiktokBean> listS = new ArrayList<>();
                    // Each bean's position is set from i, which stays 0. The search below
                    // therefore picks a bean only when clickIndex is 0; otherwise playIndex keeps
                    // its earlier value.
                    int i = 0;
                    Log.d("kkkkkkkkkkkkkkkk",ObjData.length()+"|"+new Gson().toJson(ObjData));
                    String id = ObjData.getString("id");
                    String type = ObjData.getString("type");
                    String time = ObjData.getString("time");
                    String user_id = ObjData.getString("user_id");
                    String like_num = ObjData.getString("like_num");
                    String comment_num = ObjData.getString("comment_num");
                    String user_name = ObjData.getString("user_name");
                    String user_ico = ObjData.getString("user_ico");
                    int like_status = ObjData.getInt("like_status");
                    String content = ObjData.getString("content");
                    String videoUrl = ObjData.getString("video");
                    String cover = ObjData.getString("video_cover");
                    String location = ObjData.getString("location");
                    // size is optional, in the form "width,height". For example, "720,1280" gives
                    // width 720 and height 1280. An empty or comma-less value splits into one part
                    // and leaves the dimensions unset.
                    String size ="";
                    if(ObjData.has("size")){
                       size = ObjData.getString("size");
                    }
                    // Only type "1" items become video beans.
                    if(type.equals("1")){
                        TiktokBean  itemBean =new TiktokBean();
                        itemBean.setPosition(i);
                        itemBean.setVideoDownloadUrl(videoUrl);
                        itemBean.setCoverImgUrl(cover);
                        itemBean.setTitle(content);
                        itemBean.setAuthorImgUrl(user_ico);
                        itemBean.setAuthorName(user_name);
                        itemBean.setLikeCount(Integer.parseInt(like_num));
                        itemBean.setComCount(Integer.parseInt(comment_num));
                        itemBean.setId(id);
                        itemBean.setUser_id(user_id);
                        itemBean.setLocation(location);
                        // time must be a numeric string for Long.parseLong.
                        itemBean.setCreateTime(Long.parseLong(time));
                        itemBean.setLike_status(like_status);
                        if((size.split(",").length)>1){
                            itemBean.setVideoWidth(Integer.parseInt(size.split(",")[0]));
                            itemBean.setVideoHeight(Integer.parseInt(size.split(",")[1]));
                        }
                        listS.add(itemBean);
                    }
                    // Appends to mVideoList rather than replacing its contents.
                    mVideoList.addAll(listS);
                    mTiktok2Adapter.notifyDataSetChanged();
                    for( int a =0; a < mVideoList.size(); a++){
                        if(mVideoList.get(a).getPosition() == clickIndex){
                            playIndex = a;
                        }
                    }
                    initMenu();
                    // Jumps without animation. post defers startPlay until the pager has laid out
                    // its pages, so the position lookup can find the view.
                    mViewPager.setCurrentItem(playIndex,false);
                    mViewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            startPlay(playIndex);
                        }
                    });

                }
                if (status == -1) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "您尚未登录，请先登录！");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onError(Throwable e) {
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // On API 23 and above, passes false to LightStatusBarUtils.setLightStatusBar each time the
        // screen resumes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LightStatusBarUtils.setLightStatusBar(this, false);
        }
    }


    @Override
    public void onBackPressedSupport() {
        // An open panel, either expanded or anchored, is collapsed first; only a collapsed or
        // hidden panel lets back leave the screen.
        if (mLayout != null && (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressedSupport();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears every preload task held by the shared PreloadManager singleton when this screen
        // is destroyed.
        mPreloadManager.removeAllPreloadTask();
    }
}
