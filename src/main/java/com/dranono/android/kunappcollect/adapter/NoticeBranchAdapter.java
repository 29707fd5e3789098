/*
 * Binds rows whose map supplies a drawable id under icon and a label under text.
 */
package com.dranono.android.kunappcollect.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dranono.android.kunappcollect.R;

import java.util.Map;

public class NoticeBranchAdapter extends BaseQuickAdapter<Map<String,Object>, BaseViewHolder> {

    public NoticeBranchAdapter(int layoutResId) {
        super(layoutResId, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, Map<String,Object> item) {
        // The icon value must be an Integer resource id; a missing value makes the unboxing throw
        // NullPointerException.
        helper.setImageResource(R.id.bdgPic,(Integer) item.get("icon"));
        helper.setText(R.id.tv,(String)item.get("text"));
    }
}
