/*
 * Keeps one TCP connection to a push server alive and turns its byte stream into messages, using a
 * fixed 27-byte big-endian header followed by an optional body. MPusherTcpClientHandle owns the
 * outer loop: it connects when Closed is true, runs HandleMsgSendRecv until that returns, and
 * reconnects after failures. HandleMsgSendRecv reads one byte at a time into RecvBuffer, parses
 * the header with ParseMsgHeader, sends keepalives on a timer, and answers each push with
 * SendPushReply before passing the body to the subclass. All state lives in public fields shared
 * by these methods, and Stop ends both loops through State.
 */
package com.valvozo.wentianji.TianJiPush;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Random;

public abstract class Tcpclient {
	// peer server address & port	
	public String ServerIp;
	public int ServerPort;
	
	// msg header structure
	final static int HeaderLength = 27;
	/**
	 * Filled by ParseMsgHeader from the most recent header; HandleMsgSendRecv then reads
	 * ParseMode, ParseSession and ParseBodyLength to finish and dispatch the message.
	 */
	public byte ParseVersion;
	public byte ParseMode;
	public byte ParseMessageId;
	public int ParseKey;
	public int ParseFrom;
	public int ParseTo;
	public int ParseSession;
	public int ParseExpire;
	public int ParseBodyLength;
	/**
	 * Copy of the last complete body, replaced by a new array for each message.
	 */
	public byte[] ParseBody;
	
	/**
	 * UID is written as both the from and to fields, and key as the pusher key field, of every
	 * outgoing header.
	 */
	public int UID;		// user id
	public int key;
	/**
	 * Seconds; used as both the connect timeout and the socket read timeout, so an idle read hands
	 * control back to the loop at least every 20 s.
	 */
	static final int NetworkTimeout = 20;
	
	// keepalive msg config
	static final int KeepaliveTimeval = 30;    //心跳时间
	
	// tcp connection elements
	public Socket Sock;
	public InputStream In;
	public OutputStream Out;
	
	//pusher client type
	public byte PhoneType;
	
	// client recv buffer
	static final int RecvBufferLength = 2 * 1024;
	/**
	 * Holds the header and then the body of the message in progress; RecvBytes counts the bytes
	 * stored and is reset to 0 when a message completes or the connection is dropped.
	 */
	public byte[] RecvBuffer;
	public int RecvBytes;
	/**
	 * Set once a full message is assembled and cleared before it is dispatched.
	 */
	public boolean RecvDone;
	
	// client state, closed or not
	public boolean Closed;
	
	// last keepalive time
	public long KeepaliveTimeLast;
	
	// client running state
	public int State;
	/**
	 * StateStop, set by Stop, makes both loops return at the top of their next pass.
	 */
	public static final int StateStart = 0;
	public static final int StateStop = 1;	
	
	// get current unix time
	public long CurrentTimeUnix()
	{
		// Whole seconds, the same unit as KeepaliveTimeLast and KeepaliveTimeval.
		return System.currentTimeMillis() / 1000;
	}
	
	public int getSessionID()
	{
		int min = 100;
		int min2 = 0;
		int max = 9999999;
		Random random = new Random();

		// nextInt gives 0..9999998 and the modulus is 9999900, so the result lies in 100..9999999;
		// for example a draw of 5 gives 105.
		int s = random.nextInt(max) % (max - min + 1) + min - min2;
		return s;
	}
	
	// send keepalive msg to pusher server
	public void SendKeepalive() throws IOException, SocketTimeoutException
	{
		// Writes the header field by field straight to Out in the order ParseMsgHeader reads it:
		// version 2, mode 1, id 0, then six big-endian 4-byte ints, for 27 bytes in all. Out must
		// come from a connected socket.
		byte b;	
		byte[] bb;
		int no;
		
		// version
		b = 2;
		Out.write(b);
				
		// message type: 1 keepalive
		b = 1;
		Out.write(b);
		
		// message id: 0
		b = 0;
		Out.write(b);
				
		// pusher key
		no = this.key;
		bb = uintToBytes(no);
		Out.write(bb);
				
		no = UID;
		// from
		bb = uintToBytes(no);
		Out.write(bb);
				
		// to
		bb = uintToBytes(no);
		Out.write(bb);
				
		// session id
		no = getSessionID();
		// Each keepalive carries a fresh random session id.
		bb = uintToBytes(no);
		Out.write(bb);
				
		// expire
		no = 60;
		bb = uintToBytes(no);
		Out.write(bb);
				
		// body length: 0		
		no = 0;
		bb = uintToBytes(no);
		Out.write(bb);
				
		// no body
		bb = new byte[0];
                Out.write(bb);
	}
	
