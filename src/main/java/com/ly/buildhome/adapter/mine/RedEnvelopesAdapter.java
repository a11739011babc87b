/*
 * Shows a list of red packet records in a RecyclerView, one row per record inflated from
 * item_red_envelopes with its amount, name and creation time. The adapter holds the list by
 * reference and reads it by position when binding. refreshAdapter swaps in a new list and redraws
 * every row.
 */
package com.ly.buildhome.adapter.mine;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ly.buildhome.R;
import com.ly.buildhome.model.mine.RedPacketModel;

import java.util.List;

/**
 * 我的红包adapter
 */
public class RedEnvelopesAdapter extends RecyclerView.Adapter<RedEnvelopesAdapter.RedEnveViewHolder> {

    private Context context;
    /**
     * Held by reference, not copied. getItemCount calls size() on it with no null check, so the
     * list passed in must not be null.
     */
    private List<RedPacketModel.RedPacket> listRed;

    public RedEnvelopesAdapter(Context context, List<RedPacketModel.RedPacket> listRed) {
        this.context = context;
        this.listRed = listRed;
    }

    /**
     * notifyDataSetChanged rebinds every visible row, because the adapter cannot tell which
     * records changed.
     */
    public void refreshAdapter(List<RedPacketModel.RedPacket> listRed) {
        this.listRed = listRed;
        notifyDataSetChanged();
    }

    @Override
    public RedEnveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_red_envelopes, parent, false);
        RedEnveViewHolder viewHolder = new RedEnveViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RedEnveViewHolder holder, int position) {

        RedPacketModel.RedPacket packetModel = listRed.get(position);

        // Amounts above zero get a leading plus sign and green text; zero and negatives show as
        // they are in red. For example, 5 shows "+5" in green, -3 shows "-3" in red and 0 shows
        // "0" in red.
        if (packetModel.getMoney() > 0) {
            holder.tvRedPacketMoney.setText("+" + packetModel.getMoney());
            holder.tvRedPacketMoney.setTextColor(context.getResources().getColor(R.color.agree_green));
        } else {
            holder.tvRedPacketMoney.setText("" + packetModel.getMoney());
            holder.tvRedPacketMoney.setTextColor(context.getResources().getColor(R.color.color_red));
        }

        // The result of getRed_packet() is dereferenced directly, so each record needs a nested
        // red packet object.
        holder.tvRedPacketName.setText(packetModel.getRed_packet().getRed_name());
        holder.tvRedPacketTime.setText(packetModel.getCreated_at());


    }

    @Override
    public int getItemCount() {
        return listRed.size();
    }

    public class RedEnveViewHolder extends RecyclerView.ViewHolder {

        TextView tvRedPacketMoney, tvRedPacketTime, tvRedPacketName;

        /**
         * The three text views are looked up once per holder, so later binds reuse them instead of
         * searching the layout again.
         */
        public RedEnveViewHolder(View itemView) {
            super(itemView);
            tvRedPacketMoney = (TextView) itemView.findViewById(R.id.tv_red_packet_money);
            tvRedPacketTime = (TextView) itemView.findViewById(R.id.tv_red_packet_time);
            tvRedPacketName = (TextView) itemView.findViewById(R.id.tv_red_packet_name);
        }
    }
}
