/*
 * Splits the padded height into one equal cell per letter, draws each letter centred in its cell,
 * and highlights the chosen cell. A touch's Y is mapped to a cell index. The listener fires only
 * when the index changes, and the highlight clears when the finger lifts or the gesture is
 * cancelled. reset swaps the letters and clears the choice.
 */
package com.dranono.android.kunappcollect.sort;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical index bar of letters. Touching or sliding over it reports the letter under the
 * finger (and its index in the bar) to the OnLetterChangedListener.
 */
public class SideBar extends View {
    private List<String> mLetters = new ArrayList<>();
    /**
     * -1 means no letter is highlighted. It is set on a touch and cleared on release, cancel or
     * reset.
     */
    private int mChoose = -1;
    private OnLetterChangedListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mMaxTextSize;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Caps the text at 12sp converted to pixels, so with few letters the cells grow tall but
        // the text stays small.
        mMaxTextSize = 12 * context.getResources().getDisplayMetrics().scaledDensity;
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public interface OnLetterChangedListener {
        void onChange(int position, String letter);
    }

    public void setOnLetterChangedListener(OnLetterChangedListener listener) {
        mListener = listener;
    }

    /** Shows these letters, top to bottom. */
    public void reset(List<String> letters) {
        // The given list is kept rather than copied, so later edits by the caller change what is
        // drawn. Null becomes an empty bar that draws nothing and declines touches.
        mLetters = (letters != null) ? letters : new ArrayList<String>();
        mChoose = -1;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = mLetters.size();
        if (n == 0) {
            return;
        }
        // For example, a height of 540 with 10px of top and bottom padding and 26 letters gives
        // 20px cells, so the text size is the smaller of the cap and 16px.
        float cell = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / n;
        mPaint.setTextSize(Math.min(mMaxTextSize, cell * 0.8f));
        for (int i = 0; i < n; i++) {
            mPaint.setColor(i == mChoose ? 0xff4caf50 : Color.GRAY);
            mPaint.setFakeBoldText(i == mChoose);
            // Ascent is negative, so subtracting half of descent plus ascent lowers the baseline
            // by half the text height, which centres the glyph in its cell.
            float y = getPaddingTop() + cell * i + cell / 2 - (mPaint.descent() + mPaint.ascent()) / 2;
            canvas.drawText(mLetters.get(i), getWidth() / 2f, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int n = mLetters.size();
        if (n == 0) {
            // Returning false with no letters declines the gesture, so no move or up events
            // follow.
            return false;
        }
        float cell = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / n;
        int index = (int) ((event.getY() - getPaddingTop()) / cell);
        // A Y above the first cell or below the last is clamped to the end cells. For example, y
        // of -30 with 10px padding and 20px cells gives -2, which is clamped to 0.
        index = Math.max(0, Math.min(n - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mChoose = -1;
                invalidate();
                break;
            default:
                // Firing only on a change stops a drag inside one cell from calling the listener
                // on every move. A new down always fires, because release has reset mChoose to -1.
                if (index != mChoose) {
                    mChoose = index;
                    invalidate();
                    if (mListener != null) {
                        mListener.onChange(index, mLetters.get(index));
                    }
                }
                break;
        }
        // Consuming the down event keeps the rest of the gesture coming to this view.
        return true;
    }
}
