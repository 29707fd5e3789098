/*
 * Shows picked images in a RecyclerView. While fewer than maxImgCount images are present, it adds
 * one trailing placeholder item that is drawn as an add button. setImages copies the list, appends
 * an empty ImageItem when there is room and records that in isAdded; getImages strips the
 * placeholder again. bind uses isAdded together with the last position to draw the button instead
 * of an image. Each image row shows status icons from its sync flag, collection id and track id.
 * Taps reach the registered listener with the image's position, or -1 for the add button.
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

public class ImageNewPickerAdapter extends RecyclerView.Adapter<ImageNewPickerAdapter.SelectedPicViewHolder> {
    private LayoutInflater mInflater;
    private List<ImageItem> mData;
    private OnRecyclerViewItemClickListener listener;
    //标记是否需要在末尾添加一个项用于显示添加按钮
    private boolean isAdded;
    //根据该标志位及maxImgCount判断是否需要隐藏数据源最后一项
    //注：标志位不能根据mData.size() < maxImgCount 来判断
    private int  maxImgCount;
    /**
     * Cast to Activity for every Glide call in bind, so the adapter has to be constructed with an
     * Activity context.
     */
    private Context mContext;


    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    public void setImages(List<ImageItem> data) {
        // Copying keeps the caller's list and this one apart, so appending the add item never
        // touches the caller's data. The size check that follows counts only the real images: with
        // maxImgCount 9 and 3 images there are 4 items; with 9 images no add item is appended.
        mData = new ArrayList<>(data);
        //只显示最大允许选择的图片数
        if (getItemCount() < maxImgCount ) {
            //手动添加最后一项：添加按钮
            mData.add(new ImageItem());
            isAdded = true;
        }else{
            isAdded = false;
        }
        notifyDataSetChanged();
    }

    /**
     * 数据源为全部的图片加上最后的添加按钮
     */
    public List<ImageItem> getImages() {
        // When the add item is present, a new list of all entries except the last is returned;
        // otherwise the internal list itself is returned.
        return isAdded ? new ArrayList<>(mData.subList(0,mData.size() -1)) : mData;
    }

    public ImageNewPickerAdapter(Context context, List<ImageItem> data, int maxImgCount) {
        mContext = context;
        // maxImgCount has to be assigned before setImages runs, because setImages compares the
        // image count against it.
        this.maxImgCount = maxImgCount;
        mInflater = LayoutInflater.from(context);
        setImages(data);
    }


    @Override
    public SelectedPicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // A limit of one uses a separate single-item layout, and bind picks a matching add icon
        // for that case.
        if (maxImgCount == 1){
            return new SelectedPicViewHolder(mInflater.inflate(R.layout.list_singleitem_image, parent, false));
        }else {
            return new SelectedPicViewHolder(mInflater.inflate(R.layout.item_newpic_item, parent, false));
        }

    }

    @Override
    public void onBindViewHolder(SelectedPicViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public interface OnRecyclerViewItemClickListener{
        void onItemClick(View view, int position);
    }

    public class SelectedPicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private ImageView iv_img;
        private ImageView upLoadStatus;
        private ImageView upLoadStatus2;
        private ImageView upLoadStatus3;

        private int clickPosition;


        public SelectedPicViewHolder(View itemView) {
            super(itemView);
            iv_img = (ImageView) itemView.findViewById(R.id.iv_img);
            upLoadStatus = (ImageView) itemView.findViewById(R.id.upLoadStatus);
            upLoadStatus2 = (ImageView) itemView.findViewById(R.id.upLoadStatus2);
            upLoadStatus3 = (ImageView) itemView.findViewById(R.id.upLoadStatus3);
        }

        public void bind(int position) {
            itemView.setOnClickListener(this);
            ImageItem item = mData.get(position);
            if (isAdded && position == getItemCount() - 1) {
                //最后一项显示添加按钮
                GlideApp.with((Activity) mContext).clear(iv_img);
                upLoadStatus.setVisibility(View.GONE);
                upLoadStatus2.setVisibility(View.GONE);
                upLoadStatus3.setVisibility(View.GONE);
                if (maxImgCount == 1){
                    iv_img.setImageResource(R.drawable.post_add_pic);
                }else {
                    iv_img.setImageResource(R.drawable.selector_image_add);
                }
                // A position of -1 tells the click listener that the add button, not an image, was
                // tapped.
                clickPosition = -1;
            } else {
                //1 已同步  0  未同步
                if (item.getIsSync() == 1){
                    upLoadStatus.setVisibility(View.VISIBLE);
                }else{
                    upLoadStatus.setVisibility(View.GONE);
                }

                // The three status icons are independent: sync flag 1 shows upLoadStatus, a
                // nonzero collection id shows upLoadStatus3 and a nonzero track id shows
                // upLoadStatus2.
                if (item.getColl_id() != 0){
                    upLoadStatus3.setVisibility(View.VISIBLE);
                }else{
                    upLoadStatus3.setVisibility(View.GONE);
                }
                if (item.getTrack_id() != 0){
                    upLoadStatus2.setVisibility(View.VISIBLE);
                }else {
                    upLoadStatus2.setVisibility(View.GONE);
                }


                // Falls back to a loading drawable when FileUtil.fileExists reports no file at the
                // path; the decoded resource is kept in Glide's disk cache.
                GlideApp.with((Activity) mContext)
                        .load( FileUtil.fileExists(item.path) ? item.path : R.drawable.content_loading_large2)//设置图片路径
                        .error(R.color.grey_200)
                        .placeholder(R.color.grey_200)
                        .skipMemoryCache(false) //是否跳过内存缓存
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
    }
}
