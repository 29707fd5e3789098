/*
 * Fills rows of a sectioned list with map-backed records, filling rows only when the constructor's
 * data type is one of three location-choice modes. Section headers render nothing.
 */
package com.dranono.android.kunappcollect.adapter;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.entity.CloudRecordTplSection;

import java.util.Map;

/**
 * 用于被搜索的记录列表
 */
public  class ChooseAndSearchListAdapter extends BaseSectionQuickAdapter<CloudRecordTplSection, BaseViewHolder> {

    private String mDataType;

	public ChooseAndSearchListAdapter(int layoutResId, int sectionHeadResId, String dataType) {
        // No initial data is given here; records must be supplied to the adapter afterwards.
        super(layoutResId, sectionHeadResId, null);
        mDataType = dataType;
    }
    
    @Override
    protected void convertHead(final BaseViewHolder helper, final CloudRecordTplSection item) {

    }
    
    @Override
    protected void convert(BaseViewHolder helper, CloudRecordTplSection item) {
    	
    	Map<String,Object> data = item.t;
    	// mDataType must be non-null. For any other type, rows keep the layout's default text.
    	if(mDataType.equals("集结地选择")||mDataType.equals("目的地选择")||mDataType.equals("位置选择")) {
    		//显示poi列表
    		helper.setText(R.id.title, (String) data.get("name"));
            // A missing key concatenates as "null".
            helper.setText(R.id.desc, data.get("province") + "  " + data.get("city") + "  " + data.get("district"));
            // The empty-string prefix turns any value, including null, into text.
            helper.setText(R.id.subtitle, "" + data.get("Snippet"));
    	}
    	
    }
}
