/*
 * Compares two lists of map-backed items for a list diff. Items match when their "id" values are
 * equal, and two missing ids also match. Contents match when both the "like_num" and "comment_num"
 * strings are equal. The new list goes to the base constructor and the old list is set right
 * after.
 */
package com.dranono.android.kunappcollect.adapter;

import com.chad.library.adapter.base.diff.BaseQuickDiffCallback;

import java.util.List;
import java.util.Map;

public class DiffAffairCallback extends BaseQuickDiffCallback<Map<String,Object>> {
    public DiffAffairCallback(List<Map<String,Object>> newDatas, List<Map<String,Object>> oldDatas) {
        super(newDatas);
        setOldList(oldDatas);
    }

    @Override
    public boolean areItemsTheSame(Map<String,Object> oldItem, Map<String,Object> newItem) {
        Object oldId = oldItem.get("id");
        return oldId == null ? newItem.get("id") == null : oldId.equals(newItem.get("id"));
    }

    @Override
    public boolean areContentsTheSame(Map<String,Object> oldItem, Map<String,Object> newItem) {
        String oldLikeNum = (String) oldItem.get("like_num");
        String oldCommentNum = (String) oldItem.get("comment_num");

        return oldLikeNum.equals(newItem.get("like_num")) && oldCommentNum.equals(newItem.get("comment_num"));
    }

    @Override
    public Object getChangePayload(Map<String,Object> oldItem, Map<String,Object> newItem) {
        // Null means no partial-change payload, so a changed item is rebound in full.
        return null;
    }
}
