/*
 * Supplies the home screen's fixed four-entry menu, each entry a label and an icon taken at the
 * same index from two parallel arrays. There is no data list or refresh method, and the item count
 * comes from the label array. A registered click listener receives the tapped position with id 0,
 * and the position is how a receiver tells the entries apart.
 */
package com.ly.buildhome.adapter.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ly.buildhome.R;

public class HomeMidMenuAdapter extends RecyclerView.Adapter<HomeMidMenuAdapter.HomeMenuViewHolder> {
    private Context context;
    /**
     * menuNames and menuImg must keep the same length and order, since onBindViewHolder reads both
     * with one position; a label without a matching icon would make the icon lookup go out of
     * bounds.
     */
    private String[] menuNames = {"二手房", "租房", "房源地图", "业主委托"};
    private int[] menuImg = {R.mipmap.img_home_used_house, R.mipmap.img_home_rent_house,
            R.mipmap.img_home_house_resource, R.mipmap.img_home_house_hold};

    public HomeMidMenuAdapter(Context context) {
        this.context = context;
    }

    private AdapterView.OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public HomeMidMenuAdapter.HomeMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_mid_menu, parent, false);
        HomeMenuViewHolder holder = new HomeMenuViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final HomeMidMenuAdapter.HomeMenuViewHolder holder, final int position) {
        holder.tvMenu.setText(menuNames[position]);
        holder.imgMenu.setImageResource(menuImg[position]);
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The id is always 0, so the position alone identifies the tapped menu entry.
                    onItemClickListener.onItemClick(null, holder.itemView, position, 0);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The count comes only from the label array, so that array alone decides how many entries
        // appear.
        return menuNames.length;
    }

    public class HomeMenuViewHolder extends RecyclerView.ViewHolder {
        ImageView imgMenu;
        TextView tvMenu;

        public HomeMenuViewHolder(View itemView) {
            super(itemView);
            imgMenu = (ImageView) itemView.findViewById(R.id.img_item_home_menu);
            tvMenu = (TextView) itemView.findViewById(R.id.tv_item_home_menu);
        }
    }
}
