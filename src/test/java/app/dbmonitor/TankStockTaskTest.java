/*
 * Runs TankStockTask alone against a local HTTP server whose /client reply holds a tank_stock
 * section with two records split by "@@": "n/a", which is not a number, and " 500" with a trailing
 * CR LF. The test waits up to 10 s for tankStock[2] to become 500, showing the bad record is
 * skipped and the padded one still read. Task and server are stopped before the assertion so a
 * failure leaves neither running.
 */
package app.dbmonitor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** TankStockTask against a station server whose tank records are not all plain numbers. */
class TankStockTaskTest {
    @Test
    void skipsARecordThatIsNoNumberAndReadsOneWithSpaces() throws Exception {
        TestSupport.startProgram();
        byte[] body = "===tank_stock===n/a@@ 500\r\n@@".getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.2", 8999), 0);
        server.createContext("/client", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        AppMain.state.dbHost = "127.0.0.2";
        AppMain.state.tankStock = new int[3];
        Thread task = new Thread(new TankStockTask(null), "TankStockTask");
        task.setDaemon(true);
        task.start();
        for (int i = 0; i < 100 && AppMain.state.tankStock[2] == 0; i++) {
            Thread.sleep(100);
        }
        TestSupport.stopTasks();
        server.stop(0);
        assertEquals(500, AppMain.state.tankStock[2]);
    }
}
