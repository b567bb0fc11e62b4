/*
 * Robolectric tests of NetworkSocketClient against a local GameServer from the stubs package,
 * whose port is put into GameConfig.serverPort before each test. A connect writes its argument
 * first and, when a token is set or analytics init has failed, a REQCODE 30 request. Packets that
 * come back are recorded by calls() as sendPacketFromNative, and connection changes as
 * socketConnected. The socket works asynchronously, so every check polls with await().
 */
package com.jalteno.gameengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalteno.config.GameConfig;
import com.jalteno.stubs.GameServer;
import com.koushikdutta.async.AsyncServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

public class SocketTest extends AppTest {
    GameServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 asks for any free port; port() gives the port actually used.
        server = new GameServer(0);
        GameConfig.serverPort = server.port();
    }

    @After
    public void stopServer() throws Exception {
        // The client works through static calls and fields, so its socket is closed here, before
        // the server, ahead of the next test.
        NetworkSocketClient.disconnectSocket();
        server.close();
    }

    @Test
    public void connectWritesApkTimeThenTheTokenRequest() throws Exception {
        NetworkSocketClient.token = "t0k";
        NetworkSocketClient.connectSocket("1700");
        await(() -> calls().size() == 3);
        // The connect argument comes back first, then the token request: JSON whose T holds the
        // token, ended by a carriage return.
        assertEquals(Arrays.asList("socketConnected(true)", "sendPacketFromNative(1700)",
                "sendPacketFromNative({\"REQCODE\":30,\"T\":\"t0k\"}\r)"), calls());
        assertTrue(NetworkSocketClient.isSocketConnected());
    }

    @Test
    public void failedAnalyticsAsksTheServerToFailTheRequest() throws Exception {
        // While initCompleted is false, the token request carries I:FAIL, with or without a token.
        AnalyticsManager.initCompleted = false;
        NetworkSocketClient.token = "t0k";
        NetworkSocketClient.connectSocket("1");
        await(() -> calls().size() == 3);
        NetworkSocketClient.token = null;
        NetworkSocketClient.reconnectSocket("2");
        await(() -> calls().size() == 6);
        AnalyticsManager.initCompleted = true;
        // With init done and token null, reconnect 3 sends no token request, only its two calls,
        // so call 8 is the next packet written.
        NetworkSocketClient.reconnectSocket("3");
        await(() -> calls().size() == 8);
        NetworkSocketClient.writePacket("end");
        await(() -> calls().size() == 9);
        assertEquals(Arrays.asList("sendPacketFromNative({\"REQCODE\":30,\"T\":\"t0k\",\"I\":\"FAIL\"}\r)",
                "sendPacketFromNative({\"REQCODE\":30,\"I\":\"FAIL\"}\r)", "sendPacketFromNative(end)"),
                Arrays.asList(calls().get(2), calls().get(5), calls().get(8)));
    }

    @Test
    public void packetsAreSplitAtByte255AndRebuiltAcrossReads() throws Exception {
        connect();
        // Each repeat is ten ASCII digits plus é (2 UTF-8 bytes) and ♠ (3 bytes), so 15 bytes;
        // 3000 repeats give 45000 bytes, which the test expects to arrive over several reads.
        // UTF-8 never contains byte 255, so none of the text can be taken for a separator.
        String big = String.join("", Collections.nCopies(3000, "0123456789\u00e9\u2660"));
        NetworkSocketClient.writePacket("hello");
        NetworkSocketClient.writePacket(big);
        await(() -> calls().size() == 4);
        assertEquals("sendPacketFromNative(hello)", calls().get(2));
        assertEquals("sendPacketFromNative(" + big + ")", calls().get(3));
    }

    @Test
    public void disconnectIsQuietReconnectConnectsAgainAndServerCloseIsReported() throws Exception {
        connect();
        // disconnectSocket reports nothing to the engine; reconnect adds a second connect pair,
        // and only the server closing gives socketConnected(false).
        NetworkSocketClient.disconnectSocket();
        await(() -> !NetworkSocketClient.isSocketConnected());
        NetworkSocketClient.reconnectSocket("2");
        await(() -> calls().size() == 4);
        assertEquals(Arrays.asList("socketConnected(true)", "sendPacketFromNative(1)", "socketConnected(true)",
                "sendPacketFromNative(2)"), calls());
        server.close();
        await(() -> calls().size() == 5);
        assertEquals("socketConnected(false)", calls().get(4));
    }

    @Test
    public void reconnectAfterADropMidPacketStartsWithAnEmptyPacket() throws Exception {
        // A one-slot server accepts, reads 2 bytes, writes "half" with no end byte and closes,
        // which leaves a partial packet in the client.
        try (ServerSocket dropping = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            GameConfig.serverPort = dropping.getLocalPort();
            NetworkSocketClient.connectSocket("1");
            try (Socket client = dropping.accept()) {
                client.getInputStream().readNBytes(2);
                client.getOutputStream().write("half".getBytes());
            }
        }
        await(() -> calls().contains("socketConnected(false)"));
        GameConfig.serverPort = server.port();
        NetworkSocketClient.reconnectSocket("2");
        await(() -> calls().get(calls().size() - 1).startsWith("sendPacketFromNative"));
        // After reconnecting, the last call is exactly packet 2, so the leftover "half" was
        // dropped and not prefixed to it.
        assertEquals("sendPacketFromNative(2)", calls().get(calls().size() - 1));
    }

    @Test
    public void refusedConnectionAndTheFiveSecondCheckReportNotConnected() throws Exception {
        // Closing the socket at once leaves a port that refuses connections.
        try (ServerSocket closed = new ServerSocket(0)) {
            GameConfig.serverPort = closed.getLocalPort();
        }
        NetworkSocketClient.connectSocket("1");
        await(() -> calls().size() == 1);
        assertEquals("socketConnected(false)", calls().get(0));
        // Advancing the clock 5 s and posting an empty task to AsyncServer lets the five-second
        // check run, and it must also report not connected.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        AsyncServer.getDefault().post(() -> { });
        await(() -> calls().size() >= 2);
        assertEquals(Collections.nCopies(calls().size(), "socketConnected(false)"), calls());
    }

    /**
     * Waits for the socketConnected(true) and sendPacketFromNative(1) pair that a connect with no
     * token produces.
     */
    static void connect() throws Exception {
        NetworkSocketClient.connectSocket("1");
        await(() -> calls().size() == 2);
    }
}
