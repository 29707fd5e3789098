/*
 * Draws a TextView whose left compound drawable and text appear as one block in the middle of the
 * view's width. The three constructors only pass through to AppCompatTextView. All the work
 * happens in onDraw, which shifts the canvas horizontally before the normal drawing.
 */
package com.dranono.android.kunappcollect.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class DrawableCenterTextView extends AppCompatTextView {

    public DrawableCenterTextView(Context context, AttributeSet attrs,
                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public DrawableCenterTextView(Context context) {
        super(context);
    }

    // Shifts the canvas so the left drawable and the text are centered together
    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        // Only the left drawable is considered; with none set the text draws with no shift.
        if (drawables != null) {
            Drawable drawableLeft = drawables[0];
            if (drawableLeft != null) {
                float textWidth = getPaint().measureText(getText().toString());
                int drawablePadding = getCompoundDrawablePadding();
                int drawableWidth;
                drawableWidth = drawableLeft.getIntrinsicWidth();
                float bodyWidth = textWidth + drawableWidth + drawablePadding;
                // Example: a 300 px wide view with 100 px of text, a 24 px drawable and 8 px
                // padding gives a 132 px body, so the canvas moves (300 - 132) / 2 = 84 px to the
                // right; the vertical position is unchanged.
                canvas.translate((getWidth() - bodyWidth) / 2, 0);
            }
        }
        super.onDraw(canvas);
    }
}
