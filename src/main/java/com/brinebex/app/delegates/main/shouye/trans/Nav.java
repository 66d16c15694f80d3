/*
 * Immutable value holder for one navigation entry. Its three values are fixed by the constructor,
 * and there are no setters.
 */
package com.brinebex.app.delegates.main.shouye.trans;

/**
 * 首页导航项: 图标资源, 文字, id (点击时按 id 跳转).
 */
public class Nav {
    private int icon;
    private String text;
    private int id;

    /**
     * icon is taken as an int and is meant to be a drawable resource id. id is a separate value
     * the click handling switches on.
     */
    public Nav(int icon, String text, int id) {
        this.icon = icon;
        this.text = text;
        this.id = id;
    }

    public int getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }

    public int getId() {
        return id;
    }
}
