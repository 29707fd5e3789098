// Stand-in for NoHttp 1.1.x: a file part of a multipart/form-data request.
package com.yanzhenjie.nohttp;

import java.io.IOException;
import java.io.OutputStream;

public interface Binary {
    String getFileName();

    String getMimeType();

    void onWriteBinary(OutputStream outputStream) throws IOException;
}
