/*
 * Serves order appraisal requests by creating a new OrderAppraisalOp for each call. The token
 * code, client IP, parameters and listener are passed through unchanged, and getSupportObjectOp
 * always returns null.
 */
package com.cybefen.remoting.product;

import com.cybefen.product.OrderAppraisalOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

/**
 * 订单评价数据请求监听
 */
public final class OrderAppraisalRm extends ObjectRm {
	/**
	 * 通过操作码tokenCode、客户端IP、IP、参数实现得到Objectop对象
	 */
	protected ObjectOp getObjectOp(String tokenCode, String clientIP, StringHash parameters, MessageListener listener) {
		return getOrderAppraisalOp(tokenCode, clientIP, parameters, listener);
	}
	/**
	 * The class is final, so no subclass can replace this factory. It is the single place where
	 * the OrderAppraisalOp is built from the request arguments.
	 */
	protected OrderAppraisalOp getOrderAppraisalOp(String tokenCode, String clientIP, StringHash parameters,
			MessageListener listener) {
		return new OrderAppraisalOp(tokenCode, clientIP, parameters, listener);
	}
	/**
	 * support是支持对象，这里为空
	 */
	@Override
	protected ObjectOp getSupportObjectOp(Host host, String objectName) {
		return null;
	}
	
}
