/*
 * Bundles the data for one marker into a single event: a position, a list of ImageItem objects, an
 * address, two int flags, a file path and an identify string. The constructor takes all seven
 * values at once, and each can later be replaced through its setter.
 */
package com.dranono.android.kunappcollect.event;

import com.dranono.android.kunappcollect.model.ImageItem;

import java.util.ArrayList;

public class AddNormalMakerEvent {
    private int position;
    private ArrayList<ImageItem> imageItems;
    private String address;
    /**
     * isPublic and isCultivate are plain ints, so whatever value the sender passes reaches the
     * receiver unchanged.
     */
    private int isPublic;
    private int isCultivate;
    private String filePath;
    private String identify;
    /**
     * Stores every argument as given, null included, and keeps the list by reference instead of
     * copying it.
     */
    public AddNormalMakerEvent(int position, ArrayList<ImageItem> imageItem, String address, int isPublic, int isCultivate, String filePath, String identify){
        this.position = position;
        this.imageItems = imageItem;
        this.address = address;
        this.isPublic = isPublic;
        this.isCultivate = isCultivate;
        this.filePath = filePath;
        this.identify = identify;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Hands back the stored list itself, so a receiver that edits it also changes the sender's
     * list.
     */
    public ArrayList<ImageItem> getImageItem() {
        return imageItems;
    }

    public void setImageItem(ArrayList<ImageItem> imageItems) {
        this.imageItems = imageItems;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getIsPublic() {
        return isPublic;
    }

    public void setIsPublic(int isPublic) {
        this.isPublic = isPublic;
    }

    public int getIsCultivate() {
        return isCultivate;
    }

    public void setIsCultivate(int isCultivate) {
        this.isCultivate = isCultivate;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getIdentify() {
        return identify;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }
}
