/*
 * Base for rows that belong to one contact. It keeps the owning contact id, loads the Contact on
 * first use and caches it until the id changes, and derives a row's rights from that contact.
 */
package com.cybefen.contact;

import net.tekinfo.object.ObjectStructure;
import net.tekinfo.system.Host;
import net.tekinfo.system.Right;
import net.tekinfo.system.User;
import net.tekinfo.util.StringHash;

/**
 * Contact Object
 */
public abstract class ContactObject extends ObjectStructure {
	
	private long contactid ;					//id of the owning contact
	private Contact contact ;
	
	public ContactObject() {
	}

	public ContactObject(StringHash info) {
		super(info);
	}

	/**
	 * Takes the contact's rights for the user and also sets bit 0x10 when they allow writing.
	 * Without a contact the result is 0.
	 */
	protected int _getRight(Host host, User user) {
		int right=0 ;
		Contact contact = getContact(host) ;
		if(contact!=null) {
			right=contact._getRight(host, user) ;
			if(Right.IsCanWrite(right))
				right = right | 0x10 ;
		}
		return right;
	}

	/**
	 * @return the contactid
	 */
	public long getContactId() {
		return contactid;
	}

	/**
	 * @param contactid the contactid to set
	 */
	public void setContactId(long contactid) {
		this.contactid = contactid;
		this.contact = null ;
	}

	public Contact getContact(Host host) {
		if(contact==null)
			contact = Contact.GetContact(host, getContactId()) ;
		return contact ;
	}
}
