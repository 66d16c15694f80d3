/*
 * One icon-and-label item, built with either a local drawable id or an image URL, plus a name and
 * an id.
 */
package com.brinebex.app.entity;

/**
 * 图标+文字的一项: 图标是本地资源 (imageResource) 或网络图片 (imageUrl), 加名称和 id.
 */
public class ImgTvBean {
    private int imageResource;
    private String imageUrl;
    private String name;
    private int id;

    /**
     * Leaves imageUrl null, which is how a reader can tell that this item uses the local resource.
     */
    public ImgTvBean(int imageResource, String name, int id) {
        this.imageResource = imageResource;
        this.name = name;
        this.id = id;
    }

    /**
     * Leaves imageResource at 0, so for these items the URL is the only icon source.
     */
    public ImgTvBean(String imageUrl, String name, int id) {
        this.imageUrl = imageUrl;
        this.name = name;
        this.id = id;
    }

    public int getImageResource() {
        return imageResource;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }
}
