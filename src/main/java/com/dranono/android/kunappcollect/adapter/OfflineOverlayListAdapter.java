/*
 * Binds one offline overlay record, held as a string-keyed map, to a list row through
 * BaseQuickAdapter, which calls convert for each item it binds. Each key is optional, and only the
 * fields present are written. The download status drives the status label, progress bar, download
 * button and bar layout together, and the button is registered for child clicks.
 */
package com.dranono.android.kunappcollect.adapter;

import android.view.View;
import android.widget.ProgressBar;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.utils.GetTimeAgo;

import java.util.Map;

public class OfflineOverlayListAdapter extends BaseQuickAdapter<Map<String, Object>, BaseViewHolder> {

    /**
     * Starts with no data list; the layout id sets the row layout for every item.
     */
    public OfflineOverlayListAdapter(int layoutResId) {
        super(layoutResId, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, Map<String, Object> item) {
        if(item.containsKey("name")){
            helper.setText(R.id.tit, (String) item.get("name"));
        }

        if(item.containsKey("addtime")){
            // addtime must be a numeric String: it is cast to String and parsed with
            // Integer.parseInt, which throws on anything else.
            helper.setText(R.id.time, "创建于  " + GetTimeAgo.getTimeAgo(Integer.parseInt((String) item.get("addtime"))));
        }

        if(item.containsKey("describe")){
            String describeStr= (String) item.get("describe");
            // An empty description hides the view. Visibility is set in both branches because rows
            // are recycled and may carry the other state.
            if(describeStr.equals("")){
                helper.getView(R.id.desc).setVisibility(View.GONE);
            }else{
                helper.getView(R.id.desc).setVisibility(View.VISIBLE);
                helper.setText(R.id.desc,describeStr);
            }
        }

        if(item.containsKey("downLoadStatus")){
//            0:待下载 1:已下载 2:可重新下载

            helper.getView(R.id.upStatus).setVisibility(View.VISIBLE);
            // When downLoadStatus is present, size and downLoadSize must also be present as
            // Integer values, because these casts unbox them and fail on null or on other types.
            int downLoadStatus= (int) item.get("downLoadStatus");
            int fileSize= (int) item.get("size");
            int downLoadSize= (int) item.get("downLoadSize");
            ProgressBar progressBar = helper.getView(R.id.progressBar);

            int per=0;
            if(fileSize!=0){
                // Integer division runs before Math.round, so the percent is truncated: 1 of 3
                // gives 100/3 = 33. The product downLoadSize*100 passes int range once
                // downLoadSize exceeds 21474836, and a zero size leaves the percent at 0.
                per=Math.round(downLoadSize*100/fileSize);
            }
            // Status 0 and 2 differ only in labels and both show the bar and button, while 1 hides
            // them; any other value leaves those views as the recycled row had them.
            if(downLoadStatus==0){
                helper.setText(R.id.upStatus, "待下载");
                helper.setTextColor(R.id.upStatus,mContext.getResources().getColor(R.color.color_red));
                helper.getView(R.id.upStatus).setBackgroundResource(R.drawable.buttonstyle_red);

                progressBar.setVisibility(View.VISIBLE);
                progressBar.setMax(100);
                progressBar.setProgress(per);

                helper.setText(R.id.dlBtn, "下载");
                helper.getView(R.id.dlBtn).setVisibility(View.VISIBLE);

                helper.getView(R.id.layout_bar).setVisibility(View.VISIBLE);

            }else if(downLoadStatus==1){
                helper.setText(R.id.upStatus, "已下载");
                helper.setTextColor(R.id.upStatus,mContext.getResources().getColor(R.color.color_green2));
                helper.getView(R.id.upStatus).setBackgroundResource(R.drawable.buttonstyle_green);

                progressBar.setVisibility(View.GONE);

                helper.getView(R.id.dlBtn).setVisibility(View.GONE);
                helper.getView(R.id.layout_bar).setVisibility(View.GONE);

            }else if(downLoadStatus==2){
                helper.setText(R.id.upStatus, "可重新下载");
                helper.setTextColor(R.id.upStatus,mContext.getResources().getColor(R.color.color_red));
                helper.getView(R.id.upStatus).setBackgroundResource(R.drawable.buttonstyle_red);

                progressBar.setVisibility(View.VISIBLE);
                progressBar.setMax(100);
                progressBar.setProgress(per);

                helper.setText(R.id.dlBtn, "重新下载");
                helper.getView(R.id.dlBtn).setVisibility(View.VISIBLE);

                helper.getView(R.id.layout_bar).setVisibility(View.VISIBLE);
            }
        }

        // Registers the download button for child clicks, so taps on it go to the adapter's item
        // child click listener.
        helper.addOnClickListener(R.id.dlBtn);

        item.containsKey("cover");
    }
}
