// Stand-in for NoHttp 1.1.x: a download of one url into a folder, optionally resuming a partial file
// (Range) and optionally replacing a file that already exists.
package com.yanzhenjie.nohttp.download;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;

public class DownloadRequest extends Request<String> {

    private final String mFileFolder;
    private final String mFileName;
    private final boolean mRange;
    private final boolean mDeleteOld;

    /** fileName null or empty: taken from Content-Disposition or the url. */
    public DownloadRequest(String url, RequestMethod method, String fileFolder, String fileName, boolean isRange,
                           boolean isDeleteOld) {
        super(url, method);
        mFileFolder = fileFolder;
        mFileName = fileName;
        mRange = isRange;
        mDeleteOld = isDeleteOld;
    }

    public String getFileFolder() {
        return mFileFolder;
    }

    public String getFileName() {
        return mFileName;
    }

    public boolean isRange() {
        return mRange;
    }

    public boolean isDeleteOld() {
        return mDeleteOld;
    }

    @Override
    public String parseResponse(Headers responseHeaders, byte[] responseBody) {
        return null;
    }
}
