/*
 * Plain data holder with no logic. Each field is read and written only through its getter and
 * setter pair, with no checks and no defaults beyond Java's null and 0.
 */
package com.quarinex.jifen.model;

public class TodayModel {

	private String time;// 时间
	private String duihuan;// 是否可以兑换了
	private String onclick;// 是否可以点进去
	/**
	 * Like most fields here, this is kept as text, so callers must parse it before doing
	 * arithmetic with it.
	 */
	private String yuanjia;
	private String jiage;
	/**
	 * Primitive int, so it reads 0 rather than null when never set.
	 */
	private int num;
	private String titlepic;
	private String id;
	private String title;
	private String yqgpic;
	
	public String getYqgpic() {
		return yqgpic;
	}

	public void setYqgpic(String yqgpic) {
		this.yqgpic = yqgpic;
	}

	/**
	 * Declared after the yqgpic accessors but it is an ordinary field; as an int it also defaults
	 * to 0.
	 */
	private int jindu;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getJindu() {
		return jindu;
	}

	public void setJindu(int jindu) {
		this.jindu = jindu;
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

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getDuihuan() {
		return duihuan;
	}

	public void setDuihuan(String duihuan) {
		this.duihuan = duihuan;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getOnclick() {
		return onclick;
	}

	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

}
