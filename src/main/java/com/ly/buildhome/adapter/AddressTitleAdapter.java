/*
 * Renders AreaModel entries as title cells with the pop_address_title layout, where the entry
 * flagged chosed gets green text and a visible line image and the others get dark text with the
 * line hidden. The list comes in through the constructor and is replaced wholesale by
 * refreshAdapter, which triggers a full rebind. A click listener set with setOnItemClickListener
 * is attached only to rows bound after it is set.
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

public class AddressTitleAdapter extends RecyclerView.Adapter<AddressTitleAdapter.AddressTitleViewHolder> {
    private Context context;
    /**
     * Stored by reference, so the caller and this adapter share the same list, and it must be
     * non-null for getItemCount.
     */
    private List<AreaModel> listTitle;
    private AdapterView.OnItemClickListener onItemClickListener;

    public AddressTitleAdapter(Context context, List<AreaModel> listTitle) {
        this.context = context;
        this.listTitle = listTitle;
    }

    /**
     * notifyDataSetChanged rebinds every visible row, so flags changed on the new list show up at
     * once.
     */
    public void refreshAdapter(List<AreaModel> listTitle) {
        this.listTitle = listTitle;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public AddressTitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_address_title, parent, false);
        AddressTitleViewHolder holder = new AddressTitleViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(final AddressTitleViewHolder holder, final int position) {
        holder.tvTitle.setText(listTitle.get(position).getRegion_name());
        // Each branch sets both the text colour and the line visibility so that recycled cells do
        // not carry the previous entry's highlight.
        if (listTitle.get(position).chosed) {
            holder.imgTitle.setVisibility(View.VISIBLE);
            holder.tvTitle.setTextColor(context.getResources().getColor(R.color.agree_green));
        } else {
            holder.tvTitle.setTextColor(context.getResources().getColor(R.color.color_black3));
            holder.imgTitle.setVisibility(View.GONE);
        }
        // The AdapterView parent argument is always null here, and position fills both the
        // position and the id slots.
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
        return listTitle.size();
    }

    public class AddressTitleViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private ImageView imgTitle;

        public AddressTitleViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_top_title);
            imgTitle = itemView.findViewById(R.id.img_top_line);
        }
    }

}
