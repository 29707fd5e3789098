/*
 * Shows one post fetched from the server by the id passed in the launching intent, and lets the
 * user like it, comment and reply, see and delete identifications, and delete it if they own it.
 * initView reads the extras, builds the identification and comment adapters, then calls
 * getAffairData; its listener flattens the response into affairData and mRecordItemId, renders the
 * post, and then schedules the identification load and the first comment page. Every later action
 * is a signed POST whose listener reloads the affected list or adjusts a counter text in place.
 * The activity is also an EventBus subscriber, so the PostEvents it broadcasts come back to its
 * own onPostEvent, which is how the post's like button gets flipped.
 */
package com.dranono.android.kunappcollect;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.DialogSettings;
import com.kongzue.dialog.util.TextInfo;
import com.kongzue.dialog.v3.BottomMenu;
import com.liqi.nohttputils.RxNoHttpUtils;
import com.liqi.nohttputils.interfa.OnIsRequestListener;
import com.dranono.android.kunappcollect.adapter.CommonCommentAdapter;
import com.dranono.android.kunappcollect.adapter.IdentListAdapter;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.listener.OnIdentChildItemClickListener;
import com.dranono.android.kunappcollect.listener.OnReplyCommentChildItemClickListener;
import com.dranono.android.kunappcollect.listener.OnTopCommentItemClickListener;
import com.dranono.android.kunappcollect.model.SerializableMap;
import com.dranono.android.kunappcollect.ui.login.LoginActivity;
import com.dranono.android.kunappcollect.ui.view.BigImageViewPager.ImagePreview;
import com.dranono.android.kunappcollect.ui.view.CommonListPopupWindow;
import com.dranono.android.kunappcollect.ui.view.CustomLoadMoreView2;
import com.dranono.android.kunappcollect.ui.view.NewPrepareView;
import com.dranono.android.kunappcollect.ui.view.imageWatcher.MessagePicturesLayout;
import com.dranono.android.kunappcollect.ui.view.observableScrollView.ObservableScrollView;
import com.dranono.android.kunappcollect.utils.AndroidBottomSoftBar;
import com.dranono.android.kunappcollect.utils.DateUtil;
import com.dranono.android.kunappcollect.utils.DecorUtils;
import com.dranono.android.kunappcollect.utils.DensityUtil;
import com.dranono.android.kunappcollect.utils.LightStatusBarUtils;
import com.dranono.android.kunappcollect.utils.SyncUtil;
import com.dranono.android.kunappcollect.utils.ToastUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MessagePicturesLayout.Callback so that a tap on a thumbnail in lPictures reaches
 * onThumbPictureClick.
 */
public class AffairDetailActivity extends CommonActivity implements MessagePicturesLayout.Callback {
    private MessagePicturesLayout lPictures;
    private ImageView likeBtnIcon1;
    private RecyclerView v_recycler_ident;
    private IdentListAdapter mLoadAdapterIdent;
    private View identNumWrap;
    private TextView IdentifyNum,IdentifyBtn;
    private CommonListPopupWindow commonPopupWindow;
    private  View indent_btn;
    private View locationAddressBoxWrap;
    private TextView locationAddress;
    private ObservableScrollView observableScrollView;
    private  View comtWrap;
    /**
     * Flat map of the post built by getAffairDataListener, with keys such as type, content,
     * user_id, like_status and the three picture URL lists; it replaces any map passed in the
     * extras, and initAffairData, initIdentData and identEvent all read from it.
     */
    private Map<String, Object> affairData;
    /**
     * Position of this post in the screen that opened it, -1 when absent; it is sent back as the
     * value of every PostEvent so that screen can update or remove its row, and it is also passed
     * to the video and media-choice screens.
     */
    private int affairDataPos;
    /**
     * -1 means no scroll; any other value from the extras makes the first successful comment load
     * scroll to the comment block once, and actions that reload comments set it to -1 first so
     * they do not jump.
     */
    private int topComtPos;
    /**
     * String id from the extras, sent as "id" in the detail request and passed on to the video and
     * reply-list screens.
     */
    private String affairId;
    private TextView t_nickname;
    private  View likeView;
    private TextView likeBtnText1;
    private CircleImageView avatarPic;
    private View errorViewIdent;
    private View notDataViewIdent;
    private TextView t_time;
    private TextView t_content;
    private TextView CommentNum;
    private CommonCommentAdapter mLoadAdapter;
    /**
     * 1-based comment page; initCommentData resets it to 1 and the load-more listener increments
     * it before fetching, so GetListListener treats only page 1 as a fresh list.
     */
    private int globalPage = 1;
    /**
     * Page size for the comment request; setData treats a page shorter than this as the last one.
     */
    private static final int PER_PAGE_SIZE = 20;
    private View errorView;
    private View notDataView;
    /**
     * Numeric post id parsed from the detail response; comment, like and delete requests send it,
     * so it stays 0 until that response has arrived.
     */
    private int mRecordItemId;
    private  String gloablTitle;
    private View btn_close;
    private View btn_more;
    /**
     * Entries of the more-menu popup; the only entry ever added is the delete one, and only when
     * the current user owns the post.
     */
    private List<String> PopupWindowList = new ArrayList<>();
    /**
     * Local like state of the post; onPostEvent inverts it on each successful like request.
     */
    private boolean isSelectLike;
    private int StratusBarHeight;
    private View CtoolbarWrap;
    private View Ctoolbar;
    private int globalReplyId = 0;

    private  View mBtnAddReply;
    private RecyclerView recyclerView;
    public static final int REQUEST_CODE_PREVIEW = 101;


