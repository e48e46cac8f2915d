/*
 * Stand-in for the maker's web servers (not reachable here): serves the files under a folder by
 * the request path, so the effect catalogue, its images, its version file and the app config can
 * be downloaded. The app keeps its URLs; its JVM is pointed here through the http.proxyHost and
 * http.proxyPort system properties, and for the HTTPS effect catalogue through a hosts file that
 * resolves its host to this machine, with standin.p12's certificate trusted (see the README).
 */
package server;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Usage: StandInServer [port, 8080] [folder, stubs/server/www] [HTTPS port]. GET path answers the
 * file folder/path, or 404; with an HTTPS port, the same over HTTPS there too.
 */
public class StandInServer {
    /** The stand-in's own key and self-signed certificate, for the catalogue hosts; password "standin". */
    public static final String KEYSTORE = "stubs/server/standin.p12";

    public static void main(String[] args) throws Exception {
        String folder = args.length > 1 ? args[1] : "stubs/server/www";
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, folder);
        System.out.println("Serving " + folder + " on 127.0.0.1:" + server.getAddress().getPort());
        if (args.length > 2) {
            server = startHttps(Integer.parseInt(args[2]), folder);
            System.out.println("Serving " + folder + " over HTTPS on 127.0.0.1:" + server.getAddress().getPort());
        }
    }

    /** Serves folder on 127.0.0.1:port (0: any free port) until the caller stops the server. */
    public static HttpServer start(int port, String folder) throws Exception {
        return serve(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0), folder);
    }

    /** The same over HTTPS, with the certificate of KEYSTORE. */
    public static HttpsServer startHttps(int port, String folder) throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        return serve(server, folder);
    }

    /** TLS with KEYSTORE's key that trusts its certificate: for the server, and for a client of it. */
    public static SSLContext tls() throws Exception {
        char[] password = "standin".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(KEYSTORE))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        return tls;
    }

    private static <T extends HttpServer> T serve(T server, String folder) {
        Path root = Paths.get(folder).toAbsolutePath().normalize();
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
