/*
 * Runs RRWebSocket against a local LatencyServer to check the timings it reports to the game. With
 * the server's sequence starting where the client's does, the client sends the requested number of
 * messages and reports the mean transfer time. An answer out of sequence makes it report a
 * disconnection instead.
 */
package com.meldelix.rangoli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meldelix.rangoli.game.LatencyServer;
import com.meldelix.rangoli.game.ShadowXMessenger;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;

public class RRWebSocketTest extends GameTest {
    private LatencyServer server;

    /**
     * Binding port 0 picks a free port, which is released before the server takes it;
     * awaitListening then waits until the server accepts.
     */
    private String startServer(int firstSeq) throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        server = new LatencyServer(port, firstSeq);
        server.start();
        awaitListening(port);
        return "ws://127.0.0.1:" + port;
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void reportsOpeningThenTheAverageTransferTime() throws Exception {
        // Asks for three round trips.
        new RRWebSocket().connectWebSocket(startServer(0), 3);

        ShadowXMessenger.awaitCallsOf("logWsMsgTransferTime", 1);
        assertEquals(1, ShadowXMessenger.callsOf("logWsConnOpenedTime").size());
        long sum = 0;
        // The server records one transfer value for each answer; their mean is the expected
        // report.
        for (long df : server.answeredDfs) {
            sum += df;
        }
        assertEquals(3, server.answeredDfs.size());
        // The expected value is the integer mean: a sum of 1000 over 3 answers gives 333.
        assertEquals(Collections.singletonList(Arrays.asList((Object) (int) (sum / 3))),
                ShadowXMessenger.callsOf("logWsMsgTransferTime"));
        assertTrue(ShadowXMessenger.callsOf("logWsDisconnectionTime").isEmpty());
    }

    @Test
    public void answerOutOfSequenceEndsTheCheck() throws Exception {
        // The server begins at sequence 1, so the first answer is out of order and ends the check
        // with a disconnection, not a transfer time.
        new RRWebSocket().connectWebSocket(startServer(1), 3);

        assertEquals(1, ShadowXMessenger.awaitCallsOf("logWsDisconnectionTime", 1).size());
        assertTrue(ShadowXMessenger.callsOf("logWsMsgTransferTime").isEmpty());
    }
}
