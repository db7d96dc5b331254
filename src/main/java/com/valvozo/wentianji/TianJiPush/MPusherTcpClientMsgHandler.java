/*
 * Callback interface that receives the body of each push message as a String.
 */
package com.valvozo.wentianji.TianJiPush;

public interface MPusherTcpClientMsgHandler {

	/**
	 * 处理接收的消息
	 * @param msg
	 */
	void TcpClientPushMsgHandler(String msg);
}
