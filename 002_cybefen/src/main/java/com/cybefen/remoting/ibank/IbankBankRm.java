/*
 * Serves bank records remotely by building a fresh IbankBankOp for each request from the token,
 * ip, parameters and listener.
 */
package com.cybefen.remoting.ibank;

import com.cybefen.ibank.IbankBankOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public final class IbankBankRm extends ObjectRm {
	protected ObjectOp getObjectOp(String token,
			String ip,
			StringHash param,
			MessageListener messageListener) {
		return getIbankBankOp(token, ip, param, messageListener);
	}
	
	protected IbankBankOp getIbankBankOp(String token,
			String ip,
			StringHash param,
			MessageListener messageListener) {
		return new IbankBankOp(token, ip, param, messageListener);
	}
	
	/**
	 * Returns null for every object name, so no related object is served through this class.
	 */
	protected ObjectOp getSupportObjectOp(Host host, String objectName) {
		return null;
	}
}
