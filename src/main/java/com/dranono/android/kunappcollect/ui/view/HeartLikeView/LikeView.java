/*
 * Draws a heart outline that is filled in red when checked and outlined in grey when not.
 * setChecked stores the state and also plays a scale-up from 60% to full size over 300 ms.
 * setCheckedWithoutAnimator only stores the state, updates the accessibility text and redraws,
 * which suits rebinding a row without animation. onMeasure asks for a 20dp square, and onDraw
 * rebuilds the heart path to fit the padded area each time.
 */
package com.dranono.android.kunappcollect.ui.view.HeartLikeView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 点赞的心形：选中时为红色实心，未选中为灰色描边；setChecked 带一次缩放动画。
 * 自身不处理点击，点击交给外层的点赞按钮。
 */
public class LikeView extends View {

    private static final int CHECKED_COLOR = Color.parseColor("#F44336");
    private static final int UNCHECKED_COLOR = Color.parseColor("#9E9E9E");

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mHeartPath = new Path();
    private boolean mChecked;

    public LikeView(Context context) {
        this(context, null);
    }

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(false);
        // Stroke of 2dp, converted to pixels with the screen density; onDraw also uses it to inset
        // the path.
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        setCheckedWithoutAnimator(checked);
        // Stops any running scale animation, so a quick second call restarts cleanly from 0.6
        // instead of continuing from a partial scale.
        animate().cancel();
        setScaleX(0.6f);
        setScaleY(0.6f);
        animate().scaleX(1f).scaleY(1f).setDuration(300).start();
    }

    public void setCheckedWithoutAnimator(boolean checked) {
        mChecked = checked;
        setContentDescription(checked ? "已赞" : "赞");
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Preferred size of 20dp. resolveSize keeps an exact parent size and caps the preferred
        // size at an AT_MOST limit.
        int size = (int) (20 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = mPaint.getStrokeWidth();
        // Shrinks the drawing box by one stroke width and shifts it by half a stroke, so the
        // outline is not clipped at the edges. For example, 20dp at density 2 is 40px with a 4px
        // stroke, giving w = 36 and left = 2 when there is no padding.
        float w = getWidth() - getPaddingLeft() - getPaddingRight() - stroke;
        float h = getHeight() - getPaddingTop() - getPaddingBottom() - stroke;
        float left = getPaddingLeft() + stroke / 2;
        float top = getPaddingTop() + stroke / 2;
        mHeartPath.reset();
        // Starts at the notch, centred and 30% down. The four curves then trace the left lobe,
        // down to the bottom point, up the right side and back over the right lobe to the notch.
        mHeartPath.moveTo(left + w / 2, top + h * 0.3f);
        mHeartPath.cubicTo(left + w * 0.5f, top, left, top, left, top + h * 0.35f);
        mHeartPath.cubicTo(left, top + h * 0.65f, left + w * 0.35f, top + h * 0.8f, left + w / 2, top + h);
        mHeartPath.cubicTo(left + w * 0.65f, top + h * 0.8f, left + w, top + h * 0.65f, left + w, top + h * 0.35f);
        mHeartPath.cubicTo(left + w, top, left + w * 0.5f, top, left + w / 2, top + h * 0.3f);
        mHeartPath.close();
        mPaint.setColor(mChecked ? CHECKED_COLOR : UNCHECKED_COLOR);
        // FILL_AND_STROKE keeps the filled heart the same outer size as the outlined one.
        mPaint.setStyle(mChecked ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
        canvas.drawPath(mHeartPath, mPaint);
    }
}
