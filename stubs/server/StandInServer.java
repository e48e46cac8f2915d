/*
 * Stand-in for the maker's web servers (not reachable here): serves the files under a folder by
 * the request path, so the effect catalogue, its images, its version file and the app config can
 * be downloaded. The app keeps its URLs; its JVM is pointed here through the http.proxyHost and
 * http.proxyPort system properties (see the README).
 */
package server;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Usage: StandInServer [port, 8080] [folder, stubs/server/www]. GET path answers the file
 * folder/path, or 404.
 */
public class StandInServer {
    public static void main(String[] args) throws Exception {
        String folder = args.length > 1 ? args[1] : "stubs/server/www";
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, folder);
        System.out.println("Serving " + folder + " on 127.0.0.1:" + server.getAddress().getPort());
    }

    /** Serves folder on 127.0.0.1:port (0: any free port) until the caller stops the server. */
    public static HttpServer start(int port, String folder) throws Exception {
        Path root = Paths.get(folder).toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            // Through a proxy the request line holds the whole URL; only its path is used.
            Path file = root.resolve("." + exchange.getRequestURI().getPath()).normalize();
            byte[] body = file.startsWith(root) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            System.out.println(exchange.getRequestURI() + (body != null ? " 200" : " 404"));
            exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext(SerialKeyAuthHandler.PATH, new SerialKeyAuthHandler());
        server.createContext(LogPageHandler.PATH, new LogPageHandler());
        server.start();
        return server;
    }
}
