/*
 * Holds the state of one image-picking flow: the picked image's Uri, a caller tag, the crop output
 * width and height, and a failure flag. It only stores and returns values, with no checks.
 */
package com.mivovel.app;

import android.net.Uri;

class SelectImage {
    private Uri mImagePickerUri;

    private String mImagePickerTag;

    //裁剪输出的宽高
    private int mImageCurrentOutW = -1;
    private int mImageCurrentOutH = -1;

    /**
     * Starts false and changes only through setSelectImageFail.
     */
    private boolean isSelectImageFail;

    Uri getImagePickerUri() {
        return mImagePickerUri;
    }

    void setImagePickerUri(Uri imagePickerUri) {
        this.mImagePickerUri = imagePickerUri;
    }

    String getImagePickerTag() {
        return mImagePickerTag;
    }

    void setImagePickerTag(String imagePickerTag) {
        this.mImagePickerTag = imagePickerTag;
    }

    int getImageCurrentOutW() {
        return mImageCurrentOutW;
    }

    void setImageCurrentOutW(int imageCurrentOutW) {
        this.mImageCurrentOutW = imageCurrentOutW;
    }

    int getImageCurrentOutH() {
        return mImageCurrentOutH;
    }

    void setImageCurrentOutH(int imageCurrentOutH) {
        this.mImageCurrentOutH = imageCurrentOutH;
    }

    boolean isSelectImageFail() {
        return isSelectImageFail;
    }

    void setSelectImageFail(boolean selectImageFail) {
        isSelectImageFail = selectImageFail;
    }
}
