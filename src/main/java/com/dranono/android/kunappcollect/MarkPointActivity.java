/*
 * Lets the user create or edit one mark point: a name, description, type, coordinates, altitude, a
 * map-visibility flag and up to ten photos. The "record_id" extra picks the mode: -1 starts a GPS
 * fix for a new mark, and any other value loads that row through MarkPointDbAdapter. Coordinates
 * can come from the GPS listener, from a typed "lat,lng" dialog or from CheckLocationActivity, and
 * every path writes globalLocation, which is what gets saved. Saving writes the mark row first,
 * then one picture row per photo tagged with the mark's DbId, posts an EventBus event and closes
 * after 100 ms.
 */
package com.dranono.android.kunappcollect;

import android.content.ContentValues;
import android.content.Intent;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.InputType;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.maps.model.LatLng;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.dranono.android.kunappcollect.ChooseDialog.ChooseLatLngUtil;
import com.dranono.android.kunappcollect.ChooseDialog.ChooseTextInterface;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.event.AddMarkPointEvent;
import com.dranono.android.kunappcollect.event.DelMarkPointEvent;
import com.dranono.android.kunappcollect.event.EditMarkPointEvent;
import com.dranono.android.kunappcollect.model.ImageItem;
import com.dranono.android.kunappcollect.record.DataUtil;
import com.dranono.android.kunappcollect.record.MarkPointDbAdapter;
import com.dranono.android.kunappcollect.record.MarkPointRecord;
import com.dranono.android.kunappcollect.record.NormalPicDbAdapter;
import com.dranono.android.kunappcollect.ui.view.CustomToolbarView;
import com.dranono.android.kunappcollect.ui.view.MyTextWatcher;
import com.dranono.android.kunappcollect.utils.CommonUtils;
import com.dranono.android.kunappcollect.utils.DateUtil;
import com.dranono.android.kunappcollect.utils.FileUtil;
import com.dranono.android.kunappcollect.utils.GetPhotoLocation;
import com.dranono.android.kunappcollect.utils.GpsUtils.GPSLocationListener;
import com.dranono.android.kunappcollect.utils.GpsUtils.GPSLocationManager;
import com.dranono.android.kunappcollect.utils.GpsUtils.GPSUtil;
import com.dranono.android.kunappcollect.utils.NetworkUtils;
import com.dranono.android.kunappcollect.utils.SyncUtil;
import com.dranono.android.kunappcollect.utils.ToastUtil;
import com.dranono.android.kunappcollect.wxdemo.ImagePickerAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Form state lives in fields shared by the click listener, the dialogs, the GPS listener and the
 * save path, so a value set in one place is what checkPub later writes.
 */
public class MarkPointActivity extends CommonActivity {

    private ImagePickerAdapter adapter;

