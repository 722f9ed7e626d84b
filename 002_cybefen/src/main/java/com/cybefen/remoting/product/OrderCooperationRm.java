/*
 * Serves cooperation order requests by creating a new OrderCooperationOp for each call. The token
 * code, client IP, parameters and listener are passed through unchanged, and getSupportObjectOp
 * always returns null.
 */
package com.cybefen.remoting.product;

import com.cybefen.product.OrderCooperationOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

/**
 * 协作订单数据请求监听
 */
public final class OrderCooperationRm extends ObjectRm{
	
	protected ObjectOp getObjectOp(String tokenCode, String clientIP, StringHash parameters,
			MessageListener listener) {
		return getOrderCooperationOp(tokenCode, clientIP,parameters,listener);
	}
	/**
	 * The class is final, so no subclass can replace this factory. It is the single place where
	 * the OrderCooperationOp is built from the request arguments.
	 */
	protected OrderCooperationOp getOrderCooperationOp(String tokenCode, String clientIP, 
			StringHash parameters, MessageListener listener) {
		return new OrderCooperationOp(tokenCode, clientIP, parameters, listener);
		
	}
	
	/**
	 * 支持对象，这里为空
	 */
	@Override
	protected ObjectOp getSupportObjectOp(Host host, String ObjectName) {
		return null;
		
	}

}
