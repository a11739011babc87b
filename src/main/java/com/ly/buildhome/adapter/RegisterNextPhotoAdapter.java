/*
 * Shows picked photo paths in a grid of image cells and adds one extra cell, holding an
 * add-picture icon, until 8 photos are present. getItemCount decides whether that extra cell
 * exists, and onBindViewHolder recognises it as the position equal to the list size. Every cell,
 * the add cell included, forwards taps to the AdapterView.OnItemClickListener, so callers can tell
 * "add" from "open photo" by comparing the position with the list size.
 */
package com.ly.buildhome.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.ly.buildhome.R;
import com.ly.buildhome.util.Tools;

import java.util.List;

public class RegisterNextPhotoAdapter extends RecyclerView.Adapter<RegisterNextPhotoAdapter.PhotoViewHolder> {

    private Context context;
    /**
     * Held by reference, so photos the caller adds to this list appear after refreshAdapter is
     * called.
     */
    private List<String> listPhotoPath;
    private AdapterView.OnItemClickListener onItemClickListener;

    public RegisterNextPhotoAdapter(Context context, List<String> listPhotoPath) {
        this.context = context;
        this.listPhotoPath = listPhotoPath;
    }

    public void refreshAdapter(List<String> listPhotoPath) {
        this.listPhotoPath = listPhotoPath;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RegisterNextPhotoAdapter.PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_chose_pic, parent, false);
        PhotoViewHolder holder = new PhotoViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(final RegisterNextPhotoAdapter.PhotoViewHolder holder, final int position) {
        // the slot after the last photo shows the "add picture" button
        if (position == listPhotoPath.size()) {
            holder.imageView.setImageResource(R.mipmap.img_add_pic);
        } else {
            // The path, a placeholder mipmap and the target view are handed to Tools.loadImage to
            // fill the cell.
            Tools.loadImage(context, listPhotoPath.get(position), R.mipmap.imageselector_photo, holder.imageView);
        }
        // The listener is called without a null check, so setOnItemClickListener must be called
        // before any cell is bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.onItemClick(null, holder.itemView, position, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        if (listPhotoPath == null) {
            return 0;
        }
        // With 3 photos this returns 4, so position 3 is the add cell. With 8 photos it returns 8,
        // so no position equals the size and no add cell is drawn. A null list gives 0 cells.
        return listPhotoPath.size() < 8 ? listPhotoPath.size() + 1 : listPhotoPath.size();
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView del;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.item_register_next_photo);
            del = itemView.findViewById(R.id.item_register_next_photo_del);
        }
    }
}
