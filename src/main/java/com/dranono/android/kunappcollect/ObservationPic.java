/*
 * Drives one screen for creating a photo observation record, or for viewing and re-saving one. The
 * record holds photos, a time, a GPS position with a reverse-geocoded address, public and
 * cultivated flags, a description and an identification result. A new record is stamped with the
 * current time, starts a GPS fix and later sends its first photo for recognition; check mode
 * instead loads the stored record by id. A coordinate comes from MyListener or the location picker
 * into myLatitude/myLongitude in GCJ-02 form, is shown converted to WGS-84, and is turned into
 * address text by the AMap or the Baidu geocoder. Saving writes the observation row first, then
 * one picture row per photo carrying the returned observation id, while recognition and photo-view
 * events reach onPostEvent through EventBus.
 */
package com.dranono.android.kunappcollect;

import android.content.ContentValues;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.AoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.liqi.nohttputils.RxNoHttpUtils;
import com.liqi.nohttputils.interfa.OnIsRequestListener;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.model.ImageItem;
import com.dranono.android.kunappcollect.record.DataUtil;
import com.dranono.android.kunappcollect.record.NormalPicDbAdapter;
import com.dranono.android.kunappcollect.record.ObservationPicDbAdapter;
import com.dranono.android.kunappcollect.record.ObservationPicRecord;
import com.dranono.android.kunappcollect.ui.view.CustomToolbarView;
import com.dranono.android.kunappcollect.ui.view.MyTextWatcher;
import com.dranono.android.kunappcollect.ui.view.RecordIdentityViewModView;
import com.dranono.android.kunappcollect.ui.view.RecordPhotosModView;
import com.dranono.android.kunappcollect.utils.CommonUtils;
import com.dranono.android.kunappcollect.utils.DateUtil;
import com.dranono.android.kunappcollect.utils.GetPhotoLocation;
import com.dranono.android.kunappcollect.utils.GpsUtils.GPSLocationListener;
import com.dranono.android.kunappcollect.utils.GpsUtils.GPSLocationManager;
import com.dranono.android.kunappcollect.utils.GpsUtils.GPSUtil;
import com.dranono.android.kunappcollect.utils.NetworkUtils;
import com.dranono.android.kunappcollect.utils.SyncUtil;
import com.dranono.android.kunappcollect.utils.ToastUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself on EventBus in onActivityCreate and unregisters in onDestroy, so onPostEvent
 * only receives events between those two calls.
 */
public class ObservationPic extends CommonActivity {

    /**
     * 最大支持或显示的图片数
     */
    final private int maxImgCount = 30;

    /**
     * Container that receives the photo view and the identity view added in intView; the photo
     * view is later looked up in it by tag.
     */
    private ViewGroup viewTopRoot;
    private RecordIdentityViewModView recordIdentityViewModView;

    /**
     * Photos of the record: camera and chooser results append to it, a preview result replaces it
     * wholesale, and it is pushed to the photo view after every change; checkPub requires at least
     * one entry.
     */
    private List<ImageItem> ObjectImageList = new ArrayList<>();

    public static final int IMAGE_ITEM_ADD = -1;
    public static final int REQUEST_CODE_SELECT = 100;
    /**
     * Only this request code is honoured for the preview result, which arrives with result code
     * 1005.
     */
    public static final int REQUEST_CODE_PREVIEW = 101;

    /**
     * Helper for the picture table, created only inside checkDel.
     */
    private NormalPicDbAdapter PicDbHepler;

    /**
     * 1 means public and 0 not; the switch listener keeps it in step, and the value is stored both
     * on the observation and on every picture row.
     */
    private int isPublic = 1;
    /**
     * 1 means cultivated and 0 not, kept in step with its switch and saved like isPublic.
     */
    private int isCultivate = 0;
    /**
     * Record coordinate in GCJ-02 form; both stay 0 until a fix, a picker result or a stored
     * record sets them, and they are saved as "lat,lng".
     */
    private double myLongitude = 0;
    private double myLatitude = 0;
    /**
     * Record time in seconds: every display multiplies it by 1000 before formatting.
     */
    private long addTime;
    /**
     * Row id returned by editRecord on save and written into each picture row by checkSavePic.
     */
    private long observation_id;

    private CustomToolbarView Ctoolbar;
    private View onloading;

    /**
     * Spinning wheel shown while locating; regetLoc takes its place once locating ends.
     */
    private ProgressWheel rcvLoadMore;
    private View regetLoc;
    private EditText time;
    private EditText editDes;
    private TextView locationcoordinate;
    private TextView locationcoordinateAddress;
    private TextView locationcoordinateAddress2;
    private SwitchCompat cultivateControl;
    private SwitchCompat publicStatusControl;
    private TextView mDesNumber;
    private TextView cultivateStatus;
    private TextView publicStatus;
    private GPSLocationManager mLocationClient;

    /**
     * Counts location callbacks since the last getMyLocation; MyListener acts only when it reaches
     * 2, and onDestroy uses it to tell whether locating is still in progress.
     */
    private int UpdateLocationCont;

    private View cultivateWrap, timeWrap, locWrap, publicWrap, identWrap,AddPhotos;

    private TimePickerView pvCustomTime;

    private GeocodeSearch geocodeSearch;

    /**
     * Mode selects check (config.CHECK_MODE) versus new-record behaviour, record_id is the row to
     * load, edit or delete, and clickpos is echoed back in the update event posted after saving.
     */
    private int Mode, record_id,clickpos;
    private String myAddress;

