package com.quarinex.Bean;

import java.util.List;

public class ClassifyModel {

	private String c_id;
	private String c_name;
	private List<ClassifyModel2> fenlei;

	public String getC_id() {
		return c_id;
	}

	public void setC_id(String c_id) {
		this.c_id = c_id;
	}

	public String getC_name() {
		return c_name;
	}

	public void setC_name(String c_name) {
		this.c_name = c_name;
	}

	public List<ClassifyModel2> getFenlei() {
		return fenlei;
	}

	public void setFenlei(List<ClassifyModel2> fenlei) {
		this.fenlei = fenlei;
	}

}
