package com.dorsanex;

import example.MakerWebServer;

import java.io.BufferedReader;
import java.io.File;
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
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The world the app meets here: no outside server can be reached. Every HTTP(S) request goes to a
 * local proxy that notes the host asked for. It tunnels the maker's two web servers' names to
 * their stand-in (stubs/example/MakerWebServer), which answers from its store, a new empty folder
 * for each test unless one is given; every other host, and one a test refuses, gets "502 Bad
 * Gateway", so nothing leaves the machine and the app takes its error path. AsyncTasks run at
 * once on the calling thread, so their outcome is there when AppDriver.idle() runs the main looper.
 */
public final class Offline extends ExternalResource {

    private final List<String> hosts = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> served = Collections.synchronizedList(new ArrayList<>(Arrays.asList("www.site.example", "launch-log.example")));
    private final File given;
    private File store;
    private MakerWebServer maker;
    private ServerSocket server;
    private ProxySelector saved;

    public Offline() {
        this(null);
    }

    /** The maker's servers answer from the given store, which is kept. */
    public Offline(File store) {
        given = store;
    }

    @Override
    protected void before() throws Exception {
        store = given != null ? given : Files.createTempDirectory("maker-store").toFile();
        maker = new MakerWebServer(store);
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
        maker.stop();
        try {
            server.close();
            if (given == null) {
                Files.walk(store.toPath()).sorted(Collections.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        } catch (IOException ignored) {
        }
    }

    private void serve() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                String target = in.readLine().split(" ")[1];
                for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                }
                String host = target.contains("/") ? URI.create(target).getHost() : target.substring(0, target.lastIndexOf(':'));
                hosts.add(host);
                OutputStream out = socket.getOutputStream();
                if (!target.contains("/") && served.contains(host)) {
                    Socket stand = new Socket(InetAddress.getLoopbackAddress(), maker.port());
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    pipe(socket, stand);
                    pipe(stand, socket);
                    continue;
                }
                out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                socket.close();
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }

    /** Copies what one end of a tunnel sends to the other until either closes. */
    private static void pipe(Socket from, Socket to) {
        Thread thread = new Thread(() -> {
            try (from; to) {
                from.getInputStream().transferTo(to.getOutputStream());
            } catch (IOException ignored) {
            }
        }, "offline-tunnel");
        thread.setDaemon(true);
        thread.start();
    }

    /** The host is out of reach from now on. */
    public void refuse(String host) {
        served.remove(host);
    }

    /** Writes the file into the maker's servers' store, as the maker publishes it (see MakerWebServer). */
    public void put(String path, String text) throws IOException {
        File file = new File(store, path);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    /** The file of the maker's servers' store, or null. */
    public String read(String path) throws IOException {
        File file = new File(store, path);
        return file.isFile() ? Files.readString(file.toPath()) : null;
    }

    /** The launch-log server's answer to every launch report, as the maker configures it. */
    public void answer(String json) throws IOException {
        put("launch-log.example/answer.json", json);
    }

    /** How many requests asked for the host so far. */
    public int requests(String host) {
        synchronized (hosts) {
            return Collections.frequency(hosts, host);
        }
    }
}
