/*
 * Lets the user view, add and remove followed interest labels, then save them to the server. On
 * creation it posts to the user-info endpoint and fills two shared structures from the reply: a
 * list of label objects that drives the tag flow layout, and a JSONObject whose keys act as the
 * set of chosen label ids. Adding a label goes through the AddLabel activity for result, and
 * tapping a tag asks before removing it from both structures. Saving posts the comma-joined ids,
 * stores them in preferences and hands them back to the caller with RESULT_FOLLOW.
 */
package com.dranono.android.kunappcollect.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dranono.android.kunappcollect.AddLabel;
import com.dranono.android.kunappcollect.CommonActivity;
import com.dranono.android.kunappcollect.Myapplication;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.dialog.CustomProgressDialogDark;
import com.dranono.android.kunappcollect.entity.LabelListArticle;
import com.dranono.android.kunappcollect.flowlayout.FlowLayout;
import com.dranono.android.kunappcollect.flowlayout.LabelFlowLayout;
import com.dranono.android.kunappcollect.flowlayout.LabelTagAdapter;
import com.dranono.android.kunappcollect.flowlayout.TagView;
import com.dranono.android.kunappcollect.nohttp.HttpListener;
import com.dranono.android.kunappcollect.utils.ToastUtil;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFollowAreaActivity extends CommonActivity {
    private MyFollowAreaActivity mContext;
    public static final int REQUEST_CODE_ADDLABEL = 102;
    /**
     * Labels in display order; the adapter is built from this list, so a tag's click position is
     * also its index here, which deletion relies on.
     */
    private ArrayList<LabelListArticle> LabelarticleList = new ArrayList<>();
    private CustomProgressDialogDark progressDialog = null;
    private Toolbar mToolbar;
    private Button tv_btn_choose;
    /**
     * Keys are the chosen label ids and values are always empty strings, so it works as a set for
     * duplicate checks and for building the submitted id string; it must be kept in step with
     * LabelarticleList.
     */
    private JSONObject labels = new JSONObject();
    public static final String action = "checkFocus";
    /**
     * Result code returned to the caller after a successful save, with the joined ids under
     * "chooselabels".
     */
    public static final int RESULT_FOLLOW = 55;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_follow_area);
        initView();
        mContext = this;
        // Must run after initView, because it uses tv_btn_choose, which initView looks up;
        // reversed, the listener would be set on null.
        CreateControl();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(null);
        initToolbarNav(toolbar);
        TextView mTitle = (TextView) findViewById(R.id.toolbarTit);
        mTitle.setText("感兴趣的");
        tv_btn_choose = (Button) findViewById(R.id.tv_btn_choose);
        // Only starts the request; labels appear later when GetUserInfoListener receives the
        // reply.
        GetUserInfo();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mylabels, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home leaves without saving; the save item only opens a confirmation dialog and then
        // falls through to the superclass handler.
        switch (id) {
            //回退
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_pub:
                checkSave();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 确认后提交所选标签
     */
    public void checkSave() {
        //dialog
        new MaterialDialog.Builder(this)
                .title(null)
                .content("确定保存吗？")
                .positiveText("保存")
                .negativeColorRes(R.color.dark_text2)
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        // The submit request is sent only from this positive button, so cancelling
                        // the dialog leaves the server untouched.
                        submitRequest();
                    }
                })
                .show();
    }

    private void CreateControl() {
        tv_btn_choose.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_btn_choose:
                    // The add button is refused only when the list holds exactly five labels;
                    // below that the picker opens.
                    if (LabelarticleList.size() == 5) {
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "只能添加五个标签哦！");
                    } else {
                        Intent intent = new Intent(MyFollowAreaActivity.this, AddLabel.class);
                        startActivityForResult(intent, REQUEST_CODE_ADDLABEL);
                    }
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // The picker must return 102 as its result code, since resultCode, not requestCode, is
        // compared with REQUEST_CODE_ADDLABEL.
        if (resultCode == REQUEST_CODE_ADDLABEL && data != null && !"".equals(data)) {
            ArrayList<LabelListArticle> labelList = (ArrayList<LabelListArticle>) data.getSerializableExtra("label_list");
            try {
                // Only the first returned entry is read for the duplicate check and the recorded
                // key, so "label_list" must hold at least one entry, while the whole list is
                // appended below.
                if (labels.has(labelList.get(0).getLabel_id())) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "不能重复添加");
                } else {
                    labels.put(labelList.get(0).getLabel_id(), "");
                    LabelarticleList.addAll(labelList);
                    initTagFlowLayout(LabelarticleList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private HttpListener<JSONObject> GetUserInfoListener = new HttpListener<JSONObject>() {

        @Override
        public void onStart(int what) {
        }

        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            JSONObject result = response.get();
            try {
                // The server reports 1 for success, 0 for an error whose text is in "message", and
                // -1 when the login has expired.
                int success = result.getInt("success");
                String msg = result.getString("message");
                if (success == 1) {
                    JSONObject dataObject = result.getJSONObject("data");
                    JSONArray labelsJson = dataObject.getJSONArray("labels");
                    ArrayList<LabelListArticle> lists = new ArrayList<LabelListArticle>();
                    for (int i = 0; i < labelsJson.length(); i++) {
                        JSONObject item = labelsJson.getJSONObject(i);
                        String label_id = item.getString("id");
                        String label_name = item.getString("name");
                        LabelListArticle labelListArticle = new LabelListArticle(label_id, label_name);
                        lists.add(labelListArticle);
                        // Each loaded id is also entered in the key set so later adds can be
                        // checked against it.
                        labels.put(labelListArticle.getLabel_id(), "");
                    }
                    // The loaded ids are cached under "focuslabels" as a comma-joined string
                    // before the tags are drawn.
                    UserPreference.getInstance().putString("focuslabels", get_json_data(labels));
                    // Appends to whatever the list already holds rather than replacing it.
                    LabelarticleList.addAll(lists);
                    initTagFlowLayout(LabelarticleList);
                }
                if (success == -1) {//登录失效
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "您尚未登录，请先登录！");
                }
                if (success == 0) {//提示错误信息
                    ToastUtil.getShortToastByString(Myapplication.getContext(), msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailed(int what, Response<JSONObject> response) {
        }

        @Override
        public void onFinish(int what) {
        }

    };

    /**
     * Uses request id 0, while the save request uses 1; each has its own listener.
     */
    private void GetUserInfo() {
        //创建请求对象
        Request<JSONObject> mRequest = NoHttp.createJsonObjectRequest(Constant.URL_GETUSERINFO, RequestMethod.POST);
        mRequest.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        //添加到请求队列
        request(0, mRequest, GetUserInfoListener, true, false);
    }

    /**
     * Rebuilds the whole adapter from the given list on every call, and swaps the label wrapper
     * for the empty text when the list is empty.
     */
    private void initTagFlowLayout(ArrayList<LabelListArticle> labelListArticle) {
        final LayoutInflater inflater = LayoutInflater.from(this);
        final LabelFlowLayout tagFlowLayout = (LabelFlowLayout) findViewById(R.id.id_flowlayout);
        final View LabelEmptyText = findViewById(R.id.LabelEmptyText);
        final View labelwrap = findViewById(R.id.labelwrap);
        // Full width with content height so the flow layout grows as tags wrap onto new lines.
        LinearLayout.LayoutParams flowLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (labelListArticle.size() == 0) {
            labelwrap.setVisibility(View.GONE);
            LabelEmptyText.setVisibility(View.VISIBLE);
        } else {
            labelwrap.setVisibility(View.VISIBLE);
            LabelEmptyText.setVisibility(View.GONE);
        }
        tagFlowLayout.setLayoutParams(flowLayoutParams);
        tagFlowLayout.setAdapter(new LabelTagAdapter<LabelListArticle>(labelListArticle) {
            TextView tvTitle;

            @Override
            public View getView(FlowLayout parent, int position, LabelListArticle labelArticle) {
                View tagItem = inflater.inflate(R.layout.item_my_label, tagFlowLayout, false);
                LinearLayout.LayoutParams labelParam = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Margins are in pixels: 15 above and below and 30 to the right, which spaces
                // consecutive tags apart.
                labelParam.setMargins(0, 15, 30, 15);
                tagItem.setLayoutParams(labelParam);
                tvTitle = (TextView) tagItem.findViewById(R.id.labelText);
                tvTitle.setText(labelArticle.getLabel_name());
                // The label id is stored as the view's tag so the click handler can recover it
                // without the list.
                tvTitle.setTag(labelArticle.getLabel_id());
                return tagItem;
            }
        });
        tagFlowLayout.setOnTagClickListener(new LabelFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(TagView tagview, int position, FlowLayout parent) {
                TextView labelText = (TextView) tagview.findViewById(R.id.labelText);
                // Passes the shown name for the prompt, the id for the set lookup and the position
                // for list removal.
                checkDelLabel(labelText.getText().toString(), labelText.getTag().toString(), position);
                return true;
            }
        });

        // Selection changes are received but ignored; only taps lead to deletion.
        tagFlowLayout.setOnSelectListener(new LabelFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {

            }
        });
    }

    private HttpListener<JSONObject> jsonObjectHttpListener = new HttpListener<JSONObject>() {

        @Override
        public void onStart(int what) {

        }

        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            JSONObject result = response.get();
            try {
                int success = result.getInt("success");
                String msg = result.getString("message");
                if (success == 1) {
                    // On a successful save the ids are cached again and returned to the caller,
                    // then the screen closes.
                    UserPreference.getInstance().putString("focuslabels", get_json_data(labels));
                    Intent intent = new Intent();
                    intent.putExtra("chooselabels", get_json_data(labels));
                    setResult(RESULT_FOLLOW, intent);
                    finish();
                }
                // A save error keeps the screen open so the user can try again.
                if (success == 0) {//提示错误信息
                    ToastUtil.getShortToastByString(Myapplication.getContext(), msg);
                }
                if (success == -1) {//登录失效
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "您尚未登录，请先登录！");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailed(int what, Response<JSONObject> response) {
        }

        @Override
        public void onFinish(int what) {
        }

    };

    /**
     * Asks before deleting; position must be the label's index in LabelarticleList, which holds
     * because the tags are built from that list.
     */
    public void checkDelLabel(String name, final String labelId, final int position) {
        //dialog
        new MaterialDialog.Builder(this)
                .title(null)
                .content("确定删除 " + "“" + name + "”" + " 吗？")
                .positiveText("删除")
                .negativeColorRes(R.color.dark_text2)
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Removal happens only when the id is still in the key set; the list entry
                        // is dropped and the tags redrawn before the key is removed.
                        if (labels.has(labelId)) {
                            LabelarticleList.remove(position);
                            initTagFlowLayout(LabelarticleList);
                            labels.remove(labelId);
                        }
                    }
                })
                .show();
    }

    /*
    将json对象的所有key用逗号拼接成字符串
     */
    private String get_json_data(JSONObject JsonObject) {
        // Joins every key with commas; for keys "3" and "7" the loop builds "3,7," and the trim
        // below gives "3,7", in the order keys() returns them.
        Iterator iterator = JsonObject.keys();
        String label_ids = "";
        int JsonObjectLength = JsonObject.length();
        // An empty object skips both the loop and the trim, returning an empty string, so
        // substring is never called with a length of -1.
        if (JsonObjectLength > 0) {
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                label_ids += key + ",";
            }
            // Drops the trailing comma left after the last key.
            label_ids = label_ids.substring(0, label_ids.length() - 1);
        }
        return label_ids;
    }

    /**
     * Sends the current key set, so the server receives the ids as they stand after all adds and
     * deletes on this screen.
     */
    private void submitRequest() {
        //创建请求对象
        Request<JSONObject> mRequest = NoHttp.createJsonObjectRequest(Constant.URL_BINDLABEL, RequestMethod.POST);
        // Skips the cache so each save reaches the server.
        mRequest.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        //添加字段
        mRequest.add("labels", get_json_data(labels));
        //添加到请求队列
        request(1, mRequest, jsonObjectHttpListener, true, false);
    }

    @Override
    protected void onDestroy() {
        // Adds nothing beyond the superclass teardown.
        super.onDestroy();
    }
}
