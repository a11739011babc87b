/*
 * Shows a menu built from parallel name and icon arrays, with an unread-count badge that can
 * appear on the last entry. The row count follows menuNames while icons are read at the same
 * position, so menuImgs needs at least as many entries. setUnreadCount redraws all rows so the
 * badge updates. Taps go to an AdapterView.OnItemClickListener with a null parent and the position
 * as the id.
 */
package com.ly.buildhome.adapter.mine;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ly.buildhome.R;

public class MineMenuAdapter extends RecyclerView.Adapter<MineMenuAdapter.MineMenuViewHolder> {

    private Context context;
    private String[] menuNames;
    private int[] menuImgs;
    private AdapterView.OnItemClickListener onItemClickListener;
    /**
     * Zero or negative hides the badge; the first constructor leaves it at zero.
     */
    private int unreadCount = 0;

    public MineMenuAdapter(Context context, String[] menuNames, int[] menuImgs) {
        this.context = context;
        this.menuImgs = menuImgs;
        this.menuNames = menuNames;
    }

    public MineMenuAdapter(Context context, String[] menuNames, int[] menuImgs, int unreadCount) {
        this.context = context;
        this.menuImgs = menuImgs;
        this.menuNames = menuNames;
        this.unreadCount = unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public MineMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_mine_menu, parent, false);
        MineMenuViewHolder holder = new MineMenuViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MineMenuViewHolder holder, final int position) {
        holder.tvMenu.setText(menuNames[position]);
        holder.imgMenu.setImageResource(menuImgs[position]);

        // The badge row is found from the length of menuImgs, not menuNames. Example: five icons
        // and an unread count of 3 put "3" on position 4 and hide the badge elsewhere.
        if (unreadCount > 0 && position == (menuImgs.length - 1)) {
            holder.tvUnread.setText("" + unreadCount);
            holder.tvUnread.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the badge's space in the layout, and it is set on every other row so
            // recycled rows drop an old badge.
            holder.tvUnread.setVisibility(View.INVISIBLE);
        }

        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClickListener.onItemClick(null, holder.itemView, position, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // menuNames must be non-null.
        return menuNames.length;
    }

    public class MineMenuViewHolder extends RecyclerView.ViewHolder {

        ImageView imgMenu;
        TextView tvMenu, tvUnread;

        public MineMenuViewHolder(View itemView) {
            super(itemView);

            imgMenu = (ImageView) itemView.findViewById(R.id.img_item_mine_menu);
            tvMenu = (TextView) itemView.findViewById(R.id.tv_item_mine_menu);
            tvUnread = (TextView) itemView.findViewById(R.id.tv_unread_msg);
        }
    }

}
