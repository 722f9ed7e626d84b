package com.cybefen.stub.weixin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.tekinfo.system.KEYDecoder;
import net.tekinfo.system.TekInfo;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Stand-in for WeChat Pay's server, answering every order unpaid.
 * <p>
 * A servlet that the war maps (at /servlet/weixinpay): it plays the unified order of
 * NATIVE payment, posted as WeChat's XML. It checks the request's parameters and its
 * sign with the merchant key (the setting tekinfo.system.pay.weixin.key), as WeChat
 * does, and answers in XML a payment URL (weixin://wxpay/... with the order number)
 * and a prepay id, and nothing else. It keeps no order and never marks one paid:
 * only a notification posted to WeixinNotifyServlet does.
 */
public class WeixinPayServer extends HttpServlet {

    private static final long serialVersionUID = 1L;

    public static final String SUCCESS = "SUCCESS";

    public static final String FAIL = "FAIL";

    public static final String TRADE_TYPE_NATIVE = "NATIVE";

    /** The parameters a unified order must carry. */
    private static final String[] REQUIRED = {
        "appid", "mch_id", "nonce_str", "body", "out_trade_no", "total_fee", "notify_url", "trade_type", "sign"
    };

    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String answer = Answer(request.getInputStream());
        TekInfo.getInstance().appendMessage(2, "WeChat Pay (stand-in): unified order from " + request.getRemoteAddr()
                + ", answered " + answer, 1);
        response.setContentType("text/xml;charset=UTF-8");
        response.getWriter().write(answer);
    }

    /**
     * The unified order of a request in WeChat's XML (&lt;xml&gt;&lt;name&gt;value&lt;/name&gt;...&lt;/xml&gt;),
     * signed with the merchant key of the settings; the answer in the same XML.
     * @param xml
     * @return
     */
    public static String Answer(InputStream xml) {
        Map<String, String> request = new LinkedHashMap<String, String>();
        Map<String, String> response;
        try {
            for (Object element : new SAXReader().read(xml).getRootElement().elements()) {
                request.put(((Element) element).getName(), ((Element) element).getTextTrim());
            }
            String key = TekInfo.getInstance().getTekInfoProperties().get("tekinfo.system.pay.weixin.key");
            response = UnifiedOrder(request, key == null ? null : KEYDecoder.Decode(key));
        } catch (DocumentException e) {
            response = fail("XML格式错误");
        }
        Element answer = DocumentHelper.createElement("xml");
        for (Map.Entry<String, String> entry : response.entrySet()) {
            answer.addElement(entry.getKey()).setText(entry.getValue());
        }
        return answer.asXML();
    }

    /**
     * The unified order: an order of NATIVE payment, answered unpaid with its payment URL.
     * @param request the request's parameters: appid, mch_id, nonce_str, body, out_trade_no,
     *            total_fee (fen), notify_url, trade_type NATIVE, sign, and any optional ones
     * @param key the merchant key the sign is made with
     * @return the response's fields: return_code and return_msg; on SUCCESS also appid, mch_id,
     *         nonce_str, result_code SUCCESS, trade_type, prepay_id, code_url and sign
     */
    public static Map<String, String> UnifiedOrder(Map<String, String> request, String key) {
        if (request == null) return fail("请求参数为空");
        for (String name : REQUIRED) {
            String value = request.get(name);
            if (value == null || value.isEmpty()) return fail("缺少参数" + name);
        }
        if (key == null || key.isEmpty() || !Sign(request, key).equals(request.get("sign"))) {
            return fail("签名错误");
        }
        if (!TRADE_TYPE_NATIVE.equals(request.get("trade_type"))) return fail("trade_type参数错误");
        long totalFee;
        try {
            totalFee = Long.parseLong(request.get("total_fee"));
        } catch (NumberFormatException e) {
            totalFee = 0;
        }
        if (totalFee <= 0) return fail("total_fee参数错误");

        String outTradeNo = request.get("out_trade_no");
        Map<String, String> response = new LinkedHashMap<String, String>();
        response.put("return_code", SUCCESS);
        response.put("return_msg", "OK");
        response.put("appid", request.get("appid"));
        response.put("mch_id", request.get("mch_id"));
        response.put("nonce_str", randomHex(16));
        response.put("result_code", SUCCESS);
        response.put("trade_type", TRADE_TYPE_NATIVE);
        response.put("prepay_id", "wx" + System.currentTimeMillis() + randomHex(8));
        response.put("code_url", "weixin://wxpay/bizpayurl?pr=" + urlEncode(outTradeNo));
        response.put("sign", Sign(response, key));
        return response;
    }

    /**
     * WeChat's sign: the non-empty parameters but sign, sorted by name, as name=value
     * joined with &amp;, then &amp;key=KEY; the MD5 of that (UTF-8) in upper-case hex.
     * @param params
     * @param key
     * @return
     */
    public static String Sign(Map<String, String> params, String key) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            String value = entry.getValue();
            if ("sign".equals(entry.getKey()) || value == null || value.isEmpty()) continue;
            sb.append(entry.getKey()).append('=').append(value).append('&');
        }
        sb.append("key=").append(key);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02X", b & 0xFF));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> fail(String message) {
        Map<String, String> response = new LinkedHashMap<String, String>();
        response.put("return_code", FAIL);
        response.put("return_msg", message);
        return response;
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder hex = new StringBuilder();
        for (byte x : b) hex.append(String.format("%02x", x & 0xFF));
        return hex.toString();
    }

    private static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
