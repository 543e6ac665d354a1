/*
 * A scanned item: a database row id and a key of the form code-colour. The one-argument
 * constructor leaves id at 0.
 */
package com.talrovik.model;

/**
 * 扫描的商品, key 为 "编码-颜色"
 * 
 */
public class Product {
	private int id;
	private String key;

	public Product(int id, String key) {
		this.id = id;
		this.key = key;
	}

	public Product(String key) {
		this.key = key;
	}

	public int getId() {
		return id;
	}

	public String getKey() {
		return key;
	}
}
