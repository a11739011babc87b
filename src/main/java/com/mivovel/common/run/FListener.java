/*
 * Callback that receives a single value of type T.
 */
package com.mivovel.common.run;

/**
 * Function: 监听回调
 */
public interface FListener<T> {

    void onCallBack(T value);
}
