/*
 * Serves VAT qualification records remotely: each op request creates a new VATQualificationOp from
 * the caller's token, ip, parameters and message listener.
 */
package com.cybefen.remoting.ibank;

import com.cybefen.ibank.VATQualificationOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public final class VATQualificationRm extends ObjectRm {
	protected ObjectOp getObjectOp(String token,
			String ip,
			StringHash param,
			MessageListener messageListener) {
		return getVATQualificationOp(token, ip, param, messageListener);
	}
	
	protected VATQualificationOp getVATQualificationOp(String token,
			String ip,
			StringHash param,
			MessageListener messageListener) {
		return new VATQualificationOp(token, ip, param, messageListener);
	}
	
	/**
	 * No supporting op is returned for any object name.
	 */
	protected ObjectOp getSupportObjectOp(Host host, String objectName) {
		return null;
	}
}
