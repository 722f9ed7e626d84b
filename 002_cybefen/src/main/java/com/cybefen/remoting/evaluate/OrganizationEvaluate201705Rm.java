/*
 * Remoting entry point that creates an OrganizationEvaluate201705Op from the caller's token,
 * client IP, parameters and listener, and hands it to the inherited ObjectRm request handling.
 */
package com.cybefen.remoting.evaluate;

import com.cybefen.evaluate.OrganizationEvaluate201705Op;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public final class OrganizationEvaluate201705Rm extends ObjectRm {

	@Override
	protected ObjectOp getObjectOp(String tokenCode, String clientIp,
			StringHash parameters, MessageListener listener) {
		return getOrganizationEvaluate201705Op(tokenCode, clientIp, parameters, listener);
	}

	/**
	 * The class is final, so this factory has only one implementation and is called only through
	 * getObjectOp.
	 */
	protected OrganizationEvaluate201705Op getOrganizationEvaluate201705Op(String tokenCode,
			String clientIp, StringHash parameters, MessageListener listener) {
		return new OrganizationEvaluate201705Op(tokenCode, clientIp, parameters, listener);
	}

	@Override
	protected ObjectOp getSupportObjectOp(Host host, String objectName) {
		// No support op is provided, for any host or object name.
		return null;
	}

}
