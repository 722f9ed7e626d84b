/*
 * Receives Weixin payment result notifications as XML and answers with an XML return_code.
 * doAction finds the live host from the request token and client IP and loads the appid, mchid and
 * key, which are cached per servlet instance. It then reads and parses the body in getRequestXML
 * and checks it in requestIsValid. Vouchers whose number matches out_trade_no are handled in pairs
 * joined by relation id. For each pair it writes pay records, then on a successful result checks
 * the linked payable and the fee, updates the vouchers in paySuccess and calls payFinish.
 */
package com.cybefen.servlet.pay;

import com.cybefen.ibank.IbankVoucher;
import com.cybefen.ibank.PayAvailable;
import com.cybefen.object.pay.WeixinPay;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;
import net.tekinfo.database.Condition;
import net.tekinfo.http.HttpUtility;
import net.tekinfo.http.Parameters;
import net.tekinfo.object.ObjectRecord;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.servlet.AbstractServlet;
import net.tekinfo.system.Host;
import net.tekinfo.system.HostManager;
import net.tekinfo.system.KEYDecoder;
import net.tekinfo.system.TekInfo;
import net.tekinfo.system.TekInfoProperties;
import net.tekinfo.system.Token;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public final class WeixinNotifyServlet extends AbstractServlet {
	private static final long	serialVersionUID	= -1135961531897943208L;
	
	private static final String	KEY_RETURN_CODE		= "return_code";
	/**
	 * Cached after the first non-null load and shared by every request this servlet instance
	 * serves; a null value is looked up again on the next request.
	 */
	private String				appid;
	private String				mchid;
	private String				key;
	
	@Override
	protected void setResponseContentType(HttpServletResponse response) {
		if (response != null) response.setContentType("text/xml;charset=UTF-8");
	}

	@Override
	protected JSONObject action(HttpServletRequest request, HttpServletResponse response, Parameters parameters, String action) {
		return null;
	}
	@Override
	protected void doAction(HttpServletRequest request, HttpServletResponse response, Writer writer) throws ServletException, IOException {
		if (request == null && response == null || writer == null) return;
		HostManager hostManager = getHostManager();
		if (hostManager == null) return;
		TekInfo tekinfo = getTekInfo();
		if (tekinfo == null) return;
		
		Host host = null;
		Token token = getToken(request, response);
		if (token != null) {
			String clientIp = HttpUtility.GetGuestIp(request);
			long ip = DataUtility.IpToLong(clientIp);
			host = hostManager.getHost(token.getTokenCode(), ip, null);
			if (host != null) {
				if (!host.isAlive()) host = null;
			}
		}
		// Unless the token resolves to a host that is alive for this client IP, the method returns
		// without writing any reply.
		if (host == null) return;
		String appid = getAppid(host);
		String mchid = getMchid(host);
		String key = getKey(host);
		// All three values are required: appid and mchid are compared with the request and key
		// checks its sign. A missing one is logged at level 4 and nothing is written back.
		if (appid == null || appid.isEmpty() || mchid == null || mchid.isEmpty() || key == null || key.isEmpty()) {
			StringBuilder error = new StringBuilder();
			error.append("Can not get system WEIXIN appid, mchid, or key !");
			host.backgroundMessage(4, error.toString(), 1);
			return;
		}
		TObject voucherObject = host.getObject("IbankVoucher");
		if (voucherObject == null) {
			StringBuilder error = new StringBuilder();
			error
				.append("IbankVoucher")
				.append(": ")
				.append(host.getLocaleObjectString("IbankVoucher", "message.error.objectNotFound"));
			host.backgroundMessage(4, error.toString(), 1);
			return;
		}
		
		// Collects the reply fields; each voucher pair may overwrite return_code, so the outcome
		// of the last pair processed is the one sent.
		StringHash returnParams = new StringHash();
		Document document = getRequestXML(host, request);
		if (document != null) {
			Element root = document.getRootElement();
			boolean flag = requestIsValid(root, appid, mchid, key);
			if (flag) {
				// Returns null unless the search found an even, non-zero number of vouchers.
				IbankVoucher [] vouchers = getVoucher(host, voucherObject, root);
				if (vouchers != null && vouchers.length > 0) {
					for (int i = 0; i < vouchers.length; i++) {
						IbankVoucher voucherA = vouchers[i];
						if (voucherA == null) continue;
						IbankVoucher voucherB = null;
						// Looks for a later voucher whose relation id equals voucherA's id. For
						// example, with A (id 5) at index 0 and B (relation id 5) at index 1, both
						// slots are nulled so the outer loop skips index 1.
						for (int j = i + 1; j < vouchers.length; j++) {
							voucherB = vouchers [j];
							if (voucherB != null && voucherB.getRelationId() == voucherA.getId()) {
								vouchers[j] = null;
								vouchers[i] = null;
								break;
							} else {
								voucherB = null;
							}
						}
						// A voucher with no partner is skipped and changes no reply field.
						if (voucherB == null) continue;
						if (voucherA == null || !voucherA.isApplyStatus()) {
							returnParams.put(KEY_RETURN_CODE, "FAIL");
							continue;
						}
						if (voucherB == null || !voucherB.isApplyStatus()) {
							returnParams.put(KEY_RETURN_CODE, "FAIL");
							continue;
						}
		
						// Records are written for both vouchers before result_code is checked, so
						// failed payments are logged too.
						addPayRecord(host, voucherA, root);
						addPayRecord(host, voucherB, root);
						
						String reqResultCode = getRequestValue(root, "result_code");
						// A non-success result is still answered with SUCCESS once it has been
						// recorded; the vouchers stay unchanged.
						if (!"SUCCESS".equalsIgnoreCase(reqResultCode)) {
							returnParams.put(KEY_RETURN_CODE, "SUCCESS");
							continue;
						}
						ObjectStructure structure = voucherA.getLink(host);
						// The voucher's link must be a PayAvailable that reports a payment status;
						// otherwise the pair is answered with FAIL.
						if (structure == null || !(structure instanceof PayAvailable) || !((PayAvailable) structure).isPaymentStatus()) {
							returnParams.put(KEY_RETURN_CODE, "FAIL");
							continue;
						}
						PayAvailable payable = (PayAvailable) structure;
						
						flag = feeIsValid(host, payable, voucherA, root);
						if (!flag) {
							returnParams.put(KEY_RETURN_CODE, "FAIL");
							returnParams.put("return_msg", "Fee is invalid!");
							continue;
						}
		
						flag = paySuccess(host, voucherA, voucherB, voucherObject, root);
						if (!flag) {
							returnParams.put(KEY_RETURN_CODE, "FAIL");
							returnParams.put("return_msg", "Voucher is fail!");
							continue;
						}
						
						// SUCCESS is set only when payFinish returns true; if it returns false,
						// return_code keeps any value set by an earlier pair.
						flag = payable.payFinish(host, new IbankVoucher [] {voucherA, voucherB}, true);
						if (flag) returnParams.put(KEY_RETURN_CODE, "SUCCESS");
					}
				}
			} else {
				returnParams.put(KEY_RETURN_CODE, "FAIL");
			}
		} else {
			returnParams.put(KEY_RETURN_CODE, "FAIL");
		}
		// Covers the paths that set nothing, such as no vouchers found or only unpaired ones; the
		// reply then defaults to FAIL.
		if (!returnParams.containsKey(KEY_RETURN_CODE)) returnParams.put(KEY_RETURN_CODE, "FAIL");
		
		writer.write(WeixinPay.ParamsToXML(returnParams));
	}
	
	/**
	 * Returns null when nothing could be read or the text does not parse. Read and parse errors
	 * are logged at level 2 rather than thrown.
	 */
	private Document getRequestXML(Host host, HttpServletRequest request) {
		BufferedReader reader = null;
		try {
			reader = request.getReader();
		} catch (IOException e) {
			StringBuilder error = new StringBuilder();
			error.append("IOException when get request reader!");
			error.append(" - ");
			if (e != null) error.append(e.getMessage());
			host.backgroundMessage(2, error.toString(), 1);
		}
		StringBuilder sb = new StringBuilder();
		if (reader != null) {
			String str = null;
			// Reading stops at end of stream or at the first empty line. Lines are joined with no
			// separator, and each non-null line is followed by a 100 ms sleep.
			do {
				str = null;
				try {
					str = reader.readLine();
				} catch (IOException e) {
					StringBuilder error = new StringBuilder();
					error.append("IOException when get request reader!");
					error.append(" - ");
					if (e != null) error.append(e.getMessage());
					host.backgroundMessage(2, error.toString(), 1);
				}
				if (str != null) {
					sb.append(str);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						StringBuilder error = new StringBuilder();
						error.append("InterruptedException when sleep!");
						error.append(" - ");
						if (e != null) error.append(e.getMessage());
						host.backgroundMessage(2, error.toString(), 1);
					}
				}
			} while (str != null && !str.isEmpty());
		}
		
		Document document = null;
		if (sb.length() > 0) {
			TekInfo tekinfo = getTekInfo();
			// In debug mode the text that was read is placed between fixed elements inside an xml
			// root before parsing.
			if (tekinfo.isDebug()) {
				StringBuilder ss = new StringBuilder();
				ss.append("<xml><appid><![CDATA[APP_ID_PLACEHOLDER]]></appid><attach><![CDATA[支付测试]]></attach>");
				ss.append("<bank_type><![CDATA[CFT]]></bank_type><fee_type><![CDATA[CNY]]></fee_type>");
				ss.append("<mch_id><![CDATA[MCH_ID_PLACEHOLDER]]></mch_id>");
				ss.append("<nonce_str><![CDATA[5d2b6c2a8db53831f7eda20af46e531c]]></nonce_str>");
				ss.append("<openid><![CDATA[OPENID_PLACEHOLDER]]></openid>");
				ss.append(sb.toString());
				ss.append("<result_code><![CDATA[SUCCESS]]></result_code>");
				ss.append("<return_code><![CDATA[SUCCESS]]></return_code>");
				ss.append("<time_end><![CDATA[20140903131540]]></time_end>");
				ss.append("<trade_type><![CDATA[NATIVE]]></trade_type></xml>");
				sb = ss;
			}
	
			try {
				SAXReader saxReader = new SAXReader();
				// With DOCTYPE declarations disallowed, a body that has one fails to parse and
				// ends in the DocumentException branch.
				saxReader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				document = saxReader.read(new StringReader(sb.toString()));
			} catch (SAXException e) {
				StringBuilder error = new StringBuilder();
				error.append("SAXException when configure parser!");
				error.append(" - ");
				if (e != null) error.append(e.getMessage());
				host.backgroundMessage(2, error.toString(), 1);
			} catch (DocumentException e) {
				StringBuilder error = new StringBuilder();
				error.append("DocumentException when parse text![text=");
				error.append(sb.toString());
				error.append("]");
				error.append(" - ");
				if (e != null) error.append(e.getMessage());
				host.backgroundMessage(2, error.toString(), 1);
			}
		}
		return document;
	}
	
	/**
	 * Checks run in order: return_code must be SUCCESS (case ignored), appid and mch_id must equal
	 * the configured values, and trade_type must be exactly NATIVE. Last, sign must match the
	 * computed signature, with case ignored.
	 */
	private boolean requestIsValid(Element root, String appid, String mchid, String key) {
		String value = null;
		value = getRequestValue(root, KEY_RETURN_CODE);
		if (value == null || !value.equalsIgnoreCase("SUCCESS")) return false;
		
		value = getRequestValue(root, "appid");
		if (!appid.equals(value)) return false;
		
		value = getRequestValue(root, "mch_id");
		if (!mchid.equals(value)) return false;
		
		value = getRequestValue(root, "trade_type");
		if (!"NATIVE".equals(value)) return false;
		
		value = getRequestValue(root, "sign");
		if (value == null || !value.equalsIgnoreCase(getSign(root, key))) return false;
		
		return true;
	}
	
	private String getSign(Element root, String key) {
		// TreeMap orders the parameters by element name; every direct child goes in, including
		// sign itself, and its untrimmed text is used.
		Map<String, String> params = new TreeMap<String, String>();
		for (Object o : root.elements()) {
			Element e = (Element) o;
			params.put(e.getName(), e.getText());
		}
		return WeixinPay.Sign(params, key);
	}
	
	private IbankVoucher [] getVoucher(Host host, TObject voucherObject, Element root) {
		String reqOutTradeNo = getRequestValue(root, "out_trade_no");
		String reqFeeType = getRequestValue(root, "fee_type");
		if (reqOutTradeNo == null || reqOutTradeNo.isEmpty() || reqFeeType == null || reqFeeType.isEmpty()) {
			return null;
		}
		
		IbankVoucher [] vouchers = null;
		Condition condition = new Condition();
		condition.add("ibank_voucher_number", reqOutTradeNo);
		condition.add("ibank_voucher_method", 403L);
		Object [] obs = host.search(voucherObject, condition);
		// An odd count yields null, since vouchers are expected in related pairs.
		if (obs != null && obs.length > 0 && obs.length % 2 == 0) {
			vouchers = new IbankVoucher [obs.length];
			for (int i = 0; i < obs.length; i++) {
				// Slots holding anything other than a StringHash stay null and are skipped by the
				// pairing loop.
				if (obs[i] == null || !(obs[i] instanceof StringHash)) continue;
				vouchers [i] = new IbankVoucher((StringHash) obs[i]);
			}
		}
		return vouchers;
	}
	/**
	 * Builds the record name and a CRLF-separated remark from the request and stores them through
	 * ObjectRecord.AddRecord; returns quietly if the ObjectRecord object is not registered.
	 */
	private void addPayRecord(Host host, IbankVoucher voucher, Element root) {
		TObject recordObject = host.getObject("ObjectRecord");
		if (recordObject == null) return;
		String name = null;
		StringBuilder remark = new StringBuilder();
		String reqResultCode = getRequestValue(root, "result_code");
		String value = null;
		if ("SUCCESS".equalsIgnoreCase(reqResultCode)) {
			name = host.getLocaleObjectString(voucher.getObjectName(), "message.pay.success");
			
			remark.append(host.getLocaleObjectString(voucher.getObjectName(), "message.pay.platform"));
			remark.append(": ");					
			remark.append(host.getLocaleObjectString(voucher.getObjectName(), "message.pay.platform.weixin"));
			remark.append("\r\n");
			
			value = getRequestValue(root, "transaction_id");
			if (value != null && !value.isEmpty()) {
				remark.append(host.getLocaleObjectString(voucher.getObjectName(), "message.pay.transaction"));
				remark.append(": ").append(value);
				remark.append("\r\n");
			}
	
			value = getRequestValue(root, "bank_type");
			if (value != null && !value.isEmpty()) {
				remark.append(host.getLocaleObjectString(voucher.getObjectName(), "message.pay.bank"));
				remark.append(": ").append(value);
				remark.append("\r\n");
			}
			
			value = getRequestValue(root, "total_fee");
			if (value != null && !value.isEmpty()) {
				remark.append(host.getLocaleObjectString(voucher.getObjectName(), "message.pay.fee"));
				remark.append(": ").append(value);
				remark.append("\r\n");
			}
		} else {
			name = host.getLocaleObjectString(voucher.getObjectName(), "message.pay.failure");
			
			value = getRequestValue(root, "transaction_id");
			if (value != null && !value.isEmpty()) {
				remark.append(host.getLocaleObjectString(voucher.getObjectName(), "message.pay.transaction"));
				remark.append(": ").append(value);
				remark.append("\r\n");
			}
	
			remark.append(host.getLocaleObjectString(voucher.getObjectName(), "message.pay.reason"));
			remark.append(": ");
			// err_code and err_code_des are appended directly after each other, with no separator
			// between them.
			value = getRequestValue(root, "err_code");
			if (value != null) remark.append(value);
			value = getRequestValue(root, "err_code_des");
			if (value != null) remark.append(value);
			remark.append("\r\n");
		}
		
		StringHash info = new StringHash();
		info.put("record_name", name);
		info.put("record_object", voucher.getObjectName());
		info.put("record_objectid", voucher.getId());
		info.put("record_command", "pay");
		info.put("record_remark", remark.toString());
		
		ObjectRecord.AddRecord(host, info);
	}
	/**
	 * Fails when total_fee is missing or empty, when the payable's fee is zero or negative, or
	 * when the fee is larger than total_fee times 100. For example, total_fee "12" gives a limit
	 * of 1200, so a fee of 1000 passes and 1300 fails.
	 */
	private boolean feeIsValid(Host host, PayAvailable payable, IbankVoucher voucher, Element root) {
		String reqTotalFee = getRequestValue(root, "total_fee");
		if (reqTotalFee == null || reqTotalFee.isEmpty()) return false;
		long fee = payable.getFee(host, voucher.getCurrency(), true);
		if (fee <= 0 || fee > DataUtility.StringToLong(reqTotalFee) * 100) return false;
		
		return true;
	}
	/**
	 * Marks both vouchers as paid, stamping source and pay time where the request supplies them.
	 * It then sets every still-unpaid voucher of the same link to status 1 when the count query
	 * finds none. The returned flag is from the last update performed.
	 */
	private boolean paySuccess(Host host, IbankVoucher voucherA, IbankVoucher voucherB, TObject voucherObject, Element root) {
		StringHash info = new StringHash();
		info.put("ibank_voucher_status", 1);
		
		String reqBankType = getRequestValue(root, "bank_type");
		if (reqBankType != null && !reqBankType.isEmpty()) {
			info.put("ibank_voucher_source",
					host.getLocaleObjectString(voucherA.getObjectName(), "message.pay.bank.weixin." + reqBankType));
		}
	
		String reqTimeEnd = getRequestValue(root, "time_end");
		if (reqTimeEnd != null && !reqTimeEnd.isEmpty()) {
			// time_end is sent as yyyyMMddHHmmss
			Date date = DataUtility.StringToDate(reqTimeEnd, "yyyyMMddHHmmss");
			if (date != null) info.put("ibank_voucher_paytime", date.getTime());
		}
		
		boolean flag = true;
		// info always holds at least the status, so this update runs on every call.
		if (!info.isEmpty()) {
			Condition cond = new Condition();
			StringBuilder sql = new StringBuilder();
			// One raw condition covers both vouchers by id, so a single setInfo call updates the
			// pair.
			sql.append("ibank_voucher_id").append("=").append(voucherA.getId());
			sql.append(" OR ");
			sql.append("ibank_voucher_id").append("=").append(voucherB.getId());
			cond.addCommand(sql.toString());
			flag = host.setInfo(voucherObject, cond, info);
		}
		
		Condition condition = new Condition();
		condition.add("ibank_voucher_linkName", voucherA.getLinkName());
		condition.add("ibank_voucher_linkId", voucherA.getLinkId());
		condition.add("ibank_voucher_method", 100L, 2);
		condition.add("ibank_voucher_status", 0L);
		// The count uses the link name, link id, method 100 with comparison mode 2 and status 0;
		// the bulk update below runs only when that count is zero or less.
		int total = host.getTotalRecords(voucherObject, condition);
		if (total <= 0) {
			condition = new Condition();
			condition.add("ibank_voucher_linkName", voucherA.getLinkName());
			condition.add("ibank_voucher_linkId", voucherA.getLinkId());
			condition.add("ibank_voucher_status", 0L);
			info = new StringHash();
			info.put("ibank_voucher_status", 1);
			// This result replaces the flag from the pair update.
			flag = host.setInfo(voucherObject, condition, info);
		}
		return flag;
	}
	
	/**
	 * Returns the trimmed text of the first direct child with this name, or null when there is
	 * none.
	 */
	private String getRequestValue(Element root, String key) {
		Element elem = root.element(key);
		if (elem != null) return elem.getTextTrim();
		return null;
	}
	
	private String getAppid(Host host) {
		// Lazy load: the stored value is passed through KEYDecoder.Decode before it is cached in
		// the field.
		if (appid == null) {
			TekInfoProperties tp = host.getTekInfoProperties();
			if (tp != null) {
				appid = tp.get(getPropertiesKey("appid"), "value");
				if (appid != null) appid = KEYDecoder.Decode(appid);
			}
		}
		return appid;
	}
	private String getMchid(Host host) {
		if (mchid == null) {
			TekInfoProperties tp = host.getTekInfoProperties();
			if (tp != null) {
				mchid = tp.get(getPropertiesKey("mchid"), "value");
				if (mchid != null) mchid = KEYDecoder.Decode(mchid);
			}
		}
		return mchid;
	}
	private String getKey(Host host) {
		if (key == null) {
			TekInfoProperties tp = host.getTekInfoProperties();
			if (tp != null) {
				key = tp.get(getPropertiesKey("key"), "value");
				if (key != null) key = KEYDecoder.Decode(key);
			}
		}
		return key;
	}
	/**
	 * For example, "key" becomes "tekinfo.system.pay.weixin.key".
	 */
	private String getPropertiesKey(String key) {
		return new StringBuilder()
			.append("tekinfo.system")
			.append(".")
			.append("pay")
			.append(".")
			.append("weixin")
			.append(".")
			.append(key)
			.toString();
	}
}
