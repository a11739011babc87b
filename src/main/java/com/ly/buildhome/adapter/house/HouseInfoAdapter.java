/*
 * Shows read-only house detail rows. Each row pairs a label and an icon, taken by position from
 * constant arrays, with a value string from the supplied list. The row count follows the value
 * list, so the constant arrays need at least as many entries as there are values, and the values
 * must come in the same order as those arrays. No clicks are handled.
 */
package com.ly.buildhome.adapter.house;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ly.buildhome.R;
import com.ly.buildhome.constant.Constant;

import java.util.List;

public class HouseInfoAdapter extends RecyclerView.Adapter<HouseInfoAdapter.HouseInfoViewHolder> {

    private List<String> values;
    private Context context;

    public HouseInfoAdapter(Context context, List<String> values) {
        this.context = context;
        this.values = values;
    }

    @Override
    public HouseInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //实例化view
        View view = LayoutInflater.from(context).inflate(R.layout.item_house_details_info, parent, false);
        //实例化viewHolder
        HouseInfoViewHolder holder = new HouseInfoViewHolder(view);
        //返回viewHolder
        return holder;
    }

    @Override
    public void onBindViewHolder(HouseInfoViewHolder holder, int position) {
        // The label is the constant name followed by a full-width colon "：", with the value shown
        // in a separate text view.
        holder.tvName.setText(Constant.houseInfoName[position]+"：");
        holder.tvValue.setText(values.get(position));
        // The icon comes from the same position as the label, so houseInfoImg and houseInfoName
        // must stay paired entry for entry.
        holder.imageView.setImageResource(Constant.houseInfoImg[position]);
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    public class HouseInfoViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView tvName,tvValue;
        public HouseInfoViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.img_item_house_details_info);
            tvName = (TextView) itemView.findViewById(R.id.tv_item_house_details_info_name);
            tvValue = (TextView) itemView.findViewById(R.id.tv_item_house_details_info_value);
        }
    }

}
