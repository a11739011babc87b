/*
 * Carries one loan bill term: an id, a term number, dates, amounts and a status code. Every amount
 * and date is held as a String, so no arithmetic or parsing happens here, and id and Status are
 * the only ints, both defaulting to 0. Like every model here it extends BaseModel and is therefore
 * Serializable.
 */
package com.ly.buildhome.model.bank.loan;

import com.ly.buildhome.model.BaseModel;

public class CurrentLoanBillModel extends BaseModel {

    private int id;
    /**
     * Field names keep their capitalised spelling; setters assign values as given, with no
     * trimming, null checks or format checks.
     */
    private String TermNo;

    private String RefundDate;

    private String RefundBalance;

    private String RefundInterest;

    private String OverdueFee;

    /**
     * Status is an int code; 0 is both its default and a value a setter can store, so an unset
     * status cannot be told from a set 0.
     */
    private int Status;

    private String PlatMoney;

    private String LastRefundDate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTermNo() {
        return TermNo;
    }

    public void setTermNo(String TermNo) {
        this.TermNo = TermNo;
    }

    public String getRefundDate() {
        return RefundDate;
    }

    public void setRefundDate(String RefundDate) {
        this.RefundDate = RefundDate;
    }

    public String getRefundBalance() {
        return RefundBalance;
    }

    public void setRefundBalance(String RefundBalance) {
        this.RefundBalance = RefundBalance;
    }

    public String getRefundInterest() {
        return RefundInterest;
    }

    public void setRefundInterest(String RefundInterest) {
        this.RefundInterest = RefundInterest;
    }

    public String getOverdueFee() {
        return OverdueFee;
    }

    public void setOverdueFee(String OverdueFee) {
        this.OverdueFee = OverdueFee;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int Status) {
        this.Status = Status;
    }

    public String getPlatMoney() {
        return PlatMoney;
    }

    public void setPlatMoney(String PlatMoney) {
        this.PlatMoney = PlatMoney;
    }

    public String getLastRefundDate() {
        return LastRefundDate;
    }

    public void setLastRefundDate(String LastRefundDate) {
        this.LastRefundDate = LastRefundDate;
    }
}
