/*
 * Drives a form that either creates a project row or edits one: a "record_id" extra other than -1
 * selects edit mode, where getDbRecord fills the form from the stored row, and otherwise the form
 * starts from the user's preferences and the template passed in. Click handlers and
 * onActivityResult gather cover, founder, type and area into fields, which checkPub validates and
 * then inserts or updates through ProjectDbAdapter, posting a PostEvent before finishing. The area
 * is two corners plus a width, taken from the map screen or from an asynchronous AMap district
 * search. Scrolling fades in a toolbar tinted by the chosen project type.
 */
package com.dranono.android.kunappcollect;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.district.DistrictItem;
import com.amap.api.services.district.DistrictResult;
import com.amap.api.services.district.DistrictSearch;
import com.amap.api.services.district.DistrictSearchQuery;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.dranono.android.kunappcollect.adapter.BaseRecyclerAdapter;
import com.dranono.android.kunappcollect.adapter.RecyclerViewHolder;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.dividerline.DividerLine;
import com.dranono.android.kunappcollect.entity.TplLabelArticle;
import com.dranono.android.kunappcollect.entity.TplProjectArticle;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.model.PersonnelType;
import com.dranono.android.kunappcollect.record.CommonDbAdapter;
import com.dranono.android.kunappcollect.record.DataUtil;
import com.dranono.android.kunappcollect.record.ProjectDbAdapter;
import com.dranono.android.kunappcollect.record.ProjectRecord;
import com.dranono.android.kunappcollect.ui.view.CommonPopupWindow;
import com.dranono.android.kunappcollect.ui.view.CustomToolbarView;
import com.dranono.android.kunappcollect.ui.view.MyTextWatcher;
import com.dranono.android.kunappcollect.ui.view.SuperCheckBox;
import com.dranono.android.kunappcollect.ui.view.WrapContentLinearLayoutManager;
import com.dranono.android.kunappcollect.ui.view.observableScrollView.ObservableScrollView;
import com.dranono.android.kunappcollect.ui.view.observableScrollView.ObservableScrollViewCallbacks;
import com.dranono.android.kunappcollect.ui.view.observableScrollView.ScrollState;
import com.dranono.android.kunappcollect.ui.view.observableScrollView.ScrollUtils;
import com.dranono.android.kunappcollect.utils.AndroidBottomSoftBar;
import com.dranono.android.kunappcollect.utils.DateUtil;
import com.dranono.android.kunappcollect.utils.DecorUtils;
import com.dranono.android.kunappcollect.utils.FileUtil;
import com.dranono.android.kunappcollect.utils.GpsUtils.GPSUtil;
import com.dranono.android.kunappcollect.utils.LightStatusBarUtils;
import com.dranono.android.kunappcollect.utils.NetworkUtils;
import com.dranono.android.kunappcollect.utils.ScreenUtil;
import com.dranono.android.kunappcollect.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ProjectCreatectivity extends CommonActivity implements ObservableScrollViewCallbacks {
    /**
     * Used as the request code when opening ProjectChooseArea and also tested as the result code
     * in onActivityResult, so that screen must return this same value as its result code for its
     * area to be read back.
     */
    public static final int REQUEST_EDIT_BACK = 10333;
    private BaseRecyclerAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * The six template rows built in initView; clickToCheck keeps exactly one of them checked once
     * a row is tapped, and the adapter renders from this same list.
     */
    private List<TplLabelArticle> articleList = new ArrayList<>();
    private ImageView CoverPic;
    private int baseColor;
    /**
     * Last toolbar alpha from onScrollChanged, kept so selectedProject can recolor the toolbar
     * without changing how far it has faded.
     */
    private float globalalpha;
    private View CtoolbarWrap;
    private int StratusBarHeight;
    private TextView setStatus;
    private CustomToolbarView Ctoolbar;
    private ObservableScrollView observableScrollView;
    private View publicProject, teamProject, privateProject, changeCover, save_btn, founderInfo, coverinfo, chooseFounder, deleteFounder, chooseAreaBtn, reEdit;
    private TextView tplText;
    private View hideMod1, hideMod2;
    /**
     * Value written to the "type" column: 2 for public, 1 for team, 3 for private, as set by the
     * click handler; it starts at 1, matching the initial baseColor.
     */
    private int projectType = 1;
    private int tplType = 1;
    private EditText Name, Unit, editDes;
    private EditText FounderEditText;
    private TextView FounderText;
    private TextView mDesNumber;
    private RecyclerView mRecy;
    /**
     * DbprojectCover holds the stored local cover as "path|flag" (checkPub writes path plus "|0");
     * GlobalprojectTempCover is the path of a cover picked in this session and stays empty until a
     * compressed pick arrives.
     */
    private String DbprojectCover = "", GlobalprojectTempCover = "";
    private String CloudProjectCover = "";
    private ProjectDbAdapter projectDbAdapter;
    private ProjectRecord mRecord;
    /**
     * Row id from the "record_id" extra; -1 means add mode, any other value is the row loaded in
     * getDbRecord and later updated by checkPub.
     */
    private int mRecordItemId;
    private int project_table_id;
    private String project_Tpl_name, project_Tpl_name_zh;
    private CommonDbAdapter commonDbAdapter;
    private String project_Tpl_fields;// 模板字段
    private String userid, username, usertruename, userUnit;

    /**
     * Area bounds saved to the proj_* columns: first and last corner coordinates plus a width;
     * getDbRecord treats a nonzero first latitude as an area being set.
     */
    private double projFirstlat = 0, proFirstlon = 0, projLastlat = 0, projLastlon = 0, projWidth = 0;
    /**
     * Boundary strings from the last successful district search, passed on to the map screen.
     */
    private String[] boundaries = null;
    /**
     * Region text and comma-separated region ids from the region screen, saved to the chooseArea
     * and chooseAreaIds columns.
     */
    private String chooseAreaStr = "", chooseAreaIds = "";
    /**
     * Written to the userGrid column on insert and update; nothing in this class reassigns it.
     */
    private int userGrid = 1;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_create_project);
        /*
         * 适配底部软键盘遮挡部分界面问题
         */
        AndroidBottomSoftBar.assistActivity(findViewById(android.R.id.content));
        // The preferences must be read before initView, which puts the true name, id and unit into
        // the founder and unit fields; userid falls back to "0" so the Integer.valueOf in initView
        // gets a number when none is stored.
        username = UserPreference.getInstance().getString("username", null);
        usertruename = UserPreference.getInstance().getString("usertruename", null);
        userid = UserPreference.getInstance().getString("userid", "0");
        userUnit = UserPreference.getInstance().getString("userUnit", null);
        initView();
    }

    private void initView() {
        // Template data comes only from the "tplProjectArticle" extra; without it the template
        // name and field list stay null and the table id stays 0.
        Intent intent = this.getIntent();
        if (intent != null) {
            mRecordItemId = intent.getIntExtra("record_id", -1);
            tplProjectArticle = intent.getParcelableExtra("tplProjectArticle");
            if (tplProjectArticle != null) {
                project_Tpl_name = tplProjectArticle.getName();
                project_Tpl_name_zh = tplProjectArticle.getName_zh();
                project_table_id = tplProjectArticle.getId();
                project_Tpl_fields = tplProjectArticle.getFields();
            }
        }
        Ctoolbar = findViewById(R.id.Ctoolbar);
        initCustomToolbarNav(Ctoolbar, "创建项目");
        Ctoolbar.setClickCallback(new CustomToolbarView.ClickCallback() {
            @Override
            public void onBackClick() {
                onBackPressedSupport();
            }

            // The toolbar's right button is the add-mode save action; getDbRecord hides it in edit
            // mode, where save_btn takes over with CHECK_MODE.
            @Override
            public void onRight1Click() {
                boolean isnetWorkGood = NetworkUtils.isNetWorkGood();
                if (isnetWorkGood) {
                    checkPub(config.ADDNEW_MODE);
                } else {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "当前网络不好，无法保存");
                }
            }

            @Override
            public void onRight2Click() {

            }
        });
        // The starting color is the one selectedProject assigns to projectType 1, so the toolbar
        // matches the default team type before any card is tapped.
        baseColor = Color.parseColor("#4CC477");
        observableScrollView = findViewById(R.id.observableScrollView);
        StratusBarHeight = DecorUtils.getStratusBarHeight(this);
        CtoolbarWrap = findViewById(R.id.CtoolbarWrap);
        Name = findViewById(R.id.Name);
        editDes = findViewById(R.id.editDes);
        FounderEditText = findViewById(R.id.FounderEditText);
        FounderText = findViewById(R.id.FounderText);
        mDesNumber = findViewById(R.id.tvWordNumber2);
        mRecy = findViewById(R.id.recyclerView);
        publicProject = findViewById(R.id.publicProject);
        teamProject = findViewById(R.id.teamProject);
        privateProject = findViewById(R.id.privateProject);
        changeCover = findViewById(R.id.changeCover);
        CoverPic = findViewById(R.id.CoverPic);
        coverinfo = findViewById(R.id.coverInfo);
        hideMod1 = findViewById(R.id.hideMod1);
        hideMod2 = findViewById(R.id.hideMod2);
        save_btn = findViewById(R.id.save_btn);
        founderInfo = findViewById(R.id.founderInfo);
        chooseFounder = findViewById(R.id.chooseFounder);
        deleteFounder = findViewById(R.id.deleteFounder);
        tplText = findViewById(R.id.tplText);
        Unit = findViewById(R.id.Unit);
        reEdit = findViewById(R.id.reEdit);
        chooseAreaBtn = findViewById(R.id.chooseAreaBtn);
        setStatus = findViewById(R.id.setStatus);
        // Pads the toolbar wrapper by the status bar height so its content starts below the status
        // bar.
        CtoolbarWrap.setPadding(0, this.StratusBarHeight, 0, 0);
        editDes.addTextChangedListener(new MyTextWatcher(editDes, 100, Myapplication.getContext(), mDesNumber));
        FounderText.setText(usertruename);
        // The founder's id lives in the view tag rather than the text; checkPub joins text and tag
        // into the Founder column.
        FounderText.setTag(Integer.valueOf(userid));
        Unit.setText(userUnit);
        observableScrollView.setScrollViewCallbacks(this);
        mLayoutManager = new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecy.setLayoutManager(mLayoutManager);
        DividerLine mDividerLine = new DividerLine(1);
        mDividerLine.setSize(1);
        mDividerLine.setColor(0xffdddddd);
        mRecy.addItemDecoration(mDividerLine);
        mRecy.setHasFixedSize(true);
        // The list sits inside the ObservableScrollView, so nested scrolling is turned off and the
        // outer view does all the scrolling.
        mRecy.setNestedScrollingEnabled(false);
        // Fixed template choices with label ids 1 to 6; none starts checked.
        articleList.add(new TplLabelArticle(1, "被子植物采集记录模板", false));
        articleList.add(new TplLabelArticle(2, "真菌采集记录模板", false));
        articleList.add(new TplLabelArticle(3, "微生物采集记录模板", false));
        articleList.add(new TplLabelArticle(4, "动物通用采集记录模板", false));
        articleList.add(new TplLabelArticle(5, "化石采集记录模板", false));
        articleList.add(new TplLabelArticle(6, "苔藓采集记录模板", false));
        mAdapter = new BaseRecyclerAdapter<TplLabelArticle>(this, articleList) {
            private static final int TYPE_NORMAL = 2;

            // The checkbox state is taken from the item's flag on every bind, so recycled rows
            // show the right state after clickToCheck calls notifyDataSetChanged.
            @Override
            public void bindData(RecyclerViewHolder holder, int position, TplLabelArticle item) {
                holder.setText(R.id.tit, item.getLabel_name());
                holder.getTextView(R.id.tit).setTag(item.getLabel_id());
                SuperCheckBox mSuperCheckBox = (SuperCheckBox) holder.getView(R.id.check);
                if (item.isChecked()) {
                    mSuperCheckBox.setChecked(true);
                } else {
                    mSuperCheckBox.setChecked(false);
                }
            }

            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_project_tpl;
            }

            // Every row uses the same layout, so one constant view type is returned.
            @Override
            public int getItemViewType(int pos) {
                return TYPE_NORMAL;
            }
        };

        // item点击
        mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                clickToCheck(pos);
            }
        });
        // 长按点击
        mAdapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            // A long press selects the row the same way as a tap.
            @Override
            public void onItemLongClick(View view, int pos) {
                clickToCheck(pos);
            }
        });
        mRecy.setAdapter(mAdapter);
        // 分两种模式设置，一种是新增，另一种是修改编辑
        if (mRecordItemId != -1) {
            // Edit mode: the hideMod1 block is hidden, the bottom save button replaces the toolbar
            // action, and the stored row is loaded into the form.
            hideMod1.setVisibility(View.GONE);
            save_btn.setVisibility(View.VISIBLE);
            getDbRecord();
        } else {
            // Add mode: the template name comes from the intent, and the area status starts at the
            // placeholder text that the chooseAreaBtn case checks for.
            hideMod1.setVisibility(View.VISIBLE);
            save_btn.setVisibility(View.GONE);
            tplText.setText(project_Tpl_name_zh);
            setStatus.setText("暂未设置");
        }
        publicProject.setOnClickListener(clickListener);
        teamProject.setOnClickListener(clickListener);
        privateProject.setOnClickListener(clickListener);
        changeCover.setOnClickListener(clickListener);
        coverinfo.setOnClickListener(clickListener);
        save_btn.setOnClickListener(clickListener);
        chooseFounder.setOnClickListener(clickListener);
        deleteFounder.setOnClickListener(clickListener);
        chooseAreaBtn.setOnClickListener(clickListener);
        reEdit.setOnClickListener(clickListener);
    }

    /**
     * Opens the region picker with request code 1122; the region branch in onActivityResult
     * matches 1122 as the result code and needs a non-null intent, so the picker must return both.
     */
    private void goRegionChooseActivity() {
        Intent intent = new Intent(this, ChooseRegionActivity.class);
        // tag数据是 id,id,id,id 使用逗号分隔
        String regionIds = (String) setStatus.getTag();
        // The status tag holds comma-separated region ids; "0" and "0,0,0,0" count as nothing
        // chosen, the same as a missing tag.
        if (setStatus.getTag() != null && !regionIds.equals("0") && !regionIds.equals("0,0,0,0")) {
            String parentIdd = "0";
            String[] splitId = regionIds.split(",");
            // Example: "5,12,30,0" has four ids ending in 0, so the parent is "12"; "5,12,30,41"
            // gives "30", "5,12" gives "5", and a single id falls through to "0".
            if (splitId.length > 1) {
                // 四级id且最后一个为0时取倒数第三个id，否则取倒数第二个
                if (splitId.length == 4 && splitId[splitId.length - 1].equals("0")) {
                    parentIdd = splitId[splitId.length - 3];
                } else {
                    parentIdd = splitId[splitId.length - 2];
                }
            } else {
                parentIdd = "0";
            }
            intent.putExtra("regionIds", "" + setStatus.getTag());
            intent.putExtra("regionText", "" + setStatus.getText());
            intent.putExtra("parentId", Integer.parseInt(parentIdd));
        } else {
            intent.putExtra("regionIds", "");
            intent.putExtra("regionText", "");
            intent.putExtra("parentId", 0);
        }
        intent.putExtra("regionIds", "");
        intent.putExtra("regionText", "");
        intent.putExtra("parentId", 0);
        startActivityForResult(intent, 1122);
    }

    private void goMapChooseActivity() {
        Intent intent = new Intent(this, ProjectChooseArea.class);
        // Area values are packed in the fixed order first lat, first lon, last lat, last lon,
        // width; the REQUEST_EDIT_BACK branch of onActivityResult unpacks the returned array in
        // the same order.
        double[] mRecordAreaDatas = {0, 0, 0, 0, 0};
        mRecordAreaDatas[0] = projFirstlat;
        mRecordAreaDatas[1] = proFirstlon;
        mRecordAreaDatas[2] = projLastlat;
        mRecordAreaDatas[3] = projLastlon;
        mRecordAreaDatas[4] = projWidth;
        intent.putExtra("mRecordAreaDatas", mRecordAreaDatas);
        intent.putExtra("mRecordItemId", mRecordItemId);
        intent.putExtra("mRecordType", 0);
        //  将边界数据传给地图界面
        intent.putExtra("boundaries", boundaries);
        // boundaries is only filled by a successful district search in onActivityResult, so before
        // that the map screen is sent a null array.
        startActivityForResult(intent, REQUEST_EDIT_BACK);
    }

    /**
     * 通过rid获取数据
     */
    private void getDbRecord() {
        // The adapter is opened only for this query and closed before the form is filled, so the
        // rest of the method works on the returned ProjectRecord; a null record leaves the
        // add-mode defaults in place.
        projectDbAdapter = new ProjectDbAdapter(this);
        projectDbAdapter.open();
        mRecord = projectDbAdapter.queryRecordById(mRecordItemId);
        projectDbAdapter.close();
        if (mRecord != null) {
            DbprojectCover = mRecord.getProjectCover();
            CloudProjectCover = mRecord.getProjectCloudCover();
            String coverPic = "";
            // A local cover wins over the cloud one, and only the part before the first "|" is
            // loaded, e.g. "/x/cover.jpg|0" loads "/x/cover.jpg".
            if (DbprojectCover != null && !DbprojectCover.equals("")) {
                coverPic = DbprojectCover.split("\\|")[0];
            } else {
                if (CloudProjectCover != null) {
                    // The cloud URL gets the "!1280wobless" suffix unless it is the default banner
                    // image path, which is loaded as it stands.
                    if (CloudProjectCover.contains("home/tpl/kundb/img/ic_banner_default.jpg")) {
                        coverPic = CloudProjectCover;
                    } else {
                        coverPic = CloudProjectCover + "!1280wobless";
                    }
                } else {
                    coverPic = "";
                }
            }
            GlideApp.with(CoverPic.getContext())
                    .load(coverPic)
                    .centerCrop()
                    .error(R.drawable.personal_pages_bg_blue)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .skipMemoryCache(true)
                    .into(CoverPic);
            String founder = mRecord.getFounder();
            // checkPub stores the founder as name + "@%@" + id, so index 0 is the name and index 1
            // the id; the stored value must contain the separator. Id "0" marks a typed name with
            // no linked user, shown in the editable field with tag 0.
            String Founderid = founder.split("@%@")[1];
            String FounderName = founder.split("@%@")[0];
            if (Founderid.equals("0")) {
                FounderText.setVisibility(View.GONE);
                FounderEditText.setVisibility(View.VISIBLE);
                FounderEditText.setTag(0);
                FounderEditText.setText(FounderName);
            } else {
                FounderEditText.setVisibility(View.GONE);
                FounderText.setVisibility(View.VISIBLE);
                FounderText.setTag(Integer.valueOf(Founderid));
                FounderText.setText(FounderName);
            }
            Name.setText(mRecord.getTitle());
            Unit.setText(mRecord.getUnit());
            editDes.setText(mRecord.getRemarks());
            Ctoolbar.getTitleView().setText(mRecord.getTitle());
            Ctoolbar.getTitleView().setText("修改项目");
            // In edit mode the toolbar action is hidden, leaving save_btn and CHECK_MODE as the
            // only save path.
            Ctoolbar.getRightView1().setVisibility(View.GONE);
            tplText.setText(mRecord.getTplName());
            // Stored bounds and region are copied into the fields so that saving without touching
            // the area writes the same values back.
            projFirstlat = mRecord.getProjFirstlat();
            proFirstlon = mRecord.getProjFirstlon();
            projLastlat = mRecord.getProjLastlat();
            projLastlon = mRecord.getProjLastlon();
            projWidth = mRecord.getProjWidth();
            chooseAreaStr = mRecord.getChooseArea();
            chooseAreaIds = mRecord.getChooseAreaIds();

            // A nonzero first latitude counts as an area being set; the region text is shown with
            // the reEdit button when present, otherwise the generic set status without it.
            if (Math.abs(mRecord.getProjFirstlat()) > 0) {
                if (mRecord.getChooseArea() != null && !mRecord.getChooseArea().equals("")) {
                    setStatus.setText(mRecord.getChooseArea());
                    reEdit.setVisibility(View.VISIBLE);
                } else {
                    setStatus.setText("已设置");
                    reEdit.setVisibility(View.GONE);
                }
                setStatus.setTextColor(getResources().getColor(R.color.btnPrimary));
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.publicProject:
                    // projectType must be assigned before selectedProject runs, because that
                    // method reads it to pick the default cover and toolbar color.
                    projectType = 2;
                    selectedProject(publicProject);
                    break;
                case R.id.teamProject:
                    projectType = 1;
                    selectedProject(teamProject);
                    break;
                case R.id.privateProject:
                    projectType = 3;
                    selectedProject(privateProject);
                    break;
                case R.id.changeCover:
                    changeCoverPhotos();
                    break;
                case R.id.coverInfo:
                    CommonPopupWindow window = new CommonPopupWindow(ProjectCreatectivity.this, R.layout.popup_window_tip1);
                    window.setWidth(ScreenUtil.getScreenWidth(ProjectCreatectivity.this) - ScreenUtil.dp2px(ProjectCreatectivity.this, 10));
                    window.setPopContentText(R.id.Text, "封面将会在公共项目、团队项目里被人看到，一个适当的封面将有助于其他人了解项目");
                    window.showPopupWindow(changeCover, 0, 0);
                    break;
                case R.id.save_btn:
                    boolean isnetWorkGood = NetworkUtils.isNetWorkGood();
                    if (isnetWorkGood) {
                        // The bottom button exists only in edit mode, so it saves with CHECK_MODE,
                        // which checkPub handles as an update of mRecordItemId.
                        checkPub(config.CHECK_MODE);
                    } else {
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "当前网络不好，无法保存");
                    }
                    break;
                case R.id.chooseFounder:
                    Intent toFoundrIntent = new Intent(ProjectCreatectivity.this, AddLabel.class);
                    // The founder picker starts with request 102, and onActivityResult matches 102
                    // as the result code, so AddLabel must return 102 with a "Personnel_list"
                    // extra.
                    startActivityForResult(toFoundrIntent, 102);
                    break;
                // Clearing the founder switches to the editable field with tag 0, so a name typed
                // afterwards is saved as an unlinked founder with id 0.
                case R.id.deleteFounder:
                    FounderEditText.setText("");
                    FounderEditText.setTag(0);
                    FounderText.setText("");
                    FounderText.setTag(0);
                    FounderEditText.setVisibility(View.VISIBLE);
                    FounderText.setVisibility(View.GONE);
                    break;
                case R.id.founderInfo:
                    CommonPopupWindow window2 = new CommonPopupWindow(ProjectCreatectivity.this, R.layout.popup_window_tip2);
                    window2.setPopContentText(R.id.Text, "创建者默认为本人，点击右侧按钮能查找并选择Biotracks用户，您也可以输入创建者，输入的创建者无法关联任何用户");
                    window2.setWidth(ScreenUtil.getScreenWidth(ProjectCreatectivity.this) * 3 / 4);
                    window2.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT); // 设置高度自适应
                    window2.setAnimationStyle(R.style.Animation_myTranslucent);
                    window2.showPopupWindow(founderInfo, 2 * founderInfo.getWidth(), -2 * founderInfo.getHeight());
                    break;
                case R.id.chooseAreaBtn:
                    // An empty or placeholder status means no area yet, so the user chooses
                    // between region (item 0) and map (item 1); once any area text is shown, the
                    // map screen opens directly and reEdit leads back to the region picker.
                    if (setStatus.getText().equals("") || setStatus.getText().equals("暂未设置")) {
                        final String[] areaModeArray = {"按行政区设置", "圈选地图"};
                        new MaterialDialog.Builder(ProjectCreatectivity.this)
                                .items(areaModeArray)
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                        if (which == 0) {
                                            goRegionChooseActivity();
                                        } else {
                                            goMapChooseActivity();
                                        }
                                    }
                                })
                                .show();
                    } else {
                        goMapChooseActivity();
                    }
                    break;
                case R.id.reEdit:
                    goRegionChooseActivity();
                    break;
            }
        }
    };

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // The toolbar becomes fully opaque after scrolling half the cover height: with a 600 px
        // cover, scrollY 150 gives alpha 0.5 and 300 or more gives 1.
        float alpha = Math.min(1, (float) scrollY / CoverPic.getMeasuredHeight() * 2);
        globalalpha = alpha;
        CtoolbarWrap.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }

    /**
     * Opens the gallery for one image, cropped square to 1080 by 1080 and compressed into the
     * folder from getPath; the result comes back to onActivityResult under
     * PictureConfig.CHOOSE_REQUEST, where only the compressed path is used.
     */
    private void changeCoverPhotos() {
        PictureSelector.create(ProjectCreatectivity.this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_QQ_style)// 主题样式设置 具体参考 values/styles
                .maxSelectNum(1)// 最大图片选择数量
                .enableCrop(true)
                .rotateEnabled(false)
                .cropWH(1080, 1080)
                .scaleEnabled(true)
                .showCropFrame(true)
                .compress(true)// 是否压缩
                .compressSavePath(getPath())
                .withAspectRatio(4, 4)
                .hideBottomControls(false)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    private String getPath() {
        // The cover folder sits under config.DATABASE_PATH and is created when missing; mkdirs
        // returns false when it already exists, and the path is returned either way.
        String path = config.DATABASE_PATH + "/project";
        File file = new File(path);
        if (file.mkdirs()) {
        }
        return path;
    }

    /**
     * Works on tagged children inside each of the three type cards: every card loses its
     * "background_pic" background and its "new_splash_selected" marker, then only the passed card
     * gets them back.
     */
    private void selectedProject(View view) {
        publicProject.findViewWithTag("background_pic").setBackground(null);
        teamProject.findViewWithTag("background_pic").setBackground(null);
        privateProject.findViewWithTag("background_pic").setBackground(null);
        publicProject.findViewWithTag("new_splash_selected").setVisibility(View.INVISIBLE);
        teamProject.findViewWithTag("new_splash_selected").setVisibility(View.INVISIBLE);
        privateProject.findViewWithTag("new_splash_selected").setVisibility(View.INVISIBLE);
        view.findViewWithTag("new_splash_selected").setVisibility(View.VISIBLE);
        view.findViewWithTag("background_pic").setBackgroundResource(R.drawable.bg_corner);
        // Default cover and base color per type: 1 (team) keeps bg_my_medal_top3 and #4CC477, 2
        // (public) uses top1 and #FB765F, 3 (private) uses top2 and #7261AF.
        int coverPic = R.drawable.bg_my_medal_top3;
        if (projectType == 1) {
            baseColor = Color.parseColor("#4CC477");
        } else if (projectType == 2) {
            coverPic = R.drawable.bg_my_medal_top1;
            baseColor = Color.parseColor("#FB765F");
        } else if (projectType == 3) {
            coverPic = R.drawable.bg_my_medal_top2;
            baseColor = Color.parseColor("#7261AF");
        }
        // A cover picked in this session is never replaced by the type's default image.
        if (GlobalprojectTempCover.equals("")) {
            CoverPic.setImageResource(coverPic);
        }
        // Reuses the last scroll alpha so changing type recolors the toolbar without resetting its
        // fade.
        CtoolbarWrap.setBackgroundColor(ScrollUtils.getColorWithAlpha(globalalpha, baseColor));
    }

    /**
     * 单选
     *
     * @param position item标识
     */
    private void clickToCheck(int position) {
        // Clears every flag first, so after the call the tapped row is the only checked one and
        // tplType holds its label id; notifyDataSetChanged redraws all rows because the previously
        // checked row changed as well.
        for (int i = 0; i < articleList.size(); i++) {
            articleList.get(i).setChecked(false);
        }
        if (articleList.get(position).isChecked()) {
            articleList.get(position).setChecked(false);
            tplType = 0;
        } else {
            articleList.get(position).setChecked(true);
            tplType = articleList.get(position).getLabel_id();
        }
        mAdapter.notifyDataSetChanged();
    }

    private TplProjectArticle tplProjectArticle;

    /**
     * 保存至项目表项目
     *
     * @param check_mode 检测模式
     */
    private void checkPub(int check_mode) {
        // Validates, then writes: ADDNEW_MODE (toolbar) inserts a new row, any other mode
        // (save_btn) updates mRecordItemId, and both finish the screen. Checks run in the order
        // name, founder, cover; the first failure shows a toast and nothing is written.
        String pubName = Name.getText().toString();
        String pubUnit = Unit.getText().toString();
        String pubfounder = FounderText.getText().toString();
        Object pubfounderid = FounderText.getTag();
        String Founderedittext = FounderEditText.getText().toString();
        Object founderedid = FounderEditText.getTag();
        // Whichever founder view is visible supplies the name and id; the editable field's tag is
        // 0, so a typed founder "Li" is stored as "Li@%@0".
        if (FounderEditText.getVisibility() == View.VISIBLE) {
            pubfounder = Founderedittext;
            pubfounderid = founderedid;
        }
        String pubDes = editDes.getText().toString();
        long CurrentTime = DateUtil.getUnixCurrentTimeMillis();
        projectDbAdapter = new ProjectDbAdapter(ProjectCreatectivity.this);
        projectDbAdapter.open();

        if (!pubName.equals("")) {
            if (!pubfounder.equals("")) {
                Log.d("KJGGGGGGGGGG", "checkPub: " + projFirstlat + "|" + proFirstlon + "|" + projLastlat + "|" + projLastlon);
                // A cover counts as present when one was picked now, when the stored local value
                // is neither empty nor "|0", which carries an empty path, or when a cloud cover
                // exists. In add mode the stored values start empty, so a picked cover is
                // required.
                if (!GlobalprojectTempCover.equals("")) {
                } else {
                    if (DbprojectCover != null && !DbprojectCover.equals("") && !DbprojectCover.equals("|0")) {
                    } else if (CloudProjectCover != null && !CloudProjectCover.equals("")) {
                    } else {
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "请先添加一张封面");
                        projectDbAdapter.close();
                        return;
                    }
                }
                if (check_mode == config.ADDNEW_MODE) {
                    // Name uniqueness is checked per type, so the same name is allowed under a
                    // different projectType.
                    if (projectDbAdapter.getSameCount(projectType, pubName) == 0) {
                        ContentValues cv = new ContentValues();
                        cv.put("addtime", CurrentTime);
                        cv.put("lastClickTime", CurrentTime);
                        cv.put("title", pubName);
                        cv.put("type", projectType);
                        cv.put("remarks", pubDes);
                        cv.put("tplId", project_table_id);
                        cv.put("tplName", project_Tpl_name_zh);
                        // The Founder value must keep the "@%@" separator, since getDbRecord
                        // splits on it.
                        cv.put("Founder", pubfounder + "" + "@%@" + pubfounderid);
                        cv.put("Unit", pubUnit);
                        // The cover is saved as path plus "|0"; readers take the part before "|".
                        cv.put("projectCover", GlobalprojectTempCover + "|0");
                        cv.put("isupload", 0);
                        cv.put("recordNums", 0);
                        cv.put("recordUploadNums", 0); //开始的上传数量
                        cv.put("isScanToCreate", 0);
                        // syncId joins founder id and insert time, e.g. id 57 at time 1234 gives
                        // "57_1234".
                        cv.put("syncId", pubfounderid + "_" + CurrentTime);
                        cv.put("bindIdentifier", 0);
                        cv.put("proj_firstlat", projFirstlat);
                        cv.put("proj_firstlon", proFirstlon);
                        cv.put("proj_lastlat", projLastlat);
                        cv.put("proj_lastlon", projLastlon);
                        cv.put("proj_width", projWidth);
                        cv.put("proj_photos", "");
                        cv.put("userGrid", userGrid);
                        cv.put("chooseAreaIds", chooseAreaIds);
                        cv.put("chooseArea", chooseAreaStr);
                        cv.put("isProjPhotosUpload", 0);
                        cv.put("sync_date", 0);
                        cv.put("photo_number", 0);
                        // createrecord returns the new row id, which is later posted on EventBus
                        // under "addProjectRecord".
                        long id = projectDbAdapter.createrecord(cv);

                        // After the insert, the table named by the template is created from its
                        // field list when it is not there yet, so the template's record table
                        // exists once the project does.
                        commonDbAdapter = new CommonDbAdapter(ProjectCreatectivity.this, project_Tpl_name);
                        // 判断表名在数据库是否存在
                        if (!commonDbAdapter.checkISExist(project_Tpl_name)) {
                            DataUtil.DbRecordCreateSql(project_Tpl_name, project_Tpl_fields); //没有就创建
                        }
                        // 发布通知
                        EventBus.getDefault().post(new PostEvent("addProjectRecord", id + ""));
                        finish();
                    } else {
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "已经有同名同类型的项目了");
                    }
                } else {
                    // 修改编辑项目
                    String pubpjctcover;
                    // A newly picked cover replaces the stored local file: the old path before "|"
                    // is deleted, then the new path is saved with "|0"; without a new pick the
                    // stored value is written back unchanged.
                    if (!GlobalprojectTempCover.equals("")) {
                        // 新添加的封面图，删除数据库里面的图
                        if (DbprojectCover != null && !DbprojectCover.equals("")) {
                            //需要把原先的封面图删掉
                            String OriPubpjctcover = DbprojectCover.split("\\|")[0];
                            FileUtil.deleteFile(OriPubpjctcover);
                        }
                        pubpjctcover = GlobalprojectTempCover + "|0";
                    } else {
                        // 使用旧的封面图
                        pubpjctcover = DbprojectCover;
                    }
                    ContentValues cv = new ContentValues();
                    cv.put("title", pubName);
                    cv.put("Founder", pubfounder + "@%@" + pubfounderid);
                    cv.put("projectCover", pubpjctcover);
                    cv.put("remarks", pubDes);
                    cv.put("proj_firstlat", projFirstlat);
                    cv.put("proj_firstlon", proFirstlon);
                    cv.put("proj_lastlat", projLastlat);
                    cv.put("proj_lastlon", projLastlon);
                    cv.put("proj_lastlon", projLastlon);
                    cv.put("proj_width", projWidth);
                    cv.put("userGrid", userGrid);
                    cv.put("chooseAreaIds", chooseAreaIds);
                    cv.put("chooseArea", chooseAreaStr);
                    // On update sync_date takes the edit time, whereas an insert sets it to 0.
                    cv.put("sync_date", CurrentTime);
                    // Updates by the "id" column, then posts "updateProjectRecord" with the same
                    // id before closing the screen.
                    projectDbAdapter.UpdateRecord("id", mRecordItemId, cv);
                    // 发布通知
                    EventBus.getDefault().post(new PostEvent("updateProjectRecord", mRecordItemId + ""));
                    finish();
                }
            } else {
                ToastUtil.getShortToastByString(Myapplication.getContext(), "请先添加一个创建者");
            }
        } else {  // 项目名称为空
            ToastUtil.getShortToastByString(Myapplication.getContext(), "名称不能为空");
        }
        // Reached on the name, founder and duplicate-name paths and after both finish calls; only
        // the cover check returns early, and it closes the adapter itself.
        projectDbAdapter.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LightStatusBarUtils.setLightStatusBar(this, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Apart from the cover branch, each branch below tests resultCode, not requestCode, so the
        // founder, region and map screens must return 102, 1122 and REQUEST_EDIT_BACK as their
        // result codes.
        super.onActivityResult(requestCode, resultCode, data);
        // CHOOSE_REQUEST is the request code used in changeCoverPhotos. At most one image can be picked, so
        // only index 0 is read. The previous temporary cover file is deleted before it is
        // replaced, so each pick leaves one temporary file. Only a compressed result is taken as
        // the new cover path.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            // 先把旧的删除掉
            if (selectList.get(0).isCompressed()) {
                if (!GlobalprojectTempCover.equals("")) {
                    FileUtil.deleteFile(GlobalprojectTempCover);
                }
                GlobalprojectTempCover = selectList.get(0).getCompressPath();
            }
            // The preview is reloaded even when the pick was not compressed, in which case the
            // earlier cover path, or an empty one, is loaded again.
            GlideApp.with(CoverPic.getContext())
                    .load(GlobalprojectTempCover)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .skipMemoryCache(true)
                    .into(CoverPic);
        }

        if (resultCode == 102) {
            if (data == null) {
                return;
            }
            // Only the first person in the returned list is used, so the list must hold at least
            // one entry; id 0 means a typed name with no linked user and goes to the editable
            // field.
            List<PersonnelType> mRecyclerViewArray = (List<PersonnelType>) data.getSerializableExtra("Personnel_list");
            if (mRecyclerViewArray.get(0).getId() == 0) {
                FounderEditText.setVisibility(View.VISIBLE);
                FounderEditText.setTag(0);
                FounderEditText.setText(mRecyclerViewArray.get(0).getTruename());
                FounderText.setVisibility(View.GONE);
                FounderText.setText("");
                FounderText.setTag(0);
            } else {
                FounderEditText.setVisibility(View.GONE);
                FounderEditText.setTag(0);
                FounderEditText.setText("");
                FounderText.setVisibility(View.VISIBLE);
                FounderText.setText(mRecyclerViewArray.get(0).getTruename());
                FounderText.setTag(mRecyclerViewArray.get(0).getId());
            }
            ToastUtil.getShortToastByString(Myapplication.getContext(), mRecyclerViewArray.get(0).getId() + "");
        }
        if (resultCode == 1122 && data != null) {
            String regionTextValue = data.getStringExtra("regionText");
            String regionIdsValue = data.getStringExtra("regionIds");
            // Region text and ids are stored at once, before the boundary lookup finishes, so they
            // are saved even if the search finds nothing.
            chooseAreaStr = regionTextValue;
            chooseAreaIds = regionIdsValue;
            setStatus.setText(regionTextValue);
            setStatus.setTag(regionIdsValue);
            setStatus.setTextColor(getResources().getColor(R.color.btnPrimary));
            ///  根据名称获取边界，并且计算出项目的区域
            //1. 高德行政区划查询
            DistrictSearch search = null;
            try {
                search = new DistrictSearch(this);
            } catch (AMapException e) {
                e.printStackTrace();
            }
            //2. 准备搜索条件
            DistrictSearchQuery districtSearchQuery = new DistrictSearchQuery();
            // Only the most specific name is searched: for "Province,City,County" the keyword is
            // "County".
            districtSearchQuery.setKeywords(regionTextValue.split(",")[regionTextValue.split(",").length - 1]);//传入关键字
            districtSearchQuery.setShowBoundary(true);//是否返回边界值
            districtSearchQuery.setSubDistrict(1);//下级行政区
            search.setQuery(districtSearchQuery);
            // 监听器
            search.setOnDistrictSearchListener(new DistrictSearch.OnDistrictSearchListener() {
                @Override
                public void onDistrictSearched(DistrictResult districtResult) {
                    // The callback runs asynchronously, after onActivityResult has returned, so
                    // the bounds fields change only then; a non-success code changes nothing and
                    // shows no message.
                    if (districtResult.getAMapException().getErrorCode() == AMapException.CODE_AMAP_SUCCESS) {
                        Log.d("11111111111111111", new Gson().toJson(districtResult.getDistrict()));
                        if (districtResult.getDistrict().size() > 0) {
                            // Only the first returned district and its first boundary polygon are
                            // used; each boundary string holds "lon,lat" points separated by ";".
                            boundaries = districtResult.getDistrict().get(0).districtBoundary();
                            String[] boundarySingals = boundaries[0].split(";");
                            double lat_first = Double.parseDouble(boundarySingals[0].split(",")[1]);
                            double lat_last = Double.parseDouble(boundarySingals[0].split(",")[1]);
                            double lon_first = Double.parseDouble(boundarySingals[0].split(",")[0]);
                            double lon_last = Double.parseDouble(boundarySingals[0].split(",")[0]);
                            // Scans every point for the smallest and largest latitude and
                            // longitude, giving the bounding box. Example: points
                            // 102.1,25.0;102.5,24.8;102.3,25.3 give latitude 24.8 to 25.3 and
                            // longitude 102.1 to 102.5.
                            for (int i = 0; i < boundarySingals.length; i++) {
                                String boundarySingal = boundarySingals[i];
                                double point_lat = Double.parseDouble(boundarySingal.split(",")[1]);
                                double point_lon = Double.parseDouble(boundarySingal.split(",")[0]);
                                if (lat_last < point_lat)
                                    lat_last = point_lat;
                                if (lat_first > point_lat)
                                    lat_first = point_lat;
                                if (lon_last < point_lon)
                                    lon_last = point_lon;
                                if (lon_first > point_lon)
                                    lon_first = point_lon;
                            }     // 算出边界的最小、最大经纬度
                            // Both corners pass through GPSUtil.gcj02_To_Gps84, whose result index
                            // 0 is stored as latitude and index 1 as longitude; the width is reset
                            // to 0 for a region box.
                            double[] firstCornerWgs = GPSUtil.gcj02_To_Gps84(lat_first, lon_first);
                            double[] lastCornerWgs = GPSUtil.gcj02_To_Gps84(lat_last, lon_last);
                            projFirstlat = firstCornerWgs[0];
                            proFirstlon = firstCornerWgs[1];
                            projLastlat = lastCornerWgs[0];
                            projLastlon = lastCornerWgs[1];
                            projWidth = 0;
                        } else
                            ToastUtil.getShortToastByString(Myapplication.getContext(), "没有查询到边界信息");
                    }
                }
            });
            //3. 异步搜索
            search.searchDistrictAsyn();
        }

        if (resultCode == REQUEST_EDIT_BACK) {
            // Unpacks the array in the order goMapChooseActivity packs it; data is read without a
            // null check, so the map screen must return an intent with "mRecordAreaDatas" whenever
            // it uses this result code.
            double[] mRecordAreaDatas = data.getDoubleArrayExtra("mRecordAreaDatas");
            projFirstlat = mRecordAreaDatas[0];
            proFirstlon = mRecordAreaDatas[1];
            projLastlat = mRecordAreaDatas[2];
            projLastlon = mRecordAreaDatas[3];
            projWidth = mRecordAreaDatas[4];
            // Only a positive first latitude updates the status text; otherwise the fields still
            // take the returned values but the label stays as it was.
            if (mRecordAreaDatas[0] > 0) {
                setStatus.setText("已设置");
                setStatus.setTextColor(getResources().getColor(R.color.btnPrimary));
            }
        }
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
    }
}
