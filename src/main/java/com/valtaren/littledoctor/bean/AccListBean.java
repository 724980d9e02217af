/*
 * Models the account-records answer as nested getter-only types: the outer object holds the
 * envelope, and its result holds the list of records. A caller walks
 * getData().getResult().getOrderList() and must null-check each step, because any part the answer
 * omits leaves its field null.
 */
package com.valtaren.littledoctor.bean;

import java.util.List;

/**
 * Answer of getOrdersAndRecharges.do: orders and recharges of the account.
 */
public class AccListBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Envelope: answer code ("200" on success), reason and result.
     */
    public static class DataBean extends Answer {
        private ResultBean result;

        public ResultBean getResult() {
            return result;
        }

        /**
         * The account records.
         */
        public static class ResultBean {
            private List<OrderListBean> orderList;

            public List<OrderListBean> getOrderList() {
                return orderList;
            }

            /**
             * One order or recharge.
             */
            public static class OrderListBean {
                private String orderId;
                private String name;
                private String addTime;
                /**
                 * Price and addTime are kept as text, not numbers, so any sum, comparison or date
                 * formatting has to parse them first.
                 */
                private String price;

                public String getOrderId() {
                    return orderId;
                }

                public String getName() {
                    return name;
                }

                public String getAddTime() {
                    return addTime;
                }

                public String getPrice() {
                    return price;
                }
            }
        }
    }
}
