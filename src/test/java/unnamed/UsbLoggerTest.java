/*
 * Checks that UsbLogger.logUsbEvent sends a device report over HTTP. Before each test, an
 * HttpServer on the loopback address serves LogPageHandler at its PATH, and the JVM-wide
 * http.proxyHost and http.proxyPort properties are pointed at it. After each test the server stops
 * and the earlier property values are put back. The test then polls the handler's collected
 * reports for up to ten seconds.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import android.hardware.usb.UsbConstants;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.LogPageHandler;

@RunWith(RobolectricTestRunner.class)
public class UsbLoggerTest {
    private final LogPageHandler logPage = new LogPageHandler();
    private HttpServer server;
    private String proxyHost;
    private String proxyPort;

    /**
     * The maker's log page stand-in on a free port of this machine, reached as the app's HTTP proxy.
     */
    @Before
    public void startLogPage() throws Exception {
        // Port 0 lets the system pick a free port; the port actually bound is read back from
        // getAddress when the proxy port is set.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(LogPageHandler.PATH, logPage);
        server.start();
        // The old values are kept because these properties are global to the JVM and would affect
        // later tests.
        proxyHost = System.getProperty("http.proxyHost");
        proxyPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopLogPage() {
        server.stop(0);
        restore("http.proxyHost", proxyHost);
        restore("http.proxyPort", proxyPort);
    }

    private static void restore(String key, String value) {
        // A null value means the property was unset before; System.setProperty rejects a null
        // value, so the key is cleared instead.
        if (value == null) System.clearProperty(key);
        else System.setProperty(key, value);
    }

    @Test
    public void aUsbDevicesIdsReachTheLogPage() throws Exception {
        UsbLogger.logUsbEvent(7, EngineTestSupport.usbDevice("/dev/bus/usb/001/002", UsbConstants.USB_CLASS_VIDEO));
        // The expected report begins with "Camera", then the event code 7 written as two digits
        // "07", then "Model : ", and ends with two hex ids.
        assertTrue(EngineTestSupport.waitFor(10000, () -> logPage.reports.stream().anyMatch(report ->
                report.startsWith("Camera|07|Model : ") && report.endsWith("|0x1234|0x5678"))));
    }
}
