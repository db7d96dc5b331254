// Stand-in for the app's push host (the TCP side of TianJiPush/Tcpclient.java): frames of a 27-byte
// big-endian header (version 2, type, message id, key, from, to, session, expire, body length) and a
// body. A client is known by the "from" uid of its keepalives (type 1, answered with type 2); send()
// writes a push (type 7, JSON body {busType,target,title,id,url}) to that uid's connection and the
// client's ack (type 8, echoing the session) is recorded.
package server;

import com.alibaba.fastjson.JSON;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class PushHost {

    private static ServerSocket server;
    private static final Map<Integer, Socket> clients = new ConcurrentHashMap<>();
    private static final Set<Integer> acks = ConcurrentHashMap.newKeySet();
    private static final AtomicInteger nextSession = new AtomicInteger(1000);

    private PushHost() {
    }

    /** The TCP port on 127.0.0.1, started on first use. */
    public static synchronized int port() throws IOException {
        if (server == null) {
            server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Thread t = new Thread(PushHost::accept, "push-host");
            t.setDaemon(true);
            t.start();
        }
        return server.getLocalPort();
    }

    /** true while uid has a connection that sent a keepalive. */
    public static boolean connected(int uid) {
        return clients.containsKey(uid);
    }

    /** true once the client acknowledged the push with this session. */
    public static boolean acked(int session) {
        return acks.contains(session);
    }

    /** Sends a push to uid's connection; returns its session, or -1 when uid is not connected. */
    public static int send(int uid, String busType, String target, String title, String id, String url) {
        Socket s = clients.get(uid);
        if (s == null) return -1;
        Map<String, String> body = new LinkedHashMap<>();
        body.put("busType", busType);
        body.put("target", target);
        body.put("title", title);
        body.put("id", id);
        body.put("url", url);
        int session = nextSession.getAndIncrement();
        try {
            write(s, 7, uid, session, JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8));
            return session;
        } catch (IOException e) {
            clients.remove(uid, s);
            return -1;
        }
    }

    private static void accept() {
        while (true) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "push-host-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void serve(Socket s) {
        int uid = -1;
        try (s) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] header = new byte[27];
            while (true) {
                in.readFully(header);
                ByteBuffer h = ByteBuffer.wrap(header);
                int bodyLength = h.getInt(23);
                if (header[0] != 2 || bodyLength < 0 || bodyLength > 2048 - 27) return;
                in.readFully(new byte[bodyLength]);
                int type = header[1];
                if (type == 1) {
                    uid = h.getInt(7);
                    clients.put(uid, s);
                    write(s, 2, uid, h.getInt(15), new byte[0]);
                } else if (type == 8) {
                    acks.add(h.getInt(15));
                }
            }
        } catch (IOException e) {
            // closed by the client or broken: forget it
        } finally {
            if (uid != -1) clients.remove(uid, s);
        }
    }

    private static void write(Socket s, int type, int uid, int session, byte[] body) throws IOException {
        ByteBuffer b = ByteBuffer.allocate(27 + body.length);
        b.put((byte) 2).put((byte) type).put((byte) 0).putInt(186984681).putInt(0).putInt(uid)
                .putInt(session).putInt(60).putInt(body.length).put(body);
        synchronized (s) {
            OutputStream out = s.getOutputStream();
            out.write(b.array());
            out.flush();
        }
    }
}
