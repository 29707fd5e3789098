/* Stand-in for BannerViewPager 2.x (com.zhpan.bannerview): the page binder a HolderCreator makes; the banner inflates getLayoutId() for each page and hands it to onBind. */
package com.zhpan.bannerview.holder;

import android.view.View;

public interface ViewHolder<T> {
    int getLayoutId();

    void onBind(View itemView, T data, int position, int size);
}
