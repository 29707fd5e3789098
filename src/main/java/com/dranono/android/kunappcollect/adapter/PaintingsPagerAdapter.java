/*
 * Pages through a list of images in a ViewPager, with each page a zoomable GestureImageView that
 * RecyclePagerAdapter reuses through its holders. onCreateViewHolder builds a page and links its
 * gesture controller to the pager, and onBindViewHolder loads the item's path with Glide at screen
 * size. onRecycleViewHolder clears the image before the page is reused.
 */
package com.dranono.android.kunappcollect.adapter;

import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alexvasilkov.gestures.commons.RecyclePagerAdapter;
import com.alexvasilkov.gestures.views.GestureImageView;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.dranono.android.kunappcollect.GlideApp;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.model.ImageItem;

import java.util.ArrayList;

public class PaintingsPagerAdapter extends RecyclePagerAdapter<PaintingsPagerAdapter.ViewHolder> {

    private final ViewPager viewPager;
    private ArrayList<ImageItem> mImageItems;

    public PaintingsPagerAdapter(ViewPager viewPager, ArrayList<ImageItem> items) {
        this.viewPager = viewPager;
        this.mImageItems = items;
    }

    /**
     * Replaces the list without notifying, so the caller must notify the pager before a new count
     * or new pages appear.
     */
    public void setData(ArrayList<ImageItem> data) {
        mImageItems = data;
    }

    @Override
    public int getCount() {
        return mImageItems.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup container) {
        ViewHolder holder = new ViewHolder(container);
        // Links the image's gesture controller to the pager so zooming and panning work alongside
        // page swipes.
        holder.image.getController().enableScrollInViewPager(viewPager);
        return holder;
    }

    @Override
    public void onBindViewHolder(PaintingsPagerAdapter.ViewHolder holder, int position) {
        loadResource(mImageItems.get(position).path, holder.image);
    }

    public static void loadResource(String picPath, ImageView imageView) {
        // Screen size is read once and captured by the target below, so every load asks Glide for
        // a full-screen bitmap.
        final DisplayMetrics dm = imageView.getResources().getDisplayMetrics();
        final int width = dm.widthPixels;
        final int height = dm.heightPixels;

        GlideApp.with(imageView.getContext())
                .asBitmap()
                .load(picPath)
                .placeholder(R.color.black)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    public void getSize(final SizeReadyCallback cb) {
                        super.getSize(new SizeReadyCallback() {
                            @Override
                            public void onSizeReady(int w, int h) {
                                cb.onSizeReady(width, height);
                            }
                        });
                    }
                });
    }

    @Override
    public void onRecycleViewHolder(PaintingsPagerAdapter.ViewHolder viewHolder) {
        super.onRecycleViewHolder(viewHolder);
        // Clearing the drawable keeps a reused page from showing its old image while the next one
        // loads.
        viewHolder.image.setImageDrawable(null);
    }

    public static GestureImageView getImage(RecyclePagerAdapter.ViewHolder holder) {
        // The holder must come from this adapter; any other ViewHolder subclass fails the cast.
        return ((ViewHolder) holder).image;
    }

    static class ViewHolder extends RecyclePagerAdapter.ViewHolder {
        final GestureImageView image;

        ViewHolder(ViewGroup container) {
            // The GestureImageView is itself the page view, so image and itemView are the same
            // object.
            super(new GestureImageView(container.getContext()));
            this.image = (GestureImageView) itemView;
        }
    }

}
