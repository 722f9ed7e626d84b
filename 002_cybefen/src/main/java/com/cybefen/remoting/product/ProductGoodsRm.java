/*
 * Serves product goods requests by creating a new ProductGoodsOp for each call from the request
 * arguments. getObjectOp passes them to getProductGoodsOp, and no support object is supplied.
 */
package com.cybefen.remoting.product;

import com.cybefen.product.ProductGoodsOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public class ProductGoodsRm extends ObjectRm{
	
	protected ObjectOp getObjectOp(String tokenCode,String clientIP,StringHash parameters,MessageListener listener) {
		return getProductGoodsOp(tokenCode,clientIP,parameters,listener);
	}
	/**
	 * A subclass can override this factory to return its own ProductGoodsOp subtype, and
	 * getObjectOp will pick it up without changes.
	 */
	protected ProductGoodsOp getProductGoodsOp(String tokenCode,String clientIP,
			StringHash parameters,MessageListener listener) {
		
		return new ProductGoodsOp(tokenCode, clientIP, parameters, listener);
	}
	
	@Override
	protected ObjectOp getSupportObjectOp(Host host, String objectName) {
		return null;
	}

}
