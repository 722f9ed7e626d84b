/*
 * Adapts the generic ObjectRm remoting base to content classes. Whenever the base needs its
 * working op, it supplies a ContentClassOp built from the caller's token, client address,
 * parameters and listener, and it offers no support ops.
 */
package com.cybefen.remoting.subject;

import com.cybefen.subject.ContentClassOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public class ContentClassRm extends ObjectRm {

	public ContentClassRm() {
		super();
	}

	protected ObjectOp getObjectOp(final String tokenCode, final String clientIp,
			   final StringHash parameters, final MessageListener listener) {
		return getContentClassOp(tokenCode, clientIp, parameters, listener);
	}

	/**
	 * Returns null for every name, so no related object type is served alongside content classes.
	 */
	protected ObjectOp getSupportObjectOp(final Host host, final String objectName) {
		return null;
	}
	
	protected ContentClassOp getContentClassOp(final String tokenCode, final String clientIp,
			   final StringHash parameters, final MessageListener listener) {
		return new ContentClassOp(tokenCode, clientIp, parameters, listener);
	}
	
}
