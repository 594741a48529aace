/*
 * Getter and setter holder for seven String fields, none with a default, so unset fields read as
 * null. Every value is kept as text exactly as set. Any numeric use of jiage or yuanjia therefore
 * needs parsing first, unlike the float jiage in YouHuiQuanModel.
 */
package com.quarinex.Bean;

public class HomeShopModel {

	private String sid;
	private String title;
	private String titlepic;
	private String jiage;
	private String yuanjia;
	private String laiyuan;
	private String dizhi;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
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

	public String getJiage() {
		return jiage;
	}

	public void setJiage(String jiage) {
		this.jiage = jiage;
	}

	public String getYuanjia() {
		return yuanjia;
	}

	public void setYuanjia(String yuanjia) {
		this.yuanjia = yuanjia;
	}

	public String getLaiyuan() {
		return laiyuan;
	}

	public void setLaiyuan(String laiyuan) {
		this.laiyuan = laiyuan;
	}

	public String getDizhi() {
		return dizhi;
	}

	public void setDizhi(String dizhi) {
		this.dizhi = dizhi;
	}

}
