/*
 * Remoting entry point that builds a FlowStepOp from the request token, client IP, parameters and
 * listener for the inherited ObjectRm handling; no support op is offered.
 */
package com.cybefen.remoting.flow;

import com.cybefen.flow.FlowStepOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public class FlowStepRm extends ObjectRm {

	@Override
	protected ObjectOp getObjectOp(String tokenCode, String clientIp,
			StringHash parameters, MessageListener listener) {
		return getFlowStepOp(tokenCode, clientIp, parameters, listener);
	}

	/**
	 * A new op is created for each call, and subclasses may override this factory.
	 */
	protected FlowStepOp getFlowStepOp(String tokenCode,
			String clientIp, StringHash parameters, MessageListener listener) {
		return new FlowStepOp(tokenCode, clientIp, parameters, listener);
	}

	@Override
	protected ObjectOp getSupportObjectOp(Host host, String objectName) {
		return null;
	}

}
