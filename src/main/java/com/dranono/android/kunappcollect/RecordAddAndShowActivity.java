/*
 * Shows one record of a project as a form whose inputs are built at run time from the template's
 * JSON field list, and saves the form to a local table named after the template, either inserting
 * a new row (add mode) or editing an existing one (check mode). intView loads the project,
 * template and record; updateNewCategoryView turns the fields into views in globalFieldsArray
 * order; getDbRecord hands each field to fillRecord, which finds its view again by the field key
 * tag. Saving runs checkRequiredItems, getItemsValues and checkSaveInfo, and GetPathAndRowid
 * writes one row per photo, video or audio into the media tables. Child views and helpers report
 * back through EventBus events handled in onRecordModViewPostEvent and through activity results.
 * These paths share state: the parsed field list, the selected media lists, the collection-number
 * parts with their separator, and the collector list with its name index.
 */
package com.dranono.android.kunappcollect;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cafe.adriel.androidaudioconverter.AndroidAudioConverter;
import cafe.adriel.androidaudioconverter.callback.IConvertCallback;
import cafe.adriel.androidaudioconverter.model.AudioFormat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.google.gson.Gson;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.DialogSettings;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.WaitDialog;
import com.liqi.nohttputils.RxNoHttpUtils;
import com.liqi.nohttputils.download.NohttpDownloadConfig;
import com.liqi.nohttputils.download.NohttpDownloadUtils;
import com.liqi.nohttputils.interfa.OnIsRequestListener;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.config.ListDataSave;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.entity.TplProjectArticle;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.helper.AsyncCompressResult;
import com.dranono.android.kunappcollect.model.AudioItem;
import com.dranono.android.kunappcollect.model.CJHInfo;
import com.dranono.android.kunappcollect.model.ImageItem;
import com.dranono.android.kunappcollect.model.PersonnelType;
import com.dranono.android.kunappcollect.model.Personnelbean;
import com.dranono.android.kunappcollect.model.VideoItem;
import com.dranono.android.kunappcollect.record.CommonDbAdapter;
import com.dranono.android.kunappcollect.record.DataUtil;
import com.dranono.android.kunappcollect.record.NormalPicDbAdapter;
import com.dranono.android.kunappcollect.record.ProjectDbAdapter;
import com.dranono.android.kunappcollect.record.ProjectRecord;
import com.dranono.android.kunappcollect.record.ProjectTplDbAdapter;
import com.dranono.android.kunappcollect.record.SpeciesAdapter;
import com.dranono.android.kunappcollect.ui.view.CustomToolbarView;
import com.dranono.android.kunappcollect.ui.view.GridPopUpWindow;
import com.dranono.android.kunappcollect.ui.view.RecordAudioModView;
import com.dranono.android.kunappcollect.ui.view.RecordIdentityViewModView;
import com.dranono.android.kunappcollect.ui.view.RecordInputModView;
import com.dranono.android.kunappcollect.ui.view.RecordMemberModView;
import com.dranono.android.kunappcollect.ui.view.RecordPhotosModView;
import com.dranono.android.kunappcollect.ui.view.RecordRadioButtonViewModView2;
import com.dranono.android.kunappcollect.ui.view.RecordSwitchViewModView;
import com.dranono.android.kunappcollect.ui.view.RecordVideoModView;
import com.dranono.android.kunappcollect.ui.view.observableScrollView.ObservableScrollView;
import com.dranono.android.kunappcollect.ui.view.observableScrollView.ObservableScrollViewCallbacks;
import com.dranono.android.kunappcollect.ui.view.observableScrollView.ScrollState;
import com.dranono.android.kunappcollect.utils.AndroidBottomSoftBar;
import com.dranono.android.kunappcollect.utils.BitmapUtil;
import com.dranono.android.kunappcollect.utils.CommonUtils;
import com.dranono.android.kunappcollect.utils.CreateUploadPopup;
import com.dranono.android.kunappcollect.utils.DateUtil;
import com.dranono.android.kunappcollect.utils.DecorUtils;
import com.dranono.android.kunappcollect.utils.DensityUtil;
import com.dranono.android.kunappcollect.utils.FileUtil;
import com.dranono.android.kunappcollect.utils.GetPhotoLocation;
import com.dranono.android.kunappcollect.utils.GpsUtils.GPSUtil;
import com.dranono.android.kunappcollect.utils.KeyboardUtils;
import com.dranono.android.kunappcollect.utils.NetworkUtils;
import com.dranono.android.kunappcollect.utils.SyncUtil;
import com.dranono.android.kunappcollect.utils.ToastUtil;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.download.DownloadListener;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the soft-keyboard and scroll callbacks only so it can be registered as their listener
 * at the end of intView. The callback bodies below are empty, so neither keyboard height nor
 * scrolling changes anything on this screen.
 */
public class RecordAddAndShowActivity extends CommonActivity implements KeyboardUtils.OnSoftInputChangedListener, ObservableScrollViewCallbacks {
    private CustomToolbarView Ctoolbar;
    private CreateUploadPopup createUploadPopup;
    private View CtoolbarWrap;
    private ObservableScrollView edit_ScrollView;
    /**
     * Row containers, one for each non-media field built in fieldsToViewMods. Each is tagged with
     * the field's line number so fields that share a line can sit side by side. The list is
     * replaced by an empty one once building ends.
     */
    private List<LinearLayout> addViewList = new ArrayList<LinearLayout>();
    private ProjectTplDbAdapter projectTplDbAdapter;
    private ViewGroup viewBaseRoot, viewTagsRoot, viewTopRoot, viewTopSum, viewAddToProjectRoot;
    private View AddPhotos;
    private View AddAudio;
    private View onloading;
    private View deleteBtn;
    /**
     * Mode is compared with config.ADDNEW_MODE and config.CHECK_MODE throughout, and becomes
     * CHECK_MODE after a save that keeps the screen open. record_id is -1 until a row is loaded or
     * created. audioType 1 opens the speech popup on start.
     */
    private int Mode, record_id, TplId, projectId, audioType;
    private int SavedivisonID = 0;
    /**
     * CHOOSEREGION, ADDRECORDMEMBER and IDENTIFY are result codes, not request codes, checked in
     * onActivityResult. IDRECORDMEMBER is instead the view id given to the member view, so it can
     * be found with findViewById.
     */
    public static final int CHOOSEREGION = 1122;
    public static final int ADDRECORDMEMBER = 102;
    public static final int IDRECORDMEMBER = 11414;
    public static final int IDENTIFY = 12111;
    /**
     * Collectors remembered across records under the collectPersonnel key of the ListDataSave
     * store. Only onActivityResult reads and writes it.
     */
    private List<Personnelbean> PersonnelS = new ArrayList<>();
    /**
     * Parts of an automatic collection number. A part of type 4 is the counter; every other part
     * contributes its real text. FormatCJH joins the parts for display, FormatCJHTag summarises
     * them, and IncrementCJHNumber advances the counter.
     */
    private List<CJHInfo> GlobalResItems = new ArrayList<>();
    /**
     * Collectors shown in the member view. checkRequiredItems treats an empty list as a missing
     * required member field.
     */
    private List<PersonnelType> LabelarticleList = new ArrayList<>();
    /**
     * Maps collector name to id and is kept alongside LabelarticleList so the same name cannot be
     * added twice. fillRecord rebuilds it from the stored member JSON.
     */
    private JSONObject labels = new JSONObject();
    private ListDataSave dataSave;
    private CommonDbAdapter recordDbAdapter, IdentifierDbAdapter;
    private NormalPicDbAdapter PicDbHepler;
    private ProjectDbAdapter projectDbAdapter;
    private ProjectRecord mProjectRecord;
    /**
     * mRecord is the row being shown; in add mode it is the project's last row, used as the source
     * of auto-copied fields. mResItemsRecord is the bound collection-number rule row from the
     * identifier table.
     */
    private Map<String, Object> mRecord, mResItemsRecord;
    private Map<String, Object> getItemsValues;
    /**
     * Selected media in display order. GetPathAndRowid indexes selVideoList and selAudioList by
     * the same position as the comma list it saves, so each list must stay in step with its view's
     * value.
     */
    private ArrayList<ImageItem> selImageList = new ArrayList<>();
    private ArrayList<VideoItem> selVideoList = new ArrayList<>();
    private ArrayList<AudioItem> selAudioList = new ArrayList<>();
    private RecordPhotosModView recordPhotosModView;
    private RecordVideoModView recordVideoModView;
    private RecordAudioModView recordAudioModView;
    private RecordIdentityViewModView recordIdentityViewModView;
    public static final int IMAGE_ITEM_ADD = -1;
    /**
     * Request code of the image preview screen. Its result arrives with result code 1005 and
     * replaces the selected photo list.
     */
    public static final int REQUEST_CODE_PREVIEW = 101;
    public static final int REQUEST_CODE_SELECT = 100;
    /**
     * Sync state read from the record by getDbRecord. A value of 1 or 2 makes intView pull the
     * cloud copy, and a save while it is 1 writes 2 to the row.
     */
    private int isSync = 0;
    /**
     * True while coll_no shows a number built from GlobalResItems. getItemsValues then stores the
     * parts and separator with the record, and an add-mode save advances the rule's stored
     * counter.
     */
    private boolean isAutoCollNoMode = false;
    private GridPopUpWindow ChoosePopupWindow;
    private JSONObject globalPoolJson = new JSONObject();
    private long nowLong;
    private long addTime = 0;
    /**
     * Photos taken before this screen opened; they arrive in the intent and are added to the form
     * in add mode.
     */
    private ArrayList<ImageItem> takePhotoImages = new ArrayList<>();//照相的图片
    /**
     * When true, a successful add-mode save also opens the project detail screen.
     */
    private boolean OpenListPage = true;
    /**
     * Candidate identifications from the last picture recognition or name search.
     * chooseRecognizeItem picks one of them by index.
     */
    private List<Map<String, Object>> recognizeBeanList = new ArrayList<>();
    private JSONArray vRetrievalInfo = new JSONArray();
    /**
     * Titles of missing required fields; checkSaveInfo names only the first one in its toast.
     */
    private List<String> RequiredItemsTitle = new ArrayList<>();
    /**
     * Whether the collection-number parts are joined with SepString. FormatCJH copies the joiner
     * it used into sep.
     */
    private boolean SepFlag;
    private String SepString;
    /**
     * Guards the toolbar save button against a second tap while a save is running. It is cleared
     * before checkSaveInfo runs and set again when that save fails or ends.
     */
    private boolean notSaveFlag = true;
    private String sep;
    private int dbupPicNum = 0;
    /**
     * True when the intent refers to a cloud record, which is looked up by sync_id rather than by
     * record_id.
     */
    private boolean isCloud = false;
    /**
     * sync_id is an underscore-joined key. Its last part is used as the record's addTime when a
     * cloud copy is stored, e.g. "17_1600000000" gives "1600000000". project_Tpl_name is the name
     * of the record table.
     */
    private String sync_id, sync_time, project_Tpl_name, project_Tpl_fields, project_Tpl_bindCateTags, project_Tpl_bindCate;
    private String globalProjectCover;
    private String userId;
    /**
     * Date format used by setDateValue. It keeps the last format chosen from a field default, so a
     * date field without a default shows the format of the previous one.
     */
    private String globalDateFormat = DateUtil.FORMAT_YMDHMS;
    /**
     * The two heights are measured after the buttons' first layout pass. BindIdentifierId is the
     * id of the collection-number rule bound to the project, or 0 when there is none.
     */
    private int AddPhotosHeight, AddAudioHeight, BindIdentifierId;
    /**
     * Download queue. Each entry holds media_table_name and the cloud media JSON. The head entry
     * is the one being downloaded, and it is removed when that download finishes or fails.
     */
    private List<Map<String, Object>> globalDownloadMedias = new ArrayList<>();
    /**
     * Count of queued downloads. onFinish lowers it when the finished request matches the media's
     * source URL.
     */
    private int globalDownloadNowSize = 0;
    private BottomMenu bottomMenu;
    /**
     * Field list of the template after association rules are applied. Every form builder and
     * reader loops over it, so it must be set before getDbRecord, getColumnName or a save runs.
     */
    private JSONArray globalFieldsArray;
    /**
     * Whether the field list contains coll_tagval; this enables the per-category tag inputs below
     * the form.
     */
    private boolean hasCateTags = false;
    /**
     * 1 when the record belongs to a quick observation project. It changes where the project is
     * loaded from and which update events are posted.
     */
    private int isObservation;
    private TplProjectArticle tplProjectArticle;
    /**
     * Index, as text, into the association_data list for the template with id 73. "0" selects the
     * first entry until a record or a category event supplies another.
     */
    private String globalBindCateId = "0";

