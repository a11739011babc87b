/*
 * Shows a fixed list of HouseConfigModel entries as icon-and-label tiles with no selected state,
 * using the same item layout as the choose adapter, and forwards taps to an
 * AdapterView.OnItemClickListener. The icon resource id comes from each model. There is no refresh
 * method, so the adapter keeps showing the list given to the constructor.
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
import com.ly.buildhome.model.house.HouseConfigModel;

import java.util.List;

public class HouseConfigAdapter extends RecyclerView.Adapter<HouseConfigAdapter.HouseConfigViewHolder> {

    private List<HouseConfigModel> listData;
    private Context context;
    private AdapterView.OnItemClickListener onItemClickListener;

    public HouseConfigAdapter(Context context, List<HouseConfigModel> listData) {
        this.context = context;
        this.listData = listData;
    }

    /**
     * Has to be set before binding, since the click handler is attached only when the listener is
     * non-null at bind time.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public HouseConfigViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //实例化view
        View view = LayoutInflater.from(context).inflate(R.layout.item_house_chose_config, parent, false);
        //实例化viewHolder
        HouseConfigViewHolder holder = new HouseConfigViewHolder(view);
        //返回viewHolder
        return holder;
    }

    @Override
    public void onBindViewHolder(final HouseConfigViewHolder holder, final int position) {
        // getIcon is passed straight to setImageResource, so it must be a drawable resource id.
        // The background and text color are reset to the plain style on every bind, so recycled
        // tiles all look the same.
        holder.imageView.setImageResource(listData.get(position).getIcon());
        holder.itemView.setBackgroundResource(R.color.color_white);
        holder.textView.setTextColor(context.getResources().getColor(R.color.color_black1));
        holder.textView.setText(listData.get(position).getName());
        //点击事件
        if (onItemClickListener != null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the tile with a null parent and with the position reused as the id.
                    onItemClickListener.onItemClick(null,holder.itemView,position,position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    public class HouseConfigViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textView;
        public HouseConfigViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.img_item_house_config);
            textView = (TextView) itemView.findViewById(R.id.tv_item_house_config);
        }
    }

}