    private ObservationPicDbAdapter observationPicDbAdapter;
    private ObservationPicRecord mRecord = null;

    //识别结果相关
    private List<Map<String, Object>> recognizeBeanList = new ArrayList<Map<String, Object>>();
    /**
     * Last recognition payload from the bus; recognizeBeanList is derived from it, and
     * chooseRecognizeItem indexes into that derived list, so both must come from the same success
     * event.
     */
    private JSONArray vRetrievalInfo = new JSONArray();

    /**
     * Passed as the request code when IdentifyActivity starts, and onActivityResult compares it
     * with resultCode, so the identification answer is recognised by that result code.
     */
    public static final int IDENTIFY = 12111;
    /**
     * identId holds the taxon id of the current identification, "0" when none applies;
     * recordIdentityString is the identity view's value captured on save and reused by checkPub's
     * helper checkSavePic.
     */
    private String identId = "",recordIdentityString;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches by view id; each branch only fires for views that intView attaches this
            // listener to.
            switch (v.getId()) {
                case R.id.timeWrap:
                    // Seeds the picker with the current text so it opens on the shown time; the
                    // picker writes both the text and the seconds tag back into time.
                    initCustomTimePicker(time, time.getText().toString(), DateUtil.FORMAT_YMDHM_CN);
                    break;
                case R.id.locWrap:
                    // The location picker needs the network; it receives the current GCJ-02
                    // coordinate and answers under request code 10245, handled in
                    // onActivityResult.
                    if(NetworkUtils.isConnected()) {
                        Bundle bundle = new Bundle();
                        bundle.putDouble("mMyLongitude", myLongitude);
                        bundle.putDouble("mMyLatitude", myLatitude);
                        ObservationPic.this.startActivityForResult(new Intent(ObservationPic.this, CheckLocationActivity.class).putExtras(bundle), 10245);
                    }else{
                        ToastUtil.getShortToastByString(Myapplication.getContext(),"无网状态下不能使用<坐标点查看功能>");
                    }
                    break;
                case R.id.rcv_load_more:
                    // Tapping the spinning wheel cancels the fix in progress: the wheel gives way
                    // to the re-locate button and GPS stops, guarded by CommonUtils.isFastClick.
                    if (CommonUtils.isFastClick()) {
                        changeSpinning();
                        mLocationClient.stop();
                    }
                    break;
                case R.id.regetLoc:
                    // Restarts locating from scratch, which resets the update counter and the
                    // placeholder texts.
                    if (CommonUtils.isFastClick()) {
                        getMyLocation();
                    }
                    break;
                case R.id.AddPhotos:
                    // At the cap of maxImgCount photos the camera is not opened.
                    if (ObjectImageList.size() == maxImgCount) {
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "照片上限是（" + maxImgCount + "）张哦");
                    }else{
                        // Shots are written under the given camera path and come back to
                        // onActivityResult with request code 909.
                        PictureSelector.create(ObservationPic.this)
                                .openCamera(PictureMimeType.ofImage())
                                .setOutputCameraPath("/biotracks/images")
                                .forResult(909);
                    }
                    break;
                case R.id.identWrap:
                    // Identification needs both a connection and a login status of 1 from config.
                    if(NetworkUtils.isConnected()&&config.loginSuccessStatus()==1) {
                        startActivityForResult(new Intent(ObservationPic.this, IdentifyActivity.class), IDENTIFY);
                    }else{
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "无网或非登录状态下不能使用<联网鉴定功能>");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityCreate(final Bundle savedInstanceState) throws AMapException {
        setContentView(R.layout.activity_add_normal_pic_to_map);
        // Registering before intView means events posted while the screen sets up are already
        // delivered to onPostEvent.
        EventBus.getDefault().register(this);
        intView();
    }

    private void intView() throws AMapException {

        // First read of mode, record id and list position from the intent; missing extras fall
        // back to 0, -1 and 0.
        Intent intent = getIntent();
        if(intent!=null){
            Mode = intent.getIntExtra("mode", 0);
            record_id = intent.getIntExtra("record_id", -1);
            clickpos = intent.getIntExtra("clickpos", 0);
        }

        // getExtras holds the same extras, so when any exist this block reads the image list and
        // sets mode and record id again; here a missing mode reads as 0, and clickpos keeps its
        // value from the first read.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            ObjectImageList = (List<ImageItem>)bundle.getSerializable("mBoundObjectImageList");
            Mode = bundle.getInt("mode");
            record_id = bundle.getInt("record_id",-1);
        }

        Ctoolbar = (CustomToolbarView) findViewById(R.id.Ctoolbar);
        // Default title for a new record; check mode replaces it after the start-up delay.
        initCustomToolbarNav(Ctoolbar, "添加观察记录");
        // Right button 1 deletes and right button 2 saves; button 1 is hidden for new records.
        Ctoolbar.setClickCallback(new CustomToolbarView.ClickCallback() {
            public void onBackClick() {
                onBackPressedSupport();
            }
            public void onRight1Click() {
                checkDel();
            }
            public void onRight2Click() {
                checkPub();
            }
        });

        viewTopRoot = (ViewGroup) findViewById(R.id.viewTopRoot);
        // The identity view starts empty and is handed to SyncUtil calls, which update it during
        // recognition and identification.
        recordIdentityViewModView = new RecordIdentityViewModView(this,"", "", 0, 0, "");
        RecordPhotosModView recordPhotosModView = new RecordPhotosModView(this, 5, 20);
        // The photo view is found later only by this tag, in initPIcWidget and
        // takeAndChoosePhotosEvent, so the tag and those lookups must match.
        recordPhotosModView.setTag("addViewPhotos");
        viewTopRoot.addView(recordPhotosModView);
        viewTopRoot.addView(recordIdentityViewModView);

