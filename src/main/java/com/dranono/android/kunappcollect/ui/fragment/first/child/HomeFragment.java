/*
 * Shows the home screen: three swipeable tabs, a toolbar whose buttons change with the selected
 * tab, and a notice icon with an unread-count badge. Tapping scan starts CaptureActivity. Its
 * result arrives in onActivityResult, which checks login and verification, shows a progress dialog
 * and passes the text to ScanQrcodeToCreateProject. That method parses the text and checks the
 * local Projects table for the sync id; it then either inserts a project row, creates the
 * template's data table and schedules an upload, or reports that the project was already joined.
 * The progressDialog field is shared by these paths and closed by delayed Handler tasks, while
 * EventBus notice events registered in onCreateView trigger badge refreshes.
 */
package com.dranono.android.kunappcollect.ui.fragment.first.child;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.bingoogolapple.badgeview.BGABadgeImageView;
import cn.bingoogolapple.badgeview.BGABadgeTextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.dranono.android.kunappcollect.ArticleActivity;
import com.dranono.android.kunappcollect.Myapplication;
import com.dranono.android.kunappcollect.NoticeListActivity;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.adapter.FragmentPagerItemAdapter;
import com.dranono.android.kunappcollect.base.BaseFragment;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.dialog.CustomProgressDialogDark;
import com.dranono.android.kunappcollect.entity.TplProjectArticle;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.google.zxing.activity.CaptureActivity;
import com.dranono.android.kunappcollect.record.DataUtil;
import com.dranono.android.kunappcollect.record.ProjectDbAdapter;
import com.dranono.android.kunappcollect.record.ProjectRecord;
import com.dranono.android.kunappcollect.record.ProjectTplDbAdapter;
import com.dranono.android.kunappcollect.ui.fragment.ActivitiesCloudFragment;
import com.dranono.android.kunappcollect.ui.fragment.AffairListFragment;
import com.dranono.android.kunappcollect.ui.fragment.ProjectPublicCloudListFragment;
import com.dranono.android.kunappcollect.ui.login.LoginActivity;
import com.dranono.android.kunappcollect.ui.login.RealNameAuthenticationAcivity;
import com.dranono.android.kunappcollect.utils.Badge.AsyncResult;
import com.dranono.android.kunappcollect.utils.Badge.BadgeNumberTreeManager;
import com.dranono.android.kunappcollect.utils.CommonUtils;
import com.dranono.android.kunappcollect.utils.SyncUtil;
import com.dranono.android.kunappcollect.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment{

    private SmartTabLayout mSlidingTabLayout;
    private ViewPager mPager;
    private FragmentPagerItemAdapter fragmentPagerItemAdapter;
    private View helpIcon;
    private BGABadgeImageView noticeIcon;
    private View btn_scan;
    private View btn_noticeIcon;
    private ProjectDbAdapter projectDbAdapter;//projEct 表操作实例
    private ProjectTplDbAdapter projectTplDbAdapter;//projEctTmpL表操作实例
    /**
     * Non-null only while the join-project dialog opened in onActivityResult is showing; each
     * delayed dismissal task resets it to null so a later scan can open a new one.
     */
    private CustomProgressDialogDark progressDialog=null;//进度条

    /**
     * Passed to LoginActivity by dologin; onActivityResult switches on the result code, so this
     * request code is not read there.
     */
    public static final int REQUEST_CODE_CHECKLOGINSTATUS = 101;//请求码，检查账号是否需要登陆

    public static HomeFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_around_message, container, false);
        // initView runs before registration and already calls refreshTabBadgeNumber once, so the
        // badge is set without waiting for an event.
        initView(view);
        //注册事件管理
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
    }

    /**
     * Creates the two database adapters used later by the scan flow, binds the toolbar views,
     * builds the three pager pages and wires the tab and click listeners. Page order matters:
     * position 1 is the 项目 page, which the page listener below treats specially.
     */
    private void initView(View view) {
        projectDbAdapter = new ProjectDbAdapter(getActivity());
        projectTplDbAdapter = new ProjectTplDbAdapter(getActivity());
        btn_scan = view.findViewById(R.id.btn_scan);
        mSlidingTabLayout = view.findViewById(R.id.sliding_tabs);
        mPager = view.findViewById(R.id.pager);
        helpIcon = view.findViewById(R.id.helpIcon);
        noticeIcon = view.findViewById(R.id.noticeIcon);
        btn_noticeIcon = view.findViewById(R.id.btn_noticeIcon);
        FragmentPagerItems pages = new FragmentPagerItems(getActivity());
        Bundle bundle0 = new Bundle();
        //pubType 代表发布类型
        bundle0.putString("pubType", "全部");
        pages.add(FragmentPagerItem.of("动态", AffairListFragment.class, bundle0));

        pages.add(FragmentPagerItem.of("项目", ProjectPublicCloudListFragment.class));

        Bundle bundle1 = new Bundle();
        //pubType 代表发布类型
        bundle1.putString("pubType", "全部");
        pages.add(FragmentPagerItem.of("活动", ActivitiesCloudFragment.class, bundle1));
        // The adapter is built on the activity's support FragmentManager, and the tab strip takes
        // its titles from the pages list.
        fragmentPagerItemAdapter = new FragmentPagerItemAdapter(getActivity().getSupportFragmentManager(), pages);
        mPager.setAdapter(fragmentPagerItemAdapter);
        mSlidingTabLayout.setViewPager(mPager);
        //加粗选中的第一项文字
        BGABadgeTextView customTextView = (BGABadgeTextView) (mSlidingTabLayout.getTabAt(0).findViewById(R.id.custom_text));
        // Done by hand because the page listener is attached only afterwards, so it never reacts
        // to the initial page 0.
        SyncUtil.getInstance(getContext()).setTextBoldAndSize(16, true, customTextView);
        customTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        //选中标签时字体加粗放大
        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Resets every tab to normal weight at size 16, then bolds the selected one, so
                // only the selected title ends up bold.
                for (int i = 0; i < fragmentPagerItemAdapter.getCount(); i++) {
                    BGABadgeTextView mrl_item = (BGABadgeTextView) mSlidingTabLayout.getTabAt(i);
                    SyncUtil.getInstance(getContext()).setTextBoldAndSize(16, false, mrl_item);
                }
                BGABadgeTextView customTextView = (BGABadgeTextView) (mSlidingTabLayout.getTabAt(position).findViewById(R.id.custom_text));
                SyncUtil.getInstance(getContext()).setTextBoldAndSize(16, true, customTextView);
                // Position 1 shows the scan button and hides the notice and help buttons; tabs 0
                // and 2 get the opposite set. The notice button is made INVISIBLE, keeping its
                // space, while help is made GONE.
                if (position == 1) {
                    btn_noticeIcon.setVisibility(View.INVISIBLE);
                    btn_scan.setVisibility(View.VISIBLE);
                    helpIcon.setVisibility(View.GONE);
                } else {
                    btn_noticeIcon.setVisibility(View.VISIBLE);
                    btn_scan.setVisibility(View.GONE);
                    helpIcon.setVisibility(View.VISIBLE);
                }
            }
        });
        // Only these three views get the listener; notice taps are handled on the inner
        // noticeIcon, not on btn_noticeIcon.
        btn_scan.setOnClickListener(clickListener);
        helpIcon.setOnClickListener(clickListener);
        noticeIcon.setOnClickListener(clickListener);
        refreshTabBadgeNumber();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Dispatches on the view id; any other id does nothing.
            int i = view.getId();
            if (i == R.id.helpIcon) {
                //帮助界面
                Intent ArticleIntent = new Intent(HomeFragment.this.getContext(),ArticleActivity.class);
                // Opens the help article by passing a fixed id, title and type as extras.
                ArticleIntent.putExtra("mBoundStringArticleId","731");
                ArticleIntent.putExtra("mBoundStringArticleTitle","使用教程与帮助");
                ArticleIntent.putExtra("mBoundStringArticletype",5);
                startActivity(ArticleIntent);
            } else if (i == R.id.noticeIcon) {
                //通知入口
                if(CommonUtils.checkNetAndLogin(getActivity())){
                    // Reached only when CommonUtils.checkNetAndLogin passes; otherwise a toast
                    // says network and login are required.
                    Intent i1 = new Intent(HomeFragment.this.getContext(), NoticeListActivity.class);
                    HomeFragment.this.startActivity(i1);
                }else{
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "无网或非登录状态下不能使用此功能");
                }
            } else if (i == R.id.btn_scan) {
                //扫码
                startQrCode();//扫码加入项目
            }
        }
    };

    /**
     * 启动二维码扫描
     */
    public void startQrCode() {
        // The scan comes back through onActivityResult with result code config.RESULT_SCAN_OK and
        // the text in the qr_scan_result extra.
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        startActivityForResult(intent, config.REQUEST_SCAN_CODE);
    }

    /**
     * 分析并解析二维码内容，并建立项目
     *
     * @param QrcodeText 扫码得到的文本
     */
    private void ScanQrcodeToCreateProject(String QrcodeText) {
        Log.d("pppppppppppppp", QrcodeText);
        /**
         * 二维码扫描进来，跟原生数据库中的数据做判断
         * 如果原生数据库中没有相匹配的就建立项目，然后提示加入成功；
         * 如果原生数据库中有相匹配的不另建项目，然后提示已加入过此项目了；
         */

        /**
         * 二维码截取规则
         * 0        syncid
         * 1        项目名称
         * 2        项目发布用户及发布ID
         * 3        项目介绍
         * 4        项目类别
         * 5        模板ID(指的是表ProjectTpl的itemID)
         * 6        模板别名（表ProjectTpl的name）
         * 7        项目保存的空间范围经纬度转换成的两个点【blue,bright】
         *                                                数据以@%@分割
         */
        String[] strqrcode = QrcodeText.split("@\\|@", -1);
        // The text must split on the literal "@|@" (the pipe is escaped in the regex) into exactly
        // 8 fields. Limit -1 keeps trailing empty fields, so a code ending in "@|@" still counts
        // as 8 fields with an empty space-range field. Both rejection paths return before the
        // database is touched, so a malformed code never creates a record.
        if (strqrcode.length != 8) {
            showInvalidQrcode();
            return;
        }
        String syncid;
        String pname;
        String account;
        String puser;
        String about;
        int projType;
        int tmpID;
        String tmpname;
        long createrid;
        //设置默认值
        double spaceXa = 0;//blue点位经度
        // These four coordinates and the buffer stay 0 when field 7 is empty, meaning no space
        // range was set.
        double spaceYa = 0;//blue点位纬度
        double spaceXb = 0;//bright点位经度
        double spaceYb = 0;//bright点位纬度
        double buffer = 0;//缓冲区
        // Only NumberFormatException and ArrayIndexOutOfBoundsException are caught, and both lead
        // to the invalid-code toast.
        try {
            //截取项目创建用户
            syncid = strqrcode[0];
            // The creator id is the second underscore-separated part, e.g. syncid "p_42" gives 42;
            // a syncid with no underscore throws ArrayIndexOutOfBounds and is rejected.
            createrid = Long.parseLong(syncid.split("_")[1]);
            //截取项目名称
            pname = strqrcode[1];
            //截取发布用户
            String[] users = strqrcode[2].split("@%@");
            // Field 2 must hold account and user separated by "@%@"; with only one part, users[1]
            // throws and the code is rejected.
            account = users[0];
            puser = users[1];
            //截取项目介绍
            about = strqrcode[3];
            // The literal text "null" in the about field is stored as an empty string.
            if (about.equals("null")) {
                about = "";
            }
            //截取项目类别
            projType = Integer.parseInt(strqrcode[4]);
            //截取模板ID，并转换成整数
            tmpID = Integer.parseInt(strqrcode[5]);
            //截取模板别名（模板主表名称）
            tmpname = strqrcode[6];
            //截取项目保存的空间范围
            String bgjwd = strqrcode[7];
            //解析bgjwd中的数据，格式：[经度,纬度]@%@[经度,纬度]@%@[缓冲区]
            if (!bgjwd.equals("")) {
                //已设置空间范围
                String[] spaceParts = bgjwd.split("@%@");
                // Example: "120.5,30.1@%@121.0,30.6@%@50" gives spaceXa=120.5, spaceYa=30.1,
                // spaceXb=121.0, spaceYb=30.6 and buffer=50. Fewer than three "@%@" parts, or a
                // point without a comma, throws and rejects the code.
                String[] bluePoint = spaceParts[0].split(",");
                String[] brightPoint = spaceParts[1].split(",");
                String BlueSpaceX = bluePoint[0];//blue点位经度
                String BlueSpaceY = bluePoint[1];//blue点位纬度
                String BrightSpaceX = brightPoint[0];//bright点位经度
                String BrightSpaceY = brightPoint[1];//bright点位纬度
                String spaceBuffer = spaceParts[2];//缓冲区

                //转换为数值
                spaceXa = Double.parseDouble(BlueSpaceX);//blue点位经度
                spaceYa = Double.parseDouble(BlueSpaceY);//blue点位纬度
                spaceXb = Double.parseDouble(BrightSpaceX);//bright点位经度
                spaceYb = Double.parseDouble(BrightSpaceY);//bright点位纬度
                buffer = Double.parseDouble(spaceBuffer);//缓冲区
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            showInvalidQrcode();
            return;
        }

        //获取原生数据库中 Projects 的所有记录情况
        projectDbAdapter.open();
        // Empty condition arguments load every local project so the sync id can be matched in
        // memory; the adapter is opened just for this query and closed right after.
        List<ProjectRecord> list = projectDbAdapter.queryRecordByCondition("", "");//获取表record所有记录
        projectDbAdapter.close();

        for (int i = 0; i < list.size(); i++) {
            Log.d("99999999999", list.get(i).getSyncId() + "|" + syncid);
        }
        // A project is joined once per sync id: a match in the local list skips creation and only
        // shows the already-joined toast.
        if (!alreadyHasProjectSyncId(syncid, list)) {
            // A fresh adapter replaces the field before the insert.
            projectDbAdapter = new ProjectDbAdapter(getActivity());
            projectDbAdapter.open();
            // The row takes the creator id, the current time, name, type, template id and alias,
            // the "account@%@user" pair, the about text, the space range from the code, and puser
            // + "_" + createrid (user u and id 42 give "u_42"). The returned row id is used later
            // for the upload.
            long projectItemId = projectDbAdapter.createrecord(createrid, System
                            .currentTimeMillis(), pname, projType, "", tmpID, tmpname,
                    account + "@%@" + puser, about,
                    "", 0, 0, 0, 1, puser + "_" + createrid, 0, spaceXa, spaceYa, spaceXb, spaceYb, buffer, "", 1, "", "", 0, "");
            projectDbAdapter.close();
            projectTplDbAdapter.open();
            // The template row is looked up by the template id from the code. If it exists and its
            // named table is not present yet, DataUtil creates that table from the template's
            // field list. A missing template skips table creation but keeps the project row.
            TplProjectArticle newTpl = projectTplDbAdapter.queryRecordById(tmpID);
            if (newTpl != null) {
                String tplName = newTpl.getName();
                String tplFields = newTpl.getFields();
                if (!projectDbAdapter.checkISExist(tplName))
                    DataUtil.DbRecordCreateSql(tplName, tplFields);//新建立项目时，同时创建项目表
            }
            projectTplDbAdapter.close();
            // Closes the progress dialog after 500 ms; the upload below is posted with a 100 ms
            // delay, so it runs first.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (progressDialog!=null){
                        CustomProgressDialogDark.dimiss();
                        progressDialog=null;
                    }
                }
            }, 500);
            //上传时设置延时，以确保之前各步骤完成
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The row id from createrecord is narrowed to int for UpLoadProject.
                    SyncUtil.getInstance(HomeFragment.this.getContext()).UpLoadProject((int) projectItemId);
                }
            }, 100);
        } else {
            // Already joined: no row is written, and after the same 500 ms delay the dialog closes
            // and the toast appears.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                   //execute the task
                    if (progressDialog!=null){
                        CustomProgressDialogDark.dimiss();
                        progressDialog=null;
                    }
                   ToastUtil.getShortToastByString(Myapplication.getContext(),"您已经加入过该项目了");
                }
            }, 500);
        }
    }

    /**
     * 提示二维码格式不正确
     */
    private void showInvalidQrcode() {
        // Uses the same 500 ms delay as the other outcomes, dismissing the dialog opened in
        // onActivityResult before showing the toast.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                //execute the task
                if (progressDialog!=null){
                    CustomProgressDialogDark.dimiss();
                    progressDialog=null;
                }
                ToastUtil.getShortToastByString(Myapplication.getContext(), "不是标准的二维码");
            }
        }, 500);
    }

    /**
     * 是否已经加入过该项目
     * @param syncid 项目的syncid
     * @param list 本地项目记录
     * @return 已加入返回true
     */
    private boolean alreadyHasProjectSyncId(String syncid, List<ProjectRecord> list) {
        // Linear exact-string match on sync ids; an empty list returns false, so with no local
        // projects the code goes on to create one.
        boolean flag = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getSyncId().equals(syncid)) {
                flag = true;
                break;
            }
        }
        return flag;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The branch is chosen by the result code, not the request code, so any child activity
        // returning config.RESULT_SCAN_OK lands here; other result codes are ignored.
        switch (resultCode) {
            case config.RESULT_SCAN_OK: {//扫码结果
                //先判断是否已登录
                int LoginStatus = config.loginSuccessStatus();
                int userValidated = UserPreference.getInstance().getInt("uservalidated", 0);
                // Both login status 1 and a stored uservalidated flag of 1 are required; the flag
                // defaults to 0 when absent.
                if (LoginStatus==1 && userValidated==1) {
                    String result = data.getExtras().getString("qr_scan_result", "");
                    Log.d("pppppppppppppp", result);
                    // The dialog is created only if none is showing and the activity is not
                    // finishing; each return path of ScanQrcodeToCreateProject later dismisses it
                    // and clears the field.
                    if (progressDialog==null&&!getActivity().isFinishing()){
                        progressDialog= CustomProgressDialogDark.Init(getActivity(), "加入项目中", true,null);
                        CustomProgressDialogDark.toShow();
                    }
                    ScanQrcodeToCreateProject(result);
                } else {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "只有登录并认证用户才能创建项目");
                    //未登录,不能创建
                    if(userValidated==0){//无权限创建的；需要先去认证
                        // Unverified users go to real-name authentication even if they are logged
                        // in; verified users who are not logged in go to login.
                        startActivity(new Intent(getActivity(),RealNameAuthenticationAcivity.class));
                    }else{
                        dologin();//本应执行扫码的，但是用户没登陆时先执行登陆操作
                    }
                }
            }
            break;
        }
    }

    /**
     * 转入登录界面
     */
    private void dologin() {
        // Started for a result with REQUEST_CODE_CHECKLOGINSTATUS; the result returns to
        // onActivityResult, which acts only on config.RESULT_SCAN_OK.
        Intent i1 = new Intent(getContext(), LoginActivity.class);
        startActivityForResult(i1, REQUEST_CODE_CHECKLOGINSTATUS);
    }

    @Subscribe
    public void onPostEvent(PostEvent event) {
        // Each of the five notice messages leads to one badge refresh 300 ms later; any other
        // message is ignored.
        switch (event.getMsg()) {
            case "updateAllNoticeDatas"://刷新所有通知借口时
            case "updateNoticeBranchDatas"://刷新指定类型通知借口时
            case "minusBadgeNum"://查看通知时，每次减少通知个数时
            case "minusBadgeNum2"://查看完所有通知时
            case "updateBadgeNum"://有新的通知时
                new Handler().postDelayed(new Runnable() {
                public void run() {
                    //execute the task
                    refreshTabBadgeNumber();
                }
            }, 300);
                break;
        }
    }

    private void refreshTabBadgeNumber(){
        //有新的通知时，更新未读消息个数
        List<BadgeNumberTreeManager.BadgeNumberTypeInterval> intervalList = new ArrayList<>(1);
        // Counts unread notices only for the single type interval 131073 to 131078 set below,
        // summed through getTotalBadgeNumberOnParent.
        BadgeNumberTreeManager.BadgeNumberTypeInterval interval = new BadgeNumberTreeManager.BadgeNumberTypeInterval();
        interval.setTypeMin(131073);//统计的通知类型区间
        interval.setTypeMax(131078);
        intervalList.add(interval);
        BadgeNumberTreeManager.getInstance().getTotalBadgeNumberOnParent(intervalList, new AsyncResult<BadgeNumberTreeManager.BadgeNumberCountResult>() {
            @Override
            public void returnResult(BadgeNumberTreeManager.BadgeNumberCountResult result) {
                // 告诉UI线程更新未读数
                Log.d("AAAAAAAAA","minusMessageNum: "+result.getTotalCount());
                CommonUtils.runOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Display mode 1 with a positive count shows the number, e.g. a count of 3
                        // shows "3". Mode 0 with a positive count shows a dot with 14 sp text size
                        // and 10 dp margins. A zero count or any other mode hides the badge. The
                        // update runs on the UI thread 200 ms later.
                        if (result.getDisplayMode()==1&&result.getTotalCount()>0){
                            noticeIcon.showTextBadge(""+result.getTotalCount());
                        }else if(result.getDisplayMode()==0&&result.getTotalCount()>0){
                            noticeIcon.showCirclePointBadge();
                            noticeIcon.getBadgeViewHelper().setBadgeTextSizeSp(14);//当应用内字体大小被改变时，请自己维护
                            noticeIcon.getBadgeViewHelper().setBadgeVerticalMarginDp(10);
                            noticeIcon.getBadgeViewHelper().setBadgeHorizontalMarginDp(10);
                        }else{
                            noticeIcon.hiddenBadge();
                        }
                    }
                },200);
            }
        });
    }

    /**
     * Unregisters the subscriber registered in onCreateView, so events are received only while the
     * view exists.
     */
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

}
