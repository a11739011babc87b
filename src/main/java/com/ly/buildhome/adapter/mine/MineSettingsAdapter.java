/*
 * Shows a plain text list of settings names from a fixed array, one row per entry. Taps go to an
 * AdapterView.OnItemClickListener with a null parent and the position as both position and id. The
 * listener must be set before rows are bound, since the handler is attached in onBindViewHolder.
 * There is no refresh method, so the array given to the constructor is the one shown.
 */
package com.ly.buildhome.adapter.mine;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ly.buildhome.R;

public class MineSettingsAdapter extends RecyclerView.Adapter<MineSettingsAdapter.MineSettingsViewHolder> {

    private Context context;
    private String[] menuNames;
    private AdapterView.OnItemClickListener onItemClickListener;

    public MineSettingsAdapter(Context context, String[] menuNames) {
        this.context = context;
        this.menuNames = menuNames;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public MineSettingsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_mine_settings, parent, false);
        MineSettingsViewHolder holder = new MineSettingsViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MineSettingsViewHolder holder, final int position) {

        holder.tvMuneName.setText(menuNames[position]);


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
        // menuNames must be non-null.
        return menuNames.length;
    }

    public class MineSettingsViewHolder extends RecyclerView.ViewHolder {

        TextView tvMuneName;

        public MineSettingsViewHolder(View itemView) {
            super(itemView);

            tvMuneName = (TextView) itemView.findViewById(R.id.tv_item_mine_settings);
        }
    }

}
