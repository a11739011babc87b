/*
 * Lists ChoseBrandModel entries in the item_store_brand_recycler row layout, which the price,
 * store and village adapters here also use, showing each brand name from the nested brand model.
 * An entry whose isChose() returns true gets green text and a visible tick image, and the others
 * get black text with the tick hidden. refreshAdapter swaps the list and redraws, and row taps are
 * forwarded to an AdapterView.OnItemClickListener set before binding.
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
import com.ly.buildhome.model.ChoseBrandModel;

import java.util.List;

public class ChoseBrandAdapter extends RecyclerView.Adapter<ChoseBrandAdapter.BrandViewHolder> {
    private Context context;
    /**
     * The list is shared by reference with the caller, so toggling isChose on its items and then
     * calling refreshAdapter is enough to move the highlight.
     */
    private List<ChoseBrandModel> listBrand;
    private AdapterView.OnItemClickListener onItemClickListener;

    public ChoseBrandAdapter(Context context, List<ChoseBrandModel> listBrand) {
        this.context = context;
        this.listBrand = listBrand;
    }

    public void refreshAdapter(List<ChoseBrandModel> listBrand) {
        this.listBrand = listBrand;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ChoseBrandAdapter.BrandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_store_brand_recycler, parent, false);
        ChoseBrandAdapter.BrandViewHolder holder = new ChoseBrandAdapter.BrandViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(final ChoseBrandAdapter.BrandViewHolder holder, final int position) {
        // Both branches set colour and tick visibility, because a recycled holder would otherwise
        // keep the last row's state.
        if (listBrand.get(position).isChose()) {
            holder.tvBrandName.setTextColor(context.getResources().getColor(R.color.agree_green));
            holder.imgChose.setVisibility(View.VISIBLE);
        } else {
            holder.imgChose.setVisibility(View.GONE);
            holder.tvBrandName.setTextColor(context.getResources().getColor(R.color.color_black));
        }
        // getBrandModel() is dereferenced directly, so every entry needs a non-null nested brand
        // model.
        holder.tvBrandName.setText(listBrand.get(position).getBrandModel().getBrand_name());
        // The listener receives a null parent and the position as both position and id.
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
        return listBrand.size();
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
