/*
 * Lets a SurfaceView be forced to an exact pixel size. Until resize is called, the -1 values in
 * mWidth and mHeight make measuring fall back to normal SurfaceView behaviour. resize stores the
 * size, fixes the surface buffer to it and requests a new layout so onMeasure applies it.
 */
package com.dranono.android.kunappcollect.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * 视频
 */
public class ResizeAbleSurfaceView extends SurfaceView  {
    /**
     * -1 means no fixed size has been set.
     */
    private int mWidth  = -1;
    private int mHeight = -1;

    public ResizeAbleSurfaceView(Context context) {
        super(context);
    }

    public ResizeAbleSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeAbleSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both values must be set; the parent's measure specs are then ignored in favour of the
        // stored size.
        if(-1!=mWidth&&-1!=mHeight) {
            setMeasuredDimension(mWidth, mHeight);
        }else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void resize(int width, int height){
        mWidth = width;
        mHeight = height;
        // Fixes the buffer size and then requests a layout so the next onMeasure picks up the new
        // width and height.
        getHolder().setFixedSize(mWidth,mHeight);
        requestLayout();
        invalidate();
    }



}
