/*
 * Groups payment records under a year: the outer model holds a year string and a list of
 * PaymentHistory entries, and each entry carries its own ids, status, deduction fields and
 * timestamps. Both classes extend BaseModel, so the outer model and each entry are Serializable,
 * though the list is serialized only if its own implementation is.
 */
package com.ly.buildhome.model.bank.loan;

import com.ly.buildhome.model.BaseModel;

import java.util.List;

public class PaymentHistoryModel extends BaseModel {

    private String year;
    private List<PaymentHistory> data;

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes to it show here; it is
     * null until setData runs.
     */
    public List<PaymentHistory> getData() {
        return data;
    }

    /**
     * Keeps the caller's list reference as given; an empty list and null are both accepted.
     */
    public void setData(List<PaymentHistory> data) {
        this.data = data;
    }

    /**
     * Static nested, so entries can be built without an outer instance.
     */
    public static class PaymentHistory extends BaseModel {

        private int id;
        /**
         * zs_loan_id and zs_plan_id are plain ints defaulting to 0; nothing here links them to the
         * zs_loan_id in YearBillModel.
         */
        private int zs_loan_id;
        private int zs_plan_id;
        private int status;
        private String DeductNo;
        /**
         * Amounts such as DeductAmt and FeeAmt are Strings, kept as received without parsing.
         */
        private String DeductAmt;
        private String DeductType;
        private String TermNo;
        private String FeeAmt;
        private String ErrorInfo;
        /**
         * Each entry has its own year string; nothing keeps it equal to the outer model's year.
         */
        private String year;
        private String created_at;
        private String updated_at;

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

        public int getZs_plan_id() {
            return zs_plan_id;
        }

        public void setZs_plan_id(int zs_plan_id) {
            this.zs_plan_id = zs_plan_id;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getDeductNo() {
            return DeductNo;
        }

        public void setDeductNo(String DeductNo) {
            this.DeductNo = DeductNo;
        }

        public String getDeductAmt() {
            return DeductAmt;
        }

        public void setDeductAmt(String DeductAmt) {
            this.DeductAmt = DeductAmt;
        }

        public String getDeductType() {
            return DeductType;
        }

        public void setDeductType(String DeductType) {
            this.DeductType = DeductType;
        }

        public String getTermNo() {
            return TermNo;
        }

        public void setTermNo(String TermNo) {
            this.TermNo = TermNo;
        }

        public String getFeeAmt() {
            return FeeAmt;
        }

        public void setFeeAmt(String FeeAmt) {
            this.FeeAmt = FeeAmt;
        }

        public String getErrorInfo() {
            return ErrorInfo;
        }

        public void setErrorInfo(String ErrorInfo) {
            this.ErrorInfo = ErrorInfo;
        }

        public String getYear() {
            return year;
        }

        public void setYear(String year) {
            this.year = year;
        }

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public String getUpdated_at() {
            return updated_at;
        }

        public void setUpdated_at(String updated_at) {
            this.updated_at = updated_at;
        }
    }
}
