package com.ly.buildhome.adapter.bank;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ly.buildhome.R;

import java.util.List;

/**
 * Rows of one name each, for the bank pickers; a subclass says which name of its model shows.
 */
public abstract class BankNameAdapter<T> extends RecyclerView.Adapter<BankNameAdapter.ViewHolder> {
    private Context context;
    private List<T> listData;
    private AdapterView.OnItemClickListener onItemClickListener;

    public BankNameAdapter(Context context, List<T> listData) {
        this.context = context;
        this.listData = listData;
    }

    protected abstract String getName(T item);

    /**
     * Keeps the given list itself and redraws every row; null leaves the picker empty.
     */
    public void refreshAdapter(List<T> listData) {
        this.listData = listData;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_bank_chose, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.tvName.setText(getName(listData.get(position)));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks made before a listener is set are ignored.
                if (onItemClickListener != null) {
                    // No AdapterView exists here, so that argument is null. The bind-time position
                    // goes in as both position and id.
                    onItemClickListener.onItemClick(null, holder.itemView, position, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return listData == null ? 0 : listData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_item_bank_chose);
        }
    }
}
