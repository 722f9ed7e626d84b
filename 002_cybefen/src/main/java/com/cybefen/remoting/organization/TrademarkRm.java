/*
 * Remote endpoint for trademark objects: getObjectOp answers each call with a new TrademarkOp made
 * from the request's token, client IP, parameters and listener, and no support object is provided.
 */
package com.cybefen.remoting.organization;

import com.cybefen.organization.TrademarkOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public class TrademarkRm extends ObjectRm {

	protected ObjectOp getObjectOp(String tokenCode, String clientIp, StringHash parameters, MessageListener messageListener) {
		return getTrademarkOp(tokenCode, clientIp, parameters, messageListener);
	}

	/**
	 * Forwards the four arguments as they are, creating a fresh operation each time.
	 */
	protected TrademarkOp getTrademarkOp(String tokenCode, String clientIp, StringHash parameters, MessageListener messageListener) {
		return new TrademarkOp(tokenCode, clientIp, parameters, messageListener);
	}

	/**
	 * Returns null for every host and object name.
	 */
	@Override
	protected ObjectOp getSupportObjectOp(Host host, String objectName) {
		//Nothing to support!
		return null;
	}
}
