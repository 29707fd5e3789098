/*
 * Shows local media records in a grid whose cell layout and content depend on the pub type:
 * pictures show the image and the identified species name, videos a cover and a duration, audio a
 * fixed cover and a duration. Each record is a map keyed by column name; setImages copies the list
 * and each holder reads its map by position. Selection state lives in an outside
 * ItemSelectionSupport, so bind only reads it, while a click with the boxes shown flips it before
 * the click listener is told.
 */
package com.dranono.android.kunappcollect.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dranono.android.kunappcollect.GlideApp;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.ui.view.SuperCheckBox;
import com.dranono.android.kunappcollect.utils.CommonUtils;
import com.dranono.android.kunappcollect.utils.DateUtil;
import com.dranono.android.kunappcollect.utils.ItemSelectionSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Grid of the local album rows (normalpic / resourceVideo / resourceAudio maps). While the check
 * boxes are shown a tap toggles the item in the ItemSelectionSupport before the click listener is
 * told.
 */
public class AblumImagePickerAdapter extends RecyclerView.Adapter<AblumImagePickerAdapter.SelectedPicViewHolder> {
    private Activity mContext;
    private LayoutInflater mInflater;
    private List<Map<String, Object>> mData;
    private ItemSelectionSupport mSelectionSupport;
    private OnRecyclerViewItemClickListener listener;
    private OnItemLongClickListener longClickListener;
    private boolean mIsShowBox = false;
    /**
     * Starts as pictures; it is read both in onCreateViewHolder and in bind.
     */
    private String mPubType = "图片";

    public AblumImagePickerAdapter(Activity context, List<Map<String, Object>> data, ItemSelectionSupport selectionSupport) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mSelectionSupport = selectionSupport;
        setImages(data);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setImages(List<Map<String, Object>> data) {
        // A copy, so later changes to the caller's list do not reach the grid until setImages is
        // called again.
        mData = new ArrayList<>(data);
        notifyDataSetChanged();
    }

    public List<Map<String, Object>> getImages() {
        return mData;
    }

    public void setShowBox(boolean isShowBox) {
        mIsShowBox = isShowBox;
        notifyDataSetChanged();
    }

    /**
     * 图片, 视频 or 音频: picks the item layout and what each cell shows.
     */
    public void setPubType(String pubType) {
        // A null falls back to pictures, and any text other than 视频 or 音频 also acts as pictures.
        mPubType = pubType == null ? "图片" : pubType;
    }

    @Override
    public SelectedPicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = R.layout.item_ablum_item;
        if (mPubType.equals("视频")) {
            layoutId = R.layout.item_video_mod;
        } else if (mPubType.equals("音频")) {
            layoutId = R.layout.item_audio_mod;
        }
        return new SelectedPicViewHolder(mInflater.inflate(layoutId, parent, false));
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

    /**
     * The name in entry 8 of the stored identify array ("name|latin"), shown as "latin  name".
     */
    private String getIdentifyName(Object identifyValue) {
        if (identifyValue == null || identifyValue.equals("")) {
            return "";
        }
        // The value is JSON array text; an array of fewer than nine entries shows no name.
        List<String> identify = CommonUtils.fromJsonArray((String) identifyValue, String.class);
        if (identify == null || identify.size() < 9 || identify.get(8) == null) {
            return "";
        }
        // For example 松鼠|Sciurus splits into [松鼠, Sciurus] and shows Sciurus  松鼠; |Sciurus shows
        // only Sciurus; 松鼠 or 松鼠| shows 松鼠, as split drops the trailing empty part.
        String[] name = identify.get(8).split("\\|");
        if (name.length > 1 && !name[1].equals("")) {
            return name[0].equals("") ? name[1] : name[1] + "  " + name[0];
        }
        return name.length > 0 ? name[0] : "";
    }

    /**
     * Turns a stored duration into seconds: above the threshold it counts as milliseconds and is
     * divided by 1000 with truncation, at or below it as seconds already. With threshold 21, 20
     * stays 20 and 15999 becomes 15; a missing or non-Integer value gives 0.
     */
    private int getDurationSeconds(Object durationValue, int msThreshold) {
        int duration = durationValue instanceof Integer ? (Integer) durationValue : 0;
        if (duration > msThreshold) {
            duration = duration / 1000;
        }
        return duration;
    }

    public class SelectedPicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private ImageView iv_img;
        private TextView tv_title;
        private View upLoadStatus;
        private View cb_checkWrap;
        private SuperCheckBox cb_check;

        /**
         * Position of the last bind, used by both click handlers; it is set again each time the
         * holder is rebound.
         */
        private int clickPosition;

        public SelectedPicViewHolder(View itemView) {
            super(itemView);
            iv_img = (ImageView) itemView.findViewById(R.id.iv_img);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            upLoadStatus = itemView.findViewById(R.id.upLoadStatus);
            cb_checkWrap = itemView.findViewById(R.id.cb_checkWrap);
            cb_check = (SuperCheckBox) itemView.findViewById(R.id.cb_check);
        }

        public void bind(int position) {
            clickPosition = position;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            // The check-box wrapper shares the cell's handler, so tapping either the box or the
            // cell toggles the item.
            cb_checkWrap.setOnClickListener(this);

            Map<String, Object> item = mData.get(position);

            cb_checkWrap.setVisibility(mIsShowBox ? View.VISIBLE : View.GONE);
            boolean isChecked = mSelectionSupport != null && mSelectionSupport.isItemChecked(position);
            cb_check.setChecked(isChecked);
            itemView.setActivated(isChecked);

            Object isSync = item.get("isSync");
            // The upload mark shows only when isSync is the Integer 1; a missing or other-typed
            // value hides it.
            upLoadStatus.setVisibility(isSync instanceof Integer && (Integer) isSync == 1 ? View.VISIBLE : View.GONE);

            Object picUrl;
            if (mPubType.equals("视频")) {
                String cover = (String) item.get("cover");
                // An empty or missing cover falls back to the video file itself, from which Glide
                // takes a frame.
                picUrl = (cover == null || cover.equals("")) ? item.get("filePath") : cover;
                tv_title.setText(DateUtil.formatSeconds(getDurationSeconds(item.get("duration"), 21)));
            } else if (mPubType.equals("音频")) {
                picUrl = R.drawable.htcover;
                // Audio uses 61 as its limit, so stored values up to 61 are read as seconds.
                tv_title.setText(DateUtil.formatSeconds(getDurationSeconds(item.get("duration"), 61)));
            } else {
                picUrl = item.get("picpath");
                tv_title.setText(getIdentifyName(item.get("identify")));
            }

            GlideApp.with(mContext)
                    .load(picUrl)
                    .error(R.color.grey_200)
                    .placeholder(R.color.grey_200)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(iv_img);
        }

        @Override
        public void onClick(View v) {
            if (mIsShowBox && mSelectionSupport != null) {
                // Toggles the selection before the listener runs, so the listener already sees the
                // new state.
                mSelectionSupport.setItemChecked(clickPosition, !mSelectionSupport.isItemChecked(clickPosition));
            }
            if (listener != null) {
                listener.onItemClick(v, clickPosition);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (longClickListener != null) {
                longClickListener.onItemLongClick(v, clickPosition);
                // Returning true consumes the long press so no click follows; without a listener
                // it returns false and the ordinary click still fires.
                return true;
            }
            return false;
        }
    }
}
