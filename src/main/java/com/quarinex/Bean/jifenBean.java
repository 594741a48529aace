/*
 * Holds title, jifen and time as Strings, which jifenAdapter writes straight into its three text
 * views.
 */
package com.quarinex.Bean;

public class jifenBean {

	private String title;
	private String jifen;
	private String time;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getJifen() {
		return jifen;
	}

	public void setJifen(String jifen) {
		this.jifen = jifen;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
