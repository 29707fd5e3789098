// Stand-in for NoHttp 1.1.x: the response cache, one file per cache key under the app's cache folder
// (in memory when NoHttp has no Context).
package com.yanzhenjie.nohttp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheStore {

    /** A cached answer. */
    public static class Entry {
        public final Headers headers;
        public final byte[] body;

        Entry(Headers headers, byte[] body) {
            this.headers = headers;
            this.body = body;
        }
    }

    private final File mDir;
    private final Map<String, byte[]> mMemory = Collections.synchronizedMap(new HashMap<String, byte[]>());

    public CacheStore(File dir) {
        mDir = dir;
        if (mDir != null) {
            mDir.mkdirs();
        }
    }

    public synchronized void put(String key, Headers headers, byte[] body) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Only the response code, Content-Type and body are kept, so a cached answer comes
            // back without its other headers; NoHttp's own cache keeps all response headers.
            out.writeInt(headers.getResponseCode());
            String type = headers.getContentType();
            out.writeUTF(type == null ? "" : type);
            out.writeInt(body.length);
            out.write(body);
            out.flush();
            if (mDir == null) {
                mMemory.put(key, bytes.toByteArray());
            } else {
                try (FileOutputStream fos = new FileOutputStream(file(key))) {
                    fos.write(bytes.toByteArray());
                }
            }
        } catch (IOException ignored) {
            // the cache is best effort
        }
    }

    public synchronized Entry get(String key) {
        try {
            DataInputStream in;
            if (mDir == null) {
                byte[] data = mMemory.get(key);
                if (data == null) {
                    return null;
                }
                in = new DataInputStream(new ByteArrayInputStream(data));
            } else {
                File f = file(key);
                if (!f.exists()) {
                    return null;
                }
                in = new DataInputStream(new FileInputStream(f));
            }
            try {
                int code = in.readInt();
                String type = in.readUTF();
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                Map<String, List<String>> fields = new HashMap<>();
                if (!type.isEmpty()) {
                    List<String> v = new ArrayList<>();
                    v.add(type);
                    fields.put("Content-Type", v);
                }
                return new Entry(new Headers(code, fields), body);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    public synchronized boolean remove(String key) {
        if (mDir == null) {
            return mMemory.remove(key) != null;
        }
        return file(key).delete();
    }

    private File file(String key) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            return new File(mDir, String.format("%032x", new BigInteger(1, d)));
        } catch (Exception e) {
            return new File(mDir, Integer.toHexString(key.hashCode()));
        }
    }
}
