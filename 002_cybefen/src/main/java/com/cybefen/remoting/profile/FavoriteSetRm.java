/*
 * Lets the base ObjectRm serve favorite sets remotely. getObjectOp delegates to getFavoriteSetOp,
 * which builds a FavoriteSetOp from the request's token, client IP, parameters and listener.
 */
package com.cybefen.remoting.profile;

import com.cybefen.profile.FavoriteSetOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public class FavoriteSetRm extends ObjectRm {

	public ObjectOp getObjectOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		return getFavoriteSetOp(tokenCode, clientIp, parameters, listener);
	}
	
	public FavoriteSetOp getFavoriteSetOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		return new FavoriteSetOp(tokenCode, clientIp, parameters, listener);
	}
	
	/**
	 * Every support object name yields null.
	 */
	protected ObjectOp getSupportObjectOp(Host host, String objectName) {
		return null;
	}
}
