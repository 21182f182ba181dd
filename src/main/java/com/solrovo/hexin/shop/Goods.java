/*
 * Holds the details of one score-shop item, as GoodsActivity parses them from the reply's posts
 * object. The object is Serializable, so GoodsActivity can pass the whole Goods to OrderActivity
 * as the "goods" Intent extra. Every setter returns this, so calls can be chained.
 */
package com.solrovo.hexin.shop;

import java.io.Serializable;
import java.util.ArrayList;

public class Goods implements Serializable {
	private String content;

	public String getContent() {
		return content;
	}

	public Goods setContent(String content) {
		this.content = content;
		return this;
	}

	/**
	 * Remaining stock; GoodsActivity shows it after the remaining label.
	 */
	private int count;

	public int getCount() {
		return count;
	}

	public Goods setCount(int count) {
		this.count = count;
		return this;
	}

	private String dateline;

	public String getDateline() {
		return dateline;
	}

	public Goods setDateline(String dateline) {
		this.dateline = dateline;
		return this;
	}

	/**
	 * Number already exchanged; GoodsActivity shows it after the exchanged label.
	 */
	private int exchangedCount;

	public int getExchangedCount() {
		return exchangedCount;
	}

	public Goods setExchangedCount(int exchangedCount) {
		this.exchangedCount = exchangedCount;
		return this;
	}

	private int id;

	public int getId() {
		return id;
	}

	public Goods setId(int id) {
		this.id = id;
		return this;
	}

	/**
	 * Declared as ArrayList, which is Serializable, so it goes along with Goods in an Intent
	 * extra; GoodsActivity fills it with image URLs for the banner.
	 */
	private ArrayList<String> images;

	public ArrayList<String> getImages() {
		return images;
	}

	public Goods setImages(ArrayList<String> images) {
		this.images = images;
		return this;
	}

	/**
	 * Original price, shown with the 积分 suffix next to the score price.
	 */
	private int original;

	public int getOriginal() {
		return original;
	}

	public Goods setOriginal(int original) {
		this.original = original;
		return this;
	}

	/**
	 * Score price of the item, shown as the current price.
	 */
	private int score;

	public int getScore() {
		return score;
	}

	public Goods setScore(int score) {
		this.score = score;
		return this;
	}

	private int status;

	public int getStatus() {
		return status;
	}

	public Goods setStatus(int status) {
		this.status = status;
		return this;
	}

	private String summary;

	public String getSummary() {
		return summary;
	}

	public Goods setSummary(String summary) {
		this.summary = summary;
		return this;
	}

	private String title;

	public String getTitle() {
		return title;
	}

	public Goods setTitle(String title) {
		this.title = title;
		return this;
	}

	private String titleImageUrl;

	public String getTitleImageUrl() {
		return titleImageUrl;
	}

	public Goods setTitleImageUrl(String titleImageUrl) {
		this.titleImageUrl = titleImageUrl;
		return this;
	}
}
