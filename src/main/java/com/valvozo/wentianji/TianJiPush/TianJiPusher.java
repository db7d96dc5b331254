/*
 * Process-wide singleton that runs one TianJiPusherClient on a pool thread. startPusher submits
 * mRunnable, which creates the client from ip, port and uid if none exists and then blocks in its
 * Start loop. stopPusher and restartPusher stop the client and clear it under the class lock, and
 * state tracks whether a client loop is believed to be running.
 */
package com.valvozo.wentianji.TianJiPush;

import android.util.Log;

import com.valvozo.wentianji.thread.NewFixedExecutor;
import com.valvozo.wentianji.util.StringUtils;
import com.valvozo.wentianji.util.log.Logger;

public class TianJiPusher {

	private static TianJiPusher mTianJiPusher;

	/**
	 * Volatile because the pool thread and callers both read it; it is created or cleared only
	 * under the TianJiPusher.class lock.
	 */
	private volatile TianJiPusherClient mClient;
	private MPusherTcpClientMsgHandler mHandler;

	/**手机的系统类型**/
	private byte phone = 2;
	/**设备号长度**/
	private byte tokenLength = 64;

	/**设备号唯一标识**/
	private String token = "00000000001234567890123456789012345678901234567890123456789012345678909876";
	/**push的唯一标识**/
	private String uid;

	/**推送服务器的IP地址**/
	private String ip;
	/**推送服务器的端口号**/
	private int port;

	private static final String TAG = "TianjiPusher";

	/**
	 * Runs the client loop on a pool thread until the client is stopped or throws.
	 */
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			TianJiPusherClient client = mClient;
			try{
				if(client == null){
					synchronized (TianJiPusher.class) {
						if(mClient == null){
							// parseInt throws on a non-numeric uid; the exception is caught below,
							// logged, and state returns to STOP.
							mClient = new TianJiPusherClient(ip,port,Integer.parseInt(uid));
						}
						client = mClient;
					}
				}
				// The handler is handed over only here, so a handler set later reaches the client
				// only after a restart.
				if(mHandler!=null){
					client.setMPusherTcpClientMsgHandler(mHandler);
				}
				state = STATE_START;
				client.Start();
			}catch(Exception ex){
				Log.e("Tianjipusher","error", ex);
			}finally{
				// State is reset only if mClient was not replaced meanwhile, so a client started
				// by a restart keeps STATE_START.
				if(mClient == client){
					state = STATE_STOP;
				}
			}
		}
	};

	public static final int STATE_START = 1;
	public static final int STATE_STOP = 0;
	private volatile int state = STATE_STOP;

	public static TianJiPusher getInstance(){
		if(mTianJiPusher == null){
			synchronized (TianJiPusher.class) {
				if(mTianJiPusher == null){
					mTianJiPusher = new TianJiPusher();
				}
			}
		}
		return mTianJiPusher;
	}

	private TianJiPusher(){}
	
	/**
	 * 设置消息监听
	 * @param handler
	 */
	public void setMPusherTcpClientMsgHandler(MPusherTcpClientMsgHandler handler){
		mHandler = handler;
	}

	/**
	 * 开始推送
	 */
	public void startPusher() {
		// uid must be set and numeric; ip and port are used unchecked, so they must be set too.
		if(StringUtils.emptyCheck(uid)){
			Logger.e(TAG, "the push uid is empty,cannot connect the push server,please check you uid!");
		}else if(mClient == null||state!=STATE_START){
			System.out.println("》》》》》》》》》又跑这里哟");
			NewFixedExecutor.getNewFixedThreadPoolInstance().execute(mRunnable);
		}
	}

	/**
	 * 结束推送 
	 */
	public void stopPusher() {
		// Uses the same lock as the runnable's lazy creation, so a stop cannot interleave with
		// client construction.
		synchronized (TianJiPusher.class) {
			if (mClient != null) {
				mClient.Stop();
				mClient = null;
				state = STATE_STOP;
			}
		}
	}

	/**
	 * 重新开始
	 */
	public void restartPusher() {
		if (mClient != null && state == STATE_START) {
			stopPusher();
		}
		startPusher();
	}
	
	/**
	 * 设置客户端接受数据监听事务
	 */
	public void setHandler(MPusherTcpClientMsgHandler h ){
		mHandler = h;
	}


	/**
	 * 设置自身的UID
	 */
	public void setUid(String uid){
		this.uid = uid;
	}
	
	/**
	 * 获取uid
	 */
	public String getUid(){
		return this.uid;
	}
	
	/**
	 * 获取和push平台用户交互的token
	 */
	public String getToken(){
		return token;
	}

	/**
	 * 自行设置push平台的token
	 * @param token
	 */
	public void setToken(String token){
		this.token = token;
	}

	/**
	 * 自行设置推送服务器的IP
	 * @param ip
	 */
	public void setIp(String ip){
		this.ip = ip;
		
	}
	/**
	 * 获取推送服务器的IP
	 */
	public String getIp(){
		return ip;
	}

	/**
	 * 获取推送分配的port
	 */
	public int getPort(){
		return this.port;
	}

	/**
	 * 手动设置推送的分配的port
	 * @param port
	 */
	public void setPort(int port){
		this.port = port;
	}

	/**
	 * 获取push的client的token长度
	 * @return
	 */
	public int getTokenLength(){
		return this.tokenLength;
	}

	/**
	 * 设置token长度
	 * @param length
	 */
	public void setTokenLength(int length){
		this.tokenLength=(byte) length;
	}

}
