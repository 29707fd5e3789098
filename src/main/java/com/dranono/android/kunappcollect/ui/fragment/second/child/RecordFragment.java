/*
 * Hosts a two-tab pager (projects and quick records) under a toolbar whose buttons switch with the
 * selected tab, and routes every button through one shared click listener. Creating a project,
 * whether from the create button or from a scanned QR code, needs login status 1 and the
 * "uservalidated" preference equal to 1; otherwise the user is sent to real-name authentication or
 * to login. A scan result flows from CaptureActivity into onActivityResult and then
 * ScanQrcodeToCreateProject, which parses eight fields, skips projects already joined, stores a
 * new local project row, makes the template's record table when absent and schedules an upload.
 * The progress dialog field is shared between onActivityResult, which creates it, and the delayed
 * runnables that dismiss it and reset it to null.
 */
package com.dranono.android.kunappcollect.ui.fragment.second.child;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.dranono.android.kunappcollect.ChooseRecordTplActivity;
import com.dranono.android.kunappcollect.Myapplication;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.SearchLocalCollectActivity;
import com.dranono.android.kunappcollect.adapter.FragmentPagerItemAdapter;
import com.dranono.android.kunappcollect.base.BaseFragment;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.dialog.CustomProgressDialogDark;
import com.dranono.android.kunappcollect.entity.TplProjectArticle;
import com.dranono.android.kunappcollect.google.zxing.activity.CaptureActivity;
import com.dranono.android.kunappcollect.record.DataUtil;
import com.dranono.android.kunappcollect.record.ProjectDbAdapter;
import com.dranono.android.kunappcollect.record.ProjectRecord;
import com.dranono.android.kunappcollect.record.ProjectTplDbAdapter;
import com.dranono.android.kunappcollect.ui.fragment.MyProjectsFragment;
import com.dranono.android.kunappcollect.ui.fragment.QuikRecordAllFragment;
import com.dranono.android.kunappcollect.ui.login.LoginActivity;
import com.dranono.android.kunappcollect.ui.login.RealNameAuthenticationAcivity;
import com.dranono.android.kunappcollect.utils.CommonUtils;
import com.dranono.android.kunappcollect.utils.CreateUploadPopup;
import com.dranono.android.kunappcollect.utils.NetworkUtils;
import com.dranono.android.kunappcollect.utils.SyncUtil;
import com.dranono.android.kunappcollect.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Back presses are first offered to the upload popup kept in createUploadPopup, so the popup can
 * handle them before the fragment does.
 */
public class RecordFragment extends BaseFragment {

    //项目标题
    private ViewPager mPager;
    //标签
    private SmartTabLayout mSlidingTabLayout;

    /**
     * Passed to startActivityForResult in dologin and matched in onActivityResult, so coming back
     * from login retries opening the project creation page.
     */
    public static final int REQUEST_CODE_CHECKLOGINSTATUS = 101;

    //创建项目
    private View Ctoolbar, btn_create, btn_scan,search_index_input;
    /**
     * Shown only on the second tab; btn_scan and btn_create are shown only on the first.
     */
    private View btn_changeTpl, btn_upload;
    //本地数据库
    private ProjectDbAdapter projectDbAdapter;
    //模板数据库
    private ProjectTplDbAdapter projectTplDbAdapter;

    //进度提示框
    private CustomProgressDialogDark progressDialog = null;
    private ImageView rightAddPic;
    //开启扫码功能
    public void startQrCode() {
        // The result is handled in onActivityResult, which matches on resultCode RESULT_SCAN_OK
        // rather than on this request code.
        startActivityForResult(new Intent(getActivity(), CaptureActivity.class), config.REQUEST_SCAN_CODE);
    }

