package com.cybefen.object.pay;

/**
 * 支付平台
 * <pre>
 * 平台编号对应凭证的支付方式（见 PayServlet）：1 → 401，257 → 402，258 → 403。
 * 只有微信扫码支付（258）有实现，其他平台不支持。
 * </pre>
 */
public final class PayFactory {

	/**
	 * 平台-微信扫码支付（NATIVE），凭证支付方式403
	 */
	public static final int PLATFORM_WEIXIN_NATIVE = 258;

	/**
	 * 平台的支付
	 * 
	 * @param platform 平台编号
	 * @return 不支持的平台返回null
	 */
	public static Pay GetPay(int platform) {
		switch (platform) {
		case PLATFORM_WEIXIN_NATIVE:
			return new WeixinPay();
		default:
			return null;
		}
	}

	/**
	 * 支付的平台编号
	 * 
	 * @param pay
	 * @return 未知的支付返回0
	 */
	public static int GetPayPlatform(Pay pay) {
		if (pay instanceof WeixinPay) {
			return PLATFORM_WEIXIN_NATIVE;
		}
		return 0;
	}

}
