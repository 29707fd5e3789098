/*
 * Shows a labelled BubbleSeekBar and reports each progress change to a delegate as a title and
 * progress-string pair. The label shows custom when it is non-empty and title otherwise, but the
 * delegate always receives title. The owner must call setOnProgressChangedDelegate before the user
 * can move the bar, because the listener calls the delegate without a null check.
 */
package com.dranono.android.kunappcollect.ui.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranono.android.kunappcollect.R;
import com.xw.repo.BubbleSeekBar;

public class RecordBubbleSeekBarModView extends LinearLayout {

    private TextView titleText;
    private TextView subtitle;
    private BubbleSeekBar bubbleSeekBar;
    private Activity mActivity;

    private onProgressChangedDelegate mOnProgressChangedDelegate;

    public RecordBubbleSeekBarModView(Activity context, String title, String subtitle, String progress, String custom) {
        super(context);
        this.mActivity = context;
        View secondInflate = LayoutInflater.from(context).inflate(R.layout.record_bubble_seekbar, this, true);

        titleText = secondInflate.findViewById(R.id.title);
        this.subtitle = secondInflate.findViewById(R.id.subtitle);
        bubbleSeekBar = secondInflate.findViewById(R.id.bubbleSeekBar);

        // custom and subtitle must be non-null, since equals is called on them.
        if (!custom.equals("")) {
            titleText.setText(custom);
        } else {
            titleText.setText(title);
        }

        // A subtitle "a" is shown as "（a）"; an empty one leaves the line blank.
        this.subtitle.setText(subtitle.equals("") ? "" : "（" + subtitle + "）");
        // progress must be a decimal integer string such as "40". The listener is attached after
        // this call, so the initial value is not reported to the delegate.
        bubbleSeekBar.setProgress(Integer.parseInt(progress));

        bubbleSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                // Reports the bar's current progress as a string, e.g. 40 becomes "40".
                mOnProgressChangedDelegate.onProgressChanged(title, Integer.toString(bubbleSeekBar.getProgress()));
            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {

            }
        });
    }

    public interface onProgressChangedDelegate {
        void onProgressChanged(String title, String progress);
    }

    public void setOnProgressChangedDelegate(onProgressChangedDelegate delegate) {
        this.mOnProgressChangedDelegate = delegate;
    }
}