    /**
     * Attaches an empty arguments bundle; the fragment reads no arguments.
     */
    public static RecordFragment newInstance() {
        Bundle args = new Bundle();
        RecordFragment fragment = new RecordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_record, container, false);
        // Views and adapters are wired here, before the view is returned, so the listeners exist
        // as soon as the layout is attached.
        initView(view);
        return view;
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
    }

    private void initView(View view) {

        btn_upload=view.findViewById(R.id.btn_upload);
        btn_changeTpl=view.findViewById(R.id.btn_changeTpl);
        // Both database adapters are created once per view; ScanQrcodeToCreateProject replaces
        // projectDbAdapter when it stores a new project.
        projectDbAdapter = new ProjectDbAdapter(getActivity());
        projectTplDbAdapter = new ProjectTplDbAdapter(getActivity());

        mSlidingTabLayout = (SmartTabLayout) view.findViewById(R.id.sliding_tabs22);
        mPager = (ViewPager) view.findViewById(R.id.pager22);

        Ctoolbar = view.findViewById(R.id.Ctoolbar);
        btn_create = view.findViewById(R.id.btn_create);
        btn_scan = view.findViewById(R.id.btn_scan);
        search_index_input = view.findViewById(R.id.search_index_input);

        // Tab order matters: the second entry is page index 1, which onPageSelected tests to
        // switch the toolbar buttons.
        final FragmentPagerItems pages = new FragmentPagerItems(getActivity());
        pages.add(FragmentPagerItem.of("我的项目", MyProjectsFragment.class));
        pages.add(FragmentPagerItem.of("我的记录", QuikRecordAllFragment.class));

        // The child pages are managed by the activity's support fragment manager, not by this
        // fragment's child manager.
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getActivity().getSupportFragmentManager(), pages);
        mPager.setAdapter(adapter);

        mSlidingTabLayout.setViewPager(mPager);
        // Button visibility changes only on a page change, so before the first swipe the state
        // comes from the layout.
        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // Index 1 is the quick-record tab, which offers template change and upload instead
                // of scan and create.
                if (position == 1) {
                    btn_scan.setVisibility(View.GONE);
                    btn_create.setVisibility(View.GONE);
                    btn_changeTpl.setVisibility(View.VISIBLE);
                    btn_upload.setVisibility(View.VISIBLE);
                } else {
                    btn_scan.setVisibility(View.VISIBLE);
                    btn_create.setVisibility(View.VISIBLE);
                    btn_changeTpl.setVisibility(View.GONE);
                    btn_upload.setVisibility(View.GONE);
                }


            }
        });

        // All five views share clickListener, which dispatches on the view id.
        btn_scan.setOnClickListener(clickListener);
        btn_create.setOnClickListener(clickListener);
        search_index_input.setOnClickListener(clickListener);
        btn_changeTpl.setOnClickListener(clickListener);
        btn_upload.setOnClickListener(clickListener);
    }

    private void dologin() {
        Intent intent = new Intent(getContext(), LoginActivity.class);
        startActivityForResult(intent, REQUEST_CODE_CHECKLOGINSTATUS);
    }

    private void openProjectCreatePage() {
        Intent intent = new Intent(getActivity(), ChooseRecordTplActivity.class);
        startActivity(intent);
    }


    /**
     * 按钮点击事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Read again on every click; a missing preference defaults to 0 and counts as not
            // validated.
            int validated = UserPreference.getInstance().getInt("uservalidated", 0);
            switch (view.getId()) {
                case R.id.btn_changeTpl:
                    // Template choice is left to SyncUtil, whose stored selection the upload
                    // branch reads back through getSelectedWhich.
                    SyncUtil.getInstance(getContext()).chooseType(getContext());
                    break;
                case R.id.btn_create:
                case R.id.createProject:
                        // Both conditions must hold. Validation is tested before login: not logged
                        // in with validated 0 opens authentication; logged in with validated 2
                        // opens login. Either failure also shows the toast.
                        if (config.loginSuccessStatus() == 1 && validated == 1) {
                            openProjectCreatePage();
                        } else {
                            if (validated == 0) {
                                Intent adintent = new Intent(getActivity(), RealNameAuthenticationAcivity.class);
                                startActivity(adintent);
                            } else {
                                dologin();
                            }
                            ToastUtil.getShortToastByString(Myapplication.getContext(), "只有登录并认证用户才能创建项目");
                        }
                    break;
                case R.id.btn_scan:
                    startQrCode();
                    break;
                case R.id.search_index_input:
                    Intent intent = new Intent(getActivity(), SearchLocalCollectActivity.class);
                    startActivity(intent);
                    break;
                // A default placed before the last case does not change dispatch, since every case
                // ends with break.
                default:
                    break;
                case R.id.btn_upload:
                    // Position of the chosen template; it must fall inside the list returned by
                    // the query below.
                    int selectTplPosition = SyncUtil.getInstance(getContext()).getSelectedWhich(getContext());

                    String[] ids = SyncUtil.getInstance(getContext()).getQuikRecordTplIds(getContext());
                    ProjectTplDbAdapter tplDbAdapter = new ProjectTplDbAdapter(getContext());
                    tplDbAdapter.open();
                    // The template ids are passed as bind arguments, one placeholder per entry of
                    // ids, rather than pasted into the SQL text.
                    List<TplProjectArticle> list_record = tplDbAdapter.queryRecordByCondition2("id in  (" + CommonUtils.makePlaceholders(ids.length) + ")", ids);
                    tplDbAdapter.close();

                    int tplId = list_record.get(selectTplPosition).getId();
                    String tplName = list_record.get(selectTplPosition).getName();

                    // Upload needs network and login; real-name validation is not checked on this
                    // path.
                    if (NetworkUtils.isConnected() && config.loginSuccessStatus() == 1) {
                        Map<String, Object> projectMap = new HashMap<>();
                        projectMap.put("TplId", tplId);//模板ID
                        // The fixed values placed in the map are handed unchanged to
                        // CreateUploadPopup along with the template id and name.
                        projectMap.put("projectId", 9999);//项目ID
                        projectMap.put("project_Tpl_name", tplName);//模板名称
                        projectMap.put("onlyUploadType", 10);//快速记录
                        projectMap.put("rel_record_sync_ids", "");
                        // Kept in a field so onBackPressedSupport and UploadPopupIsShowing can
                        // test whether it is showing.
                        createUploadPopup=new CreateUploadPopup(getActivity(), projectMap,false,true);
                        createUploadPopup.showPopupWindow(getActivity(), view);
                    } else {
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "无网和非登录状态下不能使用同步功能");
                    }


                    break;
            }

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request that returns RESULT_SCAN_OK lands here; the requestCode check below is a
        // separate if, not an else.
        if (resultCode == config.RESULT_SCAN_OK) {
            int validated = UserPreference.getInstance().getInt("uservalidated", 0);
            if (config.loginSuccessStatus() == 1 && validated == 1) {
                //扫码返回结果
                Bundle bundle = data.getExtras();
                String QrCode = bundle.getString("qr_scan_result", "");
                Log.d("pppppppppppppp", QrCode);
                // A dialog is made only when none is showing and the activity is still alive; the
                // delayed runnables in the scan handling dismiss it and reset the field to null.
                if (progressDialog == null && !getActivity().isFinishing()) {
                    progressDialog = CustomProgressDialogDark.Init(getActivity(), "加入项目中", true, null);
                    CustomProgressDialogDark.toShow();
                }
                ScanQrcodeToCreateProject(QrCode);
            } else {
                ToastUtil.getShortToastByString(Myapplication.getContext(), "只有登录并认证用户才能创建项目");
                if (validated == 0) {
                    Intent adintent = new Intent(getActivity(), RealNameAuthenticationAcivity.class);
                    startActivity(adintent);
                } else {
                    dologin();
                }
            }
        }

        if (requestCode == REQUEST_CODE_CHECKLOGINSTATUS) {

            int validated = UserPreference.getInstance().getInt("uservalidated", 0);
            if (config.loginSuccessStatus() == 1 && validated == 1) {
                openProjectCreatePage();
            } else {
                if (validated == 0) {
                    Intent adintent = new Intent(getActivity(), RealNameAuthenticationAcivity.class);
                    startActivity(adintent);
                } else if (resultCode != Activity.RESULT_CANCELED) {
                    dologin();
                }
                ToastUtil.getShortToastByString(Myapplication.getContext(), "只有登录并认证用户才能创建项目");
            }

        }
    }

    //通过二维码开始创建本地项目并开始同步
    private void ScanQrcodeToCreateProject(String qrCode) {
        Log.d("pppppppppppppp", qrCode);
        // The limit of -1 keeps trailing empty fields, so a code ending in an empty location field
        // still splits into eight parts. Fields are sync id, name, urls, remark, status, template
        // id, field list, location.
        String[] temp = qrCode.split("@\\|@", -1);
        //属于项目范围的二维码
        if (temp.length != 8) {
            showInvalidQrCode();
            return;
        }
        //来自哪个项目的二维码
        String sync_id = temp[0];
        //项目名称
        String Pname = temp[1];
        // The URL field needs at least two parts joined by "@%@": the first becomes zip_url, the
        // second post_url.
        String[] urls = temp[2].split("@%@");
        if (urls.length < 2) {
            showInvalidQrCode();
            return;
        }
        //项目提交地
        String zip_url = urls[0];
        //项目提交地域
        String post_url = urls[1];
        //项目备注
        String remark = temp[3];
        // The literal text "null" is stored as an empty remark.
        if (remark.equals("null")) {
            remark = "";
        }
        int projecistatus;
        //来自哪个模板id
        int rel_tpl_id;
        //字段
        String tpl_filed = temp[6];
        long unique_id;

        //获取坐标 和缩放比例
        String locationS = temp[7];
        double minx = 0.0;
        double miny = 0.0;
        double maxx = 0.0;
        double maxy = 0.0;
        double mapPreSize = 0.0;
        // Any parse failure or missing part ends in the invalid-code message. The sync id needs a
        // numeric part after "_": "p_42" gives 42. A location such as "1.0,2.0@%@3.0,4.0@%@15"
        // gives min (1,2), max (3,4), size 15; an empty one leaves all five values at 0.0.
        try {
            projecistatus = Integer.parseInt(temp[4]);
            rel_tpl_id = Integer.parseInt(temp[5]);
            unique_id = Long.valueOf(sync_id.split("_")[1]);
            if (!locationS.equals("")) {
                String[] location = locationS.split("@%@");
                String[] min = location[0].split(",");
                String[] max = location[1].split(",");
                minx = Double.parseDouble(min[0]);
                miny = Double.parseDouble(min[1]);
                maxx = Double.parseDouble(max[0]);
                maxy = Double.parseDouble(max[1]);
                mapPreSize = Double.parseDouble(location[2]);
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            showInvalidQrCode();
            return;
        }

        //判断是否重复加入该项目 重复则忽略处理
        projectDbAdapter.open();
        // Loads every stored project so the duplicate check can scan their sync ids in memory.
        List<ProjectRecord> list = projectDbAdapter.queryRecordByCondition("", "");
        projectDbAdapter.close();

        for (int i = 0; i < list.size(); i++) {
            Log.d("99999999999", list.get(i).getSyncId() + "|" + sync_id);
        }

        // A sync id already stored means the project was joined before; that branch only dismisses
        // the dialog and shows a toast.
        if (!alreadyHasProjectSyncId(sync_id, list)) {
            projectDbAdapter = new ProjectDbAdapter(getActivity());
            projectDbAdapter.open();
            // The URLs are joined again with "@%@", and post_url plus "_" plus unique_id is stored
            // as a key; the returned row id drives the upload below.
            long newRecordItemId = projectDbAdapter.createrecord(unique_id, System.currentTimeMillis(), Pname, projecistatus, "", rel_tpl_id, tpl_filed, zip_url + "@%@" + post_url, remark, "", 0, 0, 0, 1, post_url + "_" + unique_id, 0, minx, miny, maxx, maxy, mapPreSize, "", 1, "", "", 0, "");
            projectDbAdapter.close();
            //创建新的项目数据库
            projectTplDbAdapter.open();
            // The template is fetched by the id from the code; a record table named after it is
            // created only when checkISExist reports none.
            TplProjectArticle tplp = projectTplDbAdapter.queryRecordById(rel_tpl_id);
            String rel_tpl_name = tplp.getName();
            String rel_tpl_field = tplp.getFields();
            boolean dbIsExist = projectDbAdapter.checkISExist(rel_tpl_name);
            if (!dbIsExist) {
                //创建项目数据库
                DataUtil.DbRecordCreateSql(rel_tpl_name, rel_tpl_field);
            }
            projectTplDbAdapter.close();
            // The dialog closes after 500 ms while the upload starts after 100 ms, so the upload
            // begins before the dialog goes away.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (progressDialog != null) {
                        CustomProgressDialogDark.dimiss();
                        progressDialog = null;
                    }

                }

            }, 500);

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // The long row id is narrowed to int for UpLoadProject.
                    SyncUtil.getInstance(getContext()).UpLoadProject((int) newRecordItemId);
                }

            }, 100);

        } else {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (progressDialog != null) {
                        CustomProgressDialogDark.dimiss();
                        progressDialog = null;
                    }
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "您已经加入过该项目了");
                }

            }, 500);

        }
    }



    private void showInvalidQrCode() {
        // The same 500 ms delay as the other paths, so the dialog is dismissed before the message
        // appears.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (progressDialog != null) {
                    CustomProgressDialogDark.dimiss();
                    progressDialog = null;
                }
                ToastUtil.getShortToastByString(Myapplication.getContext(), "不是标准的二维码");
            }
        }, 500);
    }

    //存在返回true 不存在 false
    private boolean alreadyHasProjectSyncId(String sync_id, List<ProjectRecord> list) {
        // A linear scan that stops at the first equal sync id; an empty list returns false.
        boolean exist = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getSyncId().equals(sync_id)) {
                exist = true;
                break;
            }
        }
        return exist;
    }
    private CreateUploadPopup createUploadPopup;
    //上传弹窗是否正在显示
    public boolean UploadPopupIsShowing(){
        if(createUploadPopup!=null&&createUploadPopup.isShowing()){
            return  true;
        }
        return  false;
    }

    @Override
    public boolean onBackPressedSupport() {
        // While the popup is showing the back press is consumed and passed to checkBack; otherwise
        // the base fragment handles it.
        if(createUploadPopup!=null&&createUploadPopup.isShowing()) {
            createUploadPopup.checkBack();
            return true;
        }else{
            return super.onBackPressedSupport();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
