/*
 * Lists the project templates of type "0" and "1" from the local template table in a three-column
 * grid under section headers, and opens project creation for a tapped template. Every load goes
 * through onRefreshEvent. When ischeck is set and the network is up, it posts "checkRecordTplInfo"
 * on the EventBus and waits for onUpdateTplEvent to hear back. Otherwise it reads the table at
 * once through getDbData, setDatas and groupByType, which rebuild the recordTplSectionList field
 * that the adapter and click handler index into. If no real name is cached, user info is fetched
 * once over NoHttp and stored in UserPreference.
 */
package com.dranono.android.kunappcollect;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dranono.android.kunappcollect.adapter.SectionRecordTplAdapter;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.dividerline.DividerGridItemDecoration;
import com.dranono.android.kunappcollect.entity.RecordTplSection;
import com.dranono.android.kunappcollect.entity.TplProjectArticle;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.nohttp.HttpListener;
import com.dranono.android.kunappcollect.record.ProjectTplDbAdapter;
import com.dranono.android.kunappcollect.ui.login.RealNameAuthenticationAcivity;
import com.dranono.android.kunappcollect.ui.view.CustomToolbarView;
import com.dranono.android.kunappcollect.utils.AndroidBottomSoftBar;
import com.dranono.android.kunappcollect.utils.DecorUtils;
import com.dranono.android.kunappcollect.utils.NetworkUtils;
import com.dranono.android.kunappcollect.utils.ToastUtil;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseRecordTplActivity extends CommonActivity {
    private CustomToolbarView Ctoolbar;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refresh_layout;
    /**
     * Section headers and templates in display order; setDatas replaces it on each load, and the
     * click listener's positions index into it.
     */
    private List<RecordTplSection> recordTplSectionList = new ArrayList<>();
    private SectionRecordTplAdapter sectionAdapter;
    private View notDataView;
    private View errorView;
    private boolean mError = false;
    private boolean mNoData = true;

    private ProjectTplDbAdapter projectTplDbAdapter;
    /**
     * When true, onRefreshEvent asks for a remote template check if online, and getDbData ends
     * with the "已经是最新模板" toast. Once set, it is cleared only by the startup branch when the table
     * is not empty.
     */
    private boolean ischeck = false;

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_choose_record_tpl);
        AndroidBottomSoftBar.assistActivity(findViewById(android.R.id.content));
        EventBus.getDefault().register(this);
        // Pads the toolbar wrapper by the status bar height so the toolbar sits below it.
        findViewById(R.id.CtoolbarWrap).setPadding(0, DecorUtils.getStratusBarHeight(this), 0, 0);
        findViewById(R.id.CtoolbarWrap).setAlpha(1f);
        Ctoolbar = (CustomToolbarView) findViewById(R.id.Ctoolbar);
        initCustomToolbarNav(Ctoolbar, "选择模板");
        Ctoolbar.setClickCallback(new CustomToolbarView.ClickCallback() {
            @Override
            public void onBackClick() {
                onBackPressedSupport();
            }

            @Override
            public void onRight1Click() {
                // Posted to the layout so the spinner can be shown; the right button always forces
                // a remote check when online.
                refresh_layout.post(new Runnable() {
                    @Override
                    public void run() {
                        refresh_layout.setRefreshing(true);
                        ischeck = true;
                        onRefreshEvent();
                    }
                });
            }

            @Override
            public void onRight2Click() {
            }
        });

        projectTplDbAdapter = new ProjectTplDbAdapter(this);
        recyclerView = (RecyclerView) findViewById(R.id.recy);
        refresh_layout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        // Tapping the empty or error view retries with whatever ischeck value is current.
        notDataView = getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) recyclerView.getParent(), false);
        notDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefreshEvent();
            }
        });
        errorView = getLayoutInflater().inflate(R.layout.error_view, (ViewGroup) recyclerView.getParent(), false);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefreshEvent();
            }
        });

        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        //给RecyclerView添加空间分隔线
        DividerGridItemDecoration decoration = new DividerGridItemDecoration(this, R.drawable.vertial_divider_line);
        recyclerView.addItemDecoration(decoration);
        sectionAdapter = new SectionRecordTplAdapter(R.layout.item_record_tpl_section_content, R.layout.def_record_tpl_section_head, recordTplSectionList);
        // Taps on headers are ignored. A template opens ProjectCreatectivity, with record_id and
        // clickpos set to -1, only when the cached "uservalidated" is 1; otherwise a toast and the
        // real-name screen appear. Both paths finish this activity.
        sectionAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (!recordTplSectionList.get(position).isHeader) {
                    if(UserPreference.getInstance().getInt("uservalidated",0) == 1){
                        final TplProjectArticle model = recordTplSectionList.get(position).t;
                        Intent intent = new Intent(ChooseRecordTplActivity.this,ProjectCreatectivity.class);
                        intent.putExtra("record_id",-1);
                        intent.putExtra("clickpos",-1);
                        intent.putExtra("tplProjectArticle",model);
                        startActivity(intent);
                    }else{
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "只有认证用户才能自主创建项目，请先认证");
                        startActivity(new Intent(ChooseRecordTplActivity.this, RealNameAuthenticationAcivity.class));
                    }
                    finish();
                }
            }
        });

        sectionAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });

        recyclerView.setAdapter(sectionAdapter);
        refresh_layout.setColorSchemeResources(R.color.colorPrimary);
        // Pull-to-refresh always sets ischeck, so it checks remotely when online.
        refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ischeck = true;
                onRefreshEvent();
            }
        });


        // An absent or empty "usertruename" triggers the fetch; GetUserInfoListener caches the
        // reply.
        String userTrueName = UserPreference.getInstance().getString("usertruename", null);
        if (userTrueName == null || userTrueName.equals("")) {
            GetUserInfo();
        }

        // After 250 ms the template rows are counted. An empty table sets ischeck and shows the
        // spinner, so the first load asks for a remote check. A filled table is shown straight
        // from the DB without the toast.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                projectTplDbAdapter.open();
                int count = projectTplDbAdapter.getCount();
                projectTplDbAdapter.close();
                if (count == 0) {
                    ischeck = true;
                    refresh_layout.post(new Runnable() {
                        @Override
                        public void run() {
                            refresh_layout.setRefreshing(true);
                        }
                    });
                } else {
                    ischeck = false;
                }

                onRefreshEvent();
            }
        }, 250);

    }
    /**
     * POSTs to Constant.URL_GETUSERINFO with NoHttp's cache bypassed and request id 0; the reply
     * goes to GetUserInfoListener.
     */
    private void GetUserInfo() {
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(Constant.URL_GETUSERINFO, RequestMethod.POST);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        request(0, request, GetUserInfoListener, true, false);
    }

    /**
     * Only a reply whose success equals 1 is stored. Every field is read before anything is
     * written, so a missing key throws JSONException and nothing is saved.
     */
    private HttpListener<JSONObject> GetUserInfoListener = new HttpListener<JSONObject>() {
        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            JSONObject result = response.get();
            try {
                int status = result.getInt("success");
                result.getString("message");
                if (status == 1) {
                    JSONObject jsobj = result.getJSONObject("data");

                    String user_id = jsobj.getString("user_id");
                    String user_name = jsobj.getString("user_name");
                    String user_phone = jsobj.getString("user_phone");
                    int user_validated = jsobj.getInt("user_validated");
                    String user_truename = jsobj.getString("user_truename");
                    String user_nickname = jsobj.getString("user_nickname");
                    String user_ico = jsobj.getString("user_ico");
                    String user_sex = jsobj.getString("user_sex");
                    String user_unit = jsobj.getString("user_unit");

                    // org.json's getString turns a JSON null into the text "null", so such values
                    // are skipped and the cached ones kept; userid and username are both gated on
                    // user_name.
                    if(!user_name.equals("null")){
                        UserPreference.getInstance().putString("userid",user_id);
                    }

                    if(!user_name.equals("null")){
                        UserPreference.getInstance().putString("username",user_name);
                    }

                    if(!user_phone.equals("null")){
                        UserPreference.getInstance().putString("userphone",user_phone);
                    }

                    // Stored unconditionally; the template click handler reads this value to
                    // decide whether creation is allowed.
                    UserPreference.getInstance().putInt("uservalidated",user_validated);

                    if(!user_truename.equals("null")){
                        UserPreference.getInstance().putString("usertruename",user_truename);
                    }

                    if(!user_nickname.equals("null")){
                        UserPreference.getInstance().putString("usernickname",user_nickname);
                    }

                    if(!user_ico.equals("null")){
                        UserPreference.getInstance().putString("userico",user_ico);
                    }

                    if(!user_sex.equals("null")){
                        UserPreference.getInstance().putString("usersex",user_sex);
                    }

                    if(!user_unit.equals("null")){
                        UserPreference.getInstance().putString("userUnit",user_unit);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onStart(int what) {

        }

        @Override
        public void onFailed(int what, Response<JSONObject> response) {
        }

        @Override
        public void onFinish(int what) {

        }
    };

    /**
     * Starts a fresh list, reads templates of type "0" or "1" and closes the DB before grouping.
     * The field is filled by groupByType as a side effect, not from its return value.
     */
    public void setDatas() {
        recordTplSectionList = new ArrayList<>();
        projectTplDbAdapter.open();
        List<TplProjectArticle> tplProjectArticleList = projectTplDbAdapter.queryRecordByCondition2("type = ? or type = ?", new String[]{"0", "1"});
        projectTplDbAdapter.close();
        groupByType(tplProjectArticleList);
    }

    /**
     * Buckets templates by getType in a HashMap, then appends to the field a header followed by
     * each bucket's templates. Types 1, 0, 1 for a, b, c give header "标本采集记录", a, c, and header
     * "自然观察记录", b. Order inside a bucket follows the query, while the order of the two sections
     * follows HashMap iteration.
     */
    public List<RecordTplSection> groupByType(List<TplProjectArticle> articles) {
        Map<String, List<TplProjectArticle>>  articlesTypeMap = new HashMap<>() ;
        List<RecordTplSection>  recordTplSectionList =  new ArrayList<>();
        for(TplProjectArticle recordTplModel :articles){
            if(articlesTypeMap.containsKey(recordTplModel.getType())){
                articlesTypeMap.get(recordTplModel.getType()).add(recordTplModel);
            }else{
                List<TplProjectArticle>  list = new ArrayList<>();
                list.add(recordTplModel);
                articlesTypeMap.put(recordTplModel.getType(),list);
            }
        }
        for(Map.Entry<String, List<TplProjectArticle>> entry : articlesTypeMap.entrySet()) {
            List<TplProjectArticle> projects  = entry.getValue() ;
            // All templates in a bucket share one type, so the first decides the header; any type
            // other than "1" gets the second header.
            if(projects.get(0).getType().equals("1")){
                this.recordTplSectionList.add(new RecordTplSection(true,"标本采集记录",false));
                for (TplProjectArticle modle :projects) {
                    this.recordTplSectionList.add(new RecordTplSection(modle));
                }
            }else{
                this.recordTplSectionList.add(new RecordTplSection(true,"自然观察记录",false));
                for (TplProjectArticle modle :projects) {
                    this.recordTplSectionList.add(new RecordTplSection(modle));
                }
            }

        }

        return recordTplSectionList;
    }

    /**
     * When offline, or when ischeck is false, the table is read directly; otherwise the read waits
     * for the reply handled in onUpdateTplEvent.
     */
    private void onRefreshEvent() {
        if (ischeck && NetworkUtils.isConnected()) {
            EventBus.getDefault().post(new PostEvent("checkRecordTplInfo"));
        } else {
            getDbData();
        }
    }

    /**
     * Runs on the calling thread: shows the loading view, reads the DB synchronously and passes
     * the list to the adapter; an empty list also swaps in notDataView.
     */
    private void getDbData() {
        sectionAdapter.setEmptyView(R.layout.loading_view, (ViewGroup) recyclerView.getParent());
        setDatas();
        if (recordTplSectionList.size() == 0) {
            sectionAdapter.setNewData(recordTplSectionList);
            sectionAdapter.setEmptyView(notDataView);
        } else {
            sectionAdapter.setNewData(recordTplSectionList);
        }
        // Stops the spinner whichever path started it.
        refresh_layout.post(new Runnable() {
            @Override
            public void run() {
                refresh_layout.setRefreshing(false);
            }
        });

        // Shown after every load while ischeck is true, including an offline fallback and a reply
        // saying the templates were updated.
        if (ischeck) {
            ToastUtil.getShortToastByString(Myapplication.getContext(), "已经是最新模板");
        }
    }


    /**
     * Both update replies reload the table after 1050 ms. This subscriber also receives its own
     * "checkRecordTplInfo" post and any other message, which fall through to the default branch; a
     * null message throws a NullPointerException.
     */
    @Subscribe
    public void onUpdateTplEvent(PostEvent event) {

        final String msg = event.getMsg();
        switch (Objects.requireNonNull(msg)) {
            case "noUpdateRecordTpl":
            case "needUpdateRecordTpl":
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getDbData();
                    }
                }, 1050);
                break;
            default:
                break;
        }

    }


    @Override
    public boolean swipeBackPriority() {
        return super.swipeBackPriority();
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        //添加水平移动效果
        return new DefaultHorizontalAnimator();
    }

    /**
     * Unregisters after the base teardown, matching the register call in onActivityCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Splits a long message into 2000-character chunks, logging each full chunk under the tag with
     * its index appended and the tail under the bare tag. A 4500-character message logs [0,2000)
     * as tag0, [2000,4000) as tag1 and [4000,4500) as tag, while one of exactly 2000 goes out
     * whole. The loop stops after 100 chunks, so text past 200000 characters is not logged, and a
     * null message throws a NullPointerException.
     */
    public static   class LogUtil {
        private static int LOG_MAXLENGTH = 2000;
        public static void e(String tag, String msg) { // 信息太长,分段打印
            int strLength = msg.length();
            int start = 0;
            int end = LOG_MAXLENGTH;
            for (int i = 0; i < 100; i++) {
                //剩下的文本还是大于规定长度则继续重复截取并输出
                if (strLength > end) {
                    Log.e(tag + i, msg.substring(start, end));
                    start = end;
                    end = end + LOG_MAXLENGTH;
                } else {
                    Log.e(tag, msg.substring(start, strLength));
                    break;
                }
            }
        }

    }
}
