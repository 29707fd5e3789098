// Stand-in for UpdateAppUtils 2.x: how an update is offered and downloaded.
package model;

/**
 * This stub's UpdateAppUtils reads only force and needCheckMd5; the library also acts on the other
 * switches.
 */
public class UpdateConfig {
    private boolean checkWifi;
    private boolean force;
    private boolean needCheckMd5;
    private boolean showNotification = true;
    private boolean alwaysShowDownLoadDialog;

    public boolean isCheckWifi() { return checkWifi; }
    public void setCheckWifi(boolean checkWifi) { this.checkWifi = checkWifi; }
    public boolean isForce() { return force; }
    public void setForce(boolean force) { this.force = force; }
    public boolean getNeedCheckMd5() { return needCheckMd5; }
    public void setNeedCheckMd5(boolean needCheckMd5) { this.needCheckMd5 = needCheckMd5; }
    public boolean isShowNotification() { return showNotification; }
    public void setShowNotification(boolean showNotification) { this.showNotification = showNotification; }
    public boolean isAlwaysShowDownLoadDialog() { return alwaysShowDownLoadDialog; }
    public void setAlwaysShowDownLoadDialog(boolean always) { this.alwaysShowDownLoadDialog = always; }
}
