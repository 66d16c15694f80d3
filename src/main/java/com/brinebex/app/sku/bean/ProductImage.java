/*
 * One product picture with its id, position and URL, fixed at construction.
 */
package com.brinebex.app.sku.bean;

/**
 * 商品图片: images[] 中的一项 (id, position, url).
 */
public class ProductImage {
	private int id;
	/**
	 * Position is kept as text, so it must be parsed before sorting by it as a number.
	 */
	private String position;
	private String url;

	public ProductImage(int id, String position, String url) {
		this.id = id;
		this.position = position;
		this.url = url;
	}

	public int getId() {
		return id;
	}

	public String getPosition() {
		return position;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public String toString() {
		// Lists all three fields, which makes it readable when a Sku's list is printed.
		return "ProductImage [id=" + id + ", position=" + position + ", url=" + url + "]";
	}
}
