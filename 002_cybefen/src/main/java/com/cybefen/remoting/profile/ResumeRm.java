/*
 * This final class lets the base ObjectRm serve resumes remotely. It supplies a ResumeOp built
 * from each request's token code, client IP, parameters and listener.
 */
package com.cybefen.remoting.profile;

import com.cybefen.profile.ResumeOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public final class ResumeRm extends ObjectRm {
	
	protected ObjectOp getObjectOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		return getResumeOp(tokenCode, clientIp, parameters, listener);
	}
	
	protected ResumeOp getResumeOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		return (new ResumeOp(tokenCode, clientIp, parameters, listener));		
	}
	
	/**
	 * Every support object name yields null.
	 */
	protected ObjectOp getSupportObjectOp(Host host, String objectName) {
		return null;
	}

}
