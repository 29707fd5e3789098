/*
 * Renders the "My" tab: login state and profile taken from UserPreference, counts of locally
 * stored records, and a grid of entries that open other screens. onCreateView registers the
 * fragment with EventBus, binds views in initView, draws the cached profile through
 * checkLoginStatus and wires one shared click listener in CreateControl. Pull-to-refresh, a return
 * from LoginActivity or a "GetAndUpdateUserInfo" event starts GetUserInfo, a POST whose JSON reply
 * is written field by field into UserPreference before checkLoginStatus redraws from those stored
 * values. updateTotalNum counts table rows on a worker thread and posts the numbers to the UI
 * thread. The EventBus registration made in onCreateView is undone in onDestroyView.
 */
package com.dranono.android.kunappcollect.ui.fragment.five.child;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import cn.bingoogolapple.badgeview.BGABadgeTextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.liqi.nohttputils.RxNoHttpUtils;
import com.liqi.nohttputils.interfa.OnIsRequestListener;
import com.dranono.android.kunappcollect.AboutActivity;
import com.dranono.android.kunappcollect.ArticleActivity;
import com.dranono.android.kunappcollect.GlideApp;
import com.dranono.android.kunappcollect.GuijiActivity;
import com.dranono.android.kunappcollect.MarkPointListActivity;
import com.dranono.android.kunappcollect.MyActivityPageListActivity;
import com.dranono.android.kunappcollect.MyAffairPageListActivity;
import com.dranono.android.kunappcollect.MyMediaActivity;
import com.dranono.android.kunappcollect.Myapplication;
import com.dranono.android.kunappcollect.OfflineMapCenterActivity;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.UserSettingGuijiActivity;
import com.dranono.android.kunappcollect.UserSettingSyncActivity;
import com.dranono.android.kunappcollect.base.BaseFragment;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.entity.TplProjectArticle;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.nohttp.HttpListener;
import com.dranono.android.kunappcollect.record.CommonDbAdapter;
import com.dranono.android.kunappcollect.record.ProjectTplDbAdapter;
import com.dranono.android.kunappcollect.ui.login.AccountActivity;
import com.dranono.android.kunappcollect.ui.login.LoginActivity;
import com.dranono.android.kunappcollect.ui.login.RealNameAuthenticationAcivity;
import com.dranono.android.kunappcollect.ui.login.UserChooseLabelsActivity;
import com.dranono.android.kunappcollect.ui.login.UserSettingActivity;
import com.dranono.android.kunappcollect.ui.view.MyObservableScrollView;
import com.dranono.android.kunappcollect.utils.CommonUtils;
import com.dranono.android.kunappcollect.utils.CreatePopupFromBottomToTop;
import com.dranono.android.kunappcollect.utils.SyncUtil;
import com.dranono.android.kunappcollect.utils.ThreadUtil;
import com.dranono.android.kunappcollect.utils.ToastUtil;
import com.yanzhenjie.nohttp.rest.Response;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends BaseFragment {

    /**
     * Request code passed by dologin and matched in onActivityResult; a result under this code
     * triggers a profile refetch whatever the result code, so backing out of login also refetches.
     */
    public static final int REQUEST_CODE_CHECKLOGINSTATUS = 101;

    private Activity mActivity;
    private TextView mUserName;
    private TextView mUserDesc;
    private CircleImageView mUserAvater;
    private BGABadgeTextView mTestBtv;

    private View noNetwork;
    private View AvaterWrap;
    private View UnLoginWrap;
    private View GuijiBtn;
    private View AlbumBtn;
    private View tv_btn_settings;
    private View tv_btn_about;
    private View tv_btn_help;

    private View tv_btn_sync_set;
    private View tv_btn_giji_set;
    private View tv_btn_offlinemap_set;

    private View tv_btn_my_act;
    private View tv_btn_authenticaton;
    private View validatedView;

    private View tv_btn_my_affair;
    private TextView guijiNum;
    private TextView markpointNum;
    private TextView observNum;
    private TextView picNum;
    private View myQrCode;
    private View MarkPointBtn;
    private View ObservBtn;

    private Toolbar mToolbar;
    private SwipeRefreshLayout mRefreshLayout;//下拉刷新

    /**
     * Attaches an empty arguments Bundle; nothing in this class reads arguments.
     */
    public static MyFragment newInstance() {
        Bundle args = new Bundle();

        MyFragment fragment = new MyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The order matters: initView must run before CreateControl, because CreateControl
     * dereferences the view fields that initView assigns. Registering with EventBus here pairs
     * with unregistering in onDestroyView, so each created view holds exactly one registration.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_fifth_my, container, false);
        EventBus.getDefault().register(this);
        initView(view);
        CreateControl();
        return view;
    }

    /**
     * Scroll container whose scroll position decides whether pull-to-refresh is allowed.
     */
    private MyObservableScrollView OScrollView;

    /**
     * Looks up every view field, including tv_btn_focus_set, which is declared further down. It
     * configures pull-to-refresh and renders the cached login state, so the layout must contain
     * every id used here.
     */
    private void initView(View view) {
        mUserName = (TextView)view.findViewById(R.id.UserName);
        mUserAvater = (CircleImageView) view.findViewById(R.id.avater_pic);
        mUserDesc = (TextView)view.findViewById(R.id.UserDesc);

        noNetwork = view.findViewById(R.id.noNetwork);
        AvaterWrap = view.findViewById(R.id.AvaterWrap);
        UnLoginWrap = view.findViewById(R.id.UnLoginWrap);
        GuijiBtn = view.findViewById(R.id.GuijiBtn);
        AlbumBtn = view.findViewById(R.id.AlbumBtn);
        tv_btn_settings = view.findViewById(R.id.tv_btn_settings);
        tv_btn_about = view.findViewById(R.id.tv_btn_about);
        tv_btn_help = view.findViewById(R.id.tv_btn_help);
        tv_btn_sync_set = view.findViewById(R.id.tv_btn_sync_set);
        tv_btn_giji_set = view.findViewById(R.id.tv_btn_giji_set);
        tv_btn_my_act = view.findViewById(R.id.tv_btn_my_act);
        tv_btn_my_affair = view.findViewById(R.id.tv_btn_my_affair);
        tv_btn_authenticaton = view.findViewById(R.id.tv_btn_authenticaton);
        tv_btn_offlinemap_set = view.findViewById(R.id.tv_btn_offlinemap_set);
        validatedView = view.findViewById(R.id.validatedView);
        tv_btn_focus_set = view.findViewById(R.id.tv_btn_focus_set);

        guijiNum = (TextView) view.findViewById(R.id.guijiNum);
        markpointNum = (TextView) view.findViewById(R.id.markpointNum);
        observNum = (TextView) view.findViewById(R.id.observNum);
        picNum = (TextView) view.findViewById(R.id.picNum);
        myQrCode = view.findViewById(R.id.myQrCode);

        MarkPointBtn = view.findViewById(R.id.MarkPointBtn);
        ObservBtn = view.findViewById(R.id.ObservBtn);

        //下拉刷新
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        OScrollView = (MyObservableScrollView) view.findViewById(R.id.OScrollView);
        // The scroll view is null-checked, but mRefreshLayout is used below without a check, so
        // refresh_layout must exist in fragment_fifth_my.
        if(OScrollView != null) {
            OScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    if(mRefreshLayout != null) {
                        // Refresh is enabled only at scrollY 0, so a downward drag in scrolled
                        // content scrolls back up instead of starting a refresh; at 0 the next
                        // pull starts one.
                        mRefreshLayout.setEnabled(OScrollView.getScrollY() == 0);
                    }
                }
            });
        }
        mRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner started by the gesture is stopped only in the request callbacks,
                // each of which calls setRefreshing(false).
                GetUserInfo();
            }
        });
        // First render comes from values cached in UserPreference, before any network reply, so a
        // previously logged-in user sees their profile at once.
        checkLoginStatus();
        // Default handler only hides the banner; after a failed request this listener is replaced
        // by one that also retries GetUserInfo.
        noNetwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Counts four sets of rows off the UI thread: "track", "normalpic", "re_observe" if that table
     * exists, and the quick-record table named by the selected template. Missing tables and a
     * missing template leave their counts at 0. It runs only on the "GetAndUpdateUserInfo" event,
     * so the numbers stay as they are until that event arrives.
     */
    private void updateTotalNum(){
        ThreadUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                //检查数据表是否存在-获取总查询数据

                //轨迹路线表
                String guijibase_table_name = "track";
                CommonDbAdapter guijigdbHelper = new CommonDbAdapter(getContext(), guijibase_table_name);
                int guijiNumber = guijigdbHelper.getCount(null, null);

                //调查点表
                String gdbbase_table_name = "normalpic";
                CommonDbAdapter gdbHelper = new CommonDbAdapter(getContext(), gdbbase_table_name);
                int picNumber = gdbHelper.getCount(null, null);

                //再次拍摄照片表
                String photobase_table_name = "re_observe";
                int markpointNumber = 0;
                // The existence check goes through the "normalpic" adapter, so that helper must be
                // created before any optional table is probed.
                boolean pbHelper_exists = gdbHelper.checkISExist(photobase_table_name);
                if (pbHelper_exists) {
                    CommonDbAdapter pbHelper = new CommonDbAdapter(getContext(), photobase_table_name);
                    markpointNumber = pbHelper.getCount(null, null);
                }

                // The quick-record table name comes from the template record, whose id SyncUtil
                // reports as selected; the adapter is opened for the one query and closed straight
                // after.
                int templateid = SyncUtil.getInstance(getContext()).getSelectedQuikRecordTplId(getActivity());
                ProjectTplDbAdapter mDbAdapter = new ProjectTplDbAdapter(getActivity());
                mDbAdapter.open();
                TplProjectArticle tplProjectArticle = mDbAdapter.queryRecordById(templateid);
                mDbAdapter.close();

                int observNumber = 0; //快记表
                // With no template found for that id, observNumber stays 0 and observNum shows
                // "0".
                if (tplProjectArticle != null) {
                    String quikrecordtablename = tplProjectArticle.getName();
                    if(gdbbase_table_name != null && gdbHelper.checkISExist(quikrecordtablename)){
                        CommonDbAdapter ibHelper = new CommonDbAdapter(getContext(), quikrecordtablename);
                        observNumber = ibHelper.getCount(null, null);
                    }
                }
                //主线程中更新UI
                int finalObservNumber = observNumber;
                int finalMarkpointNumber = markpointNumber;
                int finalGuijiNumber = guijiNumber;
                int finalPicNumber = picNumber;
                // The TextViews are written only on the UI thread; the counting above runs on
                // ThreadUtil's executor.
                CommonUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Appending "" turns the int into a String; calling setText with a bare
                        // int would treat it as a string resource id.
                        guijiNum.setText(finalGuijiNumber +"");
                        markpointNum.setText(finalMarkpointNumber +"");
                        observNum.setText(finalObservNumber +"");
                        picNum.setText(finalPicNumber +"");
                    }
                });
            }
        });
    }

    /**
     * Every clickable entry shares clickListener, which dispatches on the view id; a view not
     * registered here (validatedView, noNetwork) is not routed through the switch.
     */
    private void CreateControl(){
        AvaterWrap.setOnClickListener(clickListener);
        UnLoginWrap.setOnClickListener(clickListener);
        GuijiBtn.setOnClickListener(clickListener);
        AlbumBtn.setOnClickListener(clickListener);
        tv_btn_settings.setOnClickListener(clickListener);
        tv_btn_about.setOnClickListener(clickListener);
        tv_btn_help.setOnClickListener(clickListener);
        tv_btn_sync_set.setOnClickListener(clickListener);
        tv_btn_giji_set.setOnClickListener(clickListener);
        tv_btn_my_act.setOnClickListener(clickListener);
        tv_btn_settings.setOnClickListener(clickListener);
        tv_btn_authenticaton.setOnClickListener(clickListener);
        tv_btn_offlinemap_set.setOnClickListener(clickListener);
        myQrCode.setOnClickListener(clickListener);

        MarkPointBtn.setOnClickListener(clickListener);
        ObservBtn.setOnClickListener(clickListener);

        tv_btn_focus_set.setOnClickListener(clickListener);
        tv_btn_my_affair.setOnClickListener(clickListener);

    }

    /**
     * Shows a short toast through the application context, so it works even when the fragment is
     * detached.
     */
    public void waitMoment(){
        ToastUtil.getShortToastByString(Myapplication.getContext(),"该模块暂未完善，敬请期待！");
    }

    /**
     * Started for a result so onActivityResult can refetch the profile when login returns.
     */
    public void dologin(){
        startActivityForResult(new Intent(getContext(),LoginActivity.class),REQUEST_CODE_CHECKLOGINSTATUS);
    }

    /**
     * Plain start with no result; the profile is redrawn through onSupportVisible when this tab
     * shows again.
     */
    public void goUserInfo(){
        startActivity(new Intent(getContext(), AccountActivity.class));
    }

    private View tv_btn_focus_set;

    /**
     * Ids without a case fall out of the switch and do nothing, so adding a new entry needs both a
     * case here and a registration in CreateControl.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.AvaterWrap:
                    goUserInfo();
                    break;
                case R.id.UnLoginWrap:
                    dologin();
                    break;
                case R.id.GuijiBtn:
                    startActivity(new Intent(getContext(), GuijiActivity.class));
                    break;
                case R.id.AlbumBtn:
                    startActivity(new Intent(getContext(), MyMediaActivity.class));
                    break;
                case R.id.tv_btn_help:
                    // Opens ArticleActivity on a fixed article: the id "731", a title and a type
                    // of 5 are passed as extras under the keys ArticleActivity reads.
                    Intent intent = new Intent(getContext(), ArticleActivity.class);
                    intent.putExtra("mBoundStringArticleId", "731");
                    intent.putExtra("mBoundStringArticleTitle", "使用教程与帮助");
                    intent.putExtra("mBoundStringArticletype", 5);
                    startActivity(intent);
                    break;
                case R.id.tv_btn_about:
                    startActivity(new Intent(getContext(), AboutActivity.class));
                    // overridePendingTransition must follow startActivity to replace the default
                    // animation with the right-in/left-out slide.
                    getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    break;
                case R.id.tv_btn_settings:
                    startActivity(new Intent(getContext(), UserSettingActivity.class));
                    break;
                case R.id.tv_btn_sync_set:
                    startActivity(new Intent(getContext(), UserSettingSyncActivity.class));
                    break;
                case R.id.tv_btn_giji_set:
                    startActivity(new Intent(getContext(), UserSettingGuijiActivity.class));
                    break;
                case R.id.tv_btn_my_act:
                    Intent intent3 = new Intent(getActivity(), MyActivityPageListActivity.class);
                    startActivity(intent3);
                    break;
                case R.id.tv_btn_my_affair:
                    Intent intent4 = new Intent(getActivity(), MyAffairPageListActivity.class);
                    startActivity(intent4);
                    break;
                case R.id.tv_btn_authenticaton:{
                    // A loginSuccessStatus of 1 counts as logged in; any other value sends the
                    // user to login first.
                    if(config.loginSuccessStatus() == 1 ){
                        startActivity(new Intent(getContext(), RealNameAuthenticationAcivity.class));
                    }else{
                        dologin();
                    }
                }
                break;
                case R.id.tv_btn_offlinemap_set:
                    startActivity(new Intent(getContext(), OfflineMapCenterActivity.class));
                    break;
                case R.id.tv_btn_focus_set:
                    startActivity(new Intent(getContext(), UserChooseLabelsActivity.class));
                    break;
                case R.id.myQrCode:{
                    // The QR popup is built only when uservalidated is 1; others get a toast. The
                    // id, true name, unit, the avatar view and a folder under config.DATABASE_PATH
                    // are passed to the popup, anchored on the clicked view.
                    if( UserPreference.getInstance().getInt("uservalidated",0) == 1 ){
                        String userid = UserPreference.getInstance().getString("userid",null);
                        String usertruename = UserPreference.getInstance().getString("usertruename",null);
                        String userUnit = UserPreference.getInstance().getString("userUnit","");
                        new CreatePopupFromBottomToTop(getActivity(),R.layout.pop_qrcode,true,v,0)
                                .createMyQrCodePopup(userid,usertruename,userUnit,mUserAvater,"myQrCode", config.DATABASE_PATH+"/my/");
                    }else{
                        ToastUtil.getShortToastByString(Myapplication.getContext(),"只有实名认证用户才能查看自己的二维码");
                    }
                }
                break;
                case R.id.MarkPointBtn:
                    startActivity(new Intent(getActivity(),MarkPointListActivity.class));
                    break;
                case R.id.ObservBtn:
                    // SyncUtil chooses and starts the quick-record list screen itself, using the
                    // same selected template that updateTotalNum reads.
                    SyncUtil.getInstance(getContext()).startQuikRecordListActivity(getActivity());
                    break;
            }
        }
    };

    /**
     * Redraws the header from UserPreference alone, with no network call. The display name takes
     * the first non-empty of nickname, username, true name and masked phone, falling back to a
     * fixed label; the description shows verified or unverified status, plus the unit when one is
     * stored.
     */
    public void checkLoginStatus(){
        if(config.loginSuccessStatus() == 1 ){
            UnLoginWrap.setVisibility(View.GONE);
            AvaterWrap.setVisibility(View.VISIBLE);
            String userName = UserPreference.getInstance().getString("username",null);
            String userPhone = UserPreference.getInstance().getString("userphone",null);
            String userTrueName = UserPreference.getInstance().getString("usertruename",null);
            String userNickName = UserPreference.getInstance().getString("usernickname",null);
            String userAvater = UserPreference.getInstance().getString("userico",null);
            String userUnit = UserPreference.getInstance().getString("userUnit","");
            StringBuilder stringBuilder = new StringBuilder();
            int validated = UserPreference.getInstance().getInt("uservalidated",0);
            if(userNickName != null && !userNickName.equals("")){
                mUserName.setText(userNickName);
            }else if(userName != null && !userName.equals("")){
                mUserName.setText(userName);
            }else if(userTrueName != null && !userTrueName.equals("")){
                mUserName.setText(userTrueName);
            }else if(userPhone != null && !userPhone.equals("")){
                // Each digit with at least three digits before and after it becomes "*":
                // "12345678901" gives "123*****901", keeping the first and last three.
                mUserName.setText("用户"+userPhone.replaceAll("(?<=\\d{3})\\d(?=\\d{3})", "*"));
            }else{
                mUserName.setText("我");
            }
            if(validated == 1){
                validatedView.setVisibility(View.VISIBLE);
                // userUnit defaults to "" instead of null, so equals is called on a String unless
                // a null was stored.
                if(!userUnit.equals("")){
                    stringBuilder.append("认证用户");
                    stringBuilder.append("  来自:"+userUnit);
                }else{
                    stringBuilder.append("认证用户");
                }
            }else{
                validatedView.setVisibility(View.GONE);
                stringBuilder.append("未认证用户");
            }
            mUserDesc.setText(stringBuilder.toString());
            // An empty or missing avatar URL loads a drawable resource instead;
            // DiskCacheStrategy.ALL caches the image on disk.
            GlideApp.with(mUserAvater.getContext())
                    .load(userAvater == null || userAvater.equals("") ? R.drawable.dynamic_attention : userAvater)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(mUserAvater);
        }else{
            UnLoginWrap.setVisibility(View.VISIBLE);
            AvaterWrap.setVisibility(View.GONE);
        }
    }


    /**
     * Re-renders each time the tab becomes visible, picking up login or profile changes made on
     * other screens.
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        checkLoginStatus();
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();

    }

    /**
     * Sends a POST with no parameters to URL_GETUSERINFO; the parsed JSONObject reply or any error
     * goes to onIsRequestListener.
     */
    private void GetUserInfo(){
        RxNoHttpUtils.rxNohttpRequest()
                .post()
                .url(Constant.URL_GETUSERINFO)
                .builder(JSONObject.class,onIsRequestListener)
                .requestRxNoHttp();
    }

    /**
     * The reply's "success" field picks the branch: 1 stores the profile and redraws, -1 redraws
     * and asks the user to log in, 0 shows the retry banner. A missing field throws JSONException,
     * which is printed, and no branch runs.
     */
    private OnIsRequestListener<JSONObject> onIsRequestListener = new OnIsRequestListener<JSONObject>() {
        @Override
        public void onNext(JSONObject jsonObject) {
            Log.d("ssssssAAAAA", "onNext: "+new Gson().toJson(jsonObject));
            try {
                int result = jsonObject.getInt("success");
                String successMsg = jsonObject.getString("message");
                if(result == 1){
                    JSONObject data =  jsonObject.getJSONObject("data");
                    String userid = data.getString("user_id");
                    String username = data.getString("user_name");
                    String userphone = data.getString("user_phone");
                    int uservalidated = data.getInt("user_validated");
                    String usertruename = data.getString("user_truename");
                    String usernickname = data.getString("user_nickname");
                    String userico = data.getString("user_ico");
                    String usersex = data.getString("user_sex");
                    String userUnit = data.getString("user_unit");
                    // org.json returns the text "null" for a JSON null, so each string field is
                    // stored only when it is not that text, keeping the earlier cached value;
                    // uservalidated is an int and is always overwritten.
                    if(!userid.equals("null")){UserPreference.getInstance().putString("userid",userid); }
                    if(!username.equals("null")){UserPreference.getInstance().putString("username",username); }
                    if(!userphone.equals("null")){UserPreference.getInstance().putString("userphone",userphone); }
                    UserPreference.getInstance().putInt("uservalidated",uservalidated);
                    if(!usertruename.equals("null")){UserPreference.getInstance().putString("usertruename",usertruename); }
                    if(!usernickname.equals("null")){UserPreference.getInstance().putString("usernickname",usernickname); }
                    if(!userico.equals("null")){UserPreference.getInstance().putString("userico",userico); }
                    if(!usersex.equals("null")){UserPreference.getInstance().putString("usersex",usersex); }
                    if(!userUnit.equals("null")){UserPreference.getInstance().putString("userUnit",userUnit); }
                    // A delay of 0 still queues the call on the view's message queue instead of
                    // running it inline.
                    mRefreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRefreshLayout.setRefreshing(false);
                        }
                    },0);
                    noNetwork.setVisibility(View.GONE);
                    // The Handler binds to the calling thread's Looper, and the redraw runs 200 ms
                    // later, reading the preferences just written.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkLoginStatus();
                        }
                    },200);
                }
                // -1 means not logged in: the header is redrawn from whatever is cached and a
                // short toast asks the user to log in.
                if(result == -1){
                    mRefreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRefreshLayout.setRefreshing(false);
                        }
                    },0);
                    checkLoginStatus();
                    ToastUtil.getShortToastByString(Myapplication.getContext(),"您尚未登录，请先登录！");
                }
                if(result == 0){
                    mRefreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRefreshLayout.setRefreshing(false);
                        }
                    },0);
                    // The banner's new listener retries the request and hides the banner; each
                    // failure installs a fresh listener over the last.
                    noNetwork.setVisibility(View.VISIBLE);
                    noNetwork.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GetUserInfo();
                            v.setVisibility(View.GONE);
                        }
                    });
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        // A transport failure is handled like a reply of 0: stop the spinner and offer a retry
        // through the banner.
        @Override
        public void onError(Throwable throwable) {
            mRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRefreshLayout.setRefreshing(false);
                }
            },0);
            noNetwork.setVisibility(View.VISIBLE);
            noNetwork.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GetUserInfo();
                    v.setVisibility(View.GONE);
                }
            });
        }

    };
    /**
     * A NoHttp HttpListener with the same branching as onIsRequestListener; response.get() yields
     * the already-parsed JSONObject, and onStart and onFinish do nothing.
     */
    private HttpListener<JSONObject> GetUserInfoListener = new HttpListener<JSONObject>() {
        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            //记录用户信息
            JSONObject jsonObject =  response.get();
            try {
                int result = jsonObject.getInt("success");
                String successMsg = jsonObject.getString("message");
                if(result == 1){
                    JSONObject data =  jsonObject.getJSONObject("data");
                    String userid = data.getString("user_id");
                    String username = data.getString("user_name");
                    String userphone = data.getString("user_phone");
                    int uservalidated = data.getInt("user_validated");
                    String usertruename = data.getString("user_truename");
                    String usernickname = data.getString("user_nickname");
                    String userico = data.getString("user_ico");
                    String usersex = data.getString("user_sex");
                    String userUnit = data.getString("user_unit");
                    if(!userid.equals("null")){ UserPreference.getInstance().putString("userid",userid); }
                    if(!username.equals("null")){ UserPreference.getInstance().putString("username",username); }
                    if(!userphone.equals("null")){ UserPreference.getInstance().putString("userphone",userphone); }
                    UserPreference.getInstance().putInt("uservalidated",uservalidated);
                    if(!usertruename.equals("null")){ UserPreference.getInstance().putString("usertruename",usertruename); }
                    if(!usernickname.equals("null")){ UserPreference.getInstance().putString("usernickname",usernickname); }
                    if(!userico.equals("null")){ UserPreference.getInstance().putString("userico",userico); }
                    if(!usersex.equals("null")){ UserPreference.getInstance().putString("usersex",usersex); }
                    if(!userUnit.equals("null")){ UserPreference.getInstance().putString("userUnit",userUnit); }
                    mRefreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRefreshLayout.setRefreshing(false);
                        }
                    },0);
                    noNetwork.setVisibility(View.GONE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkLoginStatus();
                        }
                    },200);
                }
                if(result == -1){
                    mRefreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRefreshLayout.setRefreshing(false);
                        }
                    },0);
                    checkLoginStatus();
                    ToastUtil.getShortToastByString(Myapplication.getContext(),"您尚未登录，请先登录！");
                }
                if(result == 0){
                    mRefreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRefreshLayout.setRefreshing(false);
                        }
                    },0);
                    noNetwork.setVisibility(View.VISIBLE);
                    noNetwork.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GetUserInfo();
                            v.setVisibility(View.GONE);
                        }
                    });
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }

        @Override
        public void onFailed(int what, Response<JSONObject> response) {
            mRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRefreshLayout.setRefreshing(false);
                }
            },0);
            noNetwork.setVisibility(View.VISIBLE);
            noNetwork.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GetUserInfo();
                    v.setVisibility(View.GONE);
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
     * EventBus handler keyed on the message string; other strings are ignored. With the default
     * posting thread mode it runs on the poster's thread, and since both branches touch views,
     * these events must be posted from the main thread.
     */
    @Subscribe
    public void onPostEvent(PostEvent msg){
        switch (msg.getMsg()){
            // Refreshes both the server profile and the local record counts.
            case "GetAndUpdateUserInfo":
                GetUserInfo();
                updateTotalNum();
                break;
            // Only redraws from cached preferences, for when another screen has already stored new
            // login data.
            case "updateLoginInfo":
                checkLoginStatus();
                Log.d("ewwssssssssssss", "onPostEvent: ");
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the login request code is handled; every other code is left to the superclass call
        // above.
        switch (requestCode) {
            case REQUEST_CODE_CHECKLOGINSTATUS:
                GetUserInfo();
                break;
            default:
                break;
        }
    }

    /**
     * Delegates to the base class without changing back handling.
     */
    @Override
    public boolean onBackPressedSupport() {
        return super.onBackPressedSupport();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here matches the registration in onCreateView, so when the view is
        // recreated the next register call does not meet an existing subscription, which EventBus
        // rejects with an exception.
        EventBus.getDefault().unregister(this);
    }
}
