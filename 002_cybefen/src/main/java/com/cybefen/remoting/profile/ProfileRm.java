/*
 * This final class lets the base ObjectRm serve profiles remotely. It hands over a ProfileOp built
 * from each request's token code, client IP, parameters and listener.
 */
package com.cybefen.remoting.profile;

import com.cybefen.profile.ProfileOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public final class ProfileRm extends ObjectRm {
	
	protected ObjectOp getObjectOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		return getProfileOp(tokenCode, clientIp, parameters, listener);
	}
	
	protected ProfileOp getProfileOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		return (new ProfileOp(tokenCode, clientIp, parameters, listener));		
	}
	
	/**
	 * Every support object name yields null.
	 */
	protected ObjectOp getSupportObjectOp(Host host, String objectName) {
		return null;
	}

}
