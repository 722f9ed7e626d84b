/*
 * Binds the contact-child operations of ContactObjectOp to email rows. It names ContactEmail as
 * the object and email_contact as the field linking a row to its contact, and wraps rows as
 * ContactEmail.
 */
package com.cybefen.contact;

import net.tekinfo.object.ObjectStructure;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

/**
 * Contact Email Op
 */
public class ContactEmailOp extends ContactObjectOp {

	public ContactEmailOp(Host host) {
		super(host);
	}

	public ContactEmailOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		super(tokenCode, clientIp, parameters, listener);
	}

	/**
	 * @see net.tekinfo.object.ObjectOp#getObjectName()
	 */
	@Override
	public String getObjectName() {
		return ContactEmail.OBJECT;
	}

	/**
	 * @see com.cybefen.contact.ContactObjectOp#getContactField()
	 */
	@Override
	public String getContactField() {
		return ContactEmail.FIELD_CONTACT;
	}

	/**
	 * A null row gives null.
	 */
	public ObjectStructure getStructure(StringHash info) {
		return getEmail(info) ;
	}

	public ContactEmail getEmail(StringHash info) {
		if(info!=null)
			return new ContactEmail(info) ;
		return null ;
	}
}
