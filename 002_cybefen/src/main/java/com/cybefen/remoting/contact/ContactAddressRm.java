/*
 * Adapts contact address operations to the remoting base class: getObjectOp delegates to
 * getAddressOp, which builds a new ContactAddressOp on each call from the request's token, client
 * IP, parameter map and listener.
 */
package com.cybefen.remoting.contact;

import com.cybefen.contact.ContactAddressOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public class ContactAddressRm extends ObjectRm {

	@Override
	public ObjectOp getObjectOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		return getAddressOp(tokenCode,clientIp,parameters,listener);
	}
	
	public ContactAddressOp getAddressOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		return new ContactAddressOp(tokenCode,clientIp,parameters,listener);
	}

	@Override
	protected ObjectOp getSupportObjectOp(Host host, String objectName) {
		// No support op is resolved for any host or object name, so address entries expose no
		// helper objects through this class.
		return null;
	}
}
