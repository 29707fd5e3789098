/*
 * Shows a help screen: a toolbar titled 使用帮助 and a list of article titles fetched from the server
 * as JSON. initView wires the views and adapter, then calls GetArticleList to post the request.
 * GetArticleListListener either parses the reply into articleList and feeds the adapter, or swaps
 * the loading view for the retry view. Tapping the retry view calls noNetworkClick, which shows
 * the loading view again and repeats the request. Tapping a row opens ArticleActivity with that
 * article's id and title.
 */
package com.dranono.android.kunappcollect;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.dranono.android.kunappcollect.adapter.CustomArticleListAdapter;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.dialog.CustomProgressDialogDark;
import com.dranono.android.kunappcollect.entity.CustomArticle;
import com.dranono.android.kunappcollect.listener.OnItemClickListener;
import com.dranono.android.kunappcollect.nohttp.HttpListener;
import com.dranono.android.kunappcollect.utils.ToastUtil;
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

public class HelpActivity extends CommonActivity {
    //数据加载对话框
    private CustomProgressDialogDark loadingDialog = null;

    private View noNetwork;
    private View onloading;
    private RecyclerView mRecy;
    private CustomArticleListAdapter mAdapter;
    private Toolbar mToolbar;

    /**
     * The listener appends parsed articles here, and the item click handler reads it by adapter
     * position. The two stay in step because the adapter is given this same list.
     */
    private List<CustomArticle> articleList = new ArrayList<>();

    //我的通用按钮的监听事件
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int clickTag = (Integer) v.getId();
            switch (clickTag) {
            }
        }
    };


    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        // The layout must be set before initView looks up the toolbar, list and status views.
        setContentView(R.layout.activity_help);
        initView();
        CreateControl();
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTit = (TextView) findViewById(R.id.toolbarTit);
        toolbarTit.setText("使用帮助");
        initToolbarNav(mToolbar);


        noNetwork = findViewById(R.id.noNetwork);
        onloading = findViewById(R.id.onloading);
        // The retry view hides itself and reloads the list; see noNetworkClick.
        noNetwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noNetworkClick(view);
            }
        });

        mRecy = (RecyclerView) findViewById(R.id.recy);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecy.setLayoutManager(manager);
        mRecy.setHasFixedSize(true);
        mRecy.setNestedScrollingEnabled(true);
        mAdapter = new CustomArticleListAdapter(this);
        mRecy.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(int position, View itemView, RecyclerView.ViewHolder holder) {
                // position comes from the adapter, whose data is articleList, so get(position)
                // returns the tapped row's article.
                CustomArticle article = articleList.get(position);
                Intent intent = new Intent(HelpActivity.this, ArticleActivity.class);
                intent.putExtra("mBoundStringArticleId", article.getArticleId());
                intent.putExtra("mBoundStringArticleTitle", article.getArticleTitle());
                // Type 1 is sent alongside the article id and title under fixed extra keys.
                intent.putExtra("mBoundStringArticletype", 1);
                startActivity(intent);
            }
        });
        // The first load starts as soon as the views exist; its result arrives in
        // GetArticleListListener.
        GetArticleList();
    }


    private void GetArticleList() {
        // Posts to the article-list URL with "409" appended, and routes the JSON reply to
        // GetArticleListListener under request code 1.
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(Constant.URL_GETCUSTOMARTICLELIST + "409", RequestMethod.POST);
        // If the network call fails, NoHttp falls back to a cached reply, so the list can still
        // show offline when an earlier response was cached.
        request.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        request(1, request, GetArticleListListener, true, false);
    }

    private HttpListener<JSONObject> GetArticleListListener = new HttpListener<JSONObject>() {

        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            final JSONObject mJson = response.get();
            try {
                // A missing "success" or "message" key throws here; the catch logs it and shows the
                // retry view.
                int success = mJson.getInt("success");
                String message = mJson.getString("message");
                // success is a status code: 1 fills the list, -1 reports not logged in, and 0
                // shows the server's message. Any other value leaves the loading view as it is.
                if (success == 1) {
                    // Articles are built into a temporary list first. A missing article_id or
                    // article_title throws before articleList is touched, so a partly bad reply
                    // adds nothing.
                    JSONArray datas = mJson.getJSONArray("data");
                    List<CustomArticle> articles = new ArrayList<CustomArticle>();
                    for (int i = 0; i < datas.length(); i++) {
                        JSONObject item = datas.getJSONObject(i);
                        String articleId = item.getString("article_id");
                        String articleTitle = item.getString("article_title");
                        CustomArticle model = new CustomArticle();
                        model.setArticleId(articleId);
                        model.setArticleTitle(articleTitle);
                        articles.add(model);
                    }
                    noNetwork.setVisibility(View.GONE);
                    onloading.setVisibility(View.GONE);
                    // Appends rather than replaces, so each successful reply adds its rows after
                    // those already shown.
                    articleList.addAll(articles);
                    mAdapter.setDatas(articleList);
                    mAdapter.notifyDataSetChanged();
                }
                if (success == -1) {
                    onloading.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    // The retry listener is set again on each error path and does the same as the
                    // one set in initView.
                    noNetwork.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            noNetworkClick(view);
                        }
                    });
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "您尚未登录，请先登录！");
                }
                if (success == 0) {
                    onloading.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    noNetwork.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            noNetworkClick(view);
                        }
                    });
                    ToastUtil.getShortToastByString(Myapplication.getContext(), message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onloading.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onFailed(int what, Response<JSONObject> response) {
            // A transport failure with no cache to fall back on hides the loader and offers the
            // retry view.
            onloading.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            noNetwork.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    noNetworkClick(view);
                }
            });

        }

        @Override
        public void onStart(int what) {

        }

        @Override
        public void onFinish(int what) {

        }

    };


    private void CreateControl() {

    }

    public void noNetworkClick(View view) {
        // view is the retry view itself. It is hidden here so the loading view takes its place
        // until the listener shows one of them again.
        view.setVisibility(View.GONE);
        onloading.setVisibility(View.VISIBLE);
        GetArticleList();
    }


    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (loadingDialog != null) {
            CustomProgressDialogDark.dimiss();
            loadingDialog = null;
        }
    }

}
