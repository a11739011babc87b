/*
 * Shows a row of menu tabs built from HouseListMenuModel items, drawing each as a name plus an
 * image whose resource and text color follow the model's isSelected flag, and forwards taps to an
 * AdapterView.OnItemClickListener. The adapter never changes isSelected itself. The caller updates
 * the flags and redraws through RecyclerView's notify methods, since this adapter has no refresh
 * method of its own.
 */
package com.ly.buildhome.adapter.house;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ly.buildhome.R;
import com.ly.buildhome.model.HouseListMenuModel;

import java.util.List;

public class HouseListMenuAdapter extends RecyclerView.Adapter<HouseListMenuAdapter.HouseMenuViewHolder> {

    private List<HouseListMenuModel> listMenu;
    private Context context;
    private AdapterView.OnItemClickListener onItemClickListener;

    public HouseListMenuAdapter(Context context, List<HouseListMenuModel> listMenu) {
        this.context = context;
        this.listMenu = listMenu;
    }

    /**
     * Needs to be called before binding, because onBindViewHolder skips attaching the click
     * handler when no listener is set.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public HouseMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //实例化view
        View view = LayoutInflater.from(context).inflate(R.layout.house_list_tab_layout, parent, false);
        //实例化viewHolder
        HouseMenuViewHolder holder = new HouseMenuViewHolder(view);
        //返回viewHolder
        return holder;
    }

    @Override
    public void onBindViewHolder(final HouseMenuViewHolder holder, final int position) {
        holder.tvMuneName.setText(listMenu.get(position).getMenuName());
        // isSelected is read as a field, not through a getter. Both branches set the image and the
        // text color because holders are recycled. Selected tabs use img_store_base_left_up with
        // agree_green; the others use img_store_base_left_down with color_black2.
        if (listMenu.get(position).isSelected){
            //选中
            holder.imageView.setImageResource(R.mipmap.img_store_base_left_up);
            holder.tvMuneName.setTextColor(context.getResources().getColor(R.color.agree_green));
        }else {
            //未选中
            holder.imageView.setImageResource(R.mipmap.img_store_base_left_down);
            holder.tvMuneName.setTextColor(context.getResources().getColor(R.color.color_black2));
        }
        //点击事件
        if (onItemClickListener != null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes a null parent and uses the position as the id too, so a listener can
                    // only identify the tab by position.
                    onItemClickListener.onItemClick(null,holder.itemView,position,position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return listMenu.size();
    }

    public class HouseMenuViewHolder extends RecyclerView.ViewHolder {
        TextView tvMuneName;
        ImageView imageView;
        public HouseMenuViewHolder(View itemView) {
            super(itemView);
            tvMuneName = (TextView) itemView.findViewById(R.id.tv_menu_name);
            imageView = (ImageView) itemView.findViewById(R.id.img_menu_pic);
        }
    }
}
