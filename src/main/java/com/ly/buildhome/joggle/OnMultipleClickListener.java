package com.ly.buildhome.joggle;

/**
 * @describe 内容文字Btn的点击事件
 */

public interface OnMultipleClickListener {
    // 点击点时事件的回调
    void onContentClickCallBack(int position);

    // 点击文字时事件的回调
    void onTextClickCallBack(int position);

    //点击Btn时事件的回调
    void onBtnClickCallBack(int position);
}
