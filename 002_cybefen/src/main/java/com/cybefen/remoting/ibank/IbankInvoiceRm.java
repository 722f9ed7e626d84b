/*
 * Serves invoices remotely: getObjectOp delegates to a factory that builds a new IbankInvoiceOp on
 * each call, with the request arguments passed through unchanged.
 */
package com.cybefen.remoting.ibank;

import com.cybefen.ibank.IbankInvoiceOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public final class IbankInvoiceRm extends ObjectRm {
	protected ObjectOp getObjectOp(String token,
			String ip,
			StringHash param,
			MessageListener messageListener) {
		return getIbankInvoiceOp(token, ip, param, messageListener);
	}
	
	protected IbankInvoiceOp getIbankInvoiceOp(String token,
			String ip,
			StringHash param,
			MessageListener messageListener) {
		return new IbankInvoiceOp(token, ip, param, messageListener);
	}
	
	/**
	 * Always null, so requests for related objects get no op here.
	 */
	protected ObjectOp getSupportObjectOp(Host host, String objectName) {
		return null;
	}
}
