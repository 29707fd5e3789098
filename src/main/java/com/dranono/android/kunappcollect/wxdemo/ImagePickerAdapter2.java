package com.dranono.android.kunappcollect.wxdemo;

import android.app.Activity;

import com.dranono.android.kunappcollect.model.ImageItem;

/**
 * Read-only grid of images (local files or web addresses), without an "add" cell. A tap on an
 * image reports its position.
 */
public class ImagePickerAdapter2 extends ImagePickerAdapter {

    public ImagePickerAdapter2(Activity mContext, int maxImgCount) {
        super(mContext, null, maxImgCount);
    }

    @Override
    protected boolean withAddCell() {
        return false;
    }

    @Override
    protected Object source(ImageItem item) {
        return item.path;
    }
}
