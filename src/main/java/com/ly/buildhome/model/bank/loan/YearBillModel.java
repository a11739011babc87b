/*
 * Holds one term of a yearly bill: ids, a term number, dates, refund and overdue amounts, a status
 * code and two paging counts, plus a creation time string. Amounts and dates are all Strings, and
 * the class only stores and returns them, with no totals computed. Ints default to 0 until set.
 */
package com.ly.buildhome.model.bank.loan;

import com.ly.buildhome.model.BaseModel;

public class YearBillModel extends BaseModel {

    /**
     * id and zs_loan_id are separate ints; setting one never changes the other.
     */
    private int id;
    private int zs_loan_id;
    private String TermNo;
    private String RefundDate;
    private String RefundBalance;
    private String RefundInterest;
    /**
     * Pre-refund balance and interest sit beside the regular refund pair; the class does not
     * relate or sum them.
     */
    private String PreRefundBalance;
    private String PreRefundInterest;
    private String OverDueBalance;
    private String OverDueInterest;
    /**
     * OverdueCharge and OverdueFee are two separate String fields; neither is derived from the
     * other.
     */
    private String OverdueCharge;
    /**
     * Status is an int code defaulting to 0, so an unset status reads the same as a stored 0.
     */
    private int Status;
    private String PlatMoney;
    private String OverdueFee;
    /**
     * TotalCount and CurPageCount sit on each bill rather than on a wrapper; nothing here checks
     * that CurPageCount stays within TotalCount.
     */
    private int TotalCount;
    private int CurPageCount;
    /**
     * creat_time is kept as text; no date parsing or format check happens.
     */
    private String creat_time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getZs_loan_id() {
        return zs_loan_id;
    }

    public void setZs_loan_id(int zs_loan_id) {
        this.zs_loan_id = zs_loan_id;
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

    public Object getPreRefundBalance() {
        return PreRefundBalance;
    }

    public void setPreRefundBalance(String PreRefundBalance) {
        this.PreRefundBalance = PreRefundBalance;
    }

    public String getPreRefundInterest() {
        return PreRefundInterest;
    }

    public void setPreRefundInterest(String PreRefundInterest) {
        this.PreRefundInterest = PreRefundInterest;
    }

    public String getOverDueBalance() {
        return OverDueBalance;
    }

    public void setOverDueBalance(String OverDueBalance) {
        this.OverDueBalance = OverDueBalance;
    }

    public String getOverDueInterest() {
        return OverDueInterest;
    }

    public void setOverDueInterest(String OverDueInterest) {
        this.OverDueInterest = OverDueInterest;
    }

    public String getOverdueCharge() {
        return OverdueCharge;
    }

    public void setOverdueCharge(String OverdueCharge) {
        this.OverdueCharge = OverdueCharge;
    }

    public int getTotalCount() {
        return TotalCount;
    }

    public void setTotalCount(int TotalCount) {
        this.TotalCount = TotalCount;
    }

    public int getCurPageCount() {
        return CurPageCount;
    }

    public void setCurPageCount(int CurPageCount) {
        this.CurPageCount = CurPageCount;
    }

    public String getCreat_time() {
        return creat_time;
    }

    public void setCreat_time(String creat_time) {
        this.creat_time = creat_time;
    }

}
