/*
 * Keeps a watched view's size matched to the window's visible frame and separately reports whether
 * the device shows a navigation bar. assistActivity builds an instance that registers a
 * global-layout listener on the view. On each layout pass, resetViewHeight1 gets the frame's
 * bottom edge (portrait) or right edge (landscape) from CalculateAvailableHeight and writes it
 * into the view's layout params. The last applied size is cached so requestLayout runs only when
 * that size changes. hasNavigationBar is static and shares no state with the resizing code.
 */
package com.dranono.android.kunappcollect.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.dranono.android.kunappcollect.Myapplication;
import com.dranono.android.kunappcollect.R;

import java.lang.reflect.Method;

/**
 * @description:用于处理底部虚拟按键
 */
public class AndroidBottomSoftBar
{
    private View mObserved;
    private ViewGroup.LayoutParams layoutParams;
    /**
     * Largest visible-frame bottom seen so far, used to notice that the frame has shrunk.
     */
    private int usableHeight = 0;
    /**
     * Last size written into the layout params; it starts at 0, so the first nonzero size is
     * always applied.
     */
    private int usableHeightView ;

    public static void assistActivity(View view)
    {
        // The instance stays reachable through the listener it registers on the view's tree
        // observer.
        new AndroidBottomSoftBar(view);
    }
    private AndroidBottomSoftBar(View view) {
        mObserved = view;
        ViewTreeObserver viewTreeObserver = mObserved.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                resetViewHeight1();
            }
        });
        // Captured once and changed in place later, so the view must already have layout params or
        // the first resize fails.
        layoutParams = mObserved.getLayoutParams();
        mObserved.setBackgroundColor(mObserved.getResources().getColor(R.color.black));
    }
    /**
     * 计算View高度并重置View布局大小
     */
    private void resetViewHeight1()
    {
        int availableHeight = CalculateAvailableHeight();
        InputMethodManager imm = (InputMethodManager)Myapplication.getInstance().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isOpen=imm.isActive();
        Rect r = new Rect();
        mObserved.getWindowVisibleDisplayFrame(r);
        usableHeight = Math.max(usableHeight, r.bottom);
        // Example: max bottom 1920, current bottom 1100, input method active, so no resize happens
        // and the view keeps its size.
        if (isOpen && usableHeight > r.bottom) {
            return;
        }
        // Example: portrait, bottom 1800 against cached 1920 sets height 1800 and caches it. The
        // next pass at 1800 does nothing, so requestLayout does not loop.
        if(availableHeight != usableHeightView){
            int orientation = Myapplication.getInstance().getResources().getConfiguration().orientation;
            if(orientation== Configuration.ORIENTATION_LANDSCAPE){
                layoutParams.width = availableHeight;
            }
            else if(orientation==Configuration.ORIENTATION_PORTRAIT){
                layoutParams.height = availableHeight;
            }
            mObserved.requestLayout();
            // In an orientation that is neither of the two, no dimension changes but the value is
            // still cached.
            usableHeightView = availableHeight;
        }
    }

    /**
     * 计算View布局大小
     */
    private int CalculateAvailableHeight() {

        Rect r = new Rect();
        mObserved.getWindowVisibleDisplayFrame(r);
        int orientation = Myapplication.getInstance().getResources().getConfiguration().orientation;
        if(orientation== Configuration.ORIENTATION_LANDSCAPE){
            return r.right;
        }
        else if(orientation==Configuration.ORIENTATION_PORTRAIT){
            return r.bottom;
        }
        return r.bottom;
    }

    public static boolean hasNavigationBar(Context context) {
    boolean hasNavigationBar = false;
    Resources rs = context.getResources();

    // 方法一，使用系统资源
    int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
    // getIdentifier returns 0 when the resource is absent, which keeps the default false.
    if (id > 0) {
        hasNavigationBar = rs.getBoolean(id);
    }

    // 方法二，反射
     try {
     Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
     Method m = systemPropertiesClass.getMethod("get", String.class);
     String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");

     // The property overrides the resource value: "1" means no bar, "0" means a bar, and any other
     // value keeps the resource result.
     if ("1".equals(navBarOverride)) {
       hasNavigationBar = false;
     } else if ("0".equals(navBarOverride)) {
       hasNavigationBar = true;
     }
     } catch (Exception e) {
       // do nothing.
     }
    // Any reflection failure leaves the resource-derived value unchanged.
    return hasNavigationBar;
   }
}
