/*
 * Shows each project map's title with a checkbox ticked from its isChecked entry; the adapter
 * itself does not keep only one box ticked.
 */
package com.dranono.android.kunappcollect.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.ui.view.SuperCheckBox;

import java.util.Map;

/**
 * 选择项目列表（单选），每项含 id、title、isChecked
 */
public class ChooseProjectAdapter extends BaseQuickAdapter<Map<String, Object>, BaseViewHolder> {

    public ChooseProjectAdapter(int layoutResId) {
        super(layoutResId, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, Map<String, Object> item) {
        helper.setText(R.id.tit, (String) item.get("title"));
        SuperCheckBox check = helper.getView(R.id.check);
        // Only Boolean.TRUE ticks the box; a missing key or any other value leaves it unticked.
        check.setChecked(Boolean.TRUE.equals(item.get("isChecked")));
    }
}
