package com.ly.buildhome.model.bank.loan;

import com.ly.buildhome.model.BaseModel;

import java.util.List;

/**
 * Three sections: loan (hit counts by name, identity and phone), risk (titled groups) and socre.
 */
public class CedritModel extends BaseModel {
    private BaiDuLoanMode loan;
    private List<RiskModel> risk;
    private SocreModel socre;

    public BaiDuLoanMode getLoan() {
        return loan;
    }

    public List<RiskModel> getRisk() {
        return risk;
    }

    public SocreModel getSocre() {
        return socre;
    }

    public static class BaiDuLoanMode extends BaseModel {
        private NameEntity name;
        private IdentityEntity identity;
        private PhoneEntity phone;

        public NameEntity getName() {
            return name;
        }

        public IdentityEntity getIdentity() {
            return identity;
        }

        public PhoneEntity getPhone() {
            return phone;
        }

        public static class NameEntity extends BaseModel {
            /**
             * score is text. query_times and query_org_cnt are time/value series, and
             * query_org_types is a plain list of strings.
             */
            private String score;
            private List<QueryItem> query_times;
            private List<QueryItem> query_org_cnt;
            private List<String> query_org_types;

            public String getScore() {
                return score;
            }

            public List<QueryItem> getQuery_times() {
                return query_times;
            }

            public List<QueryItem> getQuery_org_cnt() {
                return query_org_cnt;
            }

            public List<String> getQuery_org_types() {
                return query_org_types;
            }
        }

        /** The same hit counts as NameEntity, for the ID number. */
        public static class IdentityEntity extends NameEntity {
        }

        /** The same hit counts as NameEntity, for the phone number. */
        public static class PhoneEntity extends NameEntity {
        }
    }

    /**
     * Both time and value are strings; nothing here parses them.
     */
    public static class QueryItem extends BaseModel {
        private String time;
        private String value;

        public String getTime() {
            return time;
        }

        public String getValue() {
            return value;
        }
    }

    public static class RiskModel extends BaseModel {
        private String title;
        /**
         * A list of groups, each group a list of name/value pairs.
         */
        private List<List<BodyBean>> body;

        public String getTitle() {
            return title;
        }

        public List<List<BodyBean>> getBody() {
            return body;
        }

        public static class BodyBean extends BaseModel {
            private String name;
            private String value;

            public String getName() {
                return name;
            }

            public String getValue() {
                return value;
            }
        }
    }

    public static class SocreModel extends BaseModel {
        /**
         * Level and score are both strings.
         */
        private String score_level;
        private String score;

        public String getScore_level() {
            return score_level;
        }

        public String getScore() {
            return score;
        }
    }
}
