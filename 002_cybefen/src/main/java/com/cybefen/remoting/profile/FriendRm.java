/*
 * Lets the base ObjectRm serve friend records remotely by handing it a FriendOp built from each
 * request's token code, client IP, parameters and listener.
 */
package com.cybefen.remoting.profile;

import com.cybefen.profile.FriendOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public class FriendRm extends ObjectRm {

	public ObjectOp getObjectOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		return getFriendOp(tokenCode, clientIp, parameters, listener);
	}
	
	public FriendOp getFriendOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		return new FriendOp(tokenCode, clientIp, parameters, listener);
	}
	
	/**
	 * Every support object name yields null.
	 */
	protected ObjectOp getSupportObjectOp(Host host, String objectName) {
		return null;
	}	
}
