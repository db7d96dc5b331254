/*
 * Client that passes each received push body to an optional MPusherTcpClientMsgHandler.
 */
package com.valvozo.wentianji.TianJiPush;

public class TianJiPusherClient extends Tcpclient {

	private MPusherTcpClientMsgHandler mHandler;

	public TianJiPusherClient(String ServerIp, int ServerPort, int uid) {
		// The pusher key is fixed here, and uid becomes the UID sent as from and to.
		super(ServerIp, ServerPort, 186984681,uid);
	}
	
	@Override
	public void TcpClientPushMsgHandler(String msg) {
		System.out.println(">>>>catch the message:"+msg);
		if(mHandler!=null){
			mHandler.TcpClientPushMsgHandler(msg);
		}
	}

	public void setMPusherTcpClientMsgHandler(MPusherTcpClientMsgHandler handler){
		this.mHandler=handler;
	}
	
}
