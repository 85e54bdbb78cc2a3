package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the game's server, which is not rebuilt here. A JDK HttpServer on 127.0.0.1 (the
 * port the manifest names) that answers POST /api/config with the config type it was started with
 * and the addresses of its two agreement pages, records every request to /api/ (the reports) with
 * all its fields and every file it serves from stubs/server/www, prints each record and lists them
 * on GET /reports.
 */
public class GameServer {
    public static final int PORT = 18765;
    public static final String BASE = "http://127.0.0.1:" + PORT + "/";
    public static final String PRIVACY_URL = BASE + "privacy.html";
    public static final String REGISTER_URL = BASE + "register.html";
    private static final File WWW = new File("stubs/server/www");

    public final List<String> records = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;
    private final int type;

    public GameServer(int type) throws IOException {
        this.type = type;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] answer;
        int status = 200;
        if (path.startsWith("/api/")) {
            String fields = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            record(path + " " + URLDecoder.decode(fields, StandardCharsets.UTF_8));
            answer = (path.equals("/api/config")
                    ? "{\"type\":" + type + ",\"url\":\"" + PRIVACY_URL + "\",\"privacy_url\":\"" + REGISTER_URL + "\"}"
                    : "{}").getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/reports")) {
            synchronized (records) {
                answer = String.join("\n", records).getBytes(StandardCharsets.UTF_8);
            }
        } else {
            record("GET " + path);
            File file = new File(WWW, path);
            answer = file.isFile() ? Files.readAllBytes(file.toPath()) : "not found".getBytes(StandardCharsets.UTF_8);
            status = file.isFile() ? 200 : 404;
        }
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private void record(String line) {
        System.out.println("[game server] " + line);
        records.add(line);
    }

    public void stop() {
        server.stop(0);
    }
}
