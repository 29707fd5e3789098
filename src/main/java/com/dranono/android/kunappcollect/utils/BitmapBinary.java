package com.dranono.android.kunappcollect.utils;

import android.graphics.Bitmap;

import com.yanzhenjie.nohttp.BasicBinary;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

/**
 * An upload part made from a Bitmap, encoded as PNG for "image/png" and as JPEG otherwise. fileName may
 * be a path; only its last part is sent.
 */
public class BitmapBinary extends BasicBinary {

    private final Bitmap mBitmap;
    private byte[] mBytes;

    public BitmapBinary(Bitmap bitmap, String fileName, String mimeType) {
        super(fileName == null ? "image.jpg" : new File(fileName).getName(), mimeType);
        this.mBitmap = bitmap;
    }

    private synchronized byte[] bytes() {
        if (mBytes == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (mBitmap != null) {
                boolean png = "image/png".equalsIgnoreCase(getMimeType());
                mBitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            }
            mBytes = out.toByteArray();
        }
        return mBytes;
    }

    @Override
    protected InputStream getInputStream() {
        return new ByteArrayInputStream(bytes());
    }

    @Override
    public long getBinaryLength() {
        return bytes().length;
    }
}
