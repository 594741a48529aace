/*
 * Holds an id as text and jiage as a float, which reads as 0 when never set.
 */
package com.quarinex.Bean;

public class YouHuiQuanModel {

	private String id;
	private float jiage;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public float getJiage() {
		return jiage;
	}

	public void setJiage(float jiage) {
		this.jiage = jiage;
	}

}