	// send recv push ok reply msg to pusher server
	public void SendPushReply(int SessionID) throws IOException, SocketTimeoutException
	{
		// Uses the same layout as SendKeepalive, but with mode 8 and the session id of the push
		// being acknowledged.
		byte b;	
		byte[] bb;
		int no;
		
		// version
		b = 2;
		Out.write(b);
				
		// message type: 8 push reply
		b = 8;
		Out.write(b);
		
		// message id: 0
		b = 0;
		Out.write(b);
				
		// pusher key
		no = this.key;
		bb = uintToBytes(no);
		Out.write(bb);
				
		no = UID;
		// from
		bb = uintToBytes(no);
		Out.write(bb);
				
		// to
		bb = uintToBytes(no);
		Out.write(bb);
				
		// session id
		no = SessionID;
		bb = uintToBytes(no);
		Out.write(bb);
		
		System.out.println("push reply sessionid:"+no);
				
		// expire
		no = 60;
		bb = uintToBytes(no);
		Out.write(bb);
				
		// body length: 0
		no = 0;
		bb = uintToBytes(no);
		Out.write(bb);
				
		// no body
		bb = new byte[0];
                Out.write(bb);
	}
	
	// parse msg header
	public int ParseMsgHeader(byte[] b)
	{
		// Returns 0 once b[0..26] decode as a valid header, or -1 on a bad version or body length;
		// a -1 makes HandleMsgSendRecv drop the connection.
		byte[] bb;
		System.out.println("++++++++++++++++++++++++解包b[0]"+b[0]);
		System.out.println("++++++++++++++++++++++++解包b[1]"+b[1]);
		System.out.println("++++++++++++++++++++++++解包b[2]"+b[2]);
		System.out.println("++++++++++++++++++++++++解包b[3]"+b[3]);
		System.out.println("++++++++++++++++++++++++解包b[4]"+b[4]);
		
		// version
		this.ParseVersion = b[0];
		// Only version 2 is accepted.
		if (this.ParseVersion != 2)
		{
			System.out.println("version error:"+this.ParseVersion);
			return -1;
		}
		else
		{
			System.out.println("version:"+this.ParseVersion);
		}
		
		// mode		
		this.ParseMode = b[1];
		System.out.println("Mode:"+this.ParseMode);
		
		// message id
		this.ParseMessageId = b[2];
		System.out.println("MessageId:"+this.ParseMessageId);
		
		// pusher key
		bb = new byte[4];
		// The fields sit at offsets 3, 7, 11, 15, 19 and 23, four bytes each; bb can be reused
		// because each copy overwrites all four bytes.
		System.arraycopy(b, 3, bb, 0, 4);
		this.ParseKey = (int)bytesToUint(bb);
		System.out.println("Key:"+this.ParseKey);
		
		// from
		System.arraycopy(b, 7, bb, 0, 4);
		this.ParseFrom = (int)bytesToUint(bb);
		System.out.println("From:"+this.ParseFrom);
		
		// to
		System.arraycopy(b, 11, bb, 0, 4);
		this.ParseTo = (int)bytesToUint(bb);
		System.out.println("To:"+this.ParseTo);
		
		// session id
		System.arraycopy(b, 15, bb, 0, 4);
		this.ParseSession = (int)bytesToUint(bb);
		System.out.println("Session:"+this.ParseSession);
		
		// expire
		System.arraycopy(b, 19, bb, 0, 4);
		this.ParseExpire = (int)bytesToUint(bb);
		System.out.println("Expire:"+this.ParseExpire);
		
		// body length
		System.arraycopy(b, 23, bb, 0, 4);
		long bodyLength = bytesToUint(bb);
		// The limit is 2048 - 27 = 2021, so header plus body always fits RecvBuffer; a length of
		// 2021 ends exactly at byte 2048.
		if (bodyLength < 0 || bodyLength > RecvBufferLength - HeaderLength)
		{
			System.out.println("body length error:"+bodyLength);
			return -1;
		}
		this.ParseBodyLength = (int)bodyLength;
		System.out.println("BodyLength:"+this.ParseBodyLength);
		
		return 0;
	}
	
	// int msg data type to bytes, 4 bytes
	public static byte[] intToBytes(int n) 
	{
		// Big-endian, most significant byte first; for example 258 becomes {0, 0, 1, 2}.
		byte[] b = new byte[4];
		b[3] = (byte) (n & 0xff);
		b[2] = (byte) (n >> 8 & 0xff);
		b[1] = (byte) (n >> 16 & 0xff);
		b[0] = (byte) (n >> 24 & 0xff);
		
		return b;
	}
	
	// uint msg date type to bytes, 4 bytes
	public static byte[] uintToBytes(long n) 
	{
		// Keeps only the low 32 bits, so 4294967295 becomes FF FF FF FF.
		byte[] b = new byte[4];
		b[3] = (byte) (n & 0xffL);
		b[2] = (byte) (n >> 8 & 0xffL);
		b[1] = (byte) (n >> 16 & 0xffL);
		b[0] = (byte) (n >> 24 & 0xffL);
		
		return b;
	}
	
