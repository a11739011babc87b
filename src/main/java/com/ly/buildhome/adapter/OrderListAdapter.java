/*
 * Shows OrderModel.DataBean orders as cards that hold house name, loan apply number, customer
 * name, elapsed days, total days, amount and an expiry tip. Total days are taken as term times 30,
 * and the tip appears only when 1 to 7 days remain. Each card has two tappable texts that report
 * the row position through separate OnMultipleClickListener callbacks. The host supplies the list
 * in the constructor or through refreshAdapter, and must set the listener before binding for the
 * taps to work.
 */
package com.ly.buildhome.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ly.buildhome.R;
import com.ly.buildhome.joggle.OnMultipleClickListener;
import com.ly.buildhome.model.mine.OrderModel;

import java.util.List;

public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.OrderListViewHolder> {
    private Context context;
    /**
     * May be null, since getItemCount returns 0 in that case, but then onBindViewHolder is never
     * reached.
     */
    private List<OrderModel.DataBean> listData;
    private OnMultipleClickListener onItemClickListener;

    public OrderListAdapter(Context context, List<OrderModel.DataBean> listData) {
        this.context = context;
        this.listData = listData;
    }

    public void setOnItemClickListener(OnMultipleClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Swaps the list reference and rebinds every visible card.
     */
    public void refreshAdapter(List<OrderModel.DataBean> listData) {
        this.listData = listData;
        notifyDataSetChanged();
    }

    @Override
    public OrderListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_mine_order_list, parent, false);
        OrderListViewHolder viewHolder = new OrderListViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(OrderListViewHolder holder, final int position) {
        // A null entry skips all the text updates but still gets the click handlers below.
        OrderModel.DataBean order = listData.get(position);
        if (order != null) {
            // getHouse() and getZs_user() are dereferenced without checks, so a non-null order
            // needs both nested objects present.
            holder.tvOrderName.setText(order.getHouse().getHouse_name());
            holder.tvOrderNo.setText(order.getLoanApplyNo());
            holder.tvOrderUserName.setText(order.getZs_user().getCustomerName());
            holder.tvOrderDay.setText(order.getExpire_time() + "天");
            // The total is term multiplied by 30, for example a term of 6 gives 180.
            holder.tvOrderAllDay.setText(order.getTerm() * 30 + "天");
            holder.tvOrderMoney.setText(order.getLoanAmt() + "元");
            // Remaining days are term*30 minus expire_time: with term 3 and expire_time 85 that is
            // 90-85=5, so the tip shows 5. With expire_time 90 the result is 0, and with 80 it is
            // 10, and both clear the tip.
            if ((order.getTerm() * 30) - order.getExpire_time() > 0 && (order.getTerm() * 30) - order.getExpire_time() <= 7) {
                holder.tvOrderTips.setText("还有" + ((order.getTerm() * 30) - order.getExpire_time()) + "天到期！");
            } else {
                // Clearing the text matters because a recycled holder could otherwise keep a tip
                // from an earlier order.
                holder.tvOrderTips.setText("");
            }
        }
        if (onItemClickListener != null) {
            // The chat text reports through onBtnClickCallBack and the call text through
            // onTextClickCallBack, and both pass only the position.
            holder.tvToChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClickListener.onBtnClickCallBack(position);
                }
            });
            holder.tvToCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClickListener.onTextClickCallBack(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return listData == null ? 0 : listData.size();
    }

    public class OrderListViewHolder extends RecyclerView.ViewHolder {
        TextView tvOrderName;
        TextView tvOrderNo;
        TextView tvOrderUserName;
        TextView tvOrderDay;
        TextView tvOrderAllDay;
        TextView tvOrderMoney;
        TextView tvOrderTips;
        TextView tvToCall;
        TextView tvToChat;

        public OrderListViewHolder(View itemView) {
            super(itemView);
            tvOrderName = itemView.findViewById(R.id.tv_item_order_name);
            tvOrderNo = itemView.findViewById(R.id.tv_item_order_no);
            tvOrderUserName = itemView.findViewById(R.id.tv_item_order_user_name);
            tvOrderDay = itemView.findViewById(R.id.tv_item_order_day);
            tvOrderAllDay = itemView.findViewById(R.id.tv_item_order_all_day);
            tvOrderMoney = itemView.findViewById(R.id.tv_item_order_money);
            tvOrderTips = itemView.findViewById(R.id.tv_item_order_tips);
            tvToCall = itemView.findViewById(R.id.tv_mine_order_list_take_call);
            tvToChat = itemView.findViewById(R.id.tv_item_order_to_chat);
        }
    }
}
