// Stand-in for UpdateAppUtils 2.x: lets the app fill in the custom update dialog's view.
package listener;

import android.view.View;

import model.UiConfig;
import model.UpdateConfig;

public interface OnInitUiListener {
    void onInitUpdateUi(View view, UpdateConfig updateConfig, UiConfig uiConfig);
}
