/*
 * Stand-in for the maker's log page (GET /app/log.php?info=<report>, which can't be had here):
 * it URL-decodes each report the app sends, prints it and keeps it in reports, and answers 200
 * with no body.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LogPageHandler implements HttpHandler {
    public static final String PATH = "/app/log.php";

    /** The reports received, oldest first. */
    public final List<String> reports = new CopyOnWriteArrayList<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String info = null;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("info=")) info = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
        }
        if (info == null) {
            exchange.sendResponseHeaders(400, -1);
        } else {
            reports.add(info);
            System.out.println("log: " + info);
            exchange.sendResponseHeaders(200, -1);
        }
        exchange.close();
    }
}
