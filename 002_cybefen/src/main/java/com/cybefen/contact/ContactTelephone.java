/*
 * Represents one telephone number of a contact, maps it to and from a StringHash, and formats it
 * for display. getPhone builds the shown string from the international code, area code and number,
 * depending on the phone type. Two static GetTelephone overloads load either one record by id or a
 * page of a contact's numbers.
 */
package com.cybefen.contact;

import net.tekinfo.database.Condition;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public final class ContactTelephone extends ContactObject
{
	public static final String OBJECT = "ContactTelephone";

	public static final String FIELD_ID = "telephone_id";
	public static final String FIELD_CODE = "telephone_code";
	public static final String FIELD_NAME = "telephone_name";
	public static final String FIELD_NUMBER = "telephone_number";
	public static final String FIELD_AREACODE = "telephone_areacode";
	public static final String FIELD_INTERCODE = "telephone_intercode";
	public static final String FIELD_TYPE = "telephone_type";
	/**
	 * Values of FIELD_TYPE; only TYPE_MOBILE changes behaviour in getPhone.
	 */
	public static final int TYPE_NORMAL = 0;	//-- 固定电话
	public static final int TYPE_MOBILE = 1;	//-- 移动电话
	public static final int TYPE_FAX = 2;		//-- 传真

	public static final String FIELD_CONTACT = "telephone_contact";
	/**
	 * Not read by setInfo or written by getInfo; ContactTelephoneOp fills it from getPhone.
	 */
	public static final String FIELD_PHONE = "telephone_phone";

	private String areacode;
	private String intercode;
	private String number;
	private int type;

	public ContactTelephone()
	{

	}

	public ContactTelephone(StringHash array)
	{
		super(array);
	}

	//-- Override Methods
	@Override
	public void setInfo(StringHash array)
	{
		super.setInfo(array);
		if(array == null)
			return;
		setNumber(array.get(FIELD_NUMBER));
		setAreaCode(array.get(FIELD_AREACODE));
		setInterCode(array.get(FIELD_INTERCODE));
		setType(DataUtility.StringToInt(array.get(FIELD_TYPE)));
		setContactId(DataUtility.StringToLong(array.get(FIELD_CONTACT)));
	}

	@Override
	public StringHash getInfo()
	{
		// Unlike ContactProfile, a null map from the parent is returned as is, with no telephone
		// fields added.
		StringHash array = super.getInfo();
		if(array != null)
		{
			array.put(FIELD_NUMBER, getNumber());
			array.put(FIELD_AREACODE, getAreaCode());
			array.put(FIELD_INTERCODE, getInterCode());
			array.put(FIELD_TYPE, getType());
			array.put(FIELD_CONTACT, getContactId());
		}
		return array;
	}

	//-- ContactTelephone Specific Methods
	public String getAreaCode()
	{
		return areacode;
	}
	public void setAreaCode(String areacode)
	{
		this.areacode = areacode;
	}
	public String getInterCode()
	{
		return intercode;
	}
	public void setInterCode(String intercode)
	{
		this.intercode = intercode;
	}
	public int getType()
	{
		return type;
	}
	public void setType(int type)
	{
		this.type = type;
	}
	public String getNumber()
	{
		return number;
	}
	public void setNumber(String number)
	{
		this.number = number;
	}
	/**
	 * Output order is international code, then area code, then number. Code 86 or +86 is left out;
	 * any other code is wrapped as "(+code)". Mobile numbers skip the area code. Example:
	 * intercode "1", type 0, area "010", number "12345678" gives "(+1)" then parseInt("010") = 10,
	 * so "010-", then "(+1)010-12345678".
	 */
	public String getPhone()
	{
		StringBuilder phone = new StringBuilder();
		String inter = getInterCode();
		if(inter != null && !inter.isEmpty() && !inter.equals("86") && !inter.equals("+86"))
		{
			phone.append("(");
			if(!inter.startsWith("+"))
				phone.append("+");
			phone.append(inter);
			phone.append(")");
		}
		if(getType() != TYPE_MOBILE)
		{
			String area = getAreaCode();
			if(area != null && !area.isEmpty())
			{
				String code;
				try
				{
					// Leading zeros are dropped so that exactly one "0" is added below, whether
					// the area code is stored as "010" or as 10.
					code = String.valueOf(Integer.parseInt(area));
				}
				catch(NumberFormatException e)
				{
					// Fallback for non-numeric text: non-digits are removed and leading zeros
					// stripped, keeping one digit; "(010)" becomes "010", then "10".
					code = area.replaceAll("\\D", "").replaceFirst("^0+(?=\\d)", "");
				}
				// An area code with no digits gives an empty code and adds nothing.
				if(!code.isEmpty())
					phone.append("0").append(code).append("-");
			}
		}
		String tel = getNumber();
		if(tel != null && !tel.isEmpty())
			phone.append(tel);
		return phone.toString();
	}

	@Override
	public String getObjectName()
	{
		return OBJECT;
	}

	public static ContactTelephone GetTelephone(Host host, long id)
	{
		ContactTelephone telephone = null;
		if(host != null && id != 0)
		{
			TObject tobject = host.getObject(OBJECT);
			if(tobject != null)
			{
				StringHash info = host.getInfo(tobject, id);
				if(info != null)
				{
					telephone = new ContactTelephone(info);
				}
			}
		}
		return telephone;
	}

	/**
	 * Skip and count pass straight to the Condition. When nothing matches the result is null
	 * rather than an empty array, and null rows leave null slots.
	 */
	public static ContactTelephone[] GetTelephone(Host host, long contactId, int skip, int count)
	{
		if(host == null || contactId == 0)
			return null;
		TObject tobject = host.getObject(OBJECT);
		if(tobject == null)
			return null;
		Condition condition = new Condition();
		condition.add(FIELD_CONTACT, contactId);
		condition.setSkip(skip);
		condition.setCount(count);
		ContactTelephone tels[] = null;
		Object[] obs = host.search(tobject, condition);
		if(obs != null && obs.length > 0)
		{
			int length = obs.length;
			tels = new ContactTelephone[length];
			for(int i = 0; i < length; i ++)
			{
				if(obs[i] != null)
					tels[i] = new ContactTelephone((StringHash)obs[i]);
			}
		}
		return tels;
	}
}
