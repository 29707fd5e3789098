package com.dranono.android.kunappcollect.model;

import java.util.ArrayList;

/**
 * The object a track's picture marker carries: the index of its picture point and its images.
 */
public class MarkerBean {
    private int id;
    private ArrayList<ImageItem> imageItems;

    public MarkerBean(int id, ArrayList<ImageItem> imageItems) {
        this.id = id;
        this.imageItems = imageItems;
    }

    public int getId() {
        return id;
    }

    public ArrayList<ImageItem> getImageItems() {
        return imageItems;
    }
}
