/*
 * Shows loan applications in a RecyclerView, one row per UserLoanModel with apply number,
 * applicant, amount, a derived status text, term count and creation time. The status text comes
 * from getNewStates. It walks six per-stage status codes in a fixed order and maps how far the
 * application got, plus the code where it stopped, to a description. refreshAdapter swaps the list
 * and redraws. An optional click listener receives the row position as both position and id.
 */
package com.ly.buildhome.adapter.bank;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ly.buildhome.R;
import com.ly.buildhome.model.LoanStatus;
import com.ly.buildhome.model.bank.loan.UserLoanModel;

import java.util.ArrayList;
import java.util.List;

public class LoanListAdapter extends RecyclerView.Adapter<LoanListAdapter.BankViewHolder> {
    private Context context;
    private List<UserLoanModel> listData;
    private AdapterView.OnItemClickListener onItemClickListener;

    public LoanListAdapter(Context context, List<UserLoanModel> listData) {
        this.listData = listData;
        this.context = context;
    }

    public void refreshAdapter(List<UserLoanModel> listData) {
        this.listData = listData;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public BankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_loan_list, parent, false);
        BankViewHolder bankViewHolder = new BankViewHolder(view);
        return bankViewHolder;
    }

    @Override
    public void onBindViewHolder(final BankViewHolder holder, final int position) {
        UserLoanModel loanListModel = listData.get(position);
        if (loanListModel != null) {
            // A null apply number shows a placeholder text instead of the word "null" that string
            // concatenation would otherwise produce.
            holder.tvLoanNo.setText("贷款编号：" + (loanListModel.getLoanApplyNo() == null ? "暂无贷款编号" : loanListModel.getLoanApplyNo()));
            // getZs_user() is dereferenced without a check, so each non-null entry needs an
            // applicant object.
            holder.tvLoanUser.setText("申请人：" + loanListModel.getZs_user().getCustomerName());
            holder.tvLoanTotal.setText("贷款总额：￥" + loanListModel.getLoanAmt() + "元");
            holder.tvLoanState.setText("申请状态：" + getNewStates(loanListModel).getStateDesc());
            holder.tvLoanTerm.setText("还款期数：" + loanListModel.getTerm() + "期");
            holder.tvLoanTime.setText("申请时间：" + loanListModel.getCreat_time());
        }
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position doubles as the id, so a receiver can read either argument.
                    onItemClickListener.onItemClick(null, holder.itemView, position, position);
                }
            });
        }
    }

    /**
     * Builds a LoanStatus from six stage codes, read in the order agent, bank, loans, contract,
     * credit, pay. successCode starts at -1 and rises by one for each leading code equal to 1, so
     * it ends as the number of passed stages minus one. The first code other than 1 is kept in
     * faileCode and ends the scan. When all six are 1, successCode is 5 and faileCode keeps its
     * start value of 100.
     */
    private LoanStatus getNewStates(UserLoanModel loanListModel) {
        LoanStatus loanStatus = new LoanStatus();
        int successCode = -1;
        int faileCode = 100;
        List<Integer> listStates = new ArrayList<>();
        listStates.add(loanListModel.getAgent_status());
        listStates.add(loanListModel.getBank_status());
        listStates.add(loanListModel.getLoans_status());
        listStates.add(loanListModel.getContract_status());
        listStates.add(loanListModel.getCredit_status());
        listStates.add(loanListModel.getPay_status());
        // Worked example: codes 1, 1, 0, 1, 1, 1 give successCode 1 and faileCode 0, which selects
        // "贷款申请未提交"; a first code of 2 gives successCode -1 and faileCode 2.
        for (int i = 0; i < listStates.size(); i++) {
            if (listStates.get(i) == 1) {
                successCode = successCode + 1;
            } else {
                faileCode = listStates.get(i);
                break;
            }
        }
        loanStatus.setCurrentStates(successCode);
        loanStatus.setFailStates(faileCode);
        // Each case reads how many stages passed and, for most, the code of the stage that stopped
        // the scan. Case -1 sets no description, case 2 sets one only for faileCode 0, and case 5
        // ignores faileCode.
        switch (successCode) {
            case -1:
                break;
            case 0:
                if (faileCode == 0) {
                    loanStatus.setStateDesc("平台未审批");
                } else {
                    loanStatus.setStateDesc("平台拒绝");
                }
                break;
            case 1:
                // At successCode 1 a stopping code of 0 and -1 get their own texts, and any other
                // value falls to the in-progress text.
                if (faileCode == 0) {
                    loanStatus.setStateDesc("贷款申请未提交");
                } else if (faileCode == -1) {
                    loanStatus.setStateDesc("贷款申请失败");
                } else {
                    loanStatus.setStateDesc("贷款正在申请");
                }
                break;
            case 2:
                if (faileCode == 0) {
                    loanStatus.setStateDesc("合同未签约");
                }
                break;
            case 3:
                if (faileCode == 0) {
                    loanStatus.setStateDesc("征信未查询");
                } else if (faileCode == 2) {
                    loanStatus.setStateDesc("征信查询失败");
                } else if (faileCode == 3) {
                    loanStatus.setStateDesc("征信不通过");
                } else {
                    loanStatus.setStateDesc("征信处理中");
                }
                break;
            case 4:
                if (faileCode == 0) {
                    loanStatus.setStateDesc("放款未申请");
                } else {
                    // At successCode 4 a stopping code of 2 counts as in progress, while every
                    // other nonzero code, including 1 never reaching here, gets the failure text.
                    if (faileCode == 2) {
                        loanStatus.setStateDesc("放款处理中");
                    } else {
                        loanStatus.setStateDesc("放款失败");
                    }
                }
                break;
            case 5:
                loanStatus.setStateDesc("放款成功");
                break;
        }
        return loanStatus;
    }


    @Override
    public int getItemCount() {
        return listData == null ? 0 : listData.size();
    }

    /**
     * Caches the six text views of item_loan_list once per holder so binding only sets strings.
     */
    public class BankViewHolder extends RecyclerView.ViewHolder {
        TextView tvLoanNo;
        TextView tvLoanUser;
        TextView tvLoanTotal;
        TextView tvLoanTerm;
        TextView tvLoanTime;
        TextView tvLoanState;

        public BankViewHolder(View itemView) {
            super(itemView);
            tvLoanNo = (TextView) itemView.findViewById(R.id.tv_item_loan_no);
            tvLoanUser = (TextView) itemView.findViewById(R.id.tv_item_loan_apply_user);
            tvLoanTotal = (TextView) itemView.findViewById(R.id.tv_item_loan_total);
            tvLoanTerm = (TextView) itemView.findViewById(R.id.tv_item_loan_term);
            tvLoanTime = (TextView) itemView.findViewById(R.id.tv_item_loan_apply_time);
            tvLoanState = (TextView) itemView.findViewById(R.id.tv_item_loan_state);
        }
    }
}
