/*
 * Adapts contact instance operations to the remoting base class: getObjectOp delegates to
 * getInstanceOp, which builds a new ContactInstanceOp on each call from the request's token,
 * client IP, parameter map and listener.
 */
package com.cybefen.remoting.contact;

import com.cybefen.contact.ContactInstanceOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public class ContactInstanceRm extends ObjectRm {

	public ContactInstanceRm() {
		super();
	}

	@Override
	public ObjectOp getObjectOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		return getInstanceOp(tokenCode,clientIp,parameters,listener);
	}
	
	public ContactInstanceOp getInstanceOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		return new ContactInstanceOp(tokenCode,clientIp,parameters,listener);
	}
	
	@Override
	protected ObjectOp getSupportObjectOp(Host host, String objectName) {
		// Returns null for every host and object name, so no support op is offered for instance
		// entries through this class.
		return null;
	}
}
