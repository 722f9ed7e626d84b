/*
 * Serves districts through the code-structure remoting base class. That base class receives a
 * DistrictOp built from each request's token code, client IP, parameters and listener.
 */
package com.cybefen.remoting.state;

import com.cybefen.state.DistrictOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.CodeStructureRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public class DistrictRm extends CodeStructureRm {
	
	public ObjectOp getObjectOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		return getDistrictOp(tokenCode, clientIp, parameters, listener);
	}
	
	public DistrictOp getDistrictOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		return new DistrictOp(tokenCode, clientIp, parameters, listener);
	}
	
	/**
	 * Every support object name yields null.
	 */
	protected ObjectOp getSupportObjectOp(Host host, String objectName) {
		return null;
	}

}
