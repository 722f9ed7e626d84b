/*
 * Lets the base ObjectRm serve interaction records remotely. getObjectOp delegates to
 * getInteractionOp, which builds an InteractionOp from the request's token, client IP, parameters
 * and listener.
 */
package com.cybefen.remoting.profile;

import com.cybefen.profile.InteractionOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public class InteractionRm extends ObjectRm {
	
	public ObjectOp getObjectOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		return getInteractionOp(tokenCode, clientIp, parameters, listener);
	}
	
	public InteractionOp getInteractionOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		return new InteractionOp(tokenCode, clientIp, parameters, listener);
	}
	
	/**
	 * Every support object name yields null.
	 */
	protected ObjectOp getSupportObjectOp(Host host, String objectName) {
		return null;
	}
}
