package com.meltavex.meltavex2.stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's own REST server, which cannot be had: a small HTTP server on the JDK's
 * com.sun.net.httpserver that answers the paths the app calls (accounts, legal documents, RegID,
 * shop, lesson sharing, sync of each user's entities and media files, survey check, sub-server
 * lookup, school list, single sign-on page) from the accounts in a {@link StubUserStore}. Tests start it in-process; main serves until killed:
 * java -cp target/test-classes:gson.jar com.meltavex.meltavex2.stubserver.StubServer [port] [folder]
 */
public class StubServer {

    /** The port BuildConfig.SERVER_HOST names. */
    public static final int DEFAULT_PORT = 8089;

    private final HttpServer server;
    private final ExecutorService executor;
    private final StubUserStore users;

    private StubServer(int port, File folder) throws IOException {
        users = new StubUserStore(folder);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", new StubRouter(users));
        server.start();
    }

    /** Serves on 127.0.0.1:port (0 = a free port) with the seed accounts, in memory only. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port, null);
    }

    /** As start(port), keeping the accounts in folder/users.json across restarts. */
    public static StubServer start(int port, File folder) throws IOException {
        return new StubServer(port, folder);
    }

    /** For tests: serves on a free port; the app must then be pointed at baseUrl(). */
    public static StubServer startOnFreePort() throws IOException {
        return start(0);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:port", the value BuildConfig.SERVER_HOST has for the default port. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public StubUserStore users() {
        return users;
    }

    /** Arguments: [port, default 8089] [folder to keep the accounts in]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StubServer server = start(port, args.length > 1 ? new File(args[1]) : null);
        System.out.println("Stub server on " + server.baseUrl());
    }
}
