/*
 * Lists repayment history entries, each showing its term number and paid amount, under year
 * headers. A header shows on a row only when its year differs from the row above, so the list is
 * expected in year-grouped order. refreshAdapter swaps in a new list and redraws; a null list
 * gives zero rows.
 */
package com.ly.buildhome.adapter.mine;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ly.buildhome.R;
import com.ly.buildhome.model.bank.loan.PaymentHistoryModel;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 账单详情
 */

public class BillDetailsAdapter extends RecyclerView.Adapter<BillDetailsAdapter.BillDetailsViewHolder>{

    private Context context;
    private List<PaymentHistoryModel.PaymentHistory> listData;

    public BillDetailsAdapter(Context context, List<PaymentHistoryModel.PaymentHistory> listData){
            this.listData = listData;
            this.context = context;
    }

    @Override
    public BillDetailsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_transaction_details, parent, false);
        BillDetailsViewHolder viewHolder = new BillDetailsViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BillDetailsViewHolder holder, int position) {

        // Example: if rows 0 and 1 share a year and row 2 has a different one, the year text shows
        // at rows 0 and 2 and is GONE at row 1. Visibility is set in every branch because a
        // recycled holder keeps its last state.
        if(position == 0){
            holder.tvYear.setVisibility(View.VISIBLE);
            holder.tvYear.setText(listData.get(position).getYear()+"年");
        }else{
            holder.tvYear.setText(listData.get(position).getYear()+"年");
            // String equality on the year values, so the two years must match exactly to merge
            // under one header.
            if(listData.get(position).getYear().equals(listData.get(position-1).getYear())){
                holder.tvYear.setVisibility(View.GONE);
            }else{
                holder.tvYear.setVisibility(View.VISIBLE);
            }
        }
        holder.tvTitle.setText(listData.get(position).getTermNo()+"期账单已还清");

        // The shown amount is deduction plus fee, both parsed from strings; a null or non-numeric
        // value throws during binding.
        float temp = Float.valueOf(listData.get(position).getDeductAmt()) +Float.valueOf(listData.get(position).getFeeAmt());

        // Always two decimals with at least one integer digit, so 100 plus 2.5 shows as 102.50 and
        // 0 shows as 0.00.
        DecimalFormat df = new DecimalFormat("######0.00");
        holder.tvPrice.setText(""+df.format(temp));

    }

    public void refreshAdapter(List<PaymentHistoryModel.PaymentHistory> listData){
        this.listData  = listData;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return listData!=null?listData.size():0;
    }

    public class BillDetailsViewHolder extends RecyclerView.ViewHolder{

        TextView tvYear,tvTitle,tvPrice;

        public BillDetailsViewHolder(View itemView) {
            super(itemView);

            tvYear = (TextView) itemView.findViewById(R.id.tv_transaction_details_year);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_transaction_title);
            tvPrice = (TextView) itemView.findViewById(R.id.tv_transaction_title_price);
        }
    }

}
