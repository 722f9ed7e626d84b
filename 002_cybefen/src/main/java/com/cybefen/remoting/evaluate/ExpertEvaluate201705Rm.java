/*
 * Remoting entry point that hands the inherited ObjectRm request handling an
 * ExpertEvaluate201705Op, built from the caller's token, client IP, parameters and listener. It
 * offers no support op, so getSupportObjectOp returns null for any host and object name.
 */
package com.cybefen.remoting.evaluate;

import com.cybefen.evaluate.ExpertEvaluate201705Op;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public class ExpertEvaluate201705Rm extends ObjectRm {

	@Override
	protected ObjectOp getObjectOp(String tokenCode, String clientIp,
			StringHash parameters, MessageListener listener) {
		return getExpertEvaluate201705Op(tokenCode, clientIp, parameters, listener);
	}

	/**
	 * The class is not final and the factory is protected, so a subclass can override it to supply
	 * a different op.
	 */
	protected ExpertEvaluate201705Op getExpertEvaluate201705Op(String tokenCode,
			String clientIp, StringHash parameters, MessageListener listener) {
		return new ExpertEvaluate201705Op(tokenCode, clientIp, parameters, listener);
	}

	@Override
	protected ObjectOp getSupportObjectOp(Host host, String objectName) {
		return null;
	}

}
