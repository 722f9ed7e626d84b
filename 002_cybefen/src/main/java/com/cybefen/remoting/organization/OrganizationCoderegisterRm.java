/*
 * Remote endpoint for OrganizationCoderegister objects: getObjectOp delegates to a public factory
 * that returns a new OrganizationCoderegisterOp for each call, and getSupportObjectOp yields
 * nothing.
 */
package com.cybefen.remoting.organization;

import com.cybefen.organization.OrganizationCoderegisterOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public class OrganizationCoderegisterRm extends ObjectRm {

	protected ObjectOp getObjectOp(String tokenCode, String clientIp, StringHash parameters, MessageListener messageListener) {
		return getOrganizationCoderegisterOp(tokenCode, clientIp, parameters, messageListener);
	}

	/**
	 * Returns null for any host and object name.
	 */
	@Override
	protected ObjectOp getSupportObjectOp(Host host, String objectName) {
		//Nothing to support!
		return null;
	}

	/**
	 * Public, so callers outside the class hierarchy can create an OrganizationCoderegisterOp. The
	 * four arguments go to the constructor unchanged.
	 */
	public OrganizationCoderegisterOp getOrganizationCoderegisterOp(String tokenCode, String clientIp, StringHash parameters, MessageListener messageListener) {
		return new OrganizationCoderegisterOp(tokenCode, clientIp, parameters, messageListener);
	}

}
