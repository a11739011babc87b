/*
 * Reads a cache file as the requested type. File returns it as is, String reads its text, and
 * InputStream opens it for the caller to close. A class annotated with @JSON is parsed from the
 * text with Gson. Other classes, or a file that can't be opened, give null.
 */
package com.mivovel.io.cache;

import com.mivovel.annotation.JSON;
import com.mivovel.io.IOUtils;
import com.mivovel.common.FGson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

@SuppressWarnings("all")
public class CParser
{
    private CParser()
    {
    }

    public static <T> T parse(File file, Class<T> c)
    {
        T t = null;
        if (File.class.equals(c)) {
            t = (T) file;
        } else if (String.class.equals(c)) {
            t = (T) IOUtils.readString(file.getAbsolutePath());
        } else if (InputStream.class.equals(c)) {
            try {
                t = (T) new FileInputStream(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            String data = IOUtils.readString(file.getAbsolutePath());
            JSON annotation = c.getAnnotation(JSON.class);
            if (annotation != null) {
                t = FGson.get().fromJson(data, c);
            }
        }
        return t;
    }
}
