/*
 * Starts payment of a product order for a logged-in normal user and reports the outcome as JSON.
 * getResult resolves the caller's host from the token and client IP, loads the order named by
 * order_id, insists it is awaiting payment, and then dispatches the single supported action,
 * order. order either finishes a zero-fee order at once or asks the Pay implementation chosen by
 * pay-platform to create a payment. It then stamps the matching vouchers with the payment number
 * and a platform method code, and returns a QR code image file or redirects the browser to the
 * payment URL.
 */
package com.cybefen.servlet.pay;

import com.cybefen.ibank.IbankVoucher;
import com.cybefen.object.pay.Pay;
import com.cybefen.object.pay.PayFactory;
import com.cybefen.object.pay.PayResult;
import com.cybefen.product.ProductOrder;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;
import net.tekinfo.database.Condition;
import net.tekinfo.http.HttpUtility;
import net.tekinfo.http.Parameters;
import net.tekinfo.object.TObject;
import net.tekinfo.remoting.Blob;
import net.tekinfo.remoting.BlobResult;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.remoting.Result;
import net.tekinfo.remoting.ResultInterface;
import net.tekinfo.servlet.AbstractServlet;
import net.tekinfo.system.Host;
import net.tekinfo.system.HostManager;
import net.tekinfo.system.TekInfo;
import net.tekinfo.system.Token;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.FileUtility;
import net.tekinfo.util.StringHash;

public final class PayServlet extends AbstractServlet {
	
	private static final long serialVersionUID = -1135961531897943208L;

	public static final String ACTION_ORDER = "order";
	
	public static final String KEY_PAY_PLATFORM = "pay-platform";
	public static final String KEY_PAY_METHOD = "pay-method";
	/**
	 * The low four bits of pay-method select the method; only PAY_METHOD_QRCODE changes behaviour,
	 * and every other value falls through to a redirect.
	 */
	public static final int PAY_METHOD_BANK = 0x01;
	public static final int PAY_METHOD_QRCODE = 0x02;
	
	public static final String KEY_PAY_CURRENCY = "pay-currency";
	public static final String KEY_PAY_TERM = "pay-term";
	
	public static final String KEY_IMG_WIDTH = "img-width";
	public static final String KEY_IMG_HEIGHT = "img-height";
	
	/**
	 * A missing request or response yields a bare code 417; otherwise the result is serialized,
	 * and a null result gives null JSON.
	 */
	protected JSONObject action(HttpServletRequest request, HttpServletResponse response, Parameters parameters, String action) {
		if(request == null || response == null) {
			JSONObject json = new JSONObject();
			json.element("code", 417);
			return json;
		}
		JSONObject json = null;
		ResultInterface result = getResult(request, response, parameters, action);
		if(result != null) {
			json = result.toJSON();
		}
		return json;
	}
	
	/**
	 * Guards run in order and the first failure returns: no parameters or action 419, no host
	 * manager 417, no TekInfo 500, no live normal-user login 403, unknown order 404, order not
	 * awaiting payment 417.
	 */
	private ResultInterface getResult(HttpServletRequest request, HttpServletResponse response, Parameters parameters, String action) {
		if(parameters == null || action == null || action.isEmpty()) {
			ResultInterface result = new Result();
			result.setCode(419);
			result.appendln(getLocaleString("message.servlet.error.actionIsNull"));
			return result;
		}
		
		HostManager hostManager = getHostManager();
		if(hostManager == null) {
			ResultInterface result = new Result();
			result.setCode(417);
			return result;
		}
		
		TekInfo tekinfo = getTekInfo();
		if(tekinfo == null) {
			ResultInterface result = new Result();
			result.setCode(500);
			result.appendln("message", "TekInfo is null");
			return result;
		}
		
		Host host = null;
		Token token = getToken(request, response);
		if(token != null) {
			String clientIp = HttpUtility.GetGuestIp(request);
			long ip = DataUtility.IpToLong(clientIp);
			// The login host is looked up by token code and client IP; a dead host, or one whose
			// user is missing or not a normal user, is discarded and leads to 403.
			host = hostManager.getLoginHost(token.getTokenCode(), ip, null);
			if(host != null) {
				if(host.isAlive()) {
					User user = host.getUser();
					if(user == null || !user.isNormalUser(host)) {
						host = null;
					}
				} else {
					host = null;
				}
			}
		}
		if(host == null) {
			ResultInterface result = new Result();
			result.setCode(403);
			result.appendln(getLocaleString("message.NoRight"));
			return result;
		}
		
		StringHash info = parameters.getParameters();
		if(info != null) {
			// The root URL is added to the request's parameters under url-root so the Pay
			// implementation sees it in params; when there are no parameters an empty hash is used
			// without it.
			info.put("url-root", HttpUtility.GetRootURL(request));
		} else {
			info = new StringHash();
		}
		
		long orderId = DataUtility.StringToLong(info.get("order_id"));
		ProductOrder order = ProductOrder.GetProductOrder(host, orderId);
		if(order == null) {
			ResultInterface result = new Result();
			result.setCode(404);
			result.appendln(host.getLocaleObjectString("ProductOrder", "message.error.infoNotFound"));
			return result;
		}
		if(!order.isPaymentStatus()) {
			// 只有付款状态，才能支付
			ResultInterface result = new Result();
			result.setCode(417);
			result.appendln(host.getLocaleObjectString("ProductOrder", "message.error.notPaymentStatus"));
			return result;
		}

		ResultInterface result = null;
		if(action.equals(ACTION_ORDER)) {
			result = order(response, host, order, info);
		} else {
			result = new Result();
			result.setCode(419);
			result.appendln(getLocaleString("message.servlet.error.actionNotSupport"));
		}
		return result;
	}
	
