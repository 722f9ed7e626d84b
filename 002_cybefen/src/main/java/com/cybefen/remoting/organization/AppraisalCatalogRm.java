/*
 * Remote endpoint for appraisal catalog objects: the getObjectOp hook answers each call with a new
 * AppraisalCatalogOp built from the caller's token, client IP, parameters and listener, and
 * getSupportObjectOp offers no helper object.
 */
package com.cybefen.remoting.organization;

import com.cybefen.organization.AppraisalCatalogOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public final class AppraisalCatalogRm extends ObjectRm {

	protected ObjectOp getObjectOp(String tokenCode, String clientIp, StringHash parameters, MessageListener messageListener) {
		return getAppraisalCatalogOp(tokenCode, clientIp, parameters, messageListener);
	}

	/**
	 * Passes the four arguments through unchanged. Nothing is checked or added to the parameters
	 * here.
	 */
	protected AppraisalCatalogOp getAppraisalCatalogOp(String tokenCode, String clientIp, StringHash parameters, MessageListener messageListener) {
		return new AppraisalCatalogOp(tokenCode, clientIp, parameters, messageListener);
	}

	/**
	 * Returns null whatever host or object name is given.
	 */
	@Override
	protected ObjectOp getSupportObjectOp(Host host, String objectName) {
		// Nothing to support!
		return null;
	}
}
