/*
 * Mutable bean with five String fields: did, name, tel, dizhi and zt. Each has a plain getter and
 * setter. Nothing is checked or defaulted, so any field that was never set reads as null.
 */
package com.quarinex.jifen.model;

public class DiZhiModel {

	private String did;
	private String name;
	private String tel;
	private String dizhi;
	private String zt;

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getDizhi() {
		return dizhi;
	}

	public void setDizhi(String dizhi) {
		this.dizhi = dizhi;
	}

	public String getZt() {
		return zt;
	}

	public void setZt(String zt) {
		this.zt = zt;
	}

}
