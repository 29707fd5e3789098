/*
 * Pages through video beans in a ViewPager and reuses item views from a pool. instantiateItem
 * takes a pooled view or inflates item_tik_tok. It then loads the thumbnail from the video URL,
 * hides the right box and adds a preload task for that URL. destroyItem detaches the view, removes
 * that URL's preload task and returns the view to the pool. Each view carries its ViewHolder as a
 * tag, and pooled views are rebound through that tag.
 */
package com.dranono.android.kunappcollect.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranono.android.kunappcollect.GlideApp;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.utils.videoUtils.PreloadManager;
import com.dranono.android.kunappcollect.utils.videoUtils.TikTokView;
import com.dranono.android.kunappcollect.utils.videoUtils.TiktokBean;

import java.util.ArrayList;
import java.util.List;

public class VideoPrevAdapter extends PagerAdapter {

    /**
     * Views detached by destroyItem and waiting for reuse by instantiateItem.
     */
    private List<View> mViewPool = new ArrayList<>();

    /**
     * The list is held by reference. getCount reads its current size and treats null as zero
     * pages.
     */
    private List<TiktokBean> mVideoBeans;

    public VideoPrevAdapter(List<TiktokBean> videoBeans) {
        this.mVideoBeans = videoBeans;
    }

    @Override
    public int getCount() {
        return mVideoBeans == null ? 0 : mVideoBeans.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Context context = container.getContext();

        //从缓存池拿出一个View
        View itemView = null;
        // Takes the first pooled view out of the pool so it is not handed to two pages.
        if (mViewPool.size() > 0) {
            itemView = mViewPool.get(0);
            mViewPool.remove(0);
        }

        ViewHolder viewHolder;
        if (itemView == null) {
            //没有多余的View，新建一个
            itemView = LayoutInflater.from(context).inflate(R.layout.item_tik_tok, container, false);
            viewHolder = new ViewHolder(itemView);
        } else {
            // Pooled views were created by this adapter, so their tag is the ViewHolder set in its
            // constructor.
            viewHolder = (ViewHolder) itemView.getTag();
        }
        //当前的视频资源地址
        TiktokBean bean = mVideoBeans.get(position);
        //预加载
        PreloadManager.getInstance(context).addPreloadTask(bean.videoDownloadUrl, position);
        //添加缩略图

        GlideApp.with(context).load(bean.videoDownloadUrl).placeholder(R.color.black).into(viewHolder.mThumb);

        // The right box is hidden on every page, including reused ones.
        viewHolder.rightBox.setVisibility(View.GONE);

        // Overwrites any index left from the view's earlier use with the bean index this page now
        // shows.
        viewHolder.mPosition = position;
        // The view itself is returned as the page key, and isViewFromObject matches it by
        // identity.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View itemView = (View) object;
        container.removeView(itemView);

        //移除预加载的任务
        TiktokBean bean = mVideoBeans.get(position);

        // position must still index mVideoBeans here, because the bean at that index gives the URL
        // whose preload task is removed.
        PreloadManager.getInstance(container.getContext()).removePreloadTask(bean.videoDownloadUrl);
        //缓存
        mViewPool.add(itemView);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    //缓存类
    public static class ViewHolder {

        public TikTokView mTikTokView;
        public FrameLayout mPlayerContainer;
        public ImageView mThumb;
        public View rightBox;
        public TextView mTitle;
        public int mPosition;

        /**
         * The title and thumbnail are looked up inside tiktok_View, while the player container and
         * right box are looked up in the whole item. The holder is then stored as the item's tag
         * for later reuse.
         */
        ViewHolder(View itemView) {
            mTikTokView = itemView.findViewById(R.id.tiktok_View);
            mTitle = mTikTokView.findViewById(R.id.tv_title);
            mThumb = mTikTokView.findViewById(R.id.iv_thumb);
            mPlayerContainer = itemView.findViewById(R.id.container);
            rightBox = itemView.findViewById(R.id.rightBox);
            itemView.setTag(this);
        }
    }
}
