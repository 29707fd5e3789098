/*
 * Shows a reorderable list of CJHInfo items, each row with a text label and an edit icon. Pressing
 * a label and moving more than 100 ms after the press starts a drag through the ItemTouchHelper
 * given to the constructor. onItemMove, declared by OnItemMoveListener, reorders the backing list
 * and notifies the RecyclerView. Each holder swaps its label background when selected and when
 * finished, and on finish it also calls the drag listener. Taps on the edit icon go to the delete
 * listener with the holder's current adapter position.
 */
package com.dranono.android.kunappcollect.adapter;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.helper.OnDragVHListener;
import com.dranono.android.kunappcollect.helper.OnItemMoveListener;
import com.dranono.android.kunappcollect.listener.OnItemLongClickListener;
import com.dranono.android.kunappcollect.model.CJHInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 可拖拽排序列表的 Adapter
 *
 */
public class DragAdapter extends RecyclerView.Adapter<DragAdapter.DragViewHolder> implements OnItemMoveListener {

    private LayoutInflater mInflater;
    private OnItemLongClickListener longClickListener;
 
    /**列表项数据 */

    private List<CJHInfo> mItems;
    /**监听器对象 */
    private OnDragViewListener onDragViewListener;

    /**
     * Appends to the existing items rather than replacing them, and sends no change notification,
     * so new rows appear only after the caller notifies the adapter.
     */
    public void setDatas(List<CJHInfo> mList) {
        mItems.addAll(mList);
    }
    /**
     * Returns the live backing list, so changes made through it change the adapter's data
     * directly.
     */
    public List<CJHInfo> getDatas() {
        return mItems;
    }
     private ItemTouchHelper mItemTouchHelper;


    /**
     * Time of the last ACTION_DOWN. It is one field on the adapter, so every holder's touch
     * listener shares it.
     */
    private long startTime;
    private static final long SPACE_TIME=100;//设置长按多少毫秒后才能拖动，单位毫秒

    private OnDragViewDelListener onDragViewDelListener;

    /**
     * A non-null list is used as is, so the caller and the adapter share the same list. A null
     * list gives an empty one.
     */
    public DragAdapter(Context context, List<CJHInfo> mItems,ItemTouchHelper itemTouchHelper) {
        mInflater = LayoutInflater.from(context);
        this.mItemTouchHelper = itemTouchHelper;
        // 初始化需要的数据
      
        if (null == mItems) {
            this.mItems = new ArrayList<CJHInfo>();
        } else {
            this.mItems = mItems;
        }
    }

    @Override
    public DragViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_my_drag, parent, false);
        final DragViewHolder holder = new DragViewHolder(view);
        //长按事件直接消费掉
        holder.tv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;

            }
        });

        holder.tv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The masked action drops the pointer-index bits, so the cases below match for
                // multi-touch events too.
                int action = MotionEventCompat.getActionMasked(event);
                switch (action)
                {
                    case MotionEvent.ACTION_DOWN:
                        startTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Example: a press at t=1000 and a move at t=1050 gives 50, which is not
                        // over 100, so there is no drag. A move at t=1150 gives 150 and starts the
                        // drag. Every later move past the threshold calls startDrag again.
                        if (System.currentTimeMillis() - startTime > SPACE_TIME) {
                            mItemTouchHelper.startDrag(holder);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Resetting to 0 makes any stray move after release count as long past the
                        // threshold.
                        startTime = 0;
                        break;
                }
                // Returning false leaves the event unconsumed, so the label's own click and
                // long-click handling still run.
                return false;
            }
        });
        holder.img_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //该方法得到的是点击的位置，而不是缓存的位置
                int position = holder.getAdapterPosition();
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while an update is
                // pending, and the listener receives that value as is.
                if (onDragViewDelListener != null) {
                    onDragViewDelListener.onClick(position, v);
                }
            }
        });
        return holder;
    }
    @Override
    public void onBindViewHolder(final DragViewHolder holder, final int position) {
        holder.tv.setText(mItems.get(position).getRealText());
        // The tag carries the bound item, so code holding only the label view can reach its
        // CJHInfo.
        holder.tv.setTag(mItems.get(position));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Removes and then reinserts the item. Example: with [A,B,C], moving 0 to 2 removes A to give
     * [B,C], then inserts it at 2 to give [B,C,A]. notifyItemMoved animates the same move.
     */
    public void onItemMove(int fromPosition, int toPosition) {
        CJHInfo cjhInfo = mItems.get(fromPosition);
        mItems.remove(fromPosition);
        mItems.add(toPosition, cjhInfo);
        notifyItemMoved(fromPosition, toPosition);
    }




    /**
     * Receives selection and finish callbacks during a drag and shows the state by changing the
     * label background.
     */
    class DragViewHolder extends RecyclerView.ViewHolder implements OnDragVHListener {
        public ImageView img_edit;
        public TextView tv;

        public DragViewHolder(View itemView) {
            super(itemView);
            tv = (TextView) itemView.findViewById(R.id.tv);
            img_edit = (ImageView) itemView.findViewById(R.id.img_edit);
        }

        @Override
        public void onItemSelected() {
            tv.setBackgroundResource(R.drawable.bg_channel_p);
        }

        @Override
        public void onItemFinish() {
            // onDragViewListener is called without a null check, so it has to be set before any
            // drag finishes.
            onDragViewListener.onItemFinish();
            tv.setBackgroundResource(R.drawable.bg_channel);
        }
    }


    /**
     * 设置拖拽监听器
     *
     */
    public void setOnDragViewListener(OnDragViewListener onDragViewListener) {
        this.onDragViewListener = onDragViewListener;
    }

    public void setOnDragViewDelListener(OnDragViewDelListener onDragViewDelListener) {
        this.onDragViewDelListener = onDragViewDelListener;
    }


    public void setOnItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
        this.longClickListener = itemLongClickListener;
    }

    /**
     * Callback for drag state. Within this adapter, only onItemFinish is called, from the holder.
     */
    public interface OnDragViewListener {
        /**
         * 选中
         */
        void onItemSelected();

        /**
         * 结束
         */
        void onItemFinish();
    }
    /**
     * Callback for taps on a row's edit icon, given the adapter position and the tapped view.
     */
    public interface OnDragViewDelListener {
        //删除
        void onClick(int position, View view);
    }
}
