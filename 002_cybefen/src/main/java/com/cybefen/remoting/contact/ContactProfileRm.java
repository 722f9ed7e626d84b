/*
 * Adapts contact profile operations to the remoting base class: getObjectOp delegates to
 * getContactProfileOp, which builds a new ContactProfileOp on each call from the request's token,
 * client IP, parameter map and listener.
 */
package com.cybefen.remoting.contact;

import com.cybefen.contact.ContactProfileOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public class ContactProfileRm extends ObjectRm {

	@Override
	public ObjectOp getObjectOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		return getContactProfileOp(tokenCode,clientIp,parameters,listener);
	}
	
	public ContactProfileOp getContactProfileOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		return new ContactProfileOp(tokenCode,clientIp,parameters,listener);
	}

	@Override
	protected ObjectOp getSupportObjectOp(Host host, String objectName) {
		// No support op is resolved for any host or object name, so profiles expose no helper
		// objects here.
		return null;
	}
}
