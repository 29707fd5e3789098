/*
 * Shows a project's species as a paged list under a collapsing header image, fetching pages over
 * the network and appending them to one list. initView reads the project type and sync id from the
 * hosting ProjectDetailNewActivity, wires the ObservableRecyclerView and its adapter, and
 * schedules the first page request 300 ms later. articleList backs the adapter: row 0 is a header
 * placeholder, then species rows, and during paging a final footer row marks loading or end of
 * data. Reaching the bottom calls GetMoreList, whose listener swaps that footer for the new rows,
 * while globalPage and EmptyStatus are rolled back on failure. Scroll positions reach
 * updateFlexibleSpace, which moves the background image and reports to the activity.
 */
package com.dranono.android.kunappcollect.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.liqi.nohttputils.RxNoHttpUtils;
import com.liqi.nohttputils.interfa.OnIsRequestListener;
import com.nineoldandroids.view.ViewHelper;
import com.dranono.android.kunappcollect.GlideApp;
import com.dranono.android.kunappcollect.Myapplication;
import com.dranono.android.kunappcollect.ProjectDetailNewActivity;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.adapter.BaseRecyclerAdapter;
import com.dranono.android.kunappcollect.adapter.RecyclerViewHolder;
import com.dranono.android.kunappcollect.dividerline.DividerLine;
import com.dranono.android.kunappcollect.entity.SpeciesListArticle;
import com.dranono.android.kunappcollect.listener.EndlessRecyclerViewScrollListener;
import com.dranono.android.kunappcollect.ui.view.observableScrollView.ObservableRecyclerView;
import com.dranono.android.kunappcollect.ui.view.observableScrollView.ScrollUtils;
import com.dranono.android.kunappcollect.utils.ScreenUtil;
import com.dranono.android.kunappcollect.utils.SyncUtil;
import com.dranono.android.kunappcollect.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides setScrollY and updateFlexibleSpace from the flexible-space base type, which are the
 * hooks that keep this list and the shared header image in step.
 */
public class SpeciesFragment extends FlexibleSpaceWithImageBaseFragment<ObservableRecyclerView> {

