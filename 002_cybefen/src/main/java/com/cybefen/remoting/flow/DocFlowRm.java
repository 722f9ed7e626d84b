/*
 * Remoting entry point that builds a DocFlowOp from the request token, client IP, parameters and
 * listener for the inherited ObjectRm handling; getSupportObjectOp returns null.
 */
package com.cybefen.remoting.flow;

import com.cybefen.flow.DocFlowOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public class DocFlowRm extends ObjectRm {

	@Override
	protected ObjectOp getObjectOp(String tokenCode, String clientIp,
			StringHash parameters, MessageListener listener) {
		return getDocFlowOp(tokenCode, clientIp, parameters, listener);
	}

	@Override
	protected ObjectOp getSupportObjectOp(Host host, String objectName) {
		return null;
	}

	/**
	 * A new op is built on each call, and subclasses may override this factory.
	 */
	protected DocFlowOp getDocFlowOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		return new DocFlowOp(tokenCode, clientIp, parameters, listener);
	}
}
