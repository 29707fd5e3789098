/*
 * Shows species search results for a keyword inside a pager on the search screen. The host calls
 * dosearch with a keyword and a search type. getFilterSpecies then posts both through the
 * SearchActivity host's request helper. getFilterSpeciesListener parses the JSON reply into
 * dbData, copies it into autoCompleteData for the list adapter, and switches which of the scroll,
 * loading, no-content, retry and result-list views is visible. hiddenView and showDefaultView let
 * the host reset that state, but they need onCreateView to have run first, because initView is the
 * only place the view fields are set.
 */
package com.dranono.android.kunappcollect.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dranono.android.kunappcollect.FirstDetailActivity;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.SearchActivity;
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

public class SearchSpeciesPagerFragment extends BaseFragment {

    private MyObservableScrollView OScrollView;
    /**
     * Bundle key for the value that onCreate copies into mType, one of TYPE_HOT or TYPE_FAV.
     */
    private static final String ARG_TYPE = "arg_pos";
    public final static int  REQUEST_CODE_ADDLABEL = 0x66;
    private CustomProgressDialogDark progressDialog = null;
    private Activity mContext;
    public static int TYPE_HOT = 1;  //热门分类
    public static int TYPE_FAV = 2;  //我的收藏

    private SearchLabelAdapter mAdapter2;
    /**
     * This holds TYPE_HOT only until onCreate replaces it with the argument from newInstance. The
     * fragment must be built through newInstance, because getArguments() is null otherwise.
     */
    private int mType = TYPE_HOT;

    private ListView lvTips; //自动补全结果内容
    private View search_lv_tips_inner;
    private View searchNoContent;
    private View noNetwork;
    private View onloading;
    private View lvTipsWrap;
    private String searchType;

    /**
     * Each request replaces this list with a new one rather than clearing it, so the adapter's
     * copied rows stay on screen until a new reply succeeds.
     */
    private List<SpeciesListArticle> dbData = new ArrayList<>();  //查询到的结果
    private SearchSpeciesResultAdapter autoCompleteAdapter; //建议内容
    private List<SpeciesListArticle> autoCompleteData = new ArrayList<>();  //建议列表
    /**
     * Stores the last keyword sent. Both retry click handlers resend it with the current
     * searchType.
     */
    private String AutoCompleteText; //建议内容关键字

    public static SearchSpeciesPagerFragment newInstance(int pos) {
        Bundle args = new Bundle ();
        args.putInt(ARG_TYPE, pos);
        SearchSpeciesPagerFragment fragment = new SearchSpeciesPagerFragment ();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the Bundle lacks the key, getInt returns 0, which matches neither type constant.
        mType = getArguments().getInt(ARG_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.pager_fragment_search_species, container, false);
        initView(view);
        return view;
    }

    private void initView(View view){
        lvTips = (ListView) view.findViewById(R.id.search_lv_tips);
        searchNoContent = view.findViewById(R.id.search_resuilt_nocontent);
        OScrollView = (MyObservableScrollView) view.findViewById(R.id.OScrollView);
        search_lv_tips_inner = view.findViewById(R.id.search_lv_tips_inner);
        noNetwork = view.findViewById(R.id.noNetwork);
        onloading = view.findViewById(R.id.onloading);
        View loadingView = view.findViewById(R.id.global_loading);
        Animation operatingAnim= AnimationUtils.loadAnimation(getContext(), R.anim.loading_animation);
        // The animation is chosen only once, when the view is inflated, from the layout's initial
        // visibility of onloading. Later visibility changes made in this class neither start nor
        // stop it.
        if(onloading.getVisibility() == View.VISIBLE){
            loadingView.startAnimation(operatingAnim);
        }else{
            loadingView.clearAnimation();
        }

    }
    /**
     * 搜索对应的数据
     * @param key
     */
    public void dosearch(String key,String sType) {
        searchType = sType;
        AutoCompleteText = "";  //输入关键字为空
        getFilterSpecies(key);
    }

