/*
 * This final class lets the base ObjectRm serve space records remotely. It supplies a SpaceOp
 * built from each request's token code, client IP, parameters and listener.
 */
package com.cybefen.remoting.space;

import com.cybefen.space.SpaceOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public final class SpaceRm extends ObjectRm {
	
	protected ObjectOp getObjectOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		return getSpaceOp(tokenCode, clientIp, parameters, listener);
	}
	
	protected SpaceOp getSpaceOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		return (new SpaceOp(tokenCode, clientIp, parameters, listener));		
	}
	
	/**
	 * Every support object name yields null.
	 */
	protected ObjectOp getSupportObjectOp(Host host, String objectName) {
		return null;
	}

}
