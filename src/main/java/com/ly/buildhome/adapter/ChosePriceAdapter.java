/*
 * Lists PriceModel options by their describe text in the same row layout and view ids as the brand
 * picker, which is why its holder is named BrandViewHolder. An option whose isChose() is true
 * shows green text and a visible tick, and the others show black text with the tick hidden. The
 * host passes a new list to refreshAdapter to redraw, and sets an AdapterView.OnItemClickListener
 * before binding to receive row taps.
 */
package com.ly.buildhome.adapter;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ly.buildhome.R;
import com.ly.buildhome.model.house.PriceModel;

import java.util.List;

public class ChosePriceAdapter extends RecyclerView.Adapter<ChosePriceAdapter.BrandViewHolder> {
    private Context context;
    /**
     * Despite its name this holds price options; it is kept by reference and must be non-null
     * because getItemCount reads its size.
     */
    private List<PriceModel> listBrand;
    private AdapterView.OnItemClickListener onItemClickListener;

    public ChosePriceAdapter(Context context, List<PriceModel> listBrand) {
        this.context = context;
        this.listBrand = listBrand;
    }

    /**
     * Replaces the whole list and rebinds every row, so a changed chosen flag takes effect after
     * this call.
     */
    public void refreshAdapter(List<PriceModel> listBrand) {
        this.listBrand = listBrand;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public BrandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_store_brand_recycler, parent, false);
        BrandViewHolder holder = new BrandViewHolder(view);

        return holder;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onBindViewHolder(final BrandViewHolder holder, final int position) {
        // Colour and tick visibility are set in both branches so that a reused row cannot keep
        // another option's highlight.
        if (listBrand.get(position).isChose()) {
            holder.tvBrandName.setTextColor(context.getResources().getColor(R.color.agree_green));
            holder.imgChose.setVisibility(View.VISIBLE);
        } else {
            holder.imgChose.setVisibility(View.GONE);
            holder.tvBrandName.setTextColor(context.getResources().getColor(R.color.color_black));
        }
        holder.tvBrandName.setText(listBrand.get(position).getDescribe());
        // The callback gets a null AdapterView and the position in both the position and id
        // arguments.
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