        // getMyLocation starts this manager; MyListener, the wheel tap and onDestroy stop it.
        mLocationClient = GPSLocationManager.getInstances(this);

        cultivateStatus = (TextView) findViewById(R.id.cultivateStatus);
        publicStatus = (TextView) findViewById(R.id.publicStatus);

        publicStatusControl = (SwitchCompat) findViewById(R.id.publicStatusControl);
        cultivateControl = (SwitchCompat) findViewById(R.id.cultivateControl);

        cultivateWrap = findViewById(R.id.cultivateWrap);
        publicWrap = findViewById(R.id.publicWrap);
        locWrap = findViewById(R.id.locWrap);
        timeWrap = findViewById(R.id.timeWrap);
        identWrap = findViewById(R.id.identWrap);

        locationcoordinate = (TextView) findViewById(R.id.locationcoordinate);
        locationcoordinateAddress = (TextView) findViewById(R.id.locationcoordinateAddress);
        locationcoordinateAddress2 = (TextView) findViewById(R.id.locationcoordinateAddress2);
        rcvLoadMore = (ProgressWheel) findViewById(R.id.rcv_load_more);
        regetLoc = findViewById(R.id.regetLoc);

        time = (EditText) findViewById(R.id.time);
        editDes = (EditText) findViewById(R.id.editDes);
        mDesNumber = (TextView) findViewById(R.id.tvWordNumber2);

        onloading = findViewById(R.id.onloading);

        AddPhotos = findViewById(R.id.AddPhotos);

