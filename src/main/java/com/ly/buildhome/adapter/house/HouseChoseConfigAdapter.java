/*
 * Shows a list of ChoseModel options, each drawn with an icon, a label and a background that
 * depend on whether the option is chosen, and reports taps through an
 * AdapterView.OnItemClickListener. The caller owns the list and the chosen flags. The flag is read
 * again on every bind, so the caller changes the selection by updating the models and calling
 * refreshAdapter.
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
import com.ly.buildhome.constant.Constant;
import com.ly.buildhome.model.ChoseModel;

import java.util.List;

public class HouseChoseConfigAdapter extends RecyclerView.Adapter<HouseChoseConfigAdapter.HouseConfigViewHolder> {

    private List<ChoseModel> listData;
    private Context context;
    private AdapterView.OnItemClickListener onItemClickListener;

    public HouseChoseConfigAdapter(Context context, List<ChoseModel> listData) {
        this.context = context;
        this.listData = listData;
    }

    /**
     * Replaces the held list reference without copying it, then notifyDataSetChanged rebinds every
     * visible row.
     */
    public void refreshAdapter(List<ChoseModel> listData){
        this.listData = listData;
        notifyDataSetChanged();
    }

    /**
     * Must be set before rows are bound, because onBindViewHolder attaches a click handler only
     * when a listener is already present.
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
        // Both branches set the background, icon and text color, because holders are recycled and
        // a row would otherwise keep the style of the item it showed before. Icons come from two
        // parallel constant arrays indexed by position, so each array needs at least as many
        // entries as the list. For example, position 2 uses houseConfigImg1[2] when chosen and
        // houseConfigImg0[2] when not.
        if(listData.get(position).isChose()){
            holder.itemView.setBackgroundResource(R.mipmap.img_house_chose_config_bg);
            holder.imageView.setImageResource(Constant.houseConfigImg1[position]);
            holder.textView.setTextColor(context.getResources().getColor(R.color.agree_green));
        }else {
            holder.imageView.setImageResource(Constant.houseConfigImg0[position]);
            holder.itemView.setBackgroundResource(R.color.color_white);
            holder.textView.setTextColor(context.getResources().getColor(R.color.color_black1));
        }
        holder.textView.setText(listData.get(position).getName());
        //点击事件
        if (onItemClickListener != null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The parent argument is null and both position and id are the adapter
                    // position, so listeners cannot use the parent view.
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
