/*
 * Only constructors and four callback interfaces are defined here; the class adds no drawing or
 * layout behavior to FrameLayout.
 */
package com.dranono.android.kunappcollect.ui.view.imageWatcher;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

/**
 * Host of the picture viewer's pluggable parts: the image loader, the page indicator and the
 * loading animation.
 */
public class ImageWatcher extends FrameLayout {

    /**
     * Loads a url and reports its progress through the given callback.
     */
    public interface Loader {
        void load(Context context, String url, LoadCallback lc);
    }

    /**
     * Reports the stages of a load: the placeholder at the start, then either the loaded drawable
     * or an error drawable.
     */
    public interface LoadCallback {
        void onResourceReady(Drawable resource);

        void onLoadFailed(Drawable errorDrawable);

        void onLoadStarted(Drawable placeholder);
    }

    /**
     * Supplies the indicator view and is told of each page change along with the full url list.
     */
    public interface IndexProvider {
        View initialView(Context context);

        void onPageChanged(ImageWatcher imageWatcher, int position, List<String> dataList);
    }

    /**
     * Supplies the loading view; start and stop receive that same view.
     */
    public interface LoadingUIProvider {
        View initialView(Context context);

        void start(View loadView);

        void stop(View loadView);
    }

    public ImageWatcher(Context context) {
        super(context);
    }

    public ImageWatcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
