/*
 * Mutable bean with six String fields: title, titlepic, price, baoyou, shijian and neirong. Each
 * is exposed through a plain getter and setter with no checking.
 */
package com.quarinex.jifen.model;

public class detailModel {

	private String title;
	private String titlepic;
	/**
	 * price is stored as text, so any number formatting or arithmetic is left to callers. An unset
	 * price reads as null.
	 */
	private String price;
	private String baoyou;
	private String shijian;
	private String neirong;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitlepic() {
		return titlepic;
	}

	public void setTitlepic(String titlepic) {
		this.titlepic = titlepic;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getBaoyou() {
		return baoyou;
	}

	public void setBaoyou(String baoyou) {
		this.baoyou = baoyou;
	}

	public String getShijian() {
		return shijian;
	}

	public void setShijian(String shijian) {
		this.shijian = shijian;
	}

	public String getNeirong() {
		return neirong;
	}

	public void setNeirong(String neirong) {
		this.neirong = neirong;
	}

}
