/*
 * Lets a user create a new activity post, or edit and delete an existing one. The form holds a
 * cover image, title, cost, duration, member count, gathering and destination places, a traffic
 * mode, two requirement checkboxes, two picked times, and HTML content from a separate editor
 * screen. initView reads the record id and mode from the launching intent, and when a record id is
 * given it loads that record from the server into the form. Publishing runs checkPub, which either
 * uploads a newly picked cover and resumes in onPostEvent when the upload-success event arrives,
 * or goes straight to postActivity. Results from the editor, the location picker and the cover
 * upload all arrive as EventBus PostEvents, so the activity registers on create and unregisters on
 * destroy.
 */
package com.dranono.android.kunappcollect;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.liqi.nohttputils.RxNoHttpUtils;
import com.liqi.nohttputils.interfa.OnIsRequestListener;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.model.SerializableMap;
import com.dranono.android.kunappcollect.ui.view.CommonPopupWindow;
import com.dranono.android.kunappcollect.ui.view.CustomToolbarView;
import com.dranono.android.kunappcollect.ui.view.MyTextWatcher;
import com.dranono.android.kunappcollect.ui.view.observableScrollView.ObservableScrollView;
import com.dranono.android.kunappcollect.ui.view.observableScrollView.ObservableScrollViewCallbacks;
import com.dranono.android.kunappcollect.ui.view.observableScrollView.ScrollState;
import com.dranono.android.kunappcollect.ui.view.observableScrollView.ScrollUtils;
import com.dranono.android.kunappcollect.utils.AndroidBottomSoftBar;
import com.dranono.android.kunappcollect.utils.CommonUtils;
import com.dranono.android.kunappcollect.utils.DateUtil;
import com.dranono.android.kunappcollect.utils.DecorUtils;
import com.dranono.android.kunappcollect.utils.FileUtil;
import com.dranono.android.kunappcollect.utils.LightStatusBarUtils;
import com.dranono.android.kunappcollect.utils.ScreenUtil;
import com.dranono.android.kunappcollect.utils.SyncUtil;
import com.dranono.android.kunappcollect.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the scroll callbacks so the toolbar background can fade in as the content scrolls
 * beneath it.
 */
public class PubActivitiyPageActivity extends CommonActivity implements ObservableScrollViewCallbacks {

    private EditText GatheringPlace;
    private EditText DestinationPlace;
    private EditText editTitle;
    private EditText actTime;
    private EditText cost;
    private EditText enlistPeople;

    private CheckBox insuranceReq;
    private CheckBox IdentUserReq;

    private TextView editStatus;
    private TextView trafficText;

    /**
     * Launch mode from the intent's "mode" extra, -1 when absent; only config.CHECK_MODE makes
     * postActivity send an update instead of an add.
     */
    private int mode;
    /**
     * Server id of the record being edited, or -1 when the screen was opened to create a new
     * activity. It decides whether the record is fetched and whether the delete button shows, and
     * it is sent as the fetch and delete id and as edit_id.
     */
    private int mRecordItemId;
    /**
     * Latest toolbar opacity computed in onScrollChanged, capped at 1.
     */
    private float globalalpha;
    private TextView mDesNumber;
    private int StratusBarHeight;
    private int baseColor;
    private String gloablTitle;
    /**
     * Cover shown on screen: a compressed local file path after a pick, or the fetched image value
     * with a suffix when editing. Empty means no cover, which fails checkPub's first check.
     */
    private String GlobalTempCover = "";
    /**
     * Cover value sent as act_images; set from the fetched record or from the upload-success
     * event.
     */
    private String GlobalPostCover = "";
    /**
     * HTML body of the activity, passed to the editor screen, replaced by its getHtmlContent event
     * and sent as act_desc.
     */
    private String GlobalPostContent = "";

    private View CtoolbarWrap;
    private View changeCover;
    private TextView timeOfenrollText;
    private TextView timeOfGatherText;
    private View coverinfo;
    private View del_btn;
    private View activityEdit;
    private View timeOfenroll;
    private View timeOfGather;
    private View GatheringPlaceLoc;
    private View DestinationPlaceLoc;
    private View tv_btn_traffic;

