/*
 * Runs a keyword species search against the server and shows the matches as a list on one pager
 * page. dosearch passes the keyword to getFilterSpecies, which posts it through the host
 * SearchAroundActivity and swaps the default scroll view for a loading view.
 * getFilterSpeciesListener parses the JSON reply into dbData, copies it into autoCompleteData for
 * SearchSpeciesResultAdapter, and switches between the result, no-content, loading and retry
 * views. On a failed or rejected reply, a click on the retry view resends the last keyword.
 * chooseTypeClick lets the user pick one of three entries; each hands a species id and a text back
 * to the calling activity and finishes it.
 */
package com.dranono.android.kunappcollect.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.SearchAroundActivity;
import com.dranono.android.kunappcollect.adapter.SearchLabelAdapter;
import com.dranono.android.kunappcollect.adapter.SearchSpeciesResultAdapter;
import com.dranono.android.kunappcollect.base.BaseFragment;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.dialog.CustomProgressDialogDark;
import com.dranono.android.kunappcollect.entity.LabelListArticle;
import com.dranono.android.kunappcollect.entity.SpeciesArticle;
import com.dranono.android.kunappcollect.entity.SpeciesListArticle;
import com.dranono.android.kunappcollect.nohttp.HttpListener;
import com.dranono.android.kunappcollect.ui.view.MyObservableScrollView;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchAroundSpeciesPagerFragment extends BaseFragment {

    private Activity mContext;
    /**
     * Key under which newInstance stores the page type and onCreate reads it back.
     */
    private static final String ARG_TYPE = "arg_pos";
    public static final int REQUEST_CODE_ADDLABEL = 102;
    /**
     * Page type values for newInstance; mType starts at TYPE_HOT, but onCreate always overwrites
     * it with the stored argument.
     */
    public static int  TYPE_HOT = 1;
    public static int  TYPE_FAV = 2;
    /**
     * Result code given to setResult by every goIdentity method, so the caller can recognise these
     * results in onActivityResult.
     */
    public  static final int SEARCHKEYS = 13111;



    private SearchLabelAdapter mAdapter2;


    private SearchSpeciesResultAdapter autoCompleteAdapter;
    private MyObservableScrollView OScrollView;
    private ListView lvTips;
    private View lvTipsWrap;
    private View searchNoContent;
    private View noNetwork;
    private View onloading;
    private View search_lv_tips_inner;
    private String searchType;
    /**
     * Keyword of the most recent request; the retry click handlers resend it and each new result
     * adapter receives it.
     */
    private String AutoCompleteText;



    private int mType = TYPE_HOT;

    private CustomProgressDialogDark progressDialog = null;

    /**
     * Replaced by a new list at the start of each request and filled by the success handler in the
     * order of the server's data array.
     */
    private List<SpeciesListArticle> dbData = new ArrayList<>();
    /**
     * Holds separate copies of the dbData entries and backs the list adapter, so the rows shown do
     * not share objects with dbData.
     */
    private List<SpeciesListArticle> autoCompleteData = new ArrayList<>();


    /**
     * The type travels in the arguments Bundle so the system can rebuild the fragment with the
     * same value; onCreate depends on these arguments being present.
     */
    public static SearchAroundSpeciesPagerFragment newInstance(int pos) {
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, pos);
        SearchAroundSpeciesPagerFragment fragment = new SearchAroundSpeciesPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null for a fragment made with the plain constructor instead of
        // newInstance, and this line would then throw.
        mType = getArguments().getInt(ARG_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pager_fragment_search_species, container, false);
        initView(view);
        return view;
    }

    /**
     * Caches the views that the search and listener code use without null checks, so it must run
     * before dosearch, getFilterSpecies, hiddenView or showDefaultView.
     */
    private void initView(View v){
        lvTips = (ListView) v.findViewById(R.id.search_lv_tips);
        searchNoContent = v.findViewById(R.id.search_resuilt_nocontent);

        OScrollView = (MyObservableScrollView) v.findViewById(R.id.OScrollView);
        search_lv_tips_inner = v.findViewById(R.id.search_lv_tips_inner);
        noNetwork = v.findViewById(R.id.noNetwork);
        onloading = v.findViewById(R.id.onloading);

        final View global_loading_view = v.findViewById(R.id.global_loading);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_animation);
        //loadingview状态
        if (onloading.getVisibility() == View.VISIBLE) {
            global_loading_view.startAnimation(animation);
        } else {
            global_loading_view.clearAnimation();
        }

    }

    public  void dosearch(String text,String doType){
         searchType = doType;
         // Cleared here, then set to text again inside getFilterSpecies.
         AutoCompleteText = "";
        //请求网络并绑定数据
        getFilterSpecies(text);

    }


    private void getFilterSpecies(String AutoCompleteText) {
        // A fresh list keeps entries from an earlier search out of this one's results.
        dbData = new ArrayList<>();
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(Constant.URL_GETFILTERSPECIES, RequestMethod.POST);
        // Bypasses the cache, so every search and every retry goes to the server.
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        request.add("id", "");
        request.add("keyword", AutoCompleteText);
        // Asks the server for at most 50 matches; id and is_accepted_name are sent empty.
        request.add("limit", 50);
        request.add("is_accepted_name", "");
        this.AutoCompleteText = AutoCompleteText;
        ((SearchAroundActivity)getActivity()).request(1, request, getFilterSpeciesListener, true, false);
        // Swapped right after queuing the request; the listener hides onloading again when a reply
        // arrives.
        OScrollView.setVisibility(View.GONE);
        onloading.setVisibility(View.VISIBLE);

    }


    private HttpListener<JSONObject> getFilterSpeciesListener = new HttpListener<JSONObject>() {

        @Override
        public void onStart(int what) {
            //新建progressDialog
            if (progressDialog == null&&mContext != null&& !mContext.isFinishing()) {
                progressDialog = CustomProgressDialogDark.Init(mContext, null,true,null);
                CustomProgressDialogDark.toShow();
            }
        }

        @Override
        public void onFinish(int what) {
            //消除progressDialog
            if (progressDialog != null) {
                CustomProgressDialogDark.dimiss();
                // Clearing the field lets the next onStart create a new dialog.
                progressDialog = null;
            }
        }

        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            JSONObject responseObj = response.get();
            try {
                // A success flag of 1 fills the list and 0 shows the no-content and retry views;
                // any other value leaves every view as it was, including the loading view.
                int code = responseObj.getInt("success");
                // The value is unused, but a reply without "message" throws here and ends in the
                // catch block. For example, a reply with success 1, data [...] and no message
                // shows the retry view and never fills the list.
                responseObj.getString("message");
                if (code == 1) {
                    JSONArray jsonArray = responseObj.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        SpeciesListArticle speciesListArticle = new SpeciesListArticle();
                        String infoImg = "";
                        String category = "";
                        String picNum = "";
                        // Optional fields default to an empty string when absent.
                        if (json.has("info_img")) {
                            infoImg = json.getString("info_img");
                        }
                        if (json.has("category")) {
                            category = json.getString("category");
                        }
                        if (json.has("pic")) {
                            picNum = json.getString("pic");
                        }
                        speciesListArticle.setInfo_img(infoImg);
                        speciesListArticle.setCategory(category);
                        speciesListArticle.setPicnum(picNum);
                        // A missing required field throws partway through the loop. Entries parsed
                        // before it stay in dbData, and the retry view replaces the loading view.
                        speciesListArticle.setSpecies_genus(json.getString("species_genus"));
                        speciesListArticle.setSpecies_family(json.getString("species_family"));
                        speciesListArticle.setSpecies_name_zh(json.getString("species_name_zh"));
                        speciesListArticle.setSpecies_id(json.getString("species_id"));
                        speciesListArticle.setSpecies_full_name(json.getString("species_full_name"));
                        dbData.add(speciesListArticle);//放到dbData
                    }
                    //显示物种下拉列表
                    OScrollView.setVisibility(View.GONE);
                    searchNoContent.setVisibility(View.GONE);
                    search_lv_tips_inner.setVisibility(View.VISIBLE);

                    // The field starts as a list and is only ever replaced by new lists, so this
                    // branch runs on every successful reply.
                    if (autoCompleteData != null) {/******初始化物种AutoCompleteData********/
                        autoCompleteData = new ArrayList<>();
                        for (int i = 0; i < dbData.size(); i++) {
                            SpeciesListArticle plsa = new SpeciesListArticle();
                            plsa.setSpecies_genus(dbData.get(i).getSpecies_genus());
                            plsa.setSpecies_family(dbData.get(i).getSpecies_family());
                            plsa.setInfo_img(dbData.get(i).getInfo_img());
                            plsa.setPicnum(dbData.get(i).getPicnum());
                            plsa.setCategory(dbData.get(i).getCategory());
                            plsa.setSpecies_name_zh(dbData.get(i).getSpecies_name_zh());
                            plsa.setSpecies_id(dbData.get(i).getSpecies_id());
                            plsa.setSpecies_full_name(dbData.get(i).getSpecies_full_name());
                            autoCompleteData.add(plsa);
                        }

                        // A new adapter is built for every reply, using the copied list and the
                        // keyword this reply answers.
                        autoCompleteAdapter = new SearchSpeciesResultAdapter(getContext(), autoCompleteData, R.layout.item_search_species_list,AutoCompleteText);
                        lvTips.setAdapter(autoCompleteAdapter);
                        autoCompleteAdapter.notifyDataSetChanged();
                    }
                    // 列表项点击不做处理
                    lvTips.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            }
                    });
                    noNetwork.setVisibility(View.GONE);
                    onloading.setVisibility(View.GONE);
                }
                // Shows both the no-content view and the retry view, and removes the loading and
                // result views.
                if (code == 0) {
                    OScrollView.setVisibility(View.GONE);
                    searchNoContent.setVisibility(View.VISIBLE);
                    search_lv_tips_inner.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    onloading.setVisibility(View.GONE);
                    // Setting a new listener replaces the previous one, so one click sends exactly
                    // one new request.
                    noNetwork.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            view.setVisibility(View.GONE);
                            onloading.setVisibility(View.VISIBLE);
                            getFilterSpecies(AutoCompleteText);//重新请求加载物种数据
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // The loading view is hidden here because onFailed does not touch it.
                onloading.setVisibility(View.GONE);
                onFailed(what, response);
            }
        }

        @Override
        public void onFailed(int what, Response<JSONObject> response) {
            // Only reveals the retry view; the loading and result views keep whatever state they
            // had, so after a network failure the loading view stays visible as well.
            noNetwork.setVisibility(View.VISIBLE);
            noNetwork.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.setVisibility(View.GONE);
                    onloading.setVisibility(View.VISIBLE);
                    getFilterSpecies(AutoCompleteText);//重新请求加载物种数据
                }
            });
        }
    };
    /**
     * The items come from R.array.mySearchTo. Position 0, 1 or 2 maps to goIdentity1, goIdentity2
     * or goIdentity3 with the matching text, and the dialog is dismissed before the call.
     */
    public  void chooseTypeClick(final String identId, final String identText1, final String identText2, final String identText3) {
        new MaterialDialog.Builder(getActivity())
                .items(R.array.mySearchTo)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        dialog.dismiss();
                        if(position==0){
                            goIdentity1(identId,identText1);
                        }
                        if(position==1){
                            goIdentity2(identId,identText2);
                        }
                        if(position==2){
                            goIdentity3(identId,identText3);
                        }
                    }
                }).show();
    }
    /**
     * Wraps the id in a SpeciesArticle with only the id set, adds the text under "identText",
     * returns both as result SEARCHKEYS and closes the host activity.
     */
    public void goIdentity1(String Id,String identText){
        Intent toIndt = new Intent();
        SpeciesArticle sa = new SpeciesArticle();
        sa.setSpeciesid(Id);
        toIndt.putExtra("IdentifyResultIntentData", sa);
        toIndt.putExtra("identText", identText);
        getActivity().setResult(SEARCHKEYS, toIndt);
        getActivity().finish();
    }
    /**
     * Same result layout as goIdentity1, carrying the second text from chooseTypeClick.
     */
    public void goIdentity2( String Id,String identText){
        Intent toIndt = new Intent();
        SpeciesArticle sa = new SpeciesArticle();
        sa.setSpeciesid(Id);
        toIndt.putExtra("IdentifyResultIntentData", sa);
        toIndt.putExtra("identText", identText);
        getActivity().setResult(SEARCHKEYS, toIndt);
        getActivity().finish();
    }
    /**
     * Same result layout as goIdentity1, carrying the third text from chooseTypeClick.
     */
    public void goIdentity3(String Id,String identText){
        Intent toIndt = new Intent();
        SpeciesArticle sa = new SpeciesArticle();
        sa.setSpeciesid(Id);
        toIndt.putExtra("IdentifyResultIntentData", sa);
        toIndt.putExtra("identText", identText);
        getActivity().setResult(SEARCHKEYS, toIndt);
        getActivity().finish();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initHotLabel(List<LabelListArticle> alist) {

    }


    /**
     * Hides the list and no-content views and shows the retry view; a click on it only retries if
     * an earlier reply or failure has already set its listener.
     */
    public void hiddenView(){
        searchNoContent.setVisibility(View.GONE);
        noNetwork.setVisibility(View.VISIBLE);
        search_lv_tips_inner.setVisibility(View.GONE);
    }
    /**
     * Returns to the scroll view shown before any search and hides the no-content, retry and list
     * views.
     */
    public void showDefaultView(){
        OScrollView.setVisibility(View.VISIBLE);
        searchNoContent.setVisibility(View.GONE);
        noNetwork.setVisibility(View.GONE);
        search_lv_tips_inner.setVisibility(View.GONE);
    }
}
