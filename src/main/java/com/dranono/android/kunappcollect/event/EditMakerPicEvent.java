package com.dranono.android.kunappcollect.event;

import com.dranono.android.kunappcollect.model.MarkerBean;

/**
 * Despite its name, the imageItems field holds one MarkerBean, stored as given rather than copied.
 */
public class EditMakerPicEvent {
    private int position;
    private MarkerBean imageItems;
    public EditMakerPicEvent(int position, MarkerBean imageItem){
        this.position = position;
        this.imageItems = imageItem;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public MarkerBean getImageItem() {
        return imageItems;
    }

    public void setImageItem(MarkerBean imageItems) {
        this.imageItems = imageItems;
    }
}
