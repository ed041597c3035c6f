package com.dorsanex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The world the app meets here: no outside server can be reached. Every HTTP(S) request goes to a
 * local proxy that answers "502 Bad Gateway" and notes the host asked for, so nothing leaves the
 * machine and the app takes its error path. AsyncTasks run at once on the calling thread, so
 * their outcome is there when AppDriver.idle() runs the main looper.
 */
public final class Offline extends ExternalResource {

    private final List<String> hosts = Collections.synchronizedList(new ArrayList<String>());
    private ServerSocket server;
    private ProxySelector saved;

    @Override
    protected void before() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "offline-proxy");
        thread.setDaemon(true);
        thread.start();
        final List<Proxy> proxy = Collections.singletonList(new Proxy(Proxy.Type.HTTP, server.getLocalSocketAddress()));
        saved = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return proxy;
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Override
    protected void after() {
        ProxySelector.setDefault(saved);
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                String target = in.readLine().split(" ")[1];
                for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                }
                hosts.add(target.contains("/") ? URI.create(target).getHost() : target.substring(0, target.lastIndexOf(':')));
                OutputStream out = socket.getOutputStream();
                out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }

    /** How many requests asked for the host so far. */
    public int requests(String host) {
        synchronized (hosts) {
            return Collections.frequency(hosts, host);
        }
    }
}
