/*
 * Lists AgencyModel stores by store name in the shared brand row layout, with the tick image
 * hidden on every row, so no selection is drawn. The list is set in the constructor or replaced
 * through refreshAdapter, which redraws everything. Row taps go to an
 * AdapterView.OnItemClickListener, and only rows bound after it is set react to clicks.
 */
package com.ly.buildhome.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ly.buildhome.R;
import com.ly.buildhome.model.brand.AgencyModel;

import java.util.List;

public class ChoseStoreAdapter extends RecyclerView.Adapter<ChoseStoreAdapter.BrandViewHolder> {
    private Context context;
    /**
     * Holds the store list by reference despite its name; it must be non-null for getItemCount.
     */
    private List<AgencyModel> listVillage;
    private AdapterView.OnItemClickListener onItemClickListener;

    public ChoseStoreAdapter(Context context, List<AgencyModel> listVillage) {
        this.context = context;
        this.listVillage = listVillage;
    }

    public void refreshAdapter(List<AgencyModel> listVillage) {
        this.listVillage = listVillage;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ChoseStoreAdapter.BrandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_store_brand_recycler, parent, false);
        ChoseStoreAdapter.BrandViewHolder holder = new ChoseStoreAdapter.BrandViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(final ChoseStoreAdapter.BrandViewHolder holder, final int position) {
        holder.tvBrandName.setText(listVillage.get(position).getStore_name());
        // The tick is hidden on every bind, so a holder recycled from another adapter's state or
        // row never shows it here.
        holder.imgChose.setVisibility(View.GONE);
        // The parent passed to onItemClick is null, and the position stands in for both position
        // and id.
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
        return listVillage.size();
    }

    public class BrandViewHolder extends RecyclerView.ViewHolder {
        TextView tvBrandName;
        ImageView imgChose;

        public BrandViewHolder(View itemView) {
            super(itemView);
            tvBrandName = itemView.findViewById(R.id.tv_item_brand_name);
            imgChose = itemView.findViewById(R.id.img_item_brand_chose);
        }
    }
}
