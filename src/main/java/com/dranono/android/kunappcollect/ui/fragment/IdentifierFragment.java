/*
 * Shows a paged list of project users, ranked from 1, in a RecyclerView under a flexible header
 * area whose background follows the scroll offset. initView builds the list and its adapter, then
 * after 300 ms GetList loads the first page through SyncUtil, using the sync id and type read from
 * the host ProjectDetailNewActivity. Reaching the bottom calls GetMoreAroundList, which appends a
 * load-more footer and asks for the next page. GetMoreListListener then swaps that footer for the
 * new rows or for a no-more footer. articleList is shared by the adapter and both listeners, and
 * the listeners follow their changes to it with adapter notifications.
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
import com.dranono.android.kunappcollect.entity.ProjectUser;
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
 * setScrollY and updateFlexibleSpace override the base class's hooks, and initView registers this
 * fragment for the list's scroll callbacks.
 */
public class IdentifierFragment extends FlexibleSpaceWithImageBaseFragment<ObservableRecyclerView> {
    /**
     * Set to the screen width in initView before any use. It is the divisor for the saved-scroll
     * offset and the resting position of the list background, so it must be set before either
     * runs.
     */
    private int flexibleSpaceImageHeight;
    private int ListviewType;
    private static final String ARG_TYPE = "ARG_TYPE";
    private boolean EmptyStatus=false;
    /**
     * Backs the adapter. With hasHeadview set, index 0 is a header placeholder, followed by user
     * rows, and while paging a single trailing footer item whose load type marks it as loading or
     * finished.
     */
    private ArrayList<ProjectUser> articleList = new ArrayList<>();
    /**
     * Raised before each later-page request and lowered again if that request fails, so a retry
     * asks for the same page.
     */
    private int globalPage=1;//全局页码
    private boolean noMore=false;
    private int addSize;
    private boolean isLoading=false;
    private EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener;
    private ObservableRecyclerView recyclerView;
    /**
     * Controls the header placeholder added in GetList and is passed to the adapter's header flag.
     * getItemViewType treats position 0 as the header either way.
     */
    private boolean hasHeadview=true;
    private BaseRecyclerAdapter mAdapter;
    /**
     * Both are read from the host activity in initView and passed unchanged to every page request.
     * They keep their defaults if no activity is attached at that point.
     */
    private String sync_id;
    private int my_proj_type_cloud;
    /**
     * noNetwork is an error overlay that doubles as a retry button, and onloading is a loading
     * overlay. The request callbacks toggle which one shows.
     */
    private View noNetwork;
    private View onloading;
    /**
     * Runs the delayed first load; its queue is cleared in onDestroyView.
     */
    private Handler handler;
    /**
     * Stores the type under ARG_TYPE so onCreate can read it back. A fragment created any other
     * way has null arguments, and onCreate would throw.
     */
    public static IdentifierFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        IdentifierFragment instance = new IdentifierFragment();
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListviewType = getArguments().getInt(ARG_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_observation, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        noNetwork=view.findViewById(R.id.noNetwork);
        onloading=view.findViewById(R.id.onloading);
        // The cast assumes the host is ProjectDetailNewActivity, and any other host throws
        // ClassCastException here. A null activity only leaves the request parameters at their
        // defaults.
        ProjectDetailNewActivity projectDetailNewActivity =(ProjectDetailNewActivity)getActivity();
        if (projectDetailNewActivity!=null){
            my_proj_type_cloud=projectDetailNewActivity.getMy_proj_type_upload();
            sync_id=projectDetailNewActivity.getSync_ID();
        }
        recyclerView = (ObservableRecyclerView) view.findViewById(R.id.scroll);
        // Must be assigned before the saved-scroll code below, which takes a remainder by it and
        // passes it on through updateFlexibleSpace.
        flexibleSpaceImageHeight= ScreenUtil.getScreenWidth(getActivity());
        recyclerView.setTouchInterceptionViewGroup((ViewGroup) view.findViewById(R.id.fragment_root));
        Bundle args = getArguments();
        // A saved offset is applied to the rows in a global-layout callback, while the background
        // is moved at once with the same value.
        if (args != null && args.containsKey("ARG_SCROLL_Y")) {
            final int scrollY = args.getInt("ARG_SCROLL_Y", 0);
            ScrollUtils.addOnGlobalLayoutListener(recyclerView, new Runnable() {
                @Override
                public void run() {
                    // Only the remainder within one header height is applied, at row 0. With a
                    // 1080 px width and scrollY 1200, the offset is 120 and row 0 is shifted up
                    // 120 px.
                    int offset = scrollY % flexibleSpaceImageHeight;
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager != null && layoutManager instanceof LinearLayoutManager) {
                        ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(0, -offset);
                    }
                }
            });
            updateFlexibleSpace(scrollY, view);
        } else {
            updateFlexibleSpace(0, view);
        }
        recyclerView.setScrollViewCallbacks(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(linearLayoutManager);

        // A fixed size lets RecyclerView skip re-measuring itself when items are inserted or
        // removed.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        endlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Glide requests pause while a fling settles and resume when the user drags or the
                // list stops, so avatars are not fetched for rows that fly past.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        GlideApp.with(getActivity()).pauseRequests();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        GlideApp.with(getActivity()).resumeRequests();
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        GlideApp.with(getActivity()).resumeRequests();
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
            }

