/*
 * Lets the user build a sample identifier from up to four modules (date parts, one counter, free
 * text) and an optional one-character separator, shows a live preview, and hands the result back
 * to the calling screen. onActivityCreate defers initView by 220 ms. initView reads the intent and
 * opens the "identifier" and "setting" tables, then initIdentifier loads the module palette
 * (GlobalModItems) and the chosen sequence (GlobalResItems). Palette taps, drags, deletions and
 * separator clicks all change GlobalResItems or SepFlag/SepString and then call changeCJHShow.
 * pickBtn leads to checkSave, which stores the sequence (outside CHECK_MODE), sets the result and
 * finishes.
 */
package com.dranono.android.kunappcollect;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.dranono.android.kunappcollect.adapter.DragAdapter;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.flowlayout.FlowLayout;
import com.dranono.android.kunappcollect.flowlayout.LabelFlowLayout;
import com.dranono.android.kunappcollect.flowlayout.LabelTagAdapter;
import com.dranono.android.kunappcollect.flowlayout.TagView;
import com.dranono.android.kunappcollect.helper.ItemDragHelperCallback;
import com.dranono.android.kunappcollect.model.CJHInfo;
import com.dranono.android.kunappcollect.record.CommonDbAdapter;
import com.dranono.android.kunappcollect.ui.view.CustomToolbarView;
import com.dranono.android.kunappcollect.utils.CommonUtils;
import com.dranono.android.kunappcollect.utils.DateUtil;
import com.dranono.android.kunappcollect.utils.DensityUtil;
import com.dranono.android.kunappcollect.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class UserSettingIdentifierActivity extends CommonActivity {

    private CustomToolbarView Ctoolbar;
    private View onloading;
    private LabelFlowLayout tagFlowLayout;

    private View labelwrap;
    private TextView etqs;

    /**
     * Row of the record being checked, loaded only in CHECK_MODE when a non-empty table name was
     * passed in.
     */
    private Map<String, Object> mRecord;
    /**
     * Adapter on the "identifier" table, whose rows hold resultJson, SepString and hasSepFlag for
     * one saved identifier layout.
     */
    private CommonDbAdapter IdentifierDbAdapter;
    /**
     * Adapter on the "setting" table; the row with module "Identifier" stores the palette as JSON
     * in its "value" column.
     */
    private CommonDbAdapter settingDbAdapter;
    /**
     * Radio buttons for the separators "-", "&", "_" and for no separator, in that order.
     */
    private RadioButton sep1, sep2, sep3, sep4;
    private RecyclerView mRecy;
    private DragAdapter adapter;
    private TextView CJH;
    private View pickBtn;
    private View tv_btn_add, clear;

    /**
     * Id of the saved identifier row being edited; 0 means no row yet, so saveResItemsJson inserts
     * instead of updating.
     */
    private int IdentifierId;

    private String EditSepString;
    private boolean EditSepFlag;
    private String EditColl_auto_no;

    /**
     * Time captured once in initView; every date module's text is computed from it, so all date
     * parts agree for the life of the screen.
     */
    private long nowLong;
    private String SepString;
    /**
     * When false, modules are joined with nothing between them and SepString is kept as "".
     */
    private boolean SepFlag;
    /**
     * Compared with config.CHECK_MODE to choose where the sequence is loaded from and whether it
     * is saved; it is also returned as the result code in checkSave.
     */
    private int mode;//添加信息的模式
    private CommonDbAdapter recordDbAdapter;
    private int mRecordId;
    private String mRecordTableName;
    /**
     * Setting row that holds the palette JSON; null on first use.
     */
    private Map<String, Object> mModItemsRecord;
    /**
     * Identifier row loaded by IdentifierId; null when no such row exists.
     */
    private Map<String, Object> mResItemsRecord;



    private boolean hasNumModflag = false; //限制计数使用 保证只能存在一个
    private boolean hasDateModflag = false; //限制时间模块使用 保证只能存在一个

    /**
     * This overload only calls super; all setup of the screen happens in onActivityCreate.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    /**
     * Inflates the layout and posts initView to run 220 ms later on the main thread, so view
     * fields stay null until then.
     */
    @Override
    protected void onActivityCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_setting_identifier);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                initView();
            }
        }, 220);
    }

    /**
     * Intent ints default to 0 when absent. DB adapters and nowLong are set before initIdentifier
     * because it reads both, and click listeners are attached after it, so a separator click never
     * runs before SepFlag and SepString are loaded.
     */
    private void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            IdentifierId = intent.getIntExtra("IdentifierId", 0);
            mode = intent.getIntExtra("mode", 0);
            mRecordId = intent.getIntExtra("mRecordId", 0);
            mRecordTableName = intent.getStringExtra("mRecordTableName");

        }
        IdentifierDbAdapter = new CommonDbAdapter(this, "identifier");
        settingDbAdapter = new CommonDbAdapter(this, "setting");
        nowLong = System.currentTimeMillis();
        //工具条
        Ctoolbar = (CustomToolbarView) findViewById(R.id.Ctoolbar);

        initCustomToolbarNav(Ctoolbar, "编号设置");

        // The toolbar back arrow goes through checkBack, the same path as the hardware back key in
        // onKeyDown.
        Ctoolbar.setClickCallback(new CustomToolbarView.ClickCallback() {
            @Override
            public void onBackClick() {
                //返回
                checkBack();
            }

            @Override
            public void onRight1Click() {
            }

            @Override
            public void onRight2Click() {

            }
        });
        //加载
        onloading = findViewById(R.id.onloading);


        //flowlayout 添加根据条件变化变化
        etqs = (TextView) findViewById(R.id.etqs);
        labelwrap = findViewById(R.id.labelwrap);
        tagFlowLayout = (LabelFlowLayout) findViewById(R.id.id_flowlayout);


        sep1 = (RadioButton) findViewById(R.id.sep1);  //-
        sep2 = (RadioButton) findViewById(R.id.sep2);  //&
        sep3 = (RadioButton) findViewById(R.id.sep3);  //_
        sep4 = (RadioButton) findViewById(R.id.sep4);  //无分隔符
        tv_btn_add = findViewById(R.id.tv_btn_add);  //添加按钮   弹出选项（文本、计数）

        clear = findViewById(R.id.clear);  //清空按钮

        mRecy = (RecyclerView) findViewById(R.id.recy);

        CJH = (TextView) findViewById(R.id.CJH);  //当前编号的展示

        pickBtn = findViewById(R.id.pickBtn);  //采样号添加采集号按钮

        initIdentifier();
        //点击事件
        sep1.setOnClickListener(clickListener);
        sep2.setOnClickListener(clickListener);
        sep3.setOnClickListener(clickListener);
        sep4.setOnClickListener(clickListener);
        tv_btn_add.setOnClickListener(clickListener);
        clear.setOnClickListener(clickListener);
        pickBtn.setOnClickListener(clickListener);
    }

    private void initIdentifier() {

        // Four columns with the default span of one give four module chips per row, matching the
        // four-module limit in ModAddToResItems.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        mRecy.setLayoutManager(layoutManager);
        ItemDragHelperCallback callback = new ItemDragHelperCallback();
        final ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(mRecy);
        // The adapter is given GlobalResItems and the touch helper; every later change to
        // GlobalResItems is followed by notifyDataSetChanged.
        adapter = new DragAdapter(this, GlobalResItems, helper);
        mRecy.setAdapter(adapter);

        // After a drag is released the order of GlobalResItems has changed, so the preview text is
        // rebuilt.
        adapter.setOnDragViewListener(new DragAdapter.OnDragViewListener() {
            @Override
            public void onItemFinish() {
                //松手后重新计算编号
                changeCJHShow();
            }

            @Override
            public void onItemSelected() {
                //选中 第一次点击

            }

        });
        // delpost is the adapter position of the tapped delete control; the item is removed from
        // the sequence only, and the palette is left unchanged.
        adapter.setOnDragViewDelListener(new DragAdapter.OnDragViewDelListener() {
            @Override
            public void onClick(int delpost, View v) {
                //删除编号
                GlobalResItems.remove(delpost);
                adapter.notifyDataSetChanged();
                changeCJHShow();
            }
        });

        // Six built-in modules by index: 0–3 date parts, 4 the counter "1", 5 the text
        // "Biotracks"; indexes 5 and 4 form the default sequence.
        List<CJHInfo> array = initOriginalModItems();

        // A stored palette replaces GlobalModItems and has its dates refreshed; if parsing throws,
        // the palette stays empty. With no stored row, the built-ins are used and inserted as a
        // new row (type 0).
        mModItemsRecord = settingDbAdapter.queryRecordByWhere("module=?", "Identifier");
        if (mModItemsRecord != null) {
            try {
                GlobalModItems = CommonUtils.fromJsonArray((String) mModItemsRecord.get("value"), CJHInfo.class);
                UpdateCJHDate(GlobalModItems);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            GlobalModItems.addAll(array);
            saveModItemsJson(0);
        }
        // In CHECK_MODE the sequence comes from the record's coll_auto_no JSON; a non-empty
        // coll_auto_no_sep means a separator was used. With an empty table name both strings stay
        // "" and the default sequence is used.
        if (mode == config.CHECK_MODE) {
            String coll_auto_no_sep = "", coll_auto_no = "";
            boolean isCoutinueSep = false;
            if (!mRecordTableName.equals("")) {
                recordDbAdapter = new CommonDbAdapter(this, mRecordTableName);
                mRecord = recordDbAdapter.queryRecordById(mRecordId);
                coll_auto_no_sep = (String) mRecord.get("coll_auto_no_sep");
                isCoutinueSep = !coll_auto_no_sep.equals("");
                coll_auto_no = (String) mRecord.get("coll_auto_no");
            }

            if (coll_auto_no != null && !coll_auto_no.equals("")) {
                List<CJHInfo> resultList = CommonUtils.fromJsonArray(coll_auto_no, CJHInfo.class);
                GlobalResItems.addAll(resultList);
                SepFlag = isCoutinueSep;
                SepString = coll_auto_no_sep;
            } else {
                // Default sequence is text then counter, so the preview starts as "Biotracks1"
                // with no separator.
                GlobalResItems.add(array.get(5));
                GlobalResItems.add(array.get(4));
                SepFlag = false;
                SepString = "";
            }
        } else {
            Log.d("ppppppp", IdentifierId + "");
            // Outside CHECK_MODE the sequence and separator come from the saved identifier row, if
            // one exists.
            mResItemsRecord = IdentifierDbAdapter.queryRecordById(IdentifierId);
            if (mResItemsRecord != null) {
                try {
                    List<CJHInfo> resultList = CommonUtils.fromJsonArray((String) mResItemsRecord.get("resultJson"), CJHInfo.class);
                    // Date items keep the date text from when they were saved, so it is
                    // recomputed from today's time before use.
                    UpdateCJHDate(resultList);
                    GlobalResItems.addAll(resultList);
                    // hasSepFlag is read back as an integer, 1 meaning a separator is used, since
                    // a Boolean put into ContentValues is stored by SQLite as 1 or 0.
                    SepFlag = (int) mResItemsRecord.get("hasSepFlag") == 1 ? true : false;
                    SepString = (String) mResItemsRecord.get("SepString");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Reset so that a later save inserts a new row instead of updating an id that was
                // not found.
                IdentifierId = 0;
                GlobalResItems.add(array.get(5));
                GlobalResItems.add(array.get(4));
                SepFlag = false;
                SepString = "";
            }
        }
        // Restores the radio selection; with SepFlag true and a string other than the three
        // offered, no button is checked.
        if (SepFlag) {
            if (SepString.equals("-")) {
                sep1.setChecked(true);
            }
            if (SepString.equals("&")) {
                sep2.setChecked(true);
            }
            if (SepString.equals("_")) {
                sep3.setChecked(true);
            }
        } else {
            sep4.setChecked(true);
        }

        // Palette tags and preview are built only after the sequence and separator are known; the
        // loading overlay is hidden last.
        initTagFlowLayout(GlobalModItems);
        changeCJHShow();
        onloading.setVisibility(View.GONE);
    }

    /**
     * Date modules (types 0–3) get OriginalType 0, which the palette's long press treats as not
     * deletable; the counter (type 4, number 1) and text (type 5) get OriginalType 1.
     */
    private List<CJHInfo> initOriginalModItems() {
        List<CJHInfo> array = new ArrayList<CJHInfo>();
        for (int i = 0; i < 6; i++) {
            CJHInfo cjhInfo = new CJHInfo();
            if (i == 0) {
                cjhInfo.setShowText("【年】");
                cjhInfo.setType(0);
                cjhInfo.setRealText(DateUtil.getcueDateY(nowLong));
                cjhInfo.setOriginalType(0);
            }
            if (i == 1) {
                cjhInfo.setShowText("【年月】");
                cjhInfo.setType(1);
                cjhInfo.setRealText(DateUtil.getcueDateYM(nowLong));
                cjhInfo.setOriginalType(0);
            }
            if (i == 2) {
                cjhInfo.setShowText("【月日】");
                cjhInfo.setType(2);
                cjhInfo.setRealText(DateUtil.getcueDateMD(nowLong));
                cjhInfo.setOriginalType(0);
            }
            if (i == 3) {
                cjhInfo.setShowText("【年月日】");
                cjhInfo.setType(3);
                cjhInfo.setRealText(DateUtil.getcueDateYMD(nowLong));
                cjhInfo.setOriginalType(0);
            }
            if (i == 4) {
                cjhInfo.setShowText("【计数】1");
                cjhInfo.setType(4);
                cjhInfo.setRealText("1");
                cjhInfo.setNum(1);
                cjhInfo.setOriginalType(1);
            }
            if (i == 5) {
                cjhInfo.setShowText("【文本】Biotracks");
                cjhInfo.setType(5);
                cjhInfo.setRealText("Biotracks");
                cjhInfo.setOriginalType(1);
            }
            array.add(cjhInfo);
        }
        return array;
    }


    /**
     * Rewrites realText of date modules (types 0–3) from nowLong and leaves counters and text as
     * stored. The same objects are put back into the caller's list, so the caller's reference
     * stays valid.
     */
    private void UpdateCJHDate(List<CJHInfo> items) {
        List<CJHInfo> infos = new ArrayList<CJHInfo>();
        for (int i = 0; i < items.size(); i++) {
            CJHInfo cjhInfo = items.get(i);
            int localNum = cjhInfo.getNum();
            if (cjhInfo.getType() == 0) {
                cjhInfo.setRealText(DateUtil.getcueDateY(nowLong));
            } else if (cjhInfo.getType() == 1) {
                cjhInfo.setRealText(DateUtil.getcueDateYM(nowLong));
            } else if (cjhInfo.getType() == 2) {
                cjhInfo.setRealText(DateUtil.getcueDateMD(nowLong));
            } else if (cjhInfo.getType() == 3) {
                cjhInfo.setRealText(DateUtil.getcueDateYMD(nowLong));
            }
            infos.add(cjhInfo);
        }
        items.clear();
        items.addAll(infos);
    }

    /**
     * Rebuilds the whole tag adapter on every call, so each tag's captured position always matches
     * the current palette index after an add or delete. An empty palette shows the etqs hint
     * instead of the tag area.
     */
    private void initTagFlowLayout(final List<CJHInfo> array) {
        final LayoutInflater mInflater = LayoutInflater.from(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        if (array.size() == 0) {
            labelwrap.setVisibility(View.GONE);
            etqs.setVisibility(View.VISIBLE);
        } else {
            labelwrap.setVisibility(View.VISIBLE);
            etqs.setVisibility(View.GONE);
        }
        tagFlowLayout.setLayoutParams(lp);
        tagFlowLayout.setAdapter(new LabelTagAdapter<CJHInfo>(array) {
            private TextView tvTitle;

            @Override
            public View getView(FlowLayout parent, final int position, final CJHInfo cjhInfo) {
                View view = mInflater.inflate(R.layout.item_cjh_mod,
                        tagFlowLayout, false);
                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                int margin = DensityUtil.dip2px(UserSettingIdentifierActivity.this, 5);
                lp2.setMargins(0, 0, margin, margin);
                view.setLayoutParams(lp2);
                tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                tvTitle.setText(cjhInfo.getShowText());
                tvTitle.setTag(cjhInfo);
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        TextView label = (TextView) v.findViewById(R.id.tvTitle);
                        // Only modules with OriginalType 1 (counter and text) can be removed from
                        // the palette; date modules show a message instead.
                        if (cjhInfo.getOriginalType() == 1) {
                            checkDelLabel(label.getText().toString(), (CJHInfo) label.getTag(), position);
                        } else {
                            config.commonDialog(UserSettingIdentifierActivity.this, "对不起，原始模块不能删除");
                        }
                        return false;
                    }
                });
                // A tap appends this palette module to the sequence, subject to the limits in
                // ModAddToResItems.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //添加模块到编号
                        ModAddToResItems(cjhInfo);
                    }
                });
                return view;
            }
        });
        tagFlowLayout.setOnTagClickListener(new LabelFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(TagView view, int position, FlowLayout parent) {
                return true;
            }
        });
        tagFlowLayout.setOnSelectListener(new LabelFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
            }
        });

    }

    /**
     * Rules: at most four modules in the sequence; text modules may repeat; only one counter (type
     * 4) and only one date module (any of types 0–3). Example: with [text, counter] in the
     * sequence, tapping 【年】 gives three modules, and then tapping 【年月】 is refused with a toast.
     * Types outside 0–5 are ignored without a message.
     */
    private void ModAddToResItems(CJHInfo cjhInfo) {

        if (GlobalResItems.size() < 4) {
            if (cjhInfo.getType() == 5) {  //文本 类型为5
                ModClickForAddEvent(cjhInfo);
            } else if (cjhInfo.getType() == 4) { //计数 类型为4
                if (checkHasNumMod()) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "计数模块只能添加一个");
                } else {
                    ModClickForAddEvent(cjhInfo);
                    hasNumModflag = true;
                }

            } else if (cjhInfo.getType() == 0 || cjhInfo.getType() == 1 || cjhInfo.getType() == 2 || cjhInfo.getType() == 3) {  //时间类型为 0 1 2 3
                if (checkHasDateMod()) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "时间模块只能添加一个");
                } else {
                    ModClickForAddEvent(cjhInfo);
                    hasDateModflag = true;
                }
            }
        } else {
            ToastUtil.getShortToastByString(Myapplication.getContext(), "最多只能四个模块进行组合");
        }


    }

    /**
     * The same CJHInfo instance from the palette is appended, then the preview is rebuilt and the
     * palette row in "setting" is updated (type 1).
     */
    private void ModClickForAddEvent(CJHInfo cjhInfo) {
        GlobalResItems.add(cjhInfo);
        adapter.notifyDataSetChanged();
        changeCJHShow();
        saveModItemsJson(1);
    }

    /**
     * Scans the adapter's data for a counter and returns true on the first one; the field is reset
     * first, so an empty list gives false.
     */
    private boolean checkHasNumMod() {
        hasNumModflag = false;
        for (int i = 0; i < adapter.getDatas().size(); i++) {
            CJHInfo temp = adapter.getDatas().get(i);
            if (temp.getType() == 4) {
                hasNumModflag = true;
                break;
            } else {
                hasNumModflag = false;
            }
        }
        return hasNumModflag;
    }

    /**
     * Same scan as checkHasNumMod, but any of the four date types counts as a date module.
     */
    private boolean checkHasDateMod() {
        hasDateModflag = false;
        for (int i = 0; i < adapter.getDatas().size(); i++) {
            CJHInfo temp = adapter.getDatas().get(i);
            if (temp.getType() == 0 || temp.getType() == 1 || temp.getType() == 2 || temp.getType() == 3) {
                hasDateModflag = true;
                break;
            } else {
                hasDateModflag = false;
            }
        }
        return hasDateModflag;
    }

    /**
     * Appends each module's realText followed by the separator, then cuts off the last character.
     * Example: "Biotracks", "1" with "-" gives "Biotracks-1-", then "Biotracks-1". Cutting a
     * single character works because each separator offered is one character long.
     */
    private void changeCJHShow() {
        StringBuilder showCjhStatus = new StringBuilder();
        String Separes = "";
        if (SepFlag) {
            Separes = SepString;
        }
        for (int i = 0; i < GlobalResItems.size(); i++) {
            showCjhStatus.append(GlobalResItems.get(i).getRealText()).append(Separes);
        }
        String tempCJH = showCjhStatus.toString();
        if (SepFlag && GlobalResItems.size() > 0) {
            tempCJH = tempCJH.substring(0, tempCJH.length() - 1);
        }
        CJH.setText(tempCJH);
    }

    /**
     * On confirm, removes the palette entry at position, redraws the tags and updates the stored
     * palette; the sequence is not touched, so a removed module already placed there stays.
     */
    public void checkDelLabel(String LabelName, CJHInfo cjhInfo, int position) {
        new MaterialDialog.Builder(this)
                .title("提示")
                .content("确定删除模块 “" + LabelName + "” 吗？")
                .positiveText("删除")
                .negativeColorRes(R.color.dark_text2)
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        GlobalModItems.remove(position);
                        initTagFlowLayout(GlobalModItems);
                        saveModItemsJson(1);

                    }
                })
                .show();

    }

    /**
     * Separator changes only update fields and the preview; they are written to the database only
     * when checkSave runs.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.pickBtn:
                    //添加到之前activity中
                    checkSave();
                    break;
                case R.id.sep1:
                    //  -
                    if (sep1.isChecked()) {
                        SepFlag = true;
                        SepString = "-";
                    }
                    changeCJHShow();
                    break;
                case R.id.sep2:
                    // &
                    if (sep2.isChecked()) {
                        SepFlag = true;
                        SepString = "&";
                    }
                    changeCJHShow();
                    break;
                case R.id.sep3:
                    //_
                    if (sep3.isChecked()) {
                        SepFlag = true;
                        SepString = "_";
                    }
                    changeCJHShow();
                    break;
                case R.id.sep4:
                    //无分隔符
                    if (SepFlag) {
                        SepFlag = false;
                        SepString = "";
                    }
                    changeCJHShow();
                    break;
                case R.id.tv_btn_add:
                    //添加   弹出选项，
                    chooseTypeClick();
                    break;
            }
        }
    };

    /**
     * Item 0 of R.array.myModAdd opens the counter dialog and item 1 opens the text dialog; other
     * indexes do nothing.
     */
    public void chooseTypeClick() {
        // 处理点击类型弹窗
        new MaterialDialog.Builder(this)
                .items(R.array.myModAdd)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        dialog.dismiss();
                        if (which == 0) {
                            add_num();
                        }
                        if (which == 1) {
                            add_Text();
                        }
                    }
                })
                .show();
    }

    /**
     * Input is limited to 1–6 digits, so Integer.parseInt always fits in an int; leading zeros are
     * dropped, e.g. "007" becomes "【计数】7" with realText "7". The new module is added to the
     * palette and saved, then offered to the sequence, where the one-counter and four-module
     * limits may keep it out.
     */
    private void add_num() {
        new MaterialDialog.Builder(this)
                .title("新增计数")
                .content(null)
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .inputRange(1, 6)
                .positiveText("新增")
                .negativeText("取消")
                .negativeColorRes(R.color.grey_600)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .input("例如：7000", null, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        String cjh = input.toString();
                        CJHInfo cjhInfo = new CJHInfo();
                        cjhInfo.setShowText("【计数】" + Integer.parseInt(cjh));
                        cjhInfo.setNum(Integer.parseInt(cjh));
                        cjhInfo.setType(4);
                        cjhInfo.setRealText("" + Integer.parseInt(cjh));
                        cjhInfo.setOriginalType(1);
                        GlobalModItems.add(cjhInfo);
                        initTagFlowLayout(GlobalModItems);
                        saveModItemsJson(1);
                        ModAddToResItems(cjhInfo);
                    }
                }).show();
    }

    /**
     * Text of 1–20 characters becomes a deletable type 5 module; like add_num, it always joins the
     * palette but joins the sequence only if ModAddToResItems allows it.
     */
    private void add_Text() {
        new MaterialDialog.Builder(this)
                .title("新增文本")
                .content(null)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .inputRange(1, 20)
                .positiveText("新增")
                .negativeText("取消")
                .negativeColorRes(R.color.grey_600)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .input("例如：WZY", null, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        String cjh = input.toString();
                        CJHInfo cjhInfo = new CJHInfo();
                        cjhInfo.setShowText("【文本】" + cjh);
                        cjhInfo.setType(5);
                        cjhInfo.setRealText(cjh);
                        cjhInfo.setOriginalType(1);
                        GlobalModItems.add(cjhInfo);
                        initTagFlowLayout(GlobalModItems);
                        saveModItemsJson(1);
                        ModAddToResItems(cjhInfo);
                    }
                }).show();
    }

    /**
     * Palette of available modules, saved as JSON in the "setting" table.
     */
    private List<CJHInfo> GlobalModItems = new ArrayList<CJHInfo>();
    /**
     * Chosen modules in output order; this list drives both the drag grid and the preview text.
     */
    private List<CJHInfo> GlobalResItems = new ArrayList<CJHInfo>();

    /**
     * type 0 inserts a new palette row; any other value updates the row whose module is
     * "Identifier". The whole palette is serialized each time.
     */
    private void saveModItemsJson(int type) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("module", "Identifier");
        initialValues.put("keys", "modJson");
        initialValues.put("value", new Gson().toJson(GlobalModItems));
        if (type == 0) {
            settingDbAdapter.createRecord(initialValues);
        } else {
            settingDbAdapter.updateRecord("module", "Identifier", initialValues);
        }
    }

    /**
     * Does nothing in CHECK_MODE. With IdentifierId 0 a new row is inserted unless an identical
     * layout already exists, in which case checkHasSameIdentifer points IdentifierId at that row.
     * A nonzero id is updated in place.
     */
    private void saveResItemsJson() {
        if (mode != config.CHECK_MODE) {
            ContentValues initialValues = new ContentValues();
            initialValues.put("hasSepFlag", SepFlag);
            initialValues.put("SepString", SepString);
            initialValues.put("resultJson", new Gson().toJson(GlobalResItems));
            if (IdentifierId == 0) {
                if (!checkHasSameIdentifer()) {
                    IdentifierId = (int) IdentifierDbAdapter.createRecord(initialValues);
                    Log.d("uuuuuuuuuuu", IdentifierId + "");
                }
            } else {
                IdentifierDbAdapter.updateRecord("id", IdentifierId, initialValues);
            }
        }
    }

    /**
     * A row matches only when its stored resultJson and SepString equal the current Gson JSON and
     * separator exactly; the first match sets IdentifierId and ends the scan.
     */
    private boolean checkHasSameIdentifer() {
        boolean hasSame = false;
        List<Map<String, Object>> realList = IdentifierDbAdapter.queryRecordByCondition(null, null);
        String compRes = new Gson().toJson(GlobalResItems);
        String compSepString = SepString;
        for (int i = 0; i < realList.size(); i++) {
            Map<String, Object> temp = realList.get(i);
            String temRes = (String) temp.get("resultJson");
            String temSepString = (String) temp.get("SepString");
            if (temRes.equals(compRes) && temSepString.equals(compSepString)) {
                IdentifierId = (int) temp.get("id");
                hasSame = true;
                break;
            } else {
                hasSame = false;
            }
        }
        return hasSame;
    }

    /**
     * An empty sequence is refused with a toast. The intent is used only as result data: it
     * carries the separator ("" when none), the sequence JSON and the identifier id. The result
     * code is mode, and an event tells other listeners to refresh their identifier list.
     */
    private void checkSave() {
        if (GlobalResItems.size() > 0) {
            Intent intent = new Intent(UserSettingIdentifierActivity.this, RecordAddAndShowActivity.class);
            //保存编号后返回到新建、编辑页面
            if (mode != config.CHECK_MODE) {
                saveResItemsJson();
                EventBus.getDefault().post(new PostEvent("updateIdentifierList"));
            }
            intent.putExtra("coll_auto_no_sep", SepString);
            intent.putExtra("coll_auto_no", new Gson().toJson(GlobalResItems));
            intent.putExtra("IdentifierId", IdentifierId);
            Log.d("ooooooooooo", SepString + "|" + IdentifierId + "|" + new Gson().toJson(GlobalResItems));
            setResult(mode, intent);
            this.finish();
        } else {
            ToastUtil.getShortToastByString(Myapplication.getContext(), "编号不能为空");
        }
    }

    /**
     * Leaves without asking when the sequence is non-empty or the user earlier ticked the
     * don't-remind box; leaving this way never saves. Otherwise, confirming stores the checkbox
     * state in the preference and leaves 100 ms after the dialog is dismissed.
     */
    public void checkBack() {
        boolean promptBackFlag = UserPreference.getInstance().getBoolean("collectCJHBackTip", false);
        if (GlobalResItems.size() > 0) {
            onBackPressedSupport();
        } else if (promptBackFlag) {
            onBackPressedSupport();
        } else {
            new MaterialDialog.Builder(this)
                    .title("提示")
                    .content("当前采集号为空，您确认退出么？")
                    .positiveText("确定")
                    .positiveColorRes(R.color.colorPrimary)
                    .negativeColorRes(R.color.grey_600)
                    .negativeText("取消")
                    .checkBoxPrompt("不再提示", false, null)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            if (dialog.isPromptCheckBoxChecked()) {
                                UserPreference.getInstance().putBoolean("collectCJHBackTip", true);
                            } else {
                                UserPreference.getInstance().putBoolean("collectCJHBackTip", false);
                            }
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    UserSettingIdentifierActivity.this.onBackPressedSupport();
                                }
                            }, 100);
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed through checkBack instead of the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 拦截返回键
            checkBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