        // Keeps isPublic at 1 or 0 in step with the switch and refreshes the label; setChecked in
        // getDbRecord also comes through here when it changes the state.
        publicStatusControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean ischecked) {
                if (ischecked) {
                    isPublic = 1;
                } else {
                    isPublic = 0;
                }
                changeText();
            }
        });

        cultivateControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean ischecked) {
                if (ischecked) {
                    isCultivate = 1;
                } else {
                    isCultivate = 0;
                }
                changeText();
            }
        });

        editDes.addTextChangedListener(new MyTextWatcher(editDes, 100, Myapplication.getContext(), mDesNumber));

        identWrap.setOnClickListener(clickListener);
        locWrap.setOnClickListener(clickListener);
        timeWrap.setOnClickListener(clickListener);
        rcvLoadMore.setOnClickListener(clickListener);
        regetLoc.setOnClickListener(clickListener);
        AddPhotos.setOnClickListener(clickListener);

        // AMap reverse-geocoding results come back asynchronously to myGeocodeSearchListener.
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(myGeocodeSearchListener);

        // Filling the form runs 250 ms after creation; the loading overlay is hidden only after
        // the mode branch and initPIcWidget have run.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (Mode == config.CHECK_MODE) {//查看记录
                    Ctoolbar.getTitleView().setText("查看观察记录");
                    getDbRecord();
                    recordIdentityViewModView.changeLayout(1);
                } else {
                    // A new record takes the current time in seconds, shown by multiplying by
                    // 1000; the raw value goes into the tag that checkPub reads back.
                    addTime = DateUtil.getUnixCurrentTimeMillis();
                    getMyLocation();
                    time.setText(DateUtil.GetcueDate(addTime * 1000, DateUtil.FORMAT_YMDHM_CN));
                    time.setTag(addTime);
                    // There is nothing to delete yet, so the delete button is hidden.
                    Ctoolbar.getRightView1().setVisibility(View.GONE);
                }
                initPIcWidget();
                onloading.setVisibility(View.GONE);
            }
        }, 250);
    }


    //修改||查看模式下获取数据库记录
    private void getDbRecord(){
        // Opens, queries and closes the adapter in one go; if no row matches record_id, mRecord is
        // null and the form keeps its defaults.
        observationPicDbAdapter = new ObservationPicDbAdapter(this);
        observationPicDbAdapter.open();
        mRecord = observationPicDbAdapter.queryRecordById(record_id);
        observationPicDbAdapter.close();
        if(mRecord!=null){
            addTime = mRecord.getAddTime();
            time.setText(DateUtil.GetcueDate(addTime * 1000, DateUtil.FORMAT_YMDHM_CN));
            time.setTag(addTime);
            List<ImageItem> picPath = mRecord.getPicPath();
            // A record without pictures gets an empty list, so later list operations still have a
            // list to work on.
            ObjectImageList = picPath != null ? picPath : new ArrayList<ImageItem>();
            editDes.setText(mRecord.getDesc());
            isPublic = mRecord.getIsAddToMap();
            isCultivate = mRecord.getIsCultivate();
            // Setting the switches fires their listeners when the state changes, and those
            // listeners also refresh the labels.
            cultivateControl.setChecked((isCultivate==1));
            publicStatusControl.setChecked((isPublic==1));

            String identList = mRecord.getIdentify();
            // Identification is stored as a JSON array string; null or empty means there is no
            // identification to show.
            if(identList!=null&&!identList.equals("")){
                List<Object> lists = CommonUtils.fromJsonArray(identList, Object.class);
                recordIdentityViewModView.updateIdentView(lists);
            }

            String location = mRecord.getLocation();//地点描述

            // Stored coordinates are GCJ-02; they are kept as is for saving and converted to
            // WGS-84 only for the coordinate text.
            LatLng latLng = mRecord.getLatLng();
            myLongitude = latLng.longitude;
            myLatitude = latLng.latitude;


            double[] LatLng = GPSUtil.gcj02_To_Gps84(latLng.latitude, latLng.longitude);
            // latLetter and lonLetter are static on GPSUtil, so every place that formats
            // coordinates overwrites the same shared values.
            GPSUtil.latLetter = GPSUtil.lat_Letter(LatLng[0]);
            GPSUtil.lonLetter = GPSUtil.Lon_Letter(LatLng[1]);
            locationcoordinate.setText(GPSUtil.latLetter + "," + GPSUtil.lonLetter);

            // checkPub stores the location as "first|second", and split takes a regex, hence the
            // escaped bar. For "A,B|Road 5" the lines become "A,B" and "Road 5". For "A,B|", split
            // drops the trailing empty part, the length is 1, and the second line is hidden.
            locationcoordinateAddress.setText(location.split("\\|")[0]);
            if(location.split("\\|").length>1){
                locationcoordinateAddress2.setVisibility(View.VISIBLE);
                locationcoordinateAddress2.setText(location.split("\\|")[1]);
            }else{
                locationcoordinateAddress2.setVisibility(View.GONE);
                locationcoordinateAddress2.setText("");
            }
        }
    }

    /**
     * Maps isPublic to the public or non-public label and isCultivate to yes or no; any value
     * other than 1 shows the negative label.
     */
    private void changeText() {
        if (isPublic == 1) {
            publicStatus.setText("公开");
        } else {
            publicStatus.setText("非公开");
        }
        if (isCultivate == 1) {
            cultivateStatus.setText("是");
        } else {
            cultivateStatus.setText("否");
        }
    }

    /**
     * Pushes the current photo list into the photo view, then, 500 ms later and only outside check
     * mode, sends the first photo for online recognition into the identity view.
     */
    private void initPIcWidget() {
        RecordPhotosModView recordPhotosModView = (RecordPhotosModView) viewTopRoot.findViewWithTag("addViewPhotos");
        recordPhotosModView.setSelImageList(this.ObjectImageList);

        //进入后默认联网识别第一张图片(查看模式不调用)
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if(Mode!=config.CHECK_MODE) {
                    // Reads index 0, so a new record relies on ObjectImageList arriving with at
                    // least one photo.
                    SyncUtil.getInstance(ObservationPic.this).startRecognize(ObjectImageList.get(0).path, ObservationPic.this, recordIdentityViewModView);
                }
            }
        }, 500);

    }

    /**
     * Builds and shows a new picker on each call, stored in pvCustomTime because the finish and
     * cancel buttons in the custom layout must reach the built instance.
     */
    private void initCustomTimePicker(EditText Obj, String text, String formart) {

        final EditText targetObj = Obj;
        final String format = formart;

        // Six true flags show year, month, day, hour, minute and second wheels, matching the six
        // labels.
        boolean[] type = new boolean[]{true, true, true, true, true, true};

        // The current text is parsed with the same format used to write it, so the picker opens on
        // the shown time.
        Calendar selectedDate = DateUtil.str2Calendar(text, format);

        pvCustomTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                String timeStr = DateUtil.getTime(date, format);
                targetObj.setText(timeStr);
                // The tag holds seconds, read back as addTime when the record is saved.
                targetObj.setTag(DateUtil.getMillis(date) / 1000);
            }
        })
                .setDate(selectedDate)
                .setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {

                    @Override
                    public void customLayout(View v) {
                        final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                        View ivCancel = v.findViewById(R.id.iv_cancel);
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData hands the wheels' date to onTimeSelect, which writes
                                // the text and the tag; only then is the dialog dismissed, whereas
                                // cancel dismisses without writing.
                                pvCustomTime.returnData();
                                pvCustomTime.dismiss();
                            }
                        });
                        ivCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvCustomTime.dismiss();
                            }
                        });
                    }
                })
                .setContentTextSize(14)
                .setTextColorCenter(getResources().getColor(R.color.colorPrimaryDark))
                .setType(type)
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setLineSpacingMultiplier(1.8f)
                .setTextXOffset(0, 0, 0, 0, 0, 0)
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setDividerColor(getResources().getColor(R.color.colorPrimaryDark))
                .isCyclic(true)
                .isDialog(true)
                .build();
        pvCustomTime.show();
    }

    /**
     * Resets the update counter, puts the loading placeholder in all three texts and swaps the
     * re-locate button for a spinning wheel; checkPub refuses to save while the coordinate text
     * still shows that placeholder.
     */
    private void getMyLocation() {
        UpdateLocationCont = 0;
        locationcoordinateAddress.setText("获取中...");
        locationcoordinateAddress2.setText("获取中...");
        locationcoordinate.setText("获取中...");
        // MyListener receives the updates and stops the client itself after using the second one.
        mLocationClient.start(new MyListener(), true, true, 0);
        regetLoc.setVisibility(View.GONE);
        rcvLoadMore.setVisibility(View.VISIBLE);
        rcvLoadMore.spin();
    }

    /**
     * Expects a GCJ-02 point. Where AMap has coverage, it reverse-geocodes through AMap within 500
     * m; elsewhere it converts back to WGS-84 and asks the Baidu web geocoder, whose request
     * declares WGS-84 input. Both paths end by stopping the wheel and filling the address lines.
     */
    private void getAddressByLatlng(LatLng latLng) {
        CoordinateConverter converter = new CoordinateConverter(this);
        boolean available = converter.isAMapDataAvailable(latLng.latitude, latLng.longitude);
        if (!available) {
            double[] LatLng = GPSUtil.gcj02_To_Gps84(latLng.latitude, latLng.longitude);
            GetGeocoder("" + LatLng[0], "" + LatLng[1]);
        } else {
            LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
            // The "autonavi" type tells AMap the point is in its own coordinate system, which
            // matches the GCJ-02 input.
            RegeocodeQuery regeocodeQuery = new RegeocodeQuery(latLonPoint, 500, "autonavi");
            geocodeSearch.getFromLocationAsyn(regeocodeQuery);
        }
    }

    /**
     * Location callback for getMyLocation; only UpdateLocation does any work.
     */
    class MyListener implements GPSLocationListener {

        public void UpdateLocation(Location location) {
            // Every call counts, null locations included, and only the call that brings the count
            // to exactly 2 is used, so the first delivered fix is skipped; with fixes at counts 1,
            // 2 and 3, only the second is used.
            UpdateLocationCont++;
            if (location != null) {
                if (UpdateLocationCont == 2) {
                    // The fix is WGS-84; it is converted to GCJ-02 for storage and geocoding,
                    // while the text shows the raw WGS-84 values with accuracy in whole metres.
                    double[] LatLng = GPSUtil.gps84_To_Gcj02(location.getLatitude(), location.getLongitude());
                    myLongitude = LatLng[1];
                    myLatitude = LatLng[0];
                    LatLng latLng = new LatLng(myLatitude, myLongitude);
                    GPSUtil.latLetter = GPSUtil.lat_Letter(location.getLatitude());
                    GPSUtil.lonLetter = GPSUtil.Lon_Letter(location.getLongitude());
                    locationcoordinate.setText(GPSUtil.latLetter + "," + GPSUtil.lonLetter + "   Acc：" + (int) location.getAccuracy() + "m");
                    getAddressByLatlng(latLng);//这里调用
                    // The wheel keeps spinning until a geocode callback calls changeSpinning.
                    mLocationClient.stop();
                }
            }
        }

        public void UpdateStatus(String provider, int status, Bundle extras) {

        }

        public void UpdateGPSProviderStatus(int gpsStatus) {

        }

        public void UpdateGPSStatus(int event, GpsStatus gpsStatus) {

        }
    }

    /**
     * Ends the loading state by hiding and stopping the wheel and showing the re-locate button;
     * called from every geocode outcome and from the wheel tap.
     */
    private void changeSpinning() {
        rcvLoadMore.setVisibility(View.GONE);
        rcvLoadMore.stopSpinning();
        regetLoc.setVisibility(View.VISIBLE);
    }

    private GeocodeSearch.OnGeocodeSearchListener myGeocodeSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {
        @Override
        public void onRegeocodeSearched(RegeocodeResult result, int i) {
            // 1000 is the AMap success code; any other code shows the no-data text in both lines
            // without a toast.
            if (i == 1000) {
                if (result != null && result.getRegeocodeAddress() != null
                        && result.getRegeocodeAddress().getFormatAddress() != null) {

                    String Address = "";
                    String AddressTwo = "";

                    // The first line is "country,province,city,district" only when a country is
                    // present; otherwise it stays empty.
                    if (!result.getRegeocodeAddress().getCountry().equals("")) {
                        Address =
                                result.getRegeocodeAddress().getCountry() + "," +
                                        result.getRegeocodeAddress().getProvince() + "," +
                                        result.getRegeocodeAddress().getCity() + "," +
                                        result.getRegeocodeAddress().getDistrict();
                    }
                    // 无兴趣面时不拼接兴趣面名称
                    List<AoiItem> aois = result.getRegeocodeAddress().getAois();
                    // The second line joins township, neighbourhood, street, number, building and
                    // the first area-of-interest name with no separators; township "T", street
                    // "S", number "5" and the rest empty give "TS5".
                    AddressTwo += result.getRegeocodeAddress().getTownship() + result.getRegeocodeAddress().getNeighborhood() +
                            result.getRegeocodeAddress().getStreetNumber().getStreet() +
                            result.getRegeocodeAddress().getStreetNumber().getNumber() +
                            result.getRegeocodeAddress().getBuilding() +
                            (aois != null && !aois.isEmpty() ? aois.get(0).getAoiName() : "");

                    locationcoordinateAddress.setText(Address);

                    // An empty second line hides its view; checkPub still saves the address as
                    // "first|" in that case.
                    if (AddressTwo.equals("")) {
                        locationcoordinateAddress2.setVisibility(View.GONE);
                    } else {
                        locationcoordinateAddress2.setVisibility(View.VISIBLE);
                    }

                    locationcoordinateAddress2.setText(AddressTwo);
                    changeSpinning();

                } else {
                    // These placeholders differ from the loading placeholder, so saving is allowed
                    // afterwards with them as the address.
                    locationcoordinateAddress.setText("暂无数据");
                    locationcoordinateAddress2.setText("暂无数据");
                    changeSpinning();
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "对不起，没有搜索到相关数据！");
                }
            } else {
                locationcoordinateAddress.setText("暂无数据");
                locationcoordinateAddress2.setText("暂无数据");
                changeSpinning();
            }
        }

        @Override
        public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

        }
    };

    /**
     * Handles the Baidu geocoder response: status 0 fills both address lines, any other status or
     * a JSON error shows the no-data placeholder, and a network error also toasts its message.
     */
    private OnIsRequestListener<JSONObject> GetGeocoderListener = new OnIsRequestListener<JSONObject>() {
        @Override
        public void onNext(final JSONObject objectBaseBean) {
            try {
                int status = objectBaseBean.getInt("status");
                if (status == 0) {
                    String Address = "";
                    String AddressTwo = "";
                    JSONObject addressComponent = objectBaseBean.getJSONObject("result").getJSONObject("addressComponent");

                    String country = addressComponent.getString("country");
                    String province = addressComponent.getString("province");
                    String city = addressComponent.getString("city");
                    String district = addressComponent.getString("district");

                    if (!country.equals("")) {
                        // The district is dropped when empty; country "C", province "P", city "Y"
                        // and district "" give "C,P,Y".
                        if (!district.equals("")) {
                            Address = country + "," + province + "," + city + "," + district;
                        } else {
                            Address = country + "," + province + "," + city;
                        }
                    }
                    // The second line is town, street and street number joined without separators.
                    AddressTwo = addressComponent.getString("town") +
                            addressComponent.getString("street") +
                            addressComponent.getString("street_number");

                    changeSpinning();
                    locationcoordinateAddress.setText(Address);

                    if (AddressTwo.equals("")) {
                        locationcoordinateAddress2.setVisibility(View.GONE);
                    } else {
                        locationcoordinateAddress2.setVisibility(View.VISIBLE);
                    }
                    locationcoordinateAddress2.setText(AddressTwo);
                } else {
                    changeSpinning();
                    locationcoordinateAddress.setText("暂无数据");
                    locationcoordinateAddress2.setText("暂无数据");
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "对不起，没有搜索到相关数据！");
                }
            } catch (JSONException e) {
                // A missing field lands here: placeholders are shown and the wheel stops, but no
                // toast appears.
                e.printStackTrace();
                changeSpinning();
                locationcoordinateAddress.setText("暂无数据");
                locationcoordinateAddress2.setText("暂无数据");
            }
        }

        @Override
        public void onError(Throwable e) {
            changeSpinning();
            locationcoordinateAddress.setText("暂无数据");
            locationcoordinateAddress2.setText("暂无数据");
            ToastUtil.getShortToastByString(Myapplication.getContext(), e.getMessage());
        }
    };

    /**
     * Issues an asynchronous GET whose JSON goes to GetGeocoderListener; the location is sent as
     * "lat,lng" in WGS-84, with POIs turned off.
     */
    private void GetGeocoder(String lat, String lng) {
        String GeocoderURL =
                "http://api.map.baidu.com/geocoder/v2/?location="
                        + lat + "," + lng
                        + "&output=json&pois=0&latest_admin=1&coord_type=wgs84ll&ak=YOUR_BAIDU_AK";

        RxNoHttpUtils.rxNohttpRequest().
                get()
                .url(GeocoderURL)
                .builder(JSONObject.class, GetGeocoderListener)
                .requestRxNoHttp();
        ToastUtil.getShortToastByString(Myapplication.getContext(),"GetGeocoder");

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<ImageItem> imageItemList;
        // Any successful result carrying data is parsed as picked media first; only the chooser
        // and camera codes use the parsed items.
        if (data != null && resultCode == RESULT_OK) {
            imageItemList = DataUtil.parseLocalMediaImageItems(PictureSelector.obtainMultipleResult(data));

            switch (requestCode) {
                // Choosing (CHOOSE_REQUEST) and taking (909) photos both append the parsed items and then
                // refresh the photo view.
                case PictureConfig.CHOOSE_REQUEST://选择
                    // Appends to the existing photos rather than replacing them.
                    ObjectImageList.addAll(imageItemList);
                    if (data != null) {
                        takeAndChoosePhotosEvent(ObjectImageList);
                    }
                    break;
                // 909 is the request code the camera launch in the click listener uses.
                case 909://拍照

                    ObjectImageList.addAll(imageItemList);
                    if (data != null) {
                        takeAndChoosePhotosEvent(ObjectImageList);
                    }
                    break;
            }

        }

        //预览回传
        if (resultCode == 1005 && data != null) {
            switch (requestCode) {
                case REQUEST_CODE_PREVIEW:
                    List<ImageItem> backs = (List<ImageItem>) data.getSerializableExtra("extra_image_items");
                    ObjectImageList.clear();
                    ObjectImageList.addAll(backs);
                    if (data != null) {
                        takeAndChoosePhotosEvent(ObjectImageList);
                    }
                    break;
            }
        }

        // The location picker result is matched on request code alone and returns a GCJ-02 point
        // and a description. The point replaces the record coordinate, is shown as WGS-84 and is
        // re-geocoded, so the address lines come from geocoding.
        if (data != null && requestCode == 10245) {
            Bundle bundle = data.getExtras();
            myLongitude = bundle.getDouble("mMyBackLongitude");
            myLatitude = bundle.getDouble("mMyBackLatitude");
            myAddress = bundle.getString("mMyBackDesc");

            double[] LatLng = GPSUtil.gcj02_To_Gps84(myLatitude, myLongitude);
            GPSUtil.latLetter = GPSUtil.lat_Letter(LatLng[0]);
            GPSUtil.lonLetter = GPSUtil.Lon_Letter(LatLng[1]);
            locationcoordinate.setText(GPSUtil.latLetter + "," + GPSUtil.lonLetter);

            LatLng latLng = new LatLng(myLatitude, myLongitude);

            getAddressByLatlng(latLng);//这里调用
        }

        // Matched on the result code. The id extra read depends on the level: 2 reads Family_id, 3
        // Genus_id and 4 Species_id, while any other level gives "0"; level 3, for instance, takes
        // Genus_id.
        if(resultCode == IDENTIFY){
            if(data==null) return;
            int identLevel = data.getIntExtra("identLevel", 0);
            String identText = data.getStringExtra("identText");

            if(identLevel==3){
                identId = data.getStringExtra("Genus_id");
            }else if(identLevel==2){
                identId = data.getStringExtra("Family_id");
            }else if(identLevel==4){
                identId = data.getStringExtra("Species_id");
            }else{
                identId = "0";
            }
            // SyncUtil applies the chosen identification to the identity view, whose value
            // checkPub saves.
            SyncUtil.getInstance(ObservationPic.this).IdentityUpdateMethod(identId, identLevel, identText,new ArrayList<>(),recordIdentityViewModView);
        }
    }

    /**
     * Refreshes the photo view with the given list; if no view carries the tag, nothing happens.
     */
    private void takeAndChoosePhotosEvent(List<ImageItem> imageItems) {
        RecordPhotosModView recordPhotosModView =
                (RecordPhotosModView) viewTopRoot.findViewWithTag("addViewPhotos");
        if (recordPhotosModView != null)
            recordPhotosModView.setSelImageList(imageItems);
    }

    /**
     * Asks for confirmation, then deletes the observation row and passes record_id to
     * NormalPicDbAdapter.UpdatePublic on the picture table. It then announces the deletion on
     * EventBus and leaves after 100 ms.
     */
    private void checkDel() {
        new MaterialDialog.Builder(this)
                .title("提示")
                .content("您确定删除此条观察吗？")
                .positiveText("确定")
                .positiveColorRes(R.color.colorPrimary)
                .negativeColorRes(R.color.colorPrimary)
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        // Each adapter is opened and closed around its own single operation.
                        observationPicDbAdapter = new ObservationPicDbAdapter(ObservationPic.this);
                        observationPicDbAdapter.open();
                        observationPicDbAdapter.delete(record_id);
                        observationPicDbAdapter.close();

                        //将该条记录下照片的观察关联清零
                        PicDbHepler = new NormalPicDbAdapter(ObservationPic.this);
                        PicDbHepler.open();
                        PicDbHepler.UpdatePublic("observation_id", record_id, "observation_id|0");
                        PicDbHepler.close();

                        // Listeners of "delObservationPic" get the event before this screen
                        // closes.
                        EventBus.getDefault().post(new PostEvent("delObservationPic"));
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onBackPressedSupport();
                            }
                        }, 100);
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
     * Saves only with at least one photo and a finished location lookup, judged by the coordinate
     * text no longer showing the loading placeholder; otherwise a toast asks for the missing
     * information.
     */
    public void checkPub() {
        if (ObjectImageList.size() >= 1 && !locationcoordinate.getText().toString().equals("获取中...")) {
            new MaterialDialog.Builder(this)
                    .title(null)
                    .content("确定保存？")
                    .positiveText("确定")
                    .negativeColorRes(R.color.dark_text2)
                    .negativeText("继续编辑")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                            String desc = editDes.getText().toString();
                            // String form of the photo list that checkSavePic later splits on
                            // commas.
                            String pics = DataUtil.getPicsString(ObjectImageList);
                            // The address is stored as "first line|second line", the format
                            // getDbRecord splits.
                            String address = locationcoordinateAddress.getText().toString() + "|" +locationcoordinateAddress2.getText().toString();
                            recordIdentityString = recordIdentityViewModView.getValue();
                            observationPicDbAdapter = new ObservationPicDbAdapter(ObservationPic.this);
                            observationPicDbAdapter.open();
                            int mode;
                            // In check mode the existing record_id is edited (mode 1); a new
                            // record is inserted (mode 0). Both keep the time in the picker.
                            if (Mode == config.CHECK_MODE) {
                                mode = 1;
                                // The time tag must hold a Long for this cast; every setTag call
                                // passes a long, so it is boxed as Long.
                                addTime = (long) time.getTag();
                            } else {
                                mode = 0;
                                addTime = (long) time.getTag();

                            }
                            // The returned value becomes observation_id, which checkSavePic writes
                            // into each picture row, so the pictures must be saved after this
                            // call.
                            observation_id = observationPicDbAdapter.editRecord(mode, record_id,
                                    desc, pics, "", address,
                                    myLatitude + "," + myLongitude, isPublic, isCultivate,
                                    recordIdentityString, addTime);
                            observationPicDbAdapter.close();
                            // With no pictures, no picture rows are written.
                            if(!pics.equals("")){
                                checkSavePic(pics);
                            }
                            // clickpos tells listeners which list entry changed.
                            EventBus.getDefault().post(new PostEvent("editToUpdateObservationPicList",""+clickpos));
                            onBackPressedSupport();
                        }
                    })
                    .show();
        } else {
            ToastUtil.getShortToastByString(Myapplication.getContext(), "请先补足必要信息");
        }
    }

    /**
     * Writes one picture row per comma-separated path, linked to observation_id and carrying the
     * record's flags and identification.
     */
    private void checkSavePic(String pics){
        String[] arr = pics.split(",");
        Integer defaultZero = 0;
        for(int i=0;i<arr.length;i++){
            String obj = arr[i];

            LatLng photoLocation = GetPhotoLocation.getPhotoLocation(obj, this);
            LatLng ll =null;
            // A photo latitude of exactly 0 falls back to the record coordinate converted to
            // WGS-84. Otherwise the photo's own position is used, rounded half-up to 6 decimals,
            // so 25.0412345678 becomes 25.041235.
            if(photoLocation.latitude==0){
                double[] LatLng = GPSUtil.gcj02_To_Gps84(myLatitude, myLongitude);
                ll = new LatLng(LatLng[0] ,LatLng[1] );
            }else{
                BigDecimal b1 = new BigDecimal(photoLocation.latitude).setScale(6, BigDecimal.ROUND_HALF_UP);
                BigDecimal b2 = new BigDecimal(photoLocation.longitude).setScale(6, BigDecimal.ROUND_HALF_UP);
                ll = new LatLng(Double.parseDouble(b1.toString()) ,Double.parseDouble(b2.toString()) );
            }

            // Any non-empty identity string marks the picture as identified; this relies on
            // checkPub having set recordIdentityString.
            boolean identifyY = !recordIdentityString.equals("");
            int isIdentify = (identifyY)?1:0;

            // Taken per picture, so each row gets its own insert time, and the same value is
            // passed to saveNormalPicFree.
            long insert_time = DateUtil.getUnixCurrentTimeMillis();

            ContentValues values = new ContentValues();

            values.put("picpath", obj);                        //路径
            values.put("addtime", insert_time);            //解析添加时间项----用于同步更新！
            values.put("describe", "");                         //描述
            values.put("latLng", CommonUtils.getPicPointGpsString(ll)); //位置
            // Sync, track and mark links start at zero and the text fields start empty; only the
            // observation link and the shared flags carry record data.
            values.put("isSync", defaultZero);
            values.put("track_id", defaultZero);
            values.put("mark_id", defaultZero);
            values.put("observation_id", observation_id);
            values.put("isIdentify", isIdentify);
            values.put("address", "");
            values.put("isPublic", isPublic);
            values.put("isCultivate", isCultivate);
            values.put("filePath", "");
            values.put("identify", recordIdentityString);
            values.put("cloudId", "");
            values.put("sync_id", "");
            values.put("rel_project_sync_ids", "");
            values.put("rel_record_sync_ids", "");

            SyncUtil.getInstance(this).saveNormalPicFree(this,values,insert_time);

        }

    }

    /**
     * The back key and the toolbar back button both end in onBackPressedSupport.
     */
    public void checkBack() {
        onBackPressedSupport();
    }

    /**
     * Dispatches bus events by message string; events with other messages are ignored.
     */
    @Subscribe
    public void onPostEvent(PostEvent event) {
        switch (event.getMsg()) {
            //获取识别列表成功
            case "RecognizePicListSuccess":
                // Keeps the raw payload and its derived bean list together so that
                // chooseRecognizeItem can index the list later.
                vRetrievalInfo = event.getJsonArray();
                recognizeBeanList = SyncUtil.getInstance(this).getRecognizeBeanList(vRetrievalInfo);
                SyncUtil.getInstance(this).RecognizePicListSuccess(recognizeBeanList, vRetrievalInfo, recordIdentityViewModView);
                break;

            //长按照片地方回调
            case "longPressPic":
                // The value is the pressed photo's index in ObjectImageList; the identity view
                // switches to layout 0 before recognition of that photo starts.
                int position = Integer.parseInt(event.getValue());//位置

                recordIdentityViewModView.changeLayout(0);

                SyncUtil.getInstance(this).startRecognize(ObjectImageList.get(position).getPath(), this, recordIdentityViewModView);
                break;

            //点击列表中某种结果由鉴定选择回调
            case "chooseRecognizeItem":
                // The value indexes recognizeBeanList from the last success event. The label
                // becomes "latin|label|probability", such as "L|A|0.87", and dProb must hold a
                // Double for the cast. It is applied with id "0" and level 0.
                position = Integer.parseInt(event.getValue());//位置
                String label = (String) recognizeBeanList.get(position).get("sLabel");
                String sLatin = (String) recognizeBeanList.get(position).get("sLatin");
                double dProb = (double) recognizeBeanList.get(position).get("dProb");
                String genusLabel = sLatin + "|" + label + "|" + dProb;
                identId = "0";
                SyncUtil.getInstance(this).IdentityUpdateMethod(identId, 0, genusLabel,null, recordIdentityViewModView);
                break;

            //取消
            case "cancelRecognize":
                // Cancels the pending recognition request by its tag; onDestroy does the same.
                RxNoHttpUtils.cancel(config.UPLOADPIC_TO_RECOGNIZE);
                break;
            //识别失败
            case "RecognizePicListFail":
                // On failure, the identity view returns to layout 1 and shows the no-result text.
                recordIdentityViewModView.changeLayout(1);
                recordIdentityViewModView.noResult("暂无结果");
                break;
            default:
                break;
        }

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is taken over and routed to checkBack; false is returned and super is not
        // called for it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            checkBack();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After unregistering, no more bus events reach this screen.
        EventBus.getDefault().unregister(this);
        // Stops GPS only while a fix is still awaited, meaning fewer than two updates and the
        // wheel showing; after the second update MyListener has already stopped it.
        if (UpdateLocationCont < 2 && rcvLoadMore.getVisibility() == View.VISIBLE) {
            mLocationClient.stop();
        }
        // Drops any recognition request still in flight.
        RxNoHttpUtils.cancel(config.UPLOADPIC_TO_RECOGNIZE);
    }
}
