/*
 * Lists loan bill terms, each with its term number, a total amount and a state label. The amount
 * is the sum of overdue fee, platform money, interest and balance, each parsed from a string. The
 * state label is chosen from the integer status. refreshAdapter replaces the list and redraws; a
 * null list yields zero rows.
 */
package com.ly.buildhome.adapter.mine;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ly.buildhome.R;
import com.ly.buildhome.model.bank.loan.YearBillModel;

import java.text.DecimalFormat;
import java.util.List;

public class BillListAdapter extends RecyclerView.Adapter<BillListAdapter.BillListViewHolder>{


    private Context context;
    private List<YearBillModel> listData;
        
    public BillListAdapter(Context context,List<YearBillModel> listData){
        this.context = context;
        this.listData = listData;
    }

    public void refreshAdapter(List<YearBillModel> listData){
        this.listData = listData;
        notifyDataSetChanged();
    }

    @Override
    public BillListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_bill_list, parent, false);
        BillListViewHolder viewHolder = new BillListViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BillListViewHolder holder, int position) {

        YearBillModel yearBillModel = listData.get(position);
        holder.tvTerm.setText("第"+yearBillModel.getTermNo()+"期");

        // Parsed with Float.valueOf, so any null or non-numeric field throws NumberFormatException
        // during binding. Example: 0, 5, 10.25 and 200 sum to 215.25.
        float temp = Float.valueOf(yearBillModel.getOverdueFee())+ Float.valueOf(yearBillModel.getPlatMoney())
                +Float.valueOf(yearBillModel.getRefundInterest())+Float.valueOf(yearBillModel.getRefundBalance());

        // Formats with exactly two decimals, so 215.25 stays 215.25 and 300 becomes 300.00.
        DecimalFormat df = new DecimalFormat("######0.00");
        holder.tvPrice.setText(df.format(temp));

        //3.已还款，4.逾期
        if (yearBillModel.getStatus() == 3) {

            holder.tvState.setText("已还款");
            // Status 3 is the only case drawn in green; 4 and every other status use the grey
            // color.
            holder.tvState.setTextColor(context.getResources().getColor(R.color.agree_green));
        } else if (yearBillModel.getStatus() == 4) {

            holder.tvState.setTextColor(context.getResources().getColor(R.color.color_black3));
            holder.tvState.setText("已逾期");
        } else {

            // Any status other than 3 or 4, including unknown codes, shows as 未出账.
            holder.tvState.setTextColor(context.getResources().getColor(R.color.color_black3));
            holder.tvState.setText("未出账");
        }
    }

    @Override
    public int getItemCount() {
        return listData == null ? 0:listData.size();
    }

    public class BillListViewHolder extends RecyclerView.ViewHolder{

        TextView tvTerm,tvPrice,tvState;
        public BillListViewHolder(View itemView) {
            super(itemView);

            tvTerm = (TextView) itemView.findViewById(R.id.tv_term);
            tvPrice = (TextView) itemView.findViewById(R.id.tv_term_price);
            tvState= (TextView) itemView.findViewById(R.id.tv_term_state);

        }
    }
}
