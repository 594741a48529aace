/*
 * Mutable bean holding title, titlepic, jifen and leixing as Strings, each with a plain getter and
 * setter. It has no id field and does no conversion, so unset fields stay null.
 */
package com.quarinex.jifen.model;

public class OrderModel {

	private String title;
	private String titlepic;
	private String jifen;
	private String leixing;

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

	public String getJifen() {
		return jifen;
	}

	public void setJifen(String jifen) {
		this.jifen = jifen;
	}

	public String getLeixing() {
		return leixing;
	}

	public void setLeixing(String leixing) {
		this.leixing = leixing;
	}

}
