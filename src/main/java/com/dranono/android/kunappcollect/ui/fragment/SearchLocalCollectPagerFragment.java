/*
 * Shows the results of a keyword search over locally stored collect records as a vertical list.
 * The view must exist before a caller runs dosearch. dosearch clears the shared list, queries the
 * local database with the key and a fixed limit, appends the rows, writes the hit count into a
 * banner and refreshes the adapter. The adapter binds each record's sync state, photo count,
 * highlighted ID, address and field text, plus a thumbnail, and gives footer-marked rows a footer
 * layout. A scroll listener pauses image loading during a fling and shows a toast at the bottom of
 * the list.
 */
package com.dranono.android.kunappcollect.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dranono.android.kunappcollect.GlideApp;
import com.dranono.android.kunappcollect.Myapplication;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.adapter.BaseRecyclerAdapter;
import com.dranono.android.kunappcollect.adapter.RecyclerViewHolder;
import com.dranono.android.kunappcollect.base.BaseFragment;
import com.dranono.android.kunappcollect.listener.EndlessRecyclerViewScrollListener;
import com.dranono.android.kunappcollect.record.CollectDbAdapter;
import com.dranono.android.kunappcollect.record.CollectRecord;
import com.dranono.android.kunappcollect.ui.view.MyObservableScrollView;
import com.dranono.android.kunappcollect.ui.view.WrapContentLinearLayoutManager;
import com.dranono.android.kunappcollect.utils.FileUtil;
import com.dranono.android.kunappcollect.utils.TextHighLightUtil;
import com.dranono.android.kunappcollect.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索本地采集库记录
 */

public class SearchLocalCollectPagerFragment extends BaseFragment {

    /**
     * Key under which newInstance stores the position in the argument bundle.
     */
    private static final String ARG_TYPE = "arg_pos";

    private RecyclerView mRecy;
    /**
     * The same list instance is handed to the adapter. Clearing or adding here and then calling
     * notifyDataSetChanged is how the screen changes.
     */
    private List<CollectRecord> articleList = new ArrayList<>();
    private BaseRecyclerAdapter mAdapter;
    private View noNetwork;
    private View search_lv_tips_inner;
    private TextView totalRecord;
    private CollectDbAdapter mDataBaseHelper;
    /**
     * Holds the size of the last query result, not a table total, and is the number shown in the
     * banner.
     */
    private int dbTotalNumber;
    private String orderBy;//排序
    /**
     * Passed unchanged as the limit argument of every query. Nothing in this class reassigns it,
     * so each search asks for the same range.
     */
    private String intLimit = "0,500";
    private View searchNoContent;
    private MyObservableScrollView OScrollView;
    private String AutoCompleteText;
    private EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener;
    /**
     * Makes the bottom toast appear once per search. dosearch resets it to false.
     */
    private boolean loading = false;
    private String searchType;
    private int addSize;

