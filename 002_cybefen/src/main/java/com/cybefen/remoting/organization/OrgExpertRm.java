/*
 * Remote endpoint for OrgExpert objects: the overridden getObjectOp delegates to getOrgExpertOp,
 * which builds a new OrgExpertOp for each call from the request's token, client IP, parameters and
 * listener.
 */
package com.cybefen.remoting.organization;

import com.cybefen.organization.OrgExpertOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public final class OrgExpertRm extends ObjectRm {

	@Override
	protected ObjectOp getObjectOp(String tokenCode, String clientIp, StringHash parameters, MessageListener messageListener) {
		return getOrgExpertOp(tokenCode, clientIp, parameters, messageListener);
	}

	protected OrgExpertOp getOrgExpertOp(String tokenCode, String clientIp, StringHash parameters, MessageListener messageListener) {
		return new OrgExpertOp(tokenCode, clientIp, parameters, messageListener);
	}

	/**
	 * Null is returned for every host and object name, so no support operation is ever provided.
	 */
	@Override
	protected ObjectOp getSupportObjectOp(Host host, String objectName) {
		//Nothing to support!
		return null;
	}
}
