/*
 * Models a sectioned-list row that is either a header with a title and a boolean flag, or an item
 * wrapping one TplProjectArticle.
 */
package com.dranono.android.kunappcollect.entity;

import com.chad.library.adapter.base.entity.SectionEntity;

public class RecordTplSection extends SectionEntity<TplProjectArticle> {

    private boolean isMore;

    public RecordTplSection(boolean isHeader, String header, boolean isMore) {
        super(isHeader, header);
        this.isMore = isMore;
    }

    /**
     * Item rows never set the flag, so isMore is false for them unless setMore is called.
     */
    public RecordTplSection(TplProjectArticle s) {
        super(s);
    }

    public boolean isMore() {
        return isMore;
    }

    public void setMore(boolean more) {
        isMore = more;
    }
}
