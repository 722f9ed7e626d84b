/*
 * Adapts contact email operations to the remoting base class: getObjectOp delegates to getEmailOp,
 * which builds a new ContactEmailOp on each call from the request's token, client IP, parameter
 * map and listener.
 */
package com.cybefen.remoting.contact;

import com.cybefen.contact.ContactEmailOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public class ContactEmailRm extends ObjectRm {

	@Override
	public ObjectOp getObjectOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		return getEmailOp(tokenCode,clientIp,parameters,listener);
	}
	
	public ContactEmailOp getEmailOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		return new ContactEmailOp(tokenCode,clientIp,parameters,listener);
	}

	@Override
	protected ObjectOp getSupportObjectOp(Host host, String objectName) {
		// No support op is resolved for any host or object name, so email entries offer no helper
		// objects here.
		return null;
	}
}
