/*
 * Stand-in for the game's server, which is not rebuilt here: it listens on the loopback, reads the
 * '\n'-terminated lines that clients write and answers each with the same text followed by the
 * byte 255 that NetworkSocketClient splits packets on.
 * Start it alone with: java stubs/test/com/jalteno/stubs/GameServer.java [port]   (port 9000 by default)
 */
package com.jalteno.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameServer implements AutoCloseable {
    private final ServerSocket serverSocket;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();

    public GameServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "game-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                Socket client = serverSocket.accept();
                clients.add(client);
                Thread echo = new Thread(() -> answer(client), "game-server-client");
                echo.setDaemon(true);
                echo.start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void answer(Socket client) {
        try (client; InputStream in = client.getInputStream(); OutputStream out = client.getOutputStream()) {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int b = in.read(); b != -1; b = in.read()) {
                if (b != '\n') {
                    line.write(b);
                    continue;
                }
                System.out.println("[game-server] " + line);
                line.write(255);
                out.write(line.toByteArray());
                out.flush();
                line.reset();
            }
        } catch (IOException ignored) {
            // The client went away.
        }
    }

    /** Stops listening and closes every client's socket. */
    @Override
    public void close() throws IOException {
        serverSocket.close();
        for (Socket client : clients) {
            client.close();
        }
    }

    public static void main(String[] args) throws Exception {
        try (GameServer server = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 9000)) {
            System.out.println("[game-server] listening on " + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.port());
            Thread.currentThread().join();
        }
    }
}
