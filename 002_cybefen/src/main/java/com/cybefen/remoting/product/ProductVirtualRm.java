/*
 * Serves virtual product requests by creating a new ProductVirtualOp for each call from the
 * request arguments. getObjectOp passes them to getProductVirtualOp, and no support object is
 * supplied.
 */
package com.cybefen.remoting.product;

import com.cybefen.product.ProductVirtualOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public class ProductVirtualRm extends ObjectRm{
	
	protected ObjectOp getObjectOp(String tokenCode,String clientIP,StringHash parameters,MessageListener listener) {
		return getProductVirtualOp(tokenCode,clientIP,parameters,listener);
	}
	/**
	 * A subclass can override this factory to return its own ProductVirtualOp subtype, and
	 * getObjectOp will pick it up without changes.
	 */
	protected ProductVirtualOp getProductVirtualOp(String tokenCode,String clientIP,
			StringHash parameters,MessageListener listener) {

		return new ProductVirtualOp(tokenCode,clientIP,parameters,listener);
	}
	
	@Override
	protected ObjectOp getSupportObjectOp(Host host, String objectName) {
		return null;
	}

}
