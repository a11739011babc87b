/*
 * Shows configuration options, each with an icon and a name, whose look depends on the model's
 * clicked flag. Icons come from two parallel resource arrays in Constant, one for the selected
 * state and one for the unselected state. Both arrays are indexed by row position rather than by
 * model content. refreshAdapter replaces the list reference and redraws all rows. Taps go to an
 * AdapterView.OnItemClickListener that must be set before binding.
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
import com.ly.buildhome.model.house.HouseConfigPicModel;

import java.util.List;

/**
 * 园区大厦配置选择
 */

public class NewHouseChoseConfigAdapter extends RecyclerView.Adapter<NewHouseChoseConfigAdapter.HouseConfigViewHolder>{

    private Context context;
    private List<HouseConfigPicModel> listData;
    private AdapterView.OnItemClickListener onItemClickListener;


    public NewHouseChoseConfigAdapter(Context context, List<HouseConfigPicModel> listData){
        this.context = context;
        this.listData = listData;
    }


    public void refreshAdapter(List<HouseConfigPicModel> listData){
        this.listData = listData;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public HouseConfigViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_house_chose_config, parent, false);
        HouseConfigViewHolder holder = new HouseConfigViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final HouseConfigViewHolder holder, final int position) {

        // Selected rows use houseConfigImg1 and a highlighted background; others use
        // houseConfigImg0 and a white background. Both arrays need at least as many entries as
        // listData, or binding throws ArrayIndexOutOfBoundsException; a row at position 5, for
        // example, needs index 5 in each array.
        if (listData.get(position).isClicked()) {

            holder.itemView.setBackgroundResource(R.mipmap.img_house_chose_config_bg);
            // The icon is picked by position, so the order of listData must match the order of the
            // icon arrays.
            holder.imageView.setImageResource(Constant.houseConfigImg1[position]);
            holder.textView.setTextColor(context.getResources().getColor(R.color.agree_green));
        } else {

            holder.imageView.setImageResource(Constant.houseConfigImg0[position]);
            holder.itemView.setBackgroundResource(R.color.color_white);
            holder.textView.setTextColor(context.getResources().getColor(R.color.color_black1));
        }

        holder.textView.setText(listData.get(position).getName());

        // Rows bound before the listener is set get no click handler until they are bound again.
        if(onItemClickListener!=null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Parent is null; the position is passed as both position and id.
                    onItemClickListener.onItemClick(null, holder.itemView, position, position);
                }
            });
        }


    }

    @Override
    public int getItemCount() {
        // listData must be non-null.
        return listData.size();
    }

    public class HouseConfigViewHolder extends RecyclerView.ViewHolder{

        ImageView imageView ;
        TextView textView;

        public HouseConfigViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.img_item_house_config);
            textView = (TextView) itemView.findViewById(R.id.tv_item_house_config);
        }
    }
}
