/*
 * Holds the cart: the total price and total points as text, and data with one row per cart item.
 * Each row has an id, product name, price, image, quantity and its chosen spec values. Each row
 * also has a local selected flag that starts true and changes only through setSelected.
 */
package com.brinebex.app.entity;

import java.util.List;

/**
 * 购物车 (cart_items): 总价 total_price, 总积分 total_points ("0.0" 表示没有积分) 和条目 data[].
 */
public class ShoppingCarBean {
    /**
     * Totals arrive already summed as text; nothing here recomputes them from the rows.
     */
    private String total_price;
    private String total_points;
    private List<DataBean> data;

    public String getTotal_price() {
        return total_price;
    }

    public String getTotal_points() {
        return total_points;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * id : 1
         * product_name : ...
         * price : 49.50
         * image_url : https://...
         * quantity : 2
         * specification_values : [{"content":"红"}]
         */
        private int id;
        private String product_name;
        private String price;
        private String image_url;
        /**
         * Reads as 0 if the key is missing, since ints default to 0.
         */
        private int quantity;
        /**
         * Each entry holds one content string; the list is null when the key is absent.
         */
        private List<SpecificationValuesBean> specification_values;
        // 本地勾选状态; 普通模式下默认全选 (与退出编辑时的全选一致)
        private boolean selected = true;

        public int getId() {
            return id;
        }

        public String getProduct_name() {
            return product_name;
        }

        public String getPrice() {
            return price;
        }

        public String getImage_url() {
            return image_url;
        }

        public int getQuantity() {
            return quantity;
        }

        public List<SpecificationValuesBean> getSpecification_values() {
            return specification_values;
        }

        /**
         * Starts true for every row until setSelected changes it.
         */
        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public static class SpecificationValuesBean {
            private String content;

            public String getContent() {
                return content;
            }
        }
    }
}
