// Stand-in for PictureSelector 2.x: one picked file.
package com.luck.picture.lib.entity;

import java.io.Serializable;

public class LocalMedia implements Serializable {
    private final String path;
    private final int mimeType;
    private final long duration;
    private final int width;
    private final int height;
    private String compressPath;

    public LocalMedia(String path, int mimeType, long duration, int width, int height) {
        this.path = path;
        this.mimeType = mimeType;
        this.duration = duration;
        this.width = width;
        this.height = height;
    }

    public String getPath() {
        return path;
    }

    public int getMimeType() {
        return mimeType;
    }

    public long getDuration() {
        return duration;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** True when the picker was asked to compress: getCompressPath is then the picture's copy in the save folder. */
    public boolean isCompressed() {
        return compressPath != null;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }
}
