/*
 * Remote endpoint for OrganizationTaxregister objects: the overridden getObjectOp relies on a
 * public factory that builds a new OrganizationTaxregisterOp for each call, and no support object
 * is offered.
 */
package com.cybefen.remoting.organization;

import com.cybefen.organization.OrganizationTaxregisterOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public class OrganizationTaxregisterRm extends ObjectRm {

	@Override
	protected ObjectOp getObjectOp(String tokenCode, String clientIp, StringHash parameters, MessageListener messageListener) {
		return getOrganizationTaxregisterOp(tokenCode, clientIp, parameters, messageListener);
	}

	/**
	 * Returns null whatever host or object name is passed.
	 */
	@Override
	protected ObjectOp getSupportObjectOp(Host host, String objectName) {
		//Nothing to support!
		return null;
	}

	/**
	 * Public, unlike getObjectOp, so other classes can get an OrganizationTaxregisterOp directly.
	 * Every call creates a new one.
	 */
	public OrganizationTaxregisterOp getOrganizationTaxregisterOp(String tokenCode, String clientIp, StringHash parameters, MessageListener messageListener) {
		return new OrganizationTaxregisterOp(tokenCode, clientIp, parameters, messageListener);
	}
}
