/*
 * Serves product service requests by creating a new ProductServiceOp for each call from the
 * request arguments. getObjectOp passes them to getProductServiceOp, and no support object is
 * supplied.
 */
package com.cybefen.remoting.product;

import com.cybefen.product.ProductServiceOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public class ProductServiceRm extends ObjectRm {
	@Override
	protected ObjectOp getObjectOp(String tokenCode,String clientIP,StringHash parameters,MessageListener listener) {
		return getProductServiceOp(tokenCode,clientIP,parameters,listener);
	}
	/**
	 * A subclass can override this factory to return its own ProductServiceOp subtype, and
	 * getObjectOp will pick it up without changes.
	 */
	protected ProductServiceOp getProductServiceOp(String tokenCode,String clientIP,
			StringHash parameters,MessageListener listener) {

		return new ProductServiceOp(tokenCode,clientIP,parameters,listener);
	}
	@Override
	protected ObjectOp getSupportObjectOp(Host host, String objectName) {
		return null;
	}
}
