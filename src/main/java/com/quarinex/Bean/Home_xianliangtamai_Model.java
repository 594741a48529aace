package com.quarinex.Bean;

public class Home_xianliangtamai_Model {

	private String id;
	private String title;
	private String titlepic;
	private String jiage;
	private String yuanjia;
	private int num;
	private String yqgpic;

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

	public String getYqgpic() {
		return yqgpic;
	}

	public void setYqgpic(String yqgpic) {
		this.yqgpic = yqgpic;
	}

}
