/*
 * Builds a summary strip from the record_detail_info_view layout that shows unuploaded, uploaded
 * and total picture counts plus a text sync indicator. The constructor inflates the layout, looks
 * up each child view, stores the counts and then calls updateUI to fill everything. updateUI can
 * be called again later with new values to refresh the same views in place.
 */
package com.dranono.android.kunappcollect.ui.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranono.android.kunappcollect.R;

/**
 * 合计
 */
public class RecordSumDetailModView extends LinearLayout {


    private Activity mActivity;

    private String OptionValue = "";


    private View TopSumWrap;
    private ImageView textSyncIocn;

    private TextView picLocal;
    private TextView picUpload;
    private TextView picTotal;

    private TextView textSyncWord;


    private int globalTotalPic;
    private int globalUploadPicNum;

    public RecordSumDetailModView(final Activity activity,int textSyncStatus,int totalPic,int uploadPicNum) {
        super(activity);
        mActivity = activity;

        // Inflating with this as root and attachToRoot true returns this LinearLayout itself, so
        // the lookups below search inside it.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.record_detail_info_view, this, true);
        TopSumWrap = view.findViewById(R.id.TopSumWrap);

        textSyncWord = (TextView) view.findViewById(R.id.textSyncWord);

        picLocal = (TextView) view.findViewById(R.id.picLocal);
        picUpload = (TextView) view.findViewById(R.id.picUpload);
        picTotal = (TextView) view.findViewById(R.id.picTotal);
        textSyncIocn =  (ImageView) view.findViewById(R.id.textSyncIocn);
        globalTotalPic = totalPic;
        globalUploadPicNum = uploadPicNum;
        // The initial fill runs only after every view lookup above, because updateUI dereferences
        // all of those fields.
        updateUI(textSyncStatus,totalPic,uploadPicNum);
    }

    public void updateUI(int textSyncStatus,int totalPic,int uploadPicNum){
        // The unuploaded count is total minus uploaded, so 10 total and 4 uploaded shows 6. The
        // value is not clamped, so 3 total and 5 uploaded shows -2.
        picLocal.setText("未上传图片 "+(totalPic-uploadPicNum));
        picUpload.setText("已上传图片 "+uploadPicNum);
        picTotal.setText("全部图片 "+totalPic);

        // Only status 1 counts as synced and gets the green background with grey text; any other
        // value, such as 0 or 2, takes the yellow and red unsynced branch.
        if(textSyncStatus==1){
            TopSumWrap.setBackgroundResource(R.color.green_20);
            textSyncIocn.setImageResource(R.drawable.dot001);
            textSyncWord.setText("文本已同步");
            textSyncWord.setTextColor(getResources().getColor(R.color.grey_600));

        }else{
            TopSumWrap.setBackgroundResource(R.color.colorYellowLight);
            textSyncIocn.setImageResource(R.drawable.dot004);
            textSyncWord.setText("文本未同步");
            textSyncWord.setTextColor(getResources().getColor(R.color.color_red));
        }
    }

}
