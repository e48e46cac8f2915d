/*
 * Stand-in for the vendor's licence server (POST /serialkey/serialkey-auth.php on
 * www.licensing.example, which can't be had here). It takes the form (SERIALKEY, EMAIL) and always
 * refuses: it holds no keys, so every key is unknown and the answer is
 * {"resultMsg":"fail","resultCode":"10","expiryDate":"","enabledFunc":""}.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class SerialKeyAuthHandler implements HttpHandler {
    public static final String PATH = "/serialkey/serialkey-auth.php";

    /** The key and e-mail match no licence. */
    static final String UNKNOWN_KEY = "10";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        byte[] body = ("{\"resultMsg\":\"fail\",\"resultCode\":\"" + UNKNOWN_KEY
                + "\",\"expiryDate\":\"\",\"enabledFunc\":\"\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
