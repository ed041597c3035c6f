package example;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import javax.net.ssl.SSLContext;

/**
 * Stands in for the maker's two web servers, which can't be had: the articles server
 * (https://www.site.example/mobile, asked by com.dorsanex.model.WebArticleFetcher) and the
 * launch-log server (https://launch-log.example/log, asked by app.analytics.LaunchTracker, its
 * answer read by NetLogSender and NetLogResponse). One HTTPS server on 127.0.0.1 answers for both
 * names from the store folder it is given, one folder per name, as the maker publishes there:
 * <pre>
 * www.site.example/articles/LANG/ID.json  an article in the language, as the list carries it
 *                                          (id, url, shareTitle, shareUrl); the highest ID is the newest
 * launch-log.example/answer.json          the answer to every launch report (messages, inbox, events,
 *                                          ad orders, warning, accept ...)
 * launch-log.example/reports/N.txt        written here: the N-th report's query, a name=value a line
 * NAME/PATH                                the pages that articles and messages link to
 * </pre>
 * An empty store answers an empty article list and an empty answer ({}). The server's certificate
 * names both hosts; it is in the key store that the build makes (pom.xml), which the JVM is given
 * as its key store and trust store.
 */
public final class MakerWebServer {

    private final File store;
    private final HttpsServer server;

    public MakerWebServer(File store) throws IOException, NoSuchAlgorithmException {
        this.store = store;
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", this::answer);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        File site = new File(store, exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", ""));
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if (path.equals("/mobile")) {
            Map<String, String> form = params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            body = articles(new File(site, "articles/" + form.get("lang")), "1".equals(form.get("latest"))).getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/log")) {
            File reports = new File(site, "reports");
            reports.mkdirs();
            StringBuilder report = new StringBuilder();
            params(exchange.getRequestURI().getRawQuery()).forEach((name, value) -> report.append(name).append('=').append(value).append('\n'));
            Files.writeString(new File(reports, (reports.list().length + 1) + ".txt").toPath(), report);
            File answer = new File(site, "answer.json");
            body = answer.isFile() ? Files.readAllBytes(answer.toPath()) : "{}".getBytes(StandardCharsets.UTF_8);
        } else if (new File(site, path).isFile()) {
            body = Files.readAllBytes(new File(site, path).toPath());
        }
        String type = URLConnection.guessContentTypeFromName(path);
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/json");
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null || body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    /** The language's articles, newest first, or with latest only the newest one. */
    private static String articles(File language, boolean latest) throws IOException {
        File[] files = language.listFiles((dir, name) -> name.endsWith(".json"));
        List<File> published = new ArrayList<>(Arrays.asList(files == null ? new File[0] : files));
        published.sort(Comparator.comparingLong((File file) -> Long.parseLong(file.getName().replace(".json", ""))).reversed());
        if (latest) {
            return published.isEmpty() ? "{}" : Files.readString(published.get(0).toPath());
        }
        StringJoiner list = new StringJoiner(",", "{\"articles\":[", "]}");
        for (File article : published) {
            list.add(Files.readString(article.toPath()));
        }
        return list.toString();
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : query == null || query.isEmpty() ? new String[0] : query.split("&")) {
            String[] nameValue = pair.split("=", 2);
            params.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }
}
