package com.ly.imagebase;

import java.util.ArrayList;

/**
 * What one picker screen asks for: single or multiple selection (with the most images the whole
 * path list may hold), the camera choice, the request code, and the caller's path list that the
 * picker fills in place.
 */
public class ImageConfig {
    private final boolean mutiSelect;
    private final int maxSize;
    private final boolean showCamera;
    private final ArrayList<String> pathList;
    private final int requestCode;

    /**
     * A built config doesn't change with later builder calls, but the path list itself is shared
     * with the caller.
     */
    private ImageConfig(Builder builder) {
        mutiSelect = builder.mutiSelect;
        maxSize = builder.maxSize;
        showCamera = builder.showCamera;
        pathList = builder.pathList;
        requestCode = builder.requestCode;
    }

    public boolean isMutiSelect() {
        return mutiSelect;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public ArrayList<String> getPathList() {
        return pathList;
    }

    public int getRequestCode() {
        return requestCode;
    }

    /**
     * The loader and the title colours are for a picker that draws its own grid and title bar;
     * the framework gallery this one hands on to loads and styles its screens itself, so they are
     * not kept.
     */
    public static class Builder {
        private boolean mutiSelect = true;
        private int maxSize = 9;
        private boolean showCamera;
        /**
         * Without pathList(...), results go into this builder's own list, which the caller sees
         * only through getPathList or the result extra.
         */
        private ArrayList<String> pathList = new ArrayList<>();
        private int requestCode = ImageSelector.IMAGE_REQUEST_CODE;

        /**
         * The loader isn't kept, so any value, even null, is accepted.
         */
        public Builder(ImageLoader imageLoader) {
        }

        public Builder steepToolBarColor(int color) {
            return this;
        }

        public Builder titleBgColor(int color) {
            return this;
        }

        public Builder titleTextColor(int color) {
            return this;
        }

        public Builder titleSubmitTextColor(int color) {
            return this;
        }

        /**
         * One image per pick: it replaces what the path list held.
         */
        public Builder singleSelect() {
            // The last call wins: a later mutiSelectMaxSize switches back to multiple selection.
            mutiSelect = false;
            maxSize = 1;
            return this;
        }

        /**
         * maxSize counts the paths already in the list, so with 3 held and 9 allowed only 6 more
         * are added. Zero or less adds nothing.
         */
        public Builder mutiSelectMaxSize(int maxSize) {
            mutiSelect = true;
            this.maxSize = maxSize;
            return this;
        }

        public Builder pathList(ArrayList<String> pathList) {
            this.pathList = pathList;
            return this;
        }

        public Builder showCamera() {
            showCamera = true;
            return this;
        }

        public Builder requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public ImageConfig build() {
            return new ImageConfig(this);
        }
    }
}
