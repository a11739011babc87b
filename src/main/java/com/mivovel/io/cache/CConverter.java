/*
 * Wraps a byte array, an OkHttp Response body or an InputStream in a BufferedInputStream, so
 * CManager.put can write any of them to a file the same way.
 */
package com.mivovel.io.cache;

import okhttp3.Response;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;

@SuppressWarnings("all")
public class CConverter
{
    private CConverter()
    {
    }

    public static BufferedInputStream converter(Object entity)
    {
        InputStream input = null;
        try {
            if (entity instanceof byte[]) {
                input = new ByteArrayInputStream((byte[]) entity);
            } else if (entity instanceof Response) {
                Response res = (Response) entity;
                // The body stream is handed over unread, and closing the returned stream closes
                // it.
                input = res.body().byteStream();
            }else if(entity instanceof InputStream){
                input =(InputStream)entity;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new BufferedInputStream(input);
    }
}