    /**
     * 动态获取自动补全内容
     * @param key
     */
    private void getFilterSpecies(String key) {
        String mUrl = Constant.URL_GETFILTERSPECIES;
        // Starts a fresh result list for this request, and onSucceed appends parsed items to it.
        dbData = new ArrayList<>();
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(mUrl, RequestMethod.POST);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        request.add("id", searchType); //搜索参数
        request.add("keyword", key); //搜索参数
        // The server is asked for at most 50 matches, so the list never grows past that from one
        // reply.
        request.add("limit", 50); //搜索参数
        request.add("is_accepted_name", ""); //搜索参数
        // The keyword is saved before sending so a later retry can repeat the same query. The next
        // line's cast requires the host activity to be a SearchActivity, or it throws
        // ClassCastException.
        AutoCompleteText = key;
        ((SearchActivity)getActivity()).request(1, request, getFilterSpeciesListener, true, false);
        OScrollView.setVisibility(View.GONE);
        onloading.setVisibility(View.VISIBLE);
    }

    private HttpListener<JSONObject> getFilterSpeciesListener = new HttpListener<JSONObject>() {
        @Override
        public void onStart(int what) {
            // The null check stops a second dialog from opening while one is showing. onFinish
            // resets the field so the next request can open one again.
            if (null == progressDialog) {
                if (mContext != null && !mContext.isFinishing()) {
                    progressDialog = CustomProgressDialogDark.Init(mContext, null, true, null);
                    CustomProgressDialogDark.toShow();
                }
            }
        }
        @Override
        public void onFinish(int what) {
            if (progressDialog != null) {
                // Dismissal goes through the dialog class's static method. Clearing the field
                // afterwards lets the next onStart create a new dialog.
                CustomProgressDialogDark.dimiss();
                progressDialog = null;
            }
        }

        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            JSONObject jotemp = response.get();
            // A missing or mistyped field in any item throws here and aborts the whole parse.
            // Items read before it stay in dbData, and the retry view replaces the loading view.
            try {
                int success = jotemp.getInt("success");
                String message = jotemp.getString("message");
                // Only success values 1 and 0 change the views. For any other value, neither
                // branch runs and the loading view set by getFilterSpecies stays visible.
                if (success == 1) {
                    JSONArray newarr = jotemp.getJSONArray("data");
                    for (int i = 0; i < newarr.length(); i++) {
                        JSONObject tmp = newarr.getJSONObject(i);
                        SpeciesListArticle a = new SpeciesListArticle();
                        String imgSrc = tmp.getString("info_img");
                        // One placeholder URL is swapped for another. A thumbnail URL is rewritten
                        // by dropping the size prefix and adding a suffix, so
                        // ".../thumb-236-abc.jpg" becomes ".../abc.jpg!w236".
                        if (imgSrc.equals("http://www.species-gallery.example/spec_noimg1.png")) {
                            //若图片资源为空，就默认的
                            imgSrc = "http://www.species-gallery.example/home/tpl/gallery/img/no-photo-thumb-l.png";
                        } else if (imgSrc.contains("thumb-236-")) {
                            imgSrc = tmp.getString("info_img").replace("thumb-236-", "") + "!w236";
                        }
                        a.setInfo_img(imgSrc);
                        a.setCategory(tmp.getString("category"));
                        a.setPicnum(tmp.getString("pic"));
                        a.setSpecies_genus(tmp.getString("species_genus"));
                        a.setSpecies_family(tmp.getString("species_family"));
                        a.setSpecies_name_zh(tmp.getString("species_name_zh"));
                        a.setSpecies_id(tmp.getString("species_id"));
                        a.setSpecies_full_name(tmp.getString("species_full_name"));
                        dbData.add(a);
                    }
                    OScrollView.setVisibility(View.GONE);
                    searchNoContent.setVisibility(View.GONE);
                    search_lv_tips_inner.setVisibility(View.VISIBLE);  //展示建议内容
                        if (autoCompleteData != null) {
                            // Each item is copied field by field into new objects, so the
                            // adapter's list does not share instances with dbData.
                            autoCompleteData = new ArrayList<>();
                            for(int j=0;j<dbData.size();j++){
                                SpeciesListArticle a = new SpeciesListArticle();
                                a.setSpecies_genus(dbData.get(j).getSpecies_genus());
                                a.setSpecies_family(dbData.get(j).getSpecies_family());
                                a.setInfo_img(dbData.get(j).getInfo_img());
                                a.setPicnum(dbData.get(j).getPicnum());
                                a.setCategory(dbData.get(j).getCategory());
                                a.setSpecies_name_zh(dbData.get(j).getSpecies_name_zh());
                                a.setSpecies_id(dbData.get(j).getSpecies_id());
                                a.setSpecies_full_name(dbData.get(j).getSpecies_full_name());
                                autoCompleteData.add(a);
                            }

                            // A new adapter is built for every reply and is also given the keyword
                            // the results were fetched for.
                            autoCompleteAdapter = new SearchSpeciesResultAdapter(getContext(), autoCompleteData, R.layout.item_search_species_list,AutoCompleteText);
                            lvTips.setAdapter(autoCompleteAdapter);
                            autoCompleteAdapter.notifyDataSetChanged(); //数据绑定
                        }
                        // The click listener is set again on every successful reply. Each click
                        // opens the detail screen with a SpeciesArticle that carries only the
                        // species id, taken from the adapter row at the clicked position.
                        lvTips.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                final SpeciesListArticle mData = (SpeciesListArticle) parent.getAdapter().getItem(position);
                                final Context context = view.getContext();
                                Intent intent = new Intent(context, FirstDetailActivity.class);
                                SpeciesArticle specArticle = new SpeciesArticle();
                                specArticle.setSpeciesid(mData.getSpecies_id());
                                intent.putExtra("IndexResultIntentData", specArticle);
                                context.startActivity(intent);
                            }
                        });
                        noNetwork.setVisibility(View.GONE);
                    onloading.setVisibility(View.GONE);
                }
                // The no-content view and the retry view are shown together. Clicking retry hides
                // itself, shows the loading view and resends AutoCompleteText.
                if (success == 0) {
                    OScrollView.setVisibility(View.GONE);
                    searchNoContent.setVisibility(View.VISIBLE);
                    search_lv_tips_inner.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    onloading.setVisibility(View.GONE);
                    noNetwork.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            v.setVisibility(View.GONE);
                            onloading.setVisibility(View.VISIBLE);
                            getFilterSpecies(AutoCompleteText);
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onloading.setVisibility(View.GONE);
                onFailed(what, response);
            }
        }

        @Override
        public void onFailed(int what, Response<JSONObject> response) {
            // This does not hide the loading view, so after a network failure both can be visible.
            // A parse error reaches here only after the catch block has already hidden the loading
            // view.
            noNetwork.setVisibility(View.VISIBLE);
            noNetwork.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setVisibility(View.GONE);
                    onloading.setVisibility(View.VISIBLE);
                    getFilterSpecies(AutoCompleteText);
                }
            });
        }
    };

    public void hiddenView() {
        // Shows the retry view and hides the no-content and result-list views. The scroll view and
        // the loading view are left as they are.
        searchNoContent.setVisibility(View.GONE);
        noNetwork.setVisibility(View.VISIBLE);
        search_lv_tips_inner.setVisibility(View.GONE);
    }

    public void showDefaultView() {
        // Restores the scroll view and hides the other result views. The loading view's visibility
        // is left unchanged.
        OScrollView.setVisibility(View.VISIBLE);
        searchNoContent.setVisibility(View.GONE);
        noNetwork.setVisibility(View.GONE);
        search_lv_tips_inner.setVisibility(View.GONE);
    }

    private void initHotLabel(List<LabelListArticle> mdata) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
