/*
 * Holds a two-level category tree. Each top-level entry in data has a name, a main image and its
 * own list of second-level entries. Each second-level entry has an id, a name and an image, and
 * callers walk data and then each entry's secondary_categories.
 */
package com.brinebex.app.entity;

import java.util.List;

/**
 * 商品分类 (product_categories): 一级分类 data[] 带主图和二级分类 secondary_categories[].
 */
public class CategoryBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String name;
        private String main_image_url;
        /**
         * Null rather than empty when the key is absent, so a caller needs a null check before
         * walking it.
         */
        private List<SecondaryCategoriesBean> secondary_categories;

        public String getName() {
            return name;
        }

        public String getMain_image_url() {
            return main_image_url;
        }

        public List<SecondaryCategoriesBean> getSecondary_categories() {
            return secondary_categories;
        }

        /**
         * The id getter here is the only way to identify a pick, since the top-level entry offers
         * no id getter.
         */
        public static class SecondaryCategoriesBean {
            private int id;
            private String name;
            private String image_url;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getImage_url() {
                return image_url;
            }
        }
    }
}
