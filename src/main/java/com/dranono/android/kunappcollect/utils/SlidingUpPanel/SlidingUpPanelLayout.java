/*
 * Arranges two children. The first fills the area above the collapsed strip, and the second sits
 * at the bottom, raised by mSlideOffset times mSlideRange. setPanelState stores a state, derives
 * its offset, asks for a new layout and notifies the listeners. onMeasure works out the range and
 * offset again from the measured panel, and onLayout turns them into the panel's top through
 * computePanelTop. drawChild paints the fade over the main view above the panel, and the touch
 * methods turn a tap on that fade into a click.
 */
package com.dranono.android.kunappcollect.utils.SlidingUpPanel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;

import com.dranono.android.kunappcollect.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 底部滑出面板布局：第一个子 View 为主内容，第二个子 View 为面板。
 * 收起时面板露出 umanoPanelHeight 高度，停靠时露出 umanoAnchorPoint 比例，展开时整体露出，隐藏时不露出。
 * 面板露出时主内容上盖一层渐暗的颜色，点击该区域回调 setFadeOnClickListener 设置的监听。
 */
public class SlidingUpPanelLayout extends ViewGroup {
    /**
     * Collapsed height in dp, turned into pixels with the screen density when umanoPanelHeight is
     * not set.
     */
    private static final int DEFAULT_PANEL_HEIGHT_DP = 68;
    /**
     * The top byte of the colour is the alpha that drawChild scales by the slide offset.
     */
    private static final int DEFAULT_FADE_COLOR = 0x99000000;

