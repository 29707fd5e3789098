/*
 * Loads an asset file's whole content as text: getJson copies the stream into memory in 4 KB
 * chunks and decodes it as UTF-8 once at the end, and jsonData only forwards to getJson.
 */
package com.dranono.android.kunappcollect.ChooseDialog;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a JSON asset (pool.txt, city.txt) into a String; "" when the asset cannot be read.
 */
public class JsonTools {

    public static String getJson(Context context, String fileName) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoding only after every byte is in means a multi-byte character split across two
            // reads still decodes correctly.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static String jsonData(Context context, String fileName) {
        return getJson(context, fileName);
    }
}
