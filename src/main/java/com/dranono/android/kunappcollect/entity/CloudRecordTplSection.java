/*
 * Wraps either a section header title or a map-backed row, so one sectioned list adapter can hold
 * both kinds.
 */
package com.dranono.android.kunappcollect.entity;

import com.chad.library.adapter.base.entity.SectionEntity;

import java.util.Map;

public class CloudRecordTplSection extends SectionEntity<Map<String,Object>> {

    public CloudRecordTplSection(boolean isHeader, String header) {
        super(isHeader, header);
    }
    public CloudRecordTplSection(Map<String,Object> map) {
        super(map);
    }
}
