/*
 * Provides ImageWatcher's loading indicator: an ImageView showing R.drawable.dice_action, which
 * start makes visible and animates, and stop halts and hides. That drawable must be an
 * AnimationDrawable, or the casts in start and stop throw.
 */
package com.dranono.android.kunappcollect.ui.view.imageWatcher;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dranono.android.kunappcollect.R;

// 用于创建加载图标
public class CustomLoadingUIProvider implements ImageWatcher.LoadingUIProvider
{
    /**
     * One params instance is shared by every view this provider creates.
     */
    private final FrameLayout.LayoutParams lpCenterInParent = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

    @Override
    public View initialView(Context context)
    {
        ImageView imageView = new ImageView(context);
        lpCenterInParent.gravity = Gravity.CENTER;
        imageView.setLayoutParams(lpCenterInParent);
        imageView.setImageResource(R.drawable.dice_action);
        return imageView;
    }

    @Override
    public void start(View view)
    {
        view.setVisibility(View.VISIBLE);
        AnimationDrawable anim = (AnimationDrawable) ((ImageView) view).getDrawable();
        anim.start();
    }

    @Override
    public void stop(View view)
    {
        AnimationDrawable anim = (AnimationDrawable) ((ImageView) view).getDrawable();
        anim.stop();
        // Hidden only after the animation is stopped, so a later start begins from a halted
        // drawable.
        view.setVisibility(View.GONE);
    }
}
