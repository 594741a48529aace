/*
 * Holds only an id and a picurl, both Strings that stay null until set.
 */
package com.quarinex.Bean;

public class banner_jifen {

	private String id;
	private String picurl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

}
