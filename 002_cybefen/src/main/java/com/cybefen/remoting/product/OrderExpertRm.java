/*
 * Serves order expert requests by creating a new OrderExpertOp for each call. The token code,
 * client IP, parameters and listener are passed through unchanged, and getSupportObjectOp always
 * returns null.
 */
package com.cybefen.remoting.product;

import com.cybefen.product.OrderExpertOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public final class OrderExpertRm extends ObjectRm {
	/**
	 * 获得orderExpert
	 */
	protected ObjectOp getObjectOp(String tokenCode, String clientIP, StringHash parameters, MessageListener listener) {
		return getOrderExpertOp(tokenCode, clientIP, parameters, listener);
	}
	/**
	 * The class is final, so no subclass can replace this factory. It is the single place where
	 * the OrderExpertOp is built from the request arguments.
	 */
	protected OrderExpertOp getOrderExpertOp(String tokenCode, String clientIP, StringHash parameters,
			MessageListener listener) {
		return new OrderExpertOp(tokenCode, clientIP, parameters, listener);
	}
	/**
	 * support是支持对象，这里为空
	 */
	@Override
	protected ObjectOp getSupportObjectOp(Host host, String objectName) {
		return null;
	}
	
}
