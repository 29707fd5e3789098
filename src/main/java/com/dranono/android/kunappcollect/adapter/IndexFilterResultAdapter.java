/*
 * Shows a list of Article rows in a RecyclerView, where any article titled "加载更多" or "没有更多了" is
 * drawn as a footer (a spinning wheel or an end-of-list text) instead of a content row.
 * getItemViewType returns 4 for those two titles and 2 otherwise, onCreateViewHolder inflates the
 * footer layout only for 4, and onBindViewHolder then chooses what to bind by the holder's class.
 * The constructor keeps the caller's list itself rather than a copy, so items the caller adds or
 * removes in that list show up after a notify. A row click calls the registered listener and then
 * opens FirstDetailActivity for that row's species id.
 */
package com.dranono.android.kunappcollect.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.dranono.android.kunappcollect.FirstDetailActivity;
import com.dranono.android.kunappcollect.GlideApp;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.entity.Article;
import com.dranono.android.kunappcollect.entity.SpeciesArticle;
import com.dranono.android.kunappcollect.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class IndexFilterResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    //添加数据源,item展示数据的子布局
    private List<Article> articleList;
    private LayoutInflater mInflater;
    private Context mcontext;
    private OnItemClickListener mClickListener;

    //  构造器：如果外面传进来的dataList为空，则初始化articleList，
    //  否则用dataList给它赋值，getItemCount()，onBindViewHolder()，getItemViewType()都需要它，
    //  如果它为空，在这些方法里必然会引起空指针
    public IndexFilterResultAdapter(Context context, List<Article> dataList) {
        mInflater = LayoutInflater.from(context);
        mcontext=context;
        if (dataList == null) {
            articleList = new ArrayList<>();
        } else {
            articleList = dataList;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the value 4 from getItemViewType gets the footer layout; 2 and any other value fall
        // through to the normal row layout.
        if (viewType == 4) {
            View footView = mInflater.inflate(R.layout.layout_recyclerview_footer, parent, false);
            return new FooterViewHolder(footView);
        }

        View contentView = mInflater.inflate(R.layout.item_filter_list, parent, false);
        return new NormalViewHolder(contentView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The article is read before the holder type is checked because the footer branch also
        // needs it: the footer state is decided from the title of its own list item.
        final Article article = articleList.get(position);
        if (holder instanceof FooterViewHolder) {
            final FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // Only the exact title "没有更多了" shows the end text and hides the wheel; "加载更多" shows
            // the spinning wheel and hides the text.
            if (article.getTitle().equals("没有更多了")) {
                footerViewHolder.nomoretips.setVisibility(View.VISIBLE);
                footerViewHolder.rcvLoadMore.setVisibility(View.GONE);

            } else {
                footerViewHolder.rcvLoadMore.setVisibility(View.VISIBLE);
                footerViewHolder.rcvLoadMore.spin();
                footerViewHolder.nomoretips.setVisibility(View.GONE);

            }
        } else if (holder instanceof NormalViewHolder) {
            final NormalViewHolder newHolder = (NormalViewHolder) holder;
            newHolder.tvTitle.setText(article.getTitle());
            newHolder.tvscientificname.setText(article.getScientificName());
            newHolder.tvcategory.setText(article.getCategory());
            newHolder.tvpic.setText(article.getPicNum());

            // The image is loaded without Glide's memory cache, and only the decoded resource is
            // cached on disk, so rebinding a row reads the picture back from disk.
            GlideApp
                    .with(newHolder.img.getContext())
                    .load(article.getimgResAddr())
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .centerCrop()
                    .into(newHolder.img);
            // The sign is kept on the holder because the click listener reads it when the click
            // happens, so it always gets the id of the article bound at that moment.
            newHolder.mBoundIntId = article.getSign();
            //条目被点击
            newHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read from the holder at click time rather than from the bind
                    // parameter, because items may have moved since binding; RecyclerView gives -1
                    // here if the holder is no longer bound.
                    final int position = holder.getAdapterPosition();
                    // If setOnItemClickListener was never called, a click does nothing, and the
                    // detail screen is not opened either.
                    if (mClickListener!=null){
                        mClickListener.onItemClick(position,v,holder);
                        Context context = v.getContext();
                        Intent intent = new Intent(context, FirstDetailActivity.class);
                        // Only the species id is put into the SpeciesArticle passed to the detail
                        // screen; putExtra accepts it only as a Serializable or Parcelable object.
                        SpeciesArticle sArticle=new SpeciesArticle();
                        sArticle.setSpeciesid(newHolder.mBoundIntId);
                        intent.putExtra("IndexResultIntentData",sArticle);
                        context.startActivity(intent);
                    }
                        }
            });

        }


    }

    @Override
    public int getItemCount() {
        return articleList.size();
    }

    //获取数据
    public Article getItem(int position){
        return articleList.get(position);
    }

    //设置点击条目的监听
    public void setOnItemClickListener(OnItemClickListener listener){
        this.mClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {

        Article article = articleList.get(position);
        // The row type depends on the title text alone, so a normal article whose title equals
        // either string would also be drawn as a footer.
        if (article.getTitle().equals("加载更多")||article.getTitle().equals("没有更多了")) {
            return 4;
        } else {
            return 2;
        }
    }

    class NormalViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle, tvscientificname, tvcategory, tvpic;
        private ImageView img;
        private String mBoundIntId;

        private NormalViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.item_search_tv_title);
            //启用加粗
            tvTitle.getPaint().setFakeBoldText(true);
            tvscientificname = itemView.findViewById(R.id.tv_scientificname);
            tvcategory = itemView.findViewById(R.id.tv_category);
            tvpic = itemView.findViewById(R.id.tv_pic);
            img = itemView.findViewById(R.id.item_search_iv_icon);


        }


    }

    /**
     * Holds the footer's wheel and "no more" text; onBindViewHolder shows exactly one of the two.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {

        private ProgressWheel rcvLoadMore;
        private TextView nomoretips;

        public FooterViewHolder(View itemView) {
            super(itemView);
            rcvLoadMore = (ProgressWheel) itemView.findViewById(R.id.rcv_load_more);
            nomoretips = (TextView) itemView.findViewById(R.id.nomoretips);

        }

    }

}
