/*
 * Reports a clicked item, passed back whole as type T.
 */
package com.ly.buildhome.joggle;

/**
 * @describe 提供子项点击事件协议接口
 */
public interface IOnItemClickListener<T> {
    void onItemClickListener(T model);
}
