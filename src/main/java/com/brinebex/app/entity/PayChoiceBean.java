/*
 * Holds the payment screen data under data: the amount due and the account balance, both as text.
 */
package com.brinebex.app.entity;

/**
 * 支付信息 (payments/new): 应付金额 amount 和账户余额 account_balance.
 */
public class PayChoiceBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Both strings must be parsed before checking whether the balance covers the amount.
         */
        private String amount;
        private String account_balance;

        public String getAmount() {
            return amount;
        }

        public String getAccount_balance() {
            return account_balance;
        }
    }
}
