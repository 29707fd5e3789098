/*
 * Feeds a ViewPager with one page per TiktokBean, reusing removed pages through a pool and keeping
 * a preload task registered for each page that is alive. instantiateItem takes a pooled view, or
 * inflates one and stores a ViewHolder as its tag. It then binds the bean and registers the video
 * address with PreloadManager. destroyItem detaches the view, drops that preload task and puts the
 * view back in the pool. Taps on the heart and the comment button go, with the page's position, to
 * the listener given to setmOnItemChildElementClickListener.
 */
package com.dranono.android.kunappcollect.utils.videoUtils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.dranono.android.kunappcollect.GlideApp;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态视频详情的竖向翻页：每页一个视频（封面、标题、作者、地点），右侧点赞和评论按钮。
 * 页面视图放入缓存池复用，并为每页登记预加载任务。
 */
public class Tiktok2Adapter extends PagerAdapter {

    public interface OnItemChildElementClickListener {
        void onItemChildElementClick(int position, View view, ViewHolder viewHolder);
    }

    /**
     * Detached page views waiting for reuse. Each keeps its ViewHolder as its tag, so a reused
     * view skips the view lookups.
     */
    private List<View> mViewPool = new ArrayList<>();

    private List<TiktokBean> mVideoBeans;

    private OnItemChildElementClickListener mOnItemChildElementClickListener;

    public Tiktok2Adapter(List<TiktokBean> videoBeans) {
        this.mVideoBeans = videoBeans;
    }

    public void setmOnItemChildElementClickListener(OnItemChildElementClickListener onItemChildElementClickListener) {
        this.mOnItemChildElementClickListener = onItemChildElementClickListener;
    }

    @Override
    public int getCount() {
        return mVideoBeans == null ? 0 : mVideoBeans.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Context context = container.getContext();

        View itemView = null;
        // The pool fills only in destroyItem, so the first pages are always inflated.
        if (mViewPool.size() > 0) {
            itemView = mViewPool.get(0);
            mViewPool.remove(0);
        }

        final ViewHolder viewHolder;
        if (itemView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.item_tik_tok2, container, false);
            viewHolder = new ViewHolder(itemView);
        } else {
            viewHolder = (ViewHolder) itemView.getTag();
        }

        TiktokBean bean = mVideoBeans.get(position);
        // Registered by position here and removed by address in destroyItem.
        PreloadManager.getInstance(context).addPreloadTask(bean.videoDownloadUrl, position);

        GlideApp.with(context).load(bean.coverImgUrl + "!1280wobless").placeholder(R.color.black).into(viewHolder.mThumb);
        GlideApp.with(context).load(bean.authorImgUrl)
                .apply(new RequestOptions().placeholder(R.drawable.template_author_default_avatar).circleCrop())
                .into(viewHolder.authorAvatar);

        viewHolder.mTitle.setText(bean.title);
        // A null or empty title hides the title view instead of leaving a blank line.
        viewHolder.mTitle.setVisibility(bean.title == null || bean.title.equals("") ? View.GONE : View.VISIBLE);
        viewHolder.authorName.setText("@" + bean.authorName);
        // For example, with createTime 0 and a location, the text is the location alone. With
        // both, it is the time-ago text, two spaces, then the location.
        String info = bean.createTime > 0 ? DateUtil.getTimeAgo(bean.createTime) : "";
        if (bean.location != null && !bean.location.equals("")) {
            info = info.equals("") ? bean.location : info + "  " + bean.location;
        }
        viewHolder.locationText.setText(info);

        // like_status 1 shows the pressed heart, any other value the plain one. The resource id is
        // also kept as the icon's tag, so a click handler can read which heart is shown.
        int heartRes = bean.like_status == 1 ? R.drawable.heart_press : R.drawable.heart;
        viewHolder.heartIcon.setImageResource(heartRes);
        viewHolder.heartIcon.setTag(heartRes);
        viewHolder.heartNum.setText("" + bean.likeCount);
        viewHolder.comNum.setText("" + bean.comCount);

        // Both the listener field and viewHolder.mPosition are read at click time. A listener set
        // later still works, and a reused view reports the position it was bound to last.
        View.OnClickListener childClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemChildElementClickListener != null) {
                    mOnItemChildElementClickListener.onItemChildElementClick(viewHolder.mPosition, v, viewHolder);
                }
            }
        };
        viewHolder.heartIcon.setOnClickListener(childClickListener);
        viewHolder.comBtn.setOnClickListener(childClickListener);

        // Stored on the holder so clicks on a reused view report this page, not the one it showed
        // before.
        viewHolder.mPosition = position;
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View itemView = (View) object;
        container.removeView(itemView);

        // The list may have shrunk since the page was created. The bounds check avoids an
        // IndexOutOfBoundsException, and in that case no preload task is removed.
        if (position < mVideoBeans.size()) {
            TiktokBean bean = mVideoBeans.get(position);
            PreloadManager.getInstance(container.getContext()).removePreloadTask(bean.videoDownloadUrl);
        }
        mViewPool.add(itemView);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as its key, so identity is the match.
        return view == object;
    }

    public static class ViewHolder {

        public int mPosition;
        public TikTokView mTikTokView;
        public FrameLayout mPlayerContainer;
        public ImageView mThumb;
        public TextView mTitle;
        public ImageView authorAvatar;
        public TextView authorName;
        public TextView locationText;
        public ImageView heartIcon;
        public TextView heartNum;
        public View comBtn;
        public TextView comNum;

        /**
         * The cover is looked up inside the TikTokView, by the same id that TikTokView hides and
         * shows by play state.
         */
        ViewHolder(View itemView) {
            mTikTokView = itemView.findViewById(R.id.tiktok_View);
            mThumb = mTikTokView.findViewById(R.id.iv_thumb);
            mTitle = itemView.findViewById(R.id.tv_title);
            mPlayerContainer = itemView.findViewById(R.id.container);
            authorAvatar = itemView.findViewById(R.id.authorAvatar);
            authorName = itemView.findViewById(R.id.authorName);
            locationText = itemView.findViewById(R.id.locationText);
            heartIcon = itemView.findViewById(R.id.heartIcon);
            heartNum = itemView.findViewById(R.id.heartNum);
            comBtn = itemView.findViewById(R.id.comBtn);
            comNum = itemView.findViewById(R.id.comNum);
            itemView.setTag(this);
        }
    }
}