	private Result order(HttpServletResponse response, Host host, ProductOrder order, StringHash params) {
		String currency = params.get(KEY_PAY_CURRENCY);
		// The currency sets the fee and also selects which vouchers updateVoucher stamps.
		if(currency == null) {
			currency = "CNY";
		}
		
		// 计算费用
		long fee = order.getFee(host, currency, true);
		// A non-positive fee skips the payment platform: the order is finished here only when
		// there are no application vouchers, otherwise code 417 is returned; in both cases the
		// host's foreground message is appended.
		if(fee <= 0) {
			boolean flag = false;
			int total = IbankVoucher.GetApplyVoucherTotal(host, order.getObjectName(), order.getId());
			if(0 == total) {
				// 当只需要审核凭证，且没有原申请凭证时，直接支付完成
				flag = order.payFinish(host, new IbankVoucher[0], true);
			}
			BlobResult result = new BlobResult();
			if(flag) {
				result.setCode(0);
				result.appendln(host.getLocaleObjectString("ProductOrder", "message.pay.success"));
			} else {
				result.setCode(417);
			}
			result.appendln(host.getForegroundMessage(true));
			return result;
		}
		
		String orderNumber = null;
		
		// 检查是否可以操作
		boolean valid = IbankVoucher.IsCanPay(host, order.getObjectName(), order.getId());
		// When IsCanPay refuses, the host's foreground message is returned with code 417 as the
		// explanation.
		if(!valid) {
			Result result = new Result();
			result.setCode(417);
			result.appendln(host.getForegroundMessage(true));
			return result;
		}
		
		Result result = null;
		int platform = DataUtility.StringToInt(params.get(KEY_PAY_PLATFORM));
		int method = DataUtility.StringToInt(params.get(KEY_PAY_METHOD));
		// An unknown pay-platform number yields no Pay and code 417; pay-method is read here but
		// only tested after the payment is created.
		Pay pay = PayFactory.GetPay(platform);
		if(pay == null) {
			result = new Result();
			result.setCode(417);
			result.appendln(host.getLocaleObjectString("ProductOrder", "message.pay.error.notSupport"));
		} else {
			long now = host.currentTimeMillis();
			params.put("pay_name", host.getLocaleObjectString("ProductOrder", "message.pay.name"));
			// The platform order number is the host clock in milliseconds, read separately from
			// now; it is later written to the vouchers as ibank_voucher_number.
			orderNumber = "" + host.currentTimeMillis();
			params.put("pay_order", orderNumber);
			params.put("pay_feeType", currency);
			params.put("pay_fee", "" + fee);
			params.put("pay_start", now);
			// The payment window comes from "term" in minutes and defaults to 10: with now at 1000
			// and term 10, pay_end is 1000 + 60000*10 = 601000.
			long term = DataUtility.StringToLong(params.get("term"));
			if(term <= 0) {
				term = 10;
			}
			params.put("pay_end", now + 60000L * term);
			PayResult res = pay.order(host, order, params);
			if(res == null) {
				result = new Result();
				result.setCode(417);
				result.appendln(host.getLocaleString("message.resultMessage.error.execute"));
			} else if(res.getResult()) {
				// 成功
				String id = null;
				String url = null;
				StringHash value = res.getValue();
				if(value != null) {
					id = value.get("id");
					url = value.get("url");
				}
				// A successful platform answer still counts as a failure unless its value carries
				// both a non-empty id and a non-empty url.
				if(id == null || id.isEmpty() || url == null || url.isEmpty()) {
					result = new Result();
					result.setCode(417);
					result.appendln(res.getMessage());
				} else {
					// 更新凭证支付方式和编号
					boolean flag = updateVoucher(host, order, pay, currency, orderNumber);
					if(flag) {
						// The mask keeps the low four bits, so pay-method 0x12 also selects the QR
						// code, while 0x01 or 0 redirects.
						if((method & 0x0F) == PAY_METHOD_QRCODE) {
							// 生成二维码
							boolean debug = DataUtility.StringToBoolean(host.getTekInfoProperties().get("tekinfo.locale.log.debug", "value"));
							// When the debug locale-log property is true, the raw payment URL is
							// returned as the message with code 400 instead of an image.
							if(debug) {
								result = new BlobResult();
								result.setCode(400);
								result.setMessage(url);
								return result;
							}
							
							File qrcodeFile = buildQRcodeFile(host, url, params);
							if(qrcodeFile != null) {
								result = new BlobResult();
								result.setCode(0);
								Blob blob = new Blob();
								blob.setFileName(qrcodeFile.getName());
								blob.setPath(ObjectRm.GetFilePath(host, qrcodeFile.getPath()));
								blob.setLength(qrcodeFile.length());
								((BlobResult) result).setBlobs(new Blob[] {blob});
							} else {
								result = new Result();
								result.setCode(417);
								result.appendln(res.getMessage());
							}
						} else {
							//  重定向跳转至第三方支付网页
							try {
								// After a successful redirect, result stays null, so action
								// returns null JSON and the response carries only the redirect.
								response.sendRedirect(url);
							} catch (IOException e) {
								// If the redirect fails, code 0 is still returned with the URL as
								// the value, and the error text with the URL goes to the host's
								// background messages.
								result = new Result();
								result.setCode(0);
								result.setValue(url);
								StringBuilder error = new StringBuilder();
								error.append("IOException when sendRedirect![");
								error.append("url=");
								error.append(url);
								error.append("]");
								error.append("- ");
								if(e != null) {
									error.append(e.getMessage());
								}
								host.backgroundMessage(3, error.toString(), 1);
							}
						}
					} else {
						result = new Result();
						result.setCode(417);
						result.appendln(host.getLocaleObjectString("ProductOrder", "message.error.updateVoucher"));
					}
				}
			} else {
				result = new Result();
				result.setCode(417);
				result.appendln(res.getMessage());
			}
		}
		return result;
	}
	
