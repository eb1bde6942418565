package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the content servers the app downloads from (the CDN cdn.example, the origin
 * storage storage-intl.example / storage-cn.example, and the image hosts assets.example,
 * files.example, images-primary.example, images-mirror.example): an HTTPS server that answers
 * GET /<path> on every host with the file contentserver/files/<path> from the class path (data
 * kept in stubs/contentserver/files) and its Last-Modified date, and 404 "Not Found" for anything
 * else. Which address the
 * host names resolve to and which certificate is trusted is up to whoever starts it (the tests'
 * JVM settings, see StandInServer in src/test).
 */
public final class ContentServer {
    private ContentServer() {
    }

    /**
     * Starts serving on address with tls's server certificate; the server's threads are daemons.
     */
    public static HttpsServer start(InetSocketAddress address, SSLContext tls) throws IOException {
        HttpsServer server = HttpsServer.create(address, 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", ContentServer::serve);
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "content-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return server;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        URL file = path.contains("..") ? null : ContentServer.class.getResource("files" + path);
        if (file != null && !isFile(file)) {
            file = null;
        }
        byte[] body;
        int status;
        if (file == null || !"GET".equals(exchange.getRequestMethod())) {
            status = 404;
            body = "Not Found".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
        } else {
            status = 200;
            try (InputStream in = file.openStream()) {
                body = in.readAllBytes();
            }
            exchange.getResponseHeaders().set("Content-Type", contentType(path));
            long modified = file.openConnection().getLastModified();
            if (modified > 0) {
                exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME
                        .format(Instant.ofEpochMilli(modified).atOffset(ZoneOffset.UTC)));
            }
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Folders are not served (a class path folder is a file: URL; a jar holds files only).
     */
    private static boolean isFile(URL url) {
        try {
            return !"file".equals(url.getProtocol()) || new File(url.toURI()).isFile();
        } catch (URISyntaxException e) {
            return false;
        }
    }

    private static String contentType(String path) {
        if (path.endsWith(".json")) {
            return "application/json";
        } else if (path.endsWith(".png")) {
            return "image/png";
        } else if (path.endsWith(".ttf")) {
            return "font/ttf";
        } else if (path.endsWith(".xml")) {
            return "text/xml";
        }
        return "application/octet-stream";
    }
}
