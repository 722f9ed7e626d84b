/*
 * Places a Weixin NATIVE unified order. The merchant appid, mchid, key and url are read from the
 * host properties, and a request is built from the order and params. The request is signed with
 * the key, posted as XML, and the XML reply is checked. order() drives the whole path, while
 * post() and getResult() each handle one step; Sign() both signs the request and verifies the
 * reply. Failures detected here come back as a PayResult with result false and a message, and
 * configuration, transport and platform failures are also logged through host.backgroundMessage.
 * No state is kept between calls.
 */
package com.cybefen.object.pay;

import com.cybefen.product.ProductOrder;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

import net.tekinfo.system.Host;
import net.tekinfo.system.KEYDecoder;
import net.tekinfo.system.TekInfoProperties;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

import org.apache.commons.codec.digest.DigestUtils;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 微信扫码支付（NATIVE）
 * <pre>
 * 以统一下单取得支付地址（code_url），由 PayServlet 生成二维码；
 * 统一下单以 HTTP POST 发送XML到设置的地址（url），应答也是XML；
 * 支付结果由微信通知 WeixinNotifyServlet（凭证支付方式403，out_trade_no 为凭证编号）。
 * 商户设置：tekinfo.system.pay.weixin.appid、mchid、key（属性value，经 KEYDecoder 解码）、
 * url（统一下单的地址，明文）。
 * </pre>
 */
public class WeixinPay implements Pay {

	private static final String TRADE_TYPE_NATIVE = "NATIVE";

	/**
	 * 支付结果通知的地址（相对站点根地址）
	 */
	private static final String NOTIFY_PATH = "/servlet/WeixinNotifyServlet";

	private static final String KEY_RETURN_CODE = "return_code";

	private static final String SUCCESS = "SUCCESS";

	/**
	 * 商品描述的最大长度（字符）：微信限128字节
	 */
	private static final int BODY_MAX_LENGTH = 40;

	/**
	 * 连接和读取应答的超时（毫秒）
	 */
	private static final int TIMEOUT = 10000;

	@Override
	public PayResult order(Host host, ProductOrder order, StringHash params) {
		if (host == null || order == null || params == null) {
			return new PayResult(false, null, "WEIXIN: host, order or params is null!");
		}
		// Each setting is read from the "value" attribute of tekinfo.system.pay.weixin.<name> and
		// passed through KEYDecoder.
		String appid = getProperty(host, "appid");
		String mchid = getProperty(host, "mchid");
		String key = getProperty(host, "key");
		String url = getProperty(host, "url");
		if (appid == null || appid.isEmpty() || mchid == null || mchid.isEmpty() || key == null || key.isEmpty()
				|| url == null || url.isEmpty()) {
			String error = "Can not get system WEIXIN appid, mchid, key, or url !";
			host.backgroundMessage(4, error, 1);
			return new PayResult(false, null, error);
		}

		String outTradeNo = params.get("pay_order");
		// The fee must parse to a positive number; a fee of 0 or less stops the order before
		// anything is sent, as does a missing order number or site root.
		long fee = DataUtility.StringToLong(params.get("pay_fee"));
		String root = params.get("url-root");
		if (outTradeNo == null || outTradeNo.isEmpty() || fee <= 0 || root == null || root.isEmpty()) {
			return new PayResult(false, null, "WEIXIN: pay_order, pay_fee or url-root is invalid!");
		}

		StringHash request = new StringHash();
		request.put("appid", appid);
		request.put("mch_id", mchid);
		// A random UUID without its four hyphens gives the 32-character nonce.
		request.put("nonce_str", UUID.randomUUID().toString().replace("-", ""));
		request.put("body", getBody(order, params));
		request.put("out_trade_no", outTradeNo);
		String feeType = params.get("pay_feeType");
		if (feeType != null && !feeType.isEmpty()) {
			request.put("fee_type", feeType);
		}
		// Rounded up to whole fen, e.g. fee 12345 becomes (12345 + 99) / 100 = 124.
		request.put("total_fee", feeToTotalFee(fee));
		// Start and expiry are sent only when positive, formatted as yyyyMMddHHmmss in GMT+8.
		long start = DataUtility.StringToLong(params.get("pay_start"));
		if (start > 0) {
			request.put("time_start", timeToString(start));
		}
		long end = DataUtility.StringToLong(params.get("pay_end"));
		if (end > 0) {
			request.put("time_expire", timeToString(end));
		}
		// The site root is joined directly to /servlet/WeixinNotifyServlet, so a root ending in
		// '/' yields a double slash.
		request.put("notify_url", root + NOTIFY_PATH);
		request.put("trade_type", TRADE_TYPE_NATIVE);
		request.put("product_id", order.getId());
		// sign is put last so that it covers every field added above; a field added after this
		// line would be sent unsigned.
		request.put("sign", Sign(request, key));

		// post() returns null on a connection or parse failure, and getResult() turns that into a
		// "no response" result.
		Map<String, String> response = post(host, url, ParamsToXML(request));
		return getResult(host, response, key, outTradeNo);
	}

