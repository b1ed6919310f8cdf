// Stand-in for the game's WebSocket latency server, on loopback: it greets a new connection with seq
// firstSeq and answers each message with the next seq and df, the milliseconds since its last answer.
package com.meldelix.rangoli.game;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

public class LatencyServer extends WebSocketServer {
    private final int firstSeq;
    private int seq;
    private long lastAnswer;
    /** Each df that it answered with, oldest first. */
    public final List<Long> answeredDfs = new CopyOnWriteArrayList<>();

    public LatencyServer(int port, int firstSeq) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.firstSeq = firstSeq;
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        seq = firstSeq;
        answer(conn, null);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        seq++;
        answer(conn, System.currentTimeMillis() - lastAnswer);
    }

    private void answer(WebSocket conn, Long df) {
        try {
            JSONObject answer = new JSONObject().put("seq", seq);
            if (df != null) {
                answer.put("df", df);
                answeredDfs.add(df);
            }
            lastAnswer = System.currentTimeMillis();
            conn.send(answer.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }
}
