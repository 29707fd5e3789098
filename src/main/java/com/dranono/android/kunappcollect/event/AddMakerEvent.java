/*
 * Bundles a position with a list of ImageItem objects so both reach the receiver together. Either
 * value can be replaced after construction through its setter.
 */
package com.dranono.android.kunappcollect.event;

import com.dranono.android.kunappcollect.model.ImageItem;

import java.util.ArrayList;

public class AddMakerEvent {
    private int position;
    private ArrayList<ImageItem> imageItems;
    public AddMakerEvent(int position, ArrayList<ImageItem> imageItem){
        this.position = position;
        this.imageItems = imageItem;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Returns the same list object the constructor or setter was given, so edits made through it
     * are seen by every holder of that list.
     */
    public ArrayList<ImageItem> getImageItem() {
        return imageItems;
    }

    public void setImageItem(ArrayList<ImageItem> imageItems) {
        this.imageItems = imageItems;
    }
}
