/*
 * Abstract RecyclerView holder with a public title TextView and two public ImageViews that it
 * leaves unassigned, so subclasses find those views and implement bindHolder for one item of type
 * T.
 */
package com.ly.buildhome.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class RegisterNextBaseViewHolder<T> extends RecyclerView.ViewHolder {
    public TextView titleName;
    public ImageView imgLine;
    public ImageView imgNotLine;

    public RegisterNextBaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bindHolder(T bean);
}
