/*
 * Remote endpoint for organization component objects: the overridden getObjectOp hands each
 * request's token, client IP, parameters and listener to getComponentOp, which builds a new
 * OrganizationComponentOp.
 */
package com.cybefen.remoting.organization;

import com.cybefen.organization.OrganizationComponentOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public class OrganizationComponentRm extends ObjectRm {

	@Override
	protected ObjectOp getObjectOp(String tokenCode, String clientIp, StringHash parameters, MessageListener messageListener) {
        return getComponentOp(tokenCode, clientIp, parameters, messageListener);
    }

	/**
	 * Null for every host and object name, so no support operation exists.
	 */
	@Override
	protected ObjectOp getSupportObjectOp(Host host, String objectName) {
		//Nothing to support!
		return null;
	}

	protected OrganizationComponentOp getComponentOp(String tokenCode, String clientIp, StringHash parameters, MessageListener messageListener) {
		return new OrganizationComponentOp(tokenCode, clientIp, parameters, messageListener);
	}
}
