/*
 * Holds one parsed response made of a status, a message and a result object, and that result
 * carries a refresh marker plus separate lists of banner entries and news entries. The classes
 * only store values: no setter checks, copies or converts anything, so a value or list that was
 * never set reads back as null, except skim, which reads false. Callers fill the tree through the
 * setters and read it back through the getters. Every class in the tree implements Serializable,
 * so a whole response can be serialized as one object graph.
 */
package com.valvozo.wentianji.bean;

import java.io.Serializable;
import java.util.List;

public class HotNewsBannerResult extends BaseResult implements Serializable {

	private String message;

	private ResultEntity result;

	private String status;

	public void setMessage(String message) {
		this.message = message;
	}

	public void setResult(ResultEntity result) {
		this.result = result;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return this.message;
	}

	public ResultEntity getResult() {
		return this.result;
	}

	public String getStatus() {
		return this.status;
	}

	/**
	 * Payload of the response, with banners and news kept in two independent lists; each setter
	 * keeps the exact list instance it is given, so a getter returns that same list, or null if it
	 * was never set.
	 */
	public static class ResultEntity implements Serializable {
		/**
		 * Kept as the raw String it was set with; nothing here parses it or relates it to the
		 * lists.
		 */
		private String newsRefreshed;

		private List<BannerEntity> banner;

		private List<NewsEntity> news;

		public void setNewsRefreshed(String newsRefreshed) {
			this.newsRefreshed = newsRefreshed;
		}

		public void setBanner(List<BannerEntity> banner) {
			this.banner = banner;
		}

		public void setNews(List<NewsEntity> news) {
			this.news = news;
		}

		public String getNewsRefreshed() {
			return this.newsRefreshed;
		}

		public List<BannerEntity> getBanner() {
			return this.banner;
		}

		public List<NewsEntity> getNews() {
			return this.news;
		}

		/**
		 * One news row; every scalar value, including count-like fields such as collected and
		 * reportCount, is a String, so callers must parse numbers themselves and handle null.
		 */
		public static class NewsEntity implements Serializable {
			private String id;

			private String tid;

			private String type;

			private String title;

			private String collected;

			private String reportCount;

			private String download;

			private String source;

			private String detailUrl;

			private String sourceURL;

			private String shareUrl;

			/**
			 * May hold any number of image addresses, or be null when unset; BannerEntity keeps a
			 * single imgUrl instead.
			 */
			private List<String> imgUrls;
			
			/**
			 * The only field with a default and the only boolean: it stays false until setSkim is
			 * called, and no other field changes it.
			 */
			private boolean skim = false;

			public boolean isSkim() {
				return skim;
			}

			public void setSkim(boolean skim) {
				this.skim = skim;
			}

			public void setId(String id) {
				this.id = id;
			}

			public void setTid(String tid) {
				this.tid = tid;
			}

			public void setType(String type) {
				this.type = type;
			}

			public void setTitle(String title) {
				this.title = title;
			}

			public void setCollected(String collected) {
				this.collected = collected;
			}

			public void setReportCount(String reportCount) {
				this.reportCount = reportCount;
			}

			public void setDownload(String download) {
				this.download = download;
			}

			public void setSource(String source) {
				this.source = source;
			}

			public void setDetailUrl(String detailUrl) {
				this.detailUrl = detailUrl;
			}

			public void setSourceURL(String sourceURL) {
				this.sourceURL = sourceURL;
			}

			public void setShareUrl(String shareUrl) {
				this.shareUrl = shareUrl;
			}

			public void setImgUrls(List<String> imgUrls) {
				this.imgUrls = imgUrls;
			}

			public String getId() {
				return this.id;
			}

			public String getTid() {
				return this.tid;
			}

			public String getType() {
				return this.type;
			}

			public String getTitle() {
				return this.title;
			}

			public String getCollected() {
				return this.collected;
			}

			public String getReportCount() {
				return this.reportCount;
			}

			public String getDownload() {
				return this.download;
			}

			public String getSource() {
				return this.source;
			}

			public String getDetailUrl() {
				return this.detailUrl;
			}

			public String getSourceURL() {
				return this.sourceURL;
			}

			public String getShareUrl() {
				return this.shareUrl;
			}

			public List<String> getImgUrls() {
				return this.imgUrls;
			}

		}

		/**
		 * One banner item, sharing NewsEntity's id, title, count and URL fields but with a single
		 * imgUrl and no tid, source, download or skim.
		 */
		public static class BannerEntity implements Serializable {
			private String type;

			private String imgUrl;

			private String title;

			private String id;

			private String collected;

			private String reportCount;

			private String detailUrl;

			private String sourceURL;

			private String shareUrl;

			public void setType(String type) {
				this.type = type;
			}

			public void setImgUrl(String imgUrl) {
				this.imgUrl = imgUrl;
			}

			public void setTitle(String title) {
				this.title = title;
			}

			public void setId(String id) {
				this.id = id;
			}

			public void setCollected(String collected) {
				this.collected = collected;
			}

			public void setReportCount(String reportCount) {
				this.reportCount = reportCount;
			}

			public void setDetailUrl(String detailUrl) {
				this.detailUrl = detailUrl;
			}

			public void setSourceURL(String sourceURL) {
				this.sourceURL = sourceURL;
			}

			public void setShareUrl(String shareUrl) {
				this.shareUrl = shareUrl;
			}

			public String getType() {
				return this.type;
			}

			public String getImgUrl() {
				return this.imgUrl;
			}

			public String getTitle() {
				return this.title;
			}

			public String getId() {
				return this.id;
			}

			public String getCollected() {
				return this.collected;
			}

			public String getReportCount() {
				return this.reportCount;
			}

			public String getDetailUrl() {
				return this.detailUrl;
			}

			public String getSourceURL() {
				return this.sourceURL;
			}

			public String getShareUrl() {
				return this.shareUrl;
			}
		}

	}

}
