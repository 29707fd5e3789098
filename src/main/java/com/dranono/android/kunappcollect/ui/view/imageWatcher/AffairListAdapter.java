/*
 * Binds each feed entry, a string-keyed map, into a list row with avatar, nickname, relative time,
 * text, like and comment counts, a video cover or a picture grid, a nested top-comment list, like
 * state and location. convert does the full bind, while convertPayloads handles a partial refresh
 * posted with ITEM_PAYLOAD and rebinds only the like state and counts. Map values are cast
 * directly, so each entry must carry every key read here with the expected type: Strings for
 * counts, time, type and text, an Integer like_status, a boolean isPubSuccess and non-null lists.
 * Picture taps go to the callback from setPictureClickCallback, and top-comment taps go to the
 * listener with the row's data index.
 */
package com.dranono.android.kunappcollect.ui.view.imageWatcher;

import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dranono.android.kunappcollect.GlideApp;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.adapter.TopCommentAdapter;
import com.dranono.android.kunappcollect.listener.OnTopCommentItemClickListener;
import com.dranono.android.kunappcollect.ui.view.ExpandableTextView.ExpandableTextView;
import com.dranono.android.kunappcollect.ui.view.HeartLikeView.LikeView;
import com.dranono.android.kunappcollect.ui.view.NewPrepareView;
import com.dranono.android.kunappcollect.utils.DateUtil;
import com.dranono.android.kunappcollect.utils.DensityUtil;
import com.dranono.android.kunappcollect.utils.SyncUtil;

