// Stand-in for the Weibo SDK's share answer (errCode 0: ok).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
	public String errMsg;
	public String transaction;
}
