/*
 * Tests products, the cart, the order life cycle, online payment by WeChat, points, invoices,
 * balances and ratings through the product, ibank and evaluation Rms and the pay servlets. setUp
 * clears the tables, sets the WeChat pay properties, starts a local HTTP server whose replies come
 * from WeixinPayServer.Answer and points the pay url at it, then creates the users, an audited
 * shop organization, a bank, the currencies CNY and HDWC, two services, a product and goods for
 * them. The goods start selling one second later, so setUp sleeps past that moment. Static fields
 * hold the ids the tests share; completedOrder drives a service order through to completion, and
 * signed adds a signature to a notification.
 */
package com.cybefen.product;

import static com.cybefen.Logins.IP;
import static com.cybefen.Logins.hash;
import static com.cybefen.Logins.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import com.cybefen.Http;
import com.cybefen.Logins;
import com.cybefen.remoting.evaluate.OrganizationEvaluate201705Rm;
import com.cybefen.remoting.ibank.IbankBankRm;
import com.cybefen.remoting.ibank.IbankCurrencyRm;
import com.cybefen.remoting.ibank.IbankInvoiceRm;
import com.cybefen.remoting.organization.OrganizationRm;
import com.cybefen.remoting.product.ProductBalanceRm;
import com.cybefen.remoting.product.ProductGoodsRm;
import com.cybefen.remoting.product.ProductItemRm;
import com.cybefen.remoting.product.ProductOrderRm;
import com.cybefen.remoting.product.ProductRm;
import com.cybefen.remoting.product.ProductServiceRm;
import com.cybefen.servlet.pay.PayServlet;
import com.cybefen.servlet.pay.WeixinNotifyServlet;
import com.cybefen.stub.weixin.WeixinPayServer;
import com.sun.net.httpserver.HttpServer;

import net.tekinfo.remoting.Result;

/**
 * Products, cart, the order life cycle, online payment, balances and ratings
 * through the Rms and servlets, with tokens of real logins.
 */
public class ProductOrderTest {

    private static String seller;
    private static String buyer;
    private static String cs;
    private static String org;
    private static String goods;
    private static String product;
    /**
     * Ids of the goods for the two services, filled in setUp and ordered together by
     * completedOrder.
     */
    private static String[] serviceGoods = new String[2];

