package com.dranono.android.kunappcollect.model;

import java.io.Serializable;

/**
 * One video of a record: the file (public fields, as the picker and DataUtil fill them), its cover
 * image, size, duration, whether it was compressed already, and its sync state.
 */
public class VideoItem implements Serializable {

    public String filePath;
    public String cover;
    public long duration;
    public int width;
    public int height;
    public boolean isCompressed;

    private int isSync;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isCompressed() {
        return isCompressed;
    }

    public void setCompressed(boolean compressed) {
        isCompressed = compressed;
    }

    public int getIsSync() {
        return isSync;
    }

    public void setIsSync(int isSync) {
        this.isSync = isSync;
    }
}
