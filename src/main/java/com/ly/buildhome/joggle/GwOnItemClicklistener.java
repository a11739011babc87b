package com.ly.buildhome.joggle;

/**
 * Reports which item was clicked and the resource id tied to it.
 */
public interface GwOnItemClicklistener {
    /**
     * @param position　第几项
     * @param id        资源id
     */
    void onItemClicklistener(int position, int id);
}
