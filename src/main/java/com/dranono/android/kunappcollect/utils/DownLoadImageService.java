package com.dranono.android.kunappcollect.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Downloads one image with Glide and saves it as a JPEG in the app's picture folder. Run it on a
 * worker thread.
 */
public class DownLoadImageService implements Runnable {
    private final Context mContext;
    private final String mUrl;
    private final ImageDownLoadCallBack mCallBack;

    public DownLoadImageService(Context context, String url, ImageDownLoadCallBack callBack) {
        mContext = context;
        mUrl = url;
        mCallBack = callBack;
    }

    @Override
    public void run() {
        try {
            Bitmap bitmap = Glide.with(mContext).asBitmap().load(mUrl).submit().get();
            if (bitmap == null) {
                mCallBack.onDownLoadFailed();
                return;
            }
            File file = saveImage(bitmap);
            mCallBack.onDownLoadSuccess(bitmap);
            mCallBack.onDownLoadSuccess(file);
        } catch (Exception e) {
            mCallBack.onDownLoadFailed();
        }
    }

    private File saveImage(Bitmap bitmap) throws Exception {
        File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = mContext.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } finally {
            out.close();
        }
        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return file;
    }
}
