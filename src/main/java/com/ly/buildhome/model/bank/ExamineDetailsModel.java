package com.ly.buildhome.model.bank;

import com.ly.buildhome.model.BaseModel;

// 1: repay on the loan day; otherwise on refundDay
public class ExamineDetailsModel extends BaseModel {
    /**
     * No setters; nothing in this class writes these fields, so they keep 0 or null unless filled
     * from outside.
     */
    private int id;
    /**
     * The *_status codes are raw ints whose meanings are not defined in this class.
     */
    private int agent_status;
    private int bank_status;
    private int loans_status;
    private int contract_status;
    private int credit_status;
    private int pay_status;
    private int term;
    private int refundDayType;
    private String refundDay;
    /**
     * loanAmt is text; parse it before doing any arithmetic.
     */
    private String loanAmt;
    private String entrusteeAccNo;
    /**
     * Applicant's personal, spouse and employment details; null until filled.
     */
    private ZsUser zs_user;

    public int getId() {
        return id;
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

    public int getTerm() {
        return term;
    }

    public int getRefundDayType() {
        return refundDayType;
    }

    public String getRefundDay() {
        return refundDay;
    }

    public String getLoanAmt() {
        return loanAmt;
    }

    public String getEntrusteeAccNo() {
        return entrusteeAccNo;
    }

    public ZsUser getZs_user() {
        return zs_user;
    }

    public static class ZsUser extends BaseModel {
        /**
         * Dates, income and years of service are all strings, with no format enforced here.
         */
        private String customerName;
        private String certNo;
        private String mobileNo;
        private String openBankName;
        private String issuedDate;
        private String expirationDate;
        private String openBankNo;
        private String liveCity;
        private String liveAddr;
        private String spouseName;
        private String spouseid_type;
        private String spouseIdNo;
        private String spouseMobile;
        private String companyName;
        private String companyAddr;
        private String income;
        private String serviceYear;
        /**
         * Each of these five holds one display string inside a wrapper. Check the wrapper for null
         * before reading its value.
         */
        private Marriage marriage;
        private EducationType education_type;
        private Positions positions;
        private UnitKind unit_kind;
        private TaxType tax_type;

        public String getCustomerName() {
            return customerName;
        }

        public String getCertNo() {
            return certNo;
        }

        public String getMobileNo() {
            return mobileNo;
        }

        public String getOpenBankName() {
            return openBankName;
        }

        public String getIssuedDate() {
            return issuedDate;
        }

        public String getExpirationDate() {
            return expirationDate;
        }

        public String getOpenBankNo() {
            return openBankNo;
        }

        public String getLiveCity() {
            return liveCity;
        }

        public String getLiveAddr() {
            return liveAddr;
        }

        public String getSpouseName() {
            return spouseName;
        }

        public String getSpouseid_type() {
            return spouseid_type;
        }

        public String getSpouseIdNo() {
            return spouseIdNo;
        }

        public String getSpouseMobile() {
            return spouseMobile;
        }

        public String getCompanyName() {
            return companyName;
        }

        public String getCompanyAddr() {
            return companyAddr;
        }

        public String getIncome() {
            return income;
        }

        public String getServiceYear() {
            return serviceYear;
        }

        public Marriage getMarriage() {
            return marriage;
        }

        public EducationType getEducation_type() {
            return education_type;
        }

        public Positions getPositions() {
            return positions;
        }

        public UnitKind getUnit_kind() {
            return unit_kind;
        }

        public TaxType getTax_type() {
            return tax_type;
        }
    }

    /**
     * Each wrapper below holds a single string and has no setter.
     */
    public static class Marriage extends BaseModel {
        private String marry;

        public String getMarry() {
            return marry;
        }
    }

    public static class EducationType extends BaseModel {
        private String education_value;

        public String getEducation_value() {
            return education_value;
        }
    }

    public static class Positions extends BaseModel {
        private String position_value;

        public String getPosition_value() {
            return position_value;
        }
    }

    public static class UnitKind extends BaseModel {
        private String unit_kind_value;

        public String getUnit_kind_value() {
            return unit_kind_value;
        }
    }

    public static class TaxType extends BaseModel {
        private String tax_value;

        public String getTax_value() {
            return tax_value;
        }
    }
}
