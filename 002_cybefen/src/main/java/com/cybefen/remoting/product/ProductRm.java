/*
 * Serves product requests by creating a new ProductOp for each call from the request arguments.
 * getObjectOp passes them to getProductOp, and getSupportObjectOp always returns null.
 */
package com.cybefen.remoting.product;

import com.cybefen.product.ProductOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public class ProductRm extends ObjectRm{
	
	@Override
	protected ObjectOp getObjectOp(String tokenCode,String clientIP,StringHash parameters,MessageListener listener) {
		return getProductOp(tokenCode,clientIP,parameters,listener);
	}
	/**
	 * A subclass can override this factory to return its own ProductOp subtype, and getObjectOp
	 * will pick it up without changes.
	 */
	protected ProductOp getProductOp(String tokenCode,String clientIP,
			StringHash parameters,MessageListener listener) {

		return new ProductOp(tokenCode,clientIP,parameters,listener);
	}
	@Override
	protected ObjectOp getSupportObjectOp(Host host, String objectName) {
		return null;
	}

}