            @Override
            public void onBottom(int current_page, RecyclerView rv) {
                // EmptyStatus stops repeated onBottom callbacks from starting more page requests
                // while one is running. It is cleared after a later page has been appended or a
                // page request fails.
                // It stays set after a res 0 reply, which ends paging.
                if (!EmptyStatus){
                    GetMoreAroundList();
                    EmptyStatus=true;
                }
            }

            @Override
            public void onTop(int current_page, RecyclerView rv) {
            }
        };
        recyclerView.addOnScrollListener(endlessRecyclerViewScrollListener);
        // Binds articleList with three view types: position 0 is always the header, footer items
        // are picked by load type, and all other items are user rows.
        mAdapter = new BaseRecyclerAdapter<ProjectUser>(getActivity(), articleList) {
            @Override
            public int getItemLayoutId(int viewType) {
                // VIEW_TYPE_HEADER has no case, so the header gets the fallback placeholder
                // layout.
                switch (viewType) {
                    case TYPE_FOOTER:
                        return R.layout.layout_recyclerview_footer;
                    case TYPE_NORMAL:
                        return R.layout.item_observer_list;
                }
                return R.layout.projectdetail_header_placeholder2;
            }

            @Override
            public void bindData(RecyclerViewHolder holder, int position, ProjectUser model) {
                // A footer layout holds both the spinner and the no-more tip, and the load type
                // decides which one is hidden.
                if (model.getLoadType() == "加载更多" || model.getLoadType() =="没有更多了") {
                    if (model.getLoadType().equals("没有更多了")) {
                        holder.getProgressWheel(R.id.rcv_load_more).setVisibility(View.GONE);
                        holder.getView(R.id.nomoretips).setVisibility(View.VISIBLE);
                    } else {
                        holder.getProgressWheel(R.id.rcv_load_more).setVisibility(View.VISIBLE);
                        holder.getProgressWheel(R.id.rcv_load_more).spin();
                        holder.getView(R.id.nomoretips).setVisibility(View.GONE);
                    }
                }else{
                    // Position 0 is the header placeholder and gets no data. For user rows the
                    // rank shown is the adapter position, so the first user, right after the
                    // header, shows 1.
                    if (position>0){
                        holder.getTextView(R.id.rankIndex).setText(String.valueOf(position));
                        // Avatars are cached on disk as decoded resources and kept out of Glide's
                        // memory cache.
                        GlideApp.with(getActivity())
                                .load(model.getUser_head())
                                .centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .skipMemoryCache(true)
                                .into(holder.getImageView(R.id.avatar));
                        // The name falls back from real name to nickname to masked phone. If all
                        // three are empty, the text view is left unchanged.
                        if (!model.getUser_truename().equals("")){
                            holder.getTextView(R.id.UserName).setText(model.getUser_truename());
                        }else if(!model.getUser_nickname().equals("")){
                            holder.getTextView(R.id.UserName).setText(model.getUser_nickname());
                        }else if (!model.getUser_phone().equals("")){
                            // The regex replaces each digit that has three digits before and three
                            // after it, so 12345678901 becomes 123*****901.
                            holder.getTextView(R.id.UserName).setText(model.getUser_phone().replaceAll("(?<=\\d{3})\\d(?=\\d{3})", "*"));
                        }
                        // Only the first user of the first page has isLetter set, by
                        // GetListListener. That user sits at position 1, so the sort bar shows on
                        // that single row.
                        if (model.isLetter&&position==1) {
                            holder.setViewVisibility(R.id.llyt_sort, View.VISIBLE);
                        }else{
                            holder.setViewVisibility(R.id.llyt_sort, View.GONE);
                        }
                    }
                }
            }

            @Override
            public int getItemViewType(int position) {
                // Position 0 is the header whatever its content. After that, the load type decides
                // between a footer and a normal row.
                final ProjectUser pj=articleList.get(position);
                if (position == 0) {
                    return VIEW_TYPE_HEADER;
                } else {
                    if (pj.getLoadType()=="加载更多"||pj.getLoadType()=="没有更多了"){
                        return TYPE_FOOTER;
                    }else{
                        return TYPE_NORMAL;
                    }
                }
            }

            @Override
            public void onViewRecycled(RecyclerViewHolder holder) {
                super.onViewRecycled(holder);
            }

            @Override
            public void onAttachedToRecyclerView(RecyclerView recyclerView) {
                super.onAttachedToRecyclerView(recyclerView);
                // setAdapter runs after setLayoutManager in initView, so here the manager is a
                // LinearLayoutManager and no span lookup is installed. Under a grid, the header
                // would span the full row.
                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                if (manager instanceof GridLayoutManager) {
                    final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            return (isHeader(position) ) ? gridLayoutManager.getSpanCount() : 1;
                        }
                    });
                }
            }

            public boolean isFooter(int position) {
                // True only for the last adapter position.
                return position < getItemCount()&&position >= getItemCount() - 1 ;
            }

            public boolean isHeader(int position){
                return position >= 0 && position < 1;
            }

            private static final int TYPE_FOOTER = 4;
            private static final int TYPE_NORMAL = 2;
            private static final int VIEW_TYPE_HEADER=0;
        };
        mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {

            }

        });
        mAdapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View itemView, int position) {

            }
        });

        // Passes hasHeadview to the adapter, matching the placeholder GetList puts at index 0.
        mAdapter.isAddHeaderView(hasHeadview);
        recyclerView.setAdapter(mAdapter);
        // The first load waits 300 ms after the view is built. onDestroyView clears this handler
        // so the call cannot run after the view is gone.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                GetList();
            }
        },300);
    }
    @Override
    public void setScrollY(int scrollY, int threshold) {
        View view = getView();
        if (view == null) {
            return;
        }
        ObservableRecyclerView scrollView = (ObservableRecyclerView) view.findViewById(R.id.scroll);
        if (scrollView == null) {
            return;
        }
        int position = 0;
        View headerView = scrollView.getChildAt(0);
        if (headerView != null) {
            if (threshold < scrollY) {
                int height = headerView.getHeight();
                position = scrollY / height;
                scrollY = scrollY % height;
            }

            RecyclerView.LayoutManager layoutManager = scrollView.getLayoutManager();
            if (layoutManager != null && layoutManager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, -scrollY);
            }
        }
    }

    @Override
    protected void updateFlexibleSpace(int scrollY, View view) {
        // The background rests flexibleSpaceImageHeight below the top and rises with the scroll,
        // clamped at 0. With 1080 px, scrollY 300 puts it at 780 and scrollY 1500 puts it at 0.
        ViewHelper.setTranslationY(view.findViewById(R.id.list_background),
                Math.max(0, -scrollY + flexibleSpaceImageHeight));
        // The host activity's onScrollChanged then gets the same offset and list. This step is
        // skipped while the fragment is detached.
        ProjectDetailNewActivity activity = (ProjectDetailNewActivity) getActivity();
        if (activity != null) {
            activity.onScrollChanged(scrollY, (ObservableRecyclerView) view.findViewById(R.id.scroll));
        }
    }
    private void GetList() {
        // The placeholder is added only while the list is empty, so retries through noNetworkClick
        // do not add a second one. The request asks for the current globalPage, which is 1 until a
        // later page has been requested.
        if (hasHeadview && articleList.isEmpty()) {
            ProjectUser pht = new ProjectUser();
            pht.setLoadType("头部");
            articleList.add(pht);
        }
        SyncUtil.getInstance(getContext()).getProjectDetailList(getContext(), 3, my_proj_type_cloud, sync_id, globalPage, GetListListener,"");
    }
    /**
     * Retry handler for the error overlay: swaps it for the loading view and repeats GetList for
     * the same page.
     */
    public void noNetworkClick(View view) {
        view.setVisibility(View.GONE);
        onloading.setVisibility(View.VISIBLE);
        GetList();
    }
    /**
     * Handles the first-page reply. A success code of 1 appends the rows and hides both overlays.
     * A code of -1 shows the retry overlay plus a not-logged-in toast, and 0 shows the retry
     * overlay alone. A missing key throws JSONException, which is routed to onError.
     */
    private OnIsRequestListener<JSONObject> GetListListener = new OnIsRequestListener<JSONObject>(){
        @Override
        public void onNext(JSONObject result) {
            try {
                int res = result.getInt("success");
                String message = result.getString("message");
                if (res==1){
                    String page_total=result.getString("page_total");
                    List<ProjectUser> tempList = new ArrayList<>();
                    JSONArray userArray = result.getJSONArray("data");
                    // getString throws if any of the six name or total keys is missing from a
                    // record. user_phone is read with optString, so a missing phone becomes an
                    // empty string.
                    for (int i=0;i<userArray.length();i++){
                        JSONObject json= userArray.getJSONObject(i);
                        String user_truename=json.getString("user_truename");
                        String user_head=json.getString("user_head");
                        String user_name=json.getString("user_name");
                        String record_total=json.getString ("record_total");
                        String photo_total=json.getString("photo_total");
                        String ident_total=json.getString("ident_total");
                        String user_phone=json.optString("user_phone");
                        ProjectUser pt=new ProjectUser ();
                        // The first record of the first page is flagged, and bindData uses the
                        // flag to show the sort bar on row 1.
                        if(i==0){
                            pt.setLetter(true);
                        }
                        pt.setUser_truename(user_truename);
                        pt.setUser_head(user_head);
                        pt.setUser_name(user_name);
                        pt.setIdent_total(ident_total);
                        pt.setRecord_total(record_total);
                        pt.setPhoto_total(photo_total);
                        pt.setUser_phone(user_phone);
                        tempList.add(pt);
                    }
                    noNetwork.setVisibility(View.GONE);
                    onloading.setVisibility(View.GONE);
                    // Rows go after the header placeholder that GetList added.
                    articleList.addAll(tempList);
                    mAdapter.notifyDataSetChanged();
                }
                if (res==-1) {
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
                if (res==0) {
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
                onError(e);
            }
        }

        @Override
        public void onError(Throwable e) {
            // Parse failures and request errors end the same way: the loading view hides and the
            // error view becomes a retry button.
            onloading.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            noNetwork.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noNetworkClick(v);
                }
            });
        }
    };
    /**
     * Runs from onBottom while EmptyStatus is clear. A load-more footer is appended only if the
     * list has items. The page counter moves forward whether or not the footer was added, and only
     * then is the request sent.
     */
    private void GetMoreAroundList() {
        if (articleList != null&&articleList.size()>0) {
            ProjectUser pt=new ProjectUser();
            pt.setLoadType("加载更多");
            articleList.add(pt);//添加文章尾部
            final int footerPos = articleList.size() - 1;
            // The insert notification is posted to the list instead of sent inline, so it runs
            // after the current callback returns.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyItemInserted(footerPos);
                }
            });
        }
        globalPage=globalPage+1;
        isLoading=true;
        SyncUtil.getInstance(getContext()).getProjectDetailList(getContext(), 3, my_proj_type_cloud, sync_id, globalPage, GetMoreListListener,"");
    }
    /**
     * Handles a later-page reply. A code of 1 replaces the trailing footer with the new rows, and
     * 0 replaces it with a no-more footer, which ends paging. A code of -1 goes to onError with a
     * not-logged-in message.
     */
    private OnIsRequestListener<JSONObject> GetMoreListListener = new OnIsRequestListener<JSONObject>(){
        @Override
        public void onNext(JSONObject result) {
            try {
                int res=result.getInt("success");
                String message=result.getString("message");
                if (res==1) {
                    String page_total=result.getString("page_total");
                    JSONArray userArray =result.getJSONArray("data");
                    List<ProjectUser> ptList=new ArrayList<>();
                    for (int i=0;i<userArray.length();i++){
                        JSONObject json= userArray.getJSONObject(i);
                        String user_truename=json.getString("user_truename");
                        String user_head=json.getString("user_head");
                        String user_name=json.getString("user_name");
                        String record_total=json.getString ("record_total");
                        String photo_total=json.getString("photo_total");
                        String ident_total=json.getString("ident_total");
                        String user_phone=json.optString("user_phone");
                        ProjectUser pt=new ProjectUser ();
                        pt.setUser_truename(user_truename);
                        pt.setUser_head(user_head);
                        pt.setUser_name(user_name);
                        pt.setIdent_total(ident_total);
                        pt.setRecord_total(record_total);
                        pt.setPhoto_total(photo_total);
                        pt.setUser_phone(user_phone);
                        ptList.add(pt);
                    }
                    // This branch applies only when the list is empty at reply time. Otherwise the
                    // footer added by GetMoreAroundList is expected to be the last item.
                    if (articleList.size() == 0) {
                        articleList.addAll(ptList);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        isLoading = false;
                        // Example: with a header, 10 users and the footer (12 items), the footer
                        // at 11 is removed, addSize becomes 11, item 0 is refreshed, and a 10-row
                        // page is announced as inserted at 11 through 20. An empty page removes
                        // the footer, inserts nothing and still re-arms onBottom.
                        articleList.remove(articleList.size() - 1);
                        addSize = articleList.size();
                        mAdapter.notifyItemRemoved(addSize);
                        mAdapter.notifyItemRangeChanged(0, 1);
                        //更新完数据后 添加新的数据
                        articleList.addAll(ptList);
                        mAdapter.notifyItemRangeInserted(addSize, ptList.size());
                        EmptyStatus=false;
                    }
                }
                if (res==-1) {
                    onError(new Throwable("您尚未登录，请先登录！"));
                }
                if (res==0) {
                    // The footer is swapped in place for the no-more footer, so the list size
                    // stays the same. A change notification at the last index, posted like the
                    // insert, is enough.
                    articleList.remove(articleList.size() - 1);
                    ProjectUser pt=new ProjectUser();
                    pt.setLoadType("没有更多了");
                    noMore=true;
                    EmptyStatus=true;
                    isLoading = false;
                    articleList.add(pt);
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.notifyItemChanged(articleList.size()-1);
                            mAdapter.notifyItemRangeChanged(0, 1);
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Throwable e) {
            // For a -1 reply the toast shows the not-logged-in text passed in by onNext.
            ToastUtil.getShortToastByString(Myapplication.getContext(),e.getMessage());
            // The footer is removed only if the last item is still the load-more one. The page
            // counter then steps back so the next onBottom asks for the same page again.
            int last = articleList.size() - 1;
            if (last >= 0 && "加载更多".equals(articleList.get(last).getLoadType())) {
                articleList.remove(last);
                mAdapter.notifyItemRemoved(last);
            }
            globalPage=globalPage-1;
            isLoading=false;
            EmptyStatus=false;
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        RxNoHttpUtils.cancel(this);
    }
}
