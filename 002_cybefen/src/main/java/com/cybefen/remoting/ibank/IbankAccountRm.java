/*
 * Serves bank accounts remotely: each op request builds a new IbankAccountOp from the caller's
 * token, ip, parameters and message listener.
 */
package com.cybefen.remoting.ibank;

import com.cybefen.ibank.IbankAccountOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public final class IbankAccountRm extends ObjectRm {
	protected ObjectOp getObjectOp(String token,
			String ip,
			StringHash param,
			MessageListener messageListener) {
		return getIbankAccountOp(token, ip, param, messageListener);
	}
	
	protected IbankAccountOp getIbankAccountOp(String token,
			String ip,
			StringHash param,
			MessageListener messageListener) {
		return new IbankAccountOp(token, ip, param, messageListener);
	}
	
	/**
	 * No supporting op is offered for any object name.
	 */
	protected ObjectOp getSupportObjectOp(Host host, String objectName) {
		return null;
	}
}
