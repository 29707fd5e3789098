/*
 * Lets the user pick an administrative region one level at a time, up to four levels, starting
 * from the parentId, regionText and regionIds extras, and returns the comma-joined names and codes
 * with result code 1122. Each click in the main list loads the children of the clicked code,
 * records the pick in the slot chosen by state, rebuilds the path shown in region_choose_text, and
 * either refills the list or, when there are no children, finishes. The list is sorted and grouped
 * by pinyin initial through SortUtil, and the side bar jumps to a letter. A search panel queries
 * by partial name after a 100 ms debounce, and a search hit walks up parent codes to build the
 * full path before finishing. region_choose_text holds the names as its text and the codes as its
 * tag, and other steps read the path back from it.
 */
package com.dranono.android.kunappcollect;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.promeg.pinyinhelper.Pinyin;
import com.github.promeg.tinypinyin.lexicons.android.cncity.CnCityDict;
import com.dranono.android.kunappcollect.adapter.BaseRecyclerAdapter;
import com.dranono.android.kunappcollect.adapter.RecyclerViewHolder;
import com.dranono.android.kunappcollect.record.RegionAdapter;
import com.dranono.android.kunappcollect.record.RegionRecord;
import com.dranono.android.kunappcollect.sort.SideBar;
import com.dranono.android.kunappcollect.sort.SortBean;
import com.dranono.android.kunappcollect.sort.SortUtil;
import com.dranono.android.kunappcollect.ui.view.CustomToolbarView;
import com.dranono.android.kunappcollect.utils.TextHighLightUtil;
import com.dranono.android.kunappcollect.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("AliDeprecation")
public class ChooseRegionActivity extends CommonActivity {

    /**
     * what-code of the debounced search message; afterTextChanged cancels any pending one before
     * posting a new one, so only the last keystroke within 100 ms runs a query.
     */
    private static final int MSG_SEARCH = 1;
    private View noCont;
    private List<RegionRecord> regionRecordList; //查询区域数据结果
    private RegionAdapter mRegionAdapter;
    private CustomToolbarView Ctoolbar;
    private EditText search_et_input;
    private View search_cancel;
    private View search_clear;
    private View searchPanel;
    private String AutoCompleteText;
    private List<RegionRecord> mList;
    private List<RegionRecord> searchRecordList;
    private RecyclerView rvNormalList;
    private RecyclerView rvSearchList;
    private List<SortBean> SortBeanDatas;
    private BaseRecyclerAdapter sortAdapter;
    private BaseRecyclerAdapter searchAdapter;
    private SortUtil sortUtil;
    private LinearLayout llytTin;
    private TextView tvTinLetter;
    private SideBar sideBar;
    private List<String> letters;
    private View region_choose_Wrap;
    private TextView region_choose_text;
    private View region_confirm;
    private View region_higher_level;
    /**
     * Index (1 to 4) of the slot the next main-list click fills: 1 nation, 2 province, 3 city, 4
     * area; any other value fills no slot.
     */
    private int state = 1;
    private String regionText;
    private String regionIds;
    /**
     * Rebuilt by regionTextAndIdBuider and backTohigherLevel; each part ends with a comma, which
     * readers strip with substring(0, length-1).
     */
    private StringBuilder regionTextStringBuilder = new StringBuilder();
    private StringBuilder regionIdsStringBuilder = new StringBuilder();
    private InputMethodManager imm;
    private int parentId; //全局上一级父类id(默认0的本国)

