/*
 * Shows HouseConfigPicModel entries as tiles whose picture is loaded from the model's image value
 * through Tools.loadImage, highlights the tiles flagged as clicked, and forwards taps to an
 * AdapterView.OnItemClickListener. The caller owns the list and the clicked flags. refreshAdapter
 * swaps the list and redraws every row, which is how a changed highlight reaches the screen.
 */
package com.ly.buildhome.adapter.house;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ly.buildhome.R;
import com.ly.buildhome.model.house.HouseConfigPicModel;
import com.ly.buildhome.util.Tools;

import java.util.List;

public class HouseConfigPicAdapter extends RecyclerView.Adapter<HouseConfigPicAdapter.HouseConfigViewHolder> {

    private List<HouseConfigPicModel> listData;
    private Context context;
    private AdapterView.OnItemClickListener onItemClickListener;

    public HouseConfigPicAdapter(Context context, List<HouseConfigPicModel> listData) {
        this.context = context;
        this.listData = listData;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Stores the given list reference as is and rebinds all rows.
     */
    public void refreshAdapter(List<HouseConfigPicModel> listData){
        this.listData = listData;
        notifyDataSetChanged();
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
        // Each branch sets the row background, the image background and the text color, so a
        // recycled holder never keeps the previous item's highlight. The clicked branch gives the
        // row a drawable shape, while the other branch gives it plain white.
        if(listData.get(position).isClicked()){
            holder.rlItem.setBackgroundResource(R.drawable.shape_house_config);
            holder.imageView.setBackgroundColor(context.getResources().getColor(R.color.config_bg));
            holder.textView.setTextColor(context.getResources().getColor(R.color.agree_green));
        }else {
            holder.rlItem.setBackgroundColor(context.getResources().getColor(R.color.color_white));
            holder.imageView.setBackgroundColor(context.getResources().getColor(R.color.color_black));
            holder.textView.setTextColor(context.getResources().getColor(R.color.color_black1));
        }
        // A null image value is replaced with an empty string before the call, and a default
        // mipmap resource is passed alongside it.
        Tools.loadImage(context,listData.get(position).getImg()==null?"":listData.get(position).getImg(),R.mipmap.img_house_config_jingz_0,holder.imageView);
        holder.textView.setText(listData.get(position).getName());
        //点击事件
        if (onItemClickListener != null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
        RelativeLayout rlItem;
        public HouseConfigViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.img_item_house_config);
            textView = (TextView) itemView.findViewById(R.id.tv_item_house_config);
            // The cast requires rl_item in item_house_chose_config to be a RelativeLayout;
            // otherwise creating the holder throws.
            rlItem = (RelativeLayout) itemView.findViewById(R.id.rl_item);
        }
    }

}