	// short msg data type to bytes, 2 bytes
	public static byte[] shortToBytes(short n)
	{
		byte[] b = new byte[2];
		b[1] = (byte) (n & 0xff);
		b[0] = (byte) (n >> 8 & 0xff);		
		
		return b;
	}
	
	// recv bytes to int msg data type
	public static int bytesToInt(byte[] b)
	{
		return  b[3] & 0xff | (b[2] & 0xff) << 8 | (b[1] & 0xff) << 16 | (b[0] & 0xff) << 24;
	}
	
	// recv bytes to uint msg data type
	public static long bytesToUint(byte[] bArray)
	{
		// The top byte is widened to long before shifting, so the result stays in 0..4294967295;
		// FF 00 00 00 yields 4278190080, not a negative number.
		return  bArray[3] & 0xff | (bArray[2] & 0xff) << 8 | (bArray[1] & 0xff) << 16 | (bArray[0] & (long)0xff) << 24;
	}
	
	// recv bytes to short msg data type
	public static short bytesToShort(byte[] b)
	{
		// Big-endian two-byte decode; {1, 2} gives 258.
		return (short) ((b[1] & 0xff) | (b[0] & 0xff) << 8);		
	}
	
	/**
	 * Returns 0 when stopped and -1 on any stream, protocol or send failure, leaving the reconnect
	 * decision to MPusherTcpClientHandle.
	 */
	public int HandleMsgSendRecv()
	{
		int c;
		int ret;
		
		while (true)
		{
			if (this.State == StateStop)
			{
				System.out.println("pusher>>>>>>>stop.<<<<<<<");
				return 0;
			}						
			
			// KeepaliveTimeLast of 0 forces a keepalive on the first pass after each connect;
			// because a read can block for up to 20 s, a keepalive may go out that much after the
			// 30 s mark.
			if (CurrentTimeUnix() - this.KeepaliveTimeLast >= KeepaliveTimeval)
			{
				System.out.println("SendKeepalive.");
				try {
					SendKeepalive();
				} catch (SocketTimeoutException ex) {
					System.out.println("socket timeout exception when send keepalive.");
					ex.printStackTrace();
					return -1;
				}catch (IOException ex){
					System.out.println("ioexception when send keepalive.");
					ex.printStackTrace();
					return -1;
				}
				this.KeepaliveTimeLast = CurrentTimeUnix();
			}
			
			try
			{
				// A timeout just loops back, so the stop flag and keepalive timer are rechecked
				// even when the server is silent.
				c = this.In.read();
				if (c == -1)
				{
					System.out.println("end of stream.");
					return -1;
				}
			}
			catch (SocketTimeoutException e)
			{
				System.out.println("read timeout.");
				continue;
			}
			catch (IOException ex){
				System.out.println("ioexception.");
				ex.printStackTrace();
				return -1;
			}
			try{
				System.out.println("++++++++++V=="+(byte)c+"+++++++++++");
			// A byte that does not fit the buffer is dropped and reading continues.
			this.RecvBuffer[this.RecvBytes] = (byte)c;
			}catch(ArrayIndexOutOfBoundsException e){
				System.out.println(">>>>>>>>Recvbuffer"+e.toString()+"<<<<<<<<<");
				continue;
			}
			this.RecvBytes++;
			
			if (this.RecvBytes > RecvBufferLength)
                        {
                                return -1;
                        }
			
			// Parsing the header before the body check below makes that check use the new
			// message's length instead of the previous one.
			if (this.RecvBytes == HeaderLength)
			{
				System.out.println("================start======================");
				System.out.println("header recv done.");
				ret = ParseMsgHeader(this.RecvBuffer);
				if (ret == -1)
				{
					System.out.println("ParseMsgHeader");
					return -1;
				}
			}
			
			// With body length 0 the message completes in the same pass as its header; with 10 it
			// completes at byte 37.
			if (this.RecvBytes == (HeaderLength + this.ParseBodyLength))
			{
				System.out.println("Body recv done.");
				this.ParseBody = new byte[this.ParseBodyLength];
				System.arraycopy(this.RecvBuffer, HeaderLength, this.ParseBody, 0, this.ParseBodyLength);
				this.RecvBytes = 0;
				this.RecvDone = true;
			}					
			
			if (this.RecvDone)
			{
				this.RecvDone = false;
				
				// Mode 2 (keepalive reply) is only logged, mode 7 (push) is acknowledged and
				// delivered, and any other mode drops the connection.
				if (this.ParseMode == 2)
				{
					System.out.println("keepalive reply.");
					System.out.println("parseMsgType:2");
				}else if(this.ParseMode == 7){
					System.out.println("push");
					System.out.println("parseMsgType:3");
					try
					{
						// The acknowledgement goes out first; if it fails the connection is
						// dropped and the body is not delivered.
						SendPushReply(this.ParseSession);
					}
					catch (SocketTimeoutException ex)
					{
						System.out.println("SendPushReply timeout.");
						ex.printStackTrace();
						return -1;
					}catch (IOException ex){
						ex.printStackTrace();
						return -1;
					}
					System.out.println("push reply done.");
					// Decodes the body with the platform default charset.
					this.TcpClientPushMsgHandler(new String(this.ParseBody));
				}else{
					System.out.println("msg type error:"+this.ParseMode+"<<<<<");
					return -1;
				}
				System.out.println("===================end===================");
			}
		}
	}
	
