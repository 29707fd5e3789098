/*
 * Shows a vertical list of question entries built from parallel string arrays in a RecyclerView
 * with one-pixel dividers. The host activity gets attention clicks through the nested listener
 * interface, and the floating button opens AddPicToLineActivity. The fragment registers with
 * EventBus in onCreateView and unregisters in onDestroyView, so a TabSelectedEvent can only reach
 * it while its view exists. In that window it may scroll the list back to the first item.
 */
package com.dranono.android.kunappcollect.ui.fragment.second.child;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranono.android.kunappcollect.AddPicToLineActivity;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.adapter.AskAdapter;
import com.dranono.android.kunappcollect.base.BaseFragment;
import com.dranono.android.kunappcollect.dividerline.DividerLine;
import com.dranono.android.kunappcollect.entity.Article;
import com.dranono.android.kunappcollect.event.TabSelectedEvent;
import com.dranono.android.kunappcollect.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AskAswFragment extends BaseFragment {
    private RecyclerView mRecy;
    private AskAdapter mAdapter;
    private Toolbar mToolbar;
    private FloatingActionButton mFab;
    private boolean mInAtTop = true;
    private int mScrollTotal;
    /**
     * Set in onAttach only when the host implements OnArticleSelectedListener; otherwise it stays
     * null and attention clicks are dropped.
     */
    private OnArticleSelectedListener mListener;
    /**
     * These arrays are read together by index, so entry i of each describes the same article.
     * Every array needs at least five entries for the build loop.
     */
    private String[] mNames = new String[]{"张三", "李四", "王五", "赵六", "孙七"};
    private String[] mDescribe = new String[]{"普通用户，擅长地衣、真菌", "普通用户，擅长地衣、真菌", "普通用户，擅长地衣、真菌", "普通用户，擅长地衣、真菌", "普通用户，擅长地衣、真菌"};
    private String[] mPicNum = new String[]{"3张", "4张", "5张", "33张", "12张"};
    private String[] mQuestion = new String[]{"请问这个是什么花啊？请问这个是什么花啊？请问这个是什么花啊？请问这个是什么花啊？请问这个是什么花啊？请问这个是什么花啊？请问这个是什么花啊？请问这个是什么花啊？请问这个是什么花啊？",
            "专家大神快来呀，望解答。", "这是不是菊花的一种啊？", "野外碰到，请问是茉莉花吗？", "栀子花么这是？"};
    private String[] mLabel = new String[]{"小叶属", "多年生", "常青树", "寒带植物", "秋天"};
    private String[] mTimes = new String[]{"1小时前", "2小时前", "10月2日", "1年前", "1月前"};
    private String[] mPlNum = new String[]{"8", "5", "3", "7", "2"};
    private String[] mImgRes = new String[]{"http://img.demo.example/home/JsonTest/img/color_blue.jpg",
            "http://img.demo.example/home/JsonTest/img/color_black.jpg",
            "http://img.demo.example/home/JsonTest/img/color_green.jpg",
            "http://img.demo.example/home/JsonTest/img/color_red.jpg",
            "http://img.demo.example/home/JsonTest/img/color_yellow.jpg",
            "http://img.demo.example/home/JsonTest/img/color_orange.jpg"};
    private String[] mAvatarRes = new String[]{"http://img.demo.example/home/JsonTest/img/ic_onway_demo_avatar_4.png",
            "http://img.demo.example/home/JsonTest/img/ic_onway_demo_avatar_8.png",
            "http://img.demo.example/home/JsonTest/img/ic_onway_demo_avatar_9.png",
            "http://img.demo.example/home/JsonTest/img/ic_onway_demo_avatar_13.png",
            "http://img.demo.example/home/JsonTest/img/ic_onway_demo_avatar_16.png",
            "http://img.demo.example/home/JsonTest/img/ic_onway_demo_avatar_18.png"};
    private String[] mTwNum = new String[]{"同问 23", "同问 4", "同问 5", "同问 33", "同问 12"};
    private String[] mReply = new String[]{"牛霞：楼主你好，这是天南星科多年生常绿草本植物，学名叫尖尾芋，是一种有毒的花卉植物。"
            , "黑金刚：楼主你好，这学名叫尖尾芋，是一种有毒的花卉植物。"
            , "大飞哥：这是天南星科多年生常绿草本植物，学名叫尖尾芋，是一种有毒的花卉植物。"
            , "恢诡谲怪：是一种有毒的花卉植物。"
            , "河口湖：学名叫尖尾芋，是一种有毒的花卉植物。"};

    /**
     * The arguments Bundle is empty, and the shown code reads no arguments back.
     */
    public static AskAswFragment newInstance() {
        Bundle args = new Bundle();
        AskAswFragment fragment = new AskAswFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnArticleSelectedListener) {
            mListener = (OnArticleSelectedListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ask, container, false);
        // Each register must be matched by the unregister in onDestroyView, because EventBus
        // rejects registering the same subscriber twice. Recreating the view without that call
        // would throw.
        EventBus.getDefault().register(this);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mRecy = view.findViewById(R.id.recy);
        mFab = view.findViewById(R.id.fab);
        // Turning off nested scrolling stops this list from passing scroll deltas to a
        // nested-scrolling parent.
        mRecy.setNestedScrollingEnabled(false);
        mAdapter = new AskAdapter(_mActivity);
        LinearLayoutManager manager = new LinearLayoutManager(_mActivity);
        mRecy.setLayoutManager(manager);
        mRecy.setAdapter(mAdapter);
        DividerLine line = new DividerLine(1);
        line.setSize(1);
        // ARGB value with alpha 0xff, so the divider is an opaque light grey.
        line.setColor(0xffdedede);
        mRecy.addItemDecoration(line);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v, RecyclerView.ViewHolder vh) {

            }
        });

        // Forwards the adapter's attention click to the host activity through mListener, guarded
        // against a host that does not implement the interface.
        mAdapter.setAttentionClickListener(new AskAdapter.AttentionClickListener() {

            @Override
            public void callBack() {
                if (mListener != null) {
                    mListener.onArticleSelected();
                }
            }
        });
        // Demo entries; the first image URL is used for all three picture slots
        List<Article> list = new ArrayList<>();
        // The bound of 5 is fixed rather than taken from an array length. For example, i = 2
        // builds one Article from the third element of each array. Any array shorter than five
        // entries would throw ArrayIndexOutOfBoundsException here.
        for (int i = 0; i < 5; i++) {
            list.add(new Article(mNames[i], mDescribe[i], mPicNum[i], mQuestion[i], mLabel[i], mTimes[i], mPlNum[i],
                    mImgRes[i], mImgRes[i], mImgRes[i], mAvatarRes[i], mTwNum[i], mReply[i]));
        }
        // Data is handed over after the adapter is attached, so the adapter is expected to refresh
        // the list itself.
        mAdapter.setDatas(list);
        mRecy.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the clicked view's context to start the activity. The intent carries no
                // extras.
                Context context=v.getContext();
                Intent intent=new Intent(context,AddPicToLineActivity.class);
                context.startActivity(intent);
            }
        });

    }

    private void scrollToTop() {
        mRecy.smoothScrollToPosition(0);
    }

    /**
     * Called by EventBus for each posted TabSelectedEvent, on the posting thread under EventBus's
     * default thread mode. It scrolls only while mInAtTop is false.
     */
    @Subscribe
    public void onTabSelectedEvent(TabSelectedEvent event) {
        if (!mInAtTop) {
            scrollToTop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the adapter releases the item views held by the RecyclerView. Unregistering
        // afterwards means no event can call scrollToTop on a RecyclerView whose view has been
        // destroyed.
        mRecy.setAdapter(null);
        EventBus.getDefault().unregister(this);
    }


    /**
     * Implemented by the host activity to learn that an item's attention control was clicked. No
     * details are passed to it.
     */
    public interface OnArticleSelectedListener {
        public void onArticleSelected();
    }
}
