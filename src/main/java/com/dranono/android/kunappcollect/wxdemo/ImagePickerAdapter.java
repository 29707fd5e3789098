/*
 * Holds a copy of the picked images and, while withAddCell is true and fewer than maxImgCount
 * images are held, appends an empty ImageItem that binds as the add cell. isAdded records whether
 * that placeholder is last in mData, so getImages can leave it out and bind can draw it.
 * Subclasses change both the add cell and the image source by overriding withAddCell and source.
 */
package com.dranono.android.kunappcollect.wxdemo;

import android.app.Activity;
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
 * Grid of picked images followed by an "add" cell while fewer than maxImgCount are held. A tap on
 * an image reports its position, a tap on the add cell reports -1.
 */
public class ImagePickerAdapter extends RecyclerView.Adapter<ImagePickerAdapter.SelectedPicViewHolder> {

    private int maxImgCount;
    private Activity mContext;
    private List<ImageItem> mData;
    private LayoutInflater mInflater;
    private OnRecyclerViewItemClickListener listener;
    /**
     * True exactly when the last item of mData is the add-cell placeholder.
     */
    private boolean isAdded;

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    public void setImages(List<ImageItem> data) {
        // A copy is taken so that appending the placeholder never changes the caller's list.
        mData = data == null ? new ArrayList<ImageItem>() : new ArrayList<>(data);
        // getItemCount is still the image count at this point. With maxImgCount 9, eight images
        // give nine cells including the add cell, while nine images give nine cells and no add
        // cell.
        if (withAddCell() && getItemCount() < maxImgCount) {
            mData.add(new ImageItem());
            isAdded = true;
        } else {
            isAdded = false;
        }
        notifyDataSetChanged();
    }

    public List<ImageItem> getImages() {
        if (isAdded) {
            // Drops the trailing placeholder. The result is a new list, so callers cannot change
            // the adapter's data through it.
            return new ArrayList<>(mData.subList(0, mData.size() - 1));
        }
        return new ArrayList<>(mData);
    }

    public ImagePickerAdapter(Activity mContext, List<ImageItem> data, int maxImgCount) {
        this.mContext = mContext;
        this.maxImgCount = maxImgCount;
        this.mInflater = LayoutInflater.from(mContext);
        setImages(data);
    }

    /** Whether an "add" cell follows the images while fewer than maxImgCount are held. */
    protected boolean withAddCell() {
        return true;
    }

    /** What the cell of this image shows: the file, or the loading picture once the file is gone. */
    protected Object source(ImageItem item) {
        // Loading the fallback drawable keeps a cell visible after its file was deleted.
        return FileUtil.fileExists(item.path) ? item.path : R.drawable.content_loading_large2;
    }

    @Override
    public SelectedPicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SelectedPicViewHolder(mInflater.inflate(R.layout.list_item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(SelectedPicViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class SelectedPicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView iv_img;
        private int clickPosition;

        public SelectedPicViewHolder(View itemView) {
            super(itemView);
            iv_img = (ImageView) itemView.findViewById(R.id.iv_img);
        }

        public void bind(int position) {
            // The listener is set on every bind, and the click position is fixed at bind time, so
            // a recycled holder reports its newest position.
            itemView.setOnClickListener(this);
            // Only the last cell, and only when the placeholder was appended, is the add cell. It
            // reports -1 so callers can tell it from image positions 0 and up.
            if (isAdded && position == getItemCount() - 1) {
                iv_img.setImageResource(R.drawable.selector_image_add);
                clickPosition = -1;
            } else {
                ImageItem item = mData.get(position);
                // Grey shows while loading and on error. The transformed image is kept in the disk
                // cache.
                GlideApp.with(mContext)
                        .load(source(item))
                        .error(R.color.grey_200)
                        .placeholder(R.color.grey_200)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .centerCrop()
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
    }
}
