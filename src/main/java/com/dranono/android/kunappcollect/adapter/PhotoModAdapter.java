/*
 * Keeps mData as a copy of the images plus, when there is room, one trailing blank ImageItem that
 * stands for the add tile, and isAdded records whether that tile is there. Each holder stores in
 * clickPosition the position it last bound, or -1 for the add tile, and its click and long-click
 * handlers pass that value to the listeners set here. Call setImages to change the set and
 * getImages to read it back without the tile.
 */
package com.dranono.android.kunappcollect.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dranono.android.kunappcollect.GlideApp;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.model.ImageItem;
import com.dranono.android.kunappcollect.utils.FileUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Photo grid of a record: the chosen images, then an add tile while fewer than maxImgCount are
 * set. A tap on the add tile reports position -1; a long press marks a photo for recognition.
 */
public class PhotoModAdapter extends RecyclerView.Adapter<PhotoModAdapter.SelectedPicViewHolder> {
    private LayoutInflater mInflater;
    private List<ImageItem> mData;
    private OnRecyclerViewItemClickListener listener;
    private OnItemLongClickListener longClickListener;
    private boolean isAdded;
    /**
     * Image limit; once the list holds this many or more, no add tile is shown.
     */
    private int maxImgCount;
    private Context mContext;

    public PhotoModAdapter(Context context, List<ImageItem> data, int maxImgCount) {
        mContext = context;
        this.maxImgCount = maxImgCount;
        mInflater = LayoutInflater.from(context);
        setImages(data);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setImages(List<ImageItem> data) {
        mData = new ArrayList<>(data);
        // The size is checked before the blank item is added: with maxImgCount 9, three images
        // give four cells and isAdded true, while nine images give nine cells and no tile.
        if (getItemCount() < maxImgCount) {
            mData.add(new ImageItem());
            isAdded = true;
        } else {
            isAdded = false;
        }
        notifyDataSetChanged();
    }

    public List<ImageItem> getImages() {
        // Leaves out the trailing blank item, so with four cells the caller gets the three real
        // images.
        return isAdded ? new ArrayList<>(mData.subList(0, mData.size() - 1)) : mData;
    }

    @Override
    public SelectedPicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SelectedPicViewHolder(mInflater.inflate(R.layout.item_photo_mod, parent, false));
    }

    @Override
    public void onBindViewHolder(SelectedPicViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public class SelectedPicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private ImageView iv_img;
        private ImageView upLoadStatus;
        private View selectedFrame;
        private int clickPosition;

        public SelectedPicViewHolder(View itemView) {
            super(itemView);
            iv_img = (ImageView) itemView.findViewById(R.id.iv_img);
            upLoadStatus = (ImageView) itemView.findViewById(R.id.upLoadStatus);
            selectedFrame = itemView.findViewById(R.id.selectedFrame);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void bind(int position) {
            ImageItem item = mData.get(position);
            // The last cell is the add tile only when isAdded is set; otherwise every cell is a
            // real image.
            if (isAdded && position == getItemCount() - 1) {
                upLoadStatus.setVisibility(View.GONE);
                selectedFrame.setVisibility(View.GONE);
                // mContext must be an Activity here or the cast throws; clearing Glide on the view
                // cancels a load left from a recycled image cell so it cannot replace the add
                // icon.
                GlideApp.with((Activity) mContext).clear(iv_img);
                iv_img.setImageResource(R.drawable.selector_image_add);
                clickPosition = -1;
            } else {
                // The status icon shows when isSync is 1, and the frame when the image is
                // selected.
                upLoadStatus.setVisibility(item.getIsSync() == 1 ? View.VISIBLE : View.GONE);
                selectedFrame.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);

                Object source;
                // A path containing http is loaded as a remote URL; a local path whose file is
                // gone shows the loading drawable instead.
                if (item.path != null && item.path.contains("http")) {
                    source = item.path;
                } else {
                    source = FileUtil.fileExists(item.path) ? item.path : R.drawable.content_loading_large2;
                }
                GlideApp.with((Activity) mContext)
                        .load(source)
                        .error(R.color.grey_200)
                        .placeholder(R.color.grey_200)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .into(iv_img);
                clickPosition = position;
            }
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, clickPosition);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // The add tile, or a missing listener, leaves the long press unconsumed.
            if (clickPosition == -1 || longClickListener == null) {
                return false;
            }
            longClickListener.onItemLongClick(v, clickPosition);
            return true;
        }
    }
}
