/*
 * Adapts contact URL operations to the remoting base class: getObjectOp delegates to getHostURLOp,
 * which builds a new ContactUrlOp on each call from the request's token, client IP, parameter map
 * and listener.
 */
package com.cybefen.remoting.contact;

import com.cybefen.contact.ContactUrlOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public class ContactUrlRm extends ObjectRm {

	@Override
	public ObjectOp getObjectOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		return getHostURLOp(tokenCode,clientIp,parameters,listener);
	}
	
	public ContactUrlOp getHostURLOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		return new ContactUrlOp(tokenCode,clientIp,parameters,listener);
	}

	@Override
	protected ObjectOp getSupportObjectOp(Host host, String objectName) {
		// Returns null for every host and object name, so URL entries expose no support op.
		return null;
	}
}
