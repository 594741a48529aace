/*
 * Mutable bean with four String fields: id, title, titlepic and jifen. jifen is kept as text, not
 * as a number. Values are stored exactly as given, and unset fields read as null.
 */
package com.quarinex.jifen.model;

public class JiFenDuiHuanModel {

	private String id;
	private String title;
	private String titlepic;
	private String jifen;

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

	public String getJifen() {
		return jifen;
	}

	public void setJifen(String jifen) {
		this.jifen = jifen;
	}

}