    @BeforeClass
    public static void setUp() throws Exception {
        Logins.clear("organization", "product", "product_goods", "product_item", "product_order", "ibank_bank",
                "ibank_currency", "ibank_account", "ibank_voucher", "organization_evaluate201705", "product_balance",
                "product_service", "contact", "t_group", "member");
        System.setProperty("tekinfo.system.pay.weixin.appid", "d3gwMDAwMDAwMDAwMDAwMDAx");
        System.setProperty("tekinfo.system.pay.weixin.mchid", "MTAwMDAwMDAwMQ==");
        System.setProperty("tekinfo.system.pay.weixin.key", "MDEyMzQ1Njc4OWFiY2RlZjAxMjM0NTY3ODlhYmNkZWY=");
        // Port 0 makes the system choose a free port; it is read back at 491 to build the pay url.
        HttpServer weixin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); // WeChat Pay's server
        // Every request, whatever its path, gets status 200 and the UTF-8 bytes of whatever
        // WeixinPayServer.Answer returns for the request body.
        weixin.createContext("/", x -> {
            byte[] answer = WeixinPayServer.Answer(x.getRequestBody()).getBytes("UTF-8");
            x.sendResponseHeaders(200, answer.length);
            x.getResponseBody().write(answer);
            x.close();
        });
        weixin.start();
        System.setProperty("tekinfo.system.pay.weixin.url", "http://127.0.0.1:" + weixin.getAddress().getPort() + "/");
        seller = Logins.user("seller", 0);
        buyer = Logins.user("buyer", 0);
        cs = Logins.user("shopcs", 0x02);
        org = id(new OrganizationRm().addInfo(seller, IP, hash("organization_name", "店", "organization_type", "1"), null));
        // cs sets the shop's status to 10 through the "audit" form of setInfo, and the goods below
        // are then added for that organization.
        new OrganizationRm().setInfo(cs, IP, hash("organization_id", org, "organization_status", "10"), "audit", null);
        id(new IbankBankRm().addInfo(cs, IP, hash("ibank_bank_name", "系统银行", "ibank_bank_status", "1"), null));
        id(new IbankCurrencyRm().addInfo(cs, IP, hash("ibank_currency_code", "CNY", "ibank_currency_name", "人民币",
                "ibank_currency_status", "1"), null));
        id(new IbankCurrencyRm().addInfo(cs, IP, hash("ibank_currency_code", "HDWC", "ibank_currency_name", "积分",
                "ibank_currency_status", "1"), null));
        String[] services = new String[2];
        for (int i = 0; i < 2; i++)
            services[i] = id(new ProductServiceRm().addInfo(seller, IP, hash("organization_id", org, "product_service_name",
                    "鉴定" + i, "product_service_catalog", "100" + i, "product_service_listprice", "35000",
                    "product_service_currency", "CNY", "product_service_status", "1"), null));
        product = id(new ProductRm().addInfo(seller, IP, hash("organization_id", org, "product_code", "P1",
                "product_name", "仪器", "product_organization", org, "product_listprice", "10000",
                "product_currency", "CNY", "product_status", "1"), null));
        // The goods start selling 1000 ms from now and stop 86400000 ms, one day, after that
        // start.
        long start = System.currentTimeMillis() + 1000;
        goods = id(new ProductGoodsRm().addInfo(seller, IP, hash("organization_id", org, "product_goods_name", "货",
                "product_goods_objectName", "Product", "product_goods_objectId", product, "product_goods_currency1", "CNY",
                "product_goods_price1", "20000", "product_goods_status", "1", "product_goods_start", "" + start,
                "product_goods_end", "" + (start + 86400000L)), null));
        for (int i = 0; i < 2; i++)
            serviceGoods[i] = id(new ProductGoodsRm().addInfo(seller, IP, hash("organization_id", org, "product_goods_objectName",
                    "ProductService", "product_goods_objectId", services[i], "product_goods_currency1", "CNY", "product_goods_price1",
                    "35000", "product_goods_status", "1", "product_goods_start", "" + start, "product_goods_end",
                    "" + (start + 86400000L)), null));
        // Sleeping 1500 ms goes past the start set 1000 ms ahead, so every test can put the goods
        // in a cart.
        Thread.sleep(1500);
    }

    @Test
    public void productCodesAreUniqueAndGoodsTimesOrdered() {
        // A second product with the code P1 in the same organization gets 417 with the message
        // about an identical code.
        Result again = new ProductRm().addInfo(seller, IP, hash("organization_id", org, "product_code", "P1",
                "product_name", "二", "product_organization", org), null);
        assertEquals(417, again.getCode());
        assertTrue(again.getMessage(), again.getMessage().contains("相同编码"));
        long now = System.currentTimeMillis();
        // An end of now + 30000 before a start of now + 60000 is refused with 417.
        assertEquals(417, new ProductGoodsRm().addInfo(seller, IP, hash("organization_id", org, "product_goods_name", "x",
                "product_goods_objectName", "Product", "product_goods_objectId", product, "product_goods_start",
                "" + (now + 60000), "product_goods_end", "" + (now + 30000)), null).getCode());
    }

    @Test
    public void orderedGoodsAndTheirProductCannotBeRemoved() throws Exception {
        // Putting the goods in a cart creates an order for them, so removing either the goods or
        // its product then fails with the message that orders already exist.
        new ProductItemRm().addInfo(Logins.user("keeper", 0), IP, hash("item_goods", goods), null);
        String admin = Logins.login("admin", "admin");
        for (Result remove : new Result[] { new ProductGoodsRm().removeInfo(admin, IP, hash("product_goods_id", goods)),
                new ProductRm().removeInfo(admin, IP, hash("product_id", product)) }) {
            assertEquals(417, remove.getCode());
            assertTrue(remove.getMessage(), remove.getMessage().contains("已有订单"));
        }
    }

    @Test
    public void anOrderIsPaidOnlineCompletedAndRated() throws Exception {
        // Goods id 99999 matches no goods, so adding it to the cart gives 417.
        assertEquals(417, new ProductItemRm().addInfo(buyer, IP, hash("item_goods", "99999"), null).getCode());
        Result cart = new ProductItemRm().addInfo(buyer, IP, hash("item_goods", goods, "item_count", "2"), null);
        // The cart's value contains "order_id=" followed by the id; adding 9, the length of that
        // prefix, skips it and keeps the rest.
        String order = cart.getValue().substring(cart.getValue().indexOf("order_id=") + 9);
        ProductOrderRm orders = new ProductOrderRm();
        // Moving the new order straight to 320 is refused with the message that the status cannot
        // change this way, and online payment is refused with 417 before the order reaches 272.
        Result skip = orders.setInfo(buyer, IP, hash("order_id", order, "order_status", "320"), "audit", null);
        assertEquals(417, skip.getCode());
        assertTrue(skip.getMessage(), skip.getMessage().contains("订单状态不能这样变更"));
        assertTrue(Http.call(new PayServlet(), null, "action", "order", "token", buyer, "order_id", order,
                "pay-platform", "258", "pay-method", "2").contains("\"code\":417"));
        // Status 272 and then 288 are accepted in turn, after which two vouchers are linked to the
        // order.
        assertEquals(0, orders.setInfo(buyer, IP, hash("order_id", order, "order_status", "272"), "audit", null).getCode());
        assertEquals(0, orders.setInfo(buyer, IP, hash("order_id", order, "order_status", "288"), "audit", null).getCode());
        assertEquals(2, Logins.count("SELECT COUNT(*) FROM ibank_voucher WHERE ibank_voucher_linkId = " + order));
        // Switches the order's pay method to 400, and the same PayServlet call then answers with
        // code 0 and a QR code.
        orders.setInfo(buyer, IP, hash("order_id", order, "update_pay_method", "1", "ibank_voucher_method", "400"), null);
        String qr = Http.call(new PayServlet(), null, "action", "order", "token", buyer, "order_id", order,
                "pay-platform", "258", "pay-method", "2");
        assertTrue(qr, qr.contains("\"code\":0") && qr.contains("qrcode"));
        // The most recent voucher number is used as out_trade_no, so the notification refers to
        // the payment just opened.
        String number = "" + Logins.count("SELECT MAX(ibank_voucher_number) FROM ibank_voucher");
        // %d is filled with total_fee: the notification with 1 is rejected even when signed, the
        // unsigned one with 400 is rejected, and only the signed one with 400 succeeds.
        String xml = "<xml><return_code>SUCCESS</return_code><result_code>SUCCESS</result_code>"
                + "<appid>wx0000000000000001</appid><mch_id>1000000001</mch_id><trade_type>NATIVE</trade_type>"
                + "<out_trade_no>" + number + "</out_trade_no><fee_type>CNY</fee_type><total_fee>%d</total_fee>"
                + "<transaction_id>42</transaction_id><time_end>20261210213000</time_end></xml>";
        assertTrue(Http.call(new WeixinNotifyServlet(), signed(String.format(xml, 1))).contains("FAIL"));
        assertTrue(Http.call(new WeixinNotifyServlet(), String.format(xml, 400)).contains("FAIL"));
        assertTrue(Http.call(new WeixinNotifyServlet(), signed(String.format(xml, 400))).contains("SUCCESS"));
        // The accepted notification moves the order to status 320.
        assertEquals(320, Logins.count("SELECT order_status FROM product_order WHERE order_id = " + order));
        // cs then sets 321 and the buyer sets 33091, and each change returns 0.
        assertEquals(0, orders.setInfo(cs, IP, hash("order_id", order, "order_status", "321"), "audit", null).getCode());
        assertEquals(0, orders.setInfo(buyer, IP, hash("order_id", order, "order_status", "33091"), "audit", null).getCode());
        // The newest item is taken as this order's item, which holds only if no other items were
        // added since.
        String item = "" + Logins.count("SELECT MAX(item_id) FROM product_item");
        OrganizationEvaluate201705Rm rates = new OrganizationEvaluate201705Rm();
        // A rating of -1 is refused with 417; a rating of 5 is accepted, and rating the same item
        // again gives 403.
        Result negative = rates.addInfo(buyer, IP, hash("check-create", "1", "evaluate_linkId", item, "evaluate_value1", "-1"), null);
        assertEquals(417, negative.getCode());
        assertEquals(0, rates.addInfo(buyer, IP, hash("check-create", "1", "evaluate_linkId", item, "evaluate_value1", "5"), null).getCode());
        assertEquals(403, rates.addInfo(buyer, IP, hash("check-create", "1", "evaluate_linkId", item, "evaluate_value1", "5"), null).getCode());
    }

    /**
     * A notification signed with the merchant key, as WeChat signs it.
     */
    private static String signed(String xml) {
        Map<String, String> params = new HashMap<String, String>();
        // Collects every innermost element as name and text; \1 requires the closing tag to match,
        // and [^<]* skips <xml>, whose content holds other tags.
        Matcher field = Pattern.compile("<(\\w+)>([^<]*)</\\1>").matcher(xml);
        while (field.find()) params.put(field.group(1), field.group(2));
        // Puts the sign element just before the closing tag, so every field was read before it was
        // added.
        return xml.replace("</xml>", "<sign>" + WeixinPayServer.Sign(params, "0123456789abcdef0123456789abcdef") + "</sign></xml>");
    }

    /**
     * A new buyer's appraisal order of both services, completed by the seller: its two items.
     */
    private static String[] completedOrder(String buyer) {
        // Both service goods go into one cart, and the order id is taken from the first item's
        // value.
        String first = new ProductItemRm().addInfo(buyer, IP, hash("item_goods", serviceGoods[0]), null).getValue();
        String second = new ProductItemRm().addInfo(buyer, IP, hash("item_goods", serviceGoods[1]), null).getValue();
        String order = first.substring(first.indexOf("order_id=") + 9);
        ProductOrderRm orders = new ProductOrderRm();
        // The buyer sets 256, then the seller sets 272, 320 and 33088 in that order, and each step
        // must return 0.
        assertEquals(0, orders.setInfo(buyer, IP, hash("order_id", order, "order_status", "256"), "audit", null).getCode());
        for (String status : new String[] { "272", "320", "33088" })
            assertEquals(0, orders.setInfo(seller, IP, hash("order_id", order, "order_status", status), "audit", null).getCode());
        // Each item's id is the text after its value's first "=", up to the next "=" or ";", so a
        // value starting "id=12;" gives "12".
        return new String[] { first.split("[=;]")[1], second.split("[=;]")[1] };
    }

    @Test
    public void completingAnOrderGivesPoints() throws Exception {
        completedOrder(Logins.user("gifted", 0));
        // The buyer's HDWC balance must come to 70000, the sum of the two 35000 services in the
        // completed order.
        assertEquals(70000, Logins.count("SELECT SUM(ibank_account_balance) FROM ibank_account WHERE ibank_account_currency"
                + " = 'HDWC' AND ibank_account_owner = (SELECT user_id FROM user WHERE user_code = 'gifted')"));
    }

    @Test
    public void ratingOneItemRatesTheOthersOfTheOrder() throws Exception {
        String rater = Logins.user("rater", 0);
        String[] items = completedOrder(rater);
        OrganizationEvaluate201705Rm rates = new OrganizationEvaluate201705Rm();
        // The first item is rated 4, and rating the second item afterwards gives 403.
        assertEquals(0, rates.addInfo(rater, IP, hash("check-create", "1", "evaluate_linkId", items[0], "evaluate_value1", "4"),
                null).getCode());
        assertEquals(403, rates.addInfo(rater, IP, hash("check-create", "1", "evaluate_linkId", items[1], "evaluate_value1", "4"),
                null).getCode());
    }

    @Test
    public void closingAnUnpaidOrderLeavesItsItemsUnpaid() throws Exception {
        String closer = Logins.user("closer", 0);
        String item = new ProductItemRm().addInfo(closer, IP, hash("item_goods", serviceGoods[0]), null).getValue();
        String order = item.substring(item.indexOf("order_id=") + 9);
        ProductOrderRm orders = new ProductOrderRm();
        // The buyer sets 256 and then 4352 without paying, and every item of the order keeps
        // status 0.
        assertEquals(0, orders.setInfo(closer, IP, hash("order_id", order, "order_status", "256"), "audit", null).getCode());
        assertEquals(0, orders.setInfo(closer, IP, hash("order_id", order, "order_status", "4352"), "audit", null).getCode());
        assertEquals(0, Logins.count("SELECT MAX(item_status) FROM product_item WHERE item_order = " + order));
    }

    @Test
    public void editingARatingRatesTheOthersOfTheOrder() throws Exception {
        String rater = Logins.user("editor", 0);
        String[] items = completedOrder(rater);
        OrganizationEvaluate201705Rm rates = new OrganizationEvaluate201705Rm();
        // The buyer rates the first item 4, and cs then changes that rating to 2.
        String rating = id(rates.addInfo(rater, IP, hash("check-create", "1", "evaluate_linkId", items[0], "evaluate_value1", "4"),
                null));
        assertEquals(0, rates.setInfo(cs, IP, hash("evaluate_id", rating, "evaluate_value1", "2"), null).getCode());
        // The other item of the order is expected to hold the value 2 afterwards, not 4.
        assertEquals(2, Logins.count("SELECT evaluate_value1 FROM organization_evaluate201705 WHERE evaluate_linkId = " + items[1]));
    }

    @Test
    public void theBuyerAsksForAnInvoiceOfHisOrderAndTakesItBack() throws Exception {
        // Sets the user class before the user is created.
        System.setProperty("tekinfo.class.user", "com.cybefen.system.HDUser");
        String user = Logins.user("invoicer", 0);
        Result cart = new ProductItemRm().addInfo(user, IP, hash("item_goods", goods), null);
        String order = cart.getValue().substring(cart.getValue().indexOf("order_id=") + 9);
        assertEquals(0, new ProductOrderRm().setInfo(user, IP, hash("order_id", order, "order_status", "272"), "audit", null).getCode());
        IbankInvoiceRm invoices = new IbankInvoiceRm();
        String invoice = id(invoices.addInfo(user, IP, hash("ibank_invoice_linkName", "ProductOrder", "ibank_invoice_linkId", order,
                "ibank_invoice_name", "发票", "ibank_invoice_type", "VATNormal", "ibank_invoice_number", "9111"), null));
        // The count takes the new invoice plus the row its relation points to, so 2 means a
        // related row was created with it.
        assertEquals(2, Logins.count("SELECT COUNT(*) FROM ibank_invoice WHERE ibank_invoice_id = " + invoice
                + " OR ibank_invoice_id = (SELECT r.ibank_invoice_relation FROM ibank_invoice r WHERE r.ibank_invoice_id = " + invoice + ")"));
        assertEquals(0, invoices.removeInfo(user, IP, hash("ibank_invoice_id", invoice)).getCode());
        // Once the invoice is removed, no invoice row remains linked to the order.
        assertEquals(0, Logins.count("SELECT COUNT(*) FROM ibank_invoice WHERE ibank_invoice_linkId = '" + order + "'"));
    }

    @Test
    public void aCartOrderIsNumbered() throws Exception {
        Result cart = new ProductItemRm().addInfo(Logins.user("numbered", 0), IP, hash("item_goods", goods), null);
        String order = cart.getValue().substring(cart.getValue().indexOf("order_id=") + 9);
        // COUNT(order_code) skips nulls, so 1 means the cart order was given a code.
        assertEquals(1, Logins.count("SELECT COUNT(order_code) FROM product_order WHERE order_id = " + order));
    }

    @Test
    public void theBuyerIsOfferedTheNextStatus() throws Exception {
        String user = Logins.user("chooser", 0);
        Result cart = new ProductItemRm().addInfo(user, IP, hash("item_goods", goods), null);
        String order = cart.getValue().substring(cart.getValue().indexOf("order_id=") + 9);
        String edit = new ProductOrderRm().getEdit(user, IP, hash("order_id", order), "audit").toJSON().toString();
        // In the "audit" edit form of a new cart order, 272 is the only status offered, shown with
        // the label "已受理".
        assertTrue(edit, edit.contains("\"selects\":[\"272\"],\"shows\":[\"已受理\"]"));
    }

    @Test
    public void aBalanceNeedsAPastPeriod() {
        // An end one day, 86400000 ms, in the future is refused with 417 and the message about an
        // invalid settlement period.
        Result future = new ProductBalanceRm().addInfo(cs, IP, hash("product_balance_org", org, "product_balance_start", "1000",
                "product_balance_end", "" + (System.currentTimeMillis() + 86400000L)), null);
        assertEquals(417, future.getCode());
        assertTrue(future.getMessage(), future.getMessage().contains("结算时间段无效"));
    }
}