    /**
     * Registers with EventBus before any request starts, so the events this screen posts reach
     * onPostEvent; onDestroy unregisters it.
     */
    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_affair_detail);
        AndroidBottomSoftBar.assistActivity(findViewById(android.R.id.content));//主要方法
        EventBus.getDefault().register(this);
        initView();
    }

    /**
     * initData must run first because getAffairData, called at the end, sends the affairId it
     * reads; both adapters are built before that call so the response listeners always have an
     * adapter to fill.
     */
    private void initView(){
        initData();
        gloablTitle = "动态";
        Ctoolbar = findViewById(R.id.Ctoolbar);
        btn_more = findViewById(R.id.btn_more);
        btn_close = findViewById(R.id.btn_close);
        mBtnAddReply = findViewById(R.id.addReply);

        // The toolbar wrapper is padded by the status bar height so that its content starts below
        // the status bar area.
        StratusBarHeight = DecorUtils.getStratusBarHeight(this);
        CtoolbarWrap = findViewById(R.id.CtoolbarWrap);
        CtoolbarWrap.setPadding(0,StratusBarHeight,0,0);

        recyclerView = (RecyclerView) findViewById(R.id.v_recycler);
        v_recycler_ident = (RecyclerView) findViewById(R.id.v_recycler_ident);
        avatarPic = (CircleImageView)findViewById(R.id.i_avatar);
        t_nickname = (TextView)findViewById(R.id.t_nickname);
        t_time = (TextView)findViewById(R.id.t_time);
        IdentifyNum = (TextView)findViewById(R.id.IdentifyNum);
        indent_btn = findViewById(R.id.indent_btn);
        IdentifyBtn = (TextView)findViewById(R.id.IdentifyBtn);
        t_content = (TextView) findViewById(R.id.t_content);
        lPictures = (MessagePicturesLayout) findViewById(R.id.l_pictures);
        likeView = findViewById(R.id.lv_likeBtn);
        likeBtnIcon1 = (ImageView)findViewById(R.id.likeBtnIcon1);
        likeBtnText1 = (TextView)findViewById(R.id.likeBtnText1);
        locationAddressBoxWrap = findViewById(R.id.locationAddressBoxWrap);
        locationAddress = (TextView)findViewById(R.id.locationAddress);
        CommentNum = (TextView)findViewById(R.id.CommentNum);
        observableScrollView = (ObservableScrollView)findViewById(R.id.observableScrollView);
        comtWrap = findViewById(R.id.comtWrap);
        identNumWrap = findViewById(R.id.identNumWrap);

        v_recycler_ident.setLayoutManager(new LinearLayoutManager(this));
        v_recycler_ident.setHasFixedSize(true);
        // Nested scrolling is off on both lists, so they scroll with observableScrollView, which
        // GetListListener scrolls to the comment block.
        v_recycler_ident.setNestedScrollingEnabled(false);
        // The identification adapter shows a loading view as its empty view until initIdentData's
        // response replaces it.
        initIdentAdapter();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        initCommentAdapter();
        // Starts the only detail request; everything that depends on affairData or mRecordItemId
        // waits for its listener.
        getAffairData();

        // Hidden here and shown by initAffairData only for the post's owner.
        btn_more.setVisibility(View.GONE);

    }

    /**
     * Reloads only the identification list, e.g. after the identification flow reopens this
     * screen; the null check skips it while no post data exists yet.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(affairData!=null){
            initIdentData();
        }
    }


    /**
     * Reads the launching extras; a missing affairDataPos or topComtPos becomes -1, and a missing
     * bundle leaves affairId null, so the detail request is sent without a usable id.
     */
    private void initData(){
        Bundle bundle = this.getIntent().getExtras();
        if(bundle!=null){
            affairData = (Map<String, Object>)bundle.get("affairData");
            affairDataPos = bundle.getInt("affairDataPos",-1);
            affairId = bundle.getString("affairId");
            topComtPos = bundle.getInt("topComtPos",-1);
        }
    }

    /**
     * Posts the post id with up to three retries; the response goes to getAffairDataListener.
     */
    private void getAffairData() {
        Map<String, Object> params = new HashMap<>();
        params.put("id", affairId);
        RxNoHttpUtils.rxNohttpRequest().post().setSign(this).url(Constant.URL_GETAFFAIRDETAIL).addParameter(params).setRetryCount(3)
                .builder(JSONObject.class, getAffairDataListener).requestRxNoHttp();
    }

    /**
     * success 1 renders the post, -1 shows the not-logged-in toast and 0 shows the
     * post-no-longer-exists toast; a JSONException from any missing field is only printed, so the
     * screen stays in its loading state with no message.
     */
    private OnIsRequestListener<JSONObject> getAffairDataListener = new OnIsRequestListener<JSONObject>() {
        @Override
        public void onNext(JSONObject o) {
            try {
                Log.d("iiiiiiiiiiiiiiiiiiii",new Gson().toJson(o));
                int SuccessC = o.getInt("success");
                String Messages = o.getString("message");
                if (SuccessC == 1) {
                    JSONObject obj = o.getJSONObject("data");
                    String id = obj.getString("id");
                    String type = obj.getString("type");
                    String time = obj.getString("time");
                    String user_id = obj.getString("user_id");
                    String like_num = obj.getString("like_num");
                    String comment_num = obj.getString("comment_num");
                    String user_name = obj.getString("user_name");
                    String user_ico = obj.getString("user_ico");
                    int like_status = obj.getInt("like_status");
                    JSONArray photos = obj.getJSONArray("photos");
                    String content = obj.getString("content");
                    String video = obj.getString("video");
                    String video_cover = obj.getString("video_cover");
                    String location = obj.getString("location");
                    List<String> pictureOriList = new ArrayList<>();
                    List<String> pictureList = new ArrayList<>();
                    List<String> pictureThumbList = new ArrayList<>();
                    // Each photo URL yields three entries: the URL as is, the URL plus
                    // "!1280wobless" and the URL plus "!236"; for a photo "p" that is "p",
                    // "p!1280wobless" and "p!236", used as original, full-size and thumbnail
                    // lists.
                    for (int i=0;i<photos.length();i++){
                        String PicUrl = photos.getString(i);
                        pictureOriList.add(PicUrl+"");
                        pictureList.add(PicUrl+ "!1280wobless");
                        pictureThumbList.add(PicUrl+ "!236");
                    }

                    Map<String, Object> tmp = new HashMap<>();
                    tmp.put("id", id);
                    tmp.put("type", type);
                    tmp.put("time", time);
                    tmp.put("user_id", user_id);
                    tmp.put("like_num", like_num);
                    tmp.put("comment_num", comment_num);
                    tmp.put("user_name", user_name);
                    tmp.put("user_ico", user_ico);
                    tmp.put("like_status", like_status);
                    tmp.put("pictureOriList", pictureOriList);
                    tmp.put("pictureList", pictureList);
                    tmp.put("pictureThumbList", pictureThumbList);
                    tmp.put("content", content);
                    tmp.put("video", video);
                    tmp.put("video_cover", video_cover);
                    tmp.put("location", location);
                    affairData = tmp;
                    // From here on the comment, like and delete requests can send the real post
                    // id.
                    mRecordItemId = Integer.parseInt(id);

                    // Renders the post before the two delayed loads so that affairData is complete
                    // when initIdentData reads its type and photo list.
                    initAffairData();
                    // The identification list is requested 120 ms after rendering and the first
                    // comment page 220 ms after, so the two requests go out one after the other.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initIdentData();
                        }
                    },120);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initCommentData();
                        }
                    },220);
                }
                if (SuccessC ==-1){
                    ToastUtil.getShortToastByString(Myapplication.getContext(),"您尚未登录，请先登录！");
                }
                if (SuccessC == 0){
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "动态已不存在");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onError(Throwable e) {
            ToastUtil.getShortToastByString(Myapplication.getContext(), "加载失败，请检查网络后重试");
        }
    };

    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this) {
        @Override
        public boolean canScrollVertically() {
            return false;
        }
    };

    /**
     * Click listeners are attached only here, after the response, because identEvent reads
     * affairData and the like and delete requests need mRecordItemId; until then taps on these
     * views do nothing.
     */
    private void initAffairData(){
        btn_more.setOnClickListener(clickListener);
        btn_close.setOnClickListener(clickListener);
        mBtnAddReply.setOnClickListener(clickListener);
        likeView.setOnClickListener(clickListener);
        indent_btn.setOnClickListener(clickListener);
        IdentifyBtn.setOnClickListener(clickListener);
        //设置事件监听
        lPictures.setCallback(this);
        //图标加载
        GlideApp.with(this).load((String)affairData.get("user_ico")).into(avatarPic);
        // The time field is parsed as a long and shown as a relative time through
        // DateUtil.getTimeAgo.
        String timestr = (String)affairData.get("time");
        long timestrL = Long.parseLong(timestr);
        t_nickname.setText((String)affairData.get("user_name"));
        t_time.setText("发布于  " +  DateUtil.getTimeAgo(timestrL));
        String content = (String)affairData.get("content");
        // A post without text hides the content view entirely instead of leaving an empty block.
        if (content.equals("")){
            t_content.setVisibility(View.GONE);
        }else{
            t_content.setVisibility(View.VISIBLE);
            t_content.setText((String)affairData.get("content"));
        }

        // This text doubles as the local comment counter: addComtListener and
        // deleteComtListListener parse it and write it back one higher or lower.
        CommentNum.setText(affairData.get("comment_num")+"");

        String type = (String)affairData.get("type");
        List<String> pictureThumbList = (List<String>) affairData.get("pictureThumbList");
        List<String> pictureList = (List<String>) affairData.get("pictureList");

        // Tapping the player area opens VideoDetailActivity with this post's list position, id and
        // the current comment page.
        View PlayerWrap = findViewById(R.id.player_layout);
        PlayerWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoDetailActivity.start(AffairDetailActivity.this, affairDataPos, affairId+"", globalPage);
            }
        });
        // Type "1" is a video post: the player area replaces the picture grid, and the cover is
        // loaded twice, once as a bitmap that SyncUtil uses to size the thumb to the cover's width
        // and height, and once centre-cropped, blurred and given 4 dp rounded corners as the
        // background.
        if(type.equals("1")){
            ImageView Video_thumb;
            NewPrepareView prepareView = (NewPrepareView) findViewById(R.id.prepare_view);
            Video_thumb = (ImageView) prepareView.findViewById(R.id.thumb);
            ImageView blurBg = (ImageView)findViewById(R.id.blurBg);
            PlayerWrap.setVisibility(View.VISIBLE);
            lPictures.setVisibility(View.GONE);
            indent_btn.setVisibility(View.GONE);

            MultiTransformation multiTransformation = new MultiTransformation<>(new CenterCrop(), new BlurTransformation(), new RoundedCornersTransformation(DensityUtil.dp2px(4), 0,
                    RoundedCornersTransformation.CornerType.ALL));
            GlideApp.with(Video_thumb.getContext()).asBitmap().load((String) affairData.get("video_cover")+ "!1280wobless").into(new SimpleTarget<Bitmap>(){

                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    int width =  resource.getWidth();
                    int height =  resource.getHeight();
                    SyncUtil.getInstance(AffairDetailActivity.this).changeVideoSize2(Video_thumb.getContext(),Video_thumb,width,height,resource);

                }
            });
            // thumbnail(0.35f) first shows a copy at 35% of the size while the full blurred cover
            // loads.
            GlideApp.with(Video_thumb.getContext()) .load((String)affairData.get("video_cover")+ "!1280wobless")
                    .thumbnail(0.35f)
                    .apply(RequestOptions.bitmapTransform(multiTransformation))
                    .into(blurBg);

        }else{
            // Picture posts feed the thumbnail list for display and the full-size list for the
            // viewer, then ask the layout to redraw.
            PlayerWrap.setVisibility(View.GONE);
            lPictures.set(pictureThumbList, pictureList);
            lPictures.setVisibility(View.VISIBLE);
            lPictures.notifyDataChanged();
            // indent_btn is hidden for both types, so the identification flow is reached only
            // through IdentifyBtn.
            indent_btn.setVisibility(View.GONE);
        }

        // like_status 1 means the user already likes the post: red icon and isSelectLike true; any
        // other value gives the white icon.
        if((int)affairData.get("like_status") == 1){
            isSelectLike = true;
            likeBtnIcon1.setImageResource(R.drawable.vy_icon_list_like_red);
        }else{
            isSelectLike = false;
            likeBtnIcon1.setImageResource(R.drawable.vy_icon_list_like_white);
        }

        // A count of "0" hides the number; selectLike later parses this same text, so it has to
        // stay a plain integer.
        String likeNum = (String)affairData.get("like_num");
        if(!likeNum.equals("0")){
            likeBtnText1.setVisibility(View.VISIBLE);
        }else{
            likeBtnText1.setVisibility(View.GONE);
        }
        likeBtnText1.setText(likeNum);

        // The location row is only made visible when a location is present; an empty one leaves
        // the row as the layout defines it.
        String location = (String)affairData.get("location");
        if(!location.equals("")){
            locationAddressBoxWrap.setVisibility(View.VISIBLE);
            locationAddress.setText(location);
        }
        // The stored user id, "0" when absent, is compared with the post's user_id string; only
        // the owner gets the more button and the delete entry.
        String myId = UserPreference.getInstance().getString("userid", "0");
        if(myId.equals(affairData.get("user_id"))){
            btn_more.setVisibility(View.VISIBLE);
            PopupWindowList.add("删除");
        }
        // Built after the list is filled, and initAffairData runs once per detail response, so the
        // popup holds at most the single delete entry.
        commonPopupWindow = new CommonListPopupWindow(AffairDetailActivity.this, "", PopupWindowList, PopuwindowItemsOnClick,0);
    }

    /**
     * Routes taps by view id; the identification text and the hidden indent_btn share one handler.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.lv_likeBtn: {
                    LikeEvent(mRecordItemId);
                    break;
                }
                case R.id.btn_more: {
                    commonPopupWindow.showPopupWindow(btn_more, DensityUtil.dp2px(5), -DensityUtil.dp2px(5));
                    break;
                }
                case R.id.IdentifyBtn:
                case R.id.indent_btn:
                    identEvent();
                    break;
                case R.id.addReply: {
                    // An empty name and reply id 0 make the dialog post a top-level comment rather
                    // than a reply.
                    ShowReplyDialog("",0,null);
                    break;
                }
                case R.id.btn_close: {
                    onBackPressedSupport();
                    break;
                }
            }
        }
    };

    /**
     * Hands the post's media to ChooseMediaListActivity for identification: a video post sends its
     * video URL plus the cover as the only photo, a picture post sends the original picture URLs;
     * the map goes through SerializableMap because a Bundle only takes Serializable values.
     */
    private  void identEvent(){
        String type = (String)affairData.get("type");
        List<String> photos = new ArrayList<>();
        List<String> videos = new ArrayList<>();
        if(type.equals("1")){
            videos.add((String)affairData.get("video"));
            photos.add((String)affairData.get("video_cover"));
        }else{
            photos = (List<String>)affairData.get("pictureOriList");
        }
        // This local affairId is the id from the server response and shadows the field of the same
        // name.
        String affairId =  (String)affairData.get("id");
        Intent i = new Intent(this, ChooseMediaListActivity.class);
        SerializableMap tmpmap=new SerializableMap();
        Map<String, Object> postData = new HashMap<>();
        postData.put("pictureOriList",photos);
        postData.put("videoOriList",videos);
        postData.put("mediaType", type);
        tmpmap.setMap(postData);
        Bundle bundle = new Bundle();
        bundle.putSerializable("mediasData", tmpmap);
        bundle.putInt("Stype",1);
        bundle.putInt("affairDataPos",affairDataPos);
        bundle.putString("AffairId", affairId);
        bundle.putString("postTitle", "鉴定");
        i.putExtras(bundle);
        startActivity(i);
    }

    /**
     * Opens the full-screen preview at the tapped index over the list the picture layout supplies,
     * with a close button and without a download button or info panel.
     */
    @Override
    public void onThumbPictureClick(int itemIndex, List<String> urlList) {
        ImagePreview.getInstance()
                .setContext(AffairDetailActivity.this)
                .setShowDownButton(false)
                .setShowCloseButton(true)
                .setIndex(itemIndex)
                .setShowInfoPanel(false)
                .setImageList(urlList)
                .start();
    }


    /**
     * Opens the reply dialog only when config reports login status 1; otherwise it starts
     * LoginActivity, and the reply is not resumed after logging in.
     */
    private  void ShowReplyDialog(String uname, int replay, String user_id){
        if(config.loginSuccessStatus()==1){
            showReplyDialog(this,uname,replay,user_id);
        }else {
            dologin();
        }


    };
    public void dologin(){
        Intent i = new Intent(this, LoginActivity.class);
        startActivity(i);
    }
    /**
     * Builds a full-width dialog pinned to the bottom, with dimming and the keyboard forced
     * visible; the hint names the user being answered, or is a generic prompt when uname is empty.
     */
    public void showReplyDialog(Context context,String uname, int replay, String user_id){
        final View dialogView =  LayoutInflater.from(context).inflate(R.layout.layout_reply_view,null);
        View currentFocus1 = dialogView.findFocus();
        final Dialog dialog = new Dialog(context,R.style.common_dialog);
        dialog.setContentView(dialogView);
        dialog.show();
        Button addReply = (Button) dialogView.findViewById(R.id.addReply);
        final EditText addedittext = (EditText) dialogView.findViewById(R.id.addedittext1);
        if(uname.equals("")){
            addedittext.setHint("说点什么吧~");
        }else{
            addedittext.setHint("回复："+uname);
        }
        addReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = addedittext.getText().toString();
                // Only an exactly empty text is rejected; text made of spaces is still sent.
                if (content.equals("")){
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "发送内容不能为空！");
                }else{
                    // Cleared before sending so the comment reload after a successful post does
                    // not scroll the page.
                    topComtPos = -1;
                    PubComment(content,replay,user_id);
                    dialog.dismiss();
                }
            }
        });
        Window dialogWindow = dialog.getWindow();
        View decorView = dialogWindow.getDecorView();
        decorView.setPadding(0,0,0,0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        dialogWindow.setAttributes(lp);
        // Focus is requested and showSoftInput called so the keyboard is up as soon as the dialog
        // appears.
        addedittext.setFocusable(true);
        addedittext.setFocusableInTouchMode(true);
        addedittext.requestFocus();
        InputMethodManager imm = (InputMethodManager)addedittext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(addedittext, 0);

    }


    /**
     * Reply id 0 posts a new comment; any other value switches to the reply URL and sends it as
     * replay_id, plus replay_userid when a user is given. A tap on comment 42 sends replay_id 42
     * with no user, a tap on a reply under comment 42 sends replay_id 42 and the replier's id.
     */
    private void PubComment(String content ,int replay,String user_id) {
        Map<String, Object> par = new HashMap<>();
        String geturl  = Constant.URL_ADDAFFAIRCOMMENT;
        if(replay!=0){
            geturl = Constant.URL_AFFAIRCOMMENTREPLY;
            par.put("replay_id", replay);
            if(user_id!=null){
                par.put("replay_userid", user_id);
            }
        }
        par.put("comment_contents", content);
        par.put("id", mRecordItemId);

        RxNoHttpUtils.rxNohttpRequest().post().url(geturl).setSign(this).addParameter(par)
                .builder(JSONObject.class, addComtListener).requestRxNoHttp();
    }

    /**
     * On success the first comment page is reloaded, the counter text goes up by one, and an
     * updateDatas event tagged PubComment tells the opening screen which position changed; success
     * 0 shows the server's message.
     */
    private OnIsRequestListener<JSONObject> addComtListener = new OnIsRequestListener<JSONObject>() {
        @Override
        public void onNext(JSONObject o) {
            try {
                int SuccessC = o.getInt("success");
                String Messages = o.getString("message");

                Log.d("OPIIIISSSSSssssSSSSS", new Gson().toJson(o));
                if (SuccessC == 1) {
                    initCommentData();
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "评论成功");
                    String sCommentNum = CommentNum.getText().toString();
                    int iCommentNum = Integer.parseInt(sCommentNum);
                    CommentNum.setText((iCommentNum + 1) + "");
                    EventBus.getDefault().post(new PostEvent("updateDatas", affairDataPos+"","PubComment"));
                }

                if (SuccessC ==-1){
                    ToastUtil.getShortToastByString(Myapplication.getContext(),"您尚未登录，请先登录！");
                }
                if (SuccessC == 0){
                    ToastUtil.getShortToastByString(Myapplication.getContext(), Messages);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onError(Throwable e) {
            ToastUtil.getShortToastByString(Myapplication.getContext(), "评论失败，请重试");
        }
    };

    /**
     * Load-more does nothing here because initIdentData fetches the whole list in one request;
     * tapping the delete view in a row confirms and deletes that identification, and the empty and
     * error views both retry the load.
     */
    private  void initIdentAdapter(){
        mLoadAdapterIdent = new IdentListAdapter(R.layout.item_ident_list, null);
        mLoadAdapterIdent.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
            }
        }, v_recycler_ident);
        mLoadAdapterIdent.setLoadMoreView(new CustomLoadMoreView2());
        v_recycler_ident.setAdapter(mLoadAdapterIdent);
        mLoadAdapterIdent.setOnIdentChildItemClickListener(new OnIdentChildItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Map<String, Object> item = (Map<String, Object>) adapter.getData().get(position);
                switch (view.getId()) {
                    case R.id.delIdent: {
                        delItem(item,"鉴定");
                        break;
                    }
                }
            }
        });

        mLoadAdapterIdent.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });

        notDataViewIdent =getLayoutInflater().inflate(R.layout.empty_view2, (ViewGroup) v_recycler_ident.getParent(), false);
        notDataViewIdent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initIdentData();
            }
        });

        errorViewIdent = getLayoutInflater().inflate(R.layout.error_view, (ViewGroup) v_recycler_ident.getParent(), false);
        errorViewIdent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initIdentData();
            }
        });
        mLoadAdapterIdent.setEmptyView(R.layout.loading_view,(ViewGroup) v_recycler_ident.getParent());
    }

    /**
     * Load-more advances globalPage and fetches the next page; a tap on a top-level comment opens
     * a reply to that comment's id and author name.
     */
    private void initCommentAdapter(){
        mLoadAdapter = new CommonCommentAdapter(R.layout.item_detail_comment, null);
        mLoadAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                globalPage++;
                GetCommentList(globalPage);
            }
        }, recyclerView);
        mLoadAdapter.setLoadMoreView(new CustomLoadMoreView2());
        recyclerView.setAdapter(mLoadAdapter);
        mLoadAdapter.setOnReplyCommentChildItemClickListener(new OnReplyCommentChildItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Map<String, Object> item = (Map<String, Object>) adapter.getData().get(position);
            }
        });

        mLoadAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Map<String, Object> item = (Map<String, Object>)adapter.getData().get(position);
                String userId = UserPreference.getInstance().getString("userid", "0");
                String mcommentid = (String)item.get("comment_id");

                ShowReplyDialog((String)item.get("comment_username"),Integer.parseInt(mcommentid),null);
            }
        });

        // Fires for a reply inside a comment: position indexes the nested reply adapter and
        // topPosition the outer comment list. The reply is sent to the top comment's id, addressed
        // to the reply's author, and a tap on one's own reply opens nothing.
        mLoadAdapter.setOnTopCommentItemClickListener(new OnTopCommentItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position, int topPosition) {
                Map<String, Object> topitem = mLoadAdapter.getData().get(topPosition);
                Map<String, Object> item = (Map<String, Object>) adapter.getData().get(position);

                String curId = UserPreference.getInstance().getString("userid", "0");
                String topCommentid = (String) topitem.get("comment_id");
                String replay_id = Integer.parseInt(topCommentid)+"";
                String replay_userid = (String)item.get("comment_userid");
                if(!curId.equals(item.get("comment_userid"))){

                    ShowReplyDialog((String)item.get("comment_username"),Integer.parseInt(replay_id),replay_userid);
                }
            }
        });


        // Child buttons in a comment row: the like button likes that comment, moreComt opens the
        // full reply list with the comment, its position and ids, and mBtn opens the action menu.
        mLoadAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Map<String, Object> item = (Map<String, Object>) adapter.getData().get(position);
                String id = (String)item.get("comment_id");
                switch (view.getId()) {
                    case R.id.likeBtn: {
                        topComtPos = -1;
                        CommentLike(Integer.parseInt(id));
                        break;
                    }
                    case R.id.moreComt: {
                       Intent intent = new Intent(AffairDetailActivity.this, CommentReplyListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("commentData", (Serializable) item);
                        bundle.putInt("commentDataPos",position);
                        bundle.putString("commentDataId",id);
                        bundle.putString("affairId",affairId);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    }
                    case R.id.mBtn: {

                        String userId = UserPreference.getInstance().getString("userid", "0");
                        // The owner of a comment sees two entries, everyone else only the first;
                        // index 0 does nothing, and index 1, which only the owner has, confirms
                        // and deletes the comment.
                        String[] reMenus = {"举报（暂不可用）","删除"};

                        if (!userId.equals(item.get("comment_userid"))){
                            reMenus = new String[]{"举报（暂不可用）"};
                        }

                        BottomMenu.build(AffairDetailActivity.this)
                                .setStyle(DialogSettings.STYLE.STYLE_KONGZUE)
                                .setMenuTextList(reMenus)
                                .setMenuTextInfo(new TextInfo().setFontColor(getResources().getColor(R.color.error_color)))
                                .setCancelButtonTextInfo(new TextInfo().setFontColor(getResources().getColor(R.color.grey_700)))
                                .setOnMenuItemClickListener(new OnMenuItemClickListener() {
                            @Override
                            public void onClick(String text, int index) {
                                switch (index) {
                                    case 0: {
                                        break;
                                    }
                                    case 1: {
                                        delItem(item,"评论");
                                        break;
                                    }
                                }
                            }
                        }).show();
                        break;
                    }
                }
            }
        });

        // Both the empty and the error view reload from page 1 when tapped.
        notDataView =getLayoutInflater().inflate(R.layout.empty_view2, (ViewGroup) recyclerView.getParent(), false);
        notDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initCommentData();
            }
        });
        errorView = getLayoutInflater().inflate(R.layout.error_view, (ViewGroup) recyclerView.getParent(), false);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initCommentData();
            }
        });
        mLoadAdapter.setEmptyView(R.layout.loading_view,(ViewGroup) recyclerView.getParent());
    }


    /**
     * A successful identification delete reloads the whole identification list; success 0 is
     * silent.
     */
    private OnIsRequestListener<JSONObject> delIdentListListener = new OnIsRequestListener<JSONObject>() {
        @Override
        public void onNext(JSONObject o) {
            try {
                int SuccessC = o.getInt("success");
                String Messages = o.getString("message");
                if (SuccessC == 1) {
                    initIdentData();
                }
                if (SuccessC ==-1){
                    ToastUtil.getShortToastByString(Myapplication.getContext(),"您尚未登录，请先登录！");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Throwable e) {
            ToastUtil.getShortToastByString(Myapplication.getContext(), "删除失败，请重试");
        }
    };

    private void deleteMyIdent(int id){
        Map<String, Object> par = new HashMap<>();
        par.put("id", id);
        RxNoHttpUtils.rxNohttpRequest().post().setSign(this).url(Constant.URL_DELETEIDENTIFY).addParameter(par).builder(JSONObject.class, delIdentListListener).requestRxNoHttp();
    }

    /**
     * Each data entry is one photo with its uf_src and ident_list; photos without any
     * identification are dropped, so with three photos of which two have entries the list and
     * IdentifyNum both show 2.
     */
    private OnIsRequestListener<JSONObject> GetIdentListListener = new OnIsRequestListener<JSONObject>() {
        @Override
        public void onNext(JSONObject o) {
            Log.d("PPPPPPPPPPPPPP",new Gson().toJson(o));
            try {
                int SuccessC = o.getInt("success");
                String Messages = o.getString("message");
                if (SuccessC == 1) {
                    JSONArray IdentList = o.getJSONArray("data");

                    List<Map<String, Object>> mlist = new ArrayList<>();
                    for (int i=0;i<IdentList.length();i++){
                        JSONObject photoItem = IdentList.getJSONObject(i);
                        String url = photoItem.getString("uf_src");
                        JSONArray Ilist = photoItem.getJSONArray("ident_list");

                        if(Ilist.length()>0){
                            List<Map<String, Object>> IdentifyList = new ArrayList<>();
                            for (int j=0;j<Ilist.length();j++) {
                                Map<String, Object> tmp = new HashMap<>();
                                JSONObject cobj = (JSONObject) Ilist.get(j);
                                tmp.put("ident_memb", cobj.getString("ident_memb"));
                                tmp.put("ident_date", cobj.getString("ident_date"));
                                tmp.put("ident_name", cobj.getString("ident_name"));
                                tmp.put("ident_name_zh", cobj.getString("ident_name_zh"));
                                tmp.put("ident_uid", cobj.getString("ident_uid"));
                                tmp.put("user_head", cobj.getString("user_head"));
                                tmp.put("ident_id", cobj.getString("ident_id"));
                                IdentifyList.add(tmp);
                            }

                            Map<String, Object> tmpmapItem = new HashMap<>();
                            tmpmapItem.put("pic", url);
                            tmpmapItem.put("identList", IdentifyList);
                            mlist.add(tmpmapItem);
                        }

                    }

                    IdentifyNum.setText(mlist.size()+"");
                    boolean isFrist = true;
                    // Always passed as the first page, so each response replaces the whole
                    // identification list.
                    setData(mLoadAdapterIdent, notDataViewIdent, isFrist, mlist,PER_PAGE_SIZE);
                }
                if (SuccessC ==-1){
                    ToastUtil.getShortToastByString(Myapplication.getContext(),"您尚未登录，请先登录！");
                }
                // success 0 is treated as an empty result and shows the empty view.
                if (SuccessC == 0){
                    boolean isFrist = true;
                    setData(mLoadAdapterIdent, notDataViewIdent, isFrist, new ArrayList<Map<String, Object>>(),PER_PAGE_SIZE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Throwable e) {
            // A failed request swaps in the error view, whose tap retries.
            mLoadAdapterIdent.setEmptyView(errorViewIdent);
        }
    };


    /**
     * Puts the loading view back, then sends the media URLs as one JSON array string in "photos":
     * the video URL for a video post, the original picture URLs otherwise, e.g. ["a","b"] for two
     * pictures, with limit 100 on page 1.
     */
    private void initIdentData(){
        mLoadAdapterIdent.setEmptyView(R.layout.loading_view,(ViewGroup) v_recycler_ident.getParent());
        Map<String, Object> params = new HashMap<>();
        String type = (String)affairData.get("type");
        List<String> photos = new ArrayList<>();
        List<String> videos = new ArrayList<>();
        if (type.equals("1")){
            videos.add((String)affairData.get("video"));
            params.put("photos",new Gson().toJson(videos));
        }else{
            photos = (List<String>)affairData.get("pictureOriList");
            params.put("photos",new Gson().toJson(photos));
        }
        params.put("limit", 100);
        params.put("page", 1);

        RxNoHttpUtils.rxNohttpRequest().post().setSign(this).url(Constant.URL_GETPHOTOSIDENT).addParameter(params)
                .builder(JSONObject.class, GetIdentListListener).requestRxNoHttp();
    }


    /**
     * Every action that changes the comments goes through here, which restarts from page 1 and so
     * replaces rather than appends.
     */
    private void initCommentData(){
        globalPage = 1;
        GetCommentList(globalPage);
    }

    /**
     * A first page replaces the adapter data and shows notDataView when empty; a later page is
     * appended when non-empty. Afterwards a page shorter than pageSize ends load-more and a full
     * page re-arms it: with pageSize 20, a page of 7 rows calls loadMoreEnd(false), a page of 20
     * calls loadMoreComplete so scrolling to the bottom fetches the next one.
     */
    private void setData(BaseQuickAdapter mAdapter,View notDataView, boolean isFrist, List<Map<String, Object>> list, int pageSize) {
        int size;
        if (list == null) {
            size = 0;
        } else {
            size = list.size();
        }
        if (isFrist) {
            mAdapter.setNewData(list);
            if(size == 0){
                mAdapter.setEmptyView(notDataView);
            }
        } else {
            if (size > 0) {
                mAdapter.addData(list);
            }else{
                mAdapter.setEmptyView(notDataView);
            }
        }
        if (size < pageSize) {
            mAdapter.loadMoreEnd(false);
        } else {
            mAdapter.loadMoreComplete();
        }
    }

    //删除item
    private void delItem(Map<String, Object> item,String mtype) {

        // Asks for confirmation; on the positive button the type label chooses the request, with
        // the comment label deleting by comment_id and the identification label by ident_id.
        new MaterialDialog.Builder(this)
                .title("提示")
                .content("您确定删除此条"+mtype+"吗？")
                .positiveText("删除")
                .positiveColorRes(R.color.error_color)
                .negativeColorRes(R.color.grey_600)
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        if (mtype.equals("评论")){
                            String id = (String)item.get("comment_id");
                            // Cleared so the comment reload after the delete does not scroll the
                            // page.
                            topComtPos = -1;
                            deleteMyComment(Integer.parseInt(id));
                        }
                        if (mtype.equals("鉴定")){
                            String id = (String)item.get("ident_id");
                            deleteMyIdent(Integer.parseInt(id));
                        }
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

    /**
     * Maps each comment and its nested replies into maps for CommonCommentAdapter; replaylength
     * stores the number of replies and showLikeBtn is always true.
     */
    private OnIsRequestListener<JSONObject> GetListListener = new OnIsRequestListener<JSONObject>() {
        @Override
        public void onNext(JSONObject o) {
            Log.d("KKKKKKKKKKKKKKKK", mRecordItemId+new Gson().toJson(o));
            try {
                int SuccessC = o.getInt("success");
                String Messages = o.getString("message");
                if (SuccessC == 1) {
                    JSONArray dataList = o.getJSONArray("data");

                    List<Map<String, Object>> mlist = new ArrayList<>();
                    try {
                        for (int i=0;i<dataList.length();i++){
                            JSONObject cobj = dataList.getJSONObject(i);
                            String com_id = cobj.getString("comment_id");
                            String com_userid = cobj.getString("comment_userid");
                            String contents = cobj.getString("comment_contents");
                            String date = cobj.getString("comment_date");
                            String likes = cobj.getString("comment_likes");
                            String reply_num = cobj.getString("comment_reply_num");
                            String com_username = cobj.getString("comment_username");
                            String com_userico = cobj.getString("comment_userico");
                            int like_status = cobj.getInt("like_status");

                            JSONArray replay = cobj.getJSONArray("replay");

                            List<Map<String, Object>> replayList = new ArrayList<>();
                            int replaylength = replay.length();
                            for (int j=0;j<replaylength;j++){
                                Map<String, Object> tmpmap = new HashMap<>();
                                JSONObject jObj = (JSONObject)replay.get(j);
                                String replay_com_id = jObj.getString("comment_id");
                                String replay_com_userid = jObj.getString("comment_userid");
                                String replay_contents = jObj.getString("comment_contents");
                                String replay_date = jObj.getString("comment_date");
                                String replay_reply = jObj.getString("comment_reply");
                                String replay_reply_userid = jObj.getString("comment_reply_userid");
                                String replay_com_username = jObj.getString("comment_username");

                                String replay_reply_username = jObj.getString("comment_reply_username");

                                tmpmap.put("comment_id", replay_com_id);
                                tmpmap.put("comment_userid", replay_com_userid);
                                tmpmap.put("comment_contents", replay_contents);
                                tmpmap.put("comment_date", replay_date);
                                tmpmap.put("comment_reply", replay_reply);
                                tmpmap.put("comment_reply_userid", replay_reply_userid);
                                tmpmap.put("comment_username", replay_com_username);
                                tmpmap.put("comment_reply_username", replay_reply_username);
                                replayList.add(tmpmap);
                            }

                            Map<String, Object> tmpmapItem = new HashMap<>();
                            tmpmapItem.put("comment_id", com_id);
                            tmpmapItem.put("comment_userid", com_userid);
                            tmpmapItem.put("comment_contents", contents);
                            tmpmapItem.put("comment_date", date);
                            tmpmapItem.put("comment_likes", likes);
                            tmpmapItem.put("comment_reply_num", reply_num);
                            tmpmapItem.put("comment_username", com_username);
                            tmpmapItem.put("comment_userico", com_userico);
                            tmpmapItem.put("like_status", like_status);
                            tmpmapItem.put("replaylength", replaylength);
                            tmpmapItem.put("replayList", replayList);
                            tmpmapItem.put("showLikeBtn", true);
                            mlist.add(tmpmapItem);
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                        // a malformed comment aborts the whole update
                        return;
                    }

                    // Only page 1 replaces the list; every later page is appended by setData.
                    boolean isFrist = (globalPage == 1);
                    setData(mLoadAdapter, notDataView, isFrist, mlist,PER_PAGE_SIZE);

                    // Cleared before scheduling so only the first load after opening scrolls; the
                    // scroll to the comment block's top happens 300 ms after setData.
                    if(topComtPos!=-1){
                        topComtPos = -1;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                observableScrollView.scrollTo(0,comtWrap.getTop());
                            }
                        },300);
                    }
                }


                if (SuccessC ==-1){
                    ToastUtil.getShortToastByString(Myapplication.getContext(),"您尚未登录，请先登录！");
                }
                // success 0 is treated as an empty page: on page 1 it shows the empty view, on a
                // later page it ends load-more.
                if (SuccessC == 0){
                    boolean isFrist = (globalPage == 1);
                    setData(mLoadAdapter, notDataView, isFrist, new ArrayList<Map<String, Object>>(),PER_PAGE_SIZE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Throwable e) {
            // Marks the load-more row as failed.
            mLoadAdapter.loadMoreFail();
        }
    };

    /**
     * Sets the loading view as the empty view before every page request; the request sends page
     * size, page number and the numeric post id.
     */
    private void GetCommentList(int page){
        mLoadAdapter.setEmptyView(R.layout.loading_view,(ViewGroup) recyclerView.getParent());
        Map<String, Object> params = new HashMap<>();
        params.put("limit", PER_PAGE_SIZE);
        params.put("page", page);
        params.put("id", mRecordItemId);
        RxNoHttpUtils.rxNohttpRequest().post().setSign(this).url(Constant.URL_GETAFFAIRCOMMENT).addParameter(params).builder(JSONObject.class, GetListListener).requestRxNoHttp();
    }

    /**
     * Mirrors addComtListener: on success it reloads page 1, lowers the counter text by one and
     * posts updateDatas tagged deleteMyComment.
     */
    private OnIsRequestListener<JSONObject> deleteComtListListener = new OnIsRequestListener<JSONObject>() {
        @Override
        public void onNext(JSONObject o) {
            try {
                int SuccessC = o.getInt("success");
                String Messages = o.getString("message");
                if (SuccessC == 1) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "删除评论成功");
                    initCommentData();
                    String sCommentNum = CommentNum.getText().toString();
                    int iCommentNum = Integer.parseInt(sCommentNum);
                    CommentNum.setText((iCommentNum - 1) + "");
                    EventBus.getDefault().post(new PostEvent("updateDatas", affairDataPos+"","deleteMyComment"));
                }
                if (SuccessC ==-1){
                    ToastUtil.getShortToastByString(Myapplication.getContext(),"您尚未登录，请先登录！");
                }
                if (SuccessC == 0){
                    ToastUtil.getShortToastByString(Myapplication.getContext(), Messages);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Throwable e) {
        }
    };

    private void deleteMyComment(int commentId){
        Map<String, Object> par = new HashMap<>();
        par.put("id", commentId);
        RxNoHttpUtils.rxNohttpRequest().post().setSign(this).url(Constant.URL_DELETEAFFAIRCOMMENT).addParameter(par).builder(JSONObject.class, deleteComtListListener).requestRxNoHttp();
    }


    /**
     * The comment's like state is not changed locally; a success reloads page 1 so the adapter
     * redraws from the server's like_status and counts.
     */
    private OnIsRequestListener<JSONObject> CommentLikeListener = new OnIsRequestListener<JSONObject>() {
        @Override
        public void onNext(JSONObject o) {
            try {
                int SuccessC = o.getInt("success");
                String Messages = o.getString("message");
                if (SuccessC == 1) {
                    initCommentData();
                }

                if (SuccessC ==-1){
                    ToastUtil.getShortToastByString(Myapplication.getContext(),"您尚未登录，请先登录！");
                }
                if (SuccessC == 0){
                    ToastUtil.getShortToastByString(Myapplication.getContext(), Messages);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Throwable e) {

        }
    };

    private void CommentLike(int commentId){
        Map<String, Object> par = new HashMap<>();
        par.put("id", commentId);
        RxNoHttpUtils.rxNohttpRequest().post().setSign(this).url(Constant.URL_AFFAIRCOMMENTLIKE).addParameter(par).builder(JSONObject.class, CommentLikeListener).requestRxNoHttp();
    }

    /**
     * The post's like button is not touched here; the updateDatas event tagged LikeEvent comes
     * back to this activity's own onPostEvent, which flips it, and also informs the opening
     * screen.
     */
    private OnIsRequestListener<JSONObject> likeListListener = new OnIsRequestListener<JSONObject>() {
        @Override
        public void onNext(JSONObject o) {
            try {
                int SuccessC = o.getInt("success");
                String Messages = o.getString("message");
                if (SuccessC == 1) {
                    EventBus.getDefault().post(new PostEvent("updateDatas", affairDataPos+"","LikeEvent"));
                }
                if (SuccessC ==-1){
                    ToastUtil.getShortToastByString(Myapplication.getContext(),"您尚未登录，请先登录！");
                }
                if (SuccessC == 0){
                    ToastUtil.getShortToastByString(Myapplication.getContext(), Messages);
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
     * Sends the post id; because every success flips the local state, the UI treats each call as a
     * toggle of the server's like.
     */
    private void LikeEvent(int id){
        RxNoHttpUtils.rxNohttpRequest().post().setSign(this).url(Constant.URL_LIKEAFFAIR).addParameter("id", id)
                .builder(JSONObject.class, likeListListener).requestRxNoHttp();
    }

    /**
     * Derives the new count from the displayed text: liking at "5" shows 6 with the red icon,
     * unliking at "1" gives 0, which is written but hidden, and shows the white icon.
     */
    private void selectLike(boolean select){
        isSelectLike = select;
        String lText = likeBtnText1.getText().toString();
        int lTextNum = Integer.parseInt(lText);
        int imgRes;
        if (select) {
            lTextNum = lTextNum + 1;
            imgRes = R.drawable.vy_icon_list_like_red;
        }else{
            lTextNum = lTextNum - 1;
            imgRes = R.drawable.vy_icon_list_like_white;
        }

        if (lTextNum != 0){
            likeBtnText1.setVisibility(View.VISIBLE);
        }else{
            likeBtnText1.setVisibility(View.GONE);
        }
        likeBtnText1.setText(lTextNum+"");
        likeBtnIcon1.setImageResource(imgRes);
    }

    /**
     * Every popup entry leads to the delete-post confirmation, since the list only ever holds the
     * delete entry; the popup is dismissed right after the dialog is shown.
     */
    private AdapterView.OnItemClickListener PopuwindowItemsOnClick =new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d("BVVVVVVVVV",new Gson().toJson(affairData));
            new MaterialDialog.Builder(AffairDetailActivity.this)
                    .title("提示")
                    .content("您确定删除此条动态吗？")
                    .positiveText("删除")
                    .positiveColorRes(R.color.error_color)
                    .negativeColorRes(R.color.grey_600)
                    .negativeText("取消")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                            deleteAffair();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            commonPopupWindow.dismiss();
        }
    };

    /**
     * On success the opening screen gets a delAffairDatas event carrying this post's position,
     * then the activity closes itself.
     */
    private OnIsRequestListener<JSONObject> deleteAffairListener = new OnIsRequestListener<JSONObject>() {
        @Override
        public void onNext(JSONObject o) {
            try {
                int SuccessC = o.getInt("success");
                String Messages = o.getString("message");
                if (SuccessC == 1) {
                    EventBus.getDefault().post(new PostEvent("delAffairDatas", affairDataPos+""));
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "删除成功");
                    AffairDetailActivity.this.finish();
                }
                if (SuccessC ==-1){
                    ToastUtil.getShortToastByString(Myapplication.getContext(),"您尚未登录，请先登录！");
                }
                if (SuccessC == 0){
                    ToastUtil.getShortToastByString(Myapplication.getContext(), Messages);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Throwable e) {
        }
    };

    private void deleteAffair() {
        RxNoHttpUtils.rxNohttpRequest().post().setSign(this).url(Constant.URL_DELAFFAIR).addParameter("id", mRecordItemId)
                .builder(JSONObject.class, deleteAffairListener).requestRxNoHttp();
    }

    /**
     * Handles events from this and other screens: updateDatas flips the post's like only when
     * tagged LikeEvent and is otherwise ignored here, and updateComtDatas reloads the comments
     * from page 1.
     */
    @Subscribe
    public void onPostEvent(PostEvent postEvent) {
        String msg = postEvent.getMsg();
        switch (msg){
            case "updateDatas":
                Log.d("UUUUUUUUUUUUUU",postEvent.getValue());
                int mpos = Integer.parseInt(postEvent.getValue());
                if(postEvent.getObject().equals("LikeEvent")){
                    selectLike(!isSelectLike);
                }
            break;
            case "updateComtDatas": {
                initCommentData();
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Light status bar mode is only applied from API 23 (M) on, when the platform supports
        // dark status bar icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LightStatusBarUtils.setLightStatusBar(this, true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();

    }
    /**
     * Unregisters from EventBus and cancels the requests, all of which are built with
     * setSign(this), so late responses are not delivered to this finished screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        RxNoHttpUtils.cancel(this);
    }
}
