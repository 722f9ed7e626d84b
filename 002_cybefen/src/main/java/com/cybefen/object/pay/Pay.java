package com.cybefen.object.pay;

import com.cybefen.product.ProductOrder;

import net.tekinfo.system.Host;
import net.tekinfo.util.StringHash;

/**
 * 在线支付：向支付平台下单，取得支付地址
 */
public interface Pay {

	/**
	 * 向支付平台下单
	 * 
	 * @param host
	 * @param order 待支付的订单
	 * @param params 请求参数，以及 pay_name（名称）、pay_order（支付单号）、pay_feeType（币种）、
	 *            pay_fee（金额）、pay_start、pay_end（起止时间，毫秒）、url-root（站点根地址）
	 * @return 成功时 value 含 id（平台的预支付编号）和 url（支付地址），失败时 message 为原因
	 */
	public PayResult order(Host host, ProductOrder order, StringHash params);

}
