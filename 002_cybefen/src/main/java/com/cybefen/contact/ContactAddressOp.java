/*
 * Provides the operation layer for ContactAddress records on top of ContactObjectOp. It names the
 * object and its contact field, builds addresses from StringHash input, and narrows create rights.
 */
package com.cybefen.contact;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.Right;
import net.tekinfo.util.StringHash;

public class ContactAddressOp extends ContactObjectOp {

	public ContactAddressOp(Host host) {
		super(host);
	}

	public ContactAddressOp(String tokenCode, String clientIp,
			StringHash parameters, MessageListener listener) {
		super(tokenCode, clientIp, parameters, listener);
	}

	@Override
	protected int _getRight() {
		int right = super._getRight();
		// When creating is allowed and the contact's id equals its link id, counts the addresses
		// already stored for that contact. If any exist, bits 0x14 are cleared; for example 0x1e
		// becomes 0x0a.
		if(Right.IsCanCreate(right)) {
			Contact contact = this.getContact();
			if(contact != null && contact.getId() == contact.getLinkObjectId()) {
				Condition condition = new Condition();
				condition.add(ContactAddress.FIELD_CONTACT, contact.getId());
				int total = this.getHost().getTotalRecords(this.getObject(), condition);
				if(total > 0) {
					right &= ~0x14; //已有地址时不可再创建
				}
			}
		}
		return right;
	}

	@Override
	public String getObjectName() {
		return ContactAddress.OBJECT;
	}

	@Override
	public String getContactField() {
		return ContactAddress.FIELD_CONTACT;
	}

	/**
	 * Delegates to getAddress, which returns null for a null info.
	 */
	public ObjectStructure getStructure(StringHash info) {
		return this.getAddress(info);
	}

	public ContactAddress getAddress(StringHash info) {
		if(info != null) {
			return new ContactAddress(info);
		}
		return null;
	}
}
