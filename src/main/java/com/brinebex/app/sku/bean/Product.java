/*
 * Parses a product detail JSON response into a Product. get reads id, category, price range, name
 * and description from the "data" object and builds the image list. For each SKU it resolves the
 * specification_value_ids into named attributes through getSkuNameById, then groups every
 * specification value under its name with getSkuGroup. Both helpers walk the same specifications
 * array, which is also stored raw. A failure stops the parse, and get returns whatever it had
 * built.
 */
package com.brinebex.app.sku.bean;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product {
	private int id;
	private String range_price;//sku价格范围
	private String name;
	private int category_id;//分类
	private String description;
	private List<ProductImage> images;
	private List<Sku> skus;
	private Map<String, List<String>> group;
	private JSONArray json_specifications;

	/**
	 * Private, so instances are made only by get.
	 */
	private Product() {
	}

	public Map<String, List<String>> getGroup() {
		return group;
	}

	public void setGroup(Map<String, List<String>> group) {
		this.group = group;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getRange_price() {
		return range_price;
	}

	public void setRange_price(String range_price) {
		this.range_price = range_price;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCategory_id() {
		return category_id;
	}

	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<ProductImage> getImages() {
		return images;
	}

	public JSONArray getJson_specifications() {
		return json_specifications;
	}

	public void setJson_specifications(JSONArray json_specifications) {
		this.json_specifications = json_specifications;
	}

	public void setImages(List<ProductImage> images) {
		this.images = images;
	}

	public List<Sku> getSkus() {
		return skus;
	}

	public void setSkus(List<Sku> skus) {
		this.skus = skus;
	}

	@Override
	public String toString() {
		return "Product [id=" + id + ", range_price=" + range_price + ", name=" + name + ", category_id=" + category_id
				+ ", description=" + description + ", images=" + images + ", skus=" + skus + ", group=" + group + "]";
	}

	/**
	 * 解析json得到商品,出错时返回已解析的部分(可能为null)
	 */
	public static Product get(Context context, String json) {
		// Stays null if the text cannot be parsed as a JSON object; once that succeeds a Product
		// exists before any field is read.
		Product p = null;
		try {
			JSONObject obj = new JSONObject(json);
			JSONObject data = obj.optJSONObject("data");
			p = new Product();
			p.setId(data.optInt("id"));
			p.setCategory_id(data.optInt("category_id"));
			p.setRange_price(data.optString("range_price"));
			p.setName(data.optString("name"));
			p.setDescription(data.optString("description"));

			JSONArray images = data.optJSONArray("images");
			List<ProductImage> list = new ArrayList<ProductImage>();
			// If "images" is absent, optJSONArray gives null, so this call throws and the parse
			// ends with images, skus and group unset.
			for (int i = 0; i < images.length(); i++) {
				list.add(new ProductImage(
						images.optJSONObject(i).optInt("id"),
						images.optJSONObject(i).optString("position"),
						images.optJSONObject(i).optString("url")
				));
			}
			p.setImages(list);

			JSONArray specifications = data.optJSONArray("specifications");
			p.setJson_specifications(specifications);

			JSONArray stock_keeping_units = data.optJSONArray("stock_keeping_units");
			List<Sku> skus = new ArrayList<Sku>();
			for (int i = 0; i < stock_keeping_units.length(); i++) {
				List<SkuAttribute> sa = new ArrayList<SkuAttribute>();
				// Attributes follow specification order, not id order: ids [5,1], with Color
				// holding id 1 "Red" and Size holding id 5 "M", give [Color/Red, Size/M].
				sa = getSkuNameById(specifications, stock_keeping_units.optJSONObject(i).optJSONArray("specification_value_ids"));
				skus.add(new Sku(
						stock_keeping_units.optJSONObject(i).optInt("id"),
						stock_keeping_units.optJSONObject(i).optString("price"),
						stock_keeping_units.optJSONObject(i).optString("points"),
						stock_keeping_units.optJSONObject(i).optString("reward_points"),
						sa,
						Integer.MAX_VALUE
				));
			}
			p.setSkus(skus);

			p.setGroup(getSkuGroup(specifications));

		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// A return in finally discards any exception from the try, not just JSONException, so
			// a missing "data" object yields a Product with default fields instead of an error.
			return p;
		}
	}

	/**
	 * LinkedHashMap keeps specifications in their JSON order, and specifications sharing a name
	 * merge, so two "Color" entries holding Red and Blue give Color -> [Red, Blue].
	 */
	private static Map<String, List<String>> getSkuGroup(JSONArray specifications) {
		Map<String, List<String>> group = new LinkedHashMap<String, List<String>>();
		if (specifications.length() > 0) {
			for (int i = 0; i < specifications.length(); i++) {
				String name = specifications.optJSONObject(i).optString("name");
				if (group.containsKey(name) == false) {
					group.put(name, new LinkedList<String>());
				}
				JSONArray values = specifications.optJSONObject(i).optJSONArray("values");
				for (int j = 0; j < values.length(); j++) {
					group.get(name).add(values.optJSONObject(j).optString("content"));
				}
			}
		}
		return group;
	}

	/**
	 * 根据当前组中具体的attributeId获取名称字符串
	 */
	private static List<SkuAttribute> getSkuNameById(JSONArray specifications, JSONArray attributeIds) {
		// Checks every value of every specification against every id, so the cost is
		// specifications × values × ids. An id listed twice adds its attribute twice, and a value
		// without image_url gets an empty string.
		List<SkuAttribute> str = new ArrayList<SkuAttribute>();
		for (int i = 0; i < specifications.length(); i++) {
			String g = specifications.optJSONObject(i).optString("name");
			JSONArray v = specifications.optJSONObject(i).optJSONArray("values");
			for (int j = 0; j < v.length(); j++) {
				for (int k = 0; k < attributeIds.length(); k++) {
					// optInt gives 0 for a missing or non-numeric id, so such entries match an id
					// of 0.
					if (v.optJSONObject(j).optInt("id") == attributeIds.optInt(k)) {
						str.add(new SkuAttribute(g, v.optJSONObject(j).optString("content"), v.optJSONObject(j).optString("image_url", "")));
					}
				}
			}
		}
		return str;
	}
}
