/*
 * Shows a project's cloud image records in three swipeable tabs, each a MediaFragmentCloud
 * configured by its own argument Bundle, and keeps count badges on those tabs up to date. initView
 * reads the project id, template id and manager flag from the launching Intent, builds the pages
 * and wires the tab strip, then requests the project summary whose three counts become the tab
 * badges. A category popup turns the chosen row into a numeric BioType, updates two header labels
 * and broadcasts the value over EventBus. Any "getProjectNewInfo" message posted on EventBus
 * triggers the summary request again, and onDestroy unregisters from the bus and cancels this
 * activity's requests.
 */
package com.dranono.android.kunappcollect;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.bingoogolapple.badgeview.BGABadgeTextView;
import cn.bingoogolapple.badgeview.BGABadgeViewHelper;

import com.google.gson.Gson;
import com.liqi.nohttputils.RxNoHttpUtils;
import com.liqi.nohttputils.interfa.OnIsRequestListener;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.dranono.android.kunappcollect.adapter.FragmentPagerItemAdapter;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.ui.fragment.MediaFragmentCloud;
import com.dranono.android.kunappcollect.ui.view.CommonListPopupWindow;
import com.dranono.android.kunappcollect.utils.CommonUtils;
import com.dranono.android.kunappcollect.utils.ScreenUtil;
import com.dranono.android.kunappcollect.utils.SyncUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectTodoActivity extends CommonActivity {

    private SmartTabLayout mSlidingTabLayout;
    private ViewPager mPager;
    private FragmentPagerItemAdapter fragmentPagerItemAdapter;
    private View btn_close;
    private View sorting;
    /**
     * Project sync id from the "projectSyncId" extra; it is passed to every tab and sent as the
     * sync_id parameter of the summary request.
     */
    private String sync_id;
    /**
     * Template id from the "projectTplId" extra; it is handed to each tab and decides whether the
     * category sort control is shown.
     */
    private int TplId;
    private boolean isManager = false;
    /**
     * Last category chosen in the popup, from -1 to 5; it stays 0 until the user picks a row.
     */
    private int BioType;
    private CommonListPopupWindow SortCommonPopupWindow;
    private TextView totalRecord;
    private TextView sortText;
    private void refreshList(){

    }

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_project_todo);
        // Registration is needed for onPostEventSync to receive events and is undone in onDestroy,
        // so the bus does not keep a reference to a finished activity.
        EventBus.getDefault().register(this);
        initView();
    }

    private void initView(){
        // The extras are read before any page Bundle is built, because each page copies sync_id,
        // TplId and isManager at this point and later changes would not reach the tabs.
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            sync_id = bundle.getString("projectSyncId");
            TplId = bundle.getInt("projectTplId");
            isManager = bundle.getBoolean("isManager");
        }

        mSlidingTabLayout = ((SmartTabLayout) findViewById(R.id.sliding_tabs22));
        mPager = ((ViewPager) findViewById(R.id.pager22));
        btn_close = findViewById(R.id.btn_close);
        sorting = findViewById(R.id.sorting);
        totalRecord = findViewById(R.id.totalRecord);
        sortText = findViewById(R.id.sortText);

        // Row order here must match the value list in PopuwindowItemsOnClick2, since a row is
        // mapped to its BioType by position alone.
        List<String> spinnerItems2 = new ArrayList<String>();//数据源
        spinnerItems2.add("全部类别");
        spinnerItems2.add("兽类");
        spinnerItems2.add("两爬");
        spinnerItems2.add("鸟类");
        spinnerItems2.add("昆虫");
        spinnerItems2.add("植物");
        spinnerItems2.add("其他");

        // The popup keeps these labels and gives them back through getDatas(), which the item
        // listener uses to fill the header texts.
        SortCommonPopupWindow = new CommonListPopupWindow(this, "", spinnerItems2, PopuwindowItemsOnClick2, R.drawable.dialog_bg);


        // The three page Bundles hold the same keys and differ only in "dataType", which equals
        // the tab title, so each fragment loads a different record state of the same project.
        FragmentPagerItems pages = new FragmentPagerItems(this);
        Bundle bundleInfo0= new Bundle();
        bundleInfo0.putString("pubType","图片");
        bundleInfo0.putString("projectSyncId",sync_id);
        bundleInfo0.putString("dataType","未鉴定");
        bundleInfo0.putInt("getMediasType",0);
        bundleInfo0.putInt("projectTplId",TplId);
        bundleInfo0.putBoolean("isManager",isManager);
        pages.add(FragmentPagerItem.of("未鉴定", MediaFragmentCloud.class, bundleInfo0));
        Bundle bundleInfo= new Bundle();
        bundleInfo.putString("pubType","图片");
        bundleInfo.putString("projectSyncId",sync_id);
        bundleInfo.putString("dataType","待审核");
        bundleInfo.putInt("getMediasType",0);
        bundleInfo.putInt("projectTplId",TplId);
        bundleInfo.putBoolean("isManager",isManager);
        pages.add(FragmentPagerItem.of("待审核", MediaFragmentCloud.class, bundleInfo));

        Bundle bundleInfo2 = new Bundle();
        bundleInfo2.putString("pubType","图片");
        bundleInfo2.putString("projectSyncId",sync_id);
        bundleInfo2.putString("dataType","已确认");
        bundleInfo2.putInt("getMediasType",0);
        bundleInfo2.putInt("projectTplId",TplId);
        bundleInfo2.putBoolean("isManager",isManager);
        pages.add(FragmentPagerItem.of("已确认", MediaFragmentCloud.class, bundleInfo2));

        Log.d("DDDDDDDDDDDDDDDD", "initView: "+TplId);

        // The sort control is visible only when the template id is 73; otherwise it is GONE and
        // the category popup can never be opened.
        if(TplId==73){
            sorting.setVisibility(View.VISIBLE);
        }else {
            sorting.setVisibility(View.GONE);
        }

        // The adapter's page order fixes the tab indexes 0, 1 and 2 that the badge loop in
        // getProjectNewInfoListener relies on.
        fragmentPagerItemAdapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), pages);
        mPager.setAdapter(fragmentPagerItemAdapter);

        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {
                super.onPageScrollStateChanged(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }
        });

        // setViewPager builds one tab view per adapter page, and those tab views hold the
        // custom_text views that later get the badges.
        mSlidingTabLayout.setViewPager(mPager);
        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);


            }
        });
        btn_close.setOnClickListener(clickListener);
        sorting.setOnClickListener(clickListener);

        // A zero delay still defers the request to a later pass of the main thread's message
        // queue, so it starts after initView has returned rather than inside it.
        mSlidingTabLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                getProjectNewInfo();
            }
        }, 0);

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.sorting:
                    // The popup is anchored to the sort control and shifted 10 dp left and 5 dp
                    // up, with dp converted to pixels for the current screen.
                    SortCommonPopupWindow.showPopupWindow(sorting,-ScreenUtil.dp2px(ProjectTodoActivity.this,10),-ScreenUtil.dp2px(ProjectTodoActivity.this,5f));
                    break;
                case R.id.btn_close:
                    onBackPressedSupport();
                    break;

            }
        }
    };

    /**
     * Handles a tap on a category row: it stores the matching BioType, shows the chosen label in
     * both header texts, closes the popup and broadcasts the new value.
     */
    private AdapterView.OnItemClickListener PopuwindowItemsOnClick2 = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            List<Integer> resultBioType = new ArrayList<>();
            resultBioType.add(-1);
            resultBioType.add(0);
            resultBioType.add(1);
            resultBioType.add(2);
            resultBioType.add(3);
            resultBioType.add(4);
            resultBioType.add(5);
            // Position maps to value by an offset of one: row 0 gives -1, row 3 gives 2 and the
            // last row, 6, gives 5.
            BioType = resultBioType.get(position);
            refreshList();
            TextView Text = (TextView) view.findViewById(R.id.Text);
            // The label is wrapped in a font tag so Html.fromHtml draws only the category name in
            // green after the fixed prefix.
            String text = "<font color='" + "#3EBB7D" + "'>" + SortCommonPopupWindow.getDatas().get(position) + "</font>";
            totalRecord.setText(Html.fromHtml("当前类别：" + text));
            sortText.setText(SortCommonPopupWindow.getDatas().get(position));
            SortCommonPopupWindow.dismiss();
            // The value goes out as a string under the message "updateBioType", for example "-1"
            // when the first row is picked.
            EventBus.getDefault().post(new PostEvent("updateBioType", BioType + ""));
        }
    };


    //获取项目详情
    public void getProjectNewInfo() {
        // setSign(this) tags the request with this activity, which lets RxNoHttpUtils.cancel(this)
        // in onDestroy drop it if the screen closes before the reply.
        RxNoHttpUtils.rxNohttpRequest()
                .get()
                .setSign(this)
                .url(Constant.URL_PROJECTNEWINFO)
                .addParameter("sync_id", sync_id)
                .builder(JSONObject.class, getProjectNewInfoListener)
                .requestRxNoHttp();
    }

    /**
     * Turns the summary reply into tab badges; a reply whose success field is not 1 changes
     * nothing, and a missing field only prints the JSONException.
     */
    private OnIsRequestListener<JSONObject> getProjectNewInfoListener = new OnIsRequestListener<JSONObject>() {

        @Override
        public void onNext(JSONObject jsonObject) {
            try {
                int success = jsonObject.getInt("success");
                String message = jsonObject.getString("message");
                Log.d("777777777777777777", "onNext: "+new Gson().toJson(jsonObject));
                if (success == 1) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    // The three counts arrive as strings and are parsed to int inside the UI
                    // runnable below.
                    String needIdentNum = data.getString("needIdentNum");
                    String sureIndentNum = data.getString("sureIndentNum");
                    String complateIdentNum = data.getString("complateIdentNum");
                    // Badge changes touch tab views, so they are posted through
                    // CommonUtils.runOnUiThread instead of running on the thread that delivered
                    // the reply.
                    CommonUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The bound of 3 matches the three pages added in initView, and index
                            // i pairs with needIdentNum, sureIndentNum and complateIdentNum in
                            // that order.
                            for (int i = 0; i < 3; i++) {
                                BGABadgeTextView custom_text = ((BGABadgeTextView) mSlidingTabLayout.getTabAt(i).findViewById(R.id.custom_text));
                                custom_text.getBadgeViewHelper().setBadgeGravity(BGABadgeViewHelper.BadgeGravity.RightTop);
                                SyncUtil.getInstance(ProjectTodoActivity.this).setTextBoldAndSize(14, true, custom_text);
                                custom_text.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                                if (i == 0) {
                                    if(Integer.parseInt(needIdentNum)==0){
                                        custom_text.hiddenBadge();
                                    }else {
                                        // A count of 0 hides the badge, counts up to 100 are shown
                                        // as digits, and anything larger is shown as "99+", so 150
                                        // becomes "99+".
                                        custom_text.showTextBadge(Integer.parseInt(needIdentNum) > 100 ? "99+" : "" + Integer.parseInt(needIdentNum));
                                    }
                                }
                                if (i == 1) {
                                    if(Integer.parseInt(sureIndentNum)==0){
                                        custom_text.hiddenBadge();
                                    }else {
                                        custom_text.showTextBadge(Integer.parseInt(sureIndentNum) > 100 ? "99+" : "" + Integer.parseInt(sureIndentNum));
                                    }
                                }
                                if (i == 2) {
                                    if(Integer.parseInt(complateIdentNum)==0){
                                        custom_text.hiddenBadge();
                                    }else {
                                        custom_text.showTextBadge(Integer.parseInt(complateIdentNum) > 100 ? "99+" : "" + Integer.parseInt(complateIdentNum));
                                        // Only the third tab's badge gets this fixed background
                                        // color, and only when its count is not 0.
                                        custom_text.getBadgeViewHelper().setBadgeBgColorInt(Color.parseColor("#30a36a"));
                                    }
                                }
                            }
                        }
                    });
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
     * ASYNC delivery runs this on a background thread, which is fine because getProjectNewInfo
     * only starts a request and the view work is posted back to the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onPostEventSync(PostEvent event) {
        // Only the "getProjectNewInfo" message is handled; every other PostEvent, including
        // "updateBioType" sent by this class, is ignored here.
        switch (event.getMsg()) {
            case "getProjectNewInfo":
                getProjectNewInfo();
                break;
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clears Glide's memory cache when the screen closes, freeing the images the tabs held.
        GlideApp.get(this).clearMemory();
        RxNoHttpUtils.cancel(this);
    }

}
