/*
 * Ties ContactTelephone into the generic contact-object operation and adjusts its data in both
 * directions. Before a save, checkInfo clears the codes for mobile numbers and turns the area code
 * into an integer. When fields are built, a requested telephone_phone unit gets the formatted
 * number from getPhone.
 */
package com.cybefen.contact;

import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.object.Unit;
import net.tekinfo.remoting.Field;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public class ContactTelephoneOp extends ContactObjectOp
{
	@Override
	public String getObjectName()
	{
		return ContactTelephone.OBJECT;
	}

	@Override
	public String getContactField()
	{
		return ContactTelephone.FIELD_CONTACT;
	}

	public ContactTelephoneOp(Host host)
	{
		super(host);
	}

	public ContactTelephoneOp(String tokenCode, String address, StringHash info, MessageListener listener)
	{
		super(tokenCode, address, info, listener);
	}

	@Override
	protected StringHash checkInfo(StringHash originInfo, StringHash checkInfo, boolean add)
	{
		//-- if type is TYPE_MOBILE then clear intercode and areacode
		int type = DataUtility.StringToInt(getInfoValue(ContactTelephone.FIELD_TYPE, checkInfo, new StringHash[]{originInfo}));
		// Only keys already present in the incoming data are blanked, so a mobile update that
		// omits them leaves stored codes as they are.
		if(type == ContactTelephone.TYPE_MOBILE)
		{
			if(checkInfo.containsKey(ContactTelephone.FIELD_INTERCODE))
				checkInfo.put(ContactTelephone.FIELD_INTERCODE, "");
			if(checkInfo.containsKey(ContactTelephone.FIELD_AREACODE))
				checkInfo.put(ContactTelephone.FIELD_AREACODE, "");
		}
		//-- convert String of areacode to int
		String areaCode = getInfoValue(ContactTelephone.FIELD_AREACODE, checkInfo, new StringHash[]{originInfo});
		// After a mobile clear the area code is "" and the parse is skipped; a non-numeric value
		// makes Integer.parseInt throw NumberFormatException.
		if(areaCode != null && !areaCode.isEmpty())
		{
			// Stored as a number, so "010" becomes 10; getPhone puts the leading 0 back.
			int ac = Integer.parseInt(areaCode);
			checkInfo.put(ContactTelephone.FIELD_AREACODE, ac);
		}

		return super.checkInfo(originInfo, checkInfo, add);
	}

	public ObjectStructure getStructure(StringHash array)
	{
		return getTelephone(array);
	}

	public ContactTelephone getTelephone(StringHash array)
	{
		if(array != null)
			return new ContactTelephone(array);
		return null;
	}

	@Override
	public Field[] getFields(TObject tobject, StringHash info, Unit[] units, boolean pure)
	{
		if(units != null && units.length > 0)
		{
			// The formatted number is written into info, in place, before the base class builds
			// fields, so the telephone_phone unit has a value to read.
			for(Unit unit : units)
			{
				if(unit != null)
				{
					String fieldName = unit.getName();
					if(fieldName != null && fieldName.equals(ContactTelephone.FIELD_PHONE))
					{
						ContactTelephone telephone = new ContactTelephone(info);
						info.put(ContactTelephone.FIELD_PHONE, telephone.getPhone());
					}
				}
			}
		}
		return super.getFields(tobject, info, units, pure);
	}
}
