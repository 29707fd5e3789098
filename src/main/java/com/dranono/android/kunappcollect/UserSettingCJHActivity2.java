/*
 * Lets the user build a collection-number format out of modules and saves it. The available
 * modules (date formats, counters and text) are kept in GlobalModItems and drawn as tags in a flow
 * layout. Tapping a tag appends it to GlobalResItems, which is shown in a draggable four-column
 * grid through DragAdapter. Each change to either list is written through ListDataSave under
 * collectCJHModItems or collectCJHResItems, and the separator choice is stored in UserPreference.
 * changeCJHShow rebuilds the preview text after each add, delete, drag or separator change, and
 * back navigation goes through checkBack.
 */
package com.dranono.android.kunappcollect;

import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dranono.android.kunappcollect.adapter.DragAdapter;
import com.dranono.android.kunappcollect.config.ListDataSave;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.flowlayout.FlowLayout;
import com.dranono.android.kunappcollect.flowlayout.LabelFlowLayout;
import com.dranono.android.kunappcollect.flowlayout.LabelTagAdapter;
import com.dranono.android.kunappcollect.flowlayout.TagView;
import com.dranono.android.kunappcollect.helper.ItemDragHelperCallback;
import com.dranono.android.kunappcollect.model.CJHInfo;
import com.dranono.android.kunappcollect.ui.view.CustomToolbarView;
import com.dranono.android.kunappcollect.utils.DateUtil;
import com.dranono.android.kunappcollect.utils.DensityUtil;
import com.dranono.android.kunappcollect.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class UserSettingCJHActivity2 extends CommonActivity {
    private CustomToolbarView Ctoolbar;
    private TextView CJH;
    /**
     * Container for the module tags; it is hidden when the module list is empty, and etqs is shown
     * in its place.
     */
    private View labelwrap;
    private TextView etqs;
    private LabelFlowLayout tagFlowLayout;

    private RecyclerView mRecy;

    private RadioButton sep1;
    private RadioButton sep2;
    private RadioButton sep3;
    private RadioButton sep4;
    private View tv_btn_add;

    private View clear;

    private ListDataSave dataSave;
    /**
     * Separator inserted between parts of the preview. It is used only while SepFlag is true.
     */
    private String SepString;
    private boolean SepFlag;


    /**
     * Module palette the user picks from. Index, position in the flow layout and deletion position
     * all refer to this list.
     */
    private List<CJHInfo> GlobalModItems = new ArrayList<>();
    /**
     * Chosen modules in display order, passed to DragAdapter. At most four are allowed, with at
     * most one count module and at most one date module.
     */
    private List<CJHInfo> GlobalResItems = new ArrayList<>();

    /**
     * Single timestamp taken when the view is set up. Every date module's text is computed from
     * it, so all dates on this screen stay consistent even if the screen stays open past midnight.
     */
    private long nowLong;
    private DragAdapter adapter;

    /**
     * Set when a count or date module is added, but the click handler recomputes both flags from
     * the adapter data through checkHasNumMod and checkHasDateMod before trusting them.
     */
    private boolean hasNumModflag = false;
    private boolean hasDateModflag = false;

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_setting_cjh2);
        initView();
    }


    private void initView() {
        // Read the stored separator state before initIdentifier runs, because it restores the
        // radio buttons and the preview from these fields.
        dataSave = new ListDataSave(Myapplication.getInstance(), "collect");
        SepFlag = UserPreference.getInstance().getBoolean("collectCJHSep", false);//false为没有分隔符
        SepString = UserPreference.getInstance().getString("collectCJHSepString", "");
        nowLong = System.currentTimeMillis();
        Ctoolbar = (CustomToolbarView) findViewById(R.id.Ctoolbar);
        initCustomToolbarNav(Ctoolbar, "编号设置");
        Ctoolbar.setClickCallback(new CustomToolbarView.ClickCallback() {
            @Override
            public void onBackClick() {
                checkBack();
            }

            @Override
            public void onRight1Click() {

            }

            @Override
            public void onRight2Click() {

            }
        });
        etqs = (TextView) findViewById(R.id.etqs);
        labelwrap = findViewById(R.id.labelwrap);
        tagFlowLayout = (LabelFlowLayout) findViewById(R.id.id_flowlayout);
        sep1 = (RadioButton) findViewById(R.id.sep1);// -
        sep2 = (RadioButton) findViewById(R.id.sep2);
        sep3 = (RadioButton) findViewById(R.id.sep3);
        sep4 = (RadioButton) findViewById(R.id.sep4);// none

        tv_btn_add = findViewById(R.id.tv_btn_add);
        clear = findViewById(R.id.clear);

        mRecy = (RecyclerView) findViewById(R.id.recy);

        CJH = (TextView) findViewById(R.id.CJH);

        // Must run after every view lookup above, since it fills the grid, the tags and the CJH
        // preview.
        initIdentifier();

        sep1.setOnClickListener(clickListener);
        sep2.setOnClickListener(clickListener);
        sep3.setOnClickListener(clickListener);
        sep4.setOnClickListener(clickListener);
        tv_btn_add.setOnClickListener(clickListener);
        clear.setOnClickListener(clickListener);
    }


    /**
     * 初始化标识符
     */
    private void initIdentifier() {
        // The result grid has four columns, which matches the limit of four chosen modules.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        mRecy.setLayoutManager(layoutManager);

        ItemDragHelperCallback callback = new ItemDragHelperCallback();
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(mRecy);

        adapter = new DragAdapter(UserSettingCJHActivity2.this, GlobalResItems, helper);
        mRecy.setAdapter(adapter);

        adapter.setOnDragViewListener(new DragAdapter.OnDragViewListener() {
            @Override
            public void onItemSelected() {

            }

            // After a drag ends, the new order is reflected in the preview and saved, so the
            // stored order matches what is shown.
            @Override
            public void onItemFinish() {
                changeCJHShow();
                saveResItemsToSP();
            }
        });

        adapter.setOnDragViewDelListener(new DragAdapter.OnDragViewDelListener() {
            @Override
            public void onClick(int position, View view) {
                // Removes only from the result list. The same module stays in the palette and can
                // be added again.
                GlobalResItems.remove(position);
                adapter.notifyDataSetChanged();
                changeCJHShow();
                saveResItemsToSP();
            }
        });

        // Default modules are always built here. Even when stored lists exist, they supply the two
        // starting result items on first use.
        List<CJHInfo> originalModItems = initOriginalModItems();
        if (dataSave.getDataList("collectCJHModItems") != null && dataSave.getDataList("collectCJHModItems").size() > 0) {
            //用户定义的模块
            try {
                // Replaces the field with the parsed list. Stored date modules then get their text
                // recomputed for nowLong, so a saved 【年月日】 shows today's date rather than the date
                // it was saved.
                GlobalModItems = dataSave.fromJsonArray(dataSave.getJson("collectCJHModItems"), CJHInfo.class);
                UpdateCJHDate(GlobalModItems);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            //初始化列表
            GlobalModItems.addAll(originalModItems);
            saveModItemsToSP();
        }

        if (dataSave.getDataList("collectCJHResItems") != null && dataSave.getDataList("collectCJHResItems").size() > 0) {
            //用户定义的模块
            try {
                List<CJHInfo> cjhInfos = dataSave.fromJsonArray(dataSave.getJson("collectCJHResItems"), CJHInfo.class);
                UpdateCJHDate(cjhInfos);
                GlobalResItems.addAll(cjhInfos);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            //初始化列表
            GlobalResItems.add(originalModItems.get(5));
            GlobalResItems.add(originalModItems.get(4));
            saveResItemsToSP();
        }

        //恢复分隔符选项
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
        initTagFlowLayout(GlobalModItems);
        changeCJHShow();
    }


    //初始化原始模块
    private List<CJHInfo> initOriginalModItems() {
        //原生的模块
        List<CJHInfo> cjhInfoList = new ArrayList<>();

        for (int i = 0; i < 6; i++) {
            CJHInfo cjhInfo = new CJHInfo();
            if (i == 0) {
                cjhInfo.setShowText("【年】");
                cjhInfo.setType(0);//0表示普通时间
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
                cjhInfo.setType(4);//"4"-计数型
                cjhInfo.setNum(1);
                cjhInfo.setRealText("1");

                cjhInfo.setOriginalType(1);
            }

            if (i == 5) {
                cjhInfo.setShowText("【文本】Biotracks");
                cjhInfo.setType(5);
                cjhInfo.setRealText("Biotracks");

                cjhInfo.setOriginalType(1);
            }

            cjhInfoList.add(cjhInfo);
        }

        return cjhInfoList;
    }

    //更新CJHModItems中的时间区间
    private void UpdateCJHDate(List<CJHInfo> items) {
        List<CJHInfo> infos = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            CJHInfo cjhInfo = items.get(i);
            int num = cjhInfo.getNum();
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
        dataSave.setDataList("collectCJHModItems", GlobalModItems);
    }

    //初始化模块区
    private void initTagFlowLayout(final List<CJHInfo> mVals) {
        // Saving here means every palette change (add or delete) is persisted just by re-rendering
        // through this method.
        saveModItemsToSP();
        final LayoutInflater mInflater = LayoutInflater.from(this);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        // An empty palette hides the tag area and shows the etqs hint instead.
        if (mVals.size() == 0) {
            labelwrap.setVisibility(View.GONE);
            etqs.setVisibility(View.VISIBLE);
        } else {
            labelwrap.setVisibility(View.VISIBLE);
            etqs.setVisibility(View.GONE);
        }
        tagFlowLayout.setLayoutParams(lp);

        LabelTagAdapter mAdapter = new LabelTagAdapter<CJHInfo>(mVals) {
            private TextView tvTitle;

            @Override
            public View getView(FlowLayout parent, final int position, final CJHInfo cjhInfo) {
                View view = mInflater.inflate(R.layout.item_cjh_mod,
                        tagFlowLayout, false);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                int margin = DensityUtil.dip2px(UserSettingCJHActivity2.this, 5);
                lp.setMargins(0, 0, margin, margin);
                view.setLayoutParams(lp);

                tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                tvTitle.setText(cjhInfo.getShowText());
                tvTitle.setTag(cjhInfo);

                // A long press asks to delete only modules with originalType 1 (counters, text,
                // and those the user added). Date modules get a refusal dialog instead.
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                        if (cjhInfo.getOriginalType() == 1) {
                            checkDelLabel(tvTitle.getText().toString(), (CJHInfo) tvTitle.getTag(), position);
                        } else {
                            config.commonDialog(UserSettingCJHActivity2.this, "对不起，原始模块不能删除");
                        }
                        return true;
                    }
                });

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Order of checks: the four-item limit comes first. Text modules (type 5)
                        // are otherwise unlimited, while one count and one date module at most are
                        // allowed, each checked against the current result data.
                        if (GlobalResItems.size() < 4) {
                            if (cjhInfo.getType() == 5) {
                                //文本类
                                ModClickForAddEvent(cjhInfo);
                            } else if (cjhInfo.getType() == 4) {
                                if (checkHasNumMod()) {
                                    ToastUtil.getShortToastByString(Myapplication.getContext(), "计数模块只能添加一个");
                                } else {
                                    ModClickForAddEvent(cjhInfo);
                                    hasNumModflag = true;
                                }
                            } else if (cjhInfo.getType() == 0 || cjhInfo.getType() == 1 || cjhInfo.getType() == 2 || cjhInfo.getType() == 3) {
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
                });

                return view;
            }
        };


        tagFlowLayout.setAdapter(mAdapter);

        tagFlowLayout.setOnTagClickListener(new LabelFlowLayout.OnTagClickListener() {

            @Override
            public boolean onTagClick(TagView view, int position, FlowLayout parent) {
                // Returning true consumes the tag click, so the per-view click listener above is
                // what handles the selection.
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
     * Adds the palette object itself to the result list, then refreshes the grid and preview and
     * saves. Order matters: changeCJHShow reads the adapter data, so the list must already be
     * updated.
     */
    private void ModClickForAddEvent(CJHInfo cjhInfo) {
        GlobalResItems.add(cjhInfo);
        adapter.notifyDataSetChanged();
        changeCJHShow();
        saveResItemsToSP();
    }


    /**
     * Rescans the adapter data each time and stores the answer in hasNumModflag. This means a
     * count module deleted from the grid no longer blocks adding a new one.
     */
    private boolean checkHasNumMod() {
        hasNumModflag = false;
        for (int i = 0; i < adapter.getDatas().size(); i++) {
            if (adapter.getDatas().get(i).getType() == 4) {
                hasNumModflag = true;
                break;
            }
        }
        return hasNumModflag;
    }


    /**
     * Same rescan as checkHasNumMod, for any date type from 0 to 3.
     */
    private boolean checkHasDateMod() {
        hasDateModflag = false;
        for (int i = 0; i < adapter.getDatas().size(); i++) {
            CJHInfo cjhInfo = adapter.getDatas().get(i);
            if (cjhInfo.getType() == 0
                    || cjhInfo.getType() == 1
                    || cjhInfo.getType() == 2
                    || cjhInfo.getType() == 3) {
                hasDateModflag = true;
                break;
            }
        }
        return hasDateModflag;
    }


    /**
     * Joins each module's realText with the current separator, then drops the last character to
     * remove the trailing separator. For example, items "A" and "1" with "-" give "A-1-", which
     * becomes "A-1". With no separator the join is "A1" and nothing is trimmed. The marked variant
     * additionally wraps count text in "wbl_c_wbl". Only the unmarked string is shown.
     */
    private void changeCJHShow() {
        StringBuilder stringBuffer = new StringBuilder();
        StringBuilder stringBuffer_formark = new StringBuilder();
        String sepstring = "";
        if (SepFlag) {
            sepstring = SepString;
        }

        for (int i = 0; i < adapter.getDatas().size(); i++) {
            CJHInfo cjhInfo = adapter.getDatas().get(i);
            //计数型模块拼接时前后加标记
            if (cjhInfo.getType() == 4) {
                stringBuffer_formark.append("wbl_c_wbl");
                stringBuffer_formark.append(cjhInfo.getRealText());
                stringBuffer_formark.append("wbl_c_wbl");
                stringBuffer_formark.append(sepstring);
            } else {
                stringBuffer_formark.append(cjhInfo.getRealText());
                stringBuffer_formark.append(sepstring);
            }
            stringBuffer.append(cjhInfo.getRealText());
            stringBuffer.append(sepstring);
        }

        String s = stringBuffer.toString();
        String s_formark = stringBuffer_formark.toString();
        if (SepFlag) {
            // Trimming one character relies on the separator being a single character, which holds
            // for "-", "&" and "_". The size check keeps substring from running on an empty
            // string.
            if (adapter.getDatas().size() > 0) {
                s = s.substring(0, s.length() - 1);
                s_formark = s_formark.substring(0, s_formark.length() - 1);
            }
        }

        CJH.setText(s);
    }


    /**
     * Deletes by palette position, not by object. initTagFlowLayout then redraws the tags and
     * saves the list. The result list is not touched.
     */
    public void checkDelLabel(String labelValue, final CJHInfo cjhInfo, final int position) {
        new MaterialDialog.Builder(UserSettingCJHActivity2.this)
                .title("提示")
                .content("确定删除模块 “" + labelValue + "” 吗？")
                .positiveText("删除")
                .negativeColorRes(R.color.dark_text2)
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        GlobalModItems.remove(position);
                        initTagFlowLayout(GlobalModItems);
                    }
                })
                .show();
    }


    /**
     * Dialog item 0 opens the counter input and item 1 opens the text input. Other positions do
     * nothing.
     */
    public void chooseTypeClick() {
        new MaterialDialog.Builder(UserSettingCJHActivity2.this)
                .items(R.array.myModAdd)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        dialog.dismiss();
                        if (position == 0) {
                            add_num();
                        }
                        if (position == 1) {
                            add_Text();
                        }
                    }
                })
                .show();
    }

    /**
     * The input is limited to numeric text of 1 to 6 characters, so Integer.parseInt fits in an
     * int. Leading zeros are dropped, so "007" becomes 【计数】7 with num 7 and realText "7".
     */
    private void add_num() {
        new MaterialDialog.Builder(UserSettingCJHActivity2.this)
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
                .input("例如：" + 7000, null, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        String s = input.toString();
                        CJHInfo cjhInfo = new CJHInfo();
                        cjhInfo.setShowText("【计数】" + Integer.parseInt(s));
                        cjhInfo.setNum(Integer.parseInt(s));
                        cjhInfo.setType(4);//"4"-计数型
                        cjhInfo.setRealText("" + Integer.parseInt(s));

                        cjhInfo.setOriginalType(1);
                        // New counters go into the palette only. The user still taps the tag to
                        // place it in the result.
                        GlobalModItems.add(cjhInfo);
                        initTagFlowLayout(GlobalModItems);
                    }
                }).show();
    }


    /**
     * Text input of 1 to 20 characters. It is used unchanged as realText and is shown after the
     * 【文本】 prefix.
     */
    private void add_Text() {
        new MaterialDialog.Builder(UserSettingCJHActivity2.this)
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
                        String s = input.toString();
                        CJHInfo cjhInfo = new CJHInfo();
                        cjhInfo.setShowText("【文本】" + s);
                        cjhInfo.setType(5);
                        cjhInfo.setRealText(s);
                        cjhInfo.setOriginalType(1);
                        GlobalModItems.add(cjhInfo);
                        initTagFlowLayout(GlobalModItems);

                    }
                }).show();
    }


    //保存模块列表
    private void saveModItemsToSP() {
        dataSave.setDataList("collectCJHModItems", GlobalModItems);
    }

    private void saveResItemsToSP() {
        dataSave.setDataList("collectCJHResItems", GlobalResItems);
    }


    //存储分隔符
    private void saveSepToSP(String sep) {
        UserPreference.getInstance().putBoolean("collectCJHSep", SepFlag);
        UserPreference.getInstance().putString("collectCJHSepString", sep);
    }


    /**
     * Leaves immediately when the result list has modules, or when the user chose "不再提示" earlier.
     * Otherwise a confirmation dialog asks first, and its checkbox state is saved as
     * collectCJHBackTip whichever way it is set.
     */
    public void checkBack() {
        boolean sp_nottip = UserPreference.getInstance().getBoolean("collectCJHBackTip", false);
        if (GlobalResItems.size() > 0) {
            onBackPressedSupport();
        } else {
            if (sp_nottip) {
                onBackPressedSupport();
            } else {
                new MaterialDialog.Builder(UserSettingCJHActivity2.this)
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

                                // Back navigation is posted 100 ms later on the main thread, so it
                                // runs after the dialog's dismiss call instead of inside the
                                // button callback.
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
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed to checkBack, and super.onKeyDown is skipped for it, so the
        // leave-or-confirm decision stays in checkBack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            checkBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }


    /**
     * Shared handler for the separator radios, the add button and the clear button, dispatched by
     * view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.sep1:
                    // The separator is only stored when the radio is actually checked. The preview
                    // is refreshed either way.
                    if (sep1.isChecked()) {
                        SepFlag = true;
                        SepString = "-";
                        saveSepToSP("-");
                    }
                    changeCJHShow();
                    break;
                case R.id.sep2:
                    if (sep2.isChecked()) {
                        SepFlag = true;
                        SepString = "&";
                        saveSepToSP("&");
                    }
                    changeCJHShow();
                    break;
                case R.id.sep3:
                    if (sep3.isChecked()) {
                        SepFlag = true;
                        SepString = "_";
                        saveSepToSP("_");
                    }
                    changeCJHShow();
                    break;
                case R.id.sep4:
                    // Choosing no separator clears SepFlag and stores "_" as the string. On
                    // restore, SepFlag false checks sep4 whatever string is stored, and
                    // changeCJHShow ignores SepString.
                    if (SepFlag) {
                        SepFlag = false;
                        SepString = "_";
                        saveSepToSP("_");
                    }
                    changeCJHShow();
                    break;

                // Opens the chooser for a new counter or text module, and that module is then
                // added to the palette.
                case R.id.tv_btn_add:
                    chooseTypeClick();
                    break;
                case R.id.clear:
                    // Clears both stored lists through ListDataSave. The in-memory lists, grid and
                    // preview on this screen are left as they are.
                    dataSave.clear("collectCJHResItems", "");
                    dataSave.clear("collectCJHModItems", "");
                    break;
            }
        }
    };


}