import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class AffairListAdapter extends BaseQuickAdapter<Map<String, Object>, BaseViewHolder> {

    /**
     * Receives top-comment taps; while it is null those taps are ignored.
     */
    private OnTopCommentItemClickListener onTopCommentItemClickListener;

    private MessagePicturesLayout.Callback mCallback;
    /**
     * Holds the Integer tag of the last tapped top comment's content view.
     */
    private int affairID;

    /**
     * Payload value to post with an item change so that only the like state and counts are
     * rebound, not the whole row.
     */
    public static final int ITEM_PAYLOAD=901;
    public int mPosition;

    public void setOnTopCommentItemClickListener(OnTopCommentItemClickListener onTopCommentItemClickListener) {
        this.onTopCommentItemClickListener = onTopCommentItemClickListener;
    }

    
    public AffairListAdapter(int layoutResId) {
        super(layoutResId, null);
    }

    /**
     * Returns this for chaining; the callback is handed to the picture layout of every row bound
     * afterwards.
     */
    public AffairListAdapter setPictureClickCallback(MessagePicturesLayout.Callback callback) {
        mCallback = callback;
        return this;
    }

    @Override
    protected void convertPayloads(BaseViewHolder helper, Map<String, Object> item, List<Object> payloads) {
        // Each payload is unboxed to int, so only Integer payloads may be posted to this adapter.
        for (Object payload : payloads) {
            if ((int) payload == ITEM_PAYLOAD) {//这里判断是否是更新某个控件的状态
                // 更新点赞数据
                Log.d("LLLLLLLLLLLLLL", "convertPayloads: ");
                // like_status must be an Integer; 1 means liked and any other value means not
                // liked.
                int like_status = Integer.valueOf((Integer) item.get("like_status"));

                LikeView lv_likeBtn=helper.getView(R.id.lv_likeBtn);

                
                if(like_status==1){
                    lv_likeBtn.setCheckedWithoutAnimator(true);
                }else{
                    lv_likeBtn.setCheckedWithoutAnimator(false);
                }

                // Counts are stored as Strings, so they can be set as text directly.
                helper.setText(R.id.likeNum,(String)item.get("like_num"));
                helper.setText(R.id.comtNum,(String)item.get("comment_num"));

            }
        }
    }


    @Override
    protected void convert(BaseViewHolder helper, Map<String, Object> mapData) {


        View player_layout=helper.getView(R.id.player_layout);
        MessagePicturesLayout mpLayout=helper.getView(R.id.l_pictures);
        // Reassigned on every bind because recycled rows may outlive an earlier callback.
        mpLayout.setCallback(mCallback);

//处理头像
        RequestOptions options = new RequestOptions().placeholder(R.drawable.template_author_default_avatar).circleCrop();
        final ImageView avatarImg=helper.getView(R.id.i_avatar);
        String user_ico=(String)mapData.get("user_ico");

        String avatarUrl;
        // Icons on this host get the "!100ZFX" suffix appended, and other URLs load unchanged;
        // user_ico must not be null.
        if(user_ico.contains("cloudfile.biotracks.cn")){
            avatarUrl=(String)mapData.get("user_ico")+"!100ZFX";
        }else{
            avatarUrl=user_ico;
        }

        GlideApp.with(helper.itemView.getContext()).load(avatarUrl).apply(options).into(avatarImg);

        // time is a numeric String, and 0 marks an entry still being published, which shows "正在发布"
        // instead of a relative time.
        long timestamp=Long.parseLong((String)mapData.get("time"));

        helper.setText(R.id.t_nickname,(String)mapData.get("user_name"));
        helper.setText(R.id.t_time,timestamp==0?"正在发布":DateUtil.getTimeAgo(timestamp));
        //处理内容

        ExpandableTextView contentText = (ExpandableTextView) helper.itemView.findViewById(R.id.t_content);

        // An empty content hides the view, so a recycled row does not keep a previous entry's
        // text.
        if(mapData.get("content").equals("")){
            contentText.setVisibility(View.GONE);
        }else{
            contentText.setVisibility(View.VISIBLE);
            contentText.setContent((String)mapData.get("content"));
        }

        // Decides below whether the row's child views get click listeners.
        boolean isPubSuccess=(boolean)mapData.get("isPubSuccess");
        //处理点赞、评论数

        helper.setText(R.id.likeNum,(String)mapData.get("like_num"));
        helper.setText(R.id.comtNum,(String)mapData.get("comment_num"));

        String type=(String)mapData.get("type");

        List<String> pictureThumbList=(List<String>)mapData.get("pictureThumbList");
        List<String> pictureList=(List<String>)mapData.get("pictureList");

        NewPrepareView prepareView=helper.getView(R.id.prepare_view);
        ImageView mThumb=prepareView.findViewById(R.id.thumb);
        ImageView blurBg=helper.getView(R.id.blurBg);
        // Under the R.id.thumb key, the thumb keeps the Glide target from this view's previous
        // bind.
        Object oldCoverTarget=mThumb.getTag(R.id.thumb);
        if(oldCoverTarget instanceof SimpleTarget){
            // The thumb may still show this target's bitmap, and clearing the target hands it back
            // to Glide for reuse, so the thumb lets it go first.
            mThumb.setImageDrawable(null);
            GlideApp.with(mThumb.getContext()).clear((SimpleTarget<?>) oldCoverTarget);
        }


        // Type "1" shows the video cover and player; any other type shows the picture grid.
        if(type.equals("1")){

            mpLayout.setVisibility(View.GONE);
            player_layout.setVisibility(View.VISIBLE);
            helper.setGone(R.id.indent_btn,true);

            int corner=DensityUtil.dp2px(4);

            // The backdrop is center-cropped, blurred, then given 4dp rounded corners, in that
            // order.
            MultiTransformation mt = new MultiTransformation(new CenterCrop(), new BlurTransformation(), new RoundedCornersTransformation(corner, 0, RoundedCornersTransformation.CornerType.ALL));

            // The target is stored as the tag so the next bind of this recycled view can clear it;
            // once the bitmap arrives, its width and height drive the video view's size.
            mThumb.setTag(R.id.thumb, GlideApp.with(mThumb.getContext()).asBitmap().load(mapData.get("video_cover")).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    int bitmapWidth = resource.getWidth();
                    int bitmapHeight = resource.getHeight();
                    // 根据封面图的尺寸动态改变VideoView的大小
                    SyncUtil.getInstance(helper.itemView.getContext()).changeVideoSize2(mThumb.getContext(),mThumb,bitmapWidth,bitmapHeight,resource);
                }
            }));

            // thumbnail(0.35f) shows a 35% size version of the cover while the full blurred
            // backdrop loads.
            GlideApp.with(mThumb.getContext()).load(mapData.get("video_cover")).thumbnail(0.35f).apply(RequestOptions.bitmapTransform(mt)).into(blurBg);

        }else{


            // Clears cover images so a recycled row does not show an earlier entry's video.
            mThumb.setImageResource(0);
            blurBg.setImageResource(0);

            player_layout.setVisibility(View.GONE);

            // The lists are set before notifyDataChanged so the grid redraws with this entry's
            // pictures.
            mpLayout.set(pictureThumbList,pictureList);
            mpLayout.setVisibility(View.VISIBLE);
            mpLayout.notifyDataChanged();
            helper.setGone(R.id.indent_btn,true);
            helper.setText(R.id.ident_Num,"鉴定");

        }

        // Only published entries register these child clicks.
        if(isPubSuccess){
            helper.addOnClickListener(R.id.likeBtn)
                    .addOnClickListener(R.id.favBtn)
                    .addOnClickListener(R.id.locationAddressWrap)
                    .addOnClickListener(R.id.top_comt_wrap)
                    .addOnClickListener(R.id.indent_btn);
        }

       //处理置顶评论件

        final List data=(List)mapData.get("comment");

        // comment must not be null; an empty list hides the top-comment area.
        if(data.size()>0){
            helper.setGone(R.id.top_comt_wrap,true);

            helper.setNestView(R.id.top_comt_wrap);

            RecyclerView top_comment_rv=helper.getView(R.id.top_comment_rv);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(helper.itemView.getContext(), LinearLayoutManager.VERTICAL, false);
            top_comment_rv.setLayoutManager(linearLayoutManager);
            top_comment_rv.setHasFixedSize(true);



            // A fresh adapter is built on each bind, holding this entry's comment list.
            TopCommentAdapter topCommentAdapter=new TopCommentAdapter(R.layout.item_top_comt,data,0,"0");

            topCommentAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                    if(onTopCommentItemClickListener!= null){
                        View comtContent = view.findViewById(R.id.comtContent);
                        // The content view's tag must be an Integer.
                        affairID = (Integer) comtContent.getTag();
                        // Subtracting the header count turns the adapter position into an index in
                        // the data list.
                        onTopCommentItemClickListener.onItemClick(adapter, view, position, helper.getAdapterPosition()-getHeaderLayoutCount());
                    }
                }
            });

            top_comment_rv.setAdapter(topCommentAdapter);


        }else{
            helper.setGone(R.id.top_comt_wrap,false);
        }

        // Same like-state rule as in convertPayloads, applied on a full bind.
        int like_status=Integer.valueOf((Integer)mapData.get("like_status"));

        LikeView lv_likeBtn=helper.getView(R.id.lv_likeBtn);

        //设置初始点赞状态
        if(like_status==1){
            lv_likeBtn.setCheckedWithoutAnimator(true);
        }else{
            lv_likeBtn.setCheckedWithoutAnimator(false);
        }

        //取地址位置
        String location=(String) mapData.get("location");

        // location must not be null; an empty string hides the location row.
        if(!location.equals("")){
            helper.setGone(R.id.locationAddressWrap,true);

            helper.setText(R.id.locationAddress,location);

        }else{
            helper.setGone(R.id.locationAddressWrap,false);
        }

    }
}
