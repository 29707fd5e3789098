/* Stand-in for BannerViewPager 2.x (com.zhpan.bannerview): makes the ViewHolder for each banner page. */
package com.zhpan.bannerview.holder;

public interface HolderCreator<VH extends ViewHolder> {
    VH createViewHolder();
}
