/*
 * Wraps one title String, which getkeywords_adapter shows as a keyword row.
 */
package com.quarinex.Bean;

public class getkeywords {

	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
