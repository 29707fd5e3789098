/*
 * Searches for species matching a keyword and returns the chosen identification to the hosting
 * activity as a result intent. dosearch stores the search type and category ids, then
 * getFilterSpecies either posts the keyword to Constant.URL_GETFILTERSPECIES when the type is
 * 云端词库, handled by getFilterSpeciesListener, or queries the local species table through
 * SpeciesAdapter. Both paths fill autoCompleteData, build a new list adapter and post a
 * hideLoadingRefresh event; request failures and empty cloud results go to noDataORError, which
 * offers a retry. Tapping a row, choosing a rank in chooseTypeClick, or typing text in add_Text
 * ends the activity, the typed text going out by EventBus instead of a result intent.
 */
package com.dranono.android.kunappcollect;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.liqi.nohttputils.RxNoHttpUtils;
import com.liqi.nohttputils.interfa.OnIsRequestListener;
import com.dranono.android.kunappcollect.adapter.IdentitySpeciesResultAdapter;
import com.dranono.android.kunappcollect.adapter.SearchLabelAdapter;
import com.dranono.android.kunappcollect.base.BaseFragment;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.dialog.CustomProgressDialogDark;
import com.dranono.android.kunappcollect.entity.LabelListArticle;
import com.dranono.android.kunappcollect.entity.SpeciesListArticle;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.record.SpeciesAdapter;
import com.dranono.android.kunappcollect.ui.view.MyObservableScrollView;
import com.dranono.android.kunappcollect.utils.CommonUtils;
import com.dranono.android.kunappcollect.utils.RegexUtils;
import com.dranono.android.kunappcollect.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IdentifyFragment extends BaseFragment {

    private Activity mContext;

    /**
     * Overwritten in onCreate with the ARG_TYPE argument written by newInstance; getInt gives 0
     * when that key is absent.
     */
    private int mType = TYPE_HOT;

    /**
     * Bundle key shared by newInstance and onCreate for the type value.
     */
    private static final String ARG_TYPE = "arg_pos";
    private SpeciesAdapter mSpeciesAdapter;

    public static final int REQUEST_CODE_ADDLABEL = 102;

    public static int TYPE_HOT = 1;

    public static int TYPE_FAV = 2;

    private ListView lvTips;
    private View lvTipsWrap;
    private View noNetwork;
    private View onloading;

    private View searchHolderContent;

    private View search_lv_tips_inner;

    private MyObservableScrollView OScrollView;

    private FloatingActionButton editButton;

    /**
     * Last keyword searched; the retry in noDataORError and the direct-entry fallback row both
     * reuse it, so it must be set before either runs.
     */
    private String AutoCompleteText;

    private SearchLabelAdapter mAdapter2;

    private IdentitySpeciesResultAdapter autoCompleteAdapter;//自动完成adapter

    private CustomProgressDialogDark progressDialog = null;

    /**
     * Rows shown in lvTips; each local search and each cloud response replaces it with a new list
     * before it is handed to a new adapter.
     */
    private List<SpeciesListArticle> autoCompleteData = new ArrayList<SpeciesListArticle>();//自动完成的数据

    /**
     * Set only by dosearch; the row click handler and both result paths compare it with 云端词库, so
     * dosearch must run before any result is tapped.
     */
    private String searchType;

    /**
     * Comma-separated category entries from dosearch, whose id is the text before the first "|";
     * when null, the local search falls back to a built-in id list.
     */
    private String searchId;

    /**
     * Asks for 1 to 30 characters of free text; on confirm it posts the text as an
     * identifyFragmentEditWords event and finishes the activity 120 ms later, so this path sets no
     * result intent.
     */
    private void add_Text() {
        new MaterialDialog.Builder(getActivity())
                .title("直接录入鉴定文本")
                .content("该方式会优先检索本地物种库")
                .inputType(InputType.TYPE_CLASS_TEXT)
                .inputRange(1, 30)
                .positiveText("确定")
                .negativeText("取消")
                .negativeColorRes(R.color.grey_600)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .input("写一个鉴定吧", null, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        String AutoCompleteImput_Words = input.toString();

                        // The Handler binds to the looper of the thread running onInput, so the
                        // post and the finish run on that thread after the 120 ms delay.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                EventBus.getDefault().post(new PostEvent("identifyFragmentEditWords", AutoCompleteImput_Words));
                                getActivity().finish();
                            }
                        }, 120);
                    }
                }).show();
    }

    /**
     * Factory that stores the type under ARG_TYPE so onCreate can read it back, including after
     * the fragment is recreated.
     */
    public static IdentifyFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);

        IdentifyFragment fragment = new IdentifyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mType = getArguments().getInt(ARG_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the container attaches the returned view.
        View view = inflater.inflate(R.layout.pager_fragment_search_species, container, false);
        initView(view);
        return view;
    }


    /**
     * Binds the result list, the state views and the edit button, and wires the row click that
     * turns a tapped SpeciesListArticle into a result.
     */
    private void initView(View rootView) {

        mSpeciesAdapter = new SpeciesAdapter(getContext());

        lvTips = (ListView) rootView.findViewById(R.id.search_lv_tips);

        searchHolderContent = rootView.findViewById(R.id.searchHolderContent);

        OScrollView = (MyObservableScrollView) rootView.findViewById(R.id.OScrollView);

        search_lv_tips_inner = rootView.findViewById(R.id.search_lv_tips_inner);

        noNetwork = rootView.findViewById(R.id.noNetwork);

        onloading = rootView.findViewById(R.id.onloading);

        editButton = (FloatingActionButton) rootView.findViewById(R.id.editButton);

        // Cloud rows with a species id, genus or family open the rank chooser; cloud rows with all
        // three empty, and every local row, return at once with identLevel -1 and identText "full
        // name|Chinese name", so full name X and Chinese name Y give "X|Y".
        lvTips.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                SpeciesListArticle speciesListArticle = (SpeciesListArticle) adapterView.getAdapter().getItem(position);
                String species_id = speciesListArticle.getSpecies_id();
                String species_genus_id = speciesListArticle.getSpecies_genus_id();
                String species_family_id = speciesListArticle.getSpecies_family_id();
                String Species = null;
                // The label joins species_name and species_name_zh with "|" when the latter is
                // non-empty, e.g. "A|B"; otherwise it is species_name alone. species_name_zh must
                // not be null here.
                if (!speciesListArticle.getSpecies_name_zh().equals("")) {
                    Species = speciesListArticle.getSpecies_name() + "|" + speciesListArticle.getSpecies_name_zh();
                } else {
                    Species = speciesListArticle.getSpecies_name();
                }
                String genus = speciesListArticle.getSpecies_genus();
                String family = speciesListArticle.getSpecies_family();

                if (searchType.equals("云端词库")) {

                    if (species_id.equals("") && speciesListArticle.getSpecies_genus().equals("") && speciesListArticle.getSpecies_family().equals("")) { //直接录入
                        Intent data = new Intent();

                        data.putExtra("identText", speciesListArticle.getSpecies_full_name() + "|" + speciesListArticle.getSpecies_name_zh());
                        data.putExtra("identLevel", -1);
                        // Every selection path in this fragment returns result code 12111 with
                        // identText and identLevel extras.
                        getActivity().setResult(12111, data);
                        getActivity().finish();
                    } else {
                        chooseTypeClick(species_id, species_genus_id, species_family_id, Species, genus, family);
                    }
                }else{
                    Intent data = new Intent();

                    data.putExtra("identText", speciesListArticle.getSpecies_full_name() + "|" + speciesListArticle.getSpecies_name_zh());
                    data.putExtra("identLevel", -1);
                    getActivity().setResult(12111, data);
                    getActivity().finish();
                }


            }
        });

        // clickListener is a field initializer, so it already exists when initView runs.
        editButton.setOnClickListener(clickListener);

        // Starts hidden; getFilterSpecies shows it while a search runs.
        onloading.setVisibility(View.GONE);
    }


    /**
     * 底部按钮监听器
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the edit button is registered with this listener, so only its id is handled.
            switch (v.getId()) {
                case R.id.editButton: //直接录入
                    add_Text();
                    break;
            }
        }
    };

    /**
     * Entry point for a new search: type picks cloud or local, categoryIds restricts the local
     * query, and both are kept for the row click and for retries.
     */
    public void dosearch(String query, String type, String categoryIds) {
        searchType = type;
        searchId = categoryIds;
        AutoCompleteText = "";
        getFilterSpecies(query);
    }


    /**
     * A cloud search returns as soon as the request is started and finishes in
     * getFilterSpeciesListener; a local search runs synchronously on the calling thread and
     * updates the list before returning.
     */
    private void getFilterSpecies(String keyword) {
        AutoCompleteText = keyword;
        OScrollView.setVisibility(View.GONE);
        onloading.setVisibility(View.VISIBLE);

        if (searchType.equals("云端词库")) {
            // POST for page 1 with at most 100 rows; setSign(this) tags the request so
            // RxNoHttpUtils.cancel(this) in onDestroy can drop it.
            RxNoHttpUtils.rxNohttpRequest()
                    .post()
                    .setSign(this)
                    .url(Constant.URL_GETFILTERSPECIES)
                    .addParameter("keyword", keyword).addParameter("limit", 100).addParameter("page", 1).addParameter("is_accepted_name", "")
                    .builder(JSONObject.class, getFilterSpeciesListener)
                    .requestRxNoHttp();
        } else {
            // Local results come back synchronously, so the list is shown and the loading view
            // hidden before the query runs.
            search_lv_tips_inner.setVisibility(View.VISIBLE);
            searchHolderContent.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            onloading.setVisibility(View.GONE);

            List<String> filter_species_category_list = new ArrayList();
            // Default category ids, used only when dosearch was given null.
            String[] filter_species_categorys = {"254", "255", "253", "248", "249", "252", "418", "426", "406", "415", "417", "416", "429"};
            if (searchId != null) {
                // Each entry keeps its part before "|", so "12|a,34|b" yields ids 12 and 34; an
                // entry with no "|" is kept whole.
                filter_species_categorys = searchId.split(",");
            }
            for (int m = 0; m < filter_species_categorys.length; m++) {
                filter_species_category_list.add(filter_species_categorys[m].split("\\|")[0]);
            }
            List<Object> filter_species_category = new ArrayList();
            // 单引号转义，避免关键字破坏SQL语句
            String safeKeyword = keyword == null ? null : keyword.replace("'", "''");
            //先完全匹配
            String sql = "SELECT * from species where categroy in (" + CommonUtils.getWhereInValue(filter_species_category_list) + ")  and  (pinying" + " = '" + safeKeyword + "'" + " or " + " pinying" + " like " + "'" + safeKeyword + "%'" + "  )  order by " +
                    " pinying" + " limit 100";

            // First pass matches rows whose pinying equals or starts with the keyword, ordered by
            // pinying, at most 100 rows.
            List<Map<String, Object>> maps = mSpeciesAdapter.queryRecordBySql(sql);
            // New list per search so rows from an earlier keyword are not carried over.
            autoCompleteData = new ArrayList<SpeciesListArticle>();
            String resultTypeFromLocalData = "";
            int item_view = R.layout.item_identity_species_list;
            // Local rows carry only the sLabel and sLatin values, as Chinese name and full name;
            // id, genus and family stay empty, and a tap returns them directly with identLevel -1.
            if (maps.size() > 0) {
                for (int i = 0; i < maps.size(); i++) {
                    Map<String, Object> onmap = maps.get(i);
                    SpeciesListArticle speciesListArticle = new SpeciesListArticle();
                    speciesListArticle.setSpecies_genus("");
                    speciesListArticle.setSpecies_family("");
                    speciesListArticle.setSpecies_name_zh((String) onmap.get("sLabel"));
                    speciesListArticle.setSpecies_id("");
                    speciesListArticle.setSpecies_name("");
                    speciesListArticle.setSpecies_full_name((String) onmap.get("sLatin"));

                    autoCompleteData.add(speciesListArticle);
                }
            } else { //完全匹配查不到,进行模糊匹配
                //来到这说明没有完全匹配

                String sql_fuzzy_search = "";
                CommonUtils.getWhereInValue(filter_species_category_list);
                // Fuzzy pass, run only when the first pass found nothing: a Chinese keyword
                // matches anywhere in cnname or pinying, any other keyword anywhere in pinying or
                // at the start of enname.
                if (RegexUtils.checkChinese(keyword)) {
                    sql_fuzzy_search = "SELECT * from species where categroy in (" + CommonUtils.getWhereInValue(filter_species_category_list) + ") " +
                            " and" + " (cnname" + " like " + "'%" + safeKeyword + "%'" +
                            " or pinying" + " like " + "'%" + safeKeyword + "%'" + " )" +
                            " limit 100";
                } else {
                    sql_fuzzy_search = "SELECT * from species where categroy in (" + CommonUtils.getWhereInValue(filter_species_category_list) + ")" +
                            "  and (pinying" + " like " + "'%" + safeKeyword + "%'" +
                            " or " + "enname" + " like " + "'" + safeKeyword + "%'" +
                            " ) " + " limit 100";
                    resultTypeFromLocalData = "";
                }
                List<Map<String, Object>> maps_fuzzy_search = mSpeciesAdapter.queryRecordBySql(sql_fuzzy_search);
                if (maps_fuzzy_search.size() > 0) {
                    for (int i = 0; i < maps_fuzzy_search.size(); i++) {
                        Map<String, Object> onmap = maps_fuzzy_search.get(i);
                        SpeciesListArticle speciesListArticle = new SpeciesListArticle();
                        speciesListArticle.setSpecies_genus("");
                        speciesListArticle.setSpecies_family("");
                        speciesListArticle.setSpecies_name_zh((String) onmap.get("sLabel"));
                        speciesListArticle.setSpecies_id("");
                        speciesListArticle.setSpecies_name("");
                        speciesListArticle.setSpecies_full_name((String) onmap.get("sLatin"));

                        autoCompleteData.add(speciesListArticle);
                    }

                } else {
                    // When both passes are empty, one row echoing the keyword is offered for
                    // direct entry: Chinese text fills the Chinese name, anything else the full
                    // name, and the adapter gets the nodata type with the item_search_interest
                    // layout.
                    if (!searchType.equals("云端词库")) {
                        //直接录入
                        String homeTransString = "";
                        String homeTransString_enname = "";

                        if (RegexUtils.checkChinese(AutoCompleteText)) {
                            homeTransString = AutoCompleteText;
                        } else {
                            homeTransString_enname = AutoCompleteText;
                        }
                        SpeciesListArticle speciesListArticle = new SpeciesListArticle();
                        speciesListArticle.setSpecies_genus("");
                        speciesListArticle.setSpecies_family("");
                        speciesListArticle.setSpecies_name_zh(homeTransString);

                        speciesListArticle.setSpecies_id("");
                        speciesListArticle.setSpecies_name("");
                        speciesListArticle.setSpecies_full_name(homeTransString_enname);
                        autoCompleteData.add(speciesListArticle);

                        resultTypeFromLocalData = "nodata";
                        item_view = R.layout.item_search_interest;
                    } else {
                        //noNetwork
                        noDataORError();
                    }
                }
            }

            // Layout, keyword and result type are constructor arguments, so a new adapter is built
            // for each search instead of refreshing the old one.
            autoCompleteAdapter = new IdentitySpeciesResultAdapter(getContext(), autoCompleteData, item_view, AutoCompleteText, resultTypeFromLocalData);
            lvTips.setAdapter(autoCompleteAdapter);
            autoCompleteAdapter.notifyDataSetChanged();

            EventBus.getDefault().post(new PostEvent("hideLoadingRefresh"));
        }
    }


    private void initHotLabel(List<LabelListArticle> lableArticles) {


    }


    /**
     * @Description: 请求标签成功
     */
    private OnIsRequestListener<JSONObject> getFilterSpeciesListener = new OnIsRequestListener<JSONObject>() {

        // Parses the cloud reply: success 1 fills rows from the data array with all eight fields,
        // including the genus and family ids the rank chooser needs; success 0 adds the
        // direct-entry row or shows the retry view. Any other value leaves the list empty, and the
        // adapter is rebuilt whenever parsing does not throw.
        @Override
        public void onNext(JSONObject t) {
            try {

                int success = t.getInt("success");
                autoCompleteData = new ArrayList<>();
                if (success == 1) { //搜索成功
                    JSONArray data = t.getJSONArray("data");
                    searchHolderContent.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.GONE);
                    onloading.setVisibility(View.GONE);
                    search_lv_tips_inner.setVisibility(View.VISIBLE);
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject jsonobject = data.getJSONObject(i);
                        SpeciesListArticle speciesListArticle = new SpeciesListArticle();
                        // Each field is cast to String, so the server must send these eight keys
                        // as strings; a missing key throws JSONException and skips the rest of
                        // this method.
                        speciesListArticle.setSpecies_genus((String) jsonobject.get("species_genus"));
                        speciesListArticle.setSpecies_family((String) jsonobject.get("species_family"));
                        speciesListArticle.setSpecies_name_zh((String) jsonobject.get("species_name_zh"));
                        speciesListArticle.setSpecies_id((String) jsonobject.get("species_id"));
                        speciesListArticle.setSpecies_name((String) jsonobject.get("species_name"));
                        speciesListArticle.setSpecies_full_name((String) jsonobject.get("species_full_name"));
                        speciesListArticle.setSpecies_family_id((String) jsonobject.get("species_family_id"));
                        speciesListArticle.setSpecies_genus_id((String) jsonobject.get("species_genus_id"));
                        autoCompleteData.add(speciesListArticle);
                    }

                }

                String resultTypeFromLocalData = "";
                int item_view = R.layout.item_identity_species_list;

                if (success == 0) {
                    if (!searchType.equals("云端词库")) {
                        //直接录入
                        String homeTransString = "";
                        String homeTransString_enname = "";

                        if (RegexUtils.checkChinese(AutoCompleteText)) {
                            homeTransString = AutoCompleteText;
                        } else {
                            homeTransString_enname = AutoCompleteText;
                        }
                        SpeciesListArticle speciesListArticle = new SpeciesListArticle();
                        speciesListArticle.setSpecies_genus("");
                        speciesListArticle.setSpecies_family("");
                        speciesListArticle.setSpecies_name_zh(homeTransString);

                        speciesListArticle.setSpecies_id("");
                        speciesListArticle.setSpecies_name("");
                        speciesListArticle.setSpecies_full_name(homeTransString_enname);
                        autoCompleteData.add(speciesListArticle);

                        resultTypeFromLocalData = "nodata";
                        item_view = R.layout.item_search_interest;


                    } else {
                        noDataORError();
                    }
                }

                autoCompleteAdapter = new IdentitySpeciesResultAdapter(getContext(), autoCompleteData, item_view, AutoCompleteText, resultTypeFromLocalData);
                lvTips.setAdapter(autoCompleteAdapter);
                autoCompleteAdapter.notifyDataSetChanged();

                EventBus.getDefault().post(new PostEvent("hideLoadingRefresh"));

            } catch (JSONException e) {
                // A JSONException is only printed; the adapter is not rebuilt and no
                // hideLoadingRefresh event is posted.
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Throwable e) {
            // A network or request failure shows the retry view.
            noDataORError();
        }
    };


    /**
     * Swaps the list for the no-network view and makes it a retry button: tapping hides it, shows
     * loading and reruns getFilterSpecies with the last keyword and the current searchType.
     */
    private void noDataORError() {
        onloading.setVisibility(View.GONE);
        searchHolderContent.setVisibility(View.VISIBLE);
        search_lv_tips_inner.setVisibility(View.GONE);
        noNetwork.setVisibility(View.VISIBLE);
        // Replaces any earlier listener, so repeated errors keep a single retry action.
        noNetwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.GONE);
                onloading.setVisibility(View.VISIBLE);
                getFilterSpecies(AutoCompleteText);
            }
        });

        EventBus.getDefault().post(new PostEvent("hideLoadingRefresh"));

    }


    /**
     * Offers the three ranks from R.array.myChooseJian; positions 0, 1 and 2 return species, genus
     * and family, each with its matching id and label.
     */
    public void chooseTypeClick(String id, String genus_ID, String family_ID, String label, String genusLabel, String labelFamily) {
        new MaterialDialog.Builder(getActivity())
                .items(R.array.myChooseJian)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        dialog.dismiss();
                        if (position == 0) {
                            //点击种
                            goIdentitySpecies(id, label);
                        }
                        if (position == 1) {
                            goIdentityGenus(genus_ID, genusLabel);
                        }
                        if (position == 2) {
                            goIdentityFamily(family_ID, labelFamily);
                        }
                    }
                })

                .show();
    }

    /**
     * 复制按钮
     */
    public void onidentClickCopy(String label) {
        // Puts label on the clipboard as plain text, with the app name as the clip description,
        // and toasts a confirmation.
        ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText(getResources().getString(R.string.app_name), label));
        ToastUtil.getShortToastByString(Myapplication.getContext(), "复制成功");
    }

    /**
     * Returns identLevel 4 with the id under Species_id; goIdentityGenus and goIdentityFamily
     * follow the same shape with levels 3 and 2 and the keys Genus_id and Family_id.
     */
    public void goIdentitySpecies(String id, String label) {
        Intent data = new Intent();
        data.putExtra("identText", label);
        data.putExtra("identLevel", 4);
        data.putExtra("Species_id", id);
        getActivity().setResult(12111, data);
        getActivity().finish();
    }

    public void goIdentityGenus(String id, String label) {
        Intent data = new Intent();
        data.putExtra("identText", label);
        data.putExtra("identLevel", 3);
        data.putExtra("Genus_id", id);
        getActivity().setResult(12111, data);
        getActivity().finish();
    }

    public void goIdentityFamily(String id, String label) {
        Intent data = new Intent();
        data.putExtra("identText", label);
        data.putExtra("identLevel", 2);
        data.putExtra("Family_id", id);
        getActivity().setResult(12111, data);
        getActivity().finish();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests tagged by setSign(this) in getFilterSpecies.
        RxNoHttpUtils.cancel(this);
    }
}
