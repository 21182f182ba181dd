/*
 * Holds one exchanged order as shown in a list row: shipping address, memo, courier details and
 * status label, recipient name, count, phone, item title, date and score cost. Every setter
 * returns this, so calls can be chained. It is Serializable, so it can be passed in an Intent or
 * Bundle.
 */
package com.solrovo.hexin.shop;

import java.io.Serializable;

public class ExchangedGoods implements Serializable{
	
	private String adress;
	private String beizhu;
	private String expressxinxi;
	private String expresszhuangtai;
	private String manname;
	/**
	 * Quantity ordered, taken from the reply's count field; the adapter prints it with string
	 * concatenation.
	 */
	private int num;
	private String phone;
	private String shopname;
	/**
	 * As ExchangedActivity fills it, this holds only the part of dateline before the first space.
	 */
	private String time;
	/**
	 * Stored as text because it is copied from the reply with getString, not parsed as a number.
	 */
	private String score;

	public String getScore() {
		return score;
	}

	public ExchangedGoods setScore(String score) {
		this.score = score;
		return this;
	}

	public String getAdress() {
		return adress;
	}
	public ExchangedGoods setAdress(String adress) {
		this.adress = adress;
		return this;
	}
	public String getBeizhu() {
		return beizhu;
	}
	public ExchangedGoods setBeizhu(String beizhu) {
		this.beizhu = beizhu;
		return this;
	}
	public String getExpressxinxi() {
		return expressxinxi;
	}
	public ExchangedGoods setExpressxinxi(String expressxinxi) {
		this.expressxinxi = expressxinxi;
		return this;
	}
	public String getExpresszhuangtai() {
		return expresszhuangtai;
	}
	public ExchangedGoods setExpresszhuangtai(String expresszhuangtai) {
		this.expresszhuangtai = expresszhuangtai;
		return this;
	}
	public String getManname() {
		return manname;
	}
	public ExchangedGoods setManname(String manname) {
		this.manname = manname;
		return this;
	}
	public int getNum() {
		return num;
	}
	public ExchangedGoods setNum(int num) {
		this.num = num;
		return this;
	}
	public String getPhone() {
		return phone;
	}
	public ExchangedGoods setPhone(String phone) {
		this.phone = phone;
		return this;
	}
	public String getShopname() {
		return shopname;
	}
	public ExchangedGoods setShopname(String shopname) {
		this.shopname = shopname;
		return this;
	}
	public String getTime() {
		return time;
	}
	public ExchangedGoods setTime(String time) {
		this.time = time;
		return this;
	}
}
