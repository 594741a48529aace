/*
 * Plain holder for picurl alongside p_id and p_name. All three are Strings that stay null until
 * their setters run.
 */
package com.quarinex.Bean;

public class banner {

	private String picurl;
	private String p_id;
	private String p_name;

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public String getP_id() {
		return p_id;
	}

	public void setP_id(String p_id) {
		this.p_id = p_id;
	}

	public String getP_name() {
		return p_name;
	}

	public void setP_name(String p_name) {
		this.p_name = p_name;
	}

}
