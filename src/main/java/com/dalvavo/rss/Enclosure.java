package com.dalvavo.rss;

public class Enclosure {

	private String length;
	private String url;
	private String type;

	public String getLink() {
		return type;
	}

	public void setLink(String link) {
		type = link;
	}

	public String getTitle() {
		return length;
	}

	public void setTitle(String title) {
		length = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
