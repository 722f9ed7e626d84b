package com.cybefen.object.pay;

import net.tekinfo.util.StringHash;

/**
 * 在线支付下单的结果
 */
public class PayResult {

	private boolean result;

	private StringHash value;

	private String message;

	/**
	 * @param result 是否成功
	 * @param value 成功时的值：id（平台的预支付编号）、url（支付地址）
	 * @param message 消息，失败时为原因
	 */
	public PayResult(boolean result, StringHash value, String message) {
		this.result = result;
		this.value = value;
		this.message = message;
	}

	/**
	 * 是否成功
	 * 
	 * @return
	 */
	public boolean getResult() {
		return result;
	}

	/**
	 * 成功时的值：id（平台的预支付编号）、url（支付地址）
	 * 
	 * @return
	 */
	public StringHash getValue() {
		return value;
	}

	/**
	 * 消息，失败时为原因
	 * 
	 * @return
	 */
	public String getMessage() {
		return message;
	}

}
