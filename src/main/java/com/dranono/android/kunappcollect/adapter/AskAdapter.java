/*
 * Recycler adapter for a question feed of Article rows. Each row shows an avatar, question, name,
 * description and time, plus a reply list, a tag flow and a nine-cell image grid. The constructor
 * builds the reply adapter and tag adapter once from fixed sample data, and onBindViewHolder
 * attaches those same two adapters to every row while building a fresh grid adapter from
 * mImgResUrl. Row data are replaced through setDatas. Row taps go out through OnItemClickListener
 * and reply taps through AttentionClickListener, and a reply tap while not logged in opens
 * LoginActivity instead.
 */
package com.dranono.android.kunappcollect.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranono.android.kunappcollect.GlideApp;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.entity.Article;
import com.dranono.android.kunappcollect.flowlayout.FlowLayout;
import com.dranono.android.kunappcollect.flowlayout.TagAdapter;
import com.dranono.android.kunappcollect.flowlayout.TagFlowLayout;
import com.dranono.android.kunappcollect.listener.OnItemClickListener;
import com.dranono.android.kunappcollect.model.ActionItem;
import com.dranono.android.kunappcollect.model.AskItem;
import com.dranono.android.kunappcollect.ui.login.LoginActivity;
import com.dranono.android.kunappcollect.ui.view.ExpandTextView1;
import com.dranono.android.kunappcollect.ui.view.NineGridlayout;
import com.dranono.android.kunappcollect.ui.view.NoScrollListView;
import com.dranono.android.kunappcollect.ui.view.SnsPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class AskAdapter extends RecyclerView.Adapter<AskAdapter.VH> {
    private LayoutInflater mInflater;
    /**
     * Receives the reply callback from replyTo; while it is null, reply taps by a logged-in user
     * do nothing.
     */
    private AttentionClickListener mAttentionClickListener;
    private ArrayList<String> name;
    private ArrayList<String> toName;
    private ArrayList<String> content;
    /**
     * Holds the grid adapter from the most recent handlerOneImage call, so it refers only to the
     * row bound last.
     */
    private NineGridAdapter NewNineGridAdapter;
    private OnItemClickListener mClickListener;
    /**
     * Built once in the constructor and set on every row, so all rows list the same replies.
     */
    private CommentAdapter replyAdapter;
    /**
     * Built once in the constructor and shared by every row's flow layout, so all rows show the
     * same tags.
     */
    private TagAdapter LabelTagAdapter;
    private Context context;
    //需要展示的数据
    private List<Article> mItems = new ArrayList<>();
    /**
     * Tag titles; the constructor reads one per entry of mImgRes, so this array needs at least as
     * many entries as mImgRes.
     */
    private String[] mTitles = new String[]{
            "小叶属",
            "多年生",
            "常青树",
            "寒带植物",
            "秋天",
            "我是来测试长度和换行的"
    };
public AskAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        name = new ArrayList<String>();
        toName = new ArrayList<String>();
        content = new ArrayList<String>();
        name.add("白雪公主");
        toName.add("小矮人");
        content.add("你们好啊~");

        name.add("小矮人");
        toName.add("白雪公主");
        content.add("白雪公主，早上好啊~");

        name.add("王子");
        toName.add("");
        content.add("这条说说很有道理的样子啊~");

        name.add("国王");
        toName.add("");
        content.add("我很喜欢这条说说~");

        name.add("白雪公主");
        toName.add("王子");
        content.add("你也是XX的朋友啊？");
        // The three lists are parallel: entry i of name, toName and content describe one reply,
        // and an empty toName marks a reply addressed to no one.
        replyAdapter = new CommentAdapter(name,toName,content,context);

    // mImgRes is declared further down, but every field initializer has already run before this
    // constructor body, so its length of 6 is available. Here i % 6 equals i, so the six titles
    // are taken in order.
    List<Article> items = new ArrayList<Article>();
    for (int i = 0; i < mImgRes.length; i++) {
        int positon = i % mImgRes.length;
        Article item = new Article(mTitles[positon]);
        items.add(item);
    }
    LabelTagAdapter = new TagAdapter<Article>(items) {
        private TextView tvTitle;

        @Override
        public View getView(FlowLayout parent, int position, Article item) {
            // Each tag gets a fresh view with a 5 pixel top margin and a 30 pixel right margin,
            // which space the tags apart in the flow.
            final View view = mInflater.inflate(R.layout.item_label_text2, parent, false);
            LinearLayout.LayoutParams  lp = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0,5,30,0);
            view.setLayoutParams(lp);
            tvTitle = view.findViewById(R.id.label);
            tvTitle.setText(item.getTitle());
            return view;
        }
    };
    // Assigned last; nothing earlier in the constructor reads this field, because the anonymous
    // tag adapter uses mInflater instead.
    this.context=context;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.item_ask_item, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(final VH holder,  int position) {
        final Article item = mItems.get(position);
        //绑定数据
        GlideApp.with(holder.avatar.getContext()).load(item.getAvatarPic()).fitCenter().into(holder.avatar);
        holder.tvQuestion.setText(item.getQuestion());
        holder.tvName.setText(item.getName());
        holder.tvDescribe.setText(item.getDescribe());
        holder.tvTime.setText(item.getTime());
        holder.mBoundStringName = item.getName();
        holder.mBoundStringTime = item.getTime();
        holder.mBoundStringPl= item.getPlnum();
        holder.mBoundStringAvatarPic= item.getAvatarPic();
        // Every row shares replyAdapter; see the constructor.
        holder.noScrollListView.setAdapter(replyAdapter);
        // The grid list is rebuilt on every bind from the nine entries of mImgResUrl. Each address
        // is wrapped as an Article title, and getUrl reads that title back. Because the array is
        // non-empty, the visible branch below is taken.
        List<Article> items = new ArrayList<Article>();
        for (int i = 0; i < mImgResUrl.length; i++) {
            int positon = i % mImgResUrl.length;
            Article item2 = new Article(mImgResUrl[positon]);
            items.add(item2);
        }
        if (items.isEmpty()) {
            holder.NineGridlayout.setVisibility(View.GONE);
        } else {
            holder.NineGridlayout.setVisibility(View.VISIBLE);
            handlerOneImage(holder, items);
        }

        // MATCH_PARENT width lets the flow layout wrap tags across the full row width.
        LinearLayout.LayoutParams  lp = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        holder.mFlowLayout.setLayoutParams(lp);
        holder.mFlowLayout.setAdapter(LabelTagAdapter);
        // Each holder owns its own popup, created in VH; on every bind its first action title and
        // its click listener are replaced.
        final  SnsPopupWindow snsPopupWindow=holder.snsPopupWindow;
        //设置PopupWindow的数据及内部点击事件
        if (!TextUtils.isEmpty("22")) {
            snsPopupWindow.getmActionItems().get(0).mTitle = "取消";
        } else {//未点赞
            snsPopupWindow.getmActionItems().get(0).mTitle = "赞";
        }

        // update() runs after the action title changes so that the window reflects the new title.
        snsPopupWindow.update();
        snsPopupWindow.setmItemClickListener(new PopupItemClickListener(2, null,"22"));

        holder.snsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snsPopupWindow.showPopupWindow(v);
            }
        });
        //回复留评
        holder.noScrollListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Replies need a logged-in user: status 1 forwards to the attention callback, and
                // any other value opens the login screen with the context given to the
                // constructor.
                if (config.loginSuccessStatus()==1) {
                    replyTo();
                }else{
                    dologin(context);
                }
            }
        });
        //item点击
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind, so it follows
                // items that moved since binding. It can be RecyclerView.NO_POSITION (-1) while
                // the row is being removed.
                int position = holder.getAdapterPosition();
                if (mClickListener != null) {
                    mClickListener.onItemClick(position, v, holder);
                }
            }
        });


    }
    //数据加工城
    public void setDatas(List<Article> list) {
        // Copies the list into mItems without notifying the RecyclerView, so the caller has to
        // trigger a refresh after calling this.
        mItems.clear();
        mItems.addAll(list);
    }
    /**
     * Caches the row's child views. Each instance creates its own SnsPopupWindow, so no two rows
     * share a popup.
     */
    public class VH extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private ExpandTextView1 tvQuestion;
        private TextView tvName;
        private TextView tvDescribe;
        private TextView tvTime;
        private ImageView snsBtn;
        private NoScrollListView  noScrollListView;
        private TagFlowLayout mFlowLayout;
        public SnsPopupWindow snsPopupWindow;
        private NineGridlayout NineGridlayout;
        private GridView gridView;
        private String mBoundStringName;
        private String mBoundStringTime;
        private String mBoundStringPl;
        private String mBoundStringAvatarPic;

        private VH(View itemView) {
            super(itemView);
            tvQuestion = itemView.findViewById(R.id.tv_title);
            tvName = itemView.findViewById(R.id.name);
            tvDescribe = itemView.findViewById(R.id.deinfo);
            tvTime = itemView.findViewById(R.id.time);
            snsBtn = itemView.findViewById(R.id.snsBtn);
            avatar = itemView.findViewById(R.id.avatar);
            noScrollListView = itemView.findViewById(R.id.listview);
            NineGridlayout=itemView.findViewById(R.id.iv_ngrid_layout);
            mFlowLayout = itemView.findViewById(R.id.flowlayout);
            snsPopupWindow = new SnsPopupWindow(itemView.getContext());
        }
    }
    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Like List.get, this throws IndexOutOfBoundsException for a position outside 0 to
     * getItemCount() - 1.
     */
    public Article getItem(int position) {
        return mItems.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mClickListener = listener;
    }

    /**
     * Only the length of this array is read, and it sets how many tags the constructor builds.
     */
    private int[] mImgRes = new int[]{
            R.drawable.ic_bbs_ask_add_photo,
            R.drawable.ic_bbs_ask_add_photo,
            R.drawable.ic_bbs_ask_add_photo,
            R.drawable.ic_bbs_ask_add_photo,
            R.drawable.ic_bbs_ask_add_photo,
            R.drawable.ic_bbs_ask_add_photo,
    };

    /**
     * Image addresses for every row's grid; repeated entries appear as separate cells.
     */
    private String[] mImgResUrl = new String[]{
            "http://www.sample-site.example/home/JsonTest/img/color_blue.jpg",
            "http://www.sample-site.example/home/JsonTest/img/color_black.jpg",
            "http://www.sample-site.example/home/JsonTest/img/color_green.jpg",
            "http://www.sample-site.example/home/JsonTest/img/color_red.jpg",
            "http://www.sample-site.example/home/JsonTest/img/color_yellow.jpg",
            "http://www.sample-site.example/home/JsonTest/img/color_orange.jpg",
            "http://www.sample-site.example/home/JsonTest/img/color_black.jpg",
            "http://www.sample-site.example/home/JsonTest/img/color_green.jpg",
            "http://www.sample-site.example/home/JsonTest/img/color_red.jpg",
    };

    //九宫格图片
    private class NewNineGridAdapter extends NineGridAdapter {

        /**
         * The overrides below read the inherited list field and treat a null list as an empty
         * grid.
         */
        public NewNineGridAdapter(Context context, List list) {
            super(context, list);
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public String getUrl(int position) {
            // Items are Articles built in onBindViewHolder with the image address as their title,
            // so the title is returned as the URL; a null item gives a null URL.
            return getItem(position) == null ? null : ((Article) getItem(position)).getTitle();
        }

        @Override
        public Object getItem(int position) {
            return list == null ? null : list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView) {
            // A fresh cell is inflated on every call; convertView is not reused.
            View view =null;
            view = mInflater.inflate(R.layout.item_grid_nine, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.grid_image);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            //Glide 加载图片简单用法
            GlideApp.with(imageView.getContext()).load(getUrl(position)).fitCenter().placeholder(new ColorDrawable(Color.parseColor("#f5f5f5"))).into(imageView);
            return view;
        }
    }

        /**
         * Called once per bind with a non-empty list. It replaces the NewNineGridAdapter field and
         * sets a cell click listener that only reads the view's context.
         */
        private void handlerOneImage(VH holder, List<Article> items) {
            NewNineGridAdapter = new NewNineGridAdapter(context, items);
            holder.NineGridlayout.setAdapter(NewNineGridAdapter);
            holder.NineGridlayout.setOnItemClickListerner(new NineGridlayout.OnItemClickListerner() {
                @Override
                public void onItemClick(View view, int position) {
                    Context mContext=view.getContext();
                }
            });
        }
    /**
     * 跳转到登录界面
     */
    public void dologin(Context context){
        Intent intent = new Intent(context,LoginActivity.class);
        context.startActivity(intent);
    }
    /**
     * 回复留言
     */
    private void replyTo() {
        // Does nothing when no AttentionClickListener has been set.
        if (mAttentionClickListener != null) {
            mAttentionClickListener.callBack();
        }
    }

    public void setAttentionClickListener(AttentionClickListener listener) {
        this.mAttentionClickListener = listener;
    }

    /**
     * 响应ListView中Item中的某些控件的点击事件的一个回调接口
     */
    public interface AttentionClickListener {
        void callBack();
    }

    /**
     * 点赞,评论监听
     */
    private class PopupItemClickListener implements SnsPopupWindow.OnItemClickListener {
        //动态在列表中的位置
        private int mCirclePosition;
        //点赞列表中对应的 位置
        private String mFavorId;
        /**
         * Time of the last accepted like tap, in milliseconds since the epoch. The value 0 means
         * no tap yet, so the first tap always passes.
         */
        private long mLasttime = 0;
        private AskItem mCircleItem;

        public PopupItemClickListener(int circlePosition,AskItem item, String favorId) {
            mCirclePosition = circlePosition;
            mFavorId = favorId;
            mCircleItem=item;

        }

        @Override
        public void onItemClick(ActionItem actionitem, int position) {
            switch (position) {
                case 0: // 点赞
                    // Taps less than 700 ms after the last accepted one are dropped. With
                    // mLasttime at 10000, a tap at 10500 returns early, while a tap at 10800 is
                    // accepted and becomes the new mLasttime.
                    if (System.currentTimeMillis() - mLasttime < 700) {//防止快速点击
                        return;
                    }
                    mLasttime = System.currentTimeMillis();
                    break;
                case 1: // 评论

                    break;
                default:
                    break;
            }
        }



    }
}
