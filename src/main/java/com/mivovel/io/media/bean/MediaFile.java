package com.mivovel.io.media.bean;

import com.mivovel.common.enums.MediaType;
import com.mivovel.entity.Bean;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * A scanned media file. Two entries are equal when their paths are.
 */
public class MediaFile extends Bean {
    private int id;
    private String path;
    private String name;
    private long size;
    private long date;
    private int width;
    private int height;
    private MediaType mediaType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * A copy of the same class (Image, Video, ...) with the same fields.
     */
    public MediaFile copy() {
        try {
            // Each subclass needs an accessible no-arg constructor; otherwise the failure is
            // rethrown as a RuntimeException.
            MediaFile copy = getClass().newInstance();
            // Stops below Bean, so Bean's own fields are not copied.
            for (Class<?> c = getClass(); c != Bean.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers())) continue;
                    field.setAccessible(true);
                    // Values are copied as they are, so object fields are shared rather than
                    // cloned.
                    field.set(copy, field.get(this));
                }
            }
            return copy;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Only the path counts. An Image and a Video with the same path are equal whatever their
        // id, size or type.
        return o instanceof MediaFile && (path == null ? ((MediaFile) o).path == null : path.equals(((MediaFile) o).path));
    }

    @Override
    public int hashCode() {
        // Matches equals. Changing the path of an entry held in a hash set loses it there.
        return path == null ? 0 : path.hashCode();
    }
}
