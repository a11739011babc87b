package com.ly.buildhome.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class GetAssetsUtil {
    /**
     * The asset's text (UTF-8), or "" when it can't be read.
     */
    public static String getJson(String fileName, Context context) {
        try {
            InputStream in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            // The whole stream is gathered before decoding, so a multi-byte character split across
            // two reads still comes out right.
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // A missing asset also gives "".
            return "";
        }
    }
}
