/*
 * Holds p_id, p_title and p_titlepic as Strings. HomeShopAdapter2 shows p_title as text and loads
 * p_titlepic as an image address.
 */
package com.quarinex.Bean;

public class HomeShopModel2 {

	private String p_id;
	private String p_title;
	private String p_titlepic;

	public String getP_id() {
		return p_id;
	}

	public void setP_id(String p_id) {
		this.p_id = p_id;
	}

	public String getP_title() {
		return p_title;
	}

	public void setP_title(String p_title) {
		this.p_title = p_title;
	}

	public String getP_titlepic() {
		return p_titlepic;
	}

	public void setP_titlepic(String p_titlepic) {
		this.p_titlepic = p_titlepic;
	}

}