	/**
	 * 以 HTTP POST 发送XML，读取应答的XML
	 * 
	 * @param host
	 * @param url 统一下单的地址
	 * @param xml
	 * @return 应答的参数；不能连接或应答不是XML时返回 null
	 */
	private Map<String, String> post(Host host, String url, String xml) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			// setDoOutput(true) makes HttpURLConnection send the request as a POST, with the XML
			// as its body.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml;charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(xml.getBytes(StandardCharsets.UTF_8));
			out.close();
			Map<String, String> response = new HashMap<String, String>();
			// Only direct children of the root element are read, each stored as name to trimmed
			// text; a repeated name keeps its last value.
			for (Object element : new SAXReader().read(connection.getInputStream()).getRootElement().elements()) {
				response.put(((Element) element).getName(), ((Element) element).getTextTrim());
			}
			return response;
		} catch (IOException | DocumentException e) {
			StringBuilder error = new StringBuilder();
			error.append("WEIXIN unifiedorder post fail![url=").append(url).append("] - ");
			error.append(e.getMessage());
			host.backgroundMessage(3, error.toString(), 1);
			return null;
		}
	}

	/**
	 * 统一下单的应答：成功时 value 为 id（prepay_id）和 url（code_url）
	 */
	private PayResult getResult(Host host, Map<String, String> response, String key, String outTradeNo) {
		if (response == null) {
			return new PayResult(false, null, "WEIXIN: no response!");
		}
		// return_code is checked before the signature, so a failed reply is not verified here; its
		// return_msg becomes the message.
		if (!SUCCESS.equals(response.get(KEY_RETURN_CODE))) {
			StringBuilder error = new StringBuilder();
			error.append("WEIXIN unifiedorder fail![out_trade_no=").append(outTradeNo).append("] - ");
			error.append(response.get("return_msg"));
			host.backgroundMessage(3, error.toString(), 1);
			return new PayResult(false, null, "WEIXIN: " + response.get("return_msg"));
		}
		// The reply's sign is recomputed over all its other non-empty fields with the merchant
		// key. A missing sign never matches, since equals(null) is false.
		if (!Sign(response, key).equals(response.get("sign"))) {
			StringBuilder error = new StringBuilder();
			error.append("WEIXIN unifiedorder response sign is invalid![out_trade_no=").append(outTradeNo).append("]");
			host.backgroundMessage(3, error.toString(), 1);
			return new PayResult(false, null, "WEIXIN: sign is invalid!");
		}
		// result_code reports the business outcome separately from return_code; err_code and
		// err_code_des are logged, and err_code_des is returned.
		if (!SUCCESS.equals(response.get("result_code"))) {
			StringBuilder error = new StringBuilder();
			error.append("WEIXIN unifiedorder fail![out_trade_no=").append(outTradeNo).append("] - ");
			error.append(response.get("err_code")).append(" ").append(response.get("err_code_des"));
			host.backgroundMessage(3, error.toString(), 1);
			return new PayResult(false, null, "WEIXIN: " + response.get("err_code_des"));
		}
		StringHash value = new StringHash();
		String prepayId = response.get("prepay_id");
		String codeUrl = response.get("code_url");
		// A missing prepay_id or code_url is left out of the value rather than stored as null.
		if (prepayId != null) {
			value.put("id", prepayId);
		}
		if (codeUrl != null) {
			value.put("url", codeUrl);
		}
		return new PayResult(true, value, response.get("return_msg"));
	}

	/**
	 * 商品描述：支付名称-订单编号
	 */
	private String getBody(ProductOrder order, StringHash params) {
		// E.g. pay_name "VIP" and order code "A01" give "VIP-A01". With neither, the order id is
		// used, and the text is cut to 40 characters.
		StringBuilder body = new StringBuilder();
		String name = params.get("pay_name");
		if (name != null) {
			body.append(name);
		}
		String code = order.getCode();
		if (code != null && !code.isEmpty()) {
			if (body.length() > 0) {
				body.append("-");
			}
			body.append(code);
		}
		if (body.length() == 0) {
			body.append(order.getId());
		}
		if (body.length() > BODY_MAX_LENGTH) {
			body.setLength(BODY_MAX_LENGTH);
		}
		return body.toString();
	}

	private String getProperty(Host host, String name) {
		TekInfoProperties tp = host.getTekInfoProperties();
		// Without a properties object every setting reads as null, and order() reports the
		// merchant settings as missing.
		if (tp == null) {
			return null;
		}
		String value = tp.get(getPropertiesKey(name), "value");
		if (value != null) {
			value = KEYDecoder.Decode(value);
		}
		return value;
	}

	/**
	 * 商户设置的键：tekinfo.system.pay.weixin.&lt;name&gt;
	 * 
	 * @param name appid、mchid、key 或 url
	 * @return
	 */
	private static String getPropertiesKey(String name) {
		return new StringBuilder()
			.append("tekinfo.system")
			.append(".")
			.append("pay")
			.append(".")
			.append("weixin")
			.append(".")
			.append(name)
			.toString();
	}

	/**
	 * 金额换算为微信的 total_fee（分）
	 * <pre>
	 * 金额以万分之一元计（WeixinNotifyServlet 以 total_fee * 100 核对金额），
	 * 不足一分的向上取整。
	 * </pre>
	 * 
	 * @param fee
	 * @return
	 */
	private static long feeToTotalFee(long fee) {
		if (fee <= 0) {
			return 0;
		}
		// Adding 99 before dividing rounds up: 100 gives 1, and 101 gives 2.
		return (fee + 99) / 100;
	}

	/**
	 * 微信的时间格式：yyyyMMddHHmmss，北京时间
	 * 
	 * @param millis
	 * @return
	 */
	private static String timeToString(long millis) {
		// A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe;
		// e.g. 0 ms gives 19700101080000.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		return format.format(new Date(millis));
	}

	/**
	 * 微信的签名
	 * <pre>
	 * 除 sign 外的非空参数按名称排序，以 name=value 用 &amp; 连接，再接 &amp;key=商户密钥，
	 * 取 MD5（UTF-8）的大写十六进制。
	 * </pre>
	 * 
	 * @param params
	 * @param key 商户密钥
	 * @return
	 */
	public static String Sign(Map<String, String> params, String key) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			// TreeMap sorts names in String order. E.g. {b=2, a=1, sign=X} with key k signs
			// "a=1&b=2&key=k", and a null map signs just "key=k".
			for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
				String value = entry.getValue();
				if ("sign".equals(entry.getKey()) || value == null || value.isEmpty()) {
					continue;
				}
				sb.append(entry.getKey()).append("=").append(value).append("&");
			}
		}
		sb.append("key=").append(key);
		return DigestUtils.md5Hex(sb.toString().getBytes(StandardCharsets.UTF_8)).toUpperCase();
	}

	/**
	 * 参数转为微信的XML：&lt;xml&gt;&lt;name&gt;value&lt;/name&gt;...&lt;/xml&gt;
	 * 
	 * @param params
	 * @return
	 */
	public static String ParamsToXML(StringHash params) {
		StringBuilder xml = new StringBuilder();
		xml.append("<xml>");
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				String name = entry.getKey();
				String value = entry.getValue();
				// Null values are skipped, but empty ones are written as empty elements.
				if (name == null || name.isEmpty() || value == null) {
					continue;
				}
				xml.append("<").append(name).append(">");
				// & is escaped first so that the &lt; and &gt; produced after it are not escaped
				// again.
				xml.append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
				xml.append("</").append(name).append(">");
			}
		}
		xml.append("</xml>");
		return xml.toString();
	}

}
