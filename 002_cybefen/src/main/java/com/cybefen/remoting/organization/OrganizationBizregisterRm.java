/*
 * Remote endpoint for OrganizationBizregister objects: getObjectOp delegates to a public factory
 * that creates a new OrganizationBizregisterOp for each call, and no support object is offered.
 */
package com.cybefen.remoting.organization;

import com.cybefen.organization.OrganizationBizregisterOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public class OrganizationBizregisterRm extends ObjectRm {

	protected ObjectOp getObjectOp(String tokenCode, String clientIp, StringHash parameters, MessageListener messageListener) {
		return getOrganizationBizregisterOp(tokenCode, clientIp, parameters, messageListener);
	}

	/**
	 * Public, unlike the protected getObjectOp, so other classes can obtain an
	 * OrganizationBizregisterOp directly. Each call builds a fresh one from the four arguments.
	 */
	public OrganizationBizregisterOp getOrganizationBizregisterOp(String tokenCode, String clientIp, StringHash parameters, MessageListener messageListener) {
		return new OrganizationBizregisterOp(tokenCode, clientIp, parameters, messageListener);
	}

	@Override
	protected ObjectOp getSupportObjectOp(Host host, String objectName) {
		//Nothing to support!
		return null;
	}
}
