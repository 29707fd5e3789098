/*
 * Same footer contract as CustomLoadMoreView, but with its own layout and view ids. Each returned
 * id must exist inside view_load_more_custom2, or the library cannot find the state views.
 */
package com.dranono.android.kunappcollect.ui.view;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.dranono.android.kunappcollect.R;

/**
 * Load-more footer of the lists: "正在加载…", "加载失败，点击重试", "—— 已经到底了 ——".
 */
public class CustomLoadMoreView2 extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.view_load_more_custom2;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view2;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_load_fail_view2;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_load_end_view2;
    }
}
