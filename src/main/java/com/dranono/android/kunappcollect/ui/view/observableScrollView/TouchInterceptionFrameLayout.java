/*
 * Lets a listener take a touch gesture away from the layout's children. onInterceptTouchEvent
 * records the down point and asks the listener on each down and move. Once the listener answers
 * true, the framework sends the rest of the gesture to onTouchEvent, which reports the down, the
 * moves and the end. ScrollObserver dispatches a synthetic down here when its view hands over a
 * drag at the top.
 */
package com.dranono.android.kunappcollect.ui.view.observableScrollView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * FrameLayout that asks its listener, on every touch down and move, whether it should take the
 * gesture away from its children. Once it does, the listener gets the down, the moves (with the
 * distance from the down point) and the up or cancel of that gesture.
 */
public class TouchInterceptionFrameLayout extends FrameLayout {

    public interface TouchInterceptionListener {
        boolean shouldInterceptTouchEvent(MotionEvent ev, boolean moving, float diffX, float diffY);

        void onDownMotionEvent(MotionEvent ev);

        void onMoveMotionEvent(MotionEvent ev, float diffX, float diffY);

        void onUpOrCancelMotionEvent(MotionEvent ev);
    }

    private TouchInterceptionListener mListener;
    /**
     * Down point of the gesture; every diff passed to the listener is measured from it.
     */
    private float mInitialX;
    private float mInitialY;
    private boolean mIntercepting;
    /**
     * True once the listener has seen a down for the current gesture, so a gesture taken midway
     * still gets exactly one.
     */
    private boolean mDownSent;

    public TouchInterceptionFrameLayout(Context context) {
        super(context);
    }

    public TouchInterceptionFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchInterceptionFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollInterceptionListener(TouchInterceptionListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Without a listener, the children always keep their touches.
        if (mListener == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = ev.getX();
                mInitialY = ev.getY();
                mDownSent = false;
                mIntercepting = mListener.shouldInterceptTouchEvent(ev, false, 0, 0);
                return mIntercepting;
            case MotionEvent.ACTION_MOVE:
                // Example: a down at y 100 and a move at y 160 give diffY 60.
                mIntercepting = mListener.shouldInterceptTouchEvent(ev, true, ev.getX() - mInitialX, ev.getY() - mInitialY);
                return mIntercepting;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mListener == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = ev.getX();
                mInitialY = ev.getY();
                mDownSent = true;
                mListener.onDownMotionEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                // When interception happened on a move, no down reached this method. So one is
                // built from the move at the stored down point, and it is recycled after use.
                if (!mDownSent) {
                    mDownSent = true;
                    MotionEvent down = MotionEvent.obtainNoHistory(ev);
                    down.setAction(MotionEvent.ACTION_DOWN);
                    down.setLocation(mInitialX, mInitialY);
                    mListener.onDownMotionEvent(down);
                    down.recycle();
                }
                mListener.onMoveMotionEvent(ev, ev.getX() - mInitialX, ev.getY() - mInitialY);
                // Returning true keeps the rest of the gesture coming to this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIntercepting = false;
                mDownSent = false;
                mListener.onUpOrCancelMotionEvent(ev);
                return true;
            default:
                return true;
        }
    }
}
