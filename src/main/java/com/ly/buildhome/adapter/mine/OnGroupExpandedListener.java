/*
 * Callback receiving the position of a group that has expanded.
 */
package com.ly.buildhome.adapter.mine;

public interface OnGroupExpandedListener {

     void onGroupExpanded(int groupPosition);
}