	/**
	 * Stamps each open voucher of this order in the given currency with the platform order number
	 * and a method code derived from the platform. Returns false when the voucher object is
	 * missing, when no voucher matches, or when any setInfo fails.
	 */
	private boolean updateVoucher(Host host, ProductOrder order, Pay pay, String currency, String number) {
		TObject tobject = host.getObject("IbankVoucher");
		if(tobject == null) {
			return false;
		}
		
		Condition condition = new Condition();
		condition.add("ibank_voucher_linkName", order.getObjectName());
		condition.add("ibank_voucher_linkId", order.getId());
		condition.add("ibank_voucher_currency", currency);
		condition.add("ibank_voucher_method", 400L, 2);
		condition.add("ibank_voucher_status", 0L);
		condition.setSelect("ibank_voucher_id");
		
		boolean flag = false;
		
		Object[] obs = host.search(tobject, condition);
		if(obs != null && obs.length > 0) {
			// flag starts true once matches exist and is ANDed with each setInfo result, so a
			// single failure makes the result false while the remaining vouchers are still
			// updated.
			flag = true;
			StringHash info = new StringHash();
			info.put("ibank_voucher_number", number);
			int method = 400;
			int platform = PayFactory.GetPayPlatform(pay);
			// Platform 1 maps to method 401, 257 to 402 and 258 to 403; any other platform keeps
			// 400.
			switch(platform) {
			case 1:
				method = 401;
				break;
			case 257:
				method = 402;
				break;
			case 258:
				method = 403;
				break;
			}
			info.put("ibank_voucher_method", method);
			
			for(int i = 0; i < obs.length; i++) {
				if(obs[i] == null) {
					continue;
				}
				long voucherId = DataUtility.StringToLong(((StringHash) obs[i]).get("ibank_voucher_id"));
				flag &= host.setInfo(tobject, voucherId, info);
			}
		}
		return flag;
	}
	
	/**
	 * A missing or non-positive dimension borrows the other one, giving a square: width 0 and
	 * height 200 gives 200x200, and with both unset the size is 300x300.
	 */
	private File buildQRcodeFile(Host host, String text, StringHash params) {
		int qrCodeWidth = DataUtility.StringToInt(params.get(KEY_IMG_WIDTH));
		int qrCodeHeight = DataUtility.StringToInt(params.get(KEY_IMG_HEIGHT));
		if(qrCodeWidth <= 0) {
			if(qrCodeHeight <= 0) {
				qrCodeWidth = 300;
				qrCodeHeight = 300;
			} else {
				qrCodeWidth = qrCodeHeight;
			}
		} else {
			if(qrCodeHeight <= 0) {
				qrCodeHeight = qrCodeWidth;
			}
		}
		return FileUtility.BuildQrcodeFile(host, text, qrCodeWidth, qrCodeHeight);
	}

}
