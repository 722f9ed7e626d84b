/*
 * Serves product balance requests by creating a new ProductBalanceOp for each call. The request
 * arguments are passed through unchanged, and getSupportObjectOp always returns null.
 */
package com.cybefen.remoting.product;

import com.cybefen.product.ProductBalanceOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public final class ProductBalanceRm extends ObjectRm{
	
	protected ObjectOp getObjectOp(String tokenCode, String clientIP, StringHash parameters,
			MessageListener listener) {
		return getProductBalanceOp(tokenCode, clientIP,parameters,listener);
	}
	/**
	 * The class is final, so no subclass can replace this factory. It is the single place where
	 * the ProductBalanceOp is built from the request arguments.
	 */
	protected ProductBalanceOp getProductBalanceOp(String tokenCode, String clientIP, 
			StringHash parameters, MessageListener listener) {
		return new ProductBalanceOp(tokenCode, clientIP, parameters, listener);
		
	}
	
	/**
	 * 支持对象，这里为空
	 */
	@Override
	protected ObjectOp getSupportObjectOp(Host host, String ObjectName) {
		return null;
		
	}

}
