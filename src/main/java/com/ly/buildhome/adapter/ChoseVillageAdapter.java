/*
 * Lists VillageChoseModel entries by village name, reusing the brand row layout and ids, and hides
 * the tick image on every row, so there is no visual selected state. The host gives the list to
 * the constructor or to refreshAdapter, which triggers a full rebind. An
 * AdapterView.OnItemClickListener set before binding receives each row tap by position.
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
import com.ly.buildhome.model.VillageChoseModel;

import java.util.List;

public class ChoseVillageAdapter extends RecyclerView.Adapter<ChoseVillageAdapter.BrandViewHolder> {
    private Context context;
    /**
     * Kept by reference and read directly in getItemCount, so a null list is not accepted.
     */
    private List<VillageChoseModel> listVillage;
    private AdapterView.OnItemClickListener onItemClickListener;

    public ChoseVillageAdapter(Context context, List<VillageChoseModel> listVillage) {
        this.context = context;
        this.listVillage = listVillage;
    }

    public void refreshAdapter(List<VillageChoseModel> listVillage) {
        this.listVillage = listVillage;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ChoseVillageAdapter.BrandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_store_brand_recycler, parent, false);
        ChoseVillageAdapter.BrandViewHolder holder = new ChoseVillageAdapter.BrandViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(final ChoseVillageAdapter.BrandViewHolder holder, final int position) {
        holder.tvBrandName.setText(listVillage.get(position).getVillage_name());
        // Hiding the tick on each bind keeps every row unmarked, whichever row this holder showed
        // before.
        holder.imgChose.setVisibility(View.GONE);
        // Rows bound before a listener is set stay without a click handler until they are rebound,
        // for example by refreshAdapter.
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
