/*
 * Shows a ranked list of project users under a collapsing header image, loading it page by page
 * through SyncUtil. initView reads the project type and sync ID from the host
 * ProjectDetailNewActivity, builds the RecyclerView, adapter and bottom-detecting scroll listener,
 * then schedules the first request 300 ms later. GetListListener appends the first page to
 * articleList, where index 0 is a header placeholder row. Reaching the bottom calls
 * GetMoreAroundList, which appends a loading footer row and requests the next page;
 * GetMoreListListener handles that reply. Scroll positions feed updateFlexibleSpace and the
 * activity's onScrollChanged so the header follows the list, and setScrollY repositions the list
 * from outside.
 */
package com.dranono.android.kunappcollect.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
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

public class ObserverFragment extends FlexibleSpaceWithImageBaseFragment<ObservableRecyclerView> {

    /**
     * Height of the flexible header space, set to the screen width in initView; it is the modulus
     * for a restored scroll offset and the base for the list background translation.
     */
    private int flexibleSpaceImageHeight;
    private ObservableRecyclerView recyclerView;

    private static final String ARG_TYPE = "ARG_TYPE";

    /**
     * The type stored under ARG_TYPE is read back in onCreate, so this factory is the way to build
     * the fragment with its required arguments.
     */
    public static ObserverFragment newInstance(int type) {
        ObserverFragment fragment = new ObserverFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    private int ListviewType;
    private boolean EmptyStatus = false;
    /**
     * Rows handed to mAdapter1: a header placeholder at index 0, then user rows, and at most one
     * trailing marker row labelled load-more or no-more that renders as the footer.
     */
    private ArrayList<ProjectUser> articleList = new ArrayList<>();
    private EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener;
    private BaseRecyclerAdapter mAdapter1;
    /**
     * Page number of the latest request; it starts at 1, is raised before each next-page request
     * and lowered again by dropLoadingFooter when that request fails.
     */
    private int globalPage = 1;
    private boolean noMore = false;
    private boolean isLoading = false;
    private int addSize;
    private int my_proj_type_cloud;
    private String sync_id;
    private boolean hasHeadview = true;
    private View noNetwork;
    private View onloading;
    private Handler handler;

    public ObserverFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // getArguments() returns null for a fragment built with the bare constructor, so this line
        // depends on the fragment having been created through newInstance.
        ListviewType = getArguments().getInt(ARG_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_observation, container, false);
        initView(view);
        return view;

    }

    private void initView(View view) {

        noNetwork = view.findViewById(R.id.noNetwork);
        onloading = view.findViewById(R.id.onloading);
        // The project type and sync ID read here go into every list request, so the host activity
        // must be a ProjectDetailNewActivity.
        ProjectDetailNewActivity sub=(ProjectDetailNewActivity)getActivity();
        if(sub!=null){
            my_proj_type_cloud = sub.getMy_proj_type_upload();
            sync_id = sub.getSync_ID();
        }
        recyclerView = (ObservableRecyclerView) view.findViewById(R.id.scroll);
        // The screen width doubles as the header height, so the header area is as tall as the
        // screen is wide.
        flexibleSpaceImageHeight= ScreenUtil.getScreenWidth(getActivity());
        recyclerView.setTouchInterceptionViewGroup((ViewGroup) view.findViewById(R.id.fragment_root));

        Bundle args = getArguments();
        // When a scroll position was saved into the arguments, the list is moved back to it once
        // its layout is ready and the header is placed to match right away.
        if (args != null && args.containsKey("ARG_SCROLL_Y")) {
            final int scrollY = args.getInt("ARG_SCROLL_Y", 0);
            ScrollUtils.addOnGlobalLayoutListener(recyclerView, new Runnable() {
                @Override
                public void run() {
                    // Only the part of the scroll inside the header counts here; for example
                    // scrollY 1500 with a height of 1080 gives offset 420, so row 0 is shifted up
                    // by 420 pixels.
                    int offset = scrollY% flexibleSpaceImageHeight;
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        if (layoutManager instanceof LinearLayoutManager) {
                            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                            linearLayoutManager.scrollToPositionWithOffset(0, -offset);
                        }
                    }
                }
            });
            updateFlexibleSpace(scrollY, view);
        } else {
            updateFlexibleSpace(0, view);
        }

