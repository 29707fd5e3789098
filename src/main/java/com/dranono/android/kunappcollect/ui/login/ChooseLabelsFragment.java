/*
 * Lets the user pick up to five interest labels fetched from the server and bind them to the
 * account. initView wires the views and calls getLabels at once, which posts through the hosting
 * LoginActivity; objectListener turns the reply into LabelListArticle items for initTagFlowLayout,
 * or shows a retry view. Tag clicks add or remove label ids in the shared labels object. The
 * complete button runs checkList and then submitRequest, whose listener stores the ids and reports
 * to the host through OnChooseLabelsListener. The host must implement that interface (checked in
 * onAttach) and must be a LoginActivity (cast before each request).
 */
package com.dranono.android.kunappcollect.ui.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dranono.android.kunappcollect.Myapplication;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.base.BaseFragment;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.dialog.CustomProgressDialogDark;
import com.dranono.android.kunappcollect.entity.LabelListArticle;
import com.dranono.android.kunappcollect.flowlayout.FlowLayout;
import com.dranono.android.kunappcollect.flowlayout.LabelFlowLayout;
import com.dranono.android.kunappcollect.flowlayout.LabelTagAdapter;
import com.dranono.android.kunappcollect.flowlayout.TagView;
import com.dranono.android.kunappcollect.nohttp.HttpListener;
import com.dranono.android.kunappcollect.ui.view.ProgressWebView;
import com.dranono.android.kunappcollect.utils.ToastUtil;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseLabelsFragment extends BaseFragment {

    private Toolbar mToolbar;
    private View noNetwork;
    private View onloading;
    private LabelFlowLayout tagFlowLayout;
    private OnChooseLabelsListener mOnChooseLabelsListener;
    /**
     * Shown instead of labelwrap when the server returns no labels.
     */
    private View LabelEmptyText;
    private View labelwrap;
    private View labelCont;
    private Button btn_complete;
    /**
     * Set only in onActivityCreated; until then it is null and the submit progress dialog is not
     * shown.
     */
    private Activity mContext;
    /**
     * Selected label ids kept as keys with empty values, so a repeated put cannot add the same id
     * twice; its keys are what get submitted and saved.
     */
    private JSONObject labels = new JSONObject();
    private CustomProgressDialogDark progressDialog = null;
    private ProgressWebView webview;

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultHorizontalAnimator();
    }

    /**
     * Fails fast with a RuntimeException when the host does not implement OnChooseLabelsListener,
     * since both the skip and success paths report through it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof OnChooseLabelsListener) {
            mOnChooseLabelsListener = (OnChooseLabelsListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnRegisterSuccessListener");
        }
    }

    public static ChooseLabelsFragment newInstance() {
        Bundle args = new Bundle();
        ChooseLabelsFragment fragment = new ChooseLabelsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chooselabels, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
    }

    private void initView(View view) {
        mToolbar = view.findViewById(R.id.toolbar);
        TextView toolbarTit = view.findViewById(R.id.toolbarTit);
        toolbarTit.setText("选择标签");

        noNetwork = view.findViewById(R.id.noNetwork);
        onloading = view.findViewById(R.id.onloading);


        // The spinner animates only if the layout starts with onloading visible; later visibility
        // changes in the listeners do not start or clear it.
        View global_loading = view.findViewById(R.id.global_loading);
        Animation loading_animation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_animation);
        if (onloading.getVisibility() == View.VISIBLE) {
            global_loading.startAnimation(loading_animation);
        } else {
            global_loading.clearAnimation();
        }

        tagFlowLayout = view.findViewById(R.id.id_flowlayout);
        LabelEmptyText = view.findViewById(R.id.LabelEmptyText);
        labelwrap = view.findViewById(R.id.labelwrap);
        labelCont = view.findViewById(R.id.labelCont);

        btn_complete = view.findViewById(R.id.btn_complete);
        btn_complete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The checks and the submit are in checkList so the same logic can be reused
                // outside this button.
                checkList();
            }
        });
        // The fetch is started from view setup, so the label list is requested again each time the
        // view is created.
        getLabels();
    }


    /**
     * Request code 1 separates this fetch from the submit (code 0); CacheMode.ONLY_REQUEST_NETWORK
     * means every call, including retries, goes to the network.
     */
    private void getLabels() {
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(Constant.URL_GETLABELS, RequestMethod.POST);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        request.add("ordertype", 2);
        request.add("limit", 50);
        LoginActivity activity = (LoginActivity) getActivity();
        activity.request(1, request, objectListener, true, false);
    }


    /**
     * Rebuilds the tag adapter from the parsed list, choosing between the label area and the empty
     * text by list size, then attaches the click handler that edits labels.
     */
    private void initTagFlowLayout(List<LabelListArticle> dataA) {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        if (dataA.size() == 0) {
            labelwrap.setVisibility(View.GONE);
            LabelEmptyText.setVisibility(View.VISIBLE);
        } else {
            labelwrap.setVisibility(View.VISIBLE);
            LabelEmptyText.setVisibility(View.GONE);
        }


        tagFlowLayout.setLayoutParams(layoutParams1);

        tagFlowLayout.setAdapter(new LabelTagAdapter<LabelListArticle>(dataA) {
            private TextView tvTitle;

            @Override
            public View getView(FlowLayout parent, int position, LabelListArticle data) {
                View v = inflater.inflate(R.layout.item_index_label, tagFlowLayout, false);

                LinearLayout.LayoutParams layoutParams0 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // setMargins takes pixels, so tag spacing is not scaled by screen density.
                layoutParams0.setMargins(0, 15, 30, 15);


                v.setLayoutParams(layoutParams0);

                tvTitle = v.findViewById(R.id.labelText);
                tvTitle.setText(data.getLabel_name());

                // The label id is stored as the text view's tag so the click handler can read it
                // back without a position lookup.
                tvTitle.setTag(data.getLabel_id());

                return v;
            }

        });


        tagFlowLayout.setOnTagClickListener(new LabelFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(TagView view, int position, FlowLayout parent) {

                TextView tv = view.findViewById(R.id.labelText);
                // The id comes back as the String key used in labels, matching the keys that
                // get_json_data joins later.
                String labelid = tv.getTag().toString();

                try {
                    // A second click on a selected id removes it; a new id is added only while
                    // fewer than five are stored, otherwise the set is left as is and a toast
                    // names the limit.
                    if (labels.has(labelid)) {
                        labels.remove(labelid);
                    } else {
                        if (labels.length() < 5) {
                            labels.put(labelid, "");
                        } else if (labels.length() == 5) {
                            labels.remove(labelid);
                            ToastUtil.getShortToastByString(Myapplication.getContext(), "只能选择5 个选项！");
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // Returning true marks the click as handled by this listener.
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
     * Joins the keys of jobj with commas by appending each key plus a comma and cutting the last
     * character; for keys "3" and "7" it builds "3,7," and returns "3,7". An empty object skips
     * the loop and yields the empty string.
     */
    private String get_json_data(JSONObject jobj) {
        Iterator iter = jobj.keys();
        int j = jobj.length();

        String json = "";
        if (j > 0) {
            while (iter.hasNext()) {
                json = json + iter.next() + ",";
            }
            json = json.substring(0, json.length() - 1);
        }
        return json;

    }

    /**
     * Sends the comma-joined ids under request code 0; jsonObjectHttpListener shows a progress
     * dialog while it runs.
     */
    private void submitRequest() {
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(Constant.URL_BINDLABEL, RequestMethod.POST);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        request.add("labels", get_json_data(labels));
        LoginActivity activity = (LoginActivity) getActivity();
        activity.request(0, request, jsonObjectHttpListener, true, false);
    }

    /**
     * Confirms leaving without saving. The positive button does nothing, so the user stays on the
     * page; the negative one skips the step by sending an empty message to the host.
     */
    public void checkBack() {
        new MaterialDialog.Builder(getContext())
                .title("您要放弃保存标签吗？")
                .content("您还可以在 <我的> 页面选择 ”感兴趣的标签“ 进行设置哟！")
                .positiveText("继续选择")
                .positiveColorRes(R.color.green_700)
                .negativeColorRes(R.color.dark_text2)
                .negativeText("跳过此步")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        mOnChooseLabelsListener.onChooseLabelsListener("");
                    }
                })
                .show();
    }

    /**
     * The empty check uses the flow layout's own selected list, not labels; with nothing selected
     * the user can keep choosing or skip, otherwise the selection is submitted.
     */
    public void checkList() {
        if (tagFlowLayout.getSelectedList().size() == 0) {
            new MaterialDialog.Builder(getContext())
                    .title("您确定什么都不选吗？")
                    .content("您还可以在 <我的> 页面选择 ”感兴趣的标签“ 进行设置哟！")
                    .positiveText("继续选择")
                    .positiveColorRes(R.color.green_700)
                    .negativeColorRes(R.color.dark_text2)
                    .negativeText("跳过此步")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            mOnChooseLabelsListener.onChooseLabelsListener("");
                        }
                    })
                    .show();
        } else {

            submitRequest();
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        checkBack();
        return true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment does not keep its host after detaching.
        mOnChooseLabelsListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public interface OnChooseLabelsListener {

        void onChooseLabelsListener(String message);
    }

    private HttpListener<JSONObject> objectListener = new HttpListener<JSONObject>() {
        @Override
        public void onStart(int what) {
        }

        // success 1 parses data into label items and shows the label area; success 0 shows the
        // retry view. Any other value leaves the loading view as it is, and a JSONException is
        // only printed.
        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            String message = "";

            JSONObject result = response.get();


            try {
                int success = result.getInt("success");
                message = result.getString("message");

                if (success == 1) {

                    JSONArray dataJArray = result.getJSONArray("data");
                    List<LabelListArticle> indexLabels = new ArrayList<>();

                    for (int i = 0; i < dataJArray.length(); i++) {
                        JSONObject j0 = dataJArray.getJSONObject(i);
                        // label_id and label_name are read as strings; a missing key throws and
                        // aborts the whole list, leaving the loading view showing.
                        indexLabels.add(new LabelListArticle(j0.getString("label_id"), j0.getString("label_name")));
                    }

                    noNetwork.setVisibility(View.GONE);
                    onloading.setVisibility(View.GONE);
                    labelCont.setVisibility(View.VISIBLE);
                    initTagFlowLayout(indexLabels);
                }

                if (success == 0) {
                    onloading.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    // A tap on the retry view hides it, brings back the loading view and requests
                    // the labels again.
                    noNetwork.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            v.setVisibility(View.GONE);
                            onloading.setVisibility(View.VISIBLE);
                            getLabels();
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailed(int what, Response<JSONObject> response) {
            onloading.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);

            noNetwork.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setVisibility(View.GONE);
                    onloading.setVisibility(View.VISIBLE);
                    getLabels();
                }
            });
        }

        @Override
        public void onFinish(int what) {
        }
    };


    private HttpListener<JSONObject> jsonObjectHttpListener = new HttpListener<JSONObject>() {
        @Override
        public void onStart(int what) {

            // The null check keeps a second onStart from opening another dialog, and the
            // isFinishing check avoids showing one over a closing activity.
            if (progressDialog == null) {

                if (mContext != null && !mContext.isFinishing()) {
                    progressDialog = CustomProgressDialogDark.Init(mContext, null, true, null);
                    CustomProgressDialogDark.toShow();

                }

            }
        }

        @Override
        public void onFinish(int what) {
            if (progressDialog != null) {

                // Cleared after dismissing so the next submit can open a fresh dialog.
                CustomProgressDialogDark.dimiss();
                progressDialog = null;
            }
        }

        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            String message = "";

            JSONObject result = response.get();


            try {
                int success = result.getInt("success");
                message = result.getString("message");

                if (success == 1) {

                    // The saved "focuslabels" value is the same comma-joined string that was sent,
                    // built again from labels, and it is stored before the host is told the step
                    // is done.
                    UserPreference.getInstance().putString("focuslabels", get_json_data(labels));
                    mOnChooseLabelsListener.onChooseLabelsListener("");




                }
                if (success == 0) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), message);

                }

                // -1 is the server's not-logged-in code; nothing is saved and the user stays on
                // the page.
                if (success == -1) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "您尚未登录，请先登录！");

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailed(int what, Response<JSONObject> response) {
        }
    };
}