    private BaseRecyclerAdapter mAdapter;
    private ObservableRecyclerView recyclerView;
    private EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener;
    /**
     * Error overlay shown when the first page fails or is refused; tapping it retries through
     * noNetworkClick.
     */
    private View noNetwork;
    /**
     * Loading overlay, hidden once the first-page request errors or returns success 1, 0 or -1.
     */
    private View onloading;
    /**
     * Project type from the activity's getMy_proj_type_upload, passed unchanged to every list
     * request; stays 0 if no activity is attached during initView.
     */
    private int my_proj_type_cloud;
    private String sync_id;
    /**
     * Height of the header image, set to the screen width in initView; it bounds the background
     * translation and the restored scroll offset.
     */
    private int flexibleSpaceImageHeight;
    /**
     * Paging gate. onBottom sets it after each page request, and a successful or failed load-more
     * response clears it, so at most one load-more request is in flight. The "no more" branch
     * leaves it true, which stops paging for good.
     */
    private boolean EmptyStatus = false;
    /**
     * The adapter is built over this list, and each change here is followed by a notify call on
     * mAdapter. Layout: header placeholder at index 0, species rows, then at most one footer
     * marker row at the end.
     */
    private ArrayList<SpeciesListArticle> articleList = new ArrayList<>();
    /**
     * Page number of the latest request; GetMoreList increments it before requesting and
     * resetLoadMoreState decrements it when that request fails, so a retry asks for the same page.
     */
    private int globalPage = 1;
    private boolean noMore = false;
    /**
     * Index at which the latest page was appended, used for the insert and change notifications.
     */
    private int addSize;
    private boolean isLoading = false;
    /**
     * When true, GetList seeds articleList with a header placeholder row and the adapter is told
     * that a header is present.
     */
    private boolean hasHeadview = true;
    /**
     * Runs the delayed first GetList; onDestroyView clears its pending callbacks.
     */
    private Handler handler;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_observation, container, false);
        initView(view);
        return view;
    }
    private void initView(View view) {
        noNetwork = view.findViewById(R.id.noNetwork);
        onloading = view.findViewById(R.id.onloading);
        // The cast requires the host to be ProjectDetailNewActivity; a null activity leaves the
        // project type and sync id at their defaults.
        ProjectDetailNewActivity activity = (ProjectDetailNewActivity)getActivity();
        if (activity != null) {
            my_proj_type_cloud = activity.getMy_proj_type_upload();
            sync_id = activity.getSync_ID();
        }
        recyclerView = (ObservableRecyclerView) view.findViewById(R.id.scroll);
        // The header image is treated as square, so its height equals the screen width.
        flexibleSpaceImageHeight =  ScreenUtil.getScreenWidth(getActivity());
        // Registers the fragment root as the view group that may intercept this list's touches.
        recyclerView.setTouchInterceptionViewGroup((ViewGroup) view.findViewById(R.id.fragment_root));
        Bundle args = getArguments();
        // When the arguments carry a scroll position, the list is moved there after its first
        // layout, and the header is placed for it at once.
        if (args != null && args.containsKey("ARG_SCROLL_Y")) {
            final int scrollY = args.getInt("ARG_SCROLL_Y", 0);
            ScrollUtils.addOnGlobalLayoutListener(recyclerView, new Runnable() {
                @Override
                public void run() {
                    // Only the part within one header height is kept: with a 1080 px header and
                    // scrollY 1500 the offset is 420, so row 0 sits 420 px above the top. The
                    // runnable runs after layout, when the LinearLayoutManager set below is
                    // already in place.
                    int offset = scrollY % flexibleSpaceImageHeight;
                    RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                    if(lm!=null && lm instanceof LinearLayoutManager) {
                        ((LinearLayoutManager) lm).scrollToPositionWithOffset(0, -offset);
                    }
                }
            });
            updateFlexibleSpace(scrollY, view);
        } else {
            updateFlexibleSpace(0, view);
        }

        // Routes this list's scroll events to the fragment's scroll callbacks.
        recyclerView.setScrollViewCallbacks(this);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerLine dividerLine = new DividerLine(1);
        dividerLine.setSize(1);
        dividerLine.setColor(0xFFDDDDDD);
        recyclerView.addItemDecoration(dividerLine);
        // Adapter updates do not resize the RecyclerView itself, and the list does not dispatch
        // nested scrolls to its parents.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        endlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onScrolled(RecyclerView view, int dx,
                                   int dy) {
                super.onScrolled(view, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Image requests pause while a fling is settling and resume when the user drags or
                // the list comes to rest.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING :
                        GlideApp.with(getActivity()).resumeRequests();
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE :
                        GlideApp.with(getActivity()).resumeRequests();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING :
                        GlideApp.with(getActivity()).pauseRequests();
                        break;
                }
            }
            @Override
            public void onTop(int current_page, RecyclerView view) {

            }
            @Override
            public void onBottom(int current_page, RecyclerView view) {
                // The gate is set right after the request is issued, so a bottom event while that
                // request is pending returns here.
                if(EmptyStatus) {
                    return;
                }
                GetMoreList();
                EmptyStatus = true;
            }
        };
        recyclerView.addOnScrollListener(endlessRecyclerViewScrollListener);
        // Three row types: the header placeholder at position 0, footer rows marked by a load
        // type, and species rows.
        mAdapter = new BaseRecyclerAdapter<SpeciesListArticle>(getActivity(), articleList) {
            private static final int VIEW_TYPE_HEADER = 0;
            private static final int TYPE_NORMAL = 2;
            private static final int TYPE_FOOTER = 4;

            @Override
            public int getItemViewType(int position) {
                // Position 0 maps to the header layout whatever its row holds; other rows are
                // footers when their load type is one of the two markers set by GetMoreList and
                // GetMoreListListener.
                SpeciesListArticle SpeciesListArticle = articleList.get(position);
                if (position == 0) {
                    return VIEW_TYPE_HEADER;
                }
                if (SpeciesListArticle.getLoadType() == "加载更多" || SpeciesListArticle.getLoadType() == "没有更多了") {
                    return TYPE_FOOTER;
                }
                return TYPE_NORMAL;
            }
            @Override
            public void onViewRecycled(RecyclerViewHolder holder) {
                super.onViewRecycled(holder);
            }

            @Override
            public void onAttachedToRecyclerView(RecyclerView recyclerView) {
                super.onAttachedToRecyclerView(recyclerView);
                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                // Only a GridLayoutManager needs the header to span all columns; with the
                // LinearLayoutManager set before setAdapter, this branch does not run.
                if (manager instanceof GridLayoutManager) {
                    final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int i) {
                            return isHeader(i) ? gridLayoutManager.getSpanCount() : 1;
                        }
                    });
                }
            }
            public boolean isFooter(int position) {
                return position < getItemCount() && position >= getItemCount() - 1;
            }
            // True only for position 0, the header row.
            public boolean isHeader(int position) {
                return position >= 0 && position < 1;
            }
            @Override
            public void bindData(RecyclerViewHolder holder, int position, SpeciesListArticle item) {
                // Footer rows switch between a spinning progress wheel for the load-more marker
                // and the end-of-list tip for the other marker.
                if(item.getLoadType() == "加载更多" || item.getLoadType() == "没有更多了") {
                    if (item.getLoadType().equals("没有更多了")) {
                        holder.getProgressWheel(R.id.rcv_load_more).setVisibility(View.GONE);
                        holder.getView(R.id.nomoretips).setVisibility(View.VISIBLE);
                    } else {
                        holder.getProgressWheel(R.id.rcv_load_more).setVisibility(View.VISIBLE);
                        holder.getProgressWheel(R.id.rcv_load_more).spin();
                        holder.getView(R.id.nomoretips).setVisibility(View.GONE);
                    }
                } else {
                    // Position 0 is the header placeholder and binds nothing.
                    if(position > 0) {
                        // An empty image string comes from the parsing in the listeners when the
                        // response had no image, so no load is started.
                        if(!item.getInfo_img().equals("")) {
                            GlideApp.with(getActivity())
                                    .load(item.getInfo_img())
                                    .centerCrop()
                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                    .skipMemoryCache(true)
                                    .into(holder.getImageView(R.id.item_search_iv_icon));
                        }
                        // Without a Chinese name, species_name becomes the title and the
                        // scientific-name line is cleared; otherwise the Chinese name is the title
                        // and species_name fills that line.
                        if (item.getSpecies_name_zh().equals("")) {
                            holder.getTextView(R.id.item_search_tv_title).setText(item.getSpecies_name());
                            holder.getTextView(R.id.tv_scientificname).setText("");
                        } else {
                            holder.getTextView(R.id.item_search_tv_title).setText(item.getSpecies_name_zh());
                            holder.getTextView(R.id.tv_scientificname).setText(item.getSpecies_name());
                        }
                        // Picture and category labels are hidden for every species row.
                        holder.getTextView(R.id.tv_pic).setVisibility(View.GONE);
                        holder.getTextView(R.id.tv_category).setVisibility(View.GONE);
                    }
                }

            }
            @Override
            public int getItemLayoutId(int viewType) {
                // Unknown view types fall back to the header placeholder layout.
                switch (viewType) {
                    case TYPE_NORMAL:
                        return R.layout.item_species_list;
                    case TYPE_FOOTER:
                        return R.layout.layout_recyclerview_footer;
                    case VIEW_TYPE_HEADER:
                        return R.layout.projectdetail_header_placeholder2;
                }
                return R.layout.projectdetail_header_placeholder2;
            }
        };
        mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });
        mAdapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
            }
        });

        // Tells the adapter that a header occupies position 0, matching the placeholder row
        // GetList inserts.
        mAdapter.isAddHeaderView(hasHeadview);
        recyclerView.setAdapter(mAdapter);
        handler = new Handler();
        // The first page is requested 300 ms after setup; onDestroyView removes this callback if
        // the view is destroyed first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                GetList();
            }
        }, 300);
    }
    @Override
    public void setScrollY(int scrollY, int threshold) {
        View view = getView();
        if (view == null) {
            return;
        }
        ObservableRecyclerView recyclerView = (ObservableRecyclerView) view.findViewById(R.id.scroll);
        if (recyclerView == null) {
            return;
        }
        int baseRecyclerViewPosition = 0;
        View firstExistingView = recyclerView.getChildAt(0);
        if (null != firstExistingView) {
            if (threshold < scrollY) {
                int baseHeight = firstExistingView.getHeight();
                baseRecyclerViewPosition = scrollY / baseHeight;
                scrollY = scrollY % baseHeight;
            }
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            if (lm != null && lm instanceof LinearLayoutManager) {
                ((LinearLayoutManager) lm).scrollToPositionWithOffset(baseRecyclerViewPosition, -scrollY);
            }
        }
    }
    @Override
    protected void onFragmentFirstVisible() {

    }
    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {

    }
    @Override
    protected void updateFlexibleSpace(int scrollY, View view) {
        View imageView = view.findViewById(R.id.list_background);
        ViewHelper.setTranslationY(imageView, Math.max(0, -scrollY + flexibleSpaceImageHeight));
        ProjectDetailNewActivity activity = (ProjectDetailNewActivity)getActivity();
        if (activity != null) {
            activity.onScrollChanged(scrollY, (ObservableRecyclerView)view.findViewById(R.id.scroll));
        }
    }
    /**
     * Handles the first page and its retries. Success 1 appends the parsed rows and refreshes the
     * whole list. Success 0 or -1 and request errors hide the loading view and show the retry
     * overlay, and -1 also shows a not-logged-in toast. A JSONException is only printed, leaving
     * both overlays as they were.
     */
    private OnIsRequestListener<JSONObject> GetListListener = new OnIsRequestListener<JSONObject>() {
        @Override
        public void onError(Throwable e) {
            onloading.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            // The click listener is set again on each failure, and each time it retries through
            // noNetworkClick.
            noNetwork.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noNetworkClick(v);
                }
            });
        }
        @Override
        public void onNext(JSONObject jsonObject) {
            try {
                final int success = jsonObject.getInt("success");
                final String message = jsonObject.getString("message");
                if(success == 1) {
                    final JSONArray data = jsonObject.getJSONArray("data");
                    List<SpeciesListArticle> mRecentAttr = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject Obj = data.getJSONObject(i);
                        String info_img = Obj.getString("uf_src");
                        String species_name = Obj.getString("ident_name");
                        String species_name_zh = Obj.getString("ident_name_zh");
                        SpeciesListArticle article = new SpeciesListArticle();
                        // Empty image sources and JSON null, which getString returns as the text
                        // "null", become an empty string that bindData treats as no image; other
                        // sources get the fixed "!236" suffix appended.
                        if(!info_img.equals("") && !info_img.equals("null")) {
                            info_img = info_img + "!236";
                            article.setInfo_img(info_img);
                        } else {
                            article.setInfo_img("");
                        }
                        article.setSpecies_name(species_name);
                        article.setSpecies_name_zh(species_name_zh);
                        mRecentAttr.add(article);
                    }
                    noNetwork.setVisibility(View.GONE);
                    onloading.setVisibility(View.GONE);
                    // Appends after whatever is already there, which on the first load is the
                    // header placeholder from GetList.
                    articleList.addAll(mRecentAttr);
                    mAdapter.notifyDataSetChanged();
                }
                if(success == -1) {
                    onloading.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    noNetwork.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            noNetworkClick(v);
                        }
                    });
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "您尚未登录，请先登录！");

                }
                if(success == 0) {
                    onloading.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    noNetwork.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            noNetworkClick(v);
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Requests the page in globalPage with GetListListener. The header row is added only while the
     * list is empty, so retries from noNetworkClick do not add a second header.
     */
    private void GetList() {
        if(hasHeadview && articleList.isEmpty()) {
            SpeciesListArticle SpeciesListArticle = new SpeciesListArticle();
            SpeciesListArticle.setLoadType("头部");
            articleList.add(SpeciesListArticle);
        }
        SyncUtil.getInstance(getContext()).getProjectDetailList(getContext(), 1, my_proj_type_cloud, sync_id, globalPage, GetListListener, "");
    }

    /**
     * Retry handler for the error overlay: it hides the overlay, shows the loading view and
     * requests the current page again.
     */
    public void noNetworkClick(View view) {
        view.setVisibility(view.GONE);
        onloading.setVisibility(View.VISIBLE);
        GetList();
    }
    /**
     * Handles load-more responses. Success 1 replaces the load-more footer with the new rows and
     * reopens paging; success 0 turns the footer into the end-of-list marker and keeps paging
     * closed; success -1 and request errors undo the page step through resetLoadMoreState.
     */
    private OnIsRequestListener<JSONObject> GetMoreListListener = new OnIsRequestListener<JSONObject>() {
        @Override
        public void onError(Throwable e) {
            ToastUtil.getShortToastByString(Myapplication.getContext(), e.getMessage());
            resetLoadMoreState();
        }
        @Override
        public void onNext(JSONObject jsonObject) {
            try {
                final int success = jsonObject.getInt("success");
                final String message = jsonObject.getString("message");
                if(success == 1) {
                    final String page_total = jsonObject.getString("page_total");
                    final JSONArray data = jsonObject.getJSONArray("data");
                    List<SpeciesListArticle> mRecentAttr = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject Obj = data.getJSONObject(i);
                        String info_img = Obj.getString("uf_src");
                        String species_name = Obj.getString("ident_name");
                        String species_name_zh = Obj.getString("ident_name_zh");
                        SpeciesListArticle article = new SpeciesListArticle();
                        if(!info_img.equals("") && !info_img.equals("null")) {
                            info_img = info_img + "!236";
                            article.setInfo_img(info_img);
                        } else {
                            article.setInfo_img("");
                        }
                        article.setSpecies_name(species_name);
                        article.setSpecies_name_zh(species_name_zh);
                        mRecentAttr.add(article);
                    }
                    if(articleList.size() == 0) {
                        articleList.addAll(mRecentAttr);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        isLoading = false;
                        // The last row is the load-more footer added by GetMoreList. Example: the
                        // header, 20 species and the footer make 22 rows; removing the footer
                        // leaves 21 and notifies a removal at 21, then addSize is 21 and 20 new
                        // rows are inserted at indexes 21 to 40.
                        articleList.remove(articleList.size() - 1);
                        mAdapter.notifyItemRemoved(articleList.size());
                        // The header row is rebound on the next frame.
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.notifyItemRangeChanged(0, 1);
                            }
                        });
                        addSize = articleList.size();
                        articleList.addAll(mRecentAttr);
                        mAdapter.notifyItemRangeInserted(addSize, mRecentAttr.size());
                        mAdapter.notifyItemRangeChanged(addSize, articleList.size() - addSize);
                        // Reopens paging so the next bottom event can ask for the following page.
                        EmptyStatus = false;
                    }

                }
                if(success == -1) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "您尚未登录，请先登录！");
                    resetLoadMoreState();
                }
                if(success == 0) {
                    // The footer is replaced in place rather than added, so the row count stays
                    // the same and a change notice for the last index is enough; EmptyStatus stays
                    // true, so onBottom makes no further requests.
                    articleList.remove(articleList.size() - 1);
                    SpeciesListArticle article = new SpeciesListArticle();
                    article.setLoadType("没有更多了");
                    noMore = true;
                    EmptyStatus = true;
                    isLoading = false;
                    articleList.add(article);
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.notifyItemChanged(articleList.size() - 1);
                            mAdapter.notifyItemRangeChanged(0, 1);
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Appends the load-more footer at once but notifies its insertion on the next frame through
     * post, then advances the page and requests it. The page advances even when the list is empty
     * and no footer was added.
     */
    private void GetMoreList() {
        if(articleList!= null && articleList.size() > 0) {
            SpeciesListArticle article = new SpeciesListArticle();
            article.setLoadType("加载更多");
            articleList.add(article);
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyItemInserted(articleList.size() - 1);
                }
            });
        }
        globalPage = globalPage + 1;
        isLoading = true;
        SyncUtil.getInstance(getContext()).getProjectDetailList(getContext(), 1, my_proj_type_cloud, sync_id, globalPage, GetMoreListListener, "");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        RxNoHttpUtils.cancel(this);
    }

    /**
     * Undoes GetMoreList after a failed load-more. The footer is removed only if the last row is
     * the load-more marker. globalPage steps back, so if page 3 fails it returns to 2 and the next
     * bottom event asks for 3 again. Paging is then reopened.
     */
    private void resetLoadMoreState() {
        int last = articleList.size() - 1;
        if (last >= 0 && "加载更多".equals(articleList.get(last).getLoadType())) {
            articleList.remove(last);
            mAdapter.notifyItemRemoved(last);
        }
        globalPage = globalPage - 1;
        isLoading = false;
        EmptyStatus = false;
    }
}