        recyclerView.setScrollViewCallbacks(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // With nested scrolling off, the touch interception view group set above is what
        // coordinates the list's scrolling with the header.
        recyclerView.setNestedScrollingEnabled(false);
        endlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Glide is paused while a fling settles and resumed on idle or drag, so avatar
                // loads are not started for rows that only fly past.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // 闲置状态进行加载
                        GlideApp.with(ObserverFragment.this.getActivity()).resumeRequests();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        GlideApp.with(ObserverFragment.this.getActivity()).resumeRequests();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        // 停止加载
                        GlideApp.with(ObserverFragment.this.getActivity()).pauseRequests();
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onBottom(int currentPage, RecyclerView recyclerView) {
                // EmptyStatus gates paging so that only one next-page request is sent per bottom
                // hit. It stays true until a page is appended or the request fails, and stays true
                // for good once status 0 arrives.
                if (EmptyStatus==false) {
                    GetMoreAroundList();
                    EmptyStatus=true;
                }
            }

            @Override
            public void onTop(int currentPage, RecyclerView recyclerView) {

            }
        };
        recyclerView.addOnScrollListener(endlessRecyclerViewScrollListener);
        mAdapter1 = new BaseRecyclerAdapter<ProjectUser>(getActivity(),articleList) {

            // View type codes returned by getItemViewType and mapped to layouts in
            // getItemLayoutId.
            private static final int VIEW_TYPE_HEADER = 0;
            private static final int TYPE_NORMAL      = 2;
            private static final int TYPE_FOOTER = 4;

            // Position 0 is the header no matter what its row holds; after that, only marker rows
            // carrying the load-more or no-more label become footers, and all other rows are
            // normal user rows.
            @Override
            public int getItemViewType(int position) {
                int itemViewType = TYPE_NORMAL;
                ProjectUser projectUser = articleList.get(position);
                if (isHeader(position)) {
                    itemViewType = VIEW_TYPE_HEADER;
                } else if (projectUser.getLoadType() == "加载更多" || projectUser.getLoadType() == "没有更多了") {
                    itemViewType = TYPE_FOOTER;
                }
                return itemViewType;
            }

            @Override
            public void onViewRecycled(RecyclerViewHolder holder) {
                super.onViewRecycled(holder);
            }

            @Override
            public void onAttachedToRecyclerView(RecyclerView recyclerView) {
                super.onAttachedToRecyclerView(recyclerView);
                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                if (manager instanceof GridLayoutManager) {
                    final GridLayoutManager gridManager = ((GridLayoutManager) manager);
                    gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // Only matters for a GridLayoutManager, where the header takes the
                            // full span; the list here uses a LinearLayoutManager.
                            return (isHeader(position)) ? gridManager.getSpanCount() : 1;
                        }
                    });
                }

            }

            public boolean isFooter(int position) {
                return (position < getItemCount()) && (position >= getItemCount() - 1);
            }

            public boolean isHeader(int position) {
                return position >= 0 && position < 1;
            }

            // User rows are filled from the ProjectUser fields; marker rows only switch between
            // the spinning wheel and the no-more tip.
            @Override
            public void bindData(RecyclerViewHolder holder, int position, ProjectUser item) {
                if (item.getLoadType() != "加载更多" && item.getLoadType() != "没有更多了") {
                    // Position 0 is the header placeholder and binds nothing. Because the header
                    // takes index 0, the position is also the rank, so the first user shows 1.
                    if (position > 0) {
                        holder.getTextView(R.id.rankIndex).setText(String.valueOf(position));
                        // Avatars are cached on disk as decoded resources and kept out of the
                        // memory cache.
                        GlideApp.with(ObserverFragment.this.getActivity()).load(item.getUser_head()).centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE).skipMemoryCache(true).into(holder.getImageView(R.id.avatar));
                        // The shown name falls back from real name to nickname to a masked phone
                        // number, taking the first non-empty one.
                        if (!item.getUser_truename().equals("")) {
                            holder.getTextView(R.id.UserName).setText(item.getUser_truename());
                        } else if (!item.getUser_nickname().equals("")) {
                            holder.getTextView(R.id.UserName).setText(item.getUser_nickname());
                        } else if (!item.getUser_phone().equals("")) {
                            // Each digit with at least three digits before and after it becomes
                            // '*', so 12345678901 shows as 123*****901.
                            holder.getTextView(R.id.UserName).setText(item.getUser_phone().replaceAll("(?<=\\d{3})\\d(?=\\d{3})", "*"));
                        }

                        // Only the first user of the first page is flagged isLetter, and the sort
                        // bar is shown just when that row sits right under the header.
                        if (item.isLetter && position==1) {
                            holder.setViewVisibility(R.id.llyt_sort,  View.VISIBLE);
                        }else{
                            holder.setViewVisibility(R.id.llyt_sort,  View.GONE);
                        }
                    }
                } else {
                    // Matches the no-more marker built by GetMoreListListener; a load-more row
                    // keeps the wheel spinning until the page arrives.
                    if (item.getLoadType().equals("没有更多了")) {
                        holder.getProgressWheel(R.id.rcv_load_more).setVisibility(View.GONE);
                        holder.getView(R.id.nomoretips).setVisibility(View.VISIBLE);
                    } else {
                        holder.getProgressWheel(R.id.rcv_load_more).setVisibility(View.VISIBLE);
                        holder.getProgressWheel(R.id.rcv_load_more).spin();
                        holder.getView(R.id.nomoretips).setVisibility(View.GONE);
                    }

                }
            }

            @Override
            public int getItemLayoutId(int viewType) {
                // The header type 0 falls through to this default placeholder layout.
                int layoutId = R.layout.projectdetail_header_placeholder2;
                switch (viewType) {
                    case TYPE_NORMAL:
                        layoutId = R.layout.item_observer_list;
                        break;
                    case TYPE_FOOTER:
                        layoutId = R.layout.layout_recyclerview_footer;
                        break;
                }

                return layoutId;
            }
        };

        mAdapter1.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int viewType) {
            }
        });
        mAdapter1.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View v, int viewType) {

            }
        });

        // With the header on, GetList seeds articleList with the placeholder row that fills
        // position 0.
        mAdapter1.isAddHeaderView(hasHeadview);

        recyclerView.setAdapter(mAdapter1);

        handler = new Handler();
        // The first request runs 300 ms after the view is built; onDestroyView clears this handler
        // so it cannot fire after the view is gone.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                GetList();
            }
        }, 300);
    }

    /**
     * Moves the list to match an outside scroll offset; it returns quietly if the view or the list
     * is not there yet.
     */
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
        // By default row 0 is shifted up by the whole scrollY.
        int firstScroll = 0;
        int offset = scrollY;

        View firstChild = scrollView.getChildAt(0);
        if (firstChild != null) {
            int prevFirstVisibleChildHeight = threshold;
            // Split the scroll into whole rows of the first child's height plus a remainder
            if (prevFirstVisibleChildHeight < scrollY) {
                int firstChildHeight = firstChild.getHeight();
                // For example scrollY 900 with a first child 400 high and threshold 300 gives row
                // 2 shifted up by 100.
                firstScroll = scrollY / firstChildHeight;
                offset = scrollY % firstChildHeight;
            }

            RecyclerView.LayoutManager layoutManager = scrollView.getLayoutManager();
            if (layoutManager != null) {
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    // The negative offset moves the chosen row up past the top edge.
                    linearLayoutManager.scrollToPositionWithOffset(firstScroll, -offset);
                }
            }
        }
    }

    @Override
    protected void updateFlexibleSpace(int scrollY, View view) {

        // The background follows the scroll until the header is gone: with a height of 1080,
        // scrollY 300 places it at 780, and scrollY 1080 or more pins it at 0.
        View listBackgroundView = view.findViewById(R.id.list_background);

        {
            // Translate list background
            ViewHelper.setTranslationY(listBackgroundView, Math.max(0, -scrollY + flexibleSpaceImageHeight));
        }

        ProjectDetailNewActivity activity = (ProjectDetailNewActivity) getActivity();

        if (activity != null) {
            // The activity receives every scroll change with this list, which lets it keep the
            // shared header in step.
            activity.onScrollChanged(scrollY, (ObservableRecyclerView) view.findViewById(R.id.scroll));
        }
    }

    /**
     * Handles the first-page reply and sets the loading and no-network overlays by the success
     * field: 1 appends rows, while -1 and 0 show the retry overlay.
     */
    private OnIsRequestListener<JSONObject> GetListListener = new OnIsRequestListener<JSONObject>() {
        @Override
        public void onNext(JSONObject object) {
            try {
                int jsonStatus = object.getInt("success");
                // The message and page_total values are unused, but getString throws JSONException
                // when a key is missing, so a reply without them ends in the catch with nothing
                // appended.
                object.getString("message");
                Log.d("77777777777777777777", "onNext: "+new Gson().toJson(object));
                if (jsonStatus == 1) {
                    object.getString("page_total");
                    JSONArray jsonarray = object.getJSONArray("data");
                    List<ProjectUser> list = new ArrayList<>();
                    // Every listed field is required; one missing key in any item aborts the whole
                    // page, because rows are collected into a local list and appended only after
                    // the loop.
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonObj = jsonarray.getJSONObject(i);
                        String user_truename = jsonObj.getString("user_truename");
                        String user_head = jsonObj.getString("user_head");
                        String user_name = jsonObj.getString("user_name");
                        String record_total = jsonObj.getString("record_total");
                        String photo_total = jsonObj.getString("photo_total");
                        String ident_total = jsonObj.getString("ident_total");
                        String user_phone = jsonObj.getString("user_phone");

                        ProjectUser projectUser = new ProjectUser();

                        // Flags the first user of this page, which bindData uses to show the sort
                        // bar at position 1.
                        if(i==0){
                            projectUser.setLetter(true);
                        }

                        projectUser.setUser_truename(user_truename);
                        projectUser.setUser_head(user_head);
                        projectUser.setUser_name(user_name);
                        projectUser.setIdent_total(ident_total);
                        projectUser.setRecord_total(record_total);
                        projectUser.setPhoto_total(photo_total);
                        projectUser.setUser_phone(user_phone);
                        list.add(projectUser);

                    }
                    noNetwork.setVisibility(View.GONE);
                    onloading.setVisibility(View.GONE);
                    // Rows are appended after the header placeholder that GetList already added.
                    articleList.addAll(list);
                    mAdapter1.notifyDataSetChanged();

                }

                // Status -1 means not logged in: the retry overlay is shown together with a login
                // prompt toast.
                if (jsonStatus == -1) {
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
                // Status 0 shows the retry overlay without a toast.
                if (jsonStatus == 0) {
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

        // A failed request also offers retry through the no-network overlay, which calls
        // noNetworkClick.
        @Override
        public void onError(Throwable e) {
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

    private void GetList()
    {
        // The placeholder is added only to an empty list, so a retry after a failed first load
        // does not add a second header.
        if(hasHeadview && articleList.isEmpty()){
            ProjectUser headeruser = new ProjectUser();
            headeruser.setLoadType("头部");
            articleList.add(headeruser);
        }

        // Requests page globalPage; the reply goes to GetListListener.
        SyncUtil.getInstance(getContext()).getProjectDetailList(getContext(),3,my_proj_type_cloud,sync_id,globalPage, GetListListener,"");
    }

    /**
     * Hides the clicked overlay, shows the loading view and requests the current page again.
     */
    public void noNetworkClick(View v) {
        v.setVisibility(View.GONE);
        onloading.setVisibility(View.VISIBLE);
        GetList();
    }

    /**
     * Shows the loading footer and requests the next page; the onBottom gate ensures it is called
     * only once per pending request.
     */
    private void GetMoreAroundList() {

        if (articleList != null && articleList.size() > 0) {

            ProjectUser emptyuser = new ProjectUser();
            emptyuser.setLoadType("加载更多");
            articleList.add(emptyuser);

            // The insert notice is posted to run later rather than sent from inside the scroll
            // listener call.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter1.notifyItemInserted(articleList.size() - 1);
                }
            });
        }
        // The page number is raised before the request, so a failure must lower it again through
        // dropLoadingFooter.
        globalPage++;
        isLoading = true;
        SyncUtil.getInstance(getContext()).getProjectDetailList(getContext(),3,my_proj_type_cloud,sync_id,globalPage, GetMoreListListener,"");
    }

    /**
     * Undoes GetMoreAroundList after a failed next-page request: it removes the trailing load-more
     * row if one is there, restores the page number and reopens the onBottom gate so the next
     * bottom hit retries the same page.
     */
    private void dropLoadingFooter() {
        if (articleList.size() > 0 && "加载更多".equals(articleList.get(articleList.size() - 1).getLoadType())) {
            articleList.remove(articleList.size() - 1);
            // After removal, size() equals the index the footer had, which is the position to
            // report.
            mAdapter1.notifyItemRemoved(articleList.size());
        }
        globalPage--;
        isLoading = false;
        EmptyStatus = false;
    }

    /**
     * Handles next-page responses. Only status 1 appends rows, and errors show a toast and drop
     * the loading footer.
     */
    private OnIsRequestListener<JSONObject> GetMoreListListener = new OnIsRequestListener<JSONObject>() {
        @Override
        public void onNext(JSONObject object) {
            try {
                int jsonStatus = object.getInt("success");
                object.getString("message");
                if (jsonStatus == 1) {
                    object.getString("page_total");
                    JSONArray jsonarray = object.getJSONArray("data");
                    List<ProjectUser> list = new ArrayList<>();
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonObj = jsonarray.getJSONObject(i);
                        String user_truename = jsonObj.getString("user_truename");
                        String user_head = jsonObj.getString("user_head");
                        String user_name = jsonObj.getString("user_name");
                        String record_total = jsonObj.getString("record_total");
                        String photo_total = jsonObj.getString("photo_total");
                        String ident_total = jsonObj.getString("ident_total");
                        String user_phone = jsonObj.getString("user_phone");

                        ProjectUser projectUser = new ProjectUser();
                        projectUser.setUser_truename(user_truename);
                        projectUser.setUser_head(user_head);
                        projectUser.setUser_name(user_name);
                        projectUser.setIdent_total(ident_total);
                        projectUser.setRecord_total(record_total);
                        projectUser.setPhoto_total(photo_total);
                        projectUser.setUser_phone(user_phone);
                        list.add(projectUser);
                    }
                    //判断是否是第一次初始化
                    if (articleList.size() == 0) {
                        articleList.addAll(list);
                        mAdapter1.notifyDataSetChanged();
                    } else {
                        isLoading = false;
                        // The last row is the load-more footer added by GetMoreAroundList; it is
                        // removed before the new rows are appended.
                        articleList.remove(articleList.size() - 1);
                        mAdapter1.notifyItemRemoved(articleList.size());
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                // Rebinds the header row once the removal has been applied.
                                mAdapter1.notifyItemRangeChanged(0, 1);
                            }
                        });
                        // For example header plus 20 users plus footer is 22 rows; after removing
                        // the footer, addSize is 21, and 20 new users fill positions 21 to 40.
                        addSize = articleList.size();
                        articleList.addAll(list);
                        mAdapter1.notifyItemRangeInserted(addSize, list.size());
                        mAdapter1.notifyItemRangeChanged(addSize, articleList.size() - addSize);
                        // Reopens the onBottom gate so the next bottom hit loads the following
                        // page.
                        EmptyStatus = false;
                    }
                }

                if (jsonStatus == -1) {
                    // A login error on a later page keeps the rows loaded so far and only undoes
                    // this request before prompting for login.
                    dropLoadingFooter();
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "您尚未登录，请先登录！");
                }
                // Status 0 means there are no more pages: the load-more footer is swapped for the
                // no-more marker at the same position, and paging stays closed.
                if (jsonStatus == 0) {
                    // Removes the load-more footer that GetMoreAroundList added, which is then
                    // replaced at the same index.
                    articleList.remove(articleList.size() - 1);
                    ProjectUser projectUser = new ProjectUser();
                    projectUser.setLoadType("没有更多了");
                    noMore = true;
                    EmptyStatus = true;
                    isLoading = false;
                    articleList.add(projectUser);
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            // The footer stays at the same index, so a change notice rebinds it to
                            // show the no-more tip, and the header row is rebound as well.
                            mAdapter1.notifyItemChanged(articleList.size() - 1);
                            mAdapter1.notifyItemRangeChanged(0, 1);
                        }
                    });
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // On a transport failure the footer is dropped and paging is reopened, and the exception
        // message is shown as a toast.
        @Override
        public void onError(Throwable e) {
            dropLoadingFooter();
            ToastUtil.getShortToastByString(Myapplication.getContext(), e.getMessage());
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the delayed first load if it has not yet run, so GetList cannot start after the
        // view is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        RxNoHttpUtils.cancel(this);
    }



}
