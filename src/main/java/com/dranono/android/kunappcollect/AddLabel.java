/*
 * Lets the user pick a person or type a new name, then returns the choice to the calling screen as
 * a one-element PersonnelType list under the "Personnel_list" extra, with result code
 * REQUEST_CODE_ADDLABEL. On creation it lists locally stored recent picks, newest first. Each
 * non-blank keyword from the search view sends a POST to Constant.URL_GETPESONELS, whose reply
 * fills dbData and then rebuilds the autocomplete list. The shared fields dbData and
 * AutoCompleteText carry the current keyword and its results between the request, the response
 * listener and the click handlers, and a stale reply is dropped by comparing its tag with the
 * current dbData.
 */
package com.dranono.android.kunappcollect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dranono.android.kunappcollect.adapter.LabelsSearchResultAdapter;
import com.dranono.android.kunappcollect.adapter.SearchLabelAdapter;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.config.ListDataSave;
import com.dranono.android.kunappcollect.dialog.CustomProgressDialogDark;
import com.dranono.android.kunappcollect.dividerline.DividerLine;
import com.dranono.android.kunappcollect.listener.OnItemClickListener;
import com.dranono.android.kunappcollect.model.PersonnelType;
import com.dranono.android.kunappcollect.model.Personnelbean;
import com.dranono.android.kunappcollect.nohttp.HttpListener;
import com.dranono.android.kunappcollect.ui.login.LoginActivity;
import com.dranono.android.kunappcollect.ui.view.LabelSearchView;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddLabel extends CommonActivity implements LabelSearchView.SearchViewListener {
    private LabelSearchView searchView; //搜索自定义view
    /**
     * Recent picks parsed from local storage and shown in reverse stored order; stays empty if
     * nothing is stored or parsing fails.
     */
    private List<Personnelbean> PersonnelS = new ArrayList<>();
    private ListDataSave dataSave;
    private AddLabel mContext;
    private RecyclerView mRecy,mRecy2;
    private SearchLabelAdapter mAdapter2;
    /**
     * Replaced by a new list on every request and also used as that request's tag, so the listener
     * can tell whether a reply belongs to the latest keyword.
     */
    private List<PersonnelType> dbData = new ArrayList<>(); //接口返回的人员数据
    private List<PersonnelType> autoCompleteData = new ArrayList<>(); // 自动补全列表
    /**
     * Only the initial capacity of each rebuilt autocomplete list, not a limit on its length; the
     * number of results is capped by the "limit" parameter of 50 sent with the request.
     */
    private static int DEFAULT_HINT_SIZE = 888; //自动补全列表默认初始容量
    private ListView lvTips; //自动补全   列表
    private static int hintSize = DEFAULT_HINT_SIZE; //自动补全数据大小
    private LabelsSearchResultAdapter autoCompleteAdapter; //自动补全数据的Adapter
    private View searchNoContent;
    /**
     * Keyword of the latest request; the add-new entries submit this text, and blank input resets
     * it to an empty string.
     */
    private String AutoCompleteText;
    private TextView SearchNoPitchForAddText,SearchNoPitchForAddText2;
    private LinearLayout SearchHistoryWrap,SearchNoPitchForAddTextWrap,SearchNoPitchForAddTextWrap2;
    private View lvTipsWrap;
    private CustomProgressDialogDark progressDialog = null;
    private List<Personnelbean> commonuseList = new ArrayList<>();
    /**
     * Passed to setResult as the result code, so the caller must compare the result code, not the
     * request code, with this value.
     */
    public static final int REQUEST_CODE_ADDLABEL = 0X66;
    /**
     * Static, so a value set here applies to every instance of this screen created afterwards in
     * the same process.
     */
    public static void setHintSize(int hintSize) {
        AddLabel.hintSize = hintSize;
    }
    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        // Must run before any findViewById call below.
        setContentView(R.layout.activity_add_label);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        initToolbarNav(toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        mContext = this;
        // initViews must run before initData, because getLabels reads through dataSave, which
        // initViews creates.
        initViews();
        initData();
    }
    private void initViews() {
        searchView = (LabelSearchView) findViewById(R.id.main_search_layout);
        searchView.setSearchViewListener(this);  //实现搜索框根据关键字实时更新数据
        // autoCompleteAdapter is still null here; it is only created once the first results arrive
        // in getAutoCompleteData.
        searchView.setAutoCompleteAdapter(autoCompleteAdapter); // 提高自定义searview的自动补全列表(可选)
        searchNoContent = findViewById(R.id.search_resuilt_nocontent);
        lvTips = (ListView) findViewById(R.id.search_lv_tips);
        // Local store named "collect"; getLabels reads its "collectPersonnel" entry.
        dataSave = new ListDataSave(Myapplication.getInstance(), "collect");
        SearchHistoryWrap=(LinearLayout)findViewById(R.id.SearchHistoryWrap);
        SearchNoPitchForAddTextWrap=(LinearLayout)findViewById(R.id.SearchNoPitchForAddTextWrap);
        SearchNoPitchForAddTextWrap2=(LinearLayout)findViewById(R.id.SearchNoPitchForAddTextWrap2);
        SearchNoPitchForAddText=(TextView)findViewById(R.id.SearchNoPitchForAddText);
        SearchNoPitchForAddText2=(TextView)findViewById(R.id.SearchNoPitchForAddText2);
        lvTipsWrap=findViewById(R.id.search_lv_tips_inner);
        //无匹配点击事件
        SearchNoPitchForAddTextWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submits the last requested keyword as a new person; before any request
                // AutoCompleteText is still null and that null is passed on.
                AddLabels(AutoCompleteText);
            }
        });
        //无匹配点击事件
        SearchNoPitchForAddTextWrap2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddLabels(AutoCompleteText);
            }
        });
    }

    //获取最近添加标签
    private void initData() {
        getLabels();
    }
    //初始化最近添加标签
    private void initHotLabel(List<Personnelbean> LabelS) {
        // Only reached when stored data exists, so mRecy2 and mAdapter2 stay null otherwise.
        mRecy2 = (RecyclerView) findViewById(R.id.recy2);
        mAdapter2 = new SearchLabelAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecy2.setLayoutManager(layoutManager);
        mRecy2.setAdapter(mAdapter2);
        DividerLine dividerLine = new DividerLine(1);
        dividerLine.setSize(1);
        dividerLine.setColor(0xffdddddd);
        mRecy2.addItemDecoration(dividerLine);
        mAdapter2.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v, RecyclerView.ViewHolder holder) {
                Intent data = new Intent();
                TextView trueNameView = ((TextView)v.findViewById(R.id.trueName));
                TextView nicknameView = ((TextView)v.findViewById(R.id.nickname));
                TextView unitView = ((TextView)v.findViewById(R.id.unit));
                TextView phoneView = ((TextView)v.findViewById(R.id.phone));
                String nickname = nicknameView.getText().toString();
                String unit = unitView.getText().toString();
                String phone = phoneView.getText().toString();
                ArrayList<PersonnelType> personelList = new ArrayList<>();
                // The id comes from the trueName view's tag, so each row must carry a numeric id
                // there; a missing or non-numeric tag makes this line throw. The other fields are
                // taken as the displayed text.
                personelList.add(new PersonnelType(Integer.parseInt(trueNameView.getTag().toString()), trueNameView.getText().toString(), nickname, phone, unit));
                data.putExtra("Personnel_list", personelList);
                // Sets the result and closes this screen at once, so the caller receives exactly
                // one person.
                setResult(REQUEST_CODE_ADDLABEL, data);
                finish();
            }
        });
        mAdapter2.setOnItemLongClickListener(new SearchLabelAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View v, int position) {

            }
        });
        mAdapter2.setDatas(LabelS);
    }

    //获取本地存储的最近添加人员  记录并显示列表
    private void getLabels() {
        List<Personnelbean> list = dataSave.getDataList("collectPersonnel");
        // Builds no recent list when the stored list is null or empty; the stored data is read
        // again for the size check and once more as raw JSON for parsing.
        if (list != null && dataSave.getDataList("collectPersonnel").size() > 0) {
            try {
                Class<Personnelbean> type = Personnelbean.class;
                String textString = dataSave.getJson("collectPersonnel");
                PersonnelS = dataSave.fromJsonArray(textString, type);
                // Reverses in place so the entry stored last appears at the top.
                Collections.reverse(PersonnelS);//反转数据，达到最新搜索记录在上面
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Also runs after a parse failure, in which case PersonnelS keeps its earlier
            // contents, initially empty.
            initHotLabel(PersonnelS);
        }
    }
    //筛选需要自动补全的人员信息,从网络获取数据
    private void getFilterLabels(String AutoCompleteText) {
        // A new instance per request: it becomes the request tag below, and onSucceed ignores any
        // reply tagged with an older instance.
        dbData = new ArrayList<>();
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(Constant.URL_GETPESONELS, RequestMethod.POST);
        // 设置请求缓存模式，更多请看文档。
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        request.add("keyword", AutoCompleteText);
        request.add("limit", 50);
        request.add("rank", 0);
        request.setTag(dbData);
        // Saved before the request so the listener and the add-new entries use the keyword these
        // results belong to.
        this.AutoCompleteText=AutoCompleteText;
        SearchNoPitchForAddText.setText(AutoCompleteText);
        SearchNoPitchForAddText2.setText(this.AutoCompleteText);
        // what = 1 identifies this request to getFilterLabelsListener.
        request(1, request, getFilterLabelsListener, true, false);
    }
    //根据查询结果刷新自动补全列表
    private void getAutoCompleteData(String text) {
        // autoCompleteData starts as an empty list and is only ever replaced by new lists, so this
        // check always passes.
        if (autoCompleteData != null) {
            // A fresh list each time, so rows from the previous keyword never mix in.
            autoCompleteData = new ArrayList<>(hintSize);
            boolean isexist=false;
            //遍历查询结果
            for (int i = 0; i < dbData.size(); i++) {
                // Exact, case-sensitive match on truename. Example: typing "Li" with results "Li"
                // and "Lily" hides the add-new entry; with only "Lily" it stays visible, so "Li"
                // can still be added as a new person.
                if(dbData.get(i).getTruename().equals(text)){
                    isexist=true;
                    SearchNoPitchForAddTextWrap2.setVisibility(View.GONE); //已有同名人员，隐藏添加入口
                }
                // Runs once per result, so the no-content view is hidden only when at least one
                // result came back.
                searchNoContent.setVisibility(View.GONE);
                autoCompleteData.add(new PersonnelType(dbData.get(i).getId(),dbData.get(i).getTruename(), dbData.get(i).getNickname(), dbData.get(i).getPhone(), dbData.get(i).getUnit()));
            }
            if(isexist==false){
                SearchNoPitchForAddTextWrap2.setVisibility(View.VISIBLE); //提示无匹配内容可添加
                //点击事件添加就按字段进行添加到客户
                SearchNoPitchForAddTextWrap2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AddLabels(AutoCompleteText);
                    }
                });
            }
            // onRefreshAutoComplete clears the list adapter before each request, so this branch
            // normally runs and binds a new adapter to the new list and keyword.
            if (lvTips.getAdapter() == null) {
                //获取搜索数据 更改searchAdapter里面的数据，重新刷新
                autoCompleteAdapter = new LabelsSearchResultAdapter(this, autoCompleteData, R.layout.item_search_personel,text);
                lvTips.setAdapter(autoCompleteAdapter);
            } else {
                autoCompleteAdapter.notifyDataSetChanged();
            }
        }

        // Set again on every refresh; every instance does the same thing.
        lvTips.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {  //关键字有记录时搜索结果点击
                Intent data = new Intent();
                TextView trueNameView = ((TextView)v.findViewById(R.id.trueName));
                TextView nicknameView = ((TextView)v.findViewById(R.id.nickname));
                TextView unitView = ((TextView)v.findViewById(R.id.unit));
                TextView phoneView = ((TextView)v.findViewById(R.id.phone));
                String nickname = nicknameView.getText().toString();
                String unit = unitView.getText().toString();
                String phone = phoneView.getText().toString();
                ArrayList<PersonnelType> personelList = new ArrayList<>();
                // Same extraction as in the recent list: the numeric id must be in the trueName
                // view's tag.
                personelList.add(new PersonnelType(Integer.parseInt(trueNameView.getTag().toString()),trueNameView.getText().toString(), nickname, phone, unit));
                data.putExtra("Personnel_list", personelList);
                setResult(REQUEST_CODE_ADDLABEL, data);
                finish();
            }
        });
    }

    @Override
    public void onRefreshAutoComplete(String text) {
        //关键字变化时重新获取自动补全数据
        if (text.trim().equals("")) {
            AutoCompleteText = "";
        } else {
            // Detaching the adapter makes getAutoCompleteData create a new one for this keyword's
            // results.
            lvTips.setAdapter(null);
            getFilterLabels(text);
        }

    }

    @Override
    public void onSearch(String text) {
    }

    @Override
    public void hiddenResultView() {
    }

    /**
     * 添加标签
     */
    private void AddLabels(String Label){
        Intent data = new Intent();
        ArrayList<PersonnelType> personelList = new ArrayList<>();
        // A typed name becomes a person with id 0 and the placeholder "暂无" for nickname, phone and
        // unit, since only the name is known.
        personelList.add(new PersonnelType(0,Label, "暂无", "暂无", "暂无"));
        data.putExtra("Personnel_list", personelList);
        setResult(REQUEST_CODE_ADDLABEL, data);
        finish();
    }
    /**
     * Opens the login screen on top of this one without finishing it.
     */
    public void dologin(Context context){
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }
    /**
     * 请求API
     * 1获取人员标签
     */
    private HttpListener<JSONObject> getFilterLabelsListener = new HttpListener<JSONObject>() {
        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            // Identity check: a reply for an earlier keyword carries an older dbData instance and
            // is discarded, so it cannot overwrite newer results. Example: typing "a" then "ab"
            // sends two requests; if the "a" reply arrives last it is dropped.
            if (response.getTag() != dbData) {
                return;
            }
            JSONObject object = response.get();
            try {
                // success 1 means results and 0 means no match; any other value changes nothing on
                // screen.
                int success = object.getInt("success");
                object.getString("message");
                if(success == 1){//请求数据成功
                    JSONArray list = object.getJSONArray("data");
                    for(int a=0;a<list.length();a++) {
                        JSONObject data = list.getJSONObject(a);
                        PersonnelType personneldata = new PersonnelType(
                                Integer.parseInt(data.getString("user_id")),
                                data.getString("user_truename"),
                                data.getString("user_nickname"),
                                data.getString("user_phone"),
                                data.getString("user_unit")
                        );
                        dbData.add(personneldata);
                    }
                    // Reached only after every row has parsed; if a row fails, the rows added so
                    // far stay in dbData but the list is not refreshed.
                    getAutoCompleteData(AutoCompleteText);
                }

                if(success == 0){//无匹配数据
                    // Shows the empty state; the listener set next adds the current keyword as a
                    // new person.
                    searchNoContent.setVisibility(View.VISIBLE);
                    //点击事件添加就按字段进行添加到客户
                    SearchNoPitchForAddTextWrap.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AddLabels(AutoCompleteText);
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A failed request leaves the previous list and views unchanged.
        @Override
        public void onFailed(int what, Response<JSONObject> response) {

        }

        @Override
        public void onStart(int what) {

        }

        @Override
        public void onFinish(int what) {
        }
    };
    @Override
    public void finish() {
        // Delegates unchanged to the default finish.
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the dialog reference once the activity is destroyed.
        progressDialog = null;
    }
}
