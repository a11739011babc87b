/*
 * Single callback that receives only an int position on a click.
 */
package com.ly.buildhome.joggle;

public interface OnRightOnclickListener {
    void onRightClick(int position);
}