    /**
     * setPanelState refuses DRAGGING; offsetOf maps each of the other four states to an offset.
     */
    public enum PanelState {
        EXPANDED,
        COLLAPSED,
        ANCHORED,
        HIDDEN,
        DRAGGING
    }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    /**
     * Loops run over a snapshot of the list, so a listener that adds another one during a callback
     * does not break the loop in setPanelState.
     */
    private final List<PanelSlideListener> mPanelSlideListeners = new CopyOnWriteArrayList<>();
    /**
     * Reused on every draw; drawChild sets its colour each time before using it.
     */
    private final Paint mCoveredFadePaint = new Paint();
    private int mPanelHeight;
    /**
     * Fraction of mSlideRange shown when ANCHORED, kept within 0..1 by the constructor.
     */
    private float mAnchorPoint;
    private int mCoveredFadeColor;
    private PanelState mSlideState = PanelState.COLLAPSED;
    /**
     * 0 when collapsed, 1 when expanded, mAnchorPoint when anchored, and negative when hidden.
     */
    private float mSlideOffset = 0f;
    /**
     * How far the panel can rise above its collapsed place: the panel's measured height minus
     * mPanelHeight. For example, a 500 px panel with a 168 px strip gives 332.
     */
    private int mSlideRange;
    private View.OnClickListener mFadeOnClickListener;
    /**
     * Set when an ACTION_DOWN on the fade is intercepted; onTouchEvent handles the gesture only
     * while it is set.
     */
    private boolean mFadeTouchDown;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SlidingUpPanelLayout);
        mPanelHeight = ta.getDimensionPixelSize(R.styleable.SlidingUpPanelLayout_umanoPanelHeight,
                (int) (DEFAULT_PANEL_HEIGHT_DP * density + 0.5f));
        // The default of 1 makes ANCHORED look like EXPANDED. Values outside the range are
        // clamped, so 1.4 gives 1 and -0.2 gives 0.
        mAnchorPoint = Math.max(0f, Math.min(1f, ta.getFloat(R.styleable.SlidingUpPanelLayout_umanoAnchorPoint, 1f)));
        mCoveredFadeColor = ta.getColor(R.styleable.SlidingUpPanelLayout_umanoFadeColor, DEFAULT_FADE_COLOR);
        ta.recycle();
        setWillNotDraw(false);
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        // Null and duplicate listeners are ignored, so each registered listener is called once per
        // change.
        if (listener != null && !mPanelSlideListeners.contains(listener)) {
            mPanelSlideListeners.add(listener);
        }
    }

    public void setFadeOnClickListener(View.OnClickListener listener) {
        mFadeOnClickListener = listener;
    }

    public PanelState getPanelState() {
        return mSlideState;
    }

    public void setPanelState(PanelState state) {
        // DRAGGING cannot be set from outside; passing it or null throws IllegalArgumentException.
        if (state == null || state == PanelState.DRAGGING) {
            throw new IllegalArgumentException("Panel state cannot be null or DRAGGING.");
        }
        // Setting the current state again triggers no layout and no callbacks.
        if (state == mSlideState) {
            return;
        }
        PanelState previousState = mSlideState;
        mSlideState = state;
        // Uses the current mSlideRange. Before the first measure the range is 0, so HIDDEN gets 0
        // here and onMeasure corrects it.
        mSlideOffset = offsetOf(state);
        // A new layout is needed because the main view's height depends on HIDDEN and the panel's
        // top depends on the offset. invalidate redraws the fade.
        requestLayout();
        invalidate();
        View panel = getSlideableView();
        // Every listener gets onPanelSlide with the new offset before any of them gets
        // onPanelStateChanged. The panel is null when there are fewer than two children.
        for (PanelSlideListener listener : mPanelSlideListeners) {
            listener.onPanelSlide(panel, mSlideOffset);
        }
        for (PanelSlideListener listener : mPanelSlideListeners) {
            listener.onPanelStateChanged(panel, previousState, state);
        }
    }

    /**
     * COLLAPSED and DRAGGING fall to 0. The negative offset of HIDDEN keeps isFaded false.
     */
    private float offsetOf(PanelState state) {
        switch (state) {
            case EXPANDED:
                return 1f;
            case ANCHORED:
                return mAnchorPoint;
            case HIDDEN:
                // For example, mPanelHeight 168 with a range of 332 gives -168/332, about -0.506.
                return mSlideRange > 0 ? -(float) mPanelHeight / mSlideRange : 0f;
            default:
                return 0f;
        }
    }

    /**
     * Child order sets the roles. Children after the second are neither measured nor laid out.
     */
    private View getMainView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private View getSlideableView() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are taken as given whatever their mode, so the layout takes all the space
        // it is offered.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int innerHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());

        View main = getMainView();
        if (main != null && main.getVisibility() != GONE) {
            // The main view fills the inner height minus the collapsed strip, so the strip never
            // covers it; when HIDDEN it gets the full height. For example, an inner height of 1000
            // with a 168 px strip gives 832.
            int mainHeight = mSlideState == PanelState.HIDDEN ? innerHeight : Math.max(0, innerHeight - mPanelHeight);
            main.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mainHeight, MeasureSpec.EXACTLY));
        }
        View panel = getSlideableView();
        if (panel != null && panel.getVisibility() != GONE) {
            LayoutParams lp = panel.getLayoutParams();
            int heightSpec;
            // MATCH_PARENT gets exactly the inner height, WRAP_CONTENT gets at most the inner
            // height, and a fixed height is capped at the inner height.
            if (lp.height == LayoutParams.MATCH_PARENT) {
                heightSpec = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY);
            } else if (lp.height == LayoutParams.WRAP_CONTENT) {
                heightSpec = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST);
            } else {
                heightSpec = MeasureSpec.makeMeasureSpec(Math.min(lp.height, innerHeight), MeasureSpec.EXACTLY);
            }
            panel.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY), heightSpec);
            // A panel no taller than the strip gets a range of 0, so every state except HIDDEN
            // puts it in the same place.
            mSlideRange = Math.max(0, panel.getMeasuredHeight() - mPanelHeight);
            // Recomputed here because the HIDDEN offset depends on the new range.
            mSlideOffset = offsetOf(mSlideState);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        View main = getMainView();
        if (main != null && main.getVisibility() != GONE) {
            main.layout(left, top, left + main.getMeasuredWidth(), top + main.getMeasuredHeight());
        }
        View panel = getSlideableView();
        if (panel != null && panel.getVisibility() != GONE) {
            int panelTop = computePanelTop();
            panel.layout(left, panelTop, left + panel.getMeasuredWidth(), panelTop + panel.getMeasuredHeight());
        }
    }

    private int computePanelTop() {
        // For example, with a measured height of 1000, no padding, a 168 px strip and a range of
        // 332: collapsed gives 832, anchored at 0.5 gives 832 - 166 = 666, and expanded gives 500.
        int bottom = getMeasuredHeight() - getPaddingBottom();
        // When hidden the offset is not used; the panel's top sits on the bottom edge, so none of
        // it shows.
        if (mSlideState == PanelState.HIDDEN) {
            return bottom;
        }
        return bottom - mPanelHeight - (int) (mSlideOffset * mSlideRange);
    }

    /**
     * The fade shows only while the offset is positive, the panel is not hidden and a panel
     * exists.
     */
    private boolean isFaded() {
        return mSlideOffset > 0f && mSlideState != PanelState.HIDDEN && getSlideableView() != null;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        // A fully transparent fade colour skips the drawing. The main view is drawn before the
        // panel, so the fade lies between them.
        if (child == getMainView() && isFaded() && (mCoveredFadeColor & 0xff000000) != 0) {
            // The colour's own alpha is scaled by the offset, capped at 1. For example, a base
            // alpha of 200 at offset 0.5 gives 100.
            int baseAlpha = (mCoveredFadeColor & 0xff000000) >>> 24;
            int alpha = (int) (baseAlpha * Math.min(1f, mSlideOffset));
            mCoveredFadePaint.setColor(alpha << 24 | (mCoveredFadeColor & 0x00ffffff));
            // The fade stops at the panel's top, so the visible part of the panel is not darkened.
            int fadeBottom = Math.min(child.getBottom(), getSlideableView().getTop());
            canvas.drawRect(child.getLeft(), child.getTop(), child.getRight(), fadeBottom, mCoveredFadePaint);
        }
        return result;
    }

    private boolean isInFadedArea(MotionEvent ev) {
        View panel = getSlideableView();
        // A touch counts only while the fade shows, a click listener is set and y is above the
        // panel's top.
        return isFaded() && mFadeOnClickListener != null && panel != null && ev.getY() < panel.getTop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking the down event here keeps it from the main view's children, so while a click
        // listener is set their taps under the fade are not delivered.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && isInFadedArea(ev)) {
            mFadeTouchDown = true;
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without an intercepted down, the ViewGroup handles touches as usual.
        if (!mFadeTouchDown) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                mFadeTouchDown = false;
                // A click fires only if the finger is lifted still over the fade; lifting it over
                // the panel gives no click.
                if (isInFadedArea(ev)) {
                    playSoundEffect(SoundEffectConstants.CLICK);
                    mFadeOnClickListener.onClick(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mFadeTouchDown = false;
                break;
            default:
                break;
        }
        // Returning true for the down as well keeps the rest of the gesture coming here.
        return true;
    }
}
