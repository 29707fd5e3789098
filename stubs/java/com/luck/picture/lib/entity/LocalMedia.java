// Stand-in for PictureSelector 2.x: one picked file.
package com.luck.picture.lib.entity;

import java.io.Serializable;

public class LocalMedia implements Serializable {
    private final String path;
    private final int mimeType;
    private final long duration;
    private final int width;
    private final int height;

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

    /** This stand-in does not compress: the picked file itself is the result. */
    public boolean isCompressed() {
        return false;
    }

    public String getCompressPath() {
        return null;
    }
}
