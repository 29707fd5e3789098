/*
 * Recycler adapter for a strip of recorded audio clips, capped at maxImgCount rows. setImages
 * copies the given clips and, while there is room, appends a blank AudioItem that acts as the add
 * button. getItemViewType and getImages both rely on isAdded to tell that trailing placeholder
 * apart from real clips. Normal rows show an upload mark, the duration, a cover thumbnail and a
 * delete button. Taps on rows, delete buttons and the add row are forwarded to the listeners
 * registered through the setters.
 */
package com.dranono.android.kunappcollect.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.dranono.android.kunappcollect.GlideApp;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.model.AudioItem;
import com.dranono.android.kunappcollect.ui.view.SuperCheckBox;
import com.dranono.android.kunappcollect.utils.DateUtil;
import com.dranono.android.kunappcollect.utils.DensityUtil;
import com.dranono.android.kunappcollect.utils.FileUtil;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class AudioModAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<AudioItem> mData;
    /**
     * True while the last entry of mData is the placeholder add item rather than a real clip.
     */
    private boolean isAdded;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Upper bound on rows, including the placeholder. With maxImgCount 3, two clips give three
     * rows ending in the add button, and three clips give three rows with no add button.
     */
    private int maxImgCount;

    public static final int TYPE_ADD = 1;
    public static final int TYPE_NORMAL = 2;

    private OnRecyclerViewAddItemClickListener addlistener;
    private OnRecyclerViewNormalItemClickListener Normallistener;
    private OnRecyclerViewNormalItemDelClickListener NormalItemDellistener;
    private OnNormalItemLongClickListener mNormalLongClickListener;

    public void setOnAddItemClickListener(OnRecyclerViewAddItemClickListener listener) {
        this.addlistener = listener;
    }

    public void setOnItemClickListener(OnRecyclerViewNormalItemClickListener listener) {
        this.Normallistener= listener;
    }
    public void setOnItemLongClickListener(OnNormalItemLongClickListener listener) {
        this.mNormalLongClickListener = listener;
    }
    public void setOnItemDelClickListener(OnRecyclerViewNormalItemDelClickListener listener) {
        this.NormalItemDellistener = listener;
    }
    /**
     * getItemCount() here measures the fresh copy before the placeholder is added, so the
     * comparison counts real clips only. Each call discards the previous list and its placeholder.
     */
    public void setImages(List<AudioItem> images) {
        mData =new ArrayList<>(images);
        if (getItemCount() < maxImgCount) {
            mData.add(new AudioItem());
            isAdded = true;
        } else {
            isAdded = false;
        }
        notifyDataSetChanged();
    }


    /**
     * Strips the placeholder by copying all but the last entry. Without a placeholder, the
     * internal list itself is returned, so changes to it alter the adapter's data.
     */
    public List<AudioItem> getImages() {
        if (isAdded) {
            return new ArrayList<>(mData.subList(0, mData.size() - 1));
        } else {
            return mData;
        }
    }

    public AudioModAdapter(Context context, List<AudioItem> images, int maxImgCount) {
        this.mContext = context;
        this.maxImgCount = maxImgCount;
        this.mInflater = LayoutInflater.from(mContext);
        // maxImgCount is assigned first because setImages compares against it; with a value of 0
        // the placeholder is never added.
        setImages(images);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position can be the add row, and only while a placeholder exists.
        if (isAdded && position == getItemCount() - 1) {
            return TYPE_ADD;
        }
        return TYPE_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than TYPE_NORMAL gets the add layout.
        if (viewType != TYPE_NORMAL) {
            View itemView = mInflater.inflate(R.layout.item_video_add, parent, false);
            return new AddViewHolder(itemView);
        }else {
            View itemView = mInflater.inflate(R.layout.item_audio_mod, parent, false);
            return new NormalViewHolder(itemView);
        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The two instanceof checks are independent, and a holder matches at most one of them.
        if (holder instanceof AddViewHolder) {
            ((AddViewHolder) holder).iv_img.setImageResource(R.drawable.addaudios);
        } if (holder instanceof  NormalViewHolder) {
            NormalViewHolder mholder = (NormalViewHolder) holder;
            AudioItem audioItem = mData.get(position);
            //是否上传成功
            if(audioItem.getIsSync()==1){
                // An isSync of 1 shows the uploaded mark. Any other value hides it, which also
                // clears a mark left over from a recycled row.
                mholder.upLoadStatus.setVisibility(View.VISIBLE);
            }else{
                mholder.upLoadStatus.setVisibility(View.GONE);
            }
            long duration1 = audioItem.duration;
            // Values above 61 are taken as milliseconds and converted to seconds, and smaller ones
            // are taken as seconds already. For example, 90000 becomes 90 and 45 stays 45; integer
            // division drops the remainder, so 90999 also becomes 90.
            if(duration1>61){//单位为毫秒
                duration1=duration1/1000;
            }
            //时间长度显示
            mholder.tv_title.setText(DateUtil.formatSeconds(duration1));
            //模式删除状态（不设置选择按钮）
            mholder.superCheckBox.setVisibility(View.GONE);
            //显示删除按钮
            mholder.delBtn.setVisibility(View.VISIBLE);
            // The listener captures the bind-time position, which no longer matches if items move
            // without the row being rebound.
            mholder.delBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (NormalItemDellistener != null) {
                        NormalItemDellistener.onItemDelClick( view,position);
                    }
                }
            });
            //显示封面图片
            MultiTransformation multi = new MultiTransformation<>(new CenterCrop(), new RoundedCornersTransformation(DensityUtil.dp2px(2), 0, RoundedCornersTransformation.CornerType.ALL));
            // The cover is a fixed drawable: htcover when the clip's file exists on disk,
            // no_photo_thumb otherwise.
            int id= FileUtil.fileExists(audioItem.filePath)?(R.drawable.htcover):(R.drawable.no_photo_thumb);
            // mContext is cast to Activity here, so the adapter needs an Activity context. The
            // transparent color is shown both while loading and on error.
            GlideApp.with((Activity)mContext ).load(id).error(R.color.transparent).apply(RequestOptions.bitmapTransform(multi)).placeholder(R.color.transparent).diskCacheStrategy(DiskCacheStrategy.ALL).into(mholder.iv_img);
            // 设置单击监听器，此处是播放按钮事件
            mholder.itemView.setOnClickListener(new View.OnClickListener() {
                     @Override
                        public void onClick(View view) {
                            if (Normallistener != null) {
                                Normallistener.onItemClick(view, position);
                            }
                        }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    /**
     * The whole add row is clickable through this holder's onClick, which passes clickPosition to
     * addlistener when one is set.
     */
    public class AddViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private ImageView iv_img;
        private int clickPosition;

        public AddViewHolder(View itemView) {
            super(itemView);
            iv_img = (ImageView) itemView.findViewById(R.id.iv_img);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            clickPosition = -1;
        }

        @Override
        public void onClick(View view) {
            if (addlistener != null) {
                addlistener.onItemClick(view, clickPosition);
            }
        }
    }

    public class NormalViewHolder extends RecyclerView.ViewHolder{
        private ImageView iv_img,upLoadStatus;
        private TextView  tv_title;
        private View delBtn;
        /**
         * The check box is hidden on every bind in this adapter.
         */
        private SuperCheckBox superCheckBox;
        private int clickPosition;
        public NormalViewHolder(View itemView) {
            super(itemView);
            iv_img = (ImageView) itemView.findViewById(R.id.iv_img);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            delBtn = itemView.findViewById(R.id.delWrap);
            upLoadStatus= (ImageView) itemView.findViewById(R.id.upLoadStatus);
            superCheckBox = (SuperCheckBox) itemView.findViewById(R.id.cb_check);

        }
    }
    public interface OnRecyclerViewAddItemClickListener {
        void onItemClick(View view, int position);
    }
    public interface OnRecyclerViewNormalItemClickListener {
        void onItemClick(View view, int position);
    }
    public interface OnNormalItemLongClickListener {
        void onItemLongClick(View view, int position);
    }
    public interface OnRecyclerViewNormalItemDelClickListener {
        void onItemDelClick(View view, int position);
    }
}
