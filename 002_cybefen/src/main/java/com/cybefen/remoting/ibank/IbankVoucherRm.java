/*
 * Serves vouchers remotely by building a new IbankVoucherOp on each call and passing the token,
 * ip, parameters and listener straight through.
 */
package com.cybefen.remoting.ibank;

import com.cybefen.ibank.IbankVoucherOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public final class IbankVoucherRm extends ObjectRm {
	protected ObjectOp getObjectOp(String token,
			String ip,
			StringHash param,
			MessageListener messageListener) {
		return getIbankVoucherOp(token, ip, param, messageListener);
	}
	
	protected IbankVoucherOp getIbankVoucherOp(String token,
			String ip,
			StringHash param,
			MessageListener messageListener) {
		return new IbankVoucherOp(token, ip, param, messageListener);
	}
	
	/**
	 * Returns null whatever the object name, so no supporting op is provided.
	 */
	protected ObjectOp getSupportObjectOp(Host host, String objectName) {
		return null;
	}
}
