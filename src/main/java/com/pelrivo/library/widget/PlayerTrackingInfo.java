/*
 * Holds a chapter string and a page string, set once in the constructor and read through getters.
 */
package com.pelrivo.library.widget;

public class PlayerTrackingInfo {
	private String chapter;
	private String page;
	
	public PlayerTrackingInfo(String chapter, String page) {
		this.chapter = chapter;
		this.page = page;
	}

	public String getChapter() {
		return chapter;
	}

	public String getPage() {
		return page;
	}
}