    /**
     * Registers for EventBus (undone in onDestroy) and creates the ListDataSave store. It then
     * posts intView to run 220 ms later on the main thread, so every view lookup and database read
     * happens after this method has returned.
     */
    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_record_add_and_show);
        AndroidBottomSoftBar.assistActivity(findViewById(android.R.id.content));
        EventBus.getDefault().register(this);

        dataSave = new ListDataSave(Myapplication.getInstance(), "collect");

        new Handler().postDelayed(new Runnable() {
            public void run() {
                intView();
            }

        }, 220);
    }

    /**
     * Reads the intent, loads the project and template, builds the form, then fills it. The order
     * matters: updateNewCategoryView must run before getDbRecord because fillRecord finds views by
     * field tag, and recordDbAdapter needs project_Tpl_name from the template.
     */
    private void intView(){
        Intent intent = getIntent();
        if (intent != null) {
            isCloud = intent.getBooleanExtra("isCloud", false);
            sync_id = intent.getStringExtra("sync_id");
            sync_time = intent.getStringExtra("sync_time");
            // Defaults when extras are missing: mode 1, projectId 9999, record_id -1, not a cloud
            // record, and the list page opens after an add.
            Mode = intent.getIntExtra("mode", 1);
            TplId = intent.getIntExtra("TplId", 0);
            audioType = intent.getIntExtra("audioType", 0);
            projectId = intent.getIntExtra("projectId", 9999);
            record_id = intent.getIntExtra("record_id", -1);
            isObservation = intent.getIntExtra("isObservation",0);
            takePhotoImages = (ArrayList<ImageItem>) intent.getSerializableExtra("takePhotoImages");
            OpenListPage = intent.getBooleanExtra("OpenListPage", true);
        }

        // Quick observation records take their project from SyncUtil and keep BindIdentifierId at
        // 0. Other records read the project row, whose bound identifier selects the
        // collection-number rule.
        if (isObservation == 1) {
            mProjectRecord = SyncUtil.getInstance(this).getQuikRecordProjectRecord(TplId);
        } else {
            projectDbAdapter = new ProjectDbAdapter(this);
            projectDbAdapter.open();
            mProjectRecord = projectDbAdapter.queryRecordById(projectId);
            projectDbAdapter.close();
            BindIdentifierId = mProjectRecord.getBindIdentifier();
        }

        IdentifierDbAdapter = new CommonDbAdapter(this, "identifier");
        // Loads the collection-number rule once here; getNewIdentifier reloads it whenever a
        // number is generated.
        mResItemsRecord = IdentifierDbAdapter.queryRecordById(BindIdentifierId);

        int customStatusBar = DecorUtils.getStratusBarHeight(this);
        Ctoolbar = findViewById(R.id.Ctoolbar);
        CtoolbarWrap = findViewById(R.id.CtoolbarWrap);

        initCustomToolbarNav(Ctoolbar, "添加记录");
        CtoolbarWrap.setPadding(0, customStatusBar, 0, 0);
        // Right button 1 saves and uploads. Right button 2 saves and closes, and notSaveFlag stops
        // a second tap from starting another save before the first ends.
        Ctoolbar.setClickCallback(new CustomToolbarView.ClickCallback() {
            @Override
            public void onBackClick() {
                onBackPressedSupport();
            }

            @Override
            public void onRight1Click() {
                checkUploadInfo();
            }

            @Override
            public void onRight2Click() {
                if (notSaveFlag) {
                    notSaveFlag = false;
                    checkSaveInfo(true);
                }
            }
        });

        edit_ScrollView = (ObservableScrollView) findViewById(R.id.edit_ScrollView);
        viewTopSum = (ViewGroup) findViewById(R.id.viewTopSum);
        viewBaseRoot = (ViewGroup) findViewById(R.id.viewBaseRoot);
        viewTagsRoot = (ViewGroup) findViewById(R.id.viewTagsRoot);
        viewTopRoot = (ViewGroup) findViewById(R.id.viewTopRoot);
        AddPhotos = findViewById(R.id.AddPhotos);
        AddAudio = findViewById(R.id.AddAudio);
        onloading = findViewById(R.id.onloading);
        deleteBtn = findViewById(R.id.deleteBtn);
        viewAddToProjectRoot = (ViewGroup) findViewById(R.id.viewAddToProjectRoot);

        // Field pool: maps each field key to its metadata. The metadata's name is used as the
        // title of inputs and of missing required fields.
        globalPoolJson = DataUtil.getFieldPool();

        // Both buttons stay hidden until a photos field or audioType asks for them.
        AddPhotos.setVisibility(View.GONE);
        AddAudio.setVisibility(View.GONE);


        projectTplDbAdapter = new ProjectTplDbAdapter(this);
        projectTplDbAdapter.open();
        tplProjectArticle = projectTplDbAdapter.queryRecordById(TplId);
        projectTplDbAdapter.close();
        // updateNewCategoryView parses the fields and builds all inputs. It runs only when the
        // template row exists.
        if (tplProjectArticle != null) {
            project_Tpl_name = tplProjectArticle.getName();
            project_Tpl_fields = tplProjectArticle.getFields();

            project_Tpl_bindCateTags = tplProjectArticle.getBind_cate_tags();
            project_Tpl_bindCate = tplProjectArticle.getBind_cate();

            updateNewCategoryView();
        }

        // Records live in a table named after the template, so this adapter can only be created
        // after the template is read.
        recordDbAdapter = new CommonDbAdapter(this, project_Tpl_name);

        CtoolbarWrap.setAlpha(1);



        // A cloud record is matched to a local row by sync_id. With no local row, the cloud copy
        // is fetched and inserted when the device is online and logged in. With a row tied to
        // another project, the row is moved to this project and listeners are told the cloud data
        // is now local. Otherwise the row is shown as it is.
        if (isCloud) {

            Map<String, Object> map = recordDbAdapter.queryRecordByWhere("sync_id=?", sync_id);
            Log.d("LLLLLLLLLLLL", sync_id);
            if (map == null) {
                if (NetworkUtils.isConnected() && config.loginSuccessStatus() == 1) {
                    getCloudData(true);
                }
            } else {
                String relative_project_id = (String) map.get("relative_project_id");

                if (relative_project_id != null && !relative_project_id.equals(String.valueOf(projectId))) {
                    record_id = (int) map.get("id");

                    recordDbAdapter = new CommonDbAdapter(this, project_Tpl_name);
                    ContentValues values = new ContentValues();
                    values.put("relative_project_id", projectId);
                    recordDbAdapter.updateRecord("id", record_id, values);

                    getDbRecord(Mode);
                    EventBus.getDefault().post(new PostEvent("CloudDataToLocalSuccess"));
                } else {
                    record_id = (int) map.get("id");
                    getDbRecord(Mode);
                }
            }

        } else {
            // Local record: the form is filled at once. 300 ms later the cloud version is fetched
            // if the row's isSync is 1 or 2; getCloudData(false) overwrites the row only when the
            // cloud update_time is newer.
            getDbRecord(Mode);

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if ((isSync == 1 || isSync == 2) && NetworkUtils.isConnected() && config.loginSuccessStatus() == 1) {
                        getCloudData(false);
                    }
                }

            }, 300);
        }

        // Check mode shows the delete button, the audio button and the sync button. Add mode
        // starts a location lookup for the latlon field and adds any photos passed in, with
        // sourceSize 0, so the first of them can trigger recognition.
        if (Mode == config.CHECK_MODE) {
            AddAudio.setVisibility(View.VISIBLE);
            deleteBtn.setVisibility(View.VISIBLE);
            if (isObservation == 1) {
                Ctoolbar.getTitleView().setText("查看记录");
            } else {
                Ctoolbar.getTitleView().setText("查看记录");
            }
            Ctoolbar.getRightView1().setVisibility(View.VISIBLE);
            if (recordIdentityViewModView != null) {
                recordIdentityViewModView.changeLayout(1);
            }

        } else {
            deleteBtn.setVisibility(View.GONE);
            RecordInputModView recordInputModViewLocation = viewBaseRoot.findViewWithTag("latlon");
            if (recordInputModViewLocation != null) {
                recordInputModViewLocation.getMyLocation();
            }
            takeAndChoosePhotosEvent(takePhotoImages, 0);


        }

        // audioType 1 opens the speech example popup straight away. Otherwise the audio button is
        // hidden, which overrides the visibility set for check mode above.
        if (audioType == 1) {
            ChoosePopupWindow = new GridPopUpWindow(this, TplId);
            ChoosePopupWindow.showPopupWindow(edit_ScrollView);
            AddAudio.setVisibility(View.VISIBLE);
        } else {
            AddAudio.setVisibility(View.GONE);
        }

        // Heights are read in posted runnables because a view has no measured size until its first
        // layout pass.
        AddPhotos.post(new Runnable() {
            public void run() {
                AddPhotosHeight = AddPhotos.getMeasuredHeight();
            }
        });
        AddAudio.post(new Runnable() {
            public void run() {
                AddAudioHeight = AddAudio.getMeasuredHeight();
            }
        });

        AddPhotos.setOnClickListener(clickListener);
        AddAudio.setOnClickListener(clickListener);
        deleteBtn.setOnClickListener(clickListener);


        edit_ScrollView.setScrollViewCallbacks(this);
        KeyboardUtils.registerSoftInputChangedListener(this, this);
    }

    /**
     * Fetches one record, with its photo, video and audio lists, from the cloud endpoint (template
     * id and sync id as parameters) and writes it locally. The isCloud parameter hides the field
     * of the same name: true inserts a new row for this project, false updates record_id only when
     * the cloud row is newer. Afterwards any media missing locally are queued and downloaded one
     * by one. Nothing happens unless success is 1, and request errors are ignored.
     */
    private void getCloudData(boolean isCloud) {
        OnIsRequestListener<JSONObject> onRequestListener = new OnIsRequestListener<JSONObject>() {
            @Override
            public void onNext(JSONObject object) {

                try {
                    int success = object.getInt("success");
                    String message = object.getString("message");
                    CommonUtils.LongLoge(isCloud + "|" + new Gson().toJson(object));


                    if (success == 1) {
                        JSONObject data = object.getJSONObject("data");
                        JSONArray photos = object.getJSONArray("photos");
                        JSONArray videos = object.getJSONArray("videos");
                        JSONArray audios = object.getJSONArray("audios");
                        int update_time = 0;
                        // update_time stays 0 when the cloud row has none, and 0 never counts as
                        // newer below.
                        if (data.has("update_time")) {
                            update_time = Integer.parseInt((String) data.get("update_time"));
                        }


                        // Only keys that exist as columns of the local table and carry a real
                        // value are copied.
                        recordDbAdapter = new CommonDbAdapter(RecordAddAndShowActivity.this, project_Tpl_name );
                        String[] sProjectInfoDBMainColumn = recordDbAdapter.getColumnNames();
                        Map<String, Object> fillUpdateMap = getSaveItemsFromCloudData(data, sProjectInfoDBMainColumn);

                        ContentValues values = new ContentValues(fillUpdateMap.size());
                        String lat = "0";
                        String lon = "0";
                        // Column values are converted by kind. Media columns are rebuilt from the
                        // separate media arrays; member, identification and tag columns go through
                        // CommonUtils converters; lat and lon are held back for conversion;
                        // everything else is stored as text.
                        Iterator iter = fillUpdateMap.entrySet().iterator();
                        while (iter.hasNext()) {
                            Map.Entry entry = (Map.Entry) iter.next();
                            String key = (String) entry.getKey();
                            Object val = entry.getValue();

                            if (key.equals(getColumnName("photos"))) {
                                values.put(key, CommonUtils.getMediaValue(photos));
                            } else if (key.equals(getColumnName("video"))) {
                                values.put(key, CommonUtils.getMediaValue(videos));
                            } else if (key.equals(getColumnName("audio"))) {
                                values.put(key, CommonUtils.getMediaValue(audios));
                            } else if (key.equals(getColumnName("memb"))) {
                                values.put(key, CommonUtils.getPersonnelValue(val.toString()));
                            } else if (key.equals(getColumnName("ident"))) {
                                values.put(key, CommonUtils.getIdentValue(val.toString()));
                            } else if (key.equals("lat")) {
                                lat = val.toString();
                            } else if (key.equals("lon")) {
                                lon = val.toString();
                            } else if (key.contains("coll_tagval")) {
                                values.put(key, CommonUtils.getTagValValue(val.toString()));
                            } else {
                                values.put(key, String.valueOf(val));
                            }
                        }

                        // isSync 1 is written with every row built from cloud data.
                        values.put("isSync", 1);
                        // Cloud coordinates are converted from WGS-84 to GCJ-02, the system
                        // fillRecord converts back from for display. Missing coordinates stay "0"
                        // and are converted like any other pair.
                        double[] gcj02LatLon = GPSUtil.gps84_To_Gcj02(Double.parseDouble(lat), Double.parseDouble(lon));
                        values.put("lat", gcj02LatLon[0]);
                        values.put("lon", gcj02LatLon[1]);


                        if (isCloud) {
                            values.put("relative_project_id", projectId);
                            // The new row's addTime is the last underscore part of sync_id, e.g.
                            // "5_1600000000" gives 1600000000. This keeps the record_id_addTime
                            // key equal to the one downloadFile writes into the media rows.
                            values.put("addTime", sync_id.split("_")[sync_id.split("_").length - 1]);
                            values.put("sync_id", sync_id);

                            record_id = (int) recordDbAdapter.createRecord(values);

                            getDbRecord(Mode);

                            EventBus.getDefault().post(new PostEvent("CloudDataToLocalSuccess"));

                        } else {
                            // Worked case: a cloud update_time of 1700 against a local 1650
                            // rewrites the row and refreshes the form. Equal times, or a cloud
                            // value of 0, leave the row untouched.
                            Map<String, Object> map = recordDbAdapter.queryRecordById(record_id);
                            int dbUpdateTime = (int) map.get("update_time");
                            if (update_time > 0 && update_time > dbUpdateTime) {
                                values.put("id", record_id);

                                Log.d("YREWWSXAA", "onNext: " + update_time + "|" + dbUpdateTime + "|" + new Gson().toJson(values));
                                recordDbAdapter.updateRecord("id", record_id, values);
                                getDbRecord(Mode);

                                EventBus.getDefault().post(new PostEvent("CloudDataToLocalSuccess"));
                            }
                        }

                        // Only media that are not yet local, or whose local file is gone (for an
                        // existing record), are queued. downloadAllFile starts the first one.
                        globalDownloadMedias = getNeedDownloadFile(photos, videos, audios, isCloud);
                        globalDownloadNowSize = globalDownloadMedias.size();

                        if (globalDownloadNowSize > 0) {
                            downloadAllFile();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable t) {
            }

        };

        String api = Constant.URL_GETCLOUDRECORDINFO;
        Map<String, Object> params = new HashMap<>();
        params.put("tpl", TplId);
        params.put("id", sync_id);

        RxNoHttpUtils
                .rxNohttpRequest().post().url(api).setSign(this).addParameter(params)
                .builder(JSONObject.class, onRequestListener)
                .requestRxNoHttp();

    }

    /**
     * Appends a queue entry for each cloud media item, matched by uf_id against the local cloudId
     * column, that has no local row. For an existing record (isCloud false) it also queues items
     * whose row exists but whose file is missing, and deletes that row so the finished download
     * can insert a fresh one. An empty array adds nothing; a JSONException stops at that item and
     * reaches the caller.
     */
    private void getNeedDownloadNewMedias(List<Map<String, Object>> globalDownloadMedias, JSONArray medias, String media_table_name, boolean isCloud) throws JSONException {
        if (medias.length() > 0) {
            for (int i = 0, len = medias.length(); i < len; i++) {
                JSONObject media = medias.getJSONObject(i);
                String cloudId = (String) media.get("uf_id");

                CommonDbAdapter mediaDbAdapter = new CommonDbAdapter(RecordAddAndShowActivity.this, media_table_name);
                Map<String, Object> mediaLocal = mediaDbAdapter.queryRecordByWhere("cloudId=?", cloudId);
                Map<String, Object> downloadMedia = new HashMap<>();
                if (mediaLocal == null) {
                    downloadMedia.put("media_table_name", media_table_name);
                    downloadMedia.put("media", media);
                    globalDownloadMedias.add(downloadMedia);
                } else {
                    if (!isCloud) {
                        String fields = "";
                        // The column holding the local path depends on the table: picpath for
                        // photos, filePath for videos and audio.
                        if (media_table_name.equals("normalpic")) fields = "picpath";
                        if (media_table_name.equals("resourceVideo")) fields = "filePath";
                        if (media_table_name.equals("resourceAudio")) fields = "filePath";
                        String path = (String) mediaLocal.get(fields);
                        int mediaLocalId = (int) mediaLocal.get("id");
                        boolean isFileExists = FileUtil.fileExists(path);
                        if (!isFileExists) {
                            downloadMedia.put("media_table_name", media_table_name);
                            downloadMedia.put("media", media);
                            globalDownloadMedias.add(downloadMedia);

                            mediaDbAdapter.delete(mediaLocalId);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a new queue in the order photos, videos, audios. A JSON error in one table skips the
     * tables after it but keeps what was already queued.
     */
    private List<Map<String, Object>> getNeedDownloadFile(JSONArray photos, JSONArray videos, JSONArray audios, boolean isCloud) {
        List<Map<String, Object>> globalDownloadMedias = new ArrayList<>();
        try {
            getNeedDownloadNewMedias(globalDownloadMedias, photos, "normalpic", isCloud);
            getNeedDownloadNewMedias(globalDownloadMedias, videos, "resourceVideo", isCloud);
            getNeedDownloadNewMedias(globalDownloadMedias, audios, "resourceAudio", isCloud);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("XXXXXXXXXX", new Gson().toJson(globalDownloadMedias));

        return globalDownloadMedias;
    }

    /**
     * Keeps the cloud entries whose key equals a local column name and whose value is neither ""
     * nor "null". For example, data {coll_no: "A1", note: "", extra: "x"} with columns coll_no and
     * note yields {coll_no: "A1"}.
     */
    private Map<String, Object> getSaveItemsFromCloudData(JSONObject data, String[] sProjectInfoDBMainColumn) {
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            for (Iterator<String> it = data.keys(); it.hasNext(); ) {
                String beforekey = it.next();
                Object beforeval = data.get(beforekey);


                for (int i = 0, z = sProjectInfoDBMainColumn.length; i < z; i++) {
                    String afterkey = sProjectInfoDBMainColumn[i];

                    if (afterkey.equals(beforekey) && !beforeval.equals("") && !beforeval.equals("null")) {
                        map.put(beforekey, beforeval);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return map;

    }

    /**
     * Shows a non-cancelable bottom menu with a progress view and one item that cancels every
     * pending download and closes the menu, then starts the queue. The caller sets
     * globalDownloadNowSize to the queue size just before, so leftNum is 0 and the first entry is
     * downloaded. The completion branch is taken only when globalDownloadNowSize is 0. get(0)
     * needs at least one entry, which the caller ensures.
     */
    private void downloadAllFile() {
        bottomMenu = BottomMenu.show(this, new String[]{"取消下载"}, new OnMenuItemClickListener() {
                    @Override
                    public void onClick(String text, int index) {
                        NohttpDownloadUtils.clearAll();
                        bottomMenu.doDismiss();

                    }
                }).setCancelable(false).setStyle(DialogSettings.STYLE.STYLE_MATERIAL)
                .setCustomView(R.layout.layout_load_custom, new BottomMenu.OnBindView() {
                    @Override
                    public void onBind(BottomMenu dialog, View v) {
                        TextView tv_message = dialog.getCustomView().findViewById(R.id.tv_message);
                        tv_message.setText("正在下载素材");

                        // The custom view gets an empty click listener, so taps on it do nothing.
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                    }
                });

        int allNum = globalDownloadMedias.size();
        int nowNum = globalDownloadNowSize;
        int leftNum = allNum - nowNum;
        Map<String, Object> media = globalDownloadMedias.get(0);

        if (allNum == leftNum) {
            downloadFileComp();
        } else {
            downloadFile(media);
        }
    }

    /**
     * Switches the progress view to its success state and closes the menu 300 ms later. It reads
     * bottomMenu, so downloadAllFile must have shown the menu first.
     */
    private void downloadFileComp() {
        TextView tv_message = bottomMenu.getCustomView().findViewById(R.id.tv_message);
        View rcv_load_more = bottomMenu.getCustomView().findViewById(R.id.rcv_load_more);
        View successIcon = bottomMenu.getCustomView().findViewById(R.id.successIcon);

        rcv_load_more.setVisibility(View.GONE);
        successIcon.setVisibility(View.VISIBLE);
        tv_message.setText("下载完成");

        new Handler().postDelayed(
                () -> runOnUiThread(
                        () -> bottomMenu.doDismiss()
                ), 300);
    }

    /**
     * Starts one download for the queue head. Its callbacks store the file, relink the record and
     * move on to the next entry, so only one file is in flight at a time. Photos are fetched from
     * the source URL with the "!1280wobless" suffix, and onFinish uses the same suffixed URL to
     * find the request id.
     */
    private void downloadFile(Map<String, Object> mediaProps) {
        JSONObject media = (JSONObject) mediaProps.get("media");
        String media_table_name = (String) mediaProps.get("media_table_name");

        NohttpDownloadConfig.Build nohttpDownloadBuild = NohttpDownloadUtils.getNohttpDownloadBuild();
        DownloadListener downloadListener = new DownloadListener() {
            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
            }

            @Override
            public void onProgress(int what, int progress, long fileCount, long speed) {
            }

            @Override
            public void onFinish(int what, String filePath) {
                CommonDbAdapter mediaDbAdapter = new CommonDbAdapter(RecordAddAndShowActivity.this, media_table_name);
                ContentValues mediaCV = new ContentValues();
                try {
                    String src = (String) media.get("uf_src");
                    // Rebuilds the exact URL passed to addDownloadParameter below, so the request
                    // id lookup finds this download.
                    src = media_table_name.equals("normalpic") ? media.get("uf_src") + "!1280wobless" : src;
                    int thisWhat = NohttpDownloadUtils.getDownloadRequestsWhat(src);

                    // Only a finished request whose id matches this media's URL inserts a media
                    // row. The relinking and queue steps below run either way.
                    if (thisWhat == what) {
                        globalDownloadNowSize = globalDownloadNowSize - 1;

                        ProjectDbAdapter projectDbAdapter = new ProjectDbAdapter(RecordAddAndShowActivity.this);
                        projectDbAdapter.open();
                        ProjectRecord projectRecord = projectDbAdapter.queryRecordById(projectId);
                        projectDbAdapter.close();

                        ContentValues values = new ContentValues();
                        values.put("addtime", (String) media.get("uf_date"));
                        values.put("isSync", 1);
                        values.put("cloudId", (String) media.get("uf_id"));
                        values.put("sync_id", (String) media.get("sync_id"));
                        // Links the media row to the project by its sync id, and to the record by
                        // record_id plus the last part of sync_id, which is the same key queried
                        // below.
                        values.put("rel_project_sync_ids", projectRecord.getSyncId());
                        values.put("rel_record_sync_ids", record_id + "_" + sync_id.split("_")[sync_id.split("_").length - 1]);
                        values.put("isPublic", (String) media.get("uf_show"));

                        if (media_table_name.equals("normalpic")) {
                            // Photo rows keep the cloud source URL in filePath, the local file in
                            // picpath, and the coordinates as "lat,lon".
                            values.put("latLng", media.get("lat") + "," + media.get("lon"));
                            values.put("picpath", filePath);
                            values.put("filePath", (String) media.get("uf_src"));
                            values.put("identify", (String) media.get("ident_name"));
                            values.put("isIdentify", Integer.parseInt((String) media.get("uf_is_ident")));

                        }
                        if (media_table_name.equals("resourceVideo")) {
                            values.put("filePath", filePath);
                            values.put("width", Integer.parseInt((String) media.get("uf_width")));
                            values.put("height", Integer.parseInt((String) media.get("uf_height")));
                            values.put("duration", Integer.parseInt((String) media.get("uf_duration")));
                            values.put("size", Integer.parseInt((String) media.get("uf_size")));
                        }
                        if (media_table_name.equals("resourceAudio")) {
                            values.put("filePath", filePath);
                            values.put("duration", Integer.parseInt((String) media.get("uf_duration")));
                            values.put("size", Integer.parseInt((String) media.get("uf_size")));

                        }

                        mediaDbAdapter.createRecord(values);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Every media row of this table linked to the record, newest first, is turned back
                // into the record's media column, so the column reflects all files downloaded so
                // far. The LIKE pattern matches the key anywhere in the field, e.g.
                // %12_1600000000%.
                List<Map<String, Object>> mediaMap = mediaDbAdapter.queryRecordByCondition("rel_record_sync_ids LIKE ?", new String[]{"%" + record_id + "_" + (sync_id.split("_")[sync_id.split("_").length - 1]) + "%"}, "addtime desc", null);
                String mediaValue = DataUtil.getMediaMapsNewString(mediaMap, media_table_name);

                Log.d("KHHHHHHHHHHHHH", mediaValue);

                String field = "";

                if (media_table_name.equals("normalpic")) field = getColumnName("photos");
                if (media_table_name.equals("resourceVideo")) field = getColumnName("video");
                if (media_table_name.equals("resourceAudio")) field = getColumnName("audio");
                String finalMediaValue = mediaValue;

                mediaCV.put(field, finalMediaValue);

                // The column name comes from getColumnName: the key of the field whose style
                // matches this table.
                recordDbAdapter.updateRecord("id", record_id, mediaCV);

                if (isObservation ==1 ) {
                    EventBus.getDefault().post(new PostEvent("updateQuikRecord"));
                } else {
                    EventBus.getDefault().post(new PostEvent("updateRecord"));
                }


                // The media lists and views belong to the UI, so they are refreshed on the main
                // thread with the rebuilt value.
                RecordAddAndShowActivity.this.runOnUiThread(

                        () -> {
                            if (media_table_name.equals("normalpic")) {
                                selImageList.clear();
                                selImageList.addAll(DataUtil.parseImageItems(finalMediaValue));
                                recordPhotosModView.setSelImageList(selImageList);
                            }
                            if (media_table_name.equals("resourceVideo")) {
                                selVideoList.clear();
                                selVideoList.addAll(DataUtil.parseVideoItemsExist(finalMediaValue));
                                recordVideoModView.setSelList(selVideoList);
                            }
                            if (media_table_name.equals("resourceAudio")) {
                                selAudioList.clear();
                                selAudioList.addAll(DataUtil.parseAudioItemsExist(finalMediaValue));
                                recordAudioModView.setSelList(selAudioList);
                            }
                        }
                );

                // The head entry is the one just handled. Removing it and starting the next keeps
                // downloads strictly sequential; once the queue is empty the success view is
                // shown.
                globalDownloadMedias.remove(0);

                if (globalDownloadMedias.size() > 0) {
                    downloadFile(globalDownloadMedias.get(0));
                } else {
                    downloadFileComp();
                }
            }

            @Override
            public void onDownloadError(int what, Exception exception) {
                // A failed download is dropped from the queue without writing a row, and the next
                // one starts.
                globalDownloadMedias.remove(0);
                if (globalDownloadMedias.size() > 0) {
                    downloadFile(globalDownloadMedias.get(0));
                } else {
                    downloadFileComp();
                }
            }

            @Override
            public void onCancel(int what) {
            }
        };

        // File names are built from the media's uf_id and uf_date, e.g.
        // downloadVideo_88_1600000000.mp4, and each media type goes to its own folder.
        String fileFolder = config.DATABASE_PATH + "/images";
        try {
            if (media_table_name.equals("normalpic")) {
                fileFolder = config.DATABASE_PATH + "/images";
                nohttpDownloadBuild.addDownloadParameter(media.get("uf_src") + "!1280wobless", "downloadpic_" + media.get("uf_id") + "_" + media.get("uf_date") + ".jpg");
            }
            if (media_table_name.equals("resourceVideo")) {
                fileFolder = config.defaultVideoPath;
                nohttpDownloadBuild.addDownloadParameter((String) media.get("uf_src"), "downloadVideo_" + media.get("uf_id") + "_" + media.get("uf_date") + ".mp4");

            }
            if (media_table_name.equals("resourceAudio")) {
                fileFolder = config.defaultAudioPath;
                nohttpDownloadBuild.addDownloadParameter((String) media.get("uf_src"), "downloadAudio_" + media.get("uf_id") + "_" + media.get("uf_date") + ".mp3");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        nohttpDownloadBuild.setRange(true)//设置断点续传
                .setDownloadListener(downloadListener)//设置文件下载回调
                .setDeleteOld(true)//设置当发生不能恢复的下载后是否删除原文件并从头开始下载
                .setFileFolder(fileFolder)//设置文件保存的文件夹
                .setReadTimeout(10)//设置读取的超时时间
                .setConnectTimeout(10)//设置连接的超时时间
                .setRetryCount(3)//设置重试次数
                .satart(RecordAddAndShowActivity.this);

    }


    /**
     * Plain accessors of current state. After an add-mode save that keeps the screen open, getMode
     * returns CHECK_MODE and getMRecordId returns the new row id.
     */
    public int getBindIdentifierId() {
        return BindIdentifierId;
    }

    public int getMode() {
        return Mode;
    }

    public String getMRecordTableName() {
        return project_Tpl_name;
    }

    public int getMRecordId() {
        return record_id;
    }


    /**
     * Handles the photo, audio and delete buttons. The speech popup opens only when the template
     * has speech examples. Delete asks for confirmation, then posts deleteRecordItem with the
     * record id and sync id and closes the screen; the row is not removed by this class.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.AddPhotos:
                    goToTakePhotosView();
                    break;
                case R.id.AddAudio:
                    if (SyncUtil.getInstance(RecordAddAndShowActivity.this).checkHasSpeechExamples(RecordAddAndShowActivity.this, TplId)) {
                        ChoosePopupWindow = new GridPopUpWindow(RecordAddAndShowActivity.this, TplId);
                        ChoosePopupWindow.showPopupWindow(edit_ScrollView);
                    } else {
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "暂不可用");
                    }
                    break;
                case R.id.deleteBtn:
                    new MaterialDialog.Builder(RecordAddAndShowActivity.this)
                            .title("提示").content("您确定删除此条记录吗？")
                            .positiveText("删除")
                            .positiveColorRes(R.color.error_color)
                            .negativeColorRes(R.color.colorPrimary)
                            .negativeText("取消")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                    EventBus.getDefault().post(new PostEvent("deleteRecordItem", record_id + "", sync_id));
                                    finish();
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Opens the camera for one photo, returned with request code 909, unless the photo count
     * already equals config.recordMaxImgCount.
     */
    private void goToTakePhotosView() {
        if (selImageList.size() == config.recordMaxImgCount) {
            ToastUtil.getShortToastByString(Myapplication.getContext(), "照片上限是（" + config.recordMaxImgCount + "）张哦");
        } else {
            PictureSelector.create(this)
                    .openCamera(PictureMimeType.ofImage())
                    .setOutputCameraPath("/biotracks/images")
                    .forResult(909);
        }


    }

    /**
     * Makes sure the images folder exists, then opens the gallery limited to the free photo slots;
     * a limit of 9 with 4 already chosen allows 5 more. The result comes back as
     * PictureConfig.CHOOSE_REQUEST.
     */
    private void takeNormalPhotos() {
        if (FileUtil.initDirectory(config.DATABASE_PATH + "/images")) {
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .theme(R.style.picture_QQ_style)
                    .maxSelectNum(config.recordMaxImgCount - selImageList.size())
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        }
    }

    /**
     * Returns the field key of the field with the given style, or "" when none matches. The loop
     * does not stop at a match, so with two fields of the same style the later one wins.
     */
    private String getColumnName(String viewstyle) {
        String columnName = "";
        try {

            for (int i = 0; i < globalFieldsArray.length(); i++) {
                JSONObject fieldsItem = globalFieldsArray.getJSONObject(i);
                String f = fieldsItem.getString("f");
                String style = fieldsItem.getString("style");

                if (style.equals(viewstyle)) {
                    columnName = f;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return columnName;
    }

    /**
     * Rebuilds every input from globalFieldsArray, discarding the old views and the selected media
     * lists. Fields with an empty style or type 2 get no view. Photos, video, audio and
     * identification views go to the top area in field order and are kept in fields for later
     * reads. Other styles go into row containers tagged with the field's line number, and each
     * view is tagged with its field key so it can be found with findViewWithTag.
     */
    public void fieldsToViewMods() {

        viewBaseRoot.removeAllViews();
        viewTagsRoot.removeAllViews();
        viewTopRoot.removeAllViews();
        selImageList.clear();
        selVideoList.clear();
        selAudioList.clear();

        LinearLayout.LayoutParams parmasView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Every view in a row gets weight 1, so the row is split evenly; views after the first
        // also get a 15 dp left gap.
        LinearLayout.LayoutParams left_parmas = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        LinearLayout.LayoutParams right_parmas = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        left_parmas.leftMargin = DensityUtil.dp2px(this, 15);

        try {

            for (int i = 0; i < globalFieldsArray.length(); i++) {
                JSONObject fieldsItem = globalFieldsArray.getJSONObject(i);
                String f = fieldsItem.getString("f");
                int type = fieldsItem.getInt("type");
                String defaultString = fieldsItem.getString("default");
                String style = fieldsItem.getString("style");
                int line = fieldsItem.getInt("line");
                int copy = fieldsItem.getInt("copy");
                String holder = fieldsItem.getString("holder");
                int req = fieldsItem.getInt("req");
                String child = fieldsItem.getJSONArray("child").toString();
                String self = fieldsItem.getString("self");

                // Each field key must exist in the field pool, because the title is read from
                // there. A missing key throws, ends the build early and leaves the loading view
                // shown.
                JSONObject poolItem = globalPoolJson.getJSONObject(f);

                String title = poolItem.getString("name");
                String data = fieldsItem.getString("data");


                if (f.equals("coll_tagval")) {
                    hasCateTags = true;
                }


                if (!style.equals("") && type != 2) {
                    int whichView = -1;

                    switch (style) {
                        case "photos":
                            whichView = 0;
                            break;
                        case "video":
                            whichView = 1;
                            break;
                        case "audio":
                            whichView = 2;
                            break;
                        case "ident":
                            whichView = 3;
                            break;
                        default:
                            whichView = -1;
                            break;
                    }


                    switch (whichView) {
                        case 0:
                            recordPhotosModView = new RecordPhotosModView(this, 5, 20);
                            recordPhotosModView.setTag(f);
                            viewTopRoot.addView(recordPhotosModView, viewTopRoot.getChildCount());

                            // A photos field is what makes the add-photos button visible.
                            AddPhotos.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            recordVideoModView = new RecordVideoModView(this, 5, 3);
                            recordVideoModView.setTag(f);
                            viewTopRoot.addView(recordVideoModView, viewTopRoot.getChildCount());
                            break;
                        case 2:
                            recordAudioModView = new RecordAudioModView(this, 5, 3);
                            recordAudioModView.setTag(f);
                            viewTopRoot.addView(recordAudioModView, viewTopRoot.getChildCount());
                            break;
                        case 3:
                            recordIdentityViewModView = new RecordIdentityViewModView(this, title, holder, req, copy, project_Tpl_bindCate);
                            recordIdentityViewModView.setTag(f);
                            viewTopRoot.addView(recordIdentityViewModView, viewTopRoot.getChildCount());
                            if (recordIdentityViewModView != null) {
                                recordIdentityViewModView.changeLayout(1);
                            }
                            break;
                        default:

                            // A new container is created and remembered for every field, even when
                            // an earlier field already has the same line number.
                            LinearLayout linearLayout = new LinearLayout(this);
                            linearLayout.setLayoutParams(parmasView);
                            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                            linearLayout.setTag(line);
                            addViewList.add(linearLayout);
                            View view = null;
                            switch (style) {
                                case "single":
                                    view = new RecordRadioButtonViewModView2(this, title, holder, data, defaultString, req, copy, self);
                                    break;
                                case "switch":
                                    view = new RecordSwitchViewModView(this, title, holder, defaultString, req, copy, self);
                                    break;

                                case "memb":
                                    view = new RecordMemberModView(this, fieldsItem, title);

                                    // The member view gets a fixed id, so other methods can find
                                    // it with findViewById(IDRECORDMEMBER).
                                    view.setId(IDRECORDMEMBER);
                                    break;
                                default:
                                    view = new RecordInputModView(this, TplId, f, style, title, holder, defaultString, req, copy, child, data, "fromFields", self);
                                    break;
                            }

                            view.setTag(f);

                            // 同一行的第一个控件不加左边距
                            if (getHasSameLineParentView(line).getChildCount() == 0) {
                                LinearLayout.LayoutParams first_parmas = right_parmas;
                                // coll_no gets weight 1.5 on a fresh copy of the shared params.
                                // Beside one field of weight 1 it takes 1.5 / 2.5 = 60% of the
                                // row, and the shared params stay unchanged for other fields.
                                if (f.equals("coll_no")) {
                                    first_parmas = new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) right_parmas);
                                    first_parmas.weight =  1.5f;
                                }
                                view.setLayoutParams(first_parmas);
                            } else {
                                LinearLayout.LayoutParams next_parmas = left_parmas;
                                if (f.equals("coll_no")) {
                                    next_parmas = new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) left_parmas);
                                    next_parmas.weight =  1.5f;
                                }

                                view.setLayoutParams(next_parmas);
                            }

                            // getHasSameLineParentView returns the first container with this line
                            // number. A second field on the same line therefore joins the first
                            // field's container, while the container made for it is added empty.
                            getHasSameLineParentView(line).addView(view);
                            viewBaseRoot.addView(linearLayout);
                            break;
                    }
                }

            }

            onloading.setVisibility(View.GONE);
            // Starting a new list means a later rebuild does not find containers left over from
            // this one.
            addViewList = new ArrayList<>();

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    /**
     * Returns the first container in addViewList whose tag equals line. With no match it returns
     * the last container, or a new detached layout when the list is empty. The caller always adds
     * a container for the line first, so a match is found.
     */
    private LinearLayout getHasSameLineParentView(int line) {
        LinearLayout whichView = new LinearLayout(this);
        for (int i = 0; i < addViewList.size(); i++) {
            whichView = addViewList.get(i);
            int tag = (int) whichView.getTag();
            if (tag == line) {
                return whichView;
            }
        }
        return whichView;
    }


    /**
     * Chooses the row used to fill the form, then fills it. Add mode uses the project's last
     * record, if any, only as the source of auto-copied fields; check mode loads record_id and
     * reads its sync state. Without any row, the collection number is generated and, when online
     * and logged in, the current user is added as a collector.
     */
    private void getDbRecord(int mode) {

        if (mode == config.ADDNEW_MODE) {
            // The limit "position,1" skips every row but the last: with 5 rows it is "4,1".
            if (recordDbAdapter.getCount(projectId + "") > 0) {
                int position = recordDbAdapter.getCount(projectId + "") - 1;
                String limit = position + "," + 1;
                mRecord = recordDbAdapter.queryLastRecord("relative_project_id=?", projectId, null, limit);
            } else {
                mRecord = null;
                try {

                    // With no earlier record, the category select is set only when the template
                    // binds exactly one category. The loop stops after the first select field,
                    // whatever its data.
                    hasCateTags = false;


                    for (int i = 0; i < globalFieldsArray.length(); i++) {

                        JSONObject fieldsItem = globalFieldsArray.getJSONObject(i);

                        String f = fieldsItem.getString("f");
                        int type = fieldsItem.getInt("type");
                        String style = fieldsItem.getString("style");
                        String data = fieldsItem.getString("data");

                        if (f.equals("coll_tagval")) {
                            hasCateTags = true;
                        }

                        if (style.equals("select") && type != 2) {
                            RecordInputModView recordView = viewBaseRoot.findViewWithTag(f);

                            EditText inputArea = (EditText) recordView.findViewById(R.id.inputArea);

                            // {bindcate} selects take their options from the template's bound
                            // categories, each written "tag|label" and joined by commas;
                            // "7|Plants" sets the text Plants and the tag 7.
                            if (data.equals("{bindcate}")) {
                                String[] cateFA = project_Tpl_bindCate.split(",");
                                /* 只有一个的时候 */
                                if (cateFA.length == 1) {
                                    String lCateStr = cateFA[0].split("\\|")[1];
                                    String lCateTag = cateFA[0].split("\\|")[0];
                                    // 设置新标签
                                    if (hasCateTags) {
                                        bindCateTagsToViewMods(lCateTag + "|" + lCateStr);
                                    }
                                    inputArea.setText(lCateStr);
                                    inputArea.setTag(lCateTag);
                                }
                            }

                            break;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } else {
            mRecord = recordDbAdapter.queryRecordById(record_id);

            Log.d("HFSSSSSSXXXX", record_id + "|" + mRecord);

            // isSync must be present in the row; intView uses it to decide whether to refresh from
            // the cloud.
            isSync = (int) mRecord.get("isSync");
        }

        if (mRecord != null) {
            try {

                // The template with id 73 derives its fields from the stored category, so the form
                // is rebuilt for the record's category before any value is filled in.
                if (TplId == 73) {
                    globalBindCateId = "" + (int) mRecord.get("category");
                    updateNewCategoryView();
                }

                for (int i = 0; i < globalFieldsArray.length(); i++) {
                    JSONObject fieldsItem = globalFieldsArray.getJSONObject(i);
                    String f = fieldsItem.getString("f");
                    int type = fieldsItem.getInt("type");
                    String style = fieldsItem.getString("style");
                    JSONArray child = fieldsItem.getJSONArray("child");
                    String data = fieldsItem.getString("data");
                    int autoCopy = fieldsItem.getInt("autocopy");
                    String defaultString = fieldsItem.getString("default");

                    if (f.equals("coll_tagval")) {
                        hasCateTags = true;
                    }
                    Log.d("BBBBBBBBBBBB", f + "|" + style);


                    // Fields with an empty style have no view and are skipped; type 2 is filtered
                    // inside fillRecord.
                    if (!style.equals("")) {
                        fillRecord(mRecord, mode, type, style, f, data, defaultString, child, autoCopy);
                    }


                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {

            // With no source row at all, coll_no gets a fresh number from the bound rule, or stays
            // empty when there is no rule.
            RecordInputModView recordInputModViewCollNo = viewBaseRoot.findViewWithTag("coll_no");
            if (recordInputModViewCollNo != null) {
                EditText mCreateCollectNumInput = (EditText) recordInputModViewCollNo.findViewById(R.id.inputArea);
                mCreateCollectNumInput.setText(getNewIdentifier(BindIdentifierId));
            }

            RecordMemberModView recordMemberModView = viewBaseRoot.findViewById(IDRECORDMEMBER);
            // The logged-in user becomes the first collector. The stored user id must parse as an
            // integer, and the display name falls back from the true name to the user name.
            if (NetworkUtils.isConnected() && config.loginSuccessStatus() == 1) {
                if (recordMemberModView != null) {
                    String myid = UserPreference.getInstance().getString("userid", null);
                    String mytruename = UserPreference.getInstance().getString("usertruename", null);
                    String myusername = UserPreference.getInstance().getString("username", "Biotracks用户");
                    String nowusername = (mytruename != null && !mytruename.equals("")) ? mytruename : myusername;
                    try {
                        labels.put(nowusername, Integer.parseInt(myid));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    PersonnelType personnelType = new PersonnelType(Integer.parseInt(myid), nowusername);
                    LabelarticleList.add(personnelType);
                    recordMemberModView.initTagFlowLayout(LabelarticleList);
                }
            }


        }

    }


    /**
     * Puts one field's stored value into its view. copyFlag is true in check mode, in
     * copy-last-record mode, or for fields marked autocopy. Without it most styles are left empty,
     * but coll_no gets a new number, category-bound selects still show their value, and member
     * lists are always loaded. Views are looked up by field key tag, so fieldsToViewMods must have
     * built them first.
     */
    private void fillRecord(Map<String, Object> mRecord, int Mode, int type, String style, String f, String data, String defaultString, JSONArray child, int autoCopy) {
        RecordInputModView recordView;
        EditText inputArea;
        boolean copyFlag = (Mode == config.CHECK_MODE || Mode == config.COPYLASTRECORD_MODE || autoCopy == 1) ? true : false;

        if (type != 2) {

            switch (style) {
                case "latlon":
                    // The tag keeps the stored GCJ-02 pair "lat,lon" for saving, while the text
                    // shows the WGS-84 pair in GPSUtil's letter format. The shared
                    // GPSUtil.latLetter and lonLetter fields are overwritten along the way.
                    if (copyFlag) {
                        recordView = viewBaseRoot.findViewWithTag(f);
                        inputArea = (EditText) recordView.findViewById(R.id.inputArea);
                        String latlon = mRecord.get("lat") + "," + mRecord.get("lon");
                        inputArea.setTag(latlon);

                        double[] latlongWGS = GPSUtil.gcj02_To_Gps84(CommonUtils.convertToDouble(latlon.split(",")[0], 0.0), CommonUtils.convertToDouble(latlon.split(",")[1], 0.0));
                        GPSUtil.latLetter = GPSUtil.lat_Letter(latlongWGS[0]);
                        GPSUtil.lonLetter = GPSUtil.Lon_Letter(latlongWGS[1]);

                        inputArea.setText(GPSUtil.latLetter + "," + GPSUtil.lonLetter);

                    }

                    break;

                case "region":
                    if (copyFlag) {
                        recordView = viewBaseRoot.findViewWithTag(f);
                        inputArea = (EditText) recordView.findViewById(R.id.inputArea);
                        // Builds "name|country,province,city,district" and splits it on |;
                        // "Xyz|1,5,12,0" shows Xyz with tag "1,5,12,0". An empty region name
                        // leaves the view as it is.
                        String[] regionA = (mRecord.get("region_name") + "|" + mRecord.get("country_id") + "," + mRecord.get("province_id") + "," + mRecord.get("city_id") + "," + mRecord.get("district_id")).split("\\|");
                        if (!regionA[0].equals("")) {
                            inputArea.setText(regionA[0]);
                            inputArea.setTag(regionA[1]);
                        }
                    }
                    break;

                case "grouplayer1":
                    if (copyFlag) {
                        recordView = viewBaseRoot.findViewWithTag(f);
                        inputArea = (EditText) recordView.findViewById(R.id.inputArea);

                        // Each child value is written as title, full-width colon, text, and the
                        // entries are joined with a full-width comma whose final occurrence is cut
                        // off. The tag keeps a map from title to raw value, which getItemsValues
                        // reads back. Option data is read only for the molecule child, and the
                        // option label replaces the raw value only for the child with one specific
                        // pool title.
                        Map<String, String> map = new HashMap<>();

                        StringBuilder value = new StringBuilder();

                        try {
                            for (int j = 0, len = child.length(); j < len; j++) {
                                JSONObject item = child.getJSONObject(j);
                                String itemFiled = item.getString("f");
                                // Child columns are read as int, so they must hold integers in the
                                // row.
                                String valueRaw = String.valueOf((int) mRecord.get(itemFiled));
                                String childself = item.getString("self");
                                JSONObject childPoolItem = globalPoolJson.getJSONObject(itemFiled);
                                String title = childPoolItem.getString("name");

                                String data2 = (itemFiled.equals("molecule")) ? item.getString("data") : "";
                                String text = (title.equals("分子材料")) ? recordView.getOptionValueZh(data2, valueRaw) : valueRaw;

                                map.put(title, valueRaw);

                                value.append(title).append("：").append(text).append("，");


                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String myString = value.toString();

                        inputArea.setText(myString.substring(0, myString.length() - 1));
                        inputArea.setTag(map);


                    }

                    break;

                default:
                    recordView = viewBaseRoot.findViewWithTag(f);
                    inputArea = (EditText) recordView.findViewById(R.id.inputArea);
                    // Appending "" turns a missing value into the text "null", which is then
                    // skipped rather than shown.
                    String text = mRecord.get(f) + "";
                    if (copyFlag) {
                        if (!text.equals("null")) {
                            inputArea.setText(text);
                        }
                        // coll_no without stored parts is a plain, editable number. With parts
                        // (coll_auto_no JSON and a separator) the number is rebuilt from them and
                        // the field switches to automatic mode. The stored parts are used rather
                        // than the project's rule, so an old record keeps its own counter value.
                        if (f.equals("coll_no")) {
                            String hasAuto = (String) mRecord.get("coll_auto_no");
                            if (hasAuto == null || hasAuto.equals("")) {
                                inputArea.setText(text);
                                inputArea.setFocusable(true);
                                inputArea.setFocusableInTouchMode(true);
                                isAutoCollNoMode = false;
                                break;
                            } else {
                                SepString = (String) mRecord.get("coll_auto_no_sep");
                                // An empty stored separator means the parts are joined without
                                // one.
                                SepFlag = SepString.equals("") ? false : true;
                                GlobalResItems.clear();
                                GlobalResItems.addAll(CommonUtils.fromJsonArray((String) mRecord.get("coll_auto_no"), CJHInfo.class));
                                inputArea.setText(FormatCJH("old"));
                                inputArea.setTag(FormatCJHTag());

                                isAutoCollNoMode = true;
                                break;
                            }
                        }

                    } else {
                        // Outside copying, coll_no always gets the next number from the bound
                        // rule, and its tag summarises the parts.
                        if (f.equals("coll_no")) { // 新增后自动生成序号
                            inputArea.setText(getNewIdentifier(BindIdentifierId));
                            inputArea.setTag(FormatCJHTag());
                        }
                    }


                    break;

                case "single":
                    if (copyFlag) {
                        RecordRadioButtonViewModView2 recordRadioButton = viewBaseRoot.findViewWithTag(f);
                        String selectValue = String.valueOf(mRecord.get(f));
                        recordRadioButton.setDefaultOn(data, selectValue);
                    }
                    break;

                case "switch":
                    if (copyFlag) {
                        RecordSwitchViewModView recordSwitch = viewBaseRoot.findViewWithTag(f);
                        String mSwitchValue = String.valueOf((int) mRecord.get(f));
                        recordSwitch.setDefaultOn(mSwitchValue);
                    }
                    break;

                case "date":
                    if (copyFlag) {
                        recordView = viewBaseRoot.findViewWithTag(f);
                        inputArea = (EditText) recordView.findViewById(R.id.inputArea);

                        // Date values may be stored as text or as an integer number of seconds;
                        // both become an int for setDateValue.
                        int dateUnix = (mRecord.get(f) instanceof String) ? Integer.parseInt((String) mRecord.get(f)) : (int) mRecord.get(f);


                        setDateValue(defaultString, dateUnix, inputArea);
                    }

                    break;
                // Maps the stored key to its label. Category-bound options are "tag|label" pairs
                // taken from the template; other options are "key|label" pairs from the field
                // data, so data "1|Yes,2|No" with stored 2 shows No. Bound selects also rebuild
                // the category tag inputs and are filled even without copyFlag.
                case "select":
                    recordView = viewBaseRoot.findViewWithTag(f);
                    inputArea = (EditText) recordView.findViewById(R.id.inputArea);

                    String nowdata = "";
                    String nowkey = "" + mRecord.get(f);

                    if (data.equals("{bindcate}")) {
                        String[] cateFA = project_Tpl_bindCate.split(",");
                        for (int j = 0; j < cateFA.length; j++) {
                            String lCateStr = cateFA[j].split("\\|")[1];
                            String lCateTag = cateFA[j].split("\\|")[0];
                            if (nowkey.equals(lCateTag)) {
                                nowdata = lCateStr;
                            }
                        }


                        // 设置新标签
                        if (hasCateTags) {
                            bindCateTagsToViewMods(nowkey + "|" + nowdata);
                        }

                    } else {
                        String[] SelectDataA = data.split(",");


                        Log.d("UUUUUUUUUUUUU", "fillRecord: "+JSON.toJSONString(SelectDataA));
                        for (int j = 0; j < SelectDataA.length; j++) {
                            String option = SelectDataA[j];
                            String optionItemA = option.split("\\|")[0];
                            // Every option must contain a |, or reading the label part throws.
                            String optionItemB = option.split("\\|")[1];

                            if (nowkey.equals(optionItemA)) {
                                nowdata = optionItemB;
                            }
                        }
                    }


                    if (copyFlag || data.equals("{bindcate}")) {
                        inputArea.setText(nowdata);
                        inputArea.setTag(nowkey);
                    }
                    break;

                // Replaces the collector list and name index with the stored JSON. An empty value
                // leaves both cleared and the view not refreshed.
                case "memb":
                    LabelarticleList.clear();
                    labels = new JSONObject();
                    RecordMemberModView recordMemberModView = viewBaseRoot.findViewById(IDRECORDMEMBER);
                    String personnelListRaw = (String) mRecord.get(f);
                    if (personnelListRaw != null && !personnelListRaw.equals("")) {
                        LabelarticleList.addAll(CommonUtils.fromJsonArray(personnelListRaw, PersonnelType.class));
                        for (int k = 0; k < LabelarticleList.size(); k++) {
                            try {
                                labels.put(LabelarticleList.get(k).getTruename(), LabelarticleList.get(k).getId());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        recordMemberModView.initTagFlowLayout(LabelarticleList);
                    }
                    break;

                // Media fields load only when copying. The lists start empty here because
                // fieldsToViewMods cleared them.
                case "photos":
                    if (!copyFlag) {
                        break;
                    }
                    String photos = (String) mRecord.get(f);
                    if (photos != null && !photos.equals("")) {
                        selImageList.addAll(DataUtil.parseImageItems(photos));
                        recordPhotosModView.setSelImageList(selImageList);

                        // The photo hint is shown only when an identification view exists.
                        if (recordIdentityViewModView != null) {
                            recordPhotosModView.setTipTextShow();
                        }

                    }


                    break;
                case "video":
                    if (!copyFlag) {
                        break;
                    }
                    String videos = (String) mRecord.get(f);
                    if (videos != null && !videos.equals("")) {

                        Log.d("OIIIIIIIIIUUU", videos);
                        selVideoList.addAll(DataUtil.parseVideoItemsExist(videos));
                        recordVideoModView.setVisibility(View.VISIBLE);
                        recordVideoModView.setSelList(selVideoList);
                    }

                    break;
                case "audio":
                    if (!copyFlag) {
                        break;
                    }
                    String audios = (String) mRecord.get(f);
                    if (audios != null && !audios.equals("")) {
                        selAudioList.addAll(DataUtil.parseAudioItemsExist(audios));
                        recordAudioModView.setVisibility(View.VISIBLE);
                        recordAudioModView.setSelList(selAudioList);
                    }

                    break;
                case "ident":
                    if (!copyFlag) {
                        break;
                    }
                    String recordIdentification = (String) mRecord.get(f);
                    if (recordIdentification != null && !recordIdentification.equals("")) {
                        // 旧格式的鉴定信息转换为新格式并写回数据库
                        if (recordIdentification.startsWith("[[")) {
                            String newIdentification = "";
                            try {
                                // The old format is a nested array. With more than one entry, its
                                // items are name, id, level, user id, user name, date, status and
                                // two extras. With a single entry only the name exists, and the
                                // rest is filled from the current user, the record's addTime as a
                                // date, status 1, id 0 and level -3. The result is reordered to
                                // id, level, user id, user name, date, status, extra1, extra2,
                                // name, so [["Abc"]] becomes
                                // ["0","-3",uid,uname,date,"1","0","0","Abc"].
                                JSONArray jsonArray = (JSONArray) new JSONArray(recordIdentification).get(0);
                                Object identId = 0;
                                Object identLevel = -3;
                                Object identName;
                                Object identUserId;
                                Object identUserName;
                                Object identDate;
                                Object identStatus;
                                Object identExtra1;
                                Object identExtra2;
                                if (jsonArray.length() > 1) {
                                    identName = jsonArray.get(0);
                                    identId = jsonArray.get(1);
                                    identLevel = jsonArray.get(2);
                                    identUserId = jsonArray.get(3);
                                    identUserName = jsonArray.get(4);
                                    identDate = jsonArray.get(5);
                                    identStatus = jsonArray.get(6);
                                    identExtra1 = jsonArray.get(7);
                                    identExtra2 = jsonArray.get(8);
                                } else {
                                    String mytruename = UserPreference.getInstance().getString("usertruename", null);
                                    String myusername = UserPreference.getInstance().getString("username", null);
                                    identName = jsonArray.get(0);
                                    identUserId = UserPreference.getInstance().getString("userid", null);
                                    identDate = DateUtil.GetcueDate(Long.parseLong((String) mRecord.get("addTime")) * 1000L, DateUtil.FORMAT_YMD);
                                    identUserName = (mytruename == null || mytruename.equals("")) ? myusername : mytruename;
                                    identStatus = 1;
                                    identExtra1 = identId;
                                    identExtra2 = identId;
                                }


                                List<String> recordItemContent = new ArrayList<>();
                                recordItemContent.add(identId + "");
                                recordItemContent.add(identLevel + "");
                                recordItemContent.add(identUserId + "");
                                recordItemContent.add(identUserName + "");
                                recordItemContent.add(identDate + "");
                                recordItemContent.add(identStatus + "");
                                recordItemContent.add(identExtra1 + "");
                                recordItemContent.add(identExtra2 + "");
                                recordItemContent.add(identName + "");
                                newIdentification = new Gson().toJson(recordItemContent);


                                // The converted value is written back, so the row needs converting
                                // only once; a JSON error skips this write.
                                ContentValues mainAfterValues = new ContentValues();
                                mainAfterValues.put(f, newIdentification);
                                recordDbAdapter.updateRecord("id", record_id, mainAfterValues);


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            recordIdentification = newIdentification;
                        }


                        // The flat list is handed to the identification view only when it has
                        // entries.
                        List recordItemContent = CommonUtils.fromJsonArray(recordIdentification, Object.class);
                        if (recordItemContent.size() > 0) {
                            recordIdentityViewModView.updateIdentView(recordItemContent);
                        }
                        if (recordPhotosModView != null) {
                            recordPhotosModView.setTipTextShow();
                        }
                    }

                    break;

            }
        }

    }


    /**
     * Picks the display format from a field default such as "{date|now|Y-m-d}": the braces are
     * removed, the text is split on "date|now|", and the second part "Y-m-d" selects FORMAT_YMD.
     * An unknown format, or an empty default, keeps the last format chosen. The text shows
     * dateUnix seconds times 1000, and the tag keeps the seconds for saving.
     */
    private void setDateValue(String defaultString, int dateUnix, EditText inputArea) {
        if (!defaultString.equals("")) {
            String[] dateA = defaultString.replace("{", "").replace("}", "").split("date\\|now\\|");
            String formatString = dateA[1];
            if (formatString.equals("Y-m-d H:i:s")) {
                globalDateFormat = DateUtil.FORMAT_YMDHMS;
            } else if (formatString.equals("Y-m-d H:i")) {
                globalDateFormat = DateUtil.FORMAT_YMDHM;
            } else if (formatString.equals("Y-m-d")) {
                globalDateFormat = DateUtil.FORMAT_YMD;
            } else if (formatString.equals("m-d H:i")) {
                globalDateFormat = DateUtil.FORMAT_MDHM;
            } else if (formatString.equals("H:i:s")) {
                globalDateFormat = DateUtil.FORMAT_HMS;
            } else if (formatString.equals("H:i")) {
                globalDateFormat = DateUtil.FORMAT_HM;
            }


        }
        inputArea.setText(DateUtil.GetcueDate(dateUnix * 1000L, globalDateFormat));
        inputArea.setTag(dateUnix);
    }

    /**
     * Loads rule identifierID and returns its formatted number, switching coll_no into automatic
     * mode; with no such rule it returns "" and switches to manual mode. The stored counter is
     * shown as it is and advances only in saveResItemsJson after an add-mode save, so a stored
     * counter of 7 is shown now and becomes 8 once the record is saved.
     */
    private String getNewIdentifier(int identifierID) {

        mResItemsRecord = IdentifierDbAdapter.queryRecordById(identifierID);
        if (mResItemsRecord == null) {
            isAutoCollNoMode = false;
            return "";
        }

        isAutoCollNoMode = true;


        // The rule's hasSepFlag must be an integer column; 1 means the parts are joined with
        // SepString.
        SepFlag = ((int) mResItemsRecord.get("hasSepFlag") == 1) ? true : false;
        SepString = (String) mResItemsRecord.get("SepString");
        GlobalResItems.clear();
        GlobalResItems.addAll(CommonUtils.fromJsonArray((String) mResItemsRecord.get("resultJson"), CJHInfo.class));

        return FormatCJH("new");

    }

    /**
     * Joins the parts: counter parts (type 4) add their number, other parts their real text, and
     * each is followed by sep. With a separator the last character is then removed, so "ABC" and
     * counter 12 with "-" give "ABC-12-" and then "ABC-12". Without one the parts are simply
     * concatenated.
     */
    private String FormatCJH(String oldornew) {
        sep = SepFlag ? SepString : "";
        nowLong = System.currentTimeMillis();
        StringBuilder identifyNameBuilder = new StringBuilder();
        for (int j = 0; j < GlobalResItems.size(); j++) {
            CJHInfo item = GlobalResItems.get(j);
            String realText = item.getRealText();

            if (item.getType() == 4) {
                identifyNameBuilder.append(item.getNum());
                identifyNameBuilder.append(sep);
            } else {
                identifyNameBuilder.append(realText);
                identifyNameBuilder.append(sep);
            }
        }

        String identifyName = identifyNameBuilder.toString();

        // 去掉末尾多余的分隔符
        if (!identifyName.equals("")) {
            identifyName = SepFlag ? identifyName.substring(0, identifyName.length() - 1) : identifyName;
        }


        return identifyName;
    }

    /**
     * Summarises the parts as JSON for the coll_no input's tag: the counter as number, a text part
     * as text, and the bound rule id, e.g. {"text":"ABC","number":12,"BindIdentifierId":3}. put
     * overwrites, so with several text parts only the last one remains.
     */
    private JSONObject FormatCJHTag() {

        JSONObject object = new JSONObject();
        for (int j = 0; j < GlobalResItems.size(); j++) {
            CJHInfo item = GlobalResItems.get(j);
            if (item.getType() == 4) {
                try {
                    object.put("number", item.getNum());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    object.put("text", item.getRealText());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


        try {
            object.put("BindIdentifierId", BindIdentifierId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("uuuuuuuuuuuuuuu", object.toString());

        return object;
    }

    /**
     * Adds 1 to every counter part in place and refreshes its display and real text, so 12 becomes
     * 13 with real text "13". Other parts are copied unchanged, and the list keeps its order.
     */
    private void IncrementCJHNumber() {
        List<CJHInfo> newObj = new ArrayList<>();
        nowLong = System.currentTimeMillis();
        for (int j = 0; j < GlobalResItems.size(); j++) {
            CJHInfo item = GlobalResItems.get(j);
            if (item.getType() == 4) {
                int number = item.getNum();
                number = number + 1;
                item.setNum(number);
                item.setShowText("【计数】" + number);
                item.setType(4);
                item.setRealText(String.valueOf(number));
                item.setOriginalType(1);
            }
            newObj.add(item);
        }
        GlobalResItems.clear();
        GlobalResItems.addAll(newObj);
    }

    /**
     * Advances the rule's stored counter after a new record is saved. It re-reads the rule's parts
     * from the identifier table instead of using the on-screen parts, increments them and writes
     * them back, so a counter stored as 7 becomes 8 whatever number the form showed. Nothing
     * happens when the project has no rule.
     */
    private void saveResItemsJson() {

        mResItemsRecord = IdentifierDbAdapter.queryRecordById(BindIdentifierId);
        if (mResItemsRecord != null) {

            GlobalResItems.clear();
            GlobalResItems.addAll(CommonUtils.fromJsonArray((String) mResItemsRecord.get("resultJson"), CJHInfo.class));
            IncrementCJHNumber();
            ContentValues cjhResultJson = new ContentValues();
            cjhResultJson.put("resultJson", new Gson().toJson(GlobalResItems));
            IdentifierDbAdapter.updateRecord("id", BindIdentifierId, cjhResultJson);

        }
    }

    /**
     * Reports whether another row of the template table already has the collection number typed
     * into coll_no. Every row except record_id is scanned, across all projects using the template.
     * An empty number, or a form without coll_no, counts as unique. In add mode record_id is
     * usually -1, so every row is compared.
     */
    private boolean checkHasSameCollNo() {
        boolean hasSameCollNo = false;

        RecordInputModView recordInputModViewCollNo = viewBaseRoot.findViewWithTag("coll_no");
        if (recordInputModViewCollNo != null) {

            EditText inputArea = (EditText) recordInputModViewCollNo.findViewById(R.id.inputArea);
            String mCollNo = inputArea.getText().toString();

            if (!mCollNo.equals("")) {
                List<Map<String, Object>> mapList = recordDbAdapter.queryRecordListByWhere("id<>?", new String[]{String.valueOf(record_id)});
                for (int i = 0; i < mapList.size(); i++) {

                    String collNo = (String) mapList.get(i).get("coll_no");
                    if (collNo != null && collNo.equals(mCollNo)) {
                        hasSameCollNo = true;
                    }

                }
            }

        }


        return hasSameCollNo;
    }

    /**
     * Upload needs a network connection and a login. On Wi-Fi it saves and uploads at once; on
     * other networks it does so only after the user confirms using mobile data.
     */
    private void checkUploadInfo() {

        if (!NetworkUtils.isConnected() || config.loginSuccessStatus() != 1) {
            ToastUtil.getShortToastByString(Myapplication.getContext(), "无网和非登录状态下不能使用同步功能");
            return;
        }

        if (NetworkUtils.isWifiConnected()) {
            saveAndUpload();

        } else {
            new MaterialDialog.Builder(this)
                    .title("同步到云端")
                    .iconRes(R.drawable.cloudicon2)
                    .limitIconToDefaultSize()
                    .content("当前非Wifi网络，您确定使用流量同步所有信息吗？\n")
                    .positiveText("确定")
                    .positiveColorRes(R.color.colorPrimary)
                    .negativeColorRes(R.color.grey_500)
                    .negativeText("取消")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                            saveAndUpload();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .cancelable(false)
                    .show();
        }


    }

    /**
     * Saves without closing, which turns an add into check mode, then after 300 ms re-reads the
     * row and opens the upload popup with the record key "id_addTime", e.g. "12_1600000000". When
     * an add-mode save stopped early, no row exists and the method returns without uploading.
     */
    private void saveAndUpload() {
        checkSaveInfo(false);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                {
                    if (!NetworkUtils.isConnected() || config.loginSuccessStatus() != 1) {
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "无网和非登录状态下不能使用同步功能");
                        return;
                    }

                    Map<String, Object> RelativemRecord = new HashMap<>();

                    mRecord = recordDbAdapter.queryRecordById(record_id);
                    if (mRecord == null) {
                        return;
                    }
                    int ID = (int) mRecord.get("id");
                    String addTime = String.valueOf(mRecord.get("addTime"));
                    String syncString = ID + "_" + addTime;

                    RelativemRecord.put("TplId", TplId);
                    RelativemRecord.put("projectId", projectId);
                    RelativemRecord.put("project_Tpl_name", project_Tpl_name);
                    RelativemRecord.put("onlyUploadType", 0);
                    RelativemRecord.put("rel_record_sync_ids", syncString);

                    createUploadPopup = new CreateUploadPopup(RecordAddAndShowActivity.this, RelativemRecord, false, true);
                    createUploadPopup.showPopupWindow(RecordAddAndShowActivity.this, Ctoolbar);
                }
            }

        }, 300);


    }

    /**
     * Writes a media table row for each file in the comma list and returns the record's media
     * value: one DataUtil.GetPathAndRowid entry per file, comma-joined. In check mode, rows linked
     * to this record whose file no longer appears in the list are deleted first, and files already
     * in the old "path|syncId" list reuse their sync id instead of getting a new row. Each new row
     * is linked to the project's sync id and to "record_id_addTime". Position i of the list must
     * match position i of selVideoList or selAudioList.
     */
    private String GetPathAndRowid(int saveMode, String list, String oldlistRaw, long addTime, String mediaTableName) {
        String value = "";
        String key = "";
        String localRelSyncIds;
        CommonDbAdapter mediaDbAdapter;

        if (mediaTableName.equals("normalpic")) key = "picpath";
        if (mediaTableName.equals("resourceVideo")) key = "filePath";
        if (mediaTableName.equals("resourceAudio")) key = "filePath";
        mediaDbAdapter = new CommonDbAdapter(RecordAddAndShowActivity.this, mediaTableName);


        String[] listA = list.split(",");

        /**
         * 修改
         * 1.删除列表里没用的关联项
         */
        if (saveMode == config.CHECK_MODE) { // 修改模式
            // Rows are linked to the record by "record_id_addTime", e.g. "12_1600000000", found
            // with LIKE anywhere in rel_record_sync_ids.
            localRelSyncIds = record_id + "_" + mRecord.get("addTime");
            List<Map<String, Object>> mediaMapListFilter = mediaDbAdapter.queryRecordListByWhere("rel_record_sync_ids LIKE ?", new String[]{"%" + localRelSyncIds + "%"});
            for (int i = 0; i < mediaMapListFilter.size(); i++) {
                String rawFile = (String) mediaMapListFilter.get(i).get(key);
                int id = (int) mediaMapListFilter.get(i).get("id");
                // contains is a substring test on the whole comma list, so a row is kept when its
                // path occurs anywhere in it.
                if (!list.contains(rawFile)) { // 证明它从列表中删除了
                    mediaDbAdapter.delete(id);
                }
            }
        }


        StringBuilder syncValue = new StringBuilder();

        // 获取经纬度
        String LatLng;

        // Photo rows fall back to the form's coordinate, read from the latlon input's GCJ-02 tag,
        // or to "0,0" when there is none.
        RecordInputModView recordView = viewBaseRoot.findViewWithTag("latlon");


        if (recordView != null) {

            EditText inputArea = (EditText) recordView.findViewById(R.id.inputArea);
            if (inputArea.getTag() != null) {
                LatLng = (String) inputArea.getTag();
            } else {
                LatLng = "0,0";
            }

        } else {
            LatLng = "0,0";
        }


        String syncString = "";

        for (int i = 0; i < listA.length; i++) {
            String localFile = listA[i];
            ContentValues values = new ContentValues();
            long addtime = DateUtil.getUnixCurrentTimeMillis();
            if (mediaTableName.equals("normalpic")) {
                LatLng photoGps = new LatLng(0.0, 0.0);
                if (FileUtil.fileExists(localFile)) {
                    photoGps = GetPhotoLocation.getPhotoLocation(localFile, RecordAddAndShowActivity.this);
                }

                // A photo's own EXIF position wins, rounded half-up to 6 decimals, so 25.0421639
                // becomes 25.042164. Otherwise the form position is converted to WGS-84, so photo
                // rows always store WGS-84.
                if (photoGps.latitude != 0) {
                    BigDecimal bg = new BigDecimal(photoGps.latitude).setScale(6, BigDecimal.ROUND_HALF_UP);
                    BigDecimal bg1 = new BigDecimal(photoGps.longitude).setScale(6, BigDecimal.ROUND_HALF_UP);
                    photoGps = new LatLng(Double.parseDouble(bg.toString()), Double.parseDouble(bg1.toString()));
                } else {
                    double[] latlongWGS = GPSUtil.gcj02_To_Gps84(Double.parseDouble(LatLng.split(",")[0]), Double.parseDouble(LatLng.split(",")[1]));

                    photoGps = new LatLng(latlongWGS[0], latlongWGS[1]);
                }

                values.put("picpath", localFile);
                values.put("latLng", CommonUtils.getPicPointGpsString(photoGps));
            }
            if (mediaTableName.equals("resourceVideo")) {
                // The cover image sits beside the video, named with .jpg instead of .mp4, and
                // supplies the stored width and height.
                String videoCover = localFile.replace(".mp4", ".jpg");

                // Compressed videos are moved out of the compress_temp folder into its parent by
                // copy then delete. The list entry and view are updated to the new paths so later
                // saves see them.
                if (localFile.contains("/compress_temp/")) {
                    String newLocalFile = localFile.replace("compress_temp/", "");
                    String newVideoCover = videoCover.replace("compress_temp/", "");
                    FileUtil.copy(localFile, newLocalFile);
                    FileUtil.copy(videoCover, newVideoCover);
                    FileUtil.deleteFile(localFile);
                    FileUtil.deleteFile(videoCover);

                    VideoItem videoItem = selVideoList.get(i);

                    videoItem.setFilePath(newLocalFile);
                    videoItem.setCover(newVideoCover);
                    videoItem.setCompressed(true);
                    selVideoList.set(i, videoItem);
                    recordVideoModView.setSelList(selVideoList);

                    localFile = newLocalFile;
                    videoCover = newVideoCover;

                }

                Log.d("XXXXXXXXXXXXXX", localFile + "|" +videoCover);

                values.put("filePath", localFile);
                values.put("cover", videoCover);

                // List items hold durations in milliseconds; they are stored in whole seconds, so
                // 65400 ms becomes 65.
                values.put("duration", (int) (selVideoList.get(i).getDuration() / 1000));
                values.put("width", BitmapUtil.getImageWidthHeight(videoCover)[0]);
                values.put("height", BitmapUtil.getImageWidthHeight(videoCover)[1]);
            }

            if (mediaTableName.equals("resourceAudio")) {
                // Converted audio is moved out of converter_temp in the same way.
                if (localFile.contains("/converter_temp/")) {
                    String newLocalFile = localFile.replace("converter_temp/", "");
                    FileUtil.copy(localFile, newLocalFile);
                    FileUtil.deleteFile(localFile);


                    AudioItem audioItem = selAudioList.get(i);
                    audioItem.setFilePath(newLocalFile);

                    selAudioList.set(i, audioItem);
                    recordAudioModView.setSelList(selAudioList);

                    localFile = newLocalFile;

                }
                values.put("filePath", localFile);

                values.put("duration", (int) (selAudioList.get(i).getDuration() / 1000));
            }

            values.put("addtime", addtime);
            values.put("isSync", 0);

            values.put("rel_project_sync_ids", mProjectRecord.getSyncId());
            values.put("rel_record_sync_ids", record_id + "_" + addTime);

            // Check mode: a file found in the old list reuses its sync id and gets no new row. A
            // file not found gets a new row via saveResourceFree, as does every file when the old
            // list is empty.
            if (saveMode == config.CHECK_MODE) { // 修改模式
                // 原文件列表有内容时 才去匹配，  有就跳过，没有就加入
                if (oldlistRaw != null && !oldlistRaw.equals("")) {
                    syncString = "";
                    String[] oldlistRawA = oldlistRaw.split(",");
                    for (int j = 0; j < oldlistRawA.length; j++) {
                        // Each old entry must have the form "path|syncId".
                        String oldRawFile = oldlistRawA[j].split("\\|")[0];
                        String oldRawSyncId = oldlistRawA[j].split("\\|")[1];
                        if (localFile.equals(oldRawFile)) {
                            syncString = oldRawSyncId;
                        }
                    }

                    if (!oldlistRaw.contains(localFile)) {// 如果存在就跳过， 不存在，就保存新的进去
                        syncString = SyncUtil.getInstance(RecordAddAndShowActivity.this).saveResourceFree(RecordAddAndShowActivity.this, values, addtime, mediaTableName);
                    }

                } else { // 如果是无文件列表
                    syncString = SyncUtil.getInstance(RecordAddAndShowActivity.this).saveResourceFree(RecordAddAndShowActivity.this, values, addtime, mediaTableName);
                }
            }
            // Add mode stores a new row for every file.
            if (saveMode == config.ADDNEW_MODE) {
                syncString = SyncUtil.getInstance(RecordAddAndShowActivity.this).saveResourceFree(RecordAddAndShowActivity.this, values, addtime, mediaTableName);
            }

            // A file with no sync id is left out of the returned value.
            if (!syncString.equals("")) {
                value = DataUtil.GetPathAndRowid(localFile, syncString);
                syncValue.append(value);
                syncValue.append(",");
            }


        }

        // The trailing comma is cut off.
        String syncValueString = syncValue.toString();
        return syncValueString.substring(0, syncValueString.length() - 1);

    }

    /**
     * Returns false at the first required field without a value, adding its title to
     * RequiredItemsTitle for most styles. req 1 checks the field itself: collectors by list size,
     * single choices, media and identification by their view values, and other inputs by empty
     * text, titled by the field's self text or its pool name. req 2 is satisfied when photos or
     * audio has a value; it fails only when both views exist and both are empty. A view that was
     * never built counts as filled.
     */
    private boolean checkRequiredItems() {
        RequiredItemsTitle = new ArrayList<>();


        try {

            for (int i = 0; i < globalFieldsArray.length(); i++) {
                JSONObject fieldsItem = globalFieldsArray.getJSONObject(i);
                String f = fieldsItem.getString("f");
                String style = fieldsItem.getString("style");
                int req = fieldsItem.getInt("req");

                if (!style.equals("")) {
                    if (req == 1) {
                        // A missing collector or single choice fails without adding a title, so
                        // the toast names no field.
                        if (style.equals("memb")) {
                            if (LabelarticleList.size() == 0) {
                                return false;
                            }
                        } else if (style.equals("single")) {
                            RecordRadioButtonViewModView2 recordRadioButton = viewBaseRoot.findViewWithTag(f);
                            if (recordRadioButton != null) {
                                String mRadioValue = recordRadioButton.getValue();
                                if (mRadioValue == null || mRadioValue.equals("")) {
                                    return false;
                                }
                            }
                        } else if (style.equals("photos")) {
                            if (recordPhotosModView != null) {
                                String photos = recordPhotosModView.getValue();
                                if (photos == null || photos.equals("")) {
                                    RequiredItemsTitle.add("照片");
                                    return false;
                                }
                            }

                        } else if (style.equals("video")) {
                            if (recordVideoModView != null) {
                                String videos = recordVideoModView.getValue();
                                if (videos == null || videos.equals("")) {
                                    RequiredItemsTitle.add("视频");
                                    return false;
                                }
                            }

                        } else if (style.equals("audio")) {
                            if (recordAudioModView != null) {
                                String audios = recordAudioModView.getValue();
                                if (audios == null || audios.equals("")) {
                                    RequiredItemsTitle.add("语音");
                                    return false;
                                }
                            }

                        } else if (style.equals("ident")) {
                            if (recordIdentityViewModView != null) {
                                String ident = recordIdentityViewModView.getValue();
                                if (ident == null || ident.equals("")) {
                                    RequiredItemsTitle.add("鉴定");
                                    return false;
                                }
                            }

                        } else {
                            RecordInputModView recordView = viewBaseRoot.findViewWithTag(f);
                            if (recordView != null) {
                                EditText inputValue = (EditText) recordView.findViewById(R.id.inputArea);
                                if (inputValue.getText().length() == 0) {
                                    try {
                                        String self = fieldsItem.getString("self");
                                        RequiredItemsTitle.add(self.equals("") ? globalPoolJson.getJSONObject(f).getString("name") : self);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    return false;
                                }
                            }
                        }

                    }

                    if (req == 2) {

                        if (recordPhotosModView != null) {
                            String photos = recordPhotosModView.getValue();
                            if (photos == null || photos.equals("")) {
                                if (recordAudioModView != null) {
                                    String audios = recordAudioModView.getValue();
                                    if (audios == null || audios.equals("")) {
                                        RequiredItemsTitle.add("图片或音频");
                                        return false;
                                    }
                                }
                            }
                        }

                    }


                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;

    }


    /**
     * Reads every built field back into a map from column name to value. Type 0 and 1 fields are
     * read by style; other types with children read the grouplayer1 map; type 2 fields have no
     * view and only add coll_from and coll_tagval. A region becomes five columns, a position
     * becomes lat and lon, and coll_no brings its automatic parts and separator along.
     */
    private Map<String, Object> getItemsValues() {
        Map<String, Object> map = new HashMap<>();

        try {

            for (int i = 0; i < globalFieldsArray.length(); i++) {
                JSONObject fieldsItem = globalFieldsArray.getJSONObject(i);
                String f = fieldsItem.getString("f");
                int type = fieldsItem.getInt("type");
                String style = fieldsItem.getString("style");
                JSONArray array = fieldsItem.getJSONArray("child");

                if (!style.equals("") && type != 2) {
                    if (type == 0 || type == 1) {

                        switch (style) {
                            case "photos":
                                map.put(f, recordPhotosModView.getValue());
                                break;
                            case "video":
                                map.put(f, recordVideoModView.getValue());
                                break;
                            case "audio":
                                map.put(f, recordAudioModView.getValue());
                                break;
                            case "ident":
                                map.put(f, recordIdentityViewModView.getValue());
                                break;
                            case "region":
                                RecordInputModView recordRegionView = viewBaseRoot.findViewWithTag(f);
                                // The region value is "name|ids", where ids are up to four
                                // comma-joined codes. Missing codes become "0", so "Xyz|1,5" gives
                                // country 1, province 5, city 0 and district 0.
                                String regionName = (String) recordRegionView.getValue(style);
                                String[] regionName2 = regionName.split("\\|");
                                if (!regionName2[0].equals("")) {
                                    String addressStr = regionName2[0];
                                    String[] addrFA = regionName2[1].split(",");

                                    String country_id = addrFA.length - 1 >= 0 ? addrFA[0] : "0";
                                    String province_id = addrFA.length - 2 >= 0 ? addrFA[1] : "0";
                                    String city_id = addrFA.length - 3 >= 0 ? addrFA[2] : "0";
                                    String district_id = addrFA.length - 4 >= 0 ? addrFA[3] : "0";

                                    map.put("region_name", addressStr);
                                    map.put("country_id", country_id);
                                    map.put("province_id", province_id);
                                    map.put("city_id", city_id);
                                    map.put("district_id", district_id);

                                }

                                break;
                            case "memb":
                                RecordMemberModView recordMemberModView = viewBaseRoot.findViewById(IDRECORDMEMBER);
                                List<PersonnelType> datas = recordMemberModView.getValue();
                                // Collectors are stored as a JSON array of PersonnelType.
                                map.put(f, new Gson().toJson(datas));
                                break;
                            case "single":

                                RecordRadioButtonViewModView2 recordRadioButton = viewBaseRoot.findViewWithTag(f);
                                String mRadioValue = recordRadioButton.getValue();
                                // An unanswered single choice is left out of the map, so an update
                                // keeps the column's old value.
                                if (mRadioValue != null) {
                                    map.put(f, mRadioValue);

                                }
                                break;
                            case "switch":
                                RecordSwitchViewModView recordSwitch = viewBaseRoot.findViewWithTag(f);
                                map.put(f, recordSwitch.getValue());
                                break;
                            case "latlon":
                                RecordInputModView recordLatlonView = viewBaseRoot.findViewWithTag(f);
                                // The tag holds "lat,lon" in GCJ-02; a missing tag leaves lat and
                                // lon out of the map.
                                String latlonstring = (String) recordLatlonView.getValue(style);
                                if (latlonstring != null) {
                                    double lat = Double.parseDouble(latlonstring.split(",")[0]);
                                    double lon = Double.parseDouble(latlonstring.split(",")[1]);
                                    map.put("lat", lat);
                                    map.put("lon", lon);
                                }

                                break;

                            default:
                                RecordInputModView recordView = viewBaseRoot.findViewWithTag(f);
                                Object recordViewValue = recordView.getValue(style);
                                if (recordViewValue != null) {
                                    map.put(f, recordViewValue);
                                    // In automatic mode the parts are stored as JSON with their
                                    // separator, so fillRecord can rebuild the number. Manual mode
                                    // stores empty strings, which fillRecord reads as a plain
                                    // number.
                                    if (f.equals("coll_no")) {
                                        if (isAutoCollNoMode) {
                                            map.put("coll_auto_no", new Gson().toJson(GlobalResItems));
                                            map.put("coll_auto_no_sep", SepString);
                                        } else {
                                            map.put("coll_auto_no", "");
                                            map.put("coll_auto_no_sep", "");
                                        }
                                    }

                                } else {
                                    // A null value is stored as an empty string, so an edit can
                                    // clear the column.
                                    map.put(f, "");
                                }
                                break;
                        }
                    } else {
                        for (int j = 0, len = array.length(); j < len; j++) {
                            JSONObject item = array.getJSONObject(j);
                            String itemField = item.getString("f");
                            int itemType = item.getInt("type");
                            String childself = fieldsItem.getString("self");

                            if (itemType == 0 || itemType == 2) {
                                // The map is keyed by the child's pool title. Only the part before
                                // | is kept, so "3|abc" is stored as "3".
                                if (style.equals("grouplayer1")) {

                                    RecordInputModView recordView = viewBaseRoot.findViewWithTag(f);

                                    Map itemMap = (Map) recordView.getValue(style);

                                    if (itemMap != null) {
                                        JSONObject pool = globalPoolJson.getJSONObject(itemField);
                                        String itemTitle = pool.getString("name");
                                        String myString = (String) itemMap.get(itemTitle);

                                        String[] myStringArray = myString.split("\\|");
                                        myString = (myStringArray.length > 1) ? myStringArray[0] : myString;


                                        map.put(itemField, myString);
                                    }


                                }
                            }
                        }
                    }
                } else {
                    // coll_from is always 1 for records saved here.
                    if (f.equals("coll_from")) {
                        map.put("coll_from", 1);
                    }

                    // Tag values are stored only when the form has category tags and coll_cate has
                    // a selection.
                    if (f.equals("coll_tagval") && hasCateTags) {

                        RecordInputModView recordView = viewBaseRoot.findViewWithTag("coll_cate");
                        if (recordView.getValue("select") != null) {
                            String nowKey = (String) recordView.getValue("select");
                            if (!getbindCateTagsValue(nowKey).equals("")) {
                                map.put("coll_tagval", getbindCateTagsValue(nowKey));
                            }
                        }


                    }
                }


            }


        } catch (JSONException e) {
            e.printStackTrace();
        }


        return map;

    }

    /**
     * Reads the tag inputs for category key nowKey and returns a JSON array of [category_id,
     * value] pairs for the filled ones, e.g. [["12","5"],["13","abc"]]. Categories with tags are
     * read as selects, the rest as inputs. No filled input still gives "[]"; only a JSON error
     * returns "", which the caller skips.
     */
    private String getbindCateTagsValue(String nowKey) {
        String CateValue = "";
        List<Object[]> list = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(project_Tpl_bindCateTags).getJSONArray(nowKey);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                String category_id = item.getString("category_id");
                String category_name = item.getString("category_name");
                String style = "";
                if (item.has("tags")) {
                    style = "select";

                } else {
                    style = "input";
                }


                RecordInputModView recordView = viewTagsRoot.findViewWithTag(category_id);

                Object recordViewValue = recordView.getValue(style);


                if (recordViewValue != null && !recordViewValue.equals("")) {

                    list.add(new Object[]{category_id, recordViewValue});
                }


            }

            CateValue = new Gson().toJson(list);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return CateValue;
    }

    /**
     * Fills the tag inputs of category key lCateTag from the record's coll_tagval pairs. A select
     * input gets the stored tag id as its tag and the matching tag_name as its text; a plain input
     * gets the value as text. It reads mRecord, so a record must be loaded, and it always returns
     * "".
     */
    private String setbindCateTagsValue(String lCateTag) {

        try {
            JSONArray array = new JSONObject(project_Tpl_bindCateTags).getJSONArray(lCateTag);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                String category_id = item.getString("category_id");
                String category_name = item.getString("category_name");

                RecordInputModView recordView = viewTagsRoot.findViewWithTag(category_id);

                EditText inputArea = (EditText) recordView.findViewById(R.id.inputArea);

                String oldCateTags = (String) mRecord.get("coll_tagval");

                if (oldCateTags != null && !oldCateTags.equals("")) {
                    List<Object[]> list = CommonUtils.fromJsonArray(oldCateTags, Object[].class);

                    for (int j = 0; j < list.size(); j++) {

                        String oldCategory_id = (String) list.get(j)[0];
                        Object oldCategory_value = list.get(j)[1];


                        if (category_id.equals(oldCategory_id)) {

                            if (item.has("tags")) {
                                inputArea.setTag(oldCategory_value);

                                String tags = item.getString("tags");


                                JSONArray tagsJSONArray = new JSONArray(tags);

                                for (int k = 0; k < tagsJSONArray.length(); k++) {
                                    String tag_id = tagsJSONArray.getJSONObject(k).getString("tag_id");
                                    String tag_name = tagsJSONArray.getJSONObject(k).getString("tag_name");
                                    if (tag_id.equals(oldCategory_value)) {
                                        inputArea.setText(tag_name);
                                    }

                                }

                            } else {
                                inputArea.setText(oldCategory_value + "");
                            }


                        }


                    }


                }


            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Builds the tag inputs for a category given as "key|label": a title showing the label, then
     * one input per entry of the template's tag config for that key. An entry with tags becomes a
     * select, any other entry free text, and each input is tagged with its category_id. The tags
     * area is replaced, and in check mode the stored values are filled in. A key missing from the
     * config throws before the area is touched, leaving it as it was.
     */
    private void bindCateTagsToViewMods(String cateString) {
        try {
            LinearLayout.LayoutParams parmasView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            parmasView.topMargin = DensityUtil.dp2px(RecordAddAndShowActivity.this, 5f);

            LinearLayout.LayoutParams parmasFlag = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout linearLayout = new LinearLayout(RecordAddAndShowActivity.this);
            linearLayout.setLayoutParams(parmasFlag);
            linearLayout.setOrientation(LinearLayout.VERTICAL);


            String nowKey = cateString.split("\\|")[0];
            String nowData = cateString.split("\\|")[1];
            JSONArray array = new JSONObject(project_Tpl_bindCateTags).getJSONArray(nowKey);


            View reView = LayoutInflater.from(RecordAddAndShowActivity.this).inflate(R.layout.bind_catetags_title, null);
            TextView title = (TextView) reView.findViewById(R.id.title);
            title.setText(nowData);

            linearLayout.addView(reView);

            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                String category_id = item.getString("category_id");
                String category_name = item.getString("category_name");
                String style = "";
                String tags = "";
                if (item.has("tags")) {
                    tags = item.getJSONArray("tags").toString();
                    style = "select";

                } else {
                    style = "input";
                }

                View tagInputView = new RecordInputModView(RecordAddAndShowActivity.this, TplId, "", style, category_name, "请输入", "", 0, 0, "", tags, "fromBindCateTags", "");
                tagInputView.setTag(category_id);

                linearLayout.addView(tagInputView);
            }


            viewTagsRoot.removeAllViews();
            viewTagsRoot.setLayoutParams(parmasView);
            viewTagsRoot.addView(linearLayout);

            if (Mode == config.CHECK_MODE) {
                setbindCateTagsValue(nowKey);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Subscribe
    public void onRecordModViewPostEvent(PostEvent event) throws AMapException {
        RecordInputModView recordRegionView = (RecordInputModView) viewBaseRoot.findViewWithTag("region_id");
        RecordInputModView recordAltitudeView = (RecordInputModView) viewBaseRoot.findViewWithTag("altitude_low");
        RecordInputModView recordLocationView = (RecordInputModView) viewBaseRoot.findViewWithTag("location");
        RecordInputModView recordLatlonView = (RecordInputModView) viewBaseRoot.findViewWithTag("latlon");

        switch (event.getMsg()) {
            // The event value is an index into selImageList; recognition runs only when an
            // identification view exists.
            case "longPressPic":
                int index = Integer.parseInt(event.getValue());
                if (recordIdentityViewModView != null) {
                    recordIdentityViewModView.changeLayout(0);
                    SyncUtil.getInstance(RecordAddAndShowActivity.this).startRecognize(selImageList.get(index).getPath(), RecordAddAndShowActivity.this, recordIdentityViewModView);
                }
                break;

            case "updateRecordInfoTextError":
                SyncUtil.getInstance(RecordAddAndShowActivity.this).SneakerError(RecordAddAndShowActivity.this, event.getValue(), 0, 0);
                break;

            // Closes the screen once the sync tasks report they are complete.
            case "AllSyncTaskCompelete":
                finish();
                break;


            // Keeps the raw results and their parsed list, which chooseRecognizeItem indexes
            // later.
            case "RecognizePicListSuccess":

                vRetrievalInfo = event.getJsonArray();
                recognizeBeanList = SyncUtil.getInstance(RecordAddAndShowActivity.this).getRecognizeBeanList(vRetrievalInfo);
                if (recordIdentityViewModView != null) {
                    SyncUtil.getInstance(RecordAddAndShowActivity.this).RecognizePicListSuccess(recognizeBeanList, vRetrievalInfo, recordIdentityViewModView);
                }

                break;
            case "RecognizePicListFail":
                if (recordIdentityViewModView != null) {
                    recordIdentityViewModView.changeLayout(1);
                    recordIdentityViewModView.noResult("暂无结果");
                }

                break;

            // Cancels the recognition upload by its request id.
            case "cancelRecognize":
                RxNoHttpUtils.cancel(Integer.valueOf(config.UPLOADPIC_TO_RECOGNIZE));
                break;

            // The chosen candidate becomes "latin|label|probability", e.g. "Abc def|Name|0.87",
            // and is applied with id "0" and level 0.
            case "chooseRecognizeItem":
                int chooseIndex = Integer.parseInt(event.getValue());
                String recordIdentification = "";
                String sLabel = (String) recognizeBeanList.get(chooseIndex).get("sLabel");
                recordIdentification = (String) recognizeBeanList.get(chooseIndex).get("sLatin") + "|" + sLabel + "|" + ((double) recognizeBeanList.get(chooseIndex).get("dProb"));

                if (recordIdentityViewModView != null) {
                    SyncUtil.getInstance(RecordAddAndShowActivity.this).IdentityUpdateMethod("0", 0, recordIdentification, null, recordIdentityViewModView);
                }

                break;

            // Typed text is searched as a species name with level -2. Speech text goes through
            // recognizeSpeech, which also fills the form.
            case "identifyFragmentEditWords":
                searchToFill(event.getValue(), -2);

                break;
            case "recognizeToFill":
                recognizeSpeech(event.getValue(), true);
                break;

            // The value is a position; remove(int) drops that entry, and the view is refreshed.
            case "delToUpdatePhotos":
                Log.d("SSSSDFSASAAAAAAAAAAA", event.getValue());
                selImageList.remove(Integer.parseInt(event.getValue()));
                if (recordPhotosModView != null) {
                    recordPhotosModView.setSelImageList(selImageList);
                }


                break;


            // In add mode nothing is saved yet, so the video and its cover are deleted at once. In
            // check mode the user confirms first; then the files are deleted, and the record's
            // videos column and media rows are rewritten from what is left.
            case "delToUpdateVideos":
                int delPos = Integer.parseInt(event.getValue());
                if (Mode == config.ADDNEW_MODE) {
                    FileUtil.deleteFile(selVideoList.get(delPos).filePath);
                    FileUtil.deleteFile(selVideoList.get(delPos).cover);
                    selVideoList.remove(delPos);
                    if (recordVideoModView != null) {
                        recordVideoModView.setSelList(selVideoList);
                    }
                    break;
                }
                new MaterialDialog.Builder(RecordAddAndShowActivity.this)
                        .title("提示").content("您确定删除该视频吗？删除后不可恢复")
                        .positiveText("确定")
                        .positiveColorRes(R.color.error_color)
                        .negativeColorRes(R.color.colorPrimary)
                        .negativeText("取消")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                                FileUtil.deleteFile(selVideoList.get(delPos).filePath);
                                FileUtil.deleteFile(selVideoList.get(delPos).cover);
                                selVideoList.remove(delPos);
                                recordVideoModView.setSelList(selVideoList);

                                ContentValues mainAfterValues = new ContentValues();
                                changeResourcePathAndRowId(recordVideoModView.getValue(), "videos", mainAfterValues, "resourceVideo");
                                recordDbAdapter.updateRecord("id", record_id, mainAfterValues);
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();


                break;


            // Same flow as for videos, applied to audio, which has no cover file.
            case "delToUpdateAudios":
                int delPos2 = Integer.parseInt(event.getValue());
                if (Mode == config.ADDNEW_MODE) {
                    FileUtil.deleteFile(selAudioList.get(delPos2).filePath);
                    selAudioList.remove(delPos2);
                    if (recordAudioModView != null) {
                        recordAudioModView.setSelList(selAudioList);
                    }
                    break;
                }
                new MaterialDialog.Builder(RecordAddAndShowActivity.this)
                        .title("提示").content("您确定删除该音频吗？删除后不可恢复")
                        .positiveText("确定")
                        .positiveColorRes(R.color.error_color)
                        .negativeColorRes(R.color.colorPrimary)
                        .negativeText("取消")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(final MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                                FileUtil.deleteFile(selAudioList.get(delPos2).filePath);
                                selAudioList.remove(delPos2);
                                recordAudioModView.setSelList(selAudioList);

                                ContentValues mainAfterValues = new ContentValues();
                                changeResourcePathAndRowId(recordAudioModView.getValue(), "audios", mainAfterValues, "resourceAudio");
                                recordDbAdapter.updateRecord("id", record_id, mainAfterValues);
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();


                break;

            // Looks up the region for the coordinate held in the latlon input's tag; parts that do
            // not parse become 0.0.
            case "updateRegionRefresh":

                if (recordRegionView != null && recordLatlonView != null) {
                    EditText EditGpsText = (EditText) recordLatlonView.findViewById(R.id.inputArea);
                    String latlonstring = (String) EditGpsText.getTag();

                    if (latlonstring != null) {

                        LatLng latLng = new LatLng(CommonUtils.convertToDouble(latlonstring.split(",")[0], 0.0), CommonUtils.convertToDouble(latlonstring.split(",")[1], 0.0));
                        recordRegionView.getAddressByLatlng(latLng);
                    }

                }
                break;

            // Copies one field from the project's last record. type is forced to 0 so fillRecord
            // does not skip the field, and copy-last mode with autocopy 1 makes copyFlag true.
            case "copyLastRecord":
                try {
                    String viewStyle = event.getViewStyle();
                    String field = event.getField();
                    String data = event.getData();
                    String defaultString = event.getDefaultValue();
                    JSONArray child = new JSONArray(event.getChild());
                    int type = 0;

                    Map<String, Object> lastRecord = null;

                    if (recordDbAdapter.getCount(projectId + "") > 0) {
                        int position = recordDbAdapter.getCount(projectId + "") - 1;
                        String limit = position + "," + 1;
                        lastRecord = recordDbAdapter.queryLastRecord("relative_project_id=?", projectId, null, limit);
                    }

                    if (lastRecord != null) {
                        int copyLast = config.COPYLASTRECORD_MODE;
                        int autoCopy = 1;
                        fillRecord(lastRecord, copyLast, type, viewStyle, field, data, defaultString, child, autoCopy);

                    } else {
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "没有上一篇");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                break;

            // Writes the altitude, then posts updateRegionRefresh so the region is looked up again
            // for the current coordinate.
            case "updateHeightAndRegion":

                if (recordAltitudeView != null) {
                    EditText editHeightText = (EditText) recordAltitudeView.findViewById(R.id.inputArea);
                    editHeightText.setText(event.getValue());
                }

                PostEvent postEvent = new PostEvent("updateRegionRefresh");
                EventBus.getDefault().post(postEvent);

                break;

            // The value is "mode|ruleId", and the old parts come as the event object. In check
            // mode, or with rule id 0, the given parts are shown joined without a separator.
            // Another id generates a number from that rule and binds the rule to the project when
            // the project has no rule or its rule no longer exists. In every case the input stays
            // non-editable and the number counts as automatic.
            case "updateCollectNumber":
                EditText inputArea = ((RecordInputModView) viewBaseRoot.findViewWithTag("coll_no")).findViewById(R.id.inputArea);


                int modeType = Integer.parseInt(event.getValue().split("\\|")[0]);
                List<CJHInfo> oldresultJson = (List<CJHInfo>) event.getObject();
                int newidentifyID = Integer.parseInt(event.getValue().split("\\|")[1]);


                if (modeType == config.CHECK_MODE) {
                    SepString = "";
                    SepFlag = false;
                    GlobalResItems.clear();
                    GlobalResItems.addAll(oldresultJson);
                    inputArea.setFocusable(false);
                    inputArea.setText(FormatCJH("old"));
                    inputArea.setTag(FormatCJHTag());
                } else {
                    inputArea.setFocusable(false);
                    // 0是旧的
                    if (newidentifyID == 0) {
                        SepString = "";
                        SepFlag = false;
                        GlobalResItems.clear();
                        GlobalResItems.addAll(oldresultJson);
                        inputArea.setText(FormatCJH("old"));
                        inputArea.setTag(FormatCJHTag());
                    } else {

                        inputArea.setText(getNewIdentifier(newidentifyID));
                        inputArea.setTag(FormatCJHTag());

                        projectDbAdapter = new ProjectDbAdapter(this);
                        projectDbAdapter.open();
                        if (BindIdentifierId == 0 || IdentifierDbAdapter.queryRecordById(BindIdentifierId) == null) {
                            projectDbAdapter.UpdateRecord("id", projectId, "bindIdentifier|" + newidentifyID);
                        }
                        projectDbAdapter.close();
                    }
                }
                isAutoCollNoMode = true;
                break;
            // Uses the first photo with a position in its EXIF data. The latlon input gets the
            // GCJ-02 pair as its tag and WGS-84 letters as its text, the region is looked up, and
            // the first date field gets the photo time unless that time is "0". Paths starting
            // with http are not read, and the loop stops after the first photo used.
            case "usePhotosLocation":
                if (recordPhotosModView == null) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "暂无图片可选用");
                } else {
                    String path = recordPhotosModView.getValue();

                    if (!path.equals("")) {
                        String[] photoListA = path.split(",");
                        boolean isGetLocation = false;
                        for (int photoIndex = 0; photoIndex < photoListA.length; photoIndex++) {

                            String image = photoListA[photoIndex];

                            LatLng photoGps = new LatLng(0.0, 0.0);
                            if (!image.startsWith("http")) {
                                photoGps = GetPhotoLocation.getPhotoLocation(image, RecordAddAndShowActivity.this);
                            }

                            if (photoGps.latitude != 0) {
                                BigDecimal bg = new BigDecimal(photoGps.latitude).setScale(6, BigDecimal.ROUND_HALF_UP);
                                BigDecimal bg1 = new BigDecimal(photoGps.longitude).setScale(6, BigDecimal.ROUND_HALF_UP);
                                photoGps = new LatLng(Double.parseDouble(bg.toString()), Double.parseDouble(bg1.toString()));
                            } else {
                                continue;
                            }


                            isGetLocation = true;

                            EditText latlonArea = (EditText) recordLatlonView.findViewById(R.id.inputArea);

                            double[] latlonGcl2 = GPSUtil.gps84_To_Gcj02(photoGps.latitude, photoGps.longitude);
                            String latlong = latlonGcl2[0] + "," + latlonGcl2[1];

                            latlonArea.setTag(latlong);
                            GPSUtil.latLetter = GPSUtil.lat_Letter(photoGps.latitude);
                            GPSUtil.lonLetter = GPSUtil.Lon_Letter(photoGps.longitude);
                            latlonArea.setText(GPSUtil.latLetter + "," + GPSUtil.lonLetter);

                            if (recordRegionView != null) {
                                recordRegionView.getAddressByLatlng(photoGps);
                                Log.d("wwwwwwwwww", "onRecordModViewPostEvent: ");
                            }


                            String time = GetPhotoLocation.getPhotoDatetime(image, RecordAddAndShowActivity.this);

                            // EXIF time text in yyyy:MM:dd HH:mm:ss form is turned into Unix
                            // seconds for setDateValue.
                            long photoTimestamp = DateUtil.dateToTimestamp(time, "yyyy:MM:dd HH:mm:ss") / 1000;
                            Log.d("jjjjjjjjjjjjjjjj", photoTimestamp + "");


                            try {

                                for (int i = 0; i < globalFieldsArray.length(); i++) {
                                    JSONObject fieldsItem = globalFieldsArray.getJSONObject(i);
                                    String f = fieldsItem.getString("f");
                                    int type = fieldsItem.getInt("type");
                                    String style = fieldsItem.getString("style");
                                    String defaultString = fieldsItem.getString("default");


                                    if (style.equals("date") && type != 2) {
                                        RecordInputModView dateRecordView = (RecordInputModView) viewBaseRoot.findViewWithTag(f);
                                        inputArea = (EditText) dateRecordView.findViewById(R.id.inputArea);
                                        if (!time.equals("0")) {
                                            setDateValue(defaultString, (int) photoTimestamp, inputArea);
                                        }

                                        break;
                                    }


                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        }

                        if (!isGetLocation) {
                            ToastUtil.getShortToastByString(Myapplication.getContext(), "所选图片获取不到坐标和时间");
                            return;
                        }

                        ToastUtil.getShortToastByString(Myapplication.getContext(), "已使用图片坐标和时间");


                    } else {
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "暂无图片可选用");
                    }
                }
                break;

            // The value starts with the new category id. The form is rebuilt for it, which drops
            // the values typed so far, and the location lookup runs again.
            case "updateNewCategory":
                String bindCateString = event.getValue();
                globalBindCateId = bindCateString.split("\\|")[0];

                updateNewCategoryView();

                RecordInputModView recordLocationViewNew = viewBaseRoot.findViewWithTag("latlon");
                if (recordLocationViewNew != null) {
                    recordLocationViewNew.getMyLocation();
                }
                break;

            // A location text from elsewhere fills the field only when the field is still empty.
            case "updateLocation":
                if (recordLocationView != null) {
                    EditText locationArea = (EditText) recordLocationView.findViewById(R.id.inputArea);
                    if (locationArea.getText().toString().equals("")) {
                        locationArea.setText(event.getValue());
                    }
                }
                break;

            // Rebuilds the tag inputs for the category given as "key|label".
            case "updateCateTags":
                String cateString = event.getValue();
                bindCateTagsToViewMods(cateString);
                break;

            default:
                break;

        }

    }


    /**
     * Shows the message with SyncUtil.SneakerError, as updateRecordInfoTextError events do.
     */
    private void addAndUpdateProjectInfoFail(String message) {
        SyncUtil.getInstance(RecordAddAndShowActivity.this).SneakerError(RecordAddAndShowActivity.this, message, 0, 0);
    }

    /**
     * Finds the speechList row for this template whose key parts all occur in the spoken text.
     * Parts are separated by "{$}" in speech_content and each one is matched as literal text. For
     * example, "{$}height{$}cm" gives parts "height,cm", and the text "height 30
     * cm" yields "height,cm", a full match of 2 parts. A row wins when its matched parts equal all
     * its parts and their count equals the largest count seen so far. maxlen also counts rows that
     * matched only partly, and a row with no parts wins only while nothing has matched. Returns
     * the index in the row list, or -1; with isRecognizeButton true it also fills the form.
     */
    public int recognizeSpeech(String sourceString, boolean isRecognizeButton) {
        int result = -1;
        if (sourceString.equals("")) {
            return result;
        }

        String targetString = sourceString;

        CommonDbAdapter mCommonDbAdapter = new CommonDbAdapter(RecordAddAndShowActivity.this, "speechList");
        List<Map<String, Object>> mList = mCommonDbAdapter.queryRecordListByWhere("speech_tpl=? ", new String[]{String.valueOf(TplId)});
        String speechRecordId = "";
        String speechParameters = "";
        int maxlen = 0;
        for (int i = 0; i < mList.size(); i++) {
            Map<String, Object> mmap = mList.get(i);
            String speech_content = (String) mmap.get("speech_content");
            String speech_id = (String) mmap.get("speech_id");
            String speech_parameters = (String) mmap.get("speech_parameters");
            // Key parts are the texts between {$} markers. Empty parts are dropped and the rest
            // joined by commas, so "{$}a{$}{$}b" gives "a,b".
            String[] speech_contentsA = speech_content.split("\\{\\$\\}");
            // 显示所有条件匹配

            StringBuilder NowValueBuilder = new StringBuilder();
            for (int j = 0; j < speech_contentsA.length; j++) {
                String item = speech_contentsA[j];
                if (item.equals("")) {
                    continue;
                }
                NowValueBuilder.append(item).append(",");
            }

            String nowvalue = NowValueBuilder.toString();
            if (nowvalue.length() > 0) {
                nowvalue = nowvalue.substring(0, nowvalue.length() - 1);
            }
            String[] nowvalueA = nowvalue.split(",");
            // 显示所有条件匹配
            StringBuilder nowvalueBuilder = new StringBuilder();
            for (int k = 0; k < nowvalueA.length; k++) {
                String item = nowvalueA[k];
                if (!item.equals("")) {
                    // Each part is quoted, so characters such as . or ( match literally. Every
                    // occurrence is recorded, so a part spoken twice is listed twice: "height
                    // height cm" gives "height,height,cm", three parts, which is not a full match
                    // for "height,cm".
                    Pattern r = Pattern.compile(Pattern.quote(item));
                    Matcher m = r.matcher(targetString);
                    while (m.find()) {
                        nowvalueBuilder.append(item).append(",");
                    }
                }

            }
            String result2 = nowvalueBuilder.toString();
            if (result2.length() > 0) {
                result2 = result2.substring(0, result2.length() - 1);


                int wordslen = result2.split(",").length;

                // maxlen rises before the comparison, so a row must tie or beat the best count so
                // far to win, and a later row with the same count replaces an earlier winner.
                if (maxlen < wordslen) {
                    maxlen = wordslen;
                }

                if (result2.equals(nowvalue) && wordslen == maxlen) {
                    result = i;
                    speechRecordId = result2;
                    speechParameters = speech_parameters;
                }
            } else {
                // A row with no key parts is a fallback that wins only while no row has matched
                // anything.
                if (nowvalue.equals("") && result2.equals("") && maxlen == 0) {
                    result = i;
                    speechParameters = speech_parameters;
                }
            }


        }

        Log.d("qqqqqqqqqqqq", speechRecordId + "|" + result + "|" + maxlen + "|" + speechParameters);

        // Without the button flag the caller only wants the index, and the form is left unchanged.
        if (!isRecognizeButton) {
            return result;
        }

        recognizeSpeechToFill(targetString, speechParameters, speechRecordId);

        return result;
    }

    /**
     * Splits the spoken text into values around the matched key parts and gives value i to field i
     * of the row's comma-joined parameters. With no key parts every field gets the whole text.
     * With one key part the text splits into the parts before and after it. With several, a
     * leading piece is kept when the first key is not at the start, followed by the text after
     * each key up to the next one; for "height 30 cm" with keys height and cm the pieces are " 30
     * " and "".
     */
    private void recognizeSpeechToFill(String targetString, String speechParameters, String speechRecordId) {
        String[] parametersA = speechParameters.split(",");
        String[] examplesA = speechRecordId.split(",");
        for (int i = 0; i < parametersA.length; i++) {

            int max = examplesA.length;
            List<String> pieces = new ArrayList<>();
            String examStr;
            if (speechRecordId.equals("")) {
                examStr = targetString;
            } else {
                for (int j = 0; j < max; j++) {
                    String thisexample = examplesA[j];
                    int index = targetString.indexOf(thisexample);
                    if (max == 1) {
                        String[] splitParts = targetString.split(Pattern.quote(thisexample));
                        if (splitParts.length > 1) {
                            pieces.add(splitParts[0]);
                            pieces.add(splitParts[1]);
                        } else {
                            pieces.add(splitParts[0]);
                        }
                    } else {
                        int next = j + 1;
                        if (next > max - 1) {
                            next = max - 1;
                        }

                        if (j == 0) {
                            if (index > 0) {
                                pieces.add(targetString.substring(0, index));

                                pieces.add(subStringTarget(targetString, thisexample, examplesA[1]));
                            } else {
                                pieces.add(subStringTarget(targetString, thisexample, examplesA[next]));
                            }

                        } else {

                            pieces.add(subStringTarget(targetString, thisexample, examplesA[next]));

                        }

                    }
                }
                examStr = pieces.get(i);
            }

            // A parameter naming an ident field runs a species search with level -1 instead of
            // filling an input.
            if (parametersA[i].contains("ident")) {
                searchToFill(examStr, -1);
            } else {
                RecordInputModView inputModView = viewBaseRoot.findViewWithTag(parametersA[i]);
                // Number fields accept spoken Chinese numerals: 两 is replaced by 二, and the text
                // is converted to an integer by CommonUtils.chineseNumber2Int.
                if (checkIsNumberType(parametersA[i]) && !CommonUtils.isNumber(examStr)) {
                    if (examStr.contains("两")) {
                        examStr = examStr.replace("两", "二");
                    }
                    examStr = String.valueOf(CommonUtils.chineseNumber2Int(examStr));
                }

                if (inputModView != null) {
                    inputModView.setInputValue(examStr);
                }

            }


        }
    }

    /**
     * Looks up at most 9 species whose cnname column contains content (limit "0,9"). With a hit,
     * the top candidate becomes the identification and all candidates are passed along. Without
     * one, the text itself is stored as a manual identification by the current user with today's
     * date and "|content|-1" as label, and the label is hidden. level is passed through unchanged:
     * -2 for typed text, -1 for speech.
     */
    private void searchToFill(String content, int level) {
        String userid = UserPreference.getInstance().getString("userid", null);
        String mytruename = UserPreference.getInstance().getString("usertruename", null);
        String myusername = UserPreference.getInstance().getString("username", null);
        String nowusername = (mytruename != null && !mytruename.equals("")) ? mytruename : myusername;

        String TIME = DateUtil.GetcueDate(System.currentTimeMillis(), DateUtil.FORMAT_YMD);

        SpeciesAdapter mySpeciesAdapter = new SpeciesAdapter(RecordAddAndShowActivity.this);
        List<Map<String, Object>> mapList = new ArrayList<>();

        mapList.addAll(mySpeciesAdapter.queryRecordByLike("cnname like ?", null, "0,9", new String[]{"%" + content + "%"}));


        recognizeBeanList = SyncUtil.getInstance(RecordAddAndShowActivity.this).getNewRecognizeBeanList(mapList);
        if (mapList.size() > 0) {
            Map<String, Object> topMap = recognizeBeanList.get(0);
            String sLabel = (String) topMap.get("sLabel");
            String recordIdentification = (String) topMap.get("sLatin") + "|" + sLabel + "|" + ((double) topMap.get("dProb"));
            SyncUtil.getInstance(RecordAddAndShowActivity.this).IdentityUpdateMethod("0", level, recordIdentification, recognizeBeanList, recordIdentityViewModView);
        } else {
            recordIdentityViewModView.updateIdentView("0", level, userid, nowusername, TIME, "1", "0", "0", "|" + content + "|" + "-1");
            recordIdentityViewModView.hideLabel();
        }


    }

    /**
     * True when any field with that key has style number.
     */
    private boolean checkIsNumberType(String checkField) {
        boolean isNumberType = false;
        try {

            for (int i = 0; i < globalFieldsArray.length(); i++) {
                JSONObject fieldsItem = globalFieldsArray.getJSONObject(i);
                String f = fieldsItem.getString("f");
                String style = fieldsItem.getString("style");

                if (f.equals(checkField) && style.equals("number")) {
                    isNumberType = true;
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isNumberType;
    }

    /**
     * Returns the text after begin up to end, so "a1b2" with a and b gives "1". When begin and end
     * are found at the same index, as when they are the same string, it returns everything after
     * begin. A missing begin or end is reported on standard output before the substring is taken.
     */
    public static String subStringTarget(String targetStr, String begin, String end) {
        int bIndex = targetStr.indexOf(begin);
        int eIndex = targetStr.indexOf(end);
        int length = targetStr.length();

        if (bIndex < 0) {
            System.out.println("字符串 :---->" + targetStr + "<---- 中不存在 " + begin + ", 无法截取目标字符串");
        }
        if (eIndex < 0) {
            System.out.println("字符串 :---->" + targetStr + "<---- 中不存在 " + end + ", 无法截取目标字符串");
        }

        if (bIndex == eIndex) {
            return targetStr.substring(bIndex + begin.length());
        } else {
            String tabTargetStr = targetStr.substring(bIndex, eIndex);
            return tabTargetStr.substring(begin.length());
        }

    }

    /**
     * Asks before removing a collector. On confirm, the entry at position leaves the list and
     * LabelText leaves the name index, but only when that name is in the index.
     */
    public void checkDelLabel(String LabelText, final int position) {

        new MaterialDialog.Builder(this)
                .title(null).content("确定删除采集人 “" + LabelText + "” 吗？")
                .positiveText("删除").negativeColorRes(R.color.dark_text2).negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (labels.has(LabelText)) {
                            LabelarticleList.remove(position);
                            initTagFlowLayout();
                            labels.remove(LabelText);

                        }
                    }
                })
                .show();
    }

    /**
     * Refreshes the member view from the current collector list; the member view must exist.
     */
    private void initTagFlowLayout() {
        RecordMemberModView recordMemberModView = viewBaseRoot.findViewById(IDRECORDMEMBER);
        recordMemberModView.initTagFlowLayout(LabelarticleList);
    }

    /**
     * Empty scroll and keyboard callbacks required by the interfaces this activity implements.
     */
    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    @Override
    public void onSoftInputChanged(int height) {

    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
    }

    /**
     * Handles results from the pickers and sub-screens. Several branches test resultCode rather
     * than requestCode, so the constant a screen returns decides the branch. Each branch is tested
     * independently, so more than one may run for a single result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked collector is saved to the remembered list if not already there, and added to
        // the form unless the name is already shown. Only the first person goes into the
        // remembered list and the name index, while the whole returned list is added to the form.
        if (resultCode == ADDRECORDMEMBER && data != null) {
            List<PersonnelType> personnel_list = (List<PersonnelType>) data.getSerializableExtra("Personnel_list");
            Personnelbean personnel = new Personnelbean(personnel_list.get(0).getId(), personnel_list.get(0).getTruename(), personnel_list.get(0).getNickname(), personnel_list.get(0).getPhone(), personnel_list.get(0).getUnit());
            if (dataSave.getDataList("collectPersonnel") != null && dataSave.getDataList("collectPersonnel").size() > 0) {
                try {
                    PersonnelS = dataSave.fromJsonArray(dataSave.getJson("collectPersonnel"), Personnelbean.class);
                    if (PersonnelS.contains(personnel) == false) {
                        PersonnelS.add(personnel);
                        dataSave.setDataList("collectPersonnel", PersonnelS);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                PersonnelS = new ArrayList<Personnelbean>();
                PersonnelS.add(personnel);
                dataSave.setDataList("collectPersonnel", PersonnelS);
            }
            try {
                if (labels.has(personnel_list.get(0).getTruename())) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "不能重复添加");
                } else {
                    labels.put(personnel_list.get(0).getTruename(), personnel_list.get(0).getId());
                    LabelarticleList.addAll(personnel_list);
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "您新增了采集人：" + personnel_list.get(0).getTruename());
                    initTagFlowLayout();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Request 10245 returns a picked point in GCJ-02. The text shows it as WGS-84 letters, the
        // tag keeps the GCJ-02 pair written "lat ,lon", and the region is looked up for the point.
        if (data != null && requestCode == 10245) {
            //最后选择位置的展示
            Bundle locationBundle = data.getExtras();
            double mMyBackLongitude = locationBundle.getDouble("mMyBackLongitude");
            double mMyBackLatitude = locationBundle.getDouble("mMyBackLatitude");
            String mMyBackDesc = locationBundle.getString("mMyBackDesc");
            double[] latlongWGS = GPSUtil.gcj02_To_Gps84(mMyBackLatitude, mMyBackLongitude);
            String latwgs = GPSUtil.lat_Letter(latlongWGS[0]);
            String lonwgs = GPSUtil.Lon_Letter(latlongWGS[1]);

            RecordInputModView recordView = viewBaseRoot.findViewWithTag("latlon");

            if (recordView != null) {
                EditText inputArea = (EditText) recordView.findViewById(R.id.inputArea);
                inputArea.setText(latwgs + "," + lonwgs);
                inputArea.setTag(mMyBackLatitude + " ," + mMyBackLongitude);
            }
            RecordInputModView recordRegionView = viewBaseRoot.findViewWithTag("region_id");
            if (recordRegionView != null) {
                try {
                    recordRegionView.getAddressByLatlng(new LatLng(mMyBackLatitude, mMyBackLongitude));
                } catch (AMapException e) {
                    e.printStackTrace();
                }
            }
        }

        // Identification levels 2, 3 and 4 take their id from the family, genus or species extra;
        // any other level uses id "0".
        if (resultCode == IDENTIFY && data != null) {
            String identText = data.getStringExtra("identText");
            int identLevel = data.getIntExtra("identLevel", 0);
            String identId = "";
            if (identLevel == 3) {
                // 属
                identId = data.getStringExtra("Genus_id");
            } else if (identLevel == 2) {
                // 科
                identId = data.getStringExtra("Family_id");
            } else if (identLevel == 4) {
                // 种
                identId = data.getStringExtra("Species_id");
            } else {
                identId = "0";
            }
            SyncUtil.getInstance(RecordAddAndShowActivity.this).IdentityUpdateMethod(identId, identLevel, identText, new ArrayList<>(), recordIdentityViewModView);
        }

        // A chosen region shows its text and keeps its ids in the tag.
        if (resultCode == CHOOSEREGION && data != null) {
            //最后选择区域的展示
            String regionText = data.getStringExtra("regionText");
            String regionIds = data.getStringExtra("regionIds");

            RecordInputModView recordView = viewBaseRoot.findViewWithTag("region_id");

            if (recordView != null) {
                EditText inputArea = (EditText) recordView.findViewById(R.id.inputArea);
                inputArea.setText(regionText);
                inputArea.setTag(regionIds);
            }

        }

        // Picker results append to the current selection: CHOOSE_REQUEST gallery, 909 camera, 9987 video,
        // 9988 audio. Passing the current size as sourceSize limits automatic recognition to the
        // first batch.
        if (data != null && resultCode == RESULT_OK) {
            // 图片、视频、音频选择结果回调
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    takeAndChoosePhotosEvent(DataUtil.parseLocalMediaImageItems(selectList), selImageList.size());
                    break;
                case 909:
                    takeAndChoosePhotosEvent(DataUtil.parseLocalMediaImageItems(selectList), selImageList.size());
                    break;
                case 9987:
                    takeAndChooseVideoEvent(DataUtil.parseLocalMediaVideoItems(selectList));
                    Log.d("0000000000000000", "CHOOSE_REQUEST_TYPE_VIDEO: ");
                    break;
                case 9988:
                    takeAndChooseAudioEvent(DataUtil.parseLocalMediaAudioItems(selectList));
                    Log.d("0000000000000000", "CHOOSE_REQUEST_TYPE_AUDIO: ");
                    break;
            }
        } else {
            // Cancelled video or audio picks are only logged.
            switch (requestCode) {
                case 9987:
                    Log.d("1111111111111111", "CHOOSE_REQUEST_TYPE_VIDEO: ");
                    break;
                case 9988:
                    Log.d("1111111111111111", "CHOOSE_REQUEST_TYPE_AUDIO: ");
                    break;
            }
        }

        // The preview screen returns the edited photo list, which replaces the selection. The view
        // is refreshed even when the list is now empty.
        if (resultCode == 1005 && data != null) {// 预览的回调
            if (requestCode == REQUEST_CODE_PREVIEW) {
                ArrayList<ImageItem> mImageList = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
                //替换最终图片资源
                selImageList.clear();
                selImageList.addAll(mImageList);
                if (recordPhotosModView != null) {
                    if (selImageList.size() > 0) {
                        recordPhotosModView.setSelImageList(selImageList);
                    }
                    recordPhotosModView.setSelImageList(selImageList);
                }

            }
        }

        // Scan results. A collector code "id@|@name", e.g. "15@|@Name", adds collector 15 unless
        // the name is already present, and anything without @|@ is rejected. A collection-number
        // scan puts the text in coll_no, makes it editable and switches to manual numbering.
        if (resultCode == config.RESULT_SCAN_OK) {
            String str = data.getExtras().getString("qr_scan_result", "");
            if (requestCode == config.REQUEST_SCAN_CODE_COLL_MEMBER) {
                try {
                    if (str.split("@\\|@").length > 1) {
                        if (labels.has(str.split("@\\|@")[1])) {
                            ToastUtil.getShortToastByString(Myapplication.getContext(), "不能重复添加");
                        } else {
                            labels.put(str.split("@\\|@")[1], str.split("@\\|@")[0]);
                            PersonnelType personnel = new PersonnelType(Integer.parseInt(str.split("@\\|@")[0]), str.split("@\\|@")[1]);
                            LabelarticleList.add(personnel);
                            ToastUtil.getShortToastByString(Myapplication.getContext(), "您新增了采集人：" + str.split("@\\|@")[1]);
                            initTagFlowLayout();
                        }

                    } else {
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "不是有效二维码哦");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (requestCode == config.REQUEST_SCAN_CODE_COLL_NO) {
                RecordInputModView recordView = viewBaseRoot.findViewWithTag("coll_no");
                EditText inputArea = (EditText) recordView.findViewById(R.id.inputArea);
                inputArea.setText(str);
                inputArea.setFocusable(true);
                inputArea.setFocusableInTouchMode(true);
                inputArea.requestFocus();
                inputArea.findFocus();
                inputArea.setSelection(str.length());
                isAutoCollNoMode = false;
            }


        }

        // The collection-number editor returns either stored parts or a rule id. Stored parts
        // (result code CHECK_MODE, or rule id 0) are shown joined with their separator. A rule id
        // generates a new number and binds the rule to the project when the project has none or
        // its rule is gone. In both cases the input becomes non-editable and numbering automatic.
        if (data != null && requestCode == config.REQUEST_EDIT_COLL_NO) {
            RecordInputModView recordView = viewBaseRoot.findViewWithTag("coll_no");

            EditText inputArea = (EditText) recordView.findViewById(R.id.inputArea);

            if (resultCode == config.CHECK_MODE) {
                SepString = data.getStringExtra("coll_auto_no_sep");
                SepFlag = SepString.equals("") ? false : true;
                GlobalResItems.clear();
                GlobalResItems.addAll(CommonUtils.fromJsonArray(data.getStringExtra("coll_auto_no"), CJHInfo.class));
                inputArea.setFocusable(false);
                inputArea.setText(FormatCJH("old"));
                inputArea.setTag(FormatCJHTag());
            } else {
                // 在这里判断用新的还是老的
                int newBindIdentifierId = data.getIntExtra("IdentifierId", 0);

                inputArea.setFocusable(false);
                if (newBindIdentifierId == 0) {
                    SepString = data.getStringExtra("coll_auto_no_sep");
                    SepFlag = SepString.equals("") ? false : true;
                    GlobalResItems.clear();
                    GlobalResItems.addAll(CommonUtils.fromJsonArray(data.getStringExtra("coll_auto_no"), CJHInfo.class));
                    inputArea.setText(FormatCJH("old"));
                    inputArea.setTag(FormatCJHTag());
                } else {
                    Log.d("ppppppppppppp", "o:" + BindIdentifierId + "|" + newBindIdentifierId + "|" + getNewIdentifier(newBindIdentifierId));
                    inputArea.setText(getNewIdentifier(newBindIdentifierId));

                    inputArea.setTag(FormatCJHTag());

                    projectDbAdapter = new ProjectDbAdapter(this);
                    projectDbAdapter.open();
                    if (BindIdentifierId == 0 || IdentifierDbAdapter.queryRecordById(BindIdentifierId) == null) {
                        projectDbAdapter.UpdateRecord("id", projectId, "bindIdentifier|" + newBindIdentifierId);
                    }
                    projectDbAdapter.close();


                }


            }
            isAutoCollNoMode = true;
        }


    }


    /**
     * Adds only the first picked video, then compresses it in the background under a wait dialog.
     * The compressor returns the list index it was given, which is the new last position, together
     * with the new path, cover and size; these replace that entry on the main thread.
     */
    private void takeAndChooseVideoEvent(ArrayList<VideoItem> videoItems) {
        if (videoItems != null) {
            VideoItem videoItem = videoItems.get(0);
            selVideoList.add(videoItem);
            recordVideoModView.setSelList(selVideoList);
            String localFile = videoItem.filePath;
            WaitDialog.show(this, "视频处理中").setTheme(DialogSettings.THEME.DARK);
            SyncUtil.getInstance(RecordAddAndShowActivity.this).ComPressVideo(RecordAddAndShowActivity.this, localFile, recordVideoModView.getSelList().size() - 1, new AsyncCompressResult<Map<String, Object>>() {
                @Override
                public void returnResult(Map<String, Object> result) {
                    CommonUtils.runOnUiThread(() -> {
                        int compressVideoIndex = (int) result.get("compressVideoIndex");
                        String compressVideoPath = (String) result.get("compressVideoPath");
                        String compressVideoCover = (String) result.get("compressVideoCover");

                        int compressVideoWidth = (int) result.get("compressVideoWidth");
                        int compressVideoHeight = (int) result.get("compressVideoHeight");

                        VideoItem videoItem2 = selVideoList.get(compressVideoIndex);

                        videoItem2.setFilePath(compressVideoPath);
                        videoItem2.setCover(compressVideoCover);
                        videoItem2.setWidth(compressVideoWidth);
                        videoItem2.setHeight(compressVideoHeight);
                        videoItem2.setCompressed(true);

                        selVideoList.set(compressVideoIndex, videoItem2);
                        recordVideoModView.setSelList(selVideoList);
                        WaitDialog.dismiss();
                    });
                }
            });
        }
    }

    /**
     * Adds every picked audio item but converts only the first one into a timestamped mp3 in the
     * converter folder. The conversion is skipped when the folder cannot be created.
     */
    private void takeAndChooseAudioEvent(ArrayList<AudioItem> audioItems) {
        if (audioItems != null) {
            AudioItem audioItem = audioItems.get(0);
            selAudioList.addAll(audioItems);
            recordAudioModView.setSelList(selAudioList);
            String localFile = audioItem.filePath;

            File mp3FileDir = new File(config.defaultAudioConverterPath);
            if (FileUtil.initDirectory(config.defaultAudioConverterPath)) {
                startConverterMP3(localFile, new File(mp3FileDir, "converter" + System.currentTimeMillis() + ".mp3").getAbsolutePath());
            }

        }
    }

    /**
     * Copies the picked file to mp3FilePath and converts that copy to MP3 under a wait dialog. On
     * success the last list entry points at the converted file; on failure it points at the copy.
     * Either way the dialog closes once the callback runs.
     */
    private void startConverterMP3(String aacFilePath, String mp3FilePath) {
        WaitDialog.show(this, "音频处理中").setTheme(DialogSettings.THEME.DARK);
        FileUtil.copy(aacFilePath, mp3FilePath);
        File mp3File = new File(mp3FilePath);
        IConvertCallback callback = new IConvertCallback() {
            @Override
            public void onSuccess(File convertedFile) {
                AudioItem audioItem2 = selAudioList.get(recordAudioModView.getSelList().size() - 1);
                audioItem2.setFilePath(convertedFile.getAbsolutePath());
                selAudioList.set(recordAudioModView.getSelList().size() - 1, audioItem2);
                recordAudioModView.setSelList(selAudioList);
                WaitDialog.dismiss();
            }

            @Override
            public void onFailure(Exception error) {
                AudioItem audioItem2 = selAudioList.get(recordAudioModView.getSelList().size() - 1);
                audioItem2.setFilePath(mp3FilePath);
                selAudioList.set(recordAudioModView.getSelList().size() - 1, audioItem2);
                recordAudioModView.setSelList(selAudioList);
                WaitDialog.dismiss();
            }
        };
        AndroidAudioConverter.with(this)
                .setFile(mp3File)
                .setFormat(AudioFormat.MP3)
                .setCallback(callback)
                .convert();
    }


    /**
     * Appends photos and refreshes the photo view; nothing happens without a photos field.
     * Recognition of the first photo starts 230 ms later only when sourceSize is 0, the screen is
     * in add mode and no identification is set yet. With no photos, the identification view
     * returns to layout 1.
     */
    private void takeAndChoosePhotosEvent(ArrayList<ImageItem> images, int sourceSize) {
        if (recordPhotosModView != null) {
            if (images != null) {

                selImageList.addAll(images);
                if (selImageList.size() > 0) {
                    recordPhotosModView.setSelImageList(selImageList);

                    if (sourceSize == 0 && Mode == config.ADDNEW_MODE) {

                        new Handler().postDelayed(new Runnable() {
                            public void run() {

                                if (recordIdentityViewModView != null && recordIdentityViewModView.getValue().equals("")) {
                                    recordIdentityViewModView.changeLayout(0);
                                    SyncUtil.getInstance(RecordAddAndShowActivity.this).startRecognize(selImageList.get(0).path, RecordAddAndShowActivity.this, recordIdentityViewModView);

                                }
                            }
                        }, 230);
                    }

                } else {
                    if (recordIdentityViewModView != null) {
                        recordIdentityViewModView.changeLayout(1);
                    }

                }
            } else {
                if (recordIdentityViewModView != null) {
                    recordIdentityViewModView.changeLayout(1);
                }

            }

        }
    }

    /**
     * Rebuilds the field list for globalBindCateId, then every input, dropping the values
     * currently in the form.
     */
    private void updateNewCategoryView() {
        globalFieldsArray = getNewGlobalFieldsArray(project_Tpl_fields, globalBindCateId);
        Log.d("qqqqqqqqqqqqqqqq", String.valueOf(globalFieldsArray));
        fieldsToViewMods();
    }

    /**
     * Returns the template fields; only the template with id 73 is filtered, using its association
     * settings. The field named by association_key gets bindCate as its default, fields outside
     * association_fields are kept, and each field named in the chosen entry list is added once per
     * matching entry element. Fields are parsed fresh from the template text on each call, so the
     * req and default changes never reach the stored template.
     */
    private JSONArray getNewGlobalFieldsArray(String project_Tpl_fields, String bindCate) {

        JSONArray newGlobalFieldsArray = new JSONArray();

        try {
            JSONObject responseObj = getAssociationTpl();

            JSONArray fieldsArray = new JSONArray(project_Tpl_fields);


            if (TplId == 73) {

                JSONArray association_data = new JSONArray((String) responseObj.get("association_data"));
                Log.d("EEEEEEEEEEEEEuuu", String.valueOf(association_data));

                // bindCate is an index into association_data, so "1" selects its second element.
                JSONObject selObj = (JSONObject) association_data.get(Integer.parseInt(bindCate));


                JSONArray sel_RequiredItemsArray = selObj.getJSONArray("entry");


                String association_key = (String) responseObj.get("association_key");

                List<String> association_fields = com.alibaba.fastjson.JSONArray.parseArray((String) responseObj.get("association_fields"), String.class);

                Log.d("tttttttttttuuus", new Gson().toJson(association_fields));


                JSONArray sel_entry = selObj.getJSONArray("entry");
                // A should value of JSON null, which reads as the text "null", means there is no
                // should list.
                JSONArray sel_should = (String.valueOf(selObj.get("should")).equals("null") ? null : selObj.getJSONArray("should"));


                for (int i = 0; i < fieldsArray.length(); i++) {
                    JSONObject fieldItem = fieldsArray.getJSONObject(i);
                    String f = fieldItem.getString("f");
                    String default2 = fieldItem.getString("default");

                    if (f.equals(association_key)) {
                        fieldItem.put("default", bindCate);
                        newGlobalFieldsArray.put(fieldItem);
                    } else {
                        if (!association_fields.contains(f)) {
                            newGlobalFieldsArray.put(fieldItem);
                        }
                        for (int j = 0; j < sel_entry.length(); j++) {
                            String sel_entry_item = sel_entry.getString(j);
                            if (f.equals(sel_entry_item)) {

                                // Without a should list, every entry field gets req 2, because the
                                // array searched is the entry list itself. With one, entry fields
                                // also listed in should get req 1, and the rest keep their
                                // template req.
                                if (sel_should == null) {
                                    outer1:
                                    for (int k = 0; k < sel_RequiredItemsArray.length(); k++) {
                                        if (sel_RequiredItemsArray.get(k).equals(sel_entry_item)) {
                                            fieldItem.put("req", 2);
                                            break outer1;
                                        }
                                    }

                                } else {
                                    outer2:
                                    for (int k = 0; k < sel_should.length(); k++) {
                                        if (sel_should.get(k).equals(sel_entry_item)) {
                                            fieldItem.put("req", 1);
                                            break outer2;
                                        }
                                    }
                                }

                                newGlobalFieldsArray.put(fieldItem);

                            }

                        }

                    }
                }

            } else {
                newGlobalFieldsArray = fieldsArray;
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return newGlobalFieldsArray;

    }


    /**
     * Reads the first setting row whose module is AssociationTpl and returns the first object of
     * the JSON array in its value; a JSON error returns an empty object.
     */
    private JSONObject getAssociationTpl() {
        String moduleTag = "AssociationTpl";
        CommonDbAdapter comDbAdapter = new CommonDbAdapter(RecordAddAndShowActivity.this, "setting");
        List<Map<String, Object>> setting = comDbAdapter.queryRecordListByWhere("module=?", new String[]{moduleTag});
        JSONObject responseObj = new JSONObject();
        try {
            responseObj = new JSONArray((String) setting.get(0).get("value")).getJSONObject(0);
            Log.d("EEEEEEEEEEEEE", String.valueOf(responseObj));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return responseObj;
    }

    /**
     * On every touch down, hides the keyboard when the focused view is a text input and the touch
     * lies outside it, then lets normal dispatch continue.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();

            if (isShouldHideKeyboard(v, ev)) {
                InputMethodManager imm =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(
                        v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Compares the touch point with the focused input's bounds in window coordinates; points
     * exactly on an edge count as outside. Returns false for a null or non-text view.
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        boolean ret = false;
        if (v != null && (v instanceof EditText)) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0],
                    top = location[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // 点击的是输入框区域时保留键盘
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                ret = false;
            } else {
                ret = true;
            }

        }
        return ret;
    }

    /**
     * In add mode with any photo, video or audio selected, asks before leaving. On confirm it
     * deletes compressed videos with their covers and every selected audio file, then closes.
     * Otherwise an open upload popup handles back itself, and only when neither applies does the
     * default back action run.
     */
    @Override
    public void onBackPressedSupport() {


        if ((recordVideoModView != null && recordVideoModView.getSelList().size() > 0) || (recordAudioModView != null && recordAudioModView.getSelList().size() > 0) || (recordPhotosModView != null && recordPhotosModView.getSelList().size() > 0)) {
            if (Mode == config.ADDNEW_MODE) {

                new MaterialDialog.Builder(RecordAddAndShowActivity.this)
                        .title("提示").content("您确定不保存吗？")
                        .positiveText("确定")
                        .positiveColorRes(R.color.error_color)
                        .negativeColorRes(R.color.colorPrimary)
                        .negativeText("取消")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();

                                if (recordVideoModView != null) {
                                    for (int i = 0; i < recordVideoModView.getSelList().size(); i++) {
                                        if (selVideoList.get(i).isCompressed) {
                                            FileUtil.deleteFile(selVideoList.get(i).filePath);
                                            FileUtil.deleteFile(selVideoList.get(i).cover);
                                        }
                                    }
                                }


                                if (recordAudioModView != null) {
                                    for (int i = 0; i < recordAudioModView.getSelList().size(); i++) {
                                        FileUtil.deleteFile(selAudioList.get(i).filePath);
                                    }
                                }
                                finish();
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                return;
            }
        }
        if (createUploadPopup != null && createUploadPopup.isShowing()) {
            Log.d("jjjjjjjjjjjjjjjjjjj", "onBackPressedSupport: " + createUploadPopup.isShowing());
            createUploadPopup.checkBack();
            return;
        }

        super.onBackPressedSupport();
    }

    /**
     * Recomputes one media column of the current row. A non-empty value goes through
     * GetPathAndRowid in check mode against the stored list. An empty value unlinks every media
     * row of the record through SyncUtil.deleteRelativeSyncId, deletes those rows and clears the
     * column. mRecord is reloaded first, so addTime and the old list come from the database.
     */
    private void changeResourcePathAndRowId(String value2, String field, ContentValues mainAfterValues, String mediaTableName) {
        mRecord = recordDbAdapter.queryRecordById(record_id);
        String addTime = (String) mRecord.get("addTime");
        String oldList = (String) mRecord.get(field);
        if (!value2.equals("")) {
            mainAfterValues.put(field, GetPathAndRowid(config.CHECK_MODE, value2, oldList, Long.parseLong(addTime), mediaTableName));
        } else {
            // 删除关联的资源文件
            String nowRowID = ((int) mRecord.get("id")) + "_" + mRecord.get("addTime");
            String nowProjectString = mProjectRecord.getSyncId();
            // The record key nowRowID is "id_addTime", e.g. "12_1600000000", the same key
            // GetPathAndRowid writes into rel_record_sync_ids.
            SyncUtil.getInstance(RecordAddAndShowActivity.this).deleteRelativeSyncId(RecordAddAndShowActivity.this, "rel_record_sync_ids", nowRowID, nowProjectString, mediaTableName);
            CommonDbAdapter mediaDbAdapter = new CommonDbAdapter(RecordAddAndShowActivity.this, mediaTableName);
            mediaDbAdapter.delete("rel_record_sync_ids = ?", new String[]{nowRowID});
            mainAfterValues.put(field, "");
        }
    }

    /**
     * Validates and saves the form. Add mode inserts the row, updates the project's record count
     * and advances an automatic collection number, then writes the media rows and media columns,
     * which need the new record_id for their links. Check mode writes the changed values, media
     * included, into the existing row. isBack closes the screen; otherwise the screen stays on the
     * saved row in check mode.
     */
    private void checkSaveInfo(boolean isBack) {

        if (!checkRequiredItems()) {
            // Only the first missing title is named. notSaveFlag and the toolbar button are reset
            // so the user can try again.
            String needSth = RequiredItemsTitle.size() > 0 ? "【" + RequiredItemsTitle.get(0) + "】" : "";

            ToastUtil.getShortToastByString(Myapplication.getContext(), "请先补全必填项" + needSth);

            notSaveFlag = true;

            View rightView2 = Ctoolbar.getRightView2();
            rightView2.setClickable(true);
            return;
        }

        WaitDialog.show(this, "保存中").setTheme(DialogSettings.THEME.DARK);
        // A collection number already used by another row stops the save.
        if (checkHasSameCollNo()) {
            WaitDialog.dismiss();
            ToastUtil.getShortToastByString(Myapplication.getContext(), "采集号已被使用");
            notSaveFlag = true;

            return;
        }

        // The same timestamp becomes the new row's addTime and the addTime part of its media
        // links, so both keys agree.
        addTime = DateUtil.getUnixCurrentTimeMillis();
        Map<String, Object> map = getItemsValues();
        ContentValues mainAfterValues = new ContentValues(map.size());
        String mPhotosValue = "";
        String mVideoValue = "";
        String mAudioValue = "";

        String photosName = "";
        String videoName = "";
        String audioName = "";

        Iterator iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();
            Object val = entry.getValue();


            // Media columns are recognised by names containing photos, videos or audios. In check
            // mode their new value is worked out now; in add mode they are left out of the insert
            // and written after it, once record_id exists.
            if (key.contains("photos")) {
                mPhotosValue = (String) val;
                if (Mode == config.CHECK_MODE) {
                    changeResourcePathAndRowId(mPhotosValue, key, mainAfterValues, "normalpic");
                }
                photosName = key;

            } else if (key.contains("videos")) {
                mVideoValue = (String) val;
                if (Mode == config.CHECK_MODE) {
                    changeResourcePathAndRowId(mVideoValue, key, mainAfterValues, "resourceVideo");
                }
                videoName = key;

            } else if (key.contains("audios")) {
                mAudioValue = (String) val;
                if (Mode == config.CHECK_MODE) {
                    changeResourcePathAndRowId(mAudioValue, key, mainAfterValues, "resourceAudio");
                }
                audioName = key;
            } else {
                // 保存
                mainAfterValues.put(key, String.valueOf(val));
            }

        }


        if (Mode == config.ADDNEW_MODE) {
            mainAfterValues.put("relative_project_id", projectId);
            mainAfterValues.put("addTime", addTime);
            record_id = (int) recordDbAdapter.createRecord(mainAfterValues);

            // 重置记录数量
            projectDbAdapter = new ProjectDbAdapter(RecordAddAndShowActivity.this);
            projectDbAdapter.open();

            // The project row is re-read unless projectId is the default 9999, and its bound rule
            // becomes the one used for numbering.
            if (projectId != 9999) {
                mProjectRecord = projectDbAdapter.queryRecordById(projectId);
            }

            // The project's recordNums is set by counting its rows again rather than by adding 1.
            int myCount = recordDbAdapter.queryRecordByCondition("relative_project_id=?", new String[]{String.valueOf(projectId)}, null, null).size();
            projectDbAdapter.UpdateRecord("id", projectId, "recordNums|" + myCount);
            BindIdentifierId = mProjectRecord.getBindIdentifier();


            projectDbAdapter.close();

            // The stored counter advances only for automatic numbers, so the next record shows the
            // next number.
            if (isAutoCollNoMode) {
                saveResItemsJson();
            }


            if (photosName.contains("photos") && !mPhotosValue.equals("")) {
                ContentValues mainPhotoValue = new ContentValues();
                mPhotosValue = GetPathAndRowid(config.ADDNEW_MODE, mPhotosValue, "", addTime, "normalpic");
                mainPhotoValue.put(photosName, mPhotosValue);
                recordDbAdapter.updateRecord("id", record_id, mainPhotoValue);
            }

            if (videoName.contains("videos") && !mVideoValue.equals("")) {
                ContentValues mainVideoValue = new ContentValues();
                mVideoValue = GetPathAndRowid(config.ADDNEW_MODE, mVideoValue, "", addTime, "resourceVideo");
                mainVideoValue.put(videoName, mVideoValue);
                recordDbAdapter.updateRecord("id", record_id, mainVideoValue);
            }

            if (audioName.contains("audios") && !mAudioValue.equals("")) {
                ContentValues mainAudioValue = new ContentValues();
                mAudioValue = GetPathAndRowid(config.ADDNEW_MODE, mAudioValue, "", addTime, "resourceAudio");
                mainAudioValue.put(audioName, mAudioValue);
                recordDbAdapter.updateRecord("id", record_id, mainAudioValue);
            }


            if (OpenListPage) {
                Intent intent = new Intent(RecordAddAndShowActivity.this, ProjectDetailNewActivity.class);
                intent.putExtra("regProjectType", 0);
                Bundle bundle = new Bundle();
                bundle.putInt("TplId", TplId);
                bundle.putInt("projectId", projectId);
                bundle.putInt("my_proj_type", mProjectRecord.getType());
                // The cover passed on is the local cover's first |-part when it is set and is not
                // "0" or "|0". Otherwise it is the cloud cover with the "!1280wobless" suffix, or
                // "" when that is null.
                bundle.putString("projectCover", mProjectRecord.getProjectCover() != null && !mProjectRecord.getProjectCover().equals("") && !mProjectRecord.getProjectCover().equals("0") && !mProjectRecord.getProjectCover().equals("|0") ? (mProjectRecord.getProjectCover().split("\\|")[0]) : (mProjectRecord.getProjectCloudCover() == null ? "" : mProjectRecord.getProjectCloudCover() + "!1280wobless"));
                bundle.putString("projectSyncId", mProjectRecord.getSyncId());

                bundle.putInt("openViewpagerIndex", 0);

                intent.putExtras(bundle);
                startActivity(intent);

            }


            // Listeners are told about the new record; quick observations and normal projects use
            // different events.
            if (isObservation == 1) {
                EventBus.getDefault().post(new PostEvent("createQuikRecord"));
            } else {
                EventBus.getDefault().post(new PostEvent("createRecord"));
            }


        } else {
            recordDbAdapter.updateRecord("id", record_id, mainAfterValues);
        }


        // The save button stays disabled until this method ends, and is enabled again only when
        // the screen stays open.
        View rightView2 = Ctoolbar.getRightView2();
        rightView2.setClickable(false);

        mainAfterValues = new ContentValues();

        // A row whose isSync was 1 when loaded is set to 2, one of the two states that make
        // intView fetch the cloud copy.
        if (isSync == 1) {
            mainAfterValues.put("isSync", 2);
            recordDbAdapter.updateRecord("id", record_id, mainAfterValues);
        }

        if (Mode == config.CHECK_MODE) {
            if (isObservation == 1) {
                EventBus.getDefault().post(new PostEvent("updateQuikRecord"));
            } else {
                EventBus.getDefault().post(new PostEvent("updateRecord"));
            }
        }


        WaitDialog.dismiss();

        notSaveFlag = true;

        // Staying open switches to check mode, so a later save updates this row instead of
        // inserting another.
        if (isBack) {
            finish();
        } else {
            Mode = config.CHECK_MODE;
            rightView2.setClickable(true);
        }


    }


    /**
     * Undoes the EventBus registration made in onActivityCreate, and stops the requests signed
     * with this activity and every pending download.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        RxNoHttpUtils.cancel(this);
        NohttpDownloadUtils.clearAll();
    }

}
