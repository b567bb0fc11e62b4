/*
 * Keeps one TCP connection to the game server on behalf of native code. connectSocket points the
 * shared instance at GameConfig's host and port and starts an asynchronous connect on the default
 * AsyncServer, with this class as the connect callback. On success it sends an auth line, reports
 * the result through the native socketConnected, and turns incoming bytes into separator-delimited
 * packets passed to the native sendPacketFromNative. The socket and the instance live in static
 * fields shared by the static entry points, and a delayed check five seconds after each connect
 * can also report failure.
 */
package com.jalteno.gameengine;

import android.util.Log;

import com.jalteno.config.GameConfig;
import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.AsyncSocket;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.Util;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.ConnectCallback;
import com.koushikdutta.async.callback.DataCallback;
import com.koushikdutta.async.future.Cancellable;

import java.nio.charset.StandardCharsets;

public class NetworkSocketClient implements ConnectCallback {

    private String host="";
    private int port=0;
    /**
     * Compared with each received byte masked to 0–255, so only the byte 0xFF ends a packet. 0xFF
     * never occurs in UTF-8, so it cannot appear inside an encoded packet.
     */
    private char charSeparator = 255;
    /**
     * Kept across reads so a packet split over several chunks is rebuilt, one char per byte until the
     * separator, when it is decoded as UTF-8. Each new connection starts it empty.
     */
    private String currentPacket = "";

    /**
     * Created once by connectSocket and reused by later connects, so host, port and authPacket are
     * overwritten in place.
     */
    static NetworkSocketClient networkSocketClientInstance = null;
    /**
     * Set by onConnectCompleted and not cleared by disconnectSocket, so the checks rely on
     * isOpen() as well as on null.
     */
    static AsyncSocket socketInstance = null;
    /**
     * When set, sent in a REQCODE 30 packet after the auth line.
     */
    static public String token = null;
    /**
     * apkTime plus a newline, written first on every successful connect.
     */
    String authPacket = "";

    public NetworkSocketClient() {
        System.out.println("[connect][android][native] NetworkSocketClient instance created");
    }

    /**
     * Declared native; the data callback calls it once per complete, UTF-8 decoded packet.
     */
    public native static void sendPacketFromNative(String data);

    /**
     * Declared native; called with each connect result, on timeout failure and when the socket
     * closes.
     */
    public native static void socketConnected(boolean success);

    /**
     * Reading the GameConfig fields here means that changes made before a call apply to that
     * connect.
     */
    public static void connectSocket(String apkTime) {
        System.out.println("[connect][android][native] connect setup starting..");

        if (networkSocketClientInstance == null) {
            NetworkSocketClient.networkSocketClientInstance = new NetworkSocketClient();
        }

        NetworkSocketClient.networkSocketClientInstance.authPacket = apkTime +"\n";
        NetworkSocketClient.networkSocketClientInstance.host = GameConfig.serverHost;
        NetworkSocketClient.networkSocketClientInstance.port = GameConfig.serverPort;
        NetworkSocketClient.networkSocketClientInstance.setup();

        System.out.println("[connect][android][native] connect setup done!!");
    }

    /**
     * The closed callback is cleared first, so this deliberate close does not report
     * socketConnected(false). Exceptions are only logged.
     */
    public static void disconnectSocket() {
        System.out.println("[connect][android][native] disconnectSocket");
        try {
            if (NetworkSocketClient.socketInstance != null) {
                NetworkSocketClient.socketInstance.setClosedCallback(null);
                NetworkSocketClient.socketInstance.close();
            }
        } catch (Exception e) {
            System.out.println("[connect][android][native] disconnectSocket. Failed" + e.getMessage());
        }
    }

    /**
     * Clears both the end and the closed callbacks before closing, so the old socket reports
     * nothing. It then connects again with the new apkTime.
     */
    public static void reconnectSocket(String apkTime) {
        System.out.println("[connect][android][native] reconnectSocket - disconnecting..");

        try {
            if (NetworkSocketClient.socketInstance != null) {
                NetworkSocketClient.socketInstance.setEndCallback(null);
                NetworkSocketClient.socketInstance.setClosedCallback(null);
                NetworkSocketClient.socketInstance.close();
            }
        } catch (Exception e) {
            System.out.println("[connect][android][native] reconnectSocket. Failed" + e.getMessage());
        }

        System.out.println("[connect][android][native] reconnectSocket - connecting..");
        NetworkSocketClient.connectSocket(apkTime);
    }

