/*
 * Measures timings over a websocket. connectWebSocket opens the connection, and on each server
 * message the client records its non-negative "df" value. While fewer than the required number are
 * collected, it answers with a random JSON message, as long as the server's "seq" is exactly one
 * past the last one answered. Once enough values arrive it reports their average through
 * XMessenger and closes. A sequence gap or an error instead reports the time since connecting as a
 * disconnection time. The start time, sequence counter and collected values are instance fields
 * shared with the anonymous client's callbacks.
 */
package com.meldelix.rangoli;

import java.net.URI;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.Vector;

import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

import org.java_websocket.client.DefaultSSLWebSocketClientFactory;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;

public class RRWebSocket {
    private static final String TAG = "ButterChickenActivity";
    private WebSocketClient mWebSocketClient;
    /**
     * Last sequence number answered; starting at -1 makes seq 0 the first one accepted.
     */
    private int wsSeqId = -1;
    private long wsConnStartTime;
    private Vector<Integer> timeDiff;

    public void connectWebSocket( String serverUrl, final int wsRequiredMsgCount ) {
        URI uri;
        try {
            uri = new URI(serverUrl);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return;
        }
        // A new list on each call, so values from an earlier connection on this instance are not
        // counted.
        timeDiff = new Vector<Integer>();
        mWebSocketClient = new WebSocketClient(uri, new Draft_17() ) {
            @Override
            public void onOpen(ServerHandshake serverHandshake) {
                long wsConnectionTime = System.currentTimeMillis() - wsConnStartTime;
                XMessenger.logWsConnOpenedTime(wsConnectionTime);
            }

            @Override
            public void onMessage(String message) {
                try {
                    JSONObject inJsonObject = new JSONObject(message);
                    if(inJsonObject.has("df") && inJsonObject.getInt("df") >= 0) {
                        timeDiff.add(inJsonObject.getInt("df"));
                    }

                    // The df value is added before this test, so the message that brings the count
                    // up to wsRequiredMsgCount goes to the averaging branch instead of getting a
                    // reply.
                    if((wsRequiredMsgCount > 0 && timeDiff.size() < wsRequiredMsgCount) ) {
                        // Seq 0 is accepted first, then 1, 2 and so on. A missing seq, a repeat or
                        // a skip closes the connection.
                        if( inJsonObject.has("seq") &&  inJsonObject.getInt("seq") - wsSeqId == 1) {
                            wsSeqId += 1;
                            String wsMsg = generateWebSocketMessage();
                            mWebSocketClient.send(wsMsg);
                        }else {
                            mWebSocketClient.close();
                            long wsDisconnTime = (System.currentTimeMillis() - wsConnStartTime);
                            XMessenger.logWsDisconnectionTime(wsDisconnTime);
                        }
                    }else {
                        int sumTimeDiff = 0;
                        for(int i = 0; i < timeDiff.size(); i++){
                            sumTimeDiff += timeDiff.elementAt(i);
                        }
                        // Integer division truncates: with wsRequiredMsgCount 3 and df values 10,
                        // 20 and 35, the sum 65 gives 21. A required count of zero or less divides
                        // by 10 instead, and that branch is reached on the very first message.
                        int msgTransferTime = (wsRequiredMsgCount > 0) ? sumTimeDiff / wsRequiredMsgCount : (sumTimeDiff / 10);
                        XMessenger.logWsMsgTransferTime(msgTransferTime);
                        mWebSocketClient.close();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {}

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                long wsDisconnTime = (System.currentTimeMillis() - wsConnStartTime);
                XMessenger.logWsDisconnectionTime(wsDisconnTime);
            }
        };

        // Only URLs that begin with "wss" get the default SSL factory. If no default context is
        // available, the client goes on without one.
        int sPos = serverUrl.indexOf("wss");
        if(sPos == 0) {
            try {
                SSLContext sslContext = SSLContext.getDefault();
                mWebSocketClient.setWebSocketFactory(new DefaultSSLWebSocketClientFactory(sslContext));
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        // Set right before connect, so onOpen, onError and the message handler all measure from
        // the connection attempt.
        wsConnStartTime = System.currentTimeMillis();
        mWebSocketClient.connect();
    }

    /**
     * Returns {"id": random number, "msg": 64 random letters}, or an empty string if JSON encoding
     * fails.
     */
    public String generateWebSocketMessage() {
        JSONObject outJsonObject = new JSONObject();
        try {
            outJsonObject.put("id", Integer.parseInt(getRandomNumber(9)));
            outJsonObject.put("msg", getRandomString(64));
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return outJsonObject.toString();
    }

    // The length argument is ignored; the result is always in 1..999999999.
    public String getRandomNumber(int length) {
        Random rand = new Random();
        // The bound is below Integer.MAX_VALUE, so adding 1 cannot overflow, and Integer.parseInt
        // in generateWebSocketMessage gets a valid int string.
        int n = rand.nextInt(999999999) + 1;
        return Integer.toString(n);
    }

    /**
     * Returns n characters, each drawn uniformly from the 52 ASCII letters; n of 0 or less gives
     * an empty string.
     */
    public String getRandomString(int n) {
        final String Ab = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        Random rand = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < n; i++) {
            int r = rand.nextInt( Ab.length() );
            sb.append( Ab.charAt( r ) );
        }
        return sb.toString();
    }
}