    private String mNation, mProvince, mCity, mArea; //全局地区变量
    private String mNationId,mProvinceId,mCityId,mAreaId; //全局地区Code
    /**
     * Runs on the main thread; the message carries no data and reads the query from
     * AutoCompleteText, so it always searches the latest typed text.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_SEARCH:
                    searchRecordList.clear();
                    // The result replaces searchRecordList in place because searchAdapter was
                    // built on that same list instance.
                    List<RegionRecord> list =  mRegionAdapter.queryRecordByLike(null,"0,50",AutoCompleteText);
                    searchRecordList.addAll(list);
                    searchAdapter.notifyDataSetChanged();
                    rvSearchList.scrollToPosition(0);
                    if(searchRecordList.size()==0){ //查询无结果
                        noCont.setVisibility(View.VISIBLE);
                    }else{
                        noCont.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };


    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_choose_region);
        searchPanel = findViewById(R.id.searchPanel);
        search_cancel = findViewById(R.id.search_cancel);
        search_clear = findViewById(R.id.search_clear);
        noCont = findViewById(R.id.noCont);
        llytTin = findViewById(R.id.llyt_tin);
        tvTinLetter = findViewById(R.id.tv_tin_letter);
        search_et_input = findViewById(R.id.search_et_input);
        rvNormalList = findViewById(R.id.rvNormalList);
        rvSearchList = findViewById(R.id.rvSearchList);
        sideBar = (SideBar) this.findViewById(R.id.sb_sidebar);
        region_choose_Wrap = findViewById(R.id.region_choose_Wrap);
        region_choose_text = findViewById(R.id.region_choose_text);
        region_confirm = findViewById(R.id.region_confirm);
        region_higher_level = findViewById(R.id.region_higher_level);
        init();
    }

    /**
     * Reads the launch extras, splits any preselected path into the level fields, then builds both
     * adapters and all listeners; the first list load is posted with a delay at the end.
     */
    private void init(){


        Intent data = this.getIntent();
        if(data!=null){
            // With no parentId extra the first load asks for the children of 0, which also adds
            // the fixed top entries in updateRegionListUI.
            parentId = data.getIntExtra("parentId", 0);
            regionText = data.getStringExtra("regionText");
            regionIds = data.getStringExtra("regionIds");
        }

        //导航条
        Ctoolbar = findViewById(R.id.Ctoolbar);
        initCustomToolbarNav(Ctoolbar,"行政区划");
        Ctoolbar.setClickCallback(new CustomToolbarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRight1Click() {
                resetRegionList();
            }

            @Override
            public void onRight2Click() {

            }
        });

