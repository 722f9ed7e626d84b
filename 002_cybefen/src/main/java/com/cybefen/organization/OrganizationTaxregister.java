/*
 * Holds one organization's tax register entry as eighteen string properties and moves them to and
 * from a StringHash keyed by the taxregister_ names. setInfo fills the properties from a map after
 * the base class has read it. getInfo writes them back into the map the base class builds, so each
 * of the eighteen keys read by one is written by the other. No value is parsed or checked: dates,
 * codes, status and the organization reference all stay raw strings.
 */
package com.cybefen.organization;

import net.tekinfo.object.CodeStructure;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.StringHash;

public class OrganizationTaxregister extends CodeStructure
{
	/**
	 * Object name returned by getObjectName; OrganizationTaxregisterOp reports the same constant,
	 * which ties the two classes to one object.
	 */
	public static String OBJECT = "OrganizationTaxregister";

	/**
	 * FIELD_ID and FIELD_NAME are declared but are not copied by setInfo or getInfo in this class.
	 */
	public static String FIELD_ID = "taxregister_id";

	public static String FIELD_CODE = "taxregister_code";

	public static String FIELD_NAME = "taxregister_name";

	public static String FIELD_ACCOUNT = "taxregister_account";

	public static String FIELD_RESIDENCE = "taxregister_residence";

	public static String FIELD_HOSTER = "taxregister_hoster";

	public static String FIELD_TAXTYPE = "taxregister_taxtype";

	public static String FIELD_ACCEPTTYPE = "taxregister_accepttype";

	public static String FIELD_REGISTERCODE = "taxregister_registercode";

	public static String FIELD_PHONE = "taxregister_phone";

	public static String FIELD_POSTCODE = "taxregister_postcode";

	public static String FIELD_URL = "taxregister_url";

	public static String FIELD_STREET = "taxregister_street";

	public final static String FIELD_CONDOMINIUM = "taxregister_condominium";

	public final static String FIELD_REGISTERTYPE = "taxregister_registertype";

	public final static String FIELD_MEMBERSHIP = "taxregister_membership";

	public final static String FIELD_STANDARD = "taxregister_standard";

	public final static String FIELD_DATE = "taxregister_date";

	public final static String FIELD_AUTHORITY = "taxregister_authority";

	public final static String FIELD_STATUS = "taxregister_status";

	public static String FIELD_ORGANIZATION = "taxregister_organization";

	/**
	 * These properties mirror the FIELD_ keys one to one and keep the map strings as they are,
	 * including date and status, with no conversion.
	 */
	private String account;

	private String residence;

	private String hoster;

	private String taxtype;

	private String accepttype;

	private String registercode;

	private String phone;

	private String postcode;

	private String url;

	private String street;

	private String condominium;

	private String registertype;

	private String membership;

	private String standard;

	private String date;

	private String authority;

	private String status;

	private String organization;

	public OrganizationTaxregister(StringHash info)
	{
		super(info);
	}

	public void setInfo(StringHash info)
	{
		// The base class reads its own keys first, and this call happens even for null info,
		// before the early return below.
		super.setInfo(info);
		if (info == null)
		{
			// With null info the eighteen properties keep their previous values instead of being
			// cleared.
			return;
		}
		// Every property is overwritten from the map, so setInfo replaces all eighteen at once
		// rather than merging with earlier values.
		setAccount(info.get(FIELD_ACCOUNT));
		setResidence(info.get(FIELD_RESIDENCE));
		setHoster(info.get(FIELD_HOSTER));
		setTaxtype(info.get(FIELD_TAXTYPE));
		setAccepttype(info.get(FIELD_ACCEPTTYPE));
		setRegistercode(info.get(FIELD_REGISTERCODE));
		setPhone(info.get(FIELD_PHONE));
		setPostcode(info.get(FIELD_POSTCODE));
		setUrl(info.get(FIELD_URL));
		setStreet(info.get(FIELD_STREET));
		setCondominium(info.get(FIELD_CONDOMINIUM));
		setRegistertype(info.get(FIELD_REGISTERTYPE));
		setMembership(info.get(FIELD_MEMBERSHIP));
		setStandard(info.get(FIELD_STANDARD));
		setDate(info.get(FIELD_DATE));
		setAuthority(info.get(FIELD_AUTHORITY));
		setStatus(info.get(FIELD_STATUS));
		setOrganization(info.get(FIELD_ORGANIZATION));

	}

