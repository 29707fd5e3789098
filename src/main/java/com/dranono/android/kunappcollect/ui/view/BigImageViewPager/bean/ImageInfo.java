package com.dranono.android.kunappcollect.ui.view.BigImageViewPager.bean;

import java.io.Serializable;

/**
 * One image of the preview: its full and thumbnail urls, the cloud media id it has on the server
 * ("0" when never uploaded), and who took it, for the info panel.
 */
public class ImageInfo implements Serializable {

    private String originUrl;
    private String thumbnailUrl;
    private String cloudId;
    private String syncId;
    private String userName;
    private String userAvatar;
    private boolean manager;

    public String getOriginUrl() {
        return originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public String getSyncId() {
        return syncId;
    }

    public void setSyncId(String syncId) {
        this.syncId = syncId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public boolean isManager() {
        return manager;
    }

    public void setManager(boolean manager) {
        this.manager = manager;
    }
}
