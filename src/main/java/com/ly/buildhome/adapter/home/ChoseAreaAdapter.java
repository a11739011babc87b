/*
 * Lists AreaModel entries as rows showing region names in a RecyclerView. It uses one view type
 * whose holder, Area0ViewHolder, receives its data through the bindHolder method of
 * RegisterNextBaseViewHolder. The inflater is created once from the context in the constructor.
 * refreshAdapter swaps the list and redraws every row, and a registered click listener gets the
 * tapped position with id 0.
 */
package com.ly.buildhome.adapter.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ly.buildhome.R;
import com.ly.buildhome.adapter.RegisterNextBaseViewHolder;
import com.ly.buildhome.model.AreaModel;

import java.util.List;

public class ChoseAreaAdapter extends RecyclerView.Adapter<RegisterNextBaseViewHolder> {
    private LayoutInflater mInflater;
    private List<AreaModel> listArea;
    private AdapterView.OnItemClickListener onItemClickListener;

    public ChoseAreaAdapter(Context context, List<AreaModel> listArea) {
        this.listArea = listArea;
        mInflater = LayoutInflater.from(context);
    }

    public void refreshAdapter(List<AreaModel> listArea) {
        this.listArea = listArea;
        notifyDataSetChanged();
    }

    @Override
    public RegisterNextBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every viewType builds the same holder, so the adapter has a single row layout.
        RegisterNextBaseViewHolder viewHolder = new Area0ViewHolder(mInflater.inflate(R.layout.item_group, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RegisterNextBaseViewHolder holder, final int position) {
        // The model is handed over untyped and Area0ViewHolder casts it back to AreaModel, so the
        // list may hold only AreaModel entries.
        holder.bindHolder(listArea.get(position));
        // Click handlers are attached only if a listener is registered when the row is bound.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClickListener.onItemClick(null, holder.itemView, position, 0);
                }
            });
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return listArea == null ? 0 : listArea.size();
    }

    /**
     * 区域名
     */
    public class Area0ViewHolder extends RegisterNextBaseViewHolder {
        public TextView tvAreaName;

        public Area0ViewHolder(View itemView) {
            super(itemView);
            tvAreaName = (TextView) itemView.findViewById(R.id.tv_item_area_name);
        }

        @Override
        public void bindHolder(Object data) {
            // The cast mirrors what onBindViewHolder passes in; any other type would throw
            // ClassCastException here.
            AreaModel areaModel = (AreaModel) data;
            tvAreaName.setText(areaModel.getRegion_name());
        }

    }
}
