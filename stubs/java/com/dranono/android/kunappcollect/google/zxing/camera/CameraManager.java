/* Stand-in for the camera of the zxing scanner (the app's google.zxing.camera.CameraManager): a run has no
   camera, so a frame is the newest image file of the app's getExternalFilesDir(Environment.DIRECTORY_DCIM)
   (the picture the run provides), decoded and scaled down to at most MAX_SIDE pixels a side. openDriver()
   tells whether there is such a picture; requestFrame() returns it, or null. */
package com.dranono.android.kunappcollect.google.zxing.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

public final class CameraManager {
    private static final int MAX_SIDE = 1600;
    private static CameraManager sCameraManager;

    private final Context mContext;
    private File mFrameFile;

    private CameraManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static void init(Context context) {
        if (sCameraManager == null) {
            sCameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return sCameraManager;
    }

    public boolean openDriver() {
        mFrameFile = newestPicture();
        return mFrameFile != null;
    }

    public void closeDriver() {
        mFrameFile = null;
    }

    public File getFrameFile() {
        return mFrameFile;
    }

    public Bitmap requestFrame() {
        if (mFrameFile == null && !openDriver()) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mFrameFile.getAbsolutePath(), bounds);
        int sample = 1;
        while (bounds.outWidth / sample > MAX_SIDE || bounds.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(mFrameFile.getAbsolutePath(), options);
    }

    private File newestPicture() {
        File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_DCIM);
        File[] files = dir == null ? null : dir.listFiles();
        File newest = null;
        if (files == null) {
            return null;
        }
        for (File f : files) {
            String name = f.getName().toLowerCase(Locale.ROOT);
            boolean image = name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg")
                    || name.endsWith(".webp") || name.endsWith(".bmp") || name.endsWith(".gif");
            if (f.isFile() && image && (newest == null || f.lastModified() > newest.lastModified())) {
                newest = f;
            }
        }
        return newest;
    }
}
