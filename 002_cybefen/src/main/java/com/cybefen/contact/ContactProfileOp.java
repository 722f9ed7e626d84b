/*
 * Plugs ContactProfile into the generic contact-object operation. It names the object, names the
 * field that links a profile to its contact, and builds ContactProfile instances from raw
 * StringHash data for the base class.
 */
package com.cybefen.contact;

import net.tekinfo.object.ObjectStructure;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public class ContactProfileOp extends ContactObjectOp
{

	@Override
	public String getObjectName()
	{
		return ContactProfile.OBJECT;
	}

	@Override
	public String getContactField()
	{
		return ContactProfile.FIELD_CONTACT;
	}

	public ContactProfileOp(Host host)
	{
		super(host);
	}

	public ContactProfileOp(String tokenCode, String address, StringHash info, MessageListener listener)
	{
		super(tokenCode, address, info, listener);
	}

	public ObjectStructure getStructure(StringHash array)
	{
		return getContactProfile(array);
	}

	/**
	 * Null input gives null.
	 */
	public ContactProfile getContactProfile(StringHash array)
	{
		ContactProfile contact = null;
		if(array != null)
			contact = new ContactProfile(array);
		return contact;
	}

}
