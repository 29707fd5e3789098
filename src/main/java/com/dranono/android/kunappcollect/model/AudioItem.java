package com.dranono.android.kunappcollect.model;

import java.io.Serializable;

/**
 * One audio clip of a record: the file and its duration (public fields, as the picker and DataUtil
 * fill them) and its sync state.
 */
public class AudioItem implements Serializable {

    public String filePath;
    public long duration;

    private int isSync;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getIsSync() {
        return isSync;
    }

    public void setIsSync(int isSync) {
        this.isSync = isSync;
    }
}
