/*
 * One spec value of a Sku: the spec name as key, the chosen value and an image URL, all fixed at
 * construction.
 */
package com.brinebex.app.sku.bean;

/**
 * sku 的一个规格值: 规格名 (key), 值 (value) 和它的图片.
 */
public class SkuAttribute {
	private String key;
	private String value;
	private String imageUrl;

	public SkuAttribute(String key, String value, String imageUrl) {
		this.key = key;
		this.value = value;
		this.imageUrl = imageUrl;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	@Override
	public String toString() {
		// Prints key, value and image URL; Sku.toString shows each attribute this way through the
		// list's own toString.
		return "SkuAttribute [key=" + key + ", value=" + value + ", imageUrl=" + imageUrl + "]";
	}
}