	public StringHash getInfo()
	{
		// Starts from the base class map and adds the eighteen properties to it, so one map
		// carries both the base keys and the tax register keys.
		StringHash info = super.getInfo();
		// If the base class returns null, null is returned and no property is written.
		if (info != null)
		{
			info.put(FIELD_ACCOUNT, getAccount());
			info.put(FIELD_RESIDENCE, getResidence());
			info.put(FIELD_HOSTER, getHoster());
			info.put(FIELD_TAXTYPE, getTaxtype());
			info.put(FIELD_ACCEPTTYPE, getAccepttype());
			info.put(FIELD_REGISTERCODE, getRegistercode());
			info.put(FIELD_PHONE, getPhone());
			info.put(FIELD_POSTCODE, getPostcode());
			info.put(FIELD_URL, getUrl());
			info.put(FIELD_STREET, getStreet());
			info.put(FIELD_CONDOMINIUM, getCondominium());
			info.put(FIELD_REGISTERTYPE, getRegistertype());
			info.put(FIELD_MEMBERSHIP, getMembership());
			info.put(FIELD_STANDARD, getStandard());
			info.put(FIELD_DATE, getDate());
			info.put(FIELD_AUTHORITY, getAuthority());
			info.put(FIELD_STATUS, getStatus());
			info.put(FIELD_ORGANIZATION, getOrganization());
		}
		return info;
	}

	/**
	 * Returns the fixed value 3 for every host and user, so the right never depends on the entry's
	 * contents.
	 */
	protected int _getRight(Host host, User user)
	{
		int right = 3;
		return right;
	}

	/**
	 * Names taxregister_code as the code key for callers that ask through getCodeField.
	 */
	public String getCodeField()
	{
		return FIELD_CODE;
	}

	/**
	 * The accessors below only store and return the value, with no trimming, validation or null
	 * check, so setInfo can pass map values straight through.
	 */
	public void setResidence(String residence)
	{
		this.residence = residence;
	}

	public String getResidence()
	{
		return residence;
	}

	public void setHoster(String hoster)
	{
		this.hoster = hoster;
	}

	public String getHoster()
	{
		return hoster;
	}

	public void setAccount(String account)
	{
		this.account = account;
	}

	public String getAccount()
	{
		return account;
	}

	public void setTaxtype(String taxtype)
	{
		this.taxtype = taxtype;
	}

	public String getTaxtype()
	{
		return taxtype;
	}

	public void setAccepttype(String accepttype)
	{
		this.accepttype = accepttype;
	}

	public String getAccepttype()
	{
		return accepttype;
	}

	public void setRegistercode(String registercode)
	{
		this.registercode = registercode;
	}

	public String getRegistercode()
	{
		return registercode;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	public String getPhone()
	{
		return phone;
	}

	public void setPostcode(String postcode)
	{
		this.postcode = postcode;
	}

	public String getPostcode()
	{
		return postcode;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getUrl()
	{
		return url;
	}

	public void setStreet(String street)
	{
		this.street = street;
	}

	public String getStreet()
	{
		return street;
	}

	public void setCondominium(String condominium)
	{
		this.condominium = condominium;
	}

	public String getCondominium()
	{
		return condominium;
	}

	public void setRegistertype(String registertype)
	{
		this.registertype = registertype;
	}

	public String getRegistertype()
	{
		return registertype;
	}

	public void setMembership(String membership)
	{
		this.membership = membership;
	}

	public String getMembership()
	{
		return membership;
	}

	public void setStandard(String standard)
	{
		this.standard = standard;
	}

	public String getStandard()
	{
		return standard;
	}

	public void setDate(String date)
	{
		this.date = date;
	}

	public String getDate()
	{
		return date;
	}

	public void setAuthority(String authority)
	{
		this.authority = authority;
	}

	public String getAuthority()
	{
		return authority;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public String getStatus()
	{
		return status;
	}

	public void setOrganization(String organization)
	{
		this.organization = organization;
	}

	public String getOrganization()
	{
		return organization;
	}

	/**
	 * Same name that the operation class reports.
	 */
	public String getObjectName()
	{
		return OBJECT;
	}

}
