/*
 * Holds a contact profile record, made of personal and work details plus the id of its contact,
 * and converts it to and from a StringHash keyed by the FIELD_ constants. setInfo reads each
 * field, parsing numeric ones through DataUtility, and getInfo writes them back under the same
 * keys, so a new field needs a matching line in both. GetProfile loads one record by id from the
 * host's ContactProfile object.
 */
package com.cybefen.contact;

import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/**
 * 联系人所有对象类
 *
 */
public final class ContactProfile extends ContactObject
{
	/**
	 * Object name the host resolves in GetProfile; also returned by getObjectName.
	 */
	public static final String OBJECT = "ContactProfile";

	public static final String FIELD_ID = "contact_profile_id";
	public static final String FIELD_CODE = "contact_profile_code";
	public static final String FIELD_NAME = "contact_profile_name";
	/**
	 * 联系人性别
	 */
	public static final String FIELD_SEX = "contact_profile_sex";
	/**
	 * Expected values of FIELD_SEX; setSex stores any integer without checking it against these.
	 */
	public static final int SEX_UNKNOWN = 0;
	public static final int SEX_MALE = 1;
	public static final int SEX_FEMALE = 2;

	public static final String FIELD_BIRTHDAY = "contact_profile_birthday";
	public static final String FIELD_TITLE = "contact_profile_title";
	public static final String FIELD_UNIT = "contact_profile_unit";
	public static final String FIELD_ORG = "contact_profile_organization";
	public static final String FIELD_DEPT = "contact_profile_department";
	public static final String FIELD_POSITION = "contact_profile_position";
	public static final String FIELD_REMARK = "contact_profile_remark";
	public static final String FIELD_LANGUAGE = "contact_profile_language";
	public static final String FIELD_COUNTRY = "contact_profile_country";

	public static final String FIELD_CONTACT = "contact_profile_contact";

	//-- Properties
	private int sex;
	private long birthday;
	private String title;
	private String remark;
	private String language;
	private long country;
	private String unit;
	private String department;
	private String position;

	//-- Constructor
	public ContactProfile()
	{
	}

	public ContactProfile(StringHash info)
	{
		super(info);
	}

	//-- Override Methods
	@Override
	public void setInfo(StringHash info)
	{
		// The parent parses first and also receives a null map; after it, a null map leaves this
		// class's fields unchanged.
		super.setInfo(info);
		if(info == null)
			return;
		// Id, code and name are read from this object's own contact_profile_ keys.
		setId(DataUtility.StringToLong(info.get(FIELD_ID)));
		setCode(info.get(FIELD_CODE));
		setName(info.get(FIELD_NAME));
		setSex(DataUtility.StringToInt(info.get(FIELD_SEX)));
		setBirthday(DataUtility.StringToLong(info.get(FIELD_BIRTHDAY)));
		setTitle(info.get(FIELD_TITLE));
		setUnit(info.get(FIELD_UNIT));
		setDepartment(info.get(FIELD_DEPT));
		setPosition(info.get(FIELD_POSITION));
		setRemark(info.get(FIELD_REMARK));
		setLanguage(info.get(FIELD_LANGUAGE));
		setCountry(DataUtility.StringToLong(info.get(FIELD_COUNTRY)));
		setContactId(DataUtility.StringToLong(info.get(FIELD_CONTACT)));
	}

	@Override
	public StringHash getInfo()
	{
		// Starts from the parent's entries, or an empty map if the parent returns null, then adds
		// this class's keys on top.
		StringHash info = super.getInfo();
		if(info == null)
			info = new StringHash();
		info.put(FIELD_ID,getId());
		info.put(FIELD_CODE,getCode());
		info.put(FIELD_NAME,getName());
		info.put(FIELD_SEX, getSex());
		info.put(FIELD_BIRTHDAY, getBirthday());
		info.put(FIELD_TITLE, getTitle());
		info.put(FIELD_UNIT, getUnit());
		info.put(FIELD_DEPT, getDepartment());
		info.put(FIELD_POSITION, getPosition());
		info.put(FIELD_REMARK, getRemark());
		info.put(FIELD_LANGUAGE, getLanguage());
		info.put(FIELD_COUNTRY, getCountry());
		// The contact id is written under contact_profile_contact, the key ContactProfileOp
		// reports as its contact field.
		info.put(FIELD_CONTACT, getContactId());
		return info;
	}

	public int getSex()
	{
		return sex;
	}

	public void setSex(int sex)
	{
		this.sex = sex;
	}

	public long getBirthday()
	{
		return birthday;
	}

	public void setBirthday(long birthday)
	{
		this.birthday = birthday;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getRemark()
	{
		return remark;
	}

	public void setRemark(String remark)
	{
		this.remark = remark;
	}

	public String getLanguage()
	{
		return language;
	}

	public void setLanguage(String language)
	{
		this.language = language;
	}

	public long getCountry()
	{
		return country;
	}

	public void setCountry(long country)
	{
		this.country = country;
	}

	public String getUnit()
	{
		return unit;
	}

	public void setUnit(String unit)
	{
		this.unit = unit;
	}

	public String getDepartment()
	{
		return department;
	}

	public void setDepartment(String department)
	{
		this.department = department;
	}

	public String getPosition()
	{
		return position;
	}

	public void setPosition(String position)
	{
		this.position = position;
	}

	@Override
	public String getObjectName()
	{
		return OBJECT;
	}

	/**
	 * Returns null for a null host, a zero id, an unregistered object or a missing record.
	 */
	public static ContactProfile GetProfile(Host host, long id)
	{
		ContactProfile profile = null;
		if(host != null && id != 0)
		{
			TObject tobject = host.getObject(OBJECT);
			if(tobject != null)
			{
				StringHash info = host.getInfo(tobject, id);
				if(info != null)
				{
					profile = new ContactProfile(info);
				}
			}
		}
		return profile;
	}
}
