/*
 * This final class lets the base ObjectRm serve partner records remotely. It supplies a PartnerOp
 * built from each request's token code, client IP, parameters and listener.
 */
package com.cybefen.remoting.space;

import com.cybefen.space.PartnerOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public final class PartnerRm extends ObjectRm {
	
	protected ObjectOp getObjectOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		return getPartnerOp(tokenCode, clientIp, parameters, listener);
	}
	
	protected PartnerOp getPartnerOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		return (new PartnerOp(tokenCode, clientIp, parameters, listener));		
	}
	
	/**
	 * Every support object name yields null.
	 */
	protected ObjectOp getSupportObjectOp(Host host, String objectName) {
		return null;
	}

}
