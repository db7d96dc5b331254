// Stand-in for the Weibo SDK's share message: a web page, a text and/or an image.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public WebpageObject mediaObject;
	public TextObject textObject;
	public ImageObject imageObject;
}
