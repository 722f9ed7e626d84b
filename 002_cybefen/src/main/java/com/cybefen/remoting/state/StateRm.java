/*
 * Serves states through the code-structure remoting base class. That base class receives a StateOp
 * built from each request's token code, client IP, parameters and listener.
 */
package com.cybefen.remoting.state;

import com.cybefen.state.StateOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.CodeStructureRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public class StateRm extends CodeStructureRm {
	
	public ObjectOp getObjectOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		return getStateOp(tokenCode, clientIp, parameters, listener);
	}
	
	public StateOp getStateOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		return new StateOp(tokenCode, clientIp, parameters, listener);
	}
	
	/**
	 * Every support object name yields null.
	 */
	protected ObjectOp getSupportObjectOp(Host host, String objectName) {
		return null;
	}

}
