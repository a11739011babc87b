/*
 * Works out the start position and scale that make a full-window image view line up with a smaller
 * thumbnail rectangle, and leaves the animation itself to the caller. The View and GalleryConfig
 * overloads take the window size from the target view. The path overload reads the image's pixel
 * size from its file header. All of them end in the float overload, which picks a case by
 * comparing source width with source height and reports x, y and scale to the listener.
 */
package com.mivovel.ui.animator;

import android.graphics.BitmapFactory;
import android.view.View;

import com.mivovel.config.GalleryConfig;

/**
 * Comment: 纯粹的适配ImageView动画参数的工具类。需要结合其他动画库使用，当前未依赖任何库
 */

public final class FAnimator {

    private FAnimator(){}


    public static void onImageTransition(View target, String imgUrl, GalleryConfig config, OnFAnimatorParamsListener onFAnimatorParamsListener) {
        onImageTransition(imgUrl ,config.getViewX(), config.getViewY(), config.getViewWidth(), target.getWidth(), config.getViewHeight(), target.getHeight(), onFAnimatorParamsListener);
    }

    public static void onImageTransition(View target, String imgUrl, float imgX, float imgY, float imgWidth, float imgHeight, OnFAnimatorParamsListener onFAnimatorParamsListener) {
        onImageTransition(imgUrl ,imgX, imgY, imgWidth, target.getWidth(), imgHeight, target.getHeight(), onFAnimatorParamsListener);
    }

    public static void onImageTransition(String imgUrl, float imgX, float imgY, float imgWidth, float winWidth, float imgHeight, float winHeight, OnFAnimatorParamsListener onFAnimatorParamsListener) {
        BitmapFactory.Options bitmapOpt = new BitmapFactory.Options();
        // Only the bounds are decoded, so no pixel memory is allocated, and outWidth and outHeight
        // carry the file's stored size.
        bitmapOpt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgUrl,bitmapOpt);
        onImageTransition(imgX, imgY, imgWidth, winWidth, imgHeight, winHeight, bitmapOpt.outWidth, bitmapOpt.outHeight, onFAnimatorParamsListener);
    }



    public static void onImageTransition(float imgX, float imgY, float imgWidth, float winWidth, float imgHeight, float winHeight, float srcWidth, float srcHeight, OnFAnimatorParamsListener onFAnimatorParamsListener) {
        float sx = imgX;
        float sy = imgY;
        float scale = 1;

        //基于图片宽度比较出的，图片按比例缩放后的高度
        float targetHeight;

        targetHeight = srcHeight * (winWidth / srcWidth); //目标图片高度 = 原始高度 * (目标宽度/原始宽度/)

        // Portrait case, e.g. source 1000x2000, window 1080x1920, thumbnail 270x270 at (100,500):
        // scale is 0.25, and the height at window width (2160) reaches 1920, so the else branch
        // runs with the thumbnail-scaled height 540, giving sy = 500 - (540-270)/2 = 365.
        if((int)srcWidth < (int)srcHeight) {

            //设置缩放比例
            scale = imgWidth / winWidth;

            boolean isViewScaledHeight = (int)targetHeight >= (int)winHeight;

            //控件实际显示高度
            float showHeight = winHeight * scale;

            //原始像素换算出的图片显示高度
            targetHeight = srcHeight * (imgWidth / srcWidth);

            //算法计算出，控件是否存在遮蔽区域
            if(!isViewScaledHeight) {
                sy = imgY - (showHeight - imgHeight) / 2;
            } else {
                sx = imgX; sy = imgY - (targetHeight - imgHeight) / 2;
            }
        } else if((int)srcWidth > (int)srcHeight) {
            //求出实际被放大的比例
            scale = imgHeight / targetHeight;

            //计算出实际图片被放大后的宽度
            float targetWidth = srcWidth * (imgHeight / srcHeight);

            // Landscape case, e.g. source 2000x1000 in the same window: the height at window width
            // is 540, so scale is 0.5 and the thumbnail-scaled width is 540, giving sx = 100 - 135
            // = -35 and sy = 500 - (960-270)/2 = 155.
            sx = imgX - (targetWidth - imgWidth) / 2;

            //算法计算出，控件是否存在遮蔽区域
            sy = imgY - (winHeight * scale - imgHeight) / 2;

        } else {
            scale = imgWidth / winWidth;
            float showHeight = winHeight * scale;
            sy = imgY - (showHeight - imgHeight) / 2;
        }

        onFAnimatorParamsListener.OnFAnimatorParams(0, -16777216,sx, sy, scale);
    }




    public interface OnFAnimatorParamsListener {
        void OnFAnimatorParams(int directionCode, int value, float x, float y, float scale);
    }
}
