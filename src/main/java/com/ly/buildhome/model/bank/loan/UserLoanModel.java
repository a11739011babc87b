package com.ly.buildhome.model.bank.loan;

import com.ly.buildhome.model.BaseModel;

/**
 * One loan application with six separate status ints. Each reads 0 when absent, and no order
 * between them is enforced here.
 */
public class UserLoanModel extends BaseModel {
    private int id;
    private int house_id;
    private String loanApplyNo;
    /**
     * The amount is a String; parse it before any arithmetic.
     */
    private String loanAmt;
    private int term;
    /**
     * Creation time is kept as an unparsed String.
     */
    private String creat_time;
    private String ecardNo;
    private int agent_status;
    private int bank_status;
    private int loans_status;
    private int contract_status;
    private int credit_status;
    private int pay_status;
    private ZsUser zs_user;

    public int getId() {
        return id;
    }

    public int getHouse_id() {
        return house_id;
    }

    public String getLoanApplyNo() {
        return loanApplyNo;
    }

    public String getLoanAmt() {
        return loanAmt;
    }

    public int getTerm() {
        return term;
    }

    public String getCreat_time() {
        return creat_time;
    }

    public String getEcardNo() {
        return ecardNo;
    }

    public int getAgent_status() {
        return agent_status;
    }

    public int getBank_status() {
        return bank_status;
    }

    public int getLoans_status() {
        return loans_status;
    }

    public int getContract_status() {
        return contract_status;
    }

    public int getCredit_status() {
        return credit_status;
    }

    public int getPay_status() {
        return pay_status;
    }

    public ZsUser getZs_user() {
        return zs_user;
    }

    /**
     * Applicant details, all Strings, and any of them may be null.
     */
    public static class ZsUser extends BaseModel {
        private String customerName;
        private String certNo;
        private String expirationDate;
        private String mobileNo;
        private String accNo;

        public String getCustomerName() {
            return customerName;
        }

        public String getCertNo() {
            return certNo;
        }

        public String getExpirationDate() {
            return expirationDate;
        }

        public String getMobileNo() {
            return mobileNo;
        }

        public String getAccNo() {
            return accNo;
        }
    }
}
