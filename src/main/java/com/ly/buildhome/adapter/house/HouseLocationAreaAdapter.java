/*
 * Shows area choices as single text rows, styles the chosen rows differently, and forwards taps to
 * an AdapterView.OnItemClickListener. Each AddressChoseModel supplies the chosen flag and a nested
 * area model whose region name becomes the label. The caller owns the list; after changing the
 * chosen flags or the list it calls refreshAdapter to redraw.
 */
package com.ly.buildhome.adapter.house;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ly.buildhome.R;
import com.ly.buildhome.model.house.AddressChoseModel;

import java.util.List;

public class HouseLocationAreaAdapter extends RecyclerView.Adapter<HouseLocationAreaAdapter.HouseLocationAreaViewHolder> {

    private List<AddressChoseModel> listData;
    private Context context;
    private AdapterView.OnItemClickListener onItemClickListener;

    public HouseLocationAreaAdapter(Context context, List<AddressChoseModel> listData) {
        this.listData = listData;
        this.context = context;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Replaces the list reference without copying it and rebinds all rows.
     */
    public void refreshAdapter(List<AddressChoseModel> listData){
        this.listData = listData;
        notifyDataSetChanged();
    }

    @Override
    public HouseLocationAreaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_house_location_area, parent, false);
        HouseLocationAreaViewHolder holder = new HouseLocationAreaViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final HouseLocationAreaViewHolder holder, final int position) {
        // Chosen rows get a white background with agree_green text, and the others get
        // color_circle_info_comment_content with color_black2. Both are set on every bind because
        // a text view is reused across items.
        if(listData.get(position).isChose()){
            holder.textView.setBackgroundResource(R.color.color_white);
            holder.textView.setTextColor(context.getResources().getColor(R.color.agree_green));
        }else {
            holder.textView.setBackgroundResource(R.color.color_circle_info_comment_content);
            holder.textView.setTextColor(context.getResources().getColor(R.color.color_black2));
        }
        // getAreaModel must return a non-null model for every item, or binding throws a
        // NullPointerException.
        holder.textView.setText(listData.get(position).getAreaModel().getRegion_name());
        //点击事件
        if (onItemClickListener != null){
            // Attached only if the listener was set before binding; the reported parent is null
            // and the id equals the position.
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

    public class HouseLocationAreaViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        public HouseLocationAreaViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv_item_house_location_area);
        }
    }

}
