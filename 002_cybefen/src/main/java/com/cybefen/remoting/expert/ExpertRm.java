/*
 * Remoting entry point that builds an ExpertOp from the request token, client IP, parameters and
 * listener for the inherited ObjectRm handling, and offers no support op.
 */
package com.cybefen.remoting.expert;

import com.cybefen.expert.ExpertOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public class ExpertRm extends ObjectRm {

	@Override
	protected ObjectOp getObjectOp(String tokenCode, String clientIp,
			StringHash parameters, MessageListener listener) {
		return getExpertOp(tokenCode, clientIp, parameters, listener);
	}

	/**
	 * The factory is protected and overridable, so a subclass can change which op is used.
	 */
	protected ExpertOp getExpertOp(String tokenCode,
			String clientIp, StringHash parameters, MessageListener listener) {
		return new ExpertOp(tokenCode, clientIp, parameters, listener);
	}

	@Override
	protected ObjectOp getSupportObjectOp(Host host, String objectName) {
		return null;
	}

}
