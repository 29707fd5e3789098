// Stand-in for UpdateAppUtils 2.x: look of the update dialog ("CUSTOM" = the app's layout customLayoutId).
package model;

public class UiConfig {
    private String uiType = "SIMPLE";
    private Integer customLayoutId;
    private CharSequence cancelBtnText = "暂不更新";

    public String getUiType() { return uiType; }
    public void setUiType(String uiType) { this.uiType = uiType; }
    public Integer getCustomLayoutId() { return customLayoutId; }
    public void setCustomLayoutId(Integer customLayoutId) { this.customLayoutId = customLayoutId; }
    public CharSequence getCancelBtnText() { return cancelBtnText; }
    public void setCancelBtnText(CharSequence cancelBtnText) { this.cancelBtnText = cancelBtnText; }
}
