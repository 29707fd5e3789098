/*
 * Orders SortBean entries so any entry whose letter is "#" goes after all lettered ones, and
 * entries in the same group are ordered by their pinyin strings.
 */
package com.dranono.android.kunappcollect.sort;

import android.text.TextUtils;

import java.util.Comparator;

public class PinyinComparator implements Comparator<SortBean> {

    @Override
    public int compare(SortBean o1, SortBean o2) {

        if(TextUtils.equals(o1.letter, "#") && !TextUtils.equals(o2.letter, "#")){
            return 1;
        }
        if(TextUtils.equals(o2.letter, "#") && !TextUtils.equals(o1.letter, "#")){
            return -1;
        }

       // Both or neither are "#", so pinyin decides, e.g. "ma" before "zhang"; pinyin must be set
       // or this throws.
       return o1.pinyin.compareTo(o2.pinyin);
    }
}
