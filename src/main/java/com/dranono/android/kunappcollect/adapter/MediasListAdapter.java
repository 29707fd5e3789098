package com.dranono.android.kunappcollect.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dranono.android.kunappcollect.GlideApp;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.entity.RecordSection;
import com.dranono.android.kunappcollect.ui.view.SuperCheckBox;
import com.dranono.android.kunappcollect.utils.CommonUtils;
import com.dranono.android.kunappcollect.utils.DateUtil;
import com.dranono.android.kunappcollect.utils.ItemSelectionSupport;

import java.util.List;
import java.util.Map;

/**
 * Binds a list split into sections of media records (photos, videos or audio, chosen by
 * getMediasType 0, 1 or 2), where each header row shows a title and a count. Each item's fields
 * come from a map stored under "data" in the section's t. convert picks the picture source and
 * caption by media type, shows the sync mark when isSync is 1, and loads the picture with Glide.
 * Checkbox state comes from the shared ItemSelectionSupport by adapter position; setShowBox
 * switches checkbox visibility on every row with a full refresh.
 */
public class MediasListAdapter extends BaseSectionQuickAdapter<RecordSection, BaseViewHolder> {

    private ItemSelectionSupport mSelectionSupport;

    private boolean mIsshowBox = false;//是否显示复选框
    private int getMediasType;

    /**
     * @param getMediasType 用于标识显示媒体类型：0-照片，1-视频，2-音频
     */
    public MediasListAdapter(int layoutResId,int sectionHeadResId,ItemSelectionSupport mCheckBoxSelectionSupport, boolean isshowBox, int getMediasType) {
        // Passes null as the data, so the list starts empty.
        super(layoutResId, sectionHeadResId, null);
        this.getMediasType = getMediasType;
        this.mSelectionSupport = mCheckBoxSelectionSupport;
        this.mIsshowBox=isshowBox;
    }

    /**
     * 设置复选框显示状态
     *
     */
    public void setShowBox(boolean isshowBox) {
        this.mIsshowBox = isshowBox;
        notifyDataSetChanged();
    }

    @Override
    protected void convertHead(BaseViewHolder helper, RecordSection item) {
        helper.setText(R.id.head_tit, item.header);
        helper.setText(R.id.textNum, item.getNum() + "");
    }

    @Override
    protected void convert(final BaseViewHolder helper, final RecordSection item) {
        // picUrl is an Object because Glide is given a URL string, a map value or, for audio, a
        // drawable resource id, depending on the media type.
        Object picUrl = "";
        boolean mIschecked;
        Map<String, Object> map = (Map<String, Object>) item.t.get("data");
        SuperCheckBox cb_check = helper.getView(R.id.cb_check);
        View cb_checkWrap = helper.getView(R.id.cb_checkWrap);
        //照片，视频，音频，复选框是否显示处理
        if (mIsshowBox) {
            cb_checkWrap.setVisibility(View.VISIBLE);
        } else {
            cb_checkWrap.setVisibility(View.GONE);
        }
        //复选框选中状态
        mIschecked = mSelectionSupport.isItemChecked(helper.getAdapterPosition());
        cb_check.setChecked(mIschecked);
        //item使用activated属性，用来在RecyclerView.onBindViewHolder时判断是否缓存选择状态
       helper.itemView.setActivated(mIschecked);
        // Registers the checkbox wrapper so its clicks go to the base adapter's child-click
        // listener instead of the row click.
        helper.addOnClickListener(R.id.cb_checkWrap);

        if (getMediasType==0){

                // A missing or empty "identify" sets an empty title, so a recycled row does not
                // keep the previous record's name.
                if (map.get("identify")!=null&&!map.get("identify").equals("")){
                    List<String> identify= CommonUtils.fromJsonArray((String) map.get("identify"),String.class);

                    String picName="";
                    // Element 8 of the identify array is split on "|": "A|B" gives "B  A", "|B"
                    // gives "B", "A|" gives "A" (split drops the trailing empty part), and a value
                    // without "|" is used whole.
                    String []name=identify.get(8).split("\\|");
                    String one = null;
                    String tow = null;
                    if (name.length>1){
                        one=name[0];
                        tow=name[1];
                        if (!tow.equals("")){
                            if (!one.equals("")){
                                picName=tow+"  "+one;
                            }else {
                                picName=tow;
                            }
                        }else {
                            picName=one;
                        }
                    }else
                    {
                        one=name[0];
                        picName=one;
                    }

                    helper.setText(R.id.tv_title,picName);
                }else {

                    helper.setText(R.id.tv_title,"");
                }

            picUrl=(String) map.get("picpath");
        }
        if (getMediasType==1){
            String cover=(String) map.get("cover");
            picUrl=cover;
            if (cover!=null&&cover.equals("")){
                picUrl=map.get("filePath");
            }else if (cover!=null&&cover.contains("video_cover/video_cover")&&!cover.contains("http://")){
                picUrl=Constant.YOUPAI+cover+ "!236";
            }else if (cover!=null&&cover.contains("user_thumb")&&cover.contains("video_cover/video_cover")){
                picUrl=cover.replace("user_thumb","user_img");
            }
            int videoTime=(int)map.get("duration");
            helper.getView(R.id.tv_title).setVisibility(View.VISIBLE);
            // A duration above 21 is read as milliseconds and divided by 1000: 15000 becomes 15
            // seconds, while 20 stays 20.
            if (videoTime>21){
                videoTime=videoTime/1000;
            }
            String timeText= DateUtil.formatSeconds(videoTime);
            helper.setText(R.id.tv_title, timeText);

        }

        if (getMediasType==2){
            picUrl=R.drawable.htcover;
            int audioTime=(int)map.get("duration");
            helper.getView(R.id.tv_title).setVisibility(View.VISIBLE);
            // Audio uses a limit of 61: 90000 becomes 90 seconds, while 45 stays 45.
            if (audioTime>61){
                audioTime=audioTime/1000;
            }
            String timeText= DateUtil.formatSeconds(audioTime);
            helper.setText(R.id.tv_title, timeText);
        }

        // isSync is unboxed only after the null check; only the value 1 shows the upload mark.
        if (map.get("isSync")!=null&&((int)map.get("isSync")==1)){

            helper.getView(R.id.upLoadStatus).setVisibility(View.VISIBLE);
        }else {
            helper.getView(R.id.upLoadStatus).setVisibility(View.GONE);
        }

        // Grey is shown while loading and on failure, so a null or bad source leaves a grey tile;
        // unlike the other adapters, the memory cache is used here.
        GlideApp
                .with(helper.getView(R.id.iv_img).getContext())
                .load(picUrl)
                .error(R.color.grey_200)
                .placeholder(R.color.grey_200)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into((ImageView) helper.getView(R.id.iv_img));
    }


}
