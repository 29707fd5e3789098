package com.dranono.android.kunappcollect.ui.view;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dranono.android.kunappcollect.R;

import java.util.List;

/**
 * A drop-down menu: an optional title over a list of texts; a tap on an item goes to the given
 * listener (which dismisses the window itself).
 */
public class CommonListPopupWindow extends CommonPopupWindow {

    private final List<String> mDatas;

    /**
     * @param backgroundRes drawable behind the list; 0 for the default panel
     */
    public CommonListPopupWindow(Activity activity, String title, List<String> datas,
                                 AdapterView.OnItemClickListener onItemClickListener, int backgroundRes) {
        super(activity, R.layout.popup_common_list);
        mDatas = datas;
        View content = getPopContentView();
        if (backgroundRes != 0) {
            content.setBackgroundResource(backgroundRes);
        }
        TextView titleView = (TextView) content.findViewById(R.id.popListTitle);
        if (title == null || title.isEmpty()) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        ListView listView = (ListView) content.findViewById(R.id.popList);
        listView.setAdapter(new ArrayAdapter<>(activity, R.layout.popup_common_list_item, R.id.popListItem, datas));
        listView.setOnItemClickListener(onItemClickListener);
    }

    public List<String> getDatas() {
        return mDatas;
    }
}
