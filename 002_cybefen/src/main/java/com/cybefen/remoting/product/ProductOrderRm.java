/*
 * Serves product order requests by creating a new ProductOrderOp for each call from the request
 * arguments. getObjectOp passes them to getProductOrderOp, and no support object is supplied.
 */
package com.cybefen.remoting.product;

import com.cybefen.product.ProductOrderOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public class ProductOrderRm extends ObjectRm {
	protected ObjectOp getObjectOp(String tokenCode, String clientIP, StringHash parameters, MessageListener listener) {
		return getProductOrderOp(tokenCode, clientIP, parameters, listener);
	}
	/**
	 * A subclass can override this factory to return its own ProductOrderOp subtype, and
	 * getObjectOp will pick it up without changes.
	 */
	protected ProductOrderOp getProductOrderOp(String tokenCode, String clientIP, StringHash parameters, MessageListener listener) {
		return new ProductOrderOp(tokenCode, clientIP, parameters, listener);
	}
	
	@Override
	protected ObjectOp getSupportObjectOp(Host host, String objectName) {
		return null;
		
	}

}