    private CustomToolbarView Ctoolbar;
    private TextView GpsSatellite, locationcoordinate,typeText,heightText;
    private EditText Name;
    private View loadingWrap,locBtn, typeBtn,locationcoordinatWrap, editLoc, editHeight, regetLoc, backLoc, noPicText;
    private EditText editDes;
    private TextView mDesNumber;
    private ImageView typePic;
    private SwitchCompat addToMapControl;
    /**
     * height is written with the record, and on load a stored 0 is treated as "no altitude" and
     * left undisplayed. myLongitude and myLatitude are only sent to CheckLocationActivity as the
     * starting point.
     */
    private double height, myLongitude, myLatitude;
    /**
     * Counts GPS callbacks since getMyLocation last reset it to 0; only the callback that makes it
     * exactly 2 is used.
     */
    private int UpdateLocationCont;
    /**
     * The coordinate actually saved, and the fallback location for photos without their own
     * position; it stays null until GPS, the database, the dialog or the map picker sets it.
     */
    private LatLng globalLocation;
    private boolean GpsMakeTextChange = false;
    /**
     * Upper bound on attached photos; the gallery is asked only for the slots still free.
     */
    private int maxImgCount = 10;
    /**
     * Position value the adapter reports for its "add" tile; only that tile opens the gallery.
     */
    public static final int IMAGE_ITEM_ADD = -1;
    public static final int REQUEST_CODE_SELECT = 100;
    /**
     * Request code for the preview result, which replaces the whole photo list when its result
     * code is 1005.
     */
    public static final int REQUEST_CODE_PREVIEW = 101;
    /**
     * 选中的图片路径列表
     */
    private List<ImageItem> selImageList;
    private RecyclerView recyclerView;
    /**
     * List position passed in by the caller and sent back in the edit and delete events so the
     * receiver can find the row it shows.
     */
    private int clickpos;
    /**
     * DbId is the row id written onto each saved photo. isAddToMap mirrors the switch as 1 or 0.
     * gType indexes both config.markPointType and config.markPointPics. mRecordItemId is -1 for a
     * new mark. editType is 0 for insert and 1 for update in editRecord.
     */
    private int DbId, isAddToMap = 1, gType, mRecordItemId, editType;
    /**
     * On edit this keeps the value loaded from the record so saving does not change it; a new mark
     * gets the current time at save.
     */
    private long addTime;    //添加到地图，添加时间
    private MarkPointRecord mRecord = null;
    private MarkPointDbAdapter markPointDbAdapter;
    private NormalPicDbAdapter PicDbHepler;
    private GPSLocationManager gpsLocationManager;


    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mark_point);
        initView();
    }

    /**
     * Reads the extras, binds views and listeners, and only then loads the record or starts GPS.
     * The adapter must exist before getDbRecord runs, because that method hands the loaded photos
     * to it.
     */
    private void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras leave both values at -1, which means a new mark with no list
            // position.
            mRecordItemId = intent.getIntExtra("record_id", -1);
            clickpos = intent.getIntExtra("clickpos", -1);
        }

        Ctoolbar = (CustomToolbarView) findViewById(R.id.Ctoolbar);
        initCustomToolbarNav(Ctoolbar, "我的标注");
        // Right button 1 deletes and right button 2 saves; the back button leaves without saving.
        Ctoolbar.setClickCallback(new CustomToolbarView.ClickCallback() {
            @Override
            public void onBackClick() {
                onBackPressedSupport();
            }

            @Override
            public void onRight1Click() {
                checkDel();
            }

            @Override
            public void onRight2Click() {
                checkPub();
            }

        });
        locBtn = findViewById(R.id.locBtn);
        typeBtn = findViewById(R.id.typeBtn);
        editDes = findViewById(R.id.editDes);
        Name = findViewById(R.id.Name);
        typeText = findViewById(R.id.typeText);
        locationcoordinate = findViewById(R.id.locationcoordinate);
        heightText = findViewById(R.id.height);

        loadingWrap = findViewById(R.id.loadingWrap);
        gpsLocationManager = GPSLocationManager.getInstances(MarkPointActivity.this);
        locationcoordinatWrap = findViewById(R.id.locationcoordinatWrap);
        editLoc = findViewById(R.id.editLoc);
        editHeight = findViewById(R.id.editHeight);
        regetLoc = findViewById(R.id.regetLoc);
        backLoc = findViewById(R.id.backLoc);
        GpsSatellite = findViewById(R.id.GpsSatellite);
        mDesNumber = findViewById(R.id.tvWordNumber2);
        addToMapControl = findViewById(R.id.addToMapControl);
        typePic = findViewById(R.id.typePic);

        editLoc.setOnClickListener(clickListener);
        editHeight.setOnClickListener(clickListener);
        regetLoc.setOnClickListener(clickListener);
        backLoc.setOnClickListener(clickListener);
        locBtn.setOnClickListener(clickListener);
        typeBtn.setOnClickListener(clickListener);
        loadingWrap.setOnClickListener(clickListener);

        //编辑文字监听，自动设置文字
        editDes.addTextChangedListener(new MyTextWatcher(editDes, 100, Myapplication.getContext(),mDesNumber));

        // isAddToMap starts at 1, so a new mark defaults to shown on the map. The listener is
        // attached afterwards, so this initial setChecked does not pass through it.
        if (isAddToMap == 1) {
            addToMapControl.setChecked(true);
        } else {
            addToMapControl.setChecked(false);
        }
        addToMapControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isAddToMap = 1;
                } else {
                    isAddToMap = 0;
                }
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        noPicText = findViewById(R.id.noPicText);

        // The adapter is built on this list; later picks append to it and then call setImages so
        // the grid refreshes.
        selImageList = new ArrayList<>();
        adapter = new ImagePickerAdapter(this, selImageList, maxImgCount);
        adapter.setOnItemClickListener(new ImagePickerAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position == IMAGE_ITEM_ADD) {
                    takeNormalPhotos();
                }
            }
        });
        // Five thumbnails per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // A new mark has nothing to delete, so the delete button is hidden, and the GPS fix starts
        // at once.
        if (mRecordItemId != -1) {
            getDbRecord();
        } else {
            Ctoolbar.getRightView1().setVisibility(View.GONE);
            getMyLocation();
        }
    }



    /**
     * Does nothing when the images directory cannot be created. The gallery limit is what remains:
     * with 3 photos attached, at most 7 more can be picked.
     */
    private void takeNormalPhotos() {
        if(!FileUtil.initDirectory(config.DATABASE_PATH + "/images")){
            return;
        }
        PictureSelector.create(MarkPointActivity.this)
                .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .theme(R.style.picture_QQ_style)//主题样式设置
                .maxSelectNum(maxImgCount - selImageList.size())// 最大图片选择数量
                .setOutputCameraPath("/biotracks/images")// 自定义相机保存文件路径
                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
    }

    /**
     * The adapter is opened, queried and closed before any view is touched. If no row matches the
     * id, the form keeps its empty state and GPS is not started.
     */
    private void getDbRecord() {

        markPointDbAdapter = new MarkPointDbAdapter(this);
        markPointDbAdapter.open();

        mRecord = markPointDbAdapter.queryRecordById(mRecordItemId);

        markPointDbAdapter.close();
        if (mRecord != null) {
            Name.setText(mRecord.getTitle());
            editDes.setText(mRecord.getDesc());
            gType = mRecord.getType();
            // The stored type is used directly as an index into both the name and the picture
            // arrays.
            typeText.setText(config.markPointType[gType]);
            typePic.setImageResource(config.markPointPics[gType]);
            LatLng mLatLng = mRecord.getLatLng();

            // Swaps the loading panel for the coordinate panel, since a stored mark already has a
            // position.
            CommonUtils.showHide(locationcoordinatWrap, loadingWrap);

            editLoc.setVisibility(View.VISIBLE);
            regetLoc.setVisibility(View.VISIBLE);
            backLoc.setVisibility(View.GONE);


            globalLocation = mLatLng;
            height  = mRecord.getHeight();
            // A stored altitude of 0 is left off screen and the height field keeps its layout
            // default.
            if(height!=0){
                setHeight(height+"");
            }


            myLongitude = mLatLng.longitude;
            myLatitude = mLatLng.latitude;
            // GPSUtil.latLetter and lonLetter are static and shared; each location path overwrites
            // them before building the two-line coordinate text.
            GPSUtil.latLetter = GPSUtil.lat_Letter(mLatLng.latitude);
            GPSUtil.lonLetter = GPSUtil.Lon_Letter(mLatLng.longitude);
            locationcoordinate.setText(GPSUtil.latLetter + "\n" + GPSUtil.lonLetter);

            isAddToMap = mRecord.getIsAddToMap();
            if (isAddToMap == 1) {
                addToMapControl.setChecked(true);
            } else {
                addToMapControl.setChecked(false);
            }

            addTime = mRecord.getAddTime();

            // The record's list replaces selImageList only when it has photos, so later gallery
            // picks are appended to that loaded list.
            List<ImageItem> list = mRecord.getPicPath();
            if (list != null && list.size() != 0) {

                selImageList = list;
                adapter.setImages(selImageList);
                noPicText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Asks for confirmation, then deletes the mark row and calls UpdatePublic on picture rows
     * whose mark_id is this id. It then posts the delete event and goes back after 100 ms. It is
     * reachable only in edit mode, because initView hides this button for new marks.
     */
    private void checkDel() {

        new MaterialDialog.Builder(this)
                .title("提示")
                .content("您确定删除此条标注吗？")
                .positiveText("确定")
                .positiveColorRes(R.color.colorPrimary)
                .negativeColorRes(R.color.colorPrimary)
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        markPointDbAdapter = new MarkPointDbAdapter(MarkPointActivity.this);
                        markPointDbAdapter.open();
                        markPointDbAdapter.delete(mRecordItemId);
                        markPointDbAdapter.close();

                        PicDbHepler = new NormalPicDbAdapter(MarkPointActivity.this);
                        PicDbHepler.open();
                        PicDbHepler.UpdatePublic("mark_id", mRecordItemId, "mark_id|0");
                        PicDbHepler.close();

                        DelMarkPointEvents();
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                onBackPressedSupport();
                            }
                        }, 100);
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
     * Saving needs a non-empty name and a visible, non-empty coordinate text. Cancelling the GPS
     * wait clears that text, so it blocks saving until a location is set.
     */
    public void checkPub() {
        final String name = Name.getText().toString();
        final String desc = editDes.getText().toString();
        final String latLng = locationcoordinate.getText().toString();
        if (!name.equals("") && !latLng.equals("") && locationcoordinate.getVisibility() == View.VISIBLE) {

            // setType stores only the label and picture, so the type index is recovered here by
            // matching the label against config.markPointType: if the user picked item 2, the
            // label equals markPointType[2] and gType becomes 2.
            String typeTexs = typeText.getText().toString();
            int typeIndex = -1;
            for (int i = 0; i < config.markPointType.length; i++) {
                if (config.markPointType[i].equals(typeTexs)) {
                    typeIndex = i;
                    break;
                }
            }

            gType = typeIndex;


            //点击保存查看，确定是否保存然后返回

            DbId = 0;

            new MaterialDialog.Builder(this)
                    .title(null)
                    .content("确定保存？")
                    .positiveText("确定")
                    .negativeColorRes(R.color.dark_text2)
                    .negativeText("继续编辑")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();

                            markPointDbAdapter = new MarkPointDbAdapter(MarkPointActivity.this);
                            markPointDbAdapter.open();

                            // savePic must run before the adapter is closed, because it writes the
                            // joined photo list back through markPointDbAdapter. It must also run
                            // after DbId is known, since every photo row stores it as mark_id.
                            if (mRecordItemId != -1) {
                                editType = 1;
                                DbId = mRecordItemId;
                                markPointDbAdapter.editRecord(editType, DbId, name, desc, "", gType, DataUtil.getLocationString(globalLocation), height, isAddToMap, addTime);
                                savePic(DataUtil.getPicsString(selImageList));
                                EditMarkPointEvents();
                            } else {
                                addTime = DateUtil.getUnixCurrentTimeMillis();
                                editType = 0;
                                // The insert's return value is the new row id, narrowed to int for
                                // DbId and the photo rows.
                                DbId = (int) markPointDbAdapter.editRecord(editType, DbId, name, desc, "", gType, DataUtil.getLocationString(globalLocation), height, isAddToMap, addTime);
                                savePic(DataUtil.getPicsString(selImageList));
                                AddMarkPointEvents();
                            }

                            markPointDbAdapter.close();

                            // Goes back 100 ms later, after the dialog has been dismissed.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    onBackPressedSupport();
                                }
                            }, 100);

                        }
                    })
                    .show();
        } else {
            // Only the first failing check is reported. If both texts are filled but the
            // coordinate view is hidden, nothing is shown.
            if (Name.getText().toString().equals("")) {
                ToastUtil.getShortToastByString(Myapplication.getContext(), "请先添加一个地名吧");
            } else if (locationcoordinate.getText().toString().equals("")) {
                ToastUtil.getShortToastByString(Myapplication.getContext(), "位置信息不能为空");
            }
        }
    }

    /**
     * 保存图片
     */
    private void savePic(String picString) {
        // picString is the comma-joined list from DataUtil.getPicsString; an empty string saves no
        // photos and leaves the mark's picture field unchanged.
        if (!picString.equals("")) {
            String[] objPicArr = picString.split(",");

            long addtime;
            String pic_path;
            LatLng mMyLatLng;
            StringBuilder picRecord = new StringBuilder();

            for (int i = 0; i < objPicArr.length; i++) {
                ImageItem mImageItem = DataUtil.parseImageItem(objPicArr[i]);
                pic_path = mImageItem.path;
                // The photo's own position is used when its latitude is not 0; otherwise the
                // mark's globalLocation is stored with it.
                mMyLatLng = GetPhotoLocation.getPhotoLocation(pic_path, MarkPointActivity.this);   //获取图片位置信息
                if (mMyLatLng.latitude != 0) {
                    // Both coordinates are rounded to 6 decimals, half up: 25.0433217 becomes
                    // 25.043322. new BigDecimal(double) takes the exact binary value, so the
                    // rounding acts on that value.
                    BigDecimal bglat = new BigDecimal(mMyLatLng.latitude);
                    mMyLatLng = new LatLng(Double.parseDouble(bglat.setScale(6, BigDecimal.ROUND_HALF_UP).toString()), mMyLatLng.longitude);
                    BigDecimal bglng = new BigDecimal(mMyLatLng.longitude);
                    mMyLatLng = new LatLng(mMyLatLng.latitude, Double.parseDouble(bglng.setScale(6, BigDecimal.ROUND_HALF_UP).toString()));
                } else {
                    mMyLatLng = globalLocation;     //直接获取当前位置
                }
                addtime = DateUtil.getUnixCurrentTimeMillis();
                // Each photo becomes its own picture row tied to this mark through mark_id, with
                // isPublic 1, no track or observation link and empty sync fields. The row's
                // addtime is also passed to saveNormalPicFree as a separate argument.
                ContentValues norPicValues = new ContentValues();
                norPicValues.put("picpath", pic_path);
                norPicValues.put("addtime", addtime);
                norPicValues.put("describe", "");
                norPicValues.put("latLng", CommonUtils.getPicPointGpsString(mMyLatLng));
                norPicValues.put("isSync", 0);
                norPicValues.put("track_id", 0);
                norPicValues.put("mark_id", DbId);
                norPicValues.put("observation_id", 0);
                norPicValues.put("isIdentify", 0);
                norPicValues.put("address", "");
                norPicValues.put("isPublic", 1);
                norPicValues.put("isCultivate", 0);
                norPicValues.put("filePath", "");
                norPicValues.put("identify", "");
                norPicValues.put("cloudId", "");
                norPicValues.put("sync_id", "");
                norPicValues.put("rel_project_sync_ids", "");
                norPicValues.put("rel_record_sync_ids", "");
                SyncUtil.getInstance(this).saveNormalPicFree(this,norPicValues, addtime);
                // The same entries are joined again with a trailing comma, which is cut below:
                // "a,b," becomes "a,b" and is stored on the mark row.
                picRecord.append(objPicArr[i]);
                picRecord.append(",");
            }
            if (!picRecord.toString().equals("")) {
                String picNewString = picRecord.toString();
                picNewString = picNewString.substring(0, picNewString.length() - 1);
                markPointDbAdapter.UpdatePicPathInfo(DbId, picNewString);
            }
        }
    }

    /**
     *  修改标注类型
     */
    private void chooseType() {
        // The tapped position is the index used for the picture; the name array and the picture
        // array must have the same order.
        new MaterialDialog.Builder(MarkPointActivity.this)
                .items(config.markPointType)
                .itemsCallback((dialog, itemView, position, text) -> {
                    setType(text.toString(), position);
                }).show();
    }

    /**
     * Does not touch gType; checkPub derives the index from the label at save time.
     */
    private void setType(String typeText, int pos) {
        this.typeText.setText(typeText);
        typePic.setImageResource(config.markPointPics[pos]);
    }

    /**
     * Seeds the dialog with "lat,lng", or "0.0,0.0" when there is no location yet. The confirmed
     * text is split on the comma, and a part that does not parse becomes 0: "25.04,102.71" gives
     * latitude 25.04 and longitude 102.71.
     */
    private void editMyLocation() {
        String tempLoc = "";
        if (globalLocation != null) {
            tempLoc = globalLocation.latitude+"," + globalLocation.longitude;
        }
        new ChooseLatLngUtil().createDialog(MarkPointActivity.this, tempLoc.equals("") ? "0.0,0.0" : tempLoc, 0, new ChooseTextInterface() {
            @Override
            public void sure(String text) {
                //修改位置信息

                double lat = CommonUtils.convertToDouble(text.split(",")[0], 0d);
                double lng = CommonUtils.convertToDouble(text.split(",")[1], 0d);

                globalLocation = new LatLng(lat, lng);

                myLongitude = CommonUtils.convertToDouble(text.split(",")[1], 0d);
                myLatitude = CommonUtils.convertToDouble(text.split(",")[0], 0d);

                GpsSatellite.setVisibility(View.GONE);
                editLoc.setVisibility(View.VISIBLE);
                regetLoc.setVisibility(View.VISIBLE);
                backLoc.setVisibility(View.GONE);

                GPSUtil.latLetter = GPSUtil.lat_Letter(lat);
                GPSUtil.lonLetter = GPSUtil.Lon_Letter(lng);
                locationcoordinate.setText(GPSUtil.latLetter + "\n" + GPSUtil.lonLetter);
            }
        });
    }
    /**
     * Accepts 1 to 8 characters of decimal input and calls setHeight only if Double.valueOf
     * accepts the text; otherwise it shows a toast and keeps the old height.
     */
    private void editMyHeight() {
        String tempHeight = heightText.getText().toString();

        new MaterialDialog.Builder(this)
                .title("海拔")
                .content(null)
                .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                .inputRange(1, 8)
                .positiveText("提交")
                .input(
                        "",
                        tempHeight,
                        false,
                        (dialog, input) -> {
                            try {
                                Double.valueOf(input.toString());
                            } catch (NumberFormatException e) {
                                ToastUtil.getShortToastByString(Myapplication.getContext(), "请输入有效的海拔");
                                return;
                            }
                            setHeight(input.toString());
                        }).show();
    }

    /**
     * Parses the text it displays, so callers must pass numeric text; the number shown and the
     * stored height always come from the same string.
     */
    private void setHeight(String text) {
        heightText.setText(text);
        height = Double.valueOf(text.toString());
    }

    /**
     * 获取位置
     */
    private void getMyLocation() {
        // Resets the callback count so the second fix after this start is the one taken, then
        // shows the loading panel until it arrives.
        UpdateLocationCont = 0;
        GpsMakeTextChange = true;

        gpsLocationManager.start(new MarkPointActivity.MyListener(), true, true, 0);

        CommonUtils.showHide(loadingWrap, locationcoordinatWrap);
    }
    /**
     * One listener serves every tappable view on the form and dispatches on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.typeBtn:
                    chooseType();
                    break;
                case R.id.locBtn :
                    // The location picker needs a network connection. It starts from the current
                    // coordinates, and its result returns under request code 10245.
                    if (NetworkUtils.isConnected()) {
                        Bundle bd = new Bundle();
                        bd.putDouble("mMyLongitude", myLongitude);
                        bd.putDouble("mMyLatitude", myLatitude);
                        bd.putInt("GpsType", 84);
                        Intent intent = new Intent(MarkPointActivity.this, CheckLocationActivity.class);
                        intent.putExtras(bd);
                        startActivityForResult(intent, 10245);
                    } else {
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "无网状态下不能使用<坐标点查看功能>");
                    }

                    break;
                case R.id.editLoc:
                    editMyLocation();
                    break;
                // Tapping the loading panel cancels the wait: the coordinate text is cleared, the
                // coordinate panel is shown and GPS is stopped. The mark cannot be saved until a
                // location is set again.
                case R.id.loadingWrap:
                    GpsMakeTextChange = false;
                    locationcoordinate.setText("");

                    GpsSatellite.setVisibility(View.GONE);
                    editLoc.setVisibility(View.VISIBLE);
                    regetLoc.setVisibility(View.VISIBLE);
                    backLoc.setVisibility(View.GONE);

                    CommonUtils.showHide(locationcoordinatWrap, loadingWrap);
                    gpsLocationManager.stop();
                    break;
                case R.id.editHeight:
                    editMyHeight();
                    break;

                // Clears the coordinate text like the cancel case, but neither swaps panels nor
                // stops GPS.
                case R.id.backLoc:
                    GpsMakeTextChange = false;
                    locationcoordinate.setText("");

                    GpsSatellite.setVisibility(View.GONE);
                    editLoc.setVisibility(View.VISIBLE);
                    regetLoc.setVisibility(View.VISIBLE);
                    backLoc.setVisibility(View.GONE);
                    break;
                case R.id.regetLoc:
                    getMyLocation();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CHOOSE_REQUEST is the request code passed to forResult in takeNormalPhotos. New picks are
        // appended to the current list, not swapped in.
        if (data != null && requestCode == PictureConfig.CHOOSE_REQUEST) {
            ArrayList<ImageItem> imageItems = DataUtil.parseLocalMediaImageItems(PictureSelector.obtainMultipleResult(data));
            selImageList.addAll(imageItems);
            adapter.setImages(selImageList);
            noPicText.setVisibility(View.GONE);
        }

        // A preview result replaces the list instead of appending, and the "no photo" hint follows
        // the new size.
        if (resultCode == 1005 && data != null && requestCode == REQUEST_CODE_PREVIEW) {
            List<ImageItem> images = (List<ImageItem>) data.getSerializableExtra("extra_image_items");
            selImageList.clear();
            selImageList.addAll(images);
            adapter.setImages(selImageList);
            if (selImageList.size() > 0) {
                noPicText.setVisibility(View.GONE);
            } else {
                noPicText.setVisibility(View.VISIBLE);
            }
        }

        // The picker's coordinates are converted with GPSUtil.gcj02_To_Gps84, whose array holds
        // latitude at index 0 and longitude at index 1. The result becomes globalLocation and the
        // displayed text.
        if (data != null && requestCode == 10245) {
            Bundle bundleChooseLatLng = data.getExtras();
            double Lng = bundleChooseLatLng.getDouble("mMyBackLongitude");
            double Lat = bundleChooseLatLng.getDouble("mMyBackLatitude");
            double[] latLng = GPSUtil.gcj02_To_Gps84(Lat, Lng);
            myLatitude = latLng[0];
            myLongitude = latLng[1];
            CommonUtils.showHide(locationcoordinatWrap, loadingWrap);
            GpsSatellite.setVisibility(View.GONE);
            editLoc.setVisibility(View.VISIBLE);
            regetLoc.setVisibility(View.VISIBLE);
            backLoc.setVisibility(View.GONE);
            GPSUtil.latLetter = GPSUtil.lat_Letter(latLng[0]);
            GPSUtil.lonLetter = GPSUtil.Lon_Letter(latLng[1]);
            locationcoordinate.setText(GPSUtil.latLetter + "\n" + GPSUtil.lonLetter);
            globalLocation = new LatLng(latLng[0], latLng[1]);
        }
    }

    /**
     * Carries the list position and the row id so a receiver can refresh the edited row.
     */
    public void EditMarkPointEvents() {
        EditMarkPointEvent Event = new EditMarkPointEvent(clickpos, DbId);
        EventBus.getDefault().post(Event);
    }

    //删除标注点
    public void DelMarkPointEvents() {
        // Sends mRecordItemId rather than DbId, because delete runs without a save and DbId may
        // never have been set.
        DelMarkPointEvent Event = new DelMarkPointEvent(clickpos, mRecordItemId);
        EventBus.getDefault().post(Event);
    }

    //添加标注点
    public void AddMarkPointEvents() {
        // A new mark has no list position; the event carries only 0.
        AddMarkPointEvent Event = new AddMarkPointEvent(0);
        EventBus.getDefault().post(Event);
    }

    /**
     * Receives callbacks from the manager started in getMyLocation and writes to the activity's
     * fields and views.
     */
    class MyListener implements GPSLocationListener {

        @Override
        public void UpdateLocation(Location location) {
            UpdateLocationCont++;
            // The first fix is skipped and only the second, if not null, is used; GPS is then
            // stopped. For example, callback 1 is ignored and callback 2 sets the location and the
            // altitude.
            if (location != null && UpdateLocationCont == 2) {
                globalLocation = new LatLng(location.getLatitude(), location.getLongitude());

                myLongitude = location.getLongitude();
                myLatitude = location.getLatitude();

                CommonUtils.showHide(locationcoordinatWrap, loadingWrap);
                GPSUtil.latLetter = GPSUtil.lat_Letter(location.getLatitude());
                GPSUtil.lonLetter = GPSUtil.Lon_Letter(location.getLongitude());
                locationcoordinate.setText(GPSUtil.latLetter + "\n" + GPSUtil.lonLetter);

                editLoc.setVisibility(View.VISIBLE);
                regetLoc.setVisibility(View.VISIBLE);
                backLoc.setVisibility(View.GONE);

                // The altitude is rounded with retain2 and goes through setHeight as text, so the
                // shown and stored values match.
                height = GPSUtil.retain2(location.getAltitude());
                setHeight(height+"");
                System.out.println("UpdateLocation " + UpdateLocationCont);
                gpsLocationManager.stop();

            }
        }

        @Override
        public void UpdateStatus(String provider, int status, Bundle extras) {
            // Only the "gps" provider triggers the toast.
            if ("gps".equals(provider)) {
                Toast.makeText(MarkPointActivity.this, "定位类型：" + provider, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void UpdateGPSStatus(int GPSStatus, GpsStatus status) {
            // On each satellite-status event, counts the reported satellites, bounded by
            // getMaxSatellites, and shows that number next to the coordinates.
            if (GPSStatus == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
                GpsStatus gpsStatus = status;
                //获取卫星颗数的默认最大值
                int maxSatellites = gpsStatus.getMaxSatellites();
                //创建一个迭代器保存所有卫星
                Iterator<GpsSatellite> iters = gpsStatus.getSatellites().iterator();
                List<GpsSatellite> satellites = new ArrayList<>();
                int count = 0;
                while (iters.hasNext() && count <= maxSatellites) {
                    satellites.add(iters.next());
                    count++;
                }
                GpsSatellite.setVisibility(View.VISIBLE);
                GpsSatellite.setText(count + "");

            }
        }

        @Override
        public void UpdateGPSProviderStatus(int gpsStatus) {

        }
    }

    /**
     * Stops location updates whenever the screen leaves the foreground. The null check covers a
     * pause before initView has assigned the manager.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (gpsLocationManager != null) {
            gpsLocationManager.stop();
        }
    }

    /**
     * Stops the manager again on destroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (gpsLocationManager != null) {
            gpsLocationManager.stop();
        }
    }
}
