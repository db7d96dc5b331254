/*
 * Plain bean for one start-screen ad: its picture address, link address, title, text and display
 * time. It has no logic beyond getters and setters.
 */
package com.valvozo.wentianji.bean.ad;

/**
 * The start ad of the android entry. duration is in milliseconds; aid is the ad id.
 */
public class Ad {

	private String aid;
	private String imgUrl;
	private String url;
	private String title;
	private String content;
	/**
	 * Display time in milliseconds. When the value is not set it stays at the int default of 0.
	 */
	private int duration;

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}
}
