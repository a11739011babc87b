/*
 * Shows a list of AreaModel regions as rows that carry the region name, with the entry whose
 * chosed flag is set drawn in green and its marker image shown. The host passes the list to the
 * constructor and swaps it later through refreshAdapter, which redraws every row. Taps go to an
 * AdapterView.OnItemClickListener, which must be set before rows are bound, because rows bound
 * while it is null get no click handler.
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
import com.ly.buildhome.model.AreaModel;

import java.util.List;

public class AddressContentAdapter extends RecyclerView.Adapter<AddressContentAdapter.AddressTitleViewHolder> {
    private Context context;
    /**
     * Held by reference, not copied, so changes the caller makes to this list appear at the next
     * bind or refresh.
     */
    private List<AreaModel> listArea;
    private AdapterView.OnItemClickListener onItemClickListener;

    public AddressContentAdapter(Context context, List<AreaModel> listArea) {
        this.context = context;
        this.listArea = listArea;
    }

    /**
     * getItemCount calls size() on whatever list is stored here, so the argument must not be null.
     */
    public void refreshAdapter(List<AreaModel> listTitle) {
        this.listArea = listTitle;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public AddressTitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_address_item, parent, false);
        AddressTitleViewHolder holder = new AddressTitleViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(final AddressTitleViewHolder holder, final int position) {
        // Both branches set the colour and the marker visibility, because a recycled holder keeps
        // whatever the previous row left on it.
        holder.tvTitle.setText(listArea.get(position).getRegion_name());
        if (listArea.get(position).chosed) {
            holder.imgTitle.setVisibility(View.VISIBLE);
            holder.tvTitle.setTextColor(context.getResources().getColor(R.color.agree_green));
        } else {
            holder.tvTitle.setTextColor(context.getResources().getColor(R.color.color_black3));
            holder.imgTitle.setVisibility(View.GONE);
        }
        // The listener gets a null parent and the position passed as both position and id, so
        // callers should read only the position and the view.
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
        return listArea.size();
    }

    public class AddressTitleViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private ImageView imgTitle;

        public AddressTitleViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_address_content);
            imgTitle = itemView.findViewById(R.id.img_address_content);
        }
    }
}
