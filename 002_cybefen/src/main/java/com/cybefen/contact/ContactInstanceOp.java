/*
 * Binds the contact-child operations of ContactObjectOp to instance rows. It names ContactInstance
 * as the object and instance_contact as the linking field, and wraps rows as ContactInstance.
 */
package com.cybefen.contact;

import net.tekinfo.object.ObjectStructure;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

/**
 * Contact Instance Op
 */
public class ContactInstanceOp extends ContactObjectOp {

	public ContactInstanceOp(Host host) {
		super(host);
	}

	public ContactInstanceOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		super(tokenCode, clientIp, parameters, listener);
	}

	/**
	 * @see net.tekinfo.object.ObjectOp#getObjectName()
	 */
	@Override
	public String getObjectName() {
		return ContactInstance.OBJECT;
	}

	/**
	 * @see com.cybefen.contact.ContactObjectOp#getContactField()
	 */
	@Override
	public String getContactField() {
		return ContactInstance.FIELD_CONTACT;
	}

	public ObjectStructure getStructure(StringHash info) {
		return getInstance(info) ;
	}

	/**
	 * A null row gives null.
	 */
	public ContactInstance getInstance(StringHash info) {
		if(info!=null)
			return new ContactInstance(info) ;
		return null ;
	}
}