    /**
     * True while GlobalTempCover holds a local picture that still has to be uploaded. It is
     * cleared when an existing record is opened or the upload-success event arrives, and set again
     * by each newly compressed pick.
     */
    private boolean needUploadCover = true;

    private ImageView CoverPic;

    /**
     * Kept as a field because the custom layout's buttons, wired inside the builder, call
     * returnData and dismiss on the built picker.
     */
    private TimePickerView pvCustomTime;

    private ObservableScrollView observableScrollView;
    private CustomToolbarView Ctoolbar;

    /**
     * Last gathering-place selection returned by the location picker, handed back to the picker
     * when it is reopened; null when nothing is chosen.
     */
    private Map<String, Object> saveLocObject = null;
    /**
     * Same as saveLocObject, but for the destination picker.
     */
    private Map<String, Object> saveLocObject2 = null;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pub_activitiy_page);
        // Registered here and unregistered in onDestroy; every result from the editor, the
        // location picker and the cover upload reaches onPostEvent through this subscription.
        EventBus.getDefault().register(this);
        //解决底部虚拟导航挡住screen
        AndroidBottomSoftBar.assistActivity(findViewById(android.R.id.content));
        initView();
    }

    private void initView() {
        // The launch extras are read first because mRecordItemId decides further down whether the
        // existing record is fetched and whether the delete button shows.
        Intent intent=getIntent();
        if (intent!=null){
            mRecordItemId=intent.getIntExtra("record_id",-1);
            mode=intent.getIntExtra("mode",-1);
        }
        gloablTitle = "发布活动";
        Ctoolbar = findViewById(R.id.Ctoolbar);
        initCustomToolbarNav(Ctoolbar, gloablTitle);
        Ctoolbar.setClickCallback(new CustomToolbarView.ClickCallback() {
            @Override
            public void onBackClick() {
                onBackPressedSupport();
            }
            @Override
            public void onRight1Click() {
                checkPub();
            }

            @Override
            public void onRight2Click() {

            }
        });
        // Base toolbar color that onScrollChanged blends with the scroll-driven alpha.
        baseColor = Color.parseColor("#24A3EF");
        observableScrollView = findViewById(R.id.observableScrollView);
        StratusBarHeight = DecorUtils.getStratusBarHeight(this);
        CtoolbarWrap = findViewById(R.id.CtoolbarWrap);
        GatheringPlace = findViewById(R.id.GatheringPlace);
        editTitle = findViewById(R.id.editTitle);
        mDesNumber = findViewById(R.id.tvWordNumber2);
        changeCover = findViewById(R.id.changeCover);
        CoverPic = findViewById(R.id.CoverPic);
        coverinfo = findViewById(R.id.coverInfo);
        DestinationPlace = findViewById(R.id.DestinationPlace);
        tv_btn_traffic = findViewById(R.id.tv_btn_traffic);
        trafficText = findViewById(R.id.trafficText);
        activityEdit = findViewById(R.id.activityEdit);
        timeOfenroll = findViewById(R.id.timeOfenroll);
        timeOfGather = findViewById(R.id.timeOfGather);
        timeOfenrollText = findViewById(R.id.timeOfenrollText);
        timeOfGatherText = findViewById(R.id.timeOfGatherText);
        GatheringPlaceLoc = findViewById(R.id.GatheringPlaceLoc);
        DestinationPlaceLoc = findViewById(R.id.DestinationPlaceLoc);
        editStatus = findViewById(R.id.editStatus);
        cost = findViewById(R.id.cost);
        actTime = findViewById(R.id.actTime);
        enlistPeople = findViewById(R.id.enlistPeople);
        insuranceReq = findViewById(R.id.insuranceReq);
        IdentUserReq = findViewById(R.id.IdentUserReq);
        del_btn=findViewById(R.id.del_btn);

        // Pushes the toolbar content below the status bar by the measured status bar height.
        CtoolbarWrap.setPadding(0, StratusBarHeight, 0, 0);
        editTitle.addTextChangedListener(new MyTextWatcher(editTitle, 100, Myapplication.getContext(), mDesNumber));
        observableScrollView.setScrollViewCallbacks(this);
        // An existing record is being edited. Its cover is already on the server, so no upload is
        // needed unless a new picture is picked, and getDbRecord fills the form asynchronously.
        if (mRecordItemId!=-1){
            needUploadCover=false;
            getDbRecord();
            del_btn.setVisibility(View.VISIBLE);
        }else {
            del_btn.setVisibility(View.GONE);
        }
        changeCover.setOnClickListener(clickListener);
        coverinfo.setOnClickListener(clickListener);
        tv_btn_traffic.setOnClickListener(clickListener);
        activityEdit.setOnClickListener(clickListener);
        timeOfenroll.setOnClickListener(clickListener);
        timeOfGather.setOnClickListener(clickListener);
        GatheringPlaceLoc.setOnClickListener(clickListener);
        DestinationPlaceLoc.setOnClickListener(clickListener);
        del_btn.setOnClickListener(clickListener);
    }

    /**
     * Sends the record id to the delete endpoint, and delObjectOnIsRequestListener closes the
     * screen on success. This is reached only from the confirm button of the delete dialog.
     */
    private void deleteActivity(){
        RxNoHttpUtils.rxNohttpRequest()
                .post()
                .setSign(this)
                .url(Constant.URL_DELACTIVITY)
                .addParameter("id",mRecordItemId)
                .builder(JSONObject.class,delObjectOnIsRequestListener)
                .requestRxNoHttp();
    }

    /**
     * Requests the saved record by id; getObjectOnIsRequestListener copies the reply into the form
     * fields, the time tags and the cover state.
     */
    private void getDbRecord() {
        RxNoHttpUtils.rxNohttpRequest()
                .post()
                .setSign(this)
                .url(Constant.URL_GETACTIVITYDETAIL)
                .addParameter("id",mRecordItemId)
                .builder(JSONObject.class,getObjectOnIsRequestListener)
                .requestRxNoHttp();

    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Opacity reaches 1 once the content has scrolled half the cover's height. With a 600 px
        // cover, scrollY 150 gives 0.5, and 300 or more gives 1.
        globalalpha = Math.min(1, (float) scrollY / CoverPic.getMeasuredHeight() * 2);
        CtoolbarWrap.setBackgroundColor(ScrollUtils.getColorWithAlpha(globalalpha, baseColor));
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    //打开相册选择封面照片
    private void changeCoverPhotos() {
        // Opens the gallery for one image, which is cropped to a square and compressed into the
        // directory from getPath. The result returns to onActivityResult under
        // PictureConfig.CHOOSE_REQUEST.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_QQ_style)
                .maxSelectNum(1)
                .enableCrop(true)
                .rotateEnabled(false)
                .cropWH(1080, 1080)                               //裁剪输出大小
                .scaleEnabled(true)
                .showCropFrame(true)
                .compress(true)
                .compressSavePath(getPath())                       //压缩图片保存地址
                .withAspectRatio(4, 4)                    //裁剪比例  4:4
                .hideBottomControls(false)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * Builds the compression output directory under config.DATABASE_PATH and creates it if needed.
     * The mkdirs result is ignored, since it is also false when the directory already exists, and
     * the path is returned either way.
     */
    private String getPath() {
        String path = config.DATABASE_PATH + "/project";
        File file = new File(path);
        if (file.mkdirs()) {

        }
        return path;
    }

    /**
     * Validates the form in a fixed order and stops at the first missing value, so at most one
     * field label is collected and shown. For example, with a cover and title but an empty cost,
     * only the cost label is reported. The two time checks read the view tags rather than the
     * text, because the tags hold the second-based timestamps that postActivity sends.
     */
    private void checkPub() {
        String myCover = GlobalTempCover;
        String myTitle = editTitle.getText().toString();
        String myCost = cost.getText().toString();
        String myTime = actTime.getText().toString();
        String myEnPlace = GatheringPlace.getText().toString();
        String myDesPlace = DestinationPlace.getText().toString();
        String myTraffic = trafficText.getText().toString();
        insuranceReq.isChecked();
        IdentUserReq.isChecked();

        Object TimeOfenroll = timeOfenrollText.getTag();
        Object TimeOfGather = timeOfGatherText.getTag();
        boolean passed = true;
        List<String> mErrorList = new ArrayList<>();
        if (myCover.equals("")) {
            passed = false;
            mErrorList.add("活动封面");
        } else if (myTitle.equals("")) {
            passed = false;
            mErrorList.add("活动标题");
        } else if (myCost.equals("")) {
            passed = false;
            mErrorList.add("费用");
        } else if (myTime.equals("")) {
            passed = false;
            mErrorList.add("活动时间");
        } else if (enlistPeople.getText().toString().equals("")) {
            passed = false;
            mErrorList.add("招募人数");
        } else if (myEnPlace.equals("")) {
            passed = false;
            mErrorList.add("集结地");
        } else if (myDesPlace.equals("")) {
            passed = false;
            mErrorList.add("目的地");
        } else if (TimeOfenroll == null) {
            passed = false;
            mErrorList.add("报名截止日期");
        } else if (TimeOfGather == null) {
            passed = false;
            mErrorList.add("集合时间");
        }

        // When a new local cover exists, it is uploaded first, and postActivity runs later from
        // onPostEvent on the UploadActivityCoverSuccess event. Otherwise the stored cover value is
        // reused and the post is sent at once.
        if (passed) {
            if (needUploadCover) {
                Map<String, Object> options = new HashMap<>();
                options.put("needCompress", 80);
                options.put("mode", "pic");
                options.put("upResourcePath", GlobalTempCover);
                options.put("isAffair", false);
                SyncUtil.getInstance(this).NewFileUploadToYun(config.UPLOADPIC_TYPE_ACTIVITY_COVER, options);
            } else {
                postActivity();
            }
        } else {
            // The single collected label is appended to the prompt after three spaces.
            String errorMsg = "";
            if (mErrorList.size() > 0) {
                errorMsg = "   " + mErrorList.get(0);
            }

            ToastUtil.getShortToastByString(Myapplication.getContext(), "请先添加" + errorMsg);
        }
    }

    /**
     * Handles the delete reply by its success code. A code of 1 shows a toast, posts a
     * delActivitySuccess event and closes this activity; -1 asks the user to log in; 0 passes the
     * server message to SyncUtil's error display. A missing key is caught and only printed.
     */
    private OnIsRequestListener<JSONObject> delObjectOnIsRequestListener = new OnIsRequestListener<JSONObject>() {
        @Override
        public void onNext(JSONObject jsonObject) {
            Log.d("333333333333", new Gson().toJson(jsonObject));
            try {
                int success = jsonObject.getInt("success");
                String message = jsonObject.getString("message");
                if (success == 1) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "删除成功");
                    EventBus.getDefault().post(new PostEvent("delActivitySuccess"));
                    finish();
                }
                if (success == -1) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "您尚未登录，请先登录！");
                }
                if (success == 0) {
                    SyncUtil.getInstance(PubActivitiyPageActivity.this).SneakerError(PubActivitiyPageActivity.this, message, 0, 0);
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
     * Fills the form from the fetched record when success is 1. For -1 it toasts a login prompt,
     * and for 0 it toasts the server message.
     */
    private OnIsRequestListener<JSONObject> getObjectOnIsRequestListener = new OnIsRequestListener<JSONObject>() {
        @Override
        public void onNext(JSONObject jsonObject) {
            Log.d("8888888888888", new Gson().toJson(jsonObject));
            try {
                int success = jsonObject.getInt("success");
                String message = jsonObject.getString("message");
                if (success == 1) {
                    JSONObject data=jsonObject.getJSONObject("data");
                    String act_title=data.getString("act_title");
                    String act_id=data.getString("act_id");
                    String act_images=data.getString("act_images");
                    long act_start_date=data.getLong("act_start_date");
                    long act_end_date=data.getLong("act_end_date");
                    String act_desc=data.getString("act_desc");
                    int act_is_ident=data.getInt("act_is_ident");
                    int act_need_members=data.getInt("act_need_members");
                    String act_start_place=data.getString("act_start_place");
                    String act_to_place=data.getString("act_to_place");
                    int act_need_days=data.getInt("act_need_days");
                    int act_need_money=data.getInt("act_need_money");
                    String act_insurance=data.getString("act_insurance");
                    String act_traffic=data.getString("act_traffic");

                    GatheringPlace.setText(act_start_place);
                    DestinationPlace.setText(act_to_place);
                    editTitle.setText(act_title);
                    cost.setText(String.valueOf(act_need_money));
                    actTime.setText(String.valueOf(act_need_days));
                    enlistPeople.setText(String.valueOf(act_need_members));
                    trafficText.setText(act_traffic);
                    // Insurance is stored as the same text postActivity writes for a checked box,
                    // and identity as 1 or 0, so loading and saving round-trip through the
                    // checkboxes.
                    insuranceReq.setChecked(act_insurance.equals("有"));
                    IdentUserReq.setChecked(act_is_ident==1);


                    // Server dates are in seconds. The text is formatted from milliseconds (a
                    // stored 90 becomes 90,000 ms), while the tag keeps the raw seconds that
                    // checkPub checks and postActivity sends, the same unit dateEvent stores.
                    timeOfenrollText.setText(DateUtil.getcueDateF(act_start_date*1000));
                    timeOfenrollText.setTag(act_start_date);
                    timeOfGatherText.setText(DateUtil.getcueDateF(act_end_date*1000));
                    timeOfGatherText.setTag(act_end_date);
                    // editStatus only shows whether content exists; the HTML itself is kept in
                    // GlobalPostContent for the editor and the next post.
                    if (act_desc.equals("")) {
                        editStatus.setText("");
                    } else {
                        editStatus.setText("已添加");
                    }
                    Log.d("ssssssssssssss", act_desc);
                    GlobalPostContent=act_desc;
                    // GlobalTempCover gets the display value, which also makes checkPub's cover
                    // check pass, while GlobalPostCover keeps the plain value to send back.
                    // needUploadCover was already cleared in initView, so an unchanged cover is
                    // reposted without uploading.
                    GlobalTempCover=act_images+"!1280wobless";
                    GlobalPostCover=act_images;
                    GlideApp.with(CoverPic.getContext())
                            .load(GlobalTempCover)
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .skipMemoryCache(true)
                            .into(CoverPic);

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


    /**
     * Routes every clickable row by view id. Each case opens a picker, dialog, popup or screen,
     * and the chosen values come back later through a callback or an event.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.changeCover:
                    changeCoverPhotos();
                    break;
                case R.id.coverInfo:
                    CommonPopupWindow popupWindow = new CommonPopupWindow(PubActivitiyPageActivity.this, R.layout.popup_window_tip1);
                    // The tip popup is 10 dp narrower than the screen and anchored to the
                    // change-cover view.
                    popupWindow.setWidth(ScreenUtil.getScreenWidth(PubActivitiyPageActivity.this) - ScreenUtil.dp2px(PubActivitiyPageActivity.this, 10));
                    popupWindow.setPopContentText(R.id.Text, "一个适当的封面将有助于其他人了解该活动");
                    popupWindow.showPopupWindow(changeCover, 0, 0);
                    break;
                case R.id.tv_btn_traffic:
                    // Preselects the option whose text equals the current traffic text. With "步行"
                    // shown, check becomes 1; a custom entry not in the list leaves it at 0.
                    int check = 0;
                    for (int i = 0; i < TrafficTextArray.length; i++) {
                        String itemText = TrafficTextArray[i];
                        if (trafficText.getText().toString().equals(itemText)) {
                            check = i;
                        }
                    }
                    chooseTrafficDialog(check);
                    break;
                case R.id.activityEdit: {
                    // The editor is started without a result request; edited HTML comes back as
                    // the getHtmlContent event handled in onPostEvent.
                    Intent intent = new Intent(PubActivitiyPageActivity.this, CommonBrowserPageActivity.class);
                    intent.putExtra("mBoundUrl", "file:///android_asset/editor/index.html");
                    intent.putExtra("mBoundTit", "编辑内容");
                    intent.putExtra("mBoundType", CommonBrowserPageActivity.TYPE_EDITOR);
                    intent.putExtra("mBoundHtml", GlobalPostContent);
                    startActivity(intent);
                    break;
                }
                case R.id.timeOfenroll:
                    // The current text seeds the picker so it opens at the previously chosen time;
                    // both time rows use the same year-to-minute format.
                    String timeOfenrollString = timeOfenrollText.getText().toString();
                    dateEvent(timeOfenrollText, timeOfenrollString, DateUtil.FORMAT_YMDHM);
                    break;
                case R.id.timeOfGather:
                    String timeOfGatherString = timeOfGatherText.getText().toString();
                    dateEvent(timeOfGatherText, timeOfGatherString, DateUtil.FORMAT_YMDHM);
                    break;
                case R.id.DestinationPlaceLoc: {
                    // The last destination choice, possibly null, is passed in. globalTypeStr is
                    // the same text that onPostEvent compares with the returned event value to
                    // decide which field to fill.
                    Intent intent = new Intent(PubActivitiyPageActivity.this, ChooseAndSearchItemActivity.class);
                    Bundle bundle = new Bundle();
                    SerializableMap serializableMap = new SerializableMap();
                    serializableMap.setMap(saveLocObject2);
                    bundle.putSerializable("saveLocObject", serializableMap);
                    bundle.putString("globalTitle", "目的地");
                    bundle.putString("globalTypeStr", "目的地选择");
                    bundle.putBoolean("useSearch", true);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                }
                case R.id.GatheringPlaceLoc: {
                    // Same as the destination case, but with the gathering-place selection and
                    // type text.
                    Intent intent = new Intent(PubActivitiyPageActivity.this, ChooseAndSearchItemActivity.class);
                    Bundle bundle = new Bundle();
                    SerializableMap serializableMap = new SerializableMap();
                    serializableMap.setMap(saveLocObject);
                    bundle.putSerializable("saveLocObject", serializableMap);
                    bundle.putString("globalTitle", "集结地");
                    bundle.putString("globalTypeStr", "集结地选择");
                    bundle.putBoolean("useSearch", true);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                }
                case R.id.del_btn:
                    // Deletion happens only after the confirm button; cancel just closes the
                    // dialog.
                    new MaterialDialog.Builder(PubActivitiyPageActivity.this)
                            .title("提示")
                            .content("您确定删除此条记录吗？")
                            .positiveText("删除")
                            .positiveColorRes(R.color.error_color)
                            .negativeColorRes(R.color.colorPrimary)
                            .negativeText("取消")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                    deleteActivity();
                                }
                            }).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    }).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Index 3, the last entry, is the one chooseTrafficDialog treats as a request for free text
     * instead of a fixed choice.
     */
    private String[] TrafficTextArray = {"驾车", "步行", "其他", "自定义"};

    /**
     * Shows the options with the given index preselected. Picking index 3 opens setCustomTraffic;
     * any other index copies that option's text into trafficText.
     */
    public void chooseTrafficDialog(int which) {
        new MaterialDialog.Builder(this)
                .title("交通方式")
                .items(TrafficTextArray)
                .itemsCallbackSingleChoice(which, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        if (which == 3) {
                            setCustomTraffic();
                        } else {
                            trafficText.setText(text);
                        }
                        dialog.dismiss();
                        // Returning true lets the library accept the selection; the dialog is then
                        // closed explicitly above.
                        return true;
                    }
                })
                .show();
    }

    /**
     * Asks for a free-text traffic mode of 1 to 16 characters with no prefill. The submitted text
     * goes straight into trafficText, so a later traffic dialog finds no matching entry and
     * preselects index 0.
     */
    public void setCustomTraffic() {
        new MaterialDialog.Builder(this)
                .title(null)
                .content("请输入交通方式")
                .inputType(InputType.TYPE_CLASS_TEXT)
                .inputRange(1, 16)
                .positiveText("提交")
                .input("", "", false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        trafficText.setText(input.toString());
                    }
                }).show();
    }

    /**
     * Opens a year-to-minute picker seeded from the row's current text. On confirm it writes the
     * formatted time to the text and the time divided by 1000 to the tag, matching the server's
     * second-based dates.
     */
    private void dateEvent(TextView timeText, String date, final String eventName) {
        Calendar calendar = DateUtil.str2Calendar(date, eventName);
        OnTimeSelectListener timeSelectListener = new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                timeText.setText(DateUtil.getTime(date, eventName));
                timeText.setTag(DateUtil.getMillis(date) / 1000);
            }
        };
        pvCustomTime = new TimePickerBuilder(this, timeSelectListener)
                .setDate(calendar)
                .setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        TextView tvFinish = v.findViewById(R.id.tv_finish);
                        View ivCancel = v.findViewById(R.id.iv_cancel);
                        tvFinish.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // returnData fires onTimeSelect with the wheels' current date
                                // before the picker closes; cancel closes without touching the
                                // text or tag.
                                pvCustomTime.returnData();
                                pvCustomTime.dismiss();
                            }
                        });
                        ivCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                pvCustomTime.dismiss();
                            }
                        });
                    }
                })
                .setContentTextSize(14)
                .setTextColorCenter(getResources().getColor(R.color.blue_new_dark))
                .setType(new boolean[]{true, true, true, true, true, false})// 不显示秒
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setLineSpacingMultiplier(1.8f)
                .setTextXOffset(0, 0, 0, 0, 0, 0)
                .isCenterLabel(false)
                .setDividerColor(getResources().getColor(R.color.blue_new_dark))
                .isCyclic(true)
                .isDialog(true)
                .build();
        pvCustomTime.show();
    }

    /**
     * Builds the add or update request from the form. The timestamps come from the view tags in
     * seconds, the three numeric fields are parsed as integers, and the checkboxes map to the text
     * value and the 0/1 value that getObjectOnIsRequestListener reads back.
     */
    private void postActivity() {
        String myCosttext = cost.getText().toString();
        String myTimetext = actTime.getText().toString();
        String myEnPlace = GatheringPlace.getText().toString();
        String myDesPlace = DestinationPlace.getText().toString();
        String myTitle = editTitle.getText().toString();
        String myEncountPeople = enlistPeople.getText().toString();
        String myTraffic = trafficText.getText().toString();
        String myInsurance = "";
        int myIdent = 0;
        long enrollTime = 0;
        long GatherTime = 0;
        if (insuranceReq.isChecked()) {
            myInsurance = "有";
        } else {
            myInsurance = "无";
        }
        if (IdentUserReq.isChecked()) {
            myIdent = 1;
        } else {
            myIdent = 0;
        }
        Object TimeOfenroll = timeOfenrollText.getTag();   //报名截止日期的时间戳（秒）
        Object TimeOfGather = timeOfGatherText.getTag();  //集合日期的时间戳（秒）
        // The tags hold long seconds, stored either by getObjectOnIsRequestListener or by
        // dateEvent.
        enrollTime = (long) TimeOfenroll;
        GatherTime = (long) TimeOfGather;
        String url=Constant.URL_ADDACTIVITY;
        Map<String,Object> options=new HashMap<>();
        // In check mode the same fields go to the update endpoint together with edit_id; otherwise
        // a new activity is added.
        if (mode==config.CHECK_MODE){
            url=Constant.URL_UPDATEACTIVITY;
            options.put("edit_id", mRecordItemId);
        }
        options.put("act_is_ident", myIdent);
        options.put("act_show", 1);
        options.put("act_start_date", enrollTime);
        options.put("act_end_date", GatherTime);
        options.put("act_title", myTitle);
        options.put("act_desc", GlobalPostContent);  //活动介绍内容
        options.put("act_start_place", myEnPlace);
        options.put("act_to_place", myDesPlace);
        options.put("act_need_days", Integer.parseInt(myTimetext));  //持续天数
        options.put("act_need_money", Integer.parseInt(myCosttext));  //收费
        options.put("act_insurance", myInsurance);
        options.put("act_traffic", myTraffic);
        options.put("act_need_members", Integer.parseInt(myEncountPeople));  //招募人数
        // GlobalPostCover is either the uploaded cover from the success event or the value loaded
        // from the existing record.
        options.put("act_images", GlobalPostCover);
        RxNoHttpUtils.rxNohttpRequest()
                .post()
                .url(url)
                .setSign(this)
                .addParameter(options)
                .builder(JSONObject.class, objectOnIsRequestListener)
                .requestRxNoHttp();
    }

    /**
     * Handles add and update replies. A code of 1 toasts, posts UploadActivitySuccess and closes;
     * -1 and 0 toast a login prompt or the server message. A request error toasts a generic upload
     * failure.
     */
    private OnIsRequestListener<JSONObject> objectOnIsRequestListener = new OnIsRequestListener<JSONObject>() {
        @Override
        public void onNext(JSONObject jsonObject) {
            Log.d("333333333333", new Gson().toJson(jsonObject));
            try {
                int success = jsonObject.getInt("success");
                String message = jsonObject.getString("message");
                if (success == 1) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "发布成功");
                    EventBus.getDefault().post(new PostEvent("UploadActivitySuccess"));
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
        public void onError(Throwable e) {
            ToastUtil.getShortToastByString(Myapplication.getContext(), "上传失败");
        }
    };

    /**
     * Single entry point for events from other screens and helpers, dispatched on the message
     * text; unmatched messages are ignored.
     */
    @Subscribe
    public void onPostEvent(PostEvent postEvent) {
        switch (postEvent.getMsg()) {
            case "UploadActivityCoverSuccess":
                // needUploadCover is cleared before posting, so a later publish attempt reuses
                // this uploaded cover instead of uploading again.
                needUploadCover = false;
                GlobalPostCover = postEvent.getValue();
                postActivity();
                break;
            case "getHtmlContent":
                GlobalPostContent = postEvent.getValue();
                // EventBus delivers on the posting thread by default, so the label change is
                // posted to the UI thread with no delay.
                CommonUtils.runOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        editStatus.setText("已添加");
                    }
                }, 0);
                break;
            case "ChooseAndSearchItem":
                Log.d("HHHHHHHHHHHH", new Gson().toJson(postEvent.getObjectMap()));
                // The returned value is the globalTypeStr sent when the picker was opened, which
                // tells which field the choice belongs to. A null map clears the saved selection
                // but leaves the text field as it was.
                if (postEvent.getValue().equals("集结地选择")) {
                    Map<String, Object> locationResponse = postEvent.getObjectMap();
                    if (locationResponse != null) {
                        GatheringPlace.setText((String) locationResponse.get("name"));   //选中地区的简短描述
                        saveLocObject = locationResponse;   //选中地区的余下详细信息
                    } else {
                        saveLocObject = null;
                    }
                }
                if (postEvent.getValue().equals("目的地选择")) {
                    Map<String, Object> locationResponse = postEvent.getObjectMap();
                    if (locationResponse != null) {
                        DestinationPlace.setText((String) locationResponse.get("name"));   //选中地区的简短描述
                        saveLocObject2 = locationResponse;          //选中地区的余下详细信息
                    } else {
                        saveLocObject2 = null;
                    }
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Light status bar styling needs API 23, so older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LightStatusBarUtils.setLightStatusBar(this, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the cover unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // This request code must match forResult(PictureConfig.CHOOSE_REQUEST) in changeCoverPhotos.
                case PictureConfig.CHOOSE_REQUEST:
                    List<LocalMedia> selectList1 = PictureSelector.obtainMultipleResult(data);
                    // Only a compressed pick replaces the cover. The previous temporary value is
                    // passed to FileUtil.deleteFile, and needUploadCover is set so the next
                    // publish uploads the new file. The image view is reloaded in every case.
                    if (selectList1.get(0).isCompressed()) {
                        if (!GlobalTempCover.equals("")) {
                            //先防止产生缓存，手动取消之前已经存在的临时缓存文件。
                            FileUtil.deleteFile(GlobalTempCover);
                        }
                        needUploadCover = true;
                        GlobalTempCover = selectList1.get(0).getCompressPath();
                    }
                    // Skipping the memory cache makes each load read from disk or source, so a
                    // file written to a reused path still displays its new content.
                    GlideApp.with(CoverPic.getContext())
                            .load(GlobalTempCover)
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .skipMemoryCache(true)
                            .into(CoverPic);
                    break;
            }
        }
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
        // After the normal back handling, the temporary cover value is passed to
        // FileUtil.deleteFile so a picked but unpublished file does not stay behind.
        if (!GlobalTempCover.equals("")) {
            //先防止产生缓存，手动取消之前已经存在的临时缓存文件。
            FileUtil.deleteFile(GlobalTempCover);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops event delivery to a destroyed activity. cancel drops pending
        // requests, each of which was signed with this activity through setSign.
        EventBus.getDefault().unregister(this);
        RxNoHttpUtils.cancel(this);
    }
}
