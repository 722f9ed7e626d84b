/*
 * Remote endpoint for organization objects: the overridden getObjectOp delegates to
 * getOrganizationOp, which creates a new OrganizationOp for each call from the token, client IP,
 * parameters and listener.
 */
package com.cybefen.remoting.organization;

import com.cybefen.organization.OrganizationOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public class OrganizationRm extends ObjectRm {

	@Override
	protected ObjectOp getObjectOp(String tokenCode, String clientIp, StringHash parameters, MessageListener messageListener) {
        return getOrganizationOp(tokenCode, clientIp, parameters, messageListener);
    }

	protected OrganizationOp getOrganizationOp(String tokenCode, String clientIp, StringHash parameters, MessageListener messageListener) {
		return new OrganizationOp(tokenCode, clientIp, parameters, messageListener);
	}
	
	/**
	 * Any host and object name gives null, so this endpoint supplies no helper operation.
	 */
	@Override
	protected ObjectOp getSupportObjectOp(Host host, String objectName) {
		//Nothing to support!
		return null;
	}
}
