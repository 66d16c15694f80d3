/*
 * One stock-keeping unit: an id, price, points and reward points as text, its list of spec values
 * and its stock count, all fixed at construction. Each spec value is a SkuAttribute, and toString
 * prints them through their own toString.
 */
package com.brinebex.app.sku.bean;

import java.util.List;

/**
 * 库存单位: 价格, 积分, 奖励积分, 规格值和库存.
 */
public class Sku {
	private int id;
	/**
	 * Price and both points values are text, so they must be parsed before comparing or summing.
	 */
	private String price;
	private String points;
	private String rewardPoints;
	/**
	 * Holds the given list itself, not a copy, so later changes to that list show through
	 * getAttributes.
	 */
	private List<SkuAttribute> attributes;
	private int stockQuantity;

	public Sku(int id, String price, String points, String rewardPoints, List<SkuAttribute> attributes, int stockQuantity) {
		this.id = id;
		this.price = price;
		this.points = points;
		this.rewardPoints = rewardPoints;
		this.attributes = attributes;
		this.stockQuantity = stockQuantity;
	}

	public int getId() {
		return id;
	}

	public String getPrice() {
		return price;
	}

	public String getPoints() {
		return points;
	}

	public String getRewardPoints() {
		return rewardPoints;
	}

	public List<SkuAttribute> getAttributes() {
		return attributes;
	}

	public int getStockQuantity() {
		return stockQuantity;
	}

	@Override
	public String toString() {
		return "Sku [id=" + id + ", price=" + price + ", points=" + points + ", rewardPoints=" + rewardPoints
				+ ", attributes=" + attributes + ", stockQuantity=" + stockQuantity + "]";
	}
}
