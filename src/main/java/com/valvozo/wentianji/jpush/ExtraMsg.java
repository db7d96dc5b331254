/*
 * Holds a parsed push message whose single content object carries a strategy id, a count of new
 * items and the latest item's time.
 */
package com.valvozo.wentianji.jpush;

/**
 * JPush自定义消息: a strategy's count of new news and the time of the latest one.
 */
public class ExtraMsg {
	private Content content;

	public Content getContent() {
		return content;
	}

	public void setContent(Content content) {
		this.content = content;
	}

	public static class Content {
		private String strategyid;
		private String msgNum;
		private String lastNewsTime;

		public String getStrategyid() {
			return strategyid;
		}

		public void setStrategyid(String strategyid) {
			this.strategyid = strategyid;
		}

		/**
		 * The count is text, e.g. "3"; parse it before doing arithmetic, and expect null when it
		 * was never set.
		 */
		public String getMsgNum() {
			return msgNum;
		}

		public void setMsgNum(String msgNum) {
			this.msgNum = msgNum;
		}

		public String getLastNewsTime() {
			return lastNewsTime;
		}

		public void setLastNewsTime(String lastNewsTime) {
			this.lastNewsTime = lastNewsTime;
		}
	}
}
