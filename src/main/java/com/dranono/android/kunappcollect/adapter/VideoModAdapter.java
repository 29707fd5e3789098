/*
 * Lists video items as thumbnails in a RecyclerView. While fewer than maxImgCount videos are held,
 * one extra add tile sits at the end. setImages copies the given list, appends a placeholder
 * VideoItem for that tile when there is room, and records this in isAdded. getItemViewType and
 * getImages both rely on that flag to tell the placeholder apart from real videos. Normal rows
 * show a spinner and 处理中 until an item is compressed, then its duration, and they pass item and
 * delete taps with their position to the listeners set through the setters.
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
import com.pnikosis.materialishprogress.ProgressWheel;
import com.dranono.android.kunappcollect.GlideApp;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.model.VideoItem;
import com.dranono.android.kunappcollect.ui.view.SuperCheckBox;
import com.dranono.android.kunappcollect.utils.DateUtil;
import com.dranono.android.kunappcollect.utils.DensityUtil;
import com.dranono.android.kunappcollect.utils.FileUtil;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class VideoModAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Values returned by getItemViewType. onCreateViewHolder inflates item_video_mod for
     * TYPE_NORMAL and item_video_add for anything else.
     */
    public static final int TYPE_ADD = 1;
    public static final int TYPE_NORMAL = 2;
    private LayoutInflater mInflater;
    private Context mContext;
    private List<VideoItem> mData;

    private int maxImgCount; //最大选择图片数
    /**
     * True while the last element of mData is the placeholder added by setImages. It must be
     * updated whenever mData is rebuilt.
     */
    private boolean isAdded;
    /**
     * The add, item and delete listeners are null-checked before each call, so an unset listener
     * turns its tap into a no-op.
     */
    private OnRecyclerViewAddItemClickListener addlistener;
    private OnRecyclerViewNormalItemClickListener Normallistener;
    private OnNormalItemLongClickListener mNormalLongClickListener;
    private OnRecyclerViewNormalItemDelClickListener NormalItemDellistener;


    public void setOnAddItemClickListener(
            OnRecyclerViewAddItemClickListener addlistener) {
        this.addlistener = addlistener;
    }

    public void setOnItemClickListener(
            OnRecyclerViewNormalItemClickListener listener) {
        this.Normallistener = listener;
    }

    public void setOnItemLongClickListener(
            OnNormalItemLongClickListener listener) {
        this.mNormalLongClickListener = listener;
    }

    public void setOnItemDelClickListener(
            OnRecyclerViewNormalItemDelClickListener listener) {
        this.NormalItemDellistener = listener;
    }

    /**
     * imgs must not be null. With maxImgCount 9, three videos give four rows (the videos plus the
     * add tile), while nine videos give nine rows and no tile.
     */
    public void setImages(List<VideoItem> imgs) {
        this.mData = new ArrayList<>(imgs);
        //所有的图片-imgs的数目 小于 最大数目 时
        if(getItemCount() < maxImgCount){
            //添加一个图片用来做添加按钮的展示
            this.mData.add(new VideoItem());
            isAdded = true;
        }else{
            isAdded = false;
        }
        notifyDataSetChanged();
    }

    /**
     * When the tile is present, this returns a new list without the last element. Otherwise it
     * returns mData itself, so changes to the result change the adapter's rows.
     */
    public List<VideoItem> getImages() {
        if(isAdded){
            //减一是因为上面添加了一个按钮图片
            return new ArrayList<>(mData.subList(0,mData.size()-1));
        }else{
            return mData;
        }
    }

    /**
     * maxImgCount must be set before setImages runs, because setImages compares against it. With
     * the default of 0, the count is never below it and the add tile would never be appended.
     */
    public VideoModAdapter(Context mContext, List<VideoItem> imgList, int maxImgCount) {
        this.mContext = mContext;
        this.maxImgCount = maxImgCount;
        mInflater = LayoutInflater.from(mContext);
        setImages(imgList);//用来初始化图片数据
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position can be the add tile. For example, four rows with the tile give
        // TYPE_NORMAL for positions 0 to 2 and TYPE_ADD for 3.
        if (isAdded) {
            return position == getItemCount() - 1 ? TYPE_ADD : TYPE_NORMAL;
        } else {
            return TYPE_NORMAL;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_NORMAL) {
            return new NormalViewHolder(mInflater.inflate(R.layout.item_video_mod, parent, false));
        }
        return new AddViewHolder(mInflater.inflate(R.layout.item_video_add, parent, false));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        //判断如果是非添加按钮就给图片赋值
        if (holder instanceof NormalViewHolder) {
            // The trailing tile binds as an AddViewHolder and skips this branch, so position here
            // always indexes a real video in mData.
            NormalViewHolder hd = ((NormalViewHolder) holder);

            VideoItem videoItem = mData.get(position);

            // An isSync of 1 shows the upload badge. Both branches are needed because holders are
            // recycled.
            if (videoItem.getIsSync() == 1){
                hd.upLoadStatus.setVisibility(View.VISIBLE);
            }else{
                hd.upLoadStatus.setVisibility(View.GONE);
            }

            hd.superCheckBox.setVisibility(View.GONE);


            // Compressed items stop and hide the spinner and show their duration. Other items show
            // the spinner with 处理中 instead.
            if (videoItem.isCompressed){
                hd.iv_img_icon.setVisibility(View.VISIBLE);
                hd.rcv_load_more.stopSpinning();
                hd.rcv_load_more.setVisibility(View.INVISIBLE);

                long mSeconds = videoItem.duration;
                // Durations above 21 are divided by 1000 before formatting, so 65500 becomes 65,
                // while 20 is formatted as is.
                if(mSeconds>21) mSeconds = mSeconds/1000;

                hd.tv_title.setText(DateUtil.formatSeconds(mSeconds));

            }else{
                hd.iv_img_icon.setVisibility(View.GONE);
                hd.rcv_load_more.setVisibility(View.VISIBLE);
                hd.rcv_load_more.spin();

                hd.tv_title.setText("处理中");

            }

            hd.delBtn.setVisibility(View.VISIBLE);
            // Both click handlers capture the position of this bind, so listeners receive the row
            // index as it was when the row was last bound.
            hd.delBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NormalItemDellistener != null) {
                        NormalItemDellistener.onItemDelClick(v, position);
                    }
                }
            });

            MultiTransformation multi = new MultiTransformation(new CenterCrop(),
                    new RoundedCornersTransformation(DensityUtil.dp2px(2), 0, RoundedCornersTransformation.CornerType.ALL));

            // mContext must be an Activity for this cast. When no file exists at filePath, the
            // color resource is loaded instead. Center-crop runs first, then corners are rounded
            // by 2 dp.
            GlideApp
                    .with((Activity) mContext)
                    .load(FileUtil.fileExists(videoItem.filePath) ? videoItem.filePath : R.color.color_232323)
                    .error(R.color.transparent)
                    .apply(RequestOptions.bitmapTransform(multi))
                    .placeholder(R.color.color_232323)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE) // 缓存策略
                    .into(hd.iv_img);

            hd.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Normallistener != null) {
                        Normallistener.onItemClick(v, position);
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
     * The add tile sets its own click listener at construction. A tap passes clickPosition to the
     * add listener, and that value is 0 until bind sets it to -1.
     */
    public class AddViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private int clickPosition;

        public AddViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        public void bind(int pos) {
            this.clickPosition = -1;
        }

        @Override
        public void onClick(View v) {
            if (addlistener != null) {
                addlistener.onItemClick(v, clickPosition);
            }
        }

    }

    public class NormalViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_img;
        private ImageView upLoadStatus;
        private TextView tv_title;
        private ImageView iv_img_icon;
        private ProgressWheel rcv_load_more;
        private View delBtn;
        private SuperCheckBox superCheckBox;
        private int clickPosition;

        public NormalViewHolder(View itemView) {
            super(itemView);
            iv_img = (ImageView) itemView.findViewById(R.id.iv_img);
            tv_title = itemView.findViewById(R.id.tv_title);
            delBtn = itemView.findViewById(R.id.delWrap);
            upLoadStatus = itemView.findViewById(R.id.upLoadStatus);
            rcv_load_more = itemView.findViewById(R.id.rcv_load_more);
            iv_img_icon = itemView.findViewById(R.id.iv_img_icon);
            superCheckBox = itemView.findViewById(R.id.cb_check);

        }


    }

    /**
     * Receives the tapped add tile and the holder's clickPosition, not a data index.
     */
    public interface OnRecyclerViewAddItemClickListener {
        void onItemClick(View v, int position);
    }

    public interface OnRecyclerViewNormalItemClickListener {
        void onItemClick(View v, int position);
    }

    public interface OnNormalItemLongClickListener {
        void onItemLongClick(View v, int position);
    }

    /**
     * Called from a normal row's delete button with that row's bound position.
     */
    public interface OnRecyclerViewNormalItemDelClickListener {
        void onItemDelClick(View v, int position);
    }

}
