package com.dalvavo.rss;

public class Channel {

	private String title_;
	private String description_;
	private String link_;
	private String guid_;
	private String pubDate_;
	private String category_;
	private String copyright_;
	/**
	 * Held by reference, so changes made to the Image returned by getImage show up in this
	 * channel.
	 */
	private Image image_;

	public String getDescription() {
		return description_;
	}

	public void setDescription(String description) {
		description_ = description;
	}

	public String getGuid() {
		return guid_;
	}

	public void setGuid(String guid) {
		guid_ = guid;
	}

	public String getLink() {
		return link_;
	}

	public void setLink(String link) {
		link_ = link;
	}

	public String getPubDate() {
		return pubDate_;
	}

	public void setPubDate(String pubDate) {
		pubDate_ = pubDate;
	}

	public String getTitle() {
		return title_;
	}

	public void setTitle(String title) {
		title_ = title;
	}

	public String getCategory() {
		return category_;
	}

	public void setCategory(String category) {
		category_ = category;
	}

	public String getCopyright() {
		return copyright_;
	}

	public void setCopyright(String copyright) {
		copyright_ = copyright;
	}

	public Image getImage() {
		return image_;
	}

	public void setImage(Image image) {
		image_ = image;
	}

}
