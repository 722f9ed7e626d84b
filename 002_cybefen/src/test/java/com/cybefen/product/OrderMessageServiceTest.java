/*
 * Checks that the order message service, started from the platform's service settings, moves old
 * orders to status 4352 and leaves a recent one alone. The test seeds three orders at status 256
 * and registers the service as service 1 with period 1. It then starts the services and polls the
 * database until two orders reach 4352. The services are stopped in a finally block before the
 * stored rows are checked.
 */
package com.cybefen.product;

import static org.junit.Assert.assertEquals;

import java.sql.Statement;

import org.junit.Test;

import com.cybefen.Logins;

import net.tekinfo.system.TekInfo;

/**
 * The order message service as the platform runs it from the settings:
 * orders past their timeout are closed, one within it is left open.
 */
public class OrderMessageServiceTest {

    @Test
    public void timedOutOrdersAreClosed() throws Exception {
        // Starts from an empty order table so every count below sees only the three rows inserted
        // here.
        Logins.clear("product_order");
        // Five hours back is 5 × 3600 × 1000 = 18,000,000 ms; recent is 60,000 ms back, so the
        // assertions hold only if the service's timeout lies between one minute and five hours.
        long old = System.currentTimeMillis() - 5 * 3600 * 1000L;
        long recent = System.currentTimeMillis() - 60 * 1000L;
        Statement statement = TekInfo.getInstance().getConnection().createStatement();
        // Both old rows, of types 10 and 30, must change, so the timeout applies to both types.
        statement.execute("INSERT INTO product_order (order_code, order_type, order_status, modifyTime) VALUES "
                + "('old10', 10, 256, " + old + "), ('old30', 30, 256, " + old + "), ('new10', 10, 256, " + recent + ")");
        statement.close();
        // The class and period are put in the system properties before startServices so the
        // service is registered when the services start.
        System.setProperty("tekinfo.service.1.class", "com.cybefen.product.service.OrderMessageService");
        System.setProperty("tekinfo.service.1.period", "1");
        TekInfo.getInstance().startServices();
        try {
            // Waits at most 50 × 200 ms = 10 s, leaving early once two rows carry 4352; if that
            // never happens the loop simply ends and the assertions fail.
            for (int i = 0; i < 50 && Logins.count("SELECT COUNT(*) FROM product_order WHERE order_status = 4352") < 2; i++)
                Thread.sleep(200);
        } finally {
            // Stopping in finally keeps the service from running on into later tests even when the
            // wait throws.
            TekInfo.getInstance().stopServices();
            System.clearProperty("tekinfo.service.1.class");
        }
        // Both old orders must reach 4352 with a nonzero time_close.
        assertEquals(2, Logins.count("SELECT COUNT(*) FROM product_order WHERE order_status = 4352 AND time_close > 0"));
        // Here count reads new10's single order_status value, which must still be 256.
        assertEquals(256, Logins.count("SELECT order_status FROM product_order WHERE order_code = 'new10'"));
    }
}
