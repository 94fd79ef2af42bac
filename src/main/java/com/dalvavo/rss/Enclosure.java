/*
 * Plain holder for an RSS enclosure's URL, type and length, all kept as unparsed strings; length
 * is not converted to a number.
 */
package com.dalvavo.rss;

public class Enclosure {

	private String length;
	private String url;
	private String type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
