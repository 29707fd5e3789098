/*
 * Loads a full image for ImageWatcher through Glide and forwards start, ready and failure events
 * to the viewer's callback. A thumbnail request shows first, and on error the same URL is
 * requested again.
 */
package com.dranono.android.kunappcollect.ui.view.imageWatcher;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dranono.android.kunappcollect.GlideApp;

/**
 *@Description: 使用基础API创建Loader
 */
public class GlideSimpleLoader implements ImageWatcher.Loader{

    @Override
    public void load(Context context, String url, final ImageWatcher.LoadCallback lc) {

        String thumbUrl=url;
        // On this host, "!1280wobless" in the URL is replaced with "!236" for the thumbnail
        // request; other URLs use the full URL as their own thumbnail.
        if(thumbUrl.contains("cloudfile.biotracks.cn")){
            thumbUrl=thumbUrl.replace("!1280wobless","!236");
        }

        // If the main request fails, the error request loads the same URL again before
        // onLoadFailed is reached.
        GlideApp.with(context)
                .load(url)
                .thumbnail(Glide.with(context).load(thumbUrl))
                .error(Glide.with(context).load(url))
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        lc.onResourceReady(resource);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        lc.onLoadFailed(errorDrawable);
                    }

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        lc.onLoadStarted(placeholder);
                    }

                });
    }
}
