package com.mivovel.entity;

import com.mivovel.annotation.sql.Column;
import com.mivovel.annotation.sql.Table;

/**
 * A video to preview; its play progress is stored by key (the url unless a key was set).
 */
@Table(name = "_video")
public class VideoEntity extends Bean {
    @Column(isId = true, name = "_key")
    private String key;
    @Column(name = "_url")
    private String url;
    @Column(name = "_title")
    private String title;
    @Column(name = "_thumb")
    private String thumb;
    @Column(name = "_progress")
    private int progress;

    public String getKey() {
        // An unset key falls back to the url, so progress is stored under the url.
        return key != null ? key : url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
        // Only the first url becomes the key; a later setUrl keeps the earlier key.
        if (key == null) key = url;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }

    /**
     * @param progress play position in ms
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }

    public boolean hasProgress() {
        // A position of 0 means no saved progress.
        return progress > 0;
    }
}
