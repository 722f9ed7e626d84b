/*
 * Base for operations on rows that belong to one contact. It works out which contact is meant,
 * writes it into new rows, limits searches to it and derives rights from it. Subclasses supply the
 * linking field through getContactField; the contact id and Contact are resolved lazily and
 * cached.
 */
package com.cybefen.contact;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.Right;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/**
 * Contact Object Op
 */
public abstract class ContactObjectOp extends ObjectOp {

	private long contactId ;
	private Contact contact ;
	
	public ContactObjectOp(Host host) {
		super(host);
	}

	public ContactObjectOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		super(tokenCode, clientIp, parameters, listener);
	}

	/**
	 * Read on the contact sets bit 1 and write sets bit 4; with no contact the result is 0.
	 */
	protected int _getRight() {
		int right=0 ;
		Contact contact=getContact() ; 
		if(contact!=null) {
			int r = contact.getRight(getHost()) ;
			if(Right.IsCanRead(r))
				right |= 1 ;
			if(Right.IsCanWrite(r))
				right |= 4 ;
		}
		return right;
	}
	
	/**
	 * @see net.tekinfo.object.ObjectOp#getInitInfo()
	 */
	@Override
	public StringHash getInitInfo() {
		StringHash initInfo = super.getInitInfo() ;
		if(initInfo!=null) {
			initInfo.put(getContactField(), getContactId()) ;
		}
		return initInfo;
	}

	/**
	 * @see net.tekinfo.object.ObjectOp#getObjectCondition(net.tekinfo.object.TObject, net.tekinfo.util.StringHash)
	 */
	@Override
	public Condition getObjectCondition(TObject tobject, StringHash para) {
		Condition condition = super.getObjectCondition(tobject, para) ;
		if(condition!=null) {
			User user=getUser() ;
			// Searches stay on the current contact unless the user is a normal user in the auditor
			// role. Such a user sees every contact's rows when no contact id is known.
			if(user==null || !user.isNormalUser(getHost()) || !user.isAuditorRole()) {
				condition.add(getContactField(), getContactId()) ;
			} else {
				long contactId = getContactId() ;
				if(contactId!=0)
					condition.add(getContactField(), getContactId()) ;
			}
		}
		return condition;
	}

	public abstract String getContactField() ;
	
	/**
	 * Reads the edited row's contact field when an object id is set, else the contact_id
	 * parameter. Only a non-zero result is cached, so 0 is looked up again on each call.
	 */
	public long getContactId() {
		if(contactId==0) {
			long objectId=getObjectId() ;
			if(objectId!=0) {
				StringHash info=getObjectInfo() ;
				if(info!=null)
					contactId=DataUtility.StringToLong(info.get(getContactField())) ;
			} else {
				contactId = DataUtility.StringToLong(getParameterValue("contact_id")) ; //$NON-NLS-1$
			}
		}
		return contactId;
	}
	
	public Contact getContact() {
		if(contact==null)
			contact = Contact.GetContact(getHost(), getContactId()) ;
		return contact ;
	}

}
