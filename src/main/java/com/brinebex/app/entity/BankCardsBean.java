/*
 * Holds a parsed list of bank cards, one entry per card with a numeric id, the holder name and the
 * card number, read through getters only.
 */
package com.brinebex.app.entity;

import java.util.List;

/**
 * 银行卡列表 (bank_cards): data[] 的 id, 持卡人 name, 卡号 account_number.
 */
public class BankCardsBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String name;
        /**
         * Kept as text, so long card numbers and leading zeros survive as sent.
         */
        private String account_number;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAccount_number() {
            return account_number;
        }
    }
}
