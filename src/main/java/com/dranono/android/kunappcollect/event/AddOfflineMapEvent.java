/*
 * Event that carries the row id of a newly created offline map record to its subscribers.
 */
package com.dranono.android.kunappcollect.event;

/**
 * 新建了一条离线地图记录
 */
public class AddOfflineMapEvent {
    public int recordId;

    public AddOfflineMapEvent(int recordId) {
        this.recordId = recordId;
    }

    public int getRecordId() {
        return recordId;
    }
}