        //绑定搜索事件
        search_et_input.addTextChangedListener(new EditChangedListener());

        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);



        //已选中行政区划内容分解
        if(!regionText.equals("")){
            String[] regionTextArr = regionText.split(",");
            String[] regionIdsArr = regionIds.split(",");

            // State is the number of chosen levels. When the name and id counts differ, the shorter
            // count wins, and initRegion reads both arrays up to that index.
            if(regionTextArr.length == regionIdsArr.length){
                state = regionIdsArr.length;
            }else{
                state = Math.min(regionTextArr.length, regionIdsArr.length);
            }
            initRegion(regionTextArr,regionIdsArr);
        }

        //行政区划显示数据设置
        if(regionIds.equals("0") || regionIds.equals("0,0,0,0")){
            region_choose_textSet("",regionIds);// 初始值0，updateRegionListUI赋值
        }else{
            region_choose_textSet(regionText,regionIds);
        }



        //加载国家区划
        mRegionAdapter = new RegionAdapter(this);
        // Must run before the first toPinyin call in bindData or in the click handler; the city
        // dictionary is passed in through the config.
        Pinyin.init(Pinyin.newConfig().with(CnCityDict.getInstance(this)));
        mList = new ArrayList<>();
        SortBeanDatas = getDatas(mList); //此时为[]
        sortAdapter = new BaseRecyclerAdapter<SortBean>(ChooseRegionActivity.this,SortBeanDatas) {
            private static final int VIEW_TYPE_HEADER = 0;
            private static final int TYPE_NORMAL = 2;
            private static final int TYPE_FOOTER = 4;

            @Override
            public void bindData(RecyclerViewHolder holder, int position, SortBean item) {
                // isLetter marks the first item of a pinyin group, which also shows the group
                // letter above its row.
                if (item.isLetter) {
                    holder.setViewVisibility(R.id.llyt_sort, View.VISIBLE);
                    holder.setText(R.id.tv_letter, item.letter);
                } else {
                    holder.setViewVisibility(R.id.llyt_sort, View.GONE);
                }
                if(item.isCheckOn){
                    holder.setViewVisibility(R.id.checkOn, View.VISIBLE);
                }else{
                    holder.setViewVisibility(R.id.checkOn, View.GONE);
                }
                String content = item.content;
                //有数字的数据全部去掉数字标记
                String pinyin = Pinyin.toPinyin(content, "");
                // Takes the upper-cased first pinyin character, e.g. "1☆中国" gives "1", which
                // triggers the digit check below.
                String indexString = TextUtils.isEmpty(content) ? "" : pinyin.substring(0, 1).toUpperCase();
                // Display only: content "1☆中国" becomes "中国" on screen, while the SortBean keeps
                // the prefixed text used for sorting.
                if (indexString.matches("[0-9]")) { // 判断首字母是否为数字
                    //去除数字☆
                    content = replaceString(content);
                }

                holder.setText(R.id.tv_content, content);

            }

            @Override
            public int getItemLayoutId(int viewType) {
                int layoutId;
                switch (viewType) {
                    case VIEW_TYPE_HEADER:
                        layoutId = R.layout.projectdetail_header_placeholder;
                        break;
                    case TYPE_NORMAL:
                        layoutId = R.layout.item_choose_region;
                        break;
                    case TYPE_FOOTER:
                        layoutId = R.layout.projectdetail_header_placeholder;
                        break;
                    default:
                        layoutId = R.layout.projectdetail_header_placeholder;
                        break;
                }
                return layoutId;
            }

            @Override
            public int getItemViewType(int position) {
                return TYPE_NORMAL;
            }
        };
        rvNormalList.setLayoutManager(new LinearLayoutManager(this));
        rvNormalList.setAdapter(sortAdapter);

        //延迟加载区划数据
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {

                regionRecordList = mRegionAdapter.loadRegionList(String.valueOf(parentId));
                updateRegionListUI(regionRecordList,parentId==0);
            }

        }, 220);


        //RecyclerView滑动监听事件
        rvNormalList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Passes the floating letter views so SortUtil can update the pinned group letter
                // while scrolling.
                sortUtil.onScrolled(recyclerView, llytTin, tvTinLetter);
            }
        });

        // 设置侧边栏触摸监听
        sideBar.setOnLetterChangedListener(new SideBar.OnLetterChangedListener() {

            @Override
            public void onChange(int position, String letter) {
                // SortUtil scrolls rvNormalList to the group of the touched letter.
                sortUtil.onChange(position, letter, rvNormalList);
            }
        });

        //RecyclerItem点击事件，判断层级是否还要继续添加
        sortAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener(){
            @Override
            public void onItemClick(View itemView, int position) {
                // SortBeanDatas is the list the adapter shows, so the click position indexes the
                // same item.
                SortBean itemBean = SortBeanDatas.get(position);
                String itemName = itemBean.content;
                //有数字的数据全部去掉数字标记
                String pinyin = Pinyin.toPinyin(itemName, "");
                String indexString = TextUtils.isEmpty(itemName) ? "" : pinyin.substring(0, 1).toUpperCase();
                if (indexString.matches("[0-9]")) { // 判断首字母是否为数字
                    //去除数字☆
                    itemName = replaceString(itemName);
                }
                String itemCode = itemBean.code;

                // Child lookup happens before state changes; an empty result means the clicked
                // item is the last level.
                regionRecordList = mRegionAdapter.loadRegionList(itemCode);

                // Overwrites the slot for the current level; deeper slots keep their values.
                if(state == 1){
                    mNation = itemName; mNationId = itemCode;
                }else if(state == 2){
                    mProvince = itemName; mProvinceId =itemCode;
                }else if(state == 3){
                    mCity = itemName; mCityId =itemCode;
                }else if(state == 4){
                    mArea = itemName; mAreaId =itemCode;
                }

                // With a preselected path, state already equals the number of chosen levels, so it
                // advances only when the clicked item has children; otherwise it always advances.
                if(!regionText.equals("")){ //从父页面进来有选中区划
                    if(regionRecordList.size()!=0){
                        state ++;
                    }
                }else{
                    state ++;
                }

                //显示数据形式，已选中区划数据刷新
                regionTextAndIdBuider();
                // Strips the trailing comma, e.g. "中国,广西壮族自治区," becomes "中国,广西壮族自治区"; the slot
                // just set keeps the builder non-empty for states 1 to 4.
                String mRegionText = regionTextStringBuilder.toString();
                mRegionText = mRegionText.substring(0,mRegionText.length()-1);
                String mRegionIds = regionIdsStringBuilder.toString();
                mRegionIds = mRegionIds.substring(0,mRegionIds.length()-1);

                region_choose_textSet(mRegionText,mRegionIds);


                // A leaf returns the path at once instead of showing an empty list.
                if(regionRecordList.size()==0){
                    //最后一级区划数据点击
                    finishSelect();
                    return;
                }
                // Only a click on the code "0" brings back the fixed top entries.
                updateRegionListUI(regionRecordList,itemCode.equals("0"));
            }
        });

        //搜索界面的List
        searchRecordList = new ArrayList<>();
        searchAdapter = new BaseRecyclerAdapter<RegionRecord>(ChooseRegionActivity.this,searchRecordList) {
            private static final int TYPE_NORMAL = 2;
            @Override
            public void bindData(RecyclerViewHolder holder, int position, RegionRecord item) {
                CharSequence msp = TextHighLightUtil.highlight(item.getCnname(), AutoCompleteText);
                holder.setText(R.id.tv_content, msp);
            }

            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_search_region;
            }

            @Override
            public int getItemViewType(int position) {
                return TYPE_NORMAL;
            }
        };
        rvSearchList.setLayoutManager(new LinearLayoutManager(this));
        rvSearchList.setAdapter(searchAdapter);
        searchAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener(){
            @Override
            public void onItemClick(View itemView, int position) {

                RegionRecord regionSelectitem = searchRecordList.get(position);
                String regionname = regionSelectitem.getCnname();
                String regioncode = regionSelectitem.getCode();
                String regionparent = regionSelectitem.getParent();
                // Layer plus one is the path length, e.g. layer "2" gives 3 entries: the hit, its
                // parent, and its grandparent.
                int regionlevel = Integer.parseInt(regionSelectitem.getLayer())+1;
                String[] regionChoose_text_Name = new String[regionlevel];
                String[] regionChoose_text_code = new String[regionlevel];
                String tmpname = regionname;
                String tmpcode = regioncode;
                String tmpparent = regionparent;
                // Fills the arrays from the deepest index back to 0, loading each parent by the
                // parent code of the record below it.
                for(int i = regionlevel-1;i>=0 ;i--){
                    if(i == regionlevel-1){
                        tmpname = regionname;
                        tmpcode = regioncode;
                    }else{
                        RegionRecord parentRecord = mRegionAdapter.loadRegionByCode(tmpparent);
                        tmpname = parentRecord.getCnname();
                        tmpcode = parentRecord.getCode();
                        tmpparent = parentRecord.getParent();
                    }

                    regionChoose_text_Name[i] = tmpname;
                    regionChoose_text_code[i] = tmpcode;
                }

                // Local builders shadow the fields, so the main-list path state is not touched.
                StringBuilder regionTextStringBuilder = new StringBuilder();
                StringBuilder regionIdsStringBuilder = new StringBuilder();
                for(int i = 0;i<regionlevel ;i++){
                    String regionName = regionChoose_text_Name[i];
                    String regionCode = regionChoose_text_code[i];

                    regionTextStringBuilder.append(regionName).append(",");
                    regionIdsStringBuilder.append(regionCode).append(",");
                }
                String mRegionText = regionTextStringBuilder.toString();
                mRegionText = mRegionText.substring(0,mRegionText.length()-1);
                String mRegionIds = regionIdsStringBuilder.toString();
                mRegionIds = mRegionIds.substring(0,mRegionIds.length()-1);

                // Writes text and tag directly rather than through region_choose_textSet, since
                // finishSelect reads both right after.
                region_choose_text.setText(mRegionText);
                region_choose_text.setTag(mRegionIds);

                imm.hideSoftInputFromWindow(search_et_input.getWindowToken(), 0); //强制隐藏键盘

                finishSelect();
            }
        });

        // While not focusable, a tap fires the click listener, which makes the field focusable,
        // shows the keyboard and opens the search panel.
        search_et_input.setFocusable(false);



        region_confirm.setOnClickListener(clickListener);
        region_higher_level.setOnClickListener(clickListener);
        search_et_input.setOnClickListener(clickListener);
        search_cancel.setOnClickListener(clickListener);
        search_clear.setOnClickListener(clickListener);
    }

    //搜索界面控制
    private void openSearchPanel(boolean show){
        if(show) {
            search_cancel.setVisibility(View.VISIBLE);
            searchPanel.setVisibility(View.VISIBLE);
        } else{
            search_cancel.setVisibility(View.GONE);
            searchPanel.setVisibility(View.GONE);
        }
    }

    /**
     * 监听EditText,输入文字变化时延迟查询，结果存入searchRecordList
     */
    private class EditChangedListener implements TextWatcher {
        private EditChangedListener() {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A blank or whitespace-only query shows the no-result view and hides the clear
            // button.
            if("".equals(s.toString().trim())){ //为空
                search_clear.setVisibility(View.GONE);
                noCont.setVisibility(View.VISIBLE);
            }else{
                search_clear.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (mHandler.hasMessages(MSG_SEARCH)) {
                mHandler.removeMessages(MSG_SEARCH);
            }
            AutoCompleteText = editable.toString();
            // Empty text posts no query, so the previous results stay in the list.
            if(!TextUtils.isEmpty(editable)){
                mHandler.sendEmptyMessageDelayed(MSG_SEARCH, 100);
            }
        }
    }

    /**
     * 去掉☆及其前方的排序字符串
     * @param content
     * @return
     */
    private String replaceString(String content) {
        // Cuts everything up to and including the first ☆, then removes every occurrence of that
        // prefix; without a ☆ the prefix is empty and the text comes back unchanged.
        String c = content.substring(0, content.indexOf("☆") + 1);
        content = content.replace(c, "");
        return content;
    }

    /**
     * 已选择区划内容分解
     */
    private void initRegion(String[] regionTextArr,String[] regionIdsArr){

        // Fills a level only when state reaches its depth, e.g. state 2 sets nation and province
        // from indexes 0 and 1 and nulls city and area; the arrays must have at least state
        // entries.
        mNation = state-1>=0?regionTextArr[0]:null;
        mProvince = state-2>=0?regionTextArr[1]:null;
        mCity = state-3>=0?regionTextArr[2]:null;
        mArea = state-4>=0?regionTextArr[3]:null;

        mNationId = state-1>=0?regionIdsArr[0]:null;
        mProvinceId = state-2>=0?regionIdsArr[1]:null;
        mCityId = state-3>=0?regionIdsArr[2]:null;
        mAreaId = state-4>=0?regionIdsArr[3]:null;

        Log.d("88888888888", mCity + "| " + mArea+"|"+mCityId+"|"+mAreaId);

    }

    /**
     * The higher-level button shows only for a path of two or more names; an empty name splits
     * into one part and hides it.
     */
    private void region_choose_textSet(String regionName, String regionIds){
        region_choose_text.setText(regionName);
        region_choose_text.setTag(regionIds);
        if(regionName.split(",").length>1){
            region_higher_level.setVisibility(View.VISIBLE);
        }else{
            region_higher_level.setVisibility(View.GONE);
        }
    }

    /**
     * 选择内容赋值到已选中区划，用于刷新已选中区划列表
     */
    private void regionTextAndIdBuider(){
        //内容变量重置，及最后level的Name和Code
        regionTextStringBuilder = new StringBuilder();
        regionIdsStringBuilder = new StringBuilder();
        // Levels whose name is null add nothing, so the joined path holds only the filled slots,
        // in nation-to-area order.
        String mNationTmp = "",mNationIdTmp = "";
        String mProvinceTmp = "",mProvinceIdTmp = "";
        String mCityTmp = "",mCityIdTmp = "";
        String mAreaTmp = "",mAreaIdTmp = "";

        if(mNation!=null){
            mNationTmp = mNation+",";
            mNationIdTmp = mNationId+",";
        }
        if(mProvince!=null){
            mProvinceTmp = mProvince+",";
            mProvinceIdTmp = mProvinceId+",";
        }
        if(mCity!=null){
            mCityTmp = mCity+",";
            mCityIdTmp = mCityId+",";
        }
        if(mArea!=null){
            mAreaTmp = mArea+",";
            mAreaIdTmp = mAreaId+",";
        }

        //String eg:(例)中国,广西壮族自治区,百色市,平果县,
        regionTextStringBuilder.append(mNationTmp).append(mProvinceTmp).append(mCityTmp).append(mAreaTmp);
        regionIdsStringBuilder.append(mNationIdTmp).append(mProvinceIdTmp).append(mCityIdTmp).append(mAreaIdTmp);


    }

    /**
     * 重置列表，重新获取列表数据
     */
    private void resetRegionList() {
        // Returns to level 1 with no selection and reloads the children of "0", which adds the
        // fixed top entries.
        state = 1;
        mNation = null;
        mProvince = null;
        mCity = null;
        mArea = null;
        mNationId = null;
        mProvinceId =null;
        mCityId =null;
        mAreaId =null;
        regionText = "";
        regionIds = "";
        regionRecordList = mRegionAdapter.loadRegionList("0");
        region_choose_textSet("","");
        updateRegionListUI(regionRecordList,true);
    }

    /**
     * 选择更高层级区域，返回到更上一级
     */
    private void backTohigherLevel() {
        // At level 1 only a toast is shown and nothing changes.
        if(state == 1){
            ToastUtil.getShortToastByString(Myapplication.getContext(),"已经是最高层级");
            return;
        }

        // Reads the current path back from the view; the button is visible only for two or more
        // names, so at least one name remains after dropping the last.
        String[] regionTextArr = region_choose_text.getText().toString().split(",");
        String[] regionIdsArr = ((String)region_choose_text.getTag()).split(",");

        // Loads the siblings of the new last level, e.g. ids "100000,450000,451000" give parent
        // "100000", listing level-2 regions with "450000" checked; with two or fewer ids the top
        // level "0" is loaded.
        String parentId = "0";
        if(regionIdsArr.length>2){
            parentId = regionIdsArr[regionIdsArr.length-3];
        }

        regionRecordList = mRegionAdapter.loadRegionList(parentId);

        regionTextStringBuilder = new StringBuilder();
        regionIdsStringBuilder = new StringBuilder();

        // Copies every entry except the last, so the path loses one level.
        for(int i = 0;i<regionTextArr.length-1 ;i++){
            String regionName = regionTextArr[i];
            String regionCode = regionIdsArr[i];

            regionTextStringBuilder.append(regionName).append(",");
            regionIdsStringBuilder.append(regionCode).append(",");
        }
        String regionText = regionTextStringBuilder.toString();
        regionText = regionText.substring(0,regionText.length()-1);
        String regionIds = regionIdsStringBuilder.toString();
        regionIds = regionIds.substring(0,regionIds.length()-1);


        // Must come before updateRegionListUI, which reads the tag to choose the checked row.
        region_choose_textSet(regionText,regionIds);
        updateRegionListUI(regionRecordList,parentId.equals("0"));

        //更改state
        state = region_choose_text.getText().toString().split(",").length;
        // state now counts the remaining names, so initRegion takes only those from the old,
        // longer arrays and clears the dropped level.
        initRegion(regionTextArr,regionIdsArr);
    }

    /**
     * 已选择区域，点击确定按钮
     */
    private void finishSelect() {
        // Passes regionText as the view's CharSequence and regionIds as the tag string, or null
        // when no tag is set.
        Intent data = new Intent();
        data.putExtra("regionText",region_choose_text.getText());
        data.putExtra("regionIds",region_choose_text.getTag()!=null?(String)region_choose_text.getTag():null);
        setResult(1122,data);
        finish();
    }

    private void updateRegionListUI(List<RegionRecord> regionRecordList_ui, boolean hotChina){
        // A fresh SortUtil per load; the scroll and side-bar listeners use whichever instance was
        // set last.
        sortUtil = new SortUtil();
        List<SortBean> SortBeanDatas_ui = getDatas(regionRecordList_ui);
        // The fixed entries use a digit and ☆ prefix, so bindData and the click handler strip it,
        // e.g. "1☆中国" shows as "中国" with code "100000".
        if(hotChina){
            SortBean itemChina = new SortBean("1☆中国","100000");
            SortBean itemJapan = new SortBean("2☆日本","900131");
            SortBeanDatas_ui.add(itemChina);
            SortBeanDatas_ui.add(itemJapan);
        }

        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rvNormalList.getLayoutManager();
        letters = sortUtil.sortDatas(SortBeanDatas_ui);
        List datas = sortUtil.getDatas();
        // Only the last code in the tag is matched, e.g. "100000,450000" checks the row with code
        // "450000"; position is the index of the last match, or 0.
        String regionChooseCode = (String)region_choose_text.getTag();
        SortBeanDatas_ui = new ArrayList<>();
        int position = 0;
        if(regionChooseCode!=null && !regionChooseCode.equals("")){
            String[] regionChooseCodeArr=regionChooseCode.split(",");
            regionChooseCode = regionChooseCodeArr[regionChooseCodeArr.length-1];
            for(int i=0;i<datas.size();i++){
                SortBean regionItem = (SortBean)datas.get(i);
                if(regionItem.code.equals(regionChooseCode)){
                    regionItem.isCheckOn = true;
                    position = i;
                }else{
                    regionItem.isCheckOn = false;
                }
                SortBeanDatas_ui.add(regionItem);
            }
        }else{
            SortBeanDatas_ui = datas;
        }
        // Refills the list handed to sortAdapter at construction in place, then notifies it.
        SortBeanDatas.clear();
        SortBeanDatas.addAll(SortBeanDatas_ui);
        sortAdapter.notifyDataSetChanged();
        // Brings the checked row into view 200 px below the top; with no match, position 0 is
        // used.
        MoveToPosition(linearLayoutManager, rvNormalList, position);

        sideBar.reset(letters);
    }


    /**
     * 将区划记录转换为SortBean集合
     * @return
     */
    public List<SortBean> getDatas(List<RegionRecord> cityList) {
        List<SortBean> datas;
        // Joins name and code with "|" and splits them back below; the regex needs the escaped
        // pipe.
        String[] cities = new String[cityList.size()];
        for(int i=0;i<cityList.size();i++){
            cities[i] = cityList.get(i).getCnname()+"|"+cityList.get(i).getCode();
        }
        // 数组->集合
        datas = new ArrayList<>();
        for (int i = 0; i < cities.length; i++) {
            String city = cities[i];
            // 实例化实体类
            SortBean sortModel = new SortBean(city);
            // 获取地址对应的索引数据
            sortModel.content = city.split("\\|")[0];
            sortModel.code = city.split("\\|")[1];
            // 添加数据到集合中
            datas.add(sortModel);
        }
        return datas;
    }

    /**
     * 滑动RecyclerView到指定位置，目标项距顶部偏移200
     *
     * @param llm
     * @param mRecyclerView
     * @param position
     */
    public static void MoveToPosition(LinearLayoutManager llm, RecyclerView mRecyclerView, int position) {
        // The positions come from the layout manager, so this works only for a
        // LinearLayoutManager.
        int first = llm.findFirstVisibleItemPosition();
        int last = llm.findLastVisibleItemPosition();
        // At or above the first visible row, scrollToPositionWithOffset places the target 200 px
        // below the top.
        if (position <= first) {
            // 当前项置顶，并且设置item距离顶部为offset
            mRecyclerView.scrollToPosition(position);
            llm.scrollToPositionWithOffset(position, 200);
        } else if ( position <= last ){
            // 目标项在可见范围内，按其顶部离RecyclerView顶部的距离滚动
            int top = mRecyclerView.getChildAt(position - first).getTop()-200;
            mRecyclerView.scrollBy(0, top);
        } else {
            // 当前项还在下面，未显示
            mRecyclerView.scrollToPosition(position);
            llm.scrollToPositionWithOffset(position, 200);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dispatches on view id for the five views registered at the end of init.
            switch (view.getId()) {
                case R.id.region_confirm:
                    //已选择区域，点击确定按钮
                    finishSelect();
                    break;
                case R.id.region_higher_level:
                    //选择更高层级区域
                    backTohigherLevel();
                    break;

                case R.id.search_et_input:
                    // Enables focus that was turned off at startup so the keyboard can attach to
                    // the field.
                    search_et_input.setFocusable(true);
                    search_et_input.setFocusableInTouchMode(true);
                    search_et_input.requestFocus();
                    search_et_input.findFocus();
                    imm.showSoftInput(search_et_input, 0);
                    openSearchPanel(true);
                    break;
                case R.id.search_cancel:
                    // Turns focus back off so the next tap goes through the click listener again.
                    search_et_input.setFocusable(false);
                    search_et_input.setFocusableInTouchMode(false);
                    search_et_input.clearFocus();
                    imm.hideSoftInputFromWindow(search_et_input.getWindowToken(), 0); //强制隐藏键盘
                    openSearchPanel(false);
                    break;
                case R.id.search_clear:
                    // Setting empty text triggers the watcher, which queues no query, so the list
                    // is cleared here by hand.
                    search_et_input.setText("");
                    searchRecordList.clear();
                    searchAdapter.notifyDataSetChanged();
                    noCont.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    public void onBackPressedSupport() {
        // While the search panel is open, back clears and closes it instead of leaving the screen.
        if(searchPanel.getVisibility()==View.VISIBLE){
            search_et_input.setText("");
            search_et_input.setFocusable(false);
            search_et_input.setFocusableInTouchMode(false);
            search_et_input.clearFocus();
            openSearchPanel(false);
        }else{
            super.onBackPressedSupport();
        }
    }
}
