/*
 * Getter and setter holder for six String fields, among them both price and yuanjia. No field has
 * a default, so unset fields read as null. Any numeric value must be parsed from its text before
 * arithmetic.
 */
package com.quarinex.Bean;

public class Home_zhengdianmiaosha_Moder {

	private String id;
	private String title;
	private String titlepic;
	private String price;
	private String yuanjia;
	private String ico1;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	public String getYuanjia() {
		return yuanjia;
	}

	public void setYuanjia(String yuanjia) {
		this.yuanjia = yuanjia;
	}

	public String getIco1() {
		return ico1;
	}

	public void setIco1(String ico1) {
		this.ico1 = ico1;
	}

}
