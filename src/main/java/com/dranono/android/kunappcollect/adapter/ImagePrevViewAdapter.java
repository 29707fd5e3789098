/*
 * Pages through full-screen, zoomable previews of a list of images inside a ViewPager. Each page
 * is a GestureImageView created by ViewHolder. onBindViewHolder derives the URL to load from the
 * item's path according to ShowPicType and passes it to loadResource, which loads it through Glide
 * at the screen's pixel size.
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
import com.dranono.android.kunappcollect.model.ImageItem;

import java.util.ArrayList;

public class ImagePrevViewAdapter extends RecyclePagerAdapter<ImagePrevViewAdapter.ViewHolder>  {
    private final ViewPager viewPager;
    private ArrayList<ImageItem> mImageItems;
    private int ShowPicType;


    public ImagePrevViewAdapter(ViewPager viewPager,ArrayList<ImageItem> ImageItems,int ShowPicType) {
        this.viewPager = viewPager;
        this.mImageItems = ImageItems;
        this.ShowPicType = ShowPicType;
    }

    public void setData(ArrayList<ImageItem> ImageItems) {
        // Only swaps the list reference; the pager shows the new items only after the adapter is
        // notified of the change.
        this.mImageItems = ImageItems;
    }

    @Override
    public int getCount() {
        return mImageItems.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup container) {
        ViewHolder holder = new ViewHolder(container);

        // Enabling scroll in ViewPager for images on first and last positions
        holder.image.getController().enableScrollInViewPager(viewPager);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ImageItem imageItem = mImageItems.get(position);
        String realath = "";
        // Type 0 appends "!1280n" to the path. Types 1 and 4 first cut the path at "!236" or
        // "!m320" and then append it. Type 3 uses the path as it is. For example, type 1 turns
        // "a.jpg!236" into "a.jpg!1280n".
        if (ShowPicType == 0){
            realath = mImageItems.get(position).path+"!1280n";
        }else if(ShowPicType == 1){
            realath = mImageItems.get(position).path.split("!236")[0]+"!1280n";
        }else if(ShowPicType == 3){
            realath = mImageItems.get(position).path;
        }else if(ShowPicType == 4){
            realath = mImageItems.get(position).path.split("!m320")[0] + "!1280n";
        }

        loadResource(realath,holder.image);
    }


    public static void loadResource(String url ,ImageView mPhotoView) {
        final DisplayMetrics metrics = mPhotoView.getResources().getDisplayMetrics();
        final int screenWidth = metrics.widthPixels;
        final int screenHeight = metrics.heightPixels;

        // With DiskCacheStrategy.NONE these loads are never written to Glide's disk cache, and
        // dontAnimate shows the bitmap without a transition.
        GlideApp.with(mPhotoView.getContext()).asBitmap().load(url).dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(new BitmapImageViewTarget(mPhotoView){

                    @Override
                    public void getSize(SizeReadyCallback cb) {
                        // Glide still waits for the view to report its size, but the reported
                        // values are swapped for the screen's width and height, so the bitmap is
                        // sized for the screen rather than for the view.
                        super.getSize(new SizeReadyCallback() {
                            @Override
                            public void onSizeReady(int width, int height) {
                                cb.onSizeReady(screenWidth,screenHeight);
                            }
                        });
                    }
                });

    }



    /**
     * Expects a holder created by this adapter; any other holder type fails the cast.
     */
    public static GestureImageView getImage(RecyclePagerAdapter.ViewHolder holder) {
        return ((ViewHolder) holder).image;
    }

    static class ViewHolder extends RecyclePagerAdapter.ViewHolder {
        final GestureImageView image;

        ViewHolder(ViewGroup container) {
            super(new GestureImageView(container.getContext()));
            image = (GestureImageView) itemView;
        }
    }



}
