/*
 * One bottom-navigation tab: two drawable ids for its unselected and selected looks, a label and
 * an id, all fixed at construction.
 */
package com.brinebex.app.entity;

/**
 * 底部导航栏的一项: 未选中/选中图标, 名称, id.
 */
public class MainBottomBarBean {
    private int image_non;
    private int image_on;
    private String name;
    private int id;

    /**
     * Argument order matters: the unselected icon comes first, then the selected one. Both are
     * plain ints, so swapping them still compiles but shows the wrong state.
     */
    public MainBottomBarBean(int image_non, int image_on, String name, int id) {
        this.image_non = image_non;
        this.image_on = image_on;
        this.name = name;
        this.id = id;
    }

    public int getImage_non() {
        return image_non;
    }

    public int getImage_on() {
        return image_on;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }
}
