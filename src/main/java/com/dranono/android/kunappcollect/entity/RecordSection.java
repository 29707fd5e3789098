/*
 * Models a sectioned-list row that is either a header with a title and an int, or an item holding
 * a string-keyed map; item rows keep num at 0 unless setNum is called.
 */
package com.dranono.android.kunappcollect.entity;

import com.chad.library.adapter.base.entity.SectionEntity;

import java.util.Map;

public class RecordSection extends SectionEntity<Map<String,Object>> {
    private int num;


    public RecordSection(boolean isHeader, String header, int num) {
        super(isHeader, header);
        this.num = num;
    }

    public RecordSection(Map<String,Object> t) {
        super(t);
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

}
