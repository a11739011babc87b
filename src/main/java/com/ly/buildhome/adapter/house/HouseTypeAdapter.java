/*
 * Shows a list of ChoseModel entries as selectable labels, styling each one by its chosen flag.
 * The caller owns the list: refreshAdapter swaps in a new reference and redraws every row.
 * Selection changes are made on the models and show only after a refresh. Taps go to an
 * AdapterView.OnItemClickListener, which must be set before rows are bound because the click
 * handler is attached during binding.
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
import com.ly.buildhome.model.ChoseModel;

import java.util.List;

/**
 * 园区房屋类型选择
 */

public class HouseTypeAdapter extends RecyclerView.Adapter<HouseTypeAdapter.HouseTypeViewHolder>{

    private Context context;
    private List<ChoseModel> listBrand;
    /**
     * Reused from the AdapterView API; the adapter calls it with a null parent and the position as
     * both position and id.
     */
    private AdapterView.OnItemClickListener onItemClickListener;


    public HouseTypeAdapter(Context context,List<ChoseModel> listBrand) {
        this.context = context;
        this.listBrand = listBrand;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    /**
     * Replaces the stored reference rather than copying entries, then redraws all rows.
     */
    public void refreshAdapter(List<ChoseModel> listBrand){
        this.listBrand = listBrand;
        notifyDataSetChanged();
    }

    @Override
    public HouseTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_house_style_rent, parent, false);
        HouseTypeViewHolder holder = new HouseTypeViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final HouseTypeViewHolder holder, final int position) {

        // Both branches set background and text color, so a recycled row never keeps the previous
        // row's style.
        if (listBrand.get(position).isChose()) {

            holder.textView.setBackgroundResource(R.mipmap.img_house_chose_had);
            holder.textView.setTextColor(context.getResources().getColor(R.color.agree_green));
        } else {

            holder.textView.setBackgroundResource(R.mipmap.img_house_chose_no);
            holder.textView.setTextColor(context.getResources().getColor(R.color.color_black2));
        }

        holder.textView.setText(listBrand.get(position).getName());

        // With no listener set at bind time the row gets no click handler.
        if(onItemClickListener!=null){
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
        // listBrand must be non-null; an empty list shows no rows.
        return listBrand.size();
    }

    public class HouseTypeViewHolder extends RecyclerView.ViewHolder{
        TextView textView;
        public HouseTypeViewHolder(View itemView) {
            super(itemView);

            textView = (TextView) itemView.findViewById(R.id.tv_item_house_style_rent);

        }


    }
}
