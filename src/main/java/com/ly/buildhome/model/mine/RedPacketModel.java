package com.ly.buildhome.model.mine;

import com.ly.buildhome.model.BaseModel;

import java.util.List;

public class RedPacketModel extends BaseModel {
    private int total;
    /**
     * red_count is a String while total is an int, and nothing cross-checks them.
     */
    private String red_count;
    private List<RedPacket> data;

    public int getTotal() {
        return total;
    }

    public String getRed_count() {
        return red_count;
    }

    public List<RedPacket> getData() {
        return data;
    }

    public static class RedPacket extends BaseModel {
        /**
         * A double, so sums can pick up binary rounding: 0.1 + 0.2 gives 0.30000000000000004.
         * Round before showing it.
         */
        private double money;
        private String created_at;
        /**
         * Null when absent; check it before reading red_name.
         */
        private RedPacketInfo red_packet;

        public double getMoney() {
            return money;
        }

        public String getCreated_at() {
            return created_at;
        }

        public RedPacketInfo getRed_packet() {
            return red_packet;
        }

        public static class RedPacketInfo extends BaseModel {
            private String red_name;

            public String getRed_name() {
                return red_name;
            }
        }
    }
}