    public static SearchLocalCollectPagerFragment newInstance(int pos) {
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, pos);
        SearchLocalCollectPagerFragment fragment = new SearchLocalCollectPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All views are looked up in initView. The public methods below need onCreateView to have
        // run first, or their fields are still null.
        View view = inflater.inflate(R.layout.pager_fragment_search_local_collect, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        searchNoContent = view.findViewById(R.id.search_resuilt_nocontent);
        OScrollView = view.findViewById(R.id.OScrollView);
        search_lv_tips_inner = view.findViewById(R.id.search_lv_tips_inner);
        totalRecord = view.findViewById(R.id.totalRecord);
        noNetwork = view.findViewById(R.id.noNetwork);
        // Set before any query can run, because intSearchAllRecordFromDB passes it to the database
        // as the sort order.
        orderBy = "id desc";//默认按id降序
        mRecy = view.findViewById(R.id.recy);
        // The same layout manager instance is given to the scroll listener created below.
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecy.setLayoutManager(layoutManager);
        mRecy.setHasFixedSize(true);
        // Nested scrolling is turned off so the surrounding scroll view handles scrolling instead
        // of the list.
        mRecy.setNestedScrollingEnabled(false);
        //滑动监听
        endlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                // A fling pauses Glide requests, and both dragging and idle resume them. Images
                // skipped during a fling load once the list stops or is touched again.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_SETTLING://惯性滑动时暂停加载图片，这样滑动平稳
                        GlideApp.with(getActivity()).pauseRequests();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING://手指拖动时恢复加载图片
                        GlideApp.with(getActivity()).resumeRequests();
                        break;

                    case RecyclerView.SCROLL_STATE_IDLE://停止滑动时恢复加载图片
                        GlideApp.with(getActivity()).resumeRequests();
                        break;

                }
            }

            @Override
            public void onBottom(int position, RecyclerView view) {
                // Only the first bottom hit after a search shows the toast. Later hits do nothing
                // until dosearch clears the flag.
                if (!loading) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "已经到底了");
                    loading = true;
                }
            }

            @Override
            public void onTop(int position, RecyclerView view) {

            }
        };
        mRecy.addOnScrollListener(endlessRecyclerViewScrollListener);
        //加载本地列表
        mAdapter = new BaseRecyclerAdapter<CollectRecord>(getContext(), articleList) {


            private static final int TYPE_NORMAL = 2;
            private static final int TYPE_FOOTER = 4;

            /**
             * 设置不同的布局
             *
             * @param position
             * @return
             */
            @Override
            public int getItemViewType(int position) {
                // A record whose load type is one of the two footer markers gets TYPE_FOOTER, and
                // every other record is a normal item. bindData repeats the same test so the
                // chosen layout and the binding branch agree.
                CollectRecord bean = articleList.get(position);
                if (bean.getLoadType() != "加载更多" && bean.getLoadType() != "没有更多了") {
                    return TYPE_NORMAL;
                } else {
                    return TYPE_FOOTER;
                }
            }

            @Override
            public int getItemLayoutId(int type) {
                int layoutId;
                switch (type) {
                    case TYPE_NORMAL:
                        layoutId = R.layout.item_collect_list_g2;
                        break;
                    case TYPE_FOOTER:
                        layoutId = R.layout.layout_recyclerview_footer;
                        break;
                    // Any unknown type falls back to the normal item layout.
                    default:
                        layoutId = R.layout.item_collect_list_g2;
                }
                return layoutId;
            }

            @Override
            public void bindData(RecyclerViewHolder holder, int postion, final CollectRecord item) {
                // The row is read from articleList by position, and the item argument is not used.
                final CollectRecord collectRecord = articleList.get(postion);
                if (collectRecord.getLoadType() != "加载更多" && collectRecord.getLoadType() != "没有更多了") {
                    // An isSync value of 1 is shown as synced in green. Any other value is shown
                    // as unsynced in grey.
                    if (collectRecord.getIsSync() == 1) {
                        holder.getTextView(R.id.upStatus).setText("已同步");
                        holder.getTextView(R.id.upStatus).setBackgroundResource(R.drawable.buttonstyle_green);
                        holder.getTextView(R.id.upStatus).setTextColor(getResources().getColor(R.color.green_500));
                    } else {
                        holder.getTextView(R.id.upStatus).setText("未同步");
                        holder.getTextView(R.id.upStatus).setBackgroundResource(R.drawable.buttonstyle);
                        holder.getTextView(R.id.upStatus).setTextColor(getResources().getColor(R.color.grey_600));
                    }
                    if (collectRecord.getCollectPicpath() != null) {
                        // Shows uploaded pictures over total picture paths, e.g. 2 uploaded of 5
                        // paths gives "2/5". With no picture list it shows "0".
                        holder.setText(R.id.upStatus2, collectRecord.getCollectUpPicNum() + "/" + collectRecord.getCollectPicpath().size());
                    } else {
                        holder.setText(R.id.upStatus2, "0");
                    }
                    holder.setSearchkeyText(R.id.CId, TextHighLightUtil.highlight(collectRecord.getCollectArticleID(), AutoCompleteText));
                    holder.getTextView(R.id.CId).getPaint().setFakeBoldText(true);

                    // Joins district, town and place with commas, skipping empty parts. For
                    // example, district "A", an empty town and place "C" give "A,C". When the
                    // district alone is empty, the text starts with a comma.
                    StringBuilder buffer = new StringBuilder();
                    if (!collectRecord.getCollectDistrict().equals("")) {
                        buffer.append(collectRecord.getCollectDistrict());
                    }
                    if (!collectRecord.getCollectTowns().equals("")) {
                        buffer.append(",");
                        buffer.append(collectRecord.getCollectTowns());
                    }
                    if (!collectRecord.getCollectPlace().equals("")) {
                        buffer.append(",");
                        buffer.append(collectRecord.getCollectPlace());
                    }
                    // The current search key is highlighted in the ID, the address and the field
                    // text, so these rows reflect whatever dosearch stored last.
                    holder.setSearchkeyText(R.id.address, TextHighLightUtil.highlight(buffer.toString(), AutoCompleteText));
                    holder.getTextView(R.id.address).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    holder.setText(R.id.Cheight, collectRecord.getCollectHeight() + " m");
                    holder.setSearchkeyText(R.id.CJiand, TextHighLightUtil.highlight(collectRecord.getCollectFieldIdent(), AutoCompleteText));
                    holder.setText(R.id.Ctime, collectRecord.getCollectTime());
                    // The first photo is loaded only when the list exists, is non-empty, its first
                    // path is non-null and that file exists on disk. Otherwise a placeholder
                    // drawable is shown. Both loads skip the memory cache and cache the decoded
                    // resource on disk.
                    if (collectRecord.getCollectPicpath() != null && !collectRecord.getCollectPicpath().isEmpty() && collectRecord.getCollectPicpath().get(0).path != null && FileUtil.fileExists(collectRecord.getCollectPicpath().get(0).path)) {
                        GlideApp.with(holder.getImageView(R.id.avatar).getContext())
                                .load(collectRecord.getCollectPicpath().get(0).path)
                                .centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .skipMemoryCache(true)
                                .into(holder.getImageView(R.id.avatar));

                    } else {
                        GlideApp.with(holder.getImageView(R.id.avatar).getContext())
                                .load(R.drawable.content_loading_large2)
                                .centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .skipMemoryCache(true)
                                .into(holder.getImageView(R.id.avatar));
                    }

                } else {
                    // The "no more" marker hides the spinner and shows the end tip. Any other
                    // footer shows the spinner and starts it.
                    if (collectRecord.getLoadType().equals("没有更多了")) {
                        holder.getProgressWheel(R.id.rcv_load_more).setVisibility(View.GONE);
                        holder.getView(R.id.nomoretips).setVisibility(View.VISIBLE);
                    } else {
                        holder.getProgressWheel(R.id.rcv_load_more).setVisibility(View.VISIBLE);
                        holder.getProgressWheel(R.id.rcv_load_more).spin();
                        holder.getView(R.id.nomoretips).setVisibility(View.GONE);
                    }
                }

            }
        };
        mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {

            }
        });
        mRecy.setAdapter(mAdapter);
    }


    /**
     * The key is stored before the query because bindData reads it for highlighting. Clearing the
     * list makes the new results replace the old ones instead of appending.
     */
    public void dosearch(String searchkey, String type) {
        searchType = type;
        AutoCompleteText = searchkey;
        articleList.clear();
        loading = false;
        getFilterSpecies(AutoCompleteText);
    }

    /**
     * MyDatabase搜索信息记录
     */
    private void intSearchAllRecordFromDB(String limit, String searchkey) {
        // A fresh database adapter is opened for each search and closed after reading. The rows
        // are copied into articleList before the close.
        mDataBaseHelper = new CollectDbAdapter(getActivity());
        mDataBaseHelper.open();
        List<CollectRecord> dblist = mDataBaseHelper.queryRecordByLike(orderBy, limit, searchkey);
        articleList.addAll(dblist);
        dbTotalNumber = dblist.size();
        // Html.fromHtml renders the hit count in bold green inside the sentence.
        String text = "本次搜索共为您找到 <font color='#30a36a'>" + "<b>"
                + dbTotalNumber + "</b>" + "</font> 条结果";
        totalRecord.setText(Html.fromHtml(text));
        mDataBaseHelper.close();
    }

    private void getFilterSpecies(String searchkey) {
        intSearchAllRecordFromDB(intLimit, searchkey);
        // When there are no hits, noNetwork is shown, the tips bar is hidden and the adapter is
        // notified. The tips bar and count appear only when at least one row is found.
        if (articleList.size() == 0) {
            noNetwork.setVisibility(View.VISIBLE);
            search_lv_tips_inner.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
        } else {
            noNetwork.setVisibility(View.GONE);
            search_lv_tips_inner.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void hiddenView() {
        // Hides the no-content view and the tips bar and shows the noNetwork view, the same layout
        // used when a search finds nothing.
        searchNoContent.setVisibility(View.GONE);
        noNetwork.setVisibility(View.VISIBLE);
        search_lv_tips_inner.setVisibility(View.GONE);
    }

    public void showDefaultView() {
        // Returns the page to its starting layout: the scroll view is visible and all three status
        // views are hidden.
        OScrollView.setVisibility(View.VISIBLE);
        searchNoContent.setVisibility(View.GONE);
        noNetwork.setVisibility(View.GONE);
        search_lv_tips_inner.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        // While paused, scrolling triggers no Glide calls or toast.
        mRecy.removeOnScrollListener(endlessRecyclerViewScrollListener);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is removed before it is added, so it is registered once even if onResume
        // runs without a matching onPause.
        mRecy.removeOnScrollListener(endlessRecyclerViewScrollListener);
        mRecy.addOnScrollListener(endlessRecyclerViewScrollListener);
        // Resumes Glide in case a fling paused requests just before the fragment was paused.
        GlideApp.with(getActivity()).resumeRequests();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
