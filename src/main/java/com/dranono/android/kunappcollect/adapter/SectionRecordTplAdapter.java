/*
 * Feeds a sectioned list of RecordTplSection items. BaseSectionQuickAdapter calls convertHead for
 * header entries and convert for the rest, using the header and item layouts given to the
 * constructor.
 */
package com.dranono.android.kunappcollect.adapter;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.entity.RecordTplSection;

import java.util.List;

public class SectionRecordTplAdapter extends BaseSectionQuickAdapter<RecordTplSection, BaseViewHolder> {

    public SectionRecordTplAdapter(int layoutResId, int sectionHeadResId, List data) {
        super(layoutResId, sectionHeadResId, data);
    }

    @Override
    protected void convertHead(BaseViewHolder helper, RecordTplSection item) {
        helper.setText(R.id.header, item.header);
        // The more view is shown only when isMore() is true. addOnClickListener routes its taps to
        // the adapter's child-click listener.
        helper.setGone(R.id.more, item.isMore());
        helper.addOnClickListener(R.id.more);
    }

    @Override
    protected void convert(BaseViewHolder helper, RecordTplSection item) {
        // Non-header entries carry their data in item.t, and only its Chinese name is shown.
        helper.setText(R.id.tv, item.t.getName_zh());
    }
}
