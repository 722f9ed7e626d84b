/*
 * Lets the base ObjectRm serve favorite records remotely by handing it a FavoriteOp built from
 * each request's token code, client IP, parameters and listener.
 */
package com.cybefen.remoting.profile;

import com.cybefen.profile.FavoriteOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public class FavoriteRm extends ObjectRm {
	
	public ObjectOp getObjectOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		return getFavoriteOp(tokenCode, clientIp, parameters, listener);
	}
	
	public FavoriteOp getFavoriteOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		return new FavoriteOp(tokenCode, clientIp, parameters, listener);
	}
	
	/**
	 * Every support object name yields null.
	 */
	protected ObjectOp getSupportObjectOp(Host host, String objectName) {
		return null;
	}	
}
