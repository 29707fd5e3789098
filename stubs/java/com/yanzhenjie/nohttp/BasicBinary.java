// Stand-in for NoHttp 1.1.x: a Binary read from getInputStream(), reporting upload progress to an
// OnUploadListener on the main thread.
package com.yanzhenjie.nohttp;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class BasicBinary implements Binary {

    private final String mFileName;
    private final String mMimeType;
    private int mWhat;
    private OnUploadListener mUploadListener;
    private volatile boolean mCanceled;

    public BasicBinary(String fileName, String mimeType) {
        mFileName = fileName;
        mMimeType = mimeType == null ? "application/octet-stream" : mimeType;
    }

    /** A fresh stream of the content. */
    protected abstract InputStream getInputStream() throws IOException;

    /** Content length in bytes, or -1 when unknown (progress then stays at 0 until the end). */
    public long getBinaryLength() {
        return -1;
    }

    @Override
    public String getFileName() {
        return mFileName;
    }

    @Override
    public String getMimeType() {
        return mMimeType;
    }

    public void setUploadListener(int what, OnUploadListener uploadListener) {
        mWhat = what;
        mUploadListener = uploadListener;
    }

    public void cancel() {
        mCanceled = true;
    }

    @Override
    public void onWriteBinary(OutputStream outputStream) throws IOException {
        final OnUploadListener l = mUploadListener;
        final int what = mWhat;
        post(l == null ? null : new Runnable() {
            public void run() {
                l.onStart(what);
            }
        });
        long total = getBinaryLength();
        long written = 0;
        int lastProgress = 0;
        try (InputStream in = getInputStream()) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                if (mCanceled) {
                    post(l == null ? null : new Runnable() {
                        public void run() {
                            l.onCancel(what);
                        }
                    });
                    throw new IOException("Upload canceled");
                }
                outputStream.write(buf, 0, n);
                written += n;
                final int progress = total > 0 ? (int) (written * 100 / total) : 0;
                if (progress != lastProgress) {
                    lastProgress = progress;
                    post(l == null ? null : new Runnable() {
                        public void run() {
                            l.onProgress(what, progress);
                        }
                    });
                }
            }
        } catch (final IOException e) {
            if (!mCanceled) {
                post(l == null ? null : new Runnable() {
                    public void run() {
                        l.onError(what, e);
                    }
                });
            }
            throw e;
        }
        post(l == null ? null : new Runnable() {
            public void run() {
                l.onProgress(what, 100);
                l.onFinish(what);
            }
        });
    }

    private static void post(Runnable r) {
        if (r != null) {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
