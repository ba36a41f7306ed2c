package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's servers (quizapp.example and updates.example), which can't be had here.
 * It answers https://HOST/appview/info.php from its data folder: getkstime (kstime.txt, "y-m-d;y-m-d"),
 * noticetime (noticetime.txt), lastversioncode (lastversion.txt, "CODE___URL") and getsql (the
 * first file in updates/ whose name sorts after sqlno, as "NAME___URL", else "none"). It serves
 * the update files under /files/ and the bank's images under /img/. The hosts file and the trust
 * store made by scripts/aapt.sh point the names at it on 127.0.0.1:443.
 */
public class StandInServer {
    private final Path data;

    private StandInServer(Path data) {
        this.data = data;
    }

    /** Starts serving the data folder; the key store comes from -Dstandin.keystore. */
    public static HttpsServer start(Path data) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        char[] password = "changeit".toCharArray();
        try (FileInputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        StandInServer handler = new StandInServer(data);
        server.createContext("/", handler::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if (path.equals("/appview/info.php")) {
            String reply = info(query(exchange.getRequestURI().getRawQuery()));
            if (reply != null) body = reply.getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/files/") || path.startsWith("/img/")) {
            Path file = data.resolve(path.startsWith("/files/") ? "updates" : "img")
                    .resolve(path.substring(path.lastIndexOf('/') + 1));
            if (Files.isRegularFile(file)) body = Files.readAllBytes(file);
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) out.write(body);
        }
    }

    private String info(Map<String, String> query) throws IOException {
        String action = String.valueOf(query.get("action"));
        switch (action) {
            case "getkstime":
                return read("kstime.txt");
            case "noticetime":
                return read("noticetime.txt");
            case "lastversioncode":
                return read("lastversion.txt");
            case "getsql":
                String sqlno = query.getOrDefault("sqlno", "");
                try (Stream<Path> files = Files.list(data.resolve("updates"))) {
                    return files.map(f -> f.getFileName().toString())
                            .filter(name -> name.compareTo(sqlno) > 0)
                            .sorted()
                            .findFirst()
                            .map(name -> name + "___https://updates.example/files/" + name)
                            .orElse("none");
                }
            default:
                return null;
        }
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(data.resolve(name)), StandardCharsets.UTF_8).trim();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }
}
