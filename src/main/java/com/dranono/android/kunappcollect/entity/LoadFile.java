package com.dranono.android.kunappcollect.entity;

/**
 * One row of the upload progress list (adapter.LoadFileAdapter): a status text resource and a
 * progress in percent.
 */
public class LoadFile {
    private int title;
    private int progress;

    public LoadFile(int title, int progress) {
        this.title = title;
        this.progress = progress;
    }

    public int getTitle() {
        return title;
    }

    public int getProgress() {
        return progress;
    }
}
