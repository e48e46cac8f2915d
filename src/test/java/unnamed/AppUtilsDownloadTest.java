/*
 * Runs AppUtils.enqueueDownload against a local HTTP server that serves one XML file. Each
 * callback is recorded as a string in events. download() builds the URL from the server's bound
 * port. It then sleeps and idles the main looper until a callback arrives or five seconds pass.
 * Tests check the first event and the saved file.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsDownloadTest {
    private HttpServer server;
    /**
     * Filled by both callbacks; the wait loop in download() ends on the first entry.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system choose a free port, which download() reads back when building the
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only this path has a context. Any path outside it gets a 404 from the server, which the
        // failure test relies on.
        server.createContext("/BlackBox/after_effects.xml", exchange -> {
            byte[] body = "<after_effects/>".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private void download(String path, File dir) throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        AppUtils.enqueueDownload(RuntimeEnvironment.getApplication(), url, dir.getPath(), new DownloadCallback() {
            @Override
            public void onComplete(int downloadId, String filePath) {
                events.add("complete " + filePath);
            }

            @Override
            public void onFailure(int downloadId, int statusCode, String errMsg) {
                events.add("failure " + statusCode);
            }
        });
        // Callbacks are delivered through the main looper, so each round idles it; the five-second
        // bound keeps a lost callback from hanging the test.
        long end = System.currentTimeMillis() + 5000;
        while (events.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void savesUnderTheUrlsFileNameInTheFolder() throws Exception {
        // The BlackBox folder is never created here, so the download itself has to create it under
        // the temp directory.
        File dir = new File(Files.createTempDirectory("fx").toFile(), "BlackBox");
        download("/BlackBox/after_effects.xml", dir);
        File saved = new File(dir, "after_effects.xml");
        assertEquals("complete " + saved.getPath(), events.get(0));
        assertEquals("<after_effects/>", new String(Files.readAllBytes(saved.toPath())));
    }

    @Test
    public void pixelsConvertBackToTheDpTheyCameFrom() {
        // Converting 3 dp to pixels and back must give exactly 3 at the test screen density.
        assertEquals(3, AppUtils.pxToDp(RuntimeEnvironment.getApplication(), AppUtils.dpToPx(RuntimeEnvironment.getApplication(), 3)));
    }

    @Test
    public void missingFileReportsTheStatusAfterRetrying() throws Exception {
        download("/BlackBox/none.xml", Files.createTempDirectory("fx").toFile());
        assertEquals("failure 404", events.get(0));
    }
}
