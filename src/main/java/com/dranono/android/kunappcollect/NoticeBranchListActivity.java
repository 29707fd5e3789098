/*
 * Shows one category of the message centre. The category key and the title come from the launching
 * intent's extras. It hosts a NoticeFragment for that key and offers close and mark-all-read
 * buttons. Mark-all-read asks for confirmation, then posts "all" with a behavior code chosen from
 * the key. On success it clears the matching badge and broadcasts "updateNoticeBranchDatas" over
 * EventBus.
 */
package com.dranono.android.kunappcollect;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.liqi.nohttputils.RxNoHttpUtils;
import com.liqi.nohttputils.interfa.OnIsRequestListener;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.ui.fragment.NoticeFragment;
import com.dranono.android.kunappcollect.utils.SyncUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息中心 - 分类list页面
 */

public class NoticeBranchListActivity extends CommonActivity {

    private View btn_close, btn_clear;
    private TextView title;
    /**
     * pubType is the category key compared with the Chinese literals below, and pubTitle is the
     * header text. Both stay null when the intent has no extras.
     */
    private String pubType, pubTitle;


    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_notice_branch_list);

        initView();
    }


    private void initView() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            pubType = bundle.getString("pubType");
            pubTitle = bundle.getString("pubTitle");
        }

        // The fragment is built from pubType, so the list shows only the category this screen was
        // opened for.
        loadRootFragment(R.id.fl_container, NoticeFragment.newInstance(pubType));

        title = (TextView) findViewById(R.id.title);

        title.setText(pubTitle);

        btn_close = findViewById(R.id.btn_close);
        btn_clear = findViewById(R.id.btn_clear);

        btn_close.setOnClickListener(clickListener);
        btn_clear.setOnClickListener(clickListener);

    }



    /**
     * One listener serves both buttons and dispatches on the clicked view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_close:
                    onBackPressedSupport();
                    break;
                case R.id.btn_clear:
                    // Only the positive button starts the request; the negative button just closes
                    // the dialog.
                    new MaterialDialog.Builder(NoticeBranchListActivity.this)
                            .title(null)
                            .content("确定全部已读？")
                            .positiveText("确定")
                            .negativeColorRes(R.color.dark_text2)
                            .negativeText("取消")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    changeALLMessageStatus();
                                }
                            })
                            .show();

                    break;
            }
        }
    };



    //全部消息已读标记
    private void changeALLMessageStatus() {
        // The response is read only in onNext, and onError does nothing, so a failed request
        // leaves the badges and the list unchanged.
        OnIsRequestListener requestListener = new OnIsRequestListener<JSONObject>() {
            @Override
            public void onNext(JSONObject response) {
                try {
                    int success = response.getInt("success");

                    response.getString("message");

                    // Only a success value of 1 acts. Five categories each reset their own badge
                    // to 0. The announcement key resets no badge here but still triggers the
                    // refresh event.
                    if (success == 1) {
                        if (pubType.equals("评论")) {
                            SyncUtil.getInstance(NoticeBranchListActivity.this).setBadgeNumber(NoticeBranchListActivity.this, 131073, 0);
                        }
                        if (pubType.equals("点赞")) {
                            SyncUtil.getInstance(NoticeBranchListActivity.this).setBadgeNumber(NoticeBranchListActivity.this, 131074, 0);
                        }
                        if (pubType.equals("加入")) {
                            SyncUtil.getInstance(NoticeBranchListActivity.this).setBadgeNumber(NoticeBranchListActivity.this, 131075, 0);
                        }
                        if (pubType.equals("鉴定")) {
                            SyncUtil.getInstance(NoticeBranchListActivity.this).setBadgeNumber(NoticeBranchListActivity.this, 131076, 0);
                        }
                        if (pubType.equals("通知")) {
                            SyncUtil.getInstance(NoticeBranchListActivity.this).setBadgeNumber(NoticeBranchListActivity.this, 131077, 0);
                        }
                        // Screens subscribed to this event tag can reload their category counts
                        // after the bulk update.
                        EventBus.getDefault().post(new PostEvent("updateNoticeBranchDatas"));
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable) {
            }

        };

        // The default of 1 is also the value for likes, so a key matching none of the checks below
        // is sent as 1. For example, pubType "鉴定" ends with behavior 5, and "公告" ends with 9.
        int behavior = 1;
        if (pubType.equals("评论")) {
            behavior = 2;
        }
        if (pubType.equals("点赞")) {
            behavior = 1;
        }
        if (pubType.equals("加入")) {
            behavior = 3;
        }
        if (pubType.equals("鉴定")) {
            behavior = 5;
        }
        if (pubType.equals("通知")) {
            behavior = 6;
        }
        if (pubType.equals("公告")) {
            behavior = 9;
        }

        Map<String, Object> parms = new HashMap<>();
        // The id "all" asks the server to mark every message of the chosen behavior as read, not a
        // single message.
        parms.put("id", "all");
        parms.put("behavior", behavior);

        RxNoHttpUtils.rxNohttpRequest()
                .post()
                .setSign(this)
                .url(Constant.URL_USERREADMESSAGE)
                .addParameter(parms)
                .builder(JSONObject.class, requestListener)
                .requestRxNoHttp();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling pending requests here keeps a late response from reaching the listener of an
        // activity that has already closed.
        RxNoHttpUtils.cancel(this);
    }

}
