/*
 * Links the generic remoting layer to currency data: getObjectOp forwards to a factory that builds
 * a new IbankCurrencyOp on each call.
 */
package com.cybefen.remoting.ibank;

import com.cybefen.ibank.IbankCurrencyOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public final class IbankCurrencyRm extends ObjectRm {
	protected ObjectOp getObjectOp(String token,
			String ip,
			StringHash param,
			MessageListener messageListener) {
		return getIbankCurrencyOp(token, ip, param, messageListener);
	}
	
	protected IbankCurrencyOp getIbankCurrencyOp(String token,
			String ip,
			StringHash param,
			MessageListener messageListener) {
		return new IbankCurrencyOp(token, ip, param, messageListener);
	}
	
	/**
	 * No support op exists for any object name.
	 */
	protected ObjectOp getSupportObjectOp(Host host, String objectName) {
		return null;
	}
}
