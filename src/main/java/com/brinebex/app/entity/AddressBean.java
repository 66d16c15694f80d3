/*
 * Holds a parsed list of saved addresses: data carries one entry per address with its numeric id
 * and the contact name, mobile and address as text. There are only getters, so a field never
 * filled keeps its Java default: null for text and 0 for id.
 */
package com.brinebex.app.entity;

import java.util.List;

/**
 * 收货地址列表 (addresses): data[] 的 id, 联系人 contact_name, mobile, address.
 */
public class AddressBean {
    /**
     * Stays null rather than empty when never filled.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String contact_name;
        private String mobile;
        private String address;

        public int getId() {
            return id;
        }

        public String getContact_name() {
            return contact_name;
        }

        public String getMobile() {
            return mobile;
        }

        public String getAddress() {
            return address;
        }
    }
}