    /**
     * Any exception from isOpen counts as not connected.
     */
    public static boolean isSocketConnected() {
        try {
            if (NetworkSocketClient.socketInstance != null && NetworkSocketClient.socketInstance.isOpen()) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }



    @Override
    public void onConnectCompleted(Exception ex, AsyncSocket socket) {

        System.out.println("[connect][android][native] connect onConnectCompleted");
        // Stored before the result is checked, so even a failed attempt replaces the previous
        // socket with whatever value the library passes.
        NetworkSocketClient.socketInstance = socket;
        handleConnectCompleted(ex,socket);

    }

    private void setup() {
        System.out.println("[connect][android][native][debug] AsynsServer Running:"+ AsyncServer.getDefault().isRunning());

        System.out.println("[connect][android][native][debug] AsynsServer Connect:"+ this.host +":"+ this.port);

        try {
            // The returned Cancellable is what the delayed check below queries and may cancel.
            final Cancellable cancellable = AsyncServer.getDefault().connectSocket(this.host, this.port, this);

            System.out.println("[connect][android][native][debug] AsynsServer Connect: Cancellable: " + cancellable.toString());

            // Connection timeout check after 5 seconds
            AsyncServer.getDefault().postDelayed(new Runnable() {
                @Override
                public void run() {

                    System.out.println("[connect][android][native] connect timeout");
                    System.out.println("[connect][android][native] connect timeout isDone:" + cancellable.isDone());
                    System.out.println("[connect][android][native] connect timeout isCancelled:" + cancellable.isCancelled());

                    // A finished attempt is reported as failed only if no socket was stored or the
                    // socket fails the isOpen() check. An unfinished one is reported as failed only
                    // when cancel() returns true.
                    if(cancellable.isDone() || cancellable.isCancelled()) {
                        if (NetworkSocketClient.socketInstance != null) {
                            if (!NetworkSocketClient.socketInstance.isOpen()) {
                                System.out.println("[connect][android][native] socket is still not connected");
                                NetworkSocketClient.socketConnected(false);
                            }
                        } else {
                            System.out.println("[connect][android][native] no valid socket found");
                            NetworkSocketClient.socketConnected(false);
                        }
                    } else {
                        System.out.println("[connect][android][native] connect timeout not done");
                        if (cancellable.cancel()) {
                            System.out.println("[connect][android][native] connect cancelled");
                            NetworkSocketClient.socketConnected(false);
                        } else {
                            System.out.println("[connect][android][native] cancel failed");
                        }
                    }
                }
            },5000);

        } catch(Exception e) {
            // Exceptions thrown while starting the connect are only logged. No result is reported
            // to native code, and the delayed check is never scheduled.
            System.out.println("[connect][android][native][debug] AsynsServer connectSocket Exception:" + e.getMessage());
        }
    }

    private void handleConnectCompleted(Exception e, AsyncSocket socket) {
        System.out.println("[connect][android][native] connect handleConnectCompleted");
        if (e != null) {
            NetworkSocketClient.socketConnected(false);
            return;
        } else {
            // socketConnected(true) fires only after the auth line is fully written, and the
            // REQCODE 30 packet is written after that, so the auth line goes out first. With token
            // abc and analytics ready, the second packet is {"REQCODE":30,"T":"abc"} followed by
            // CRLF.
            Util.writeAll(socket, this.authPacket.getBytes(), new CompletedCallback(){
                public void onCompleted(Exception ex){
                    if (ex != null) {
                        NetworkSocketClient.socketConnected(false);
                    } else {
                        NetworkSocketClient.socketConnected(true);
                        if (NetworkSocketClient.token != null) {
                            String packet = "{\"REQCODE\":30,\"T\":\"" + NetworkSocketClient.token + "\"}\r\n";

                            // If analytics was not initialized, ask the server to fail the auth
                            if (!AnalyticsManager.initCompleted) {
                                packet = "{\"REQCODE\":30,\"T\":\"" + NetworkSocketClient.token + "\",\"I\":\"FAIL\"}\r\n";
                            }

                            Util.writeAll(socket, packet.getBytes(), new CompletedCallback(){
                            public void onCompleted(Exception ex){
                            }});
                        } else {
                            // With no token, a second packet is sent only when analytics is not
                            // initialized; otherwise nothing follows the auth line.
                            if (!AnalyticsManager.initCompleted) {
                                String packet = "{\"REQCODE\":30,\"I\":\"FAIL\"}\r\n";
                                Util.writeAll(socket, packet.getBytes(), new CompletedCallback(){
                                    public void onCompleted(Exception ex){
                                    }
                                });
                            }
                        }
                    }
                }
            });


            // Bytes up to the separator character form one packet for the native side
            this.currentPacket = "";
            // Installed right after the auth write starts, not after it completes, so replies that
            // arrive in the meantime are still collected.
            socket.setDataCallback(new DataCallback() {
                public void onDataAvailable(DataEmitter emitter, ByteBufferList bb) {
                    byte[] dataByte = bb.getAllByteArray();

                    for(int i = 0; i < dataByte.length; i++) {
                        if ((char) (dataByte[i] & 255) == NetworkSocketClient.this.charSeparator) {
                            // Each byte was stored as a char from 0 to 255, so ISO-8859-1 turns
                            // the text back into the exact bytes before UTF-8 decoding. For
                            // example, bytes C3 A9 are held as two chars and decode to é.
                            NetworkSocketClient.sendPacketFromNative(new String(NetworkSocketClient.this.currentPacket.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                            NetworkSocketClient.this.currentPacket = "";
                        } else {
                            NetworkSocketClient.this.currentPacket = NetworkSocketClient.this.currentPacket + (char) (dataByte[i] & 255);
                        }
                    }

                }
            });

            // Every close of this socket reports failure, except closes from disconnectSocket and
            // reconnectSocket, which clear this callback first.
            socket.setClosedCallback(new CompletedCallback() {
                @Override
                public void onCompleted(Exception ex) {
                    Log.d("net","[connect][android][native] SOCKET CLOSED");
                    NetworkSocketClient.socketConnected(false);
                }
            });

            // End of stream is only logged and reported nowhere.
            socket.setEndCallback(new CompletedCallback() {
                @Override
                public void onCompleted(Exception ex) {
                       Log.d("net","[connect][android][native] SOCKET END - IGNORE");
                }
            });
        }
    }

    /**
     * Dropped silently when there is no socket or the isOpen() check fails. A newline is appended, and
     * write errors are ignored.
     */
    public static void writePacket(String packet) {
        if (NetworkSocketClient.socketInstance != null && NetworkSocketClient.socketInstance.isOpen()) {
            packet = packet + "\n";
            Util.writeAll(NetworkSocketClient.socketInstance, packet.getBytes(), new CompletedCallback() {
                @Override
                public void onCompleted(Exception ex) {

                }});
        }
    }
}