	/**
	 * Runs until Stop: it connects whenever Closed is true, hands over to HandleMsgSendRecv, and
	 * on -1 closes, waits 5 s, and tries again.
	 */
	public void MPusherTcpClientHandle()
	{
		int ret;

		while (true)
		{
			System.out.println("=============zhixun pusher client=================");
			if (this.State == StateStop)
			{
				System.out.println("pusher>>>>>>stop.<<<<<<");
				return;
			}
			
			// Closed is true after construction and after each failure; a failed connect step
			// retries at once, without the 5 s pause.
			if (this.Closed == true)
			{
				if(Sock!=null){
					try {
						// 先关掉socket，再新建连接
						Sock.close();
						Sock =null;
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				System.out.println(">>>>>>>>>>>>>>>new Socket<<<<<<<<<<<<<<");
				Sock = new Socket();
				
				try {
					System.out.println(">>>>>>>ServerIp:"+this.ServerIp+">>>>>>>>>>>ServerPort:"+this.ServerPort);
					Sock.connect(new InetSocketAddress(this.ServerIp, this.ServerPort), NetworkTimeout * 1000);
					
				} catch (IOException e) {
					e.printStackTrace();
					continue;
				}
				
				try {
					Sock.setSoTimeout(NetworkTimeout * 1000);
				} 
				catch (SocketException e) {
					e.printStackTrace();
					continue;
				}
				
				try {
					this.In = Sock.getInputStream();
				} catch (IOException e) {
					e.printStackTrace();
					continue;
				}
				
				try {
					this.Out = Sock.getOutputStream();
				} catch (IOException e) {
					e.printStackTrace();
					continue;
				}
				
				System.out.println("pusher>>>>>>>>Connect done<<<<<<<<");
				
				this.Closed = false;
			}					
			
			// The return value decides the next step: -1 reconnects and 0 leaves the loop.
			ret = HandleMsgSendRecv();
			if (ret == -1)
			{					
				try {
					if(Sock!=null){
						Sock.close();
						Sock=null;
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}				
				this.Closed = true;
				System.out.println(">>>>>>>>>>Closed=true>>>>>>>>>>>>");
				try {
					Thread.sleep(5*1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				// Clearing RecvBytes discards any partial message, and zeroing KeepaliveTimeLast
				// makes the new connection start with a keepalive.
				this.RecvBytes = 0;
				this.RecvDone = false;				
				this.KeepaliveTimeLast = 0;
				
				continue;
			}else if (ret == 0){
				break;
			}			
		}

		// Closes the socket if it is still open after a normal stop.
		try {
			Socket s = Sock;
			if (s != null) {
				s.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		System.out.println("pusher>>>>>>>>stop.<<<<<<<<");
	}
	
        /**
         * Opens no connection; Closed = true makes the first pass of MPusherTcpClientHandle
         * connect.
         */
        public Tcpclient(String ServerIp, int ServerPort, int key, int UID)
	{
		this.ServerIp = ServerIp;
		this.ServerPort = ServerPort;
		this.key = key;
		this.UID = UID;
		this.RecvBytes = 0;
		this.RecvBuffer = new byte[RecvBufferLength];
		this.RecvDone = false;
		this.Closed = true;		
		this.KeepaliveTimeLast = 0;
		this.State = StateStart;
		System.out.println(">>>>>>>>>>>>>>>>新创建<<<<<<<<<<<<<<<<<<<<<");
	}

	/**
	 * Runs on the calling thread and blocks until the client is stopped.
	 */
	public void Start()
	{
		MPusherTcpClientHandle();
	}
	
	public void Stop()
	{
		// When this is called from another thread, closing the socket makes a blocked read throw,
		// HandleMsgSendRecv returns -1, and after the 5 s sleep the outer loop sees StateStop and
		// returns.
		this.State = StateStop;
		try {
			if(Sock!=null){
			Sock.close();
			Sock =null;}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Called with each push body after its reply has been sent.
	 */
	public abstract void TcpClientPushMsgHandler(String msg);
}
