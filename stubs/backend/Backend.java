/*
 * Stand-in for the game's scorecard server (www.pinegate.example/backend), which is not part of
 * this project and is not rebuilt here. It keeps the submitted scores in memory and answers the
 * Global Scorecard with them. The game's URL stays as it is: the emulator is started with Java's
 * HTTP proxy pointed at this server, so each request arrives with its whole URL.
 *
 * Start: java stubs/backend/Backend.java [port]   (port 8090 when none is given)
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Backend {
    /** One submitted score. */
    private static final class Entry {
        final String game;
        final String name;
        final int score;

        Entry(String game, String name, int score) {
            this.game = game;
            this.name = name;
            this.score = score;
        }
    }

    private final List<Entry> entries = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        new Backend().start(port);
        System.out.println("scorecard stand-in listening on 127.0.0.1:" + port);
    }

    public HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/backend/", this::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String body;
        int status = 200;
        if (path.endsWith("/globalhighscore1.asp")) {
            body = scorecard(query.get("game"));
        } else if (path.endsWith("/submitscore.asp")) {
            synchronized (entries) {
                entries.add(new Entry(query.get("game"), query.get("name"), Integer.parseInt(query.get("score"))));
            }
            body = "OK";
        } else {
            status = 404;
            body = "not found";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The game's scores, highest first, one "rank name score" line each, separated by "~~". */
    private String scorecard(String game) {
        List<Entry> ranked = new ArrayList<>();
        synchronized (entries) {
            for (Entry entry : entries) {
                if (entry.game.equals(game)) {
                    ranked.add(entry);
                }
            }
        }
        ranked.sort((a, b) -> b.score - a.score);
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < ranked.size(); i++) {
            if (i > 0) {
                lines.append("~~");
            }
            lines.append(i + 1).append(' ').append(ranked.get(i).name).append(' ').append(ranked.get(i).score);
        }
        return lines.toString();
    }

    private static Map<String, String> parse(String rawQuery) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return values;
    }
}
