/*
 * Converts a virtual product between its stored record (a StringHash keyed by the
 * product_virtual_* names) and the properties it inherits from AbsProduct, plus a next-update time
 * kept only in this class. setInfo lets the parent read the hash first and then reads each field,
 * turning numeric strings into ids, amounts, counts and status through DataUtility. getInfo writes
 * the same fields back into the hash built by the parent. _getRight grades a user's access from
 * the login state, the customer-service role, the product's organization and expert, and its
 * status. The get*Field methods report the field names this object stores those values under.
 */
package com.cybefen.product;

import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/**
 * Virtual product of the HDW platform: its goods and its (type 50) orders
 * are paid in HDWC only.
 */
public final class ProductVirtual extends AbsProduct
{
	public static final String OBJECT = "ProductVirtual";
	public static final String FIELD_ID = "product_virtual_id";	// Primary Key, long
	public static final String FIELD_CODE = "product_virtual_code";	// Alt Key, String
	public static final String FIELD_NAME = "product_virtual_name";	// Name of the ProductVirtual, String
	public static final String FIELD_CATALOG = "product_virtual_catalog";	// Catalog of the product, String
	public static final String FIELD_TAGS = "product_virtual_tags";	// Tags of the ProductVirtual, String
	public static final String FIELD_TYPE = "product_virtual_type";	// Type of the ProductVirtual, String
	public static final String FIELD_ORGANIZATION = "product_virtual_organization"; // Organization id, long
	public static final String FIELD_EXPERT = "product_virtual_expert";	// Expert id, long
	public static final String FIELD_SUPPLIER = "product_virtual_supplier";	// Supplier, String
	public static final String FIELD_UNIT = "product_virtual_unit";	// Unit of the ProductVirtual, String
	public static final String FIELD_CURRENCY = "product_virtual_currency";	// Currency, String (HDWC)
	public static final String FIELD_LISTPRICE = "product_virtual_listprice";	// ListPrice, long
	public static final String FIELD_PRICE = "product_virtual_price";	// Price, long
	public static final String FIELD_TOTAL = "product_virtual_total";  // total # sold, int
	public static final String FIELD_NEXT_UPDATE = "product_virtual_next_update";  // next update time, long
	public static final String FIELD_REMARK = "product_virtual_remark";
	public static final String FIELD_QRINFO = "product_virtual_qrinfo";
	public static final String FIELD_STATUS = "product_virtual_status";
	public static final String FIELD_OWNER = "product_virtual_owner";

	/**
	 * Read from FIELD_NEXT_UPDATE in setInfo and written back under it in getInfo; no other code
	 * here changes it.
	 */
	private long nextUpdate;

	public ProductVirtual (StringHash info)
	{
		super (info);
	}

	public void setInfo (StringHash info)
	{
		super.setInfo (info);
		// The parent sees the null hash first; returning here leaves every field of this class as
		// it was.
		if (info == null) return;

		setTags (info.get (FIELD_TAGS));
		setCatalog (info.get (FIELD_CATALOG));
		setType (info.get (FIELD_TYPE));
		// Ids and amounts are stored as strings and converted here; the organization and expert
		// ids read here are the ones _getRight matches the user against.
		setOrganizationId (DataUtility.StringToLong (info.get (FIELD_ORGANIZATION)));
		setExpertId (DataUtility.StringToLong (info.get (FIELD_EXPERT)));
		setSupplier (info.get (FIELD_SUPPLIER));
		setUnit (info.get (FIELD_UNIT));
		setCurrency (info.get (FIELD_CURRENCY));
		setListprice (DataUtility.StringToLong (info.get (FIELD_LISTPRICE)));
		setPrice (DataUtility.StringToLong (info.get (FIELD_PRICE)));
		setTotal (DataUtility.StringToInt (info.get (FIELD_TOTAL)));
		setNextUpdate (DataUtility.StringToLong (info.get (FIELD_NEXT_UPDATE)));
		setRemark (info.get (FIELD_REMARK));
		setQrinfo (info.get (FIELD_QRINFO));
		setOwnerId (DataUtility.StringToLong (info.get (FIELD_OWNER)));
		setStatus (DataUtility.StringToInt (info.get (FIELD_STATUS)));
	}

	public StringHash getInfo ()
	{
		// When the parent returns null, null is passed on and no field of this class is added.
		StringHash info = super.getInfo ();
		if (info != null) {
			info.put (FIELD_TAGS, getTags ());
			info.put (FIELD_CATALOG, getCatalog ());
			info.put (FIELD_TYPE, getType ());
			info.put (FIELD_ORGANIZATION, getOrganizationId ());
			info.put (FIELD_EXPERT, getExpertId ());
			info.put (FIELD_SUPPLIER, getSupplier ());
			info.put (FIELD_UNIT, getUnit ());
			info.put (FIELD_CURRENCY, getCurrency ());
			info.put (FIELD_LISTPRICE, getListprice ());
			info.put (FIELD_PRICE, getPrice ());
			info.put (FIELD_TOTAL, getTotal ());
			info.put (FIELD_NEXT_UPDATE, getNextUpdate ());
			info.put (FIELD_REMARK, getRemark ());
			info.put (FIELD_QRINFO, getQrinfo ());
			info.put (FIELD_STATUS, getStatus ());
			info.put (FIELD_OWNER, getOwnerId ());
		}
		return (info);
	}

	// 0: no right, 2: read, 255: all rights
	public int _getRight (Host host, User user)
	{
		// Checks run in order and the first match wins. An anonymous or non-normal user gets 2
		// only if the status is normal, else 0. Customer service always gets 2, even when it also
		// belongs to the product's organization. A member of the organization or its expert gets
		// 255 whatever the status. Anyone else gets 2 on normal status, else 0.
		int right = 0;
		if (user == null || !user.isNormalUser (host)) {
			if (isNormalStatus ()) {
				right = 2;
			}
		} else if (user.isCustomerServiceRole ()) {
			right = 2;
		} else if (isMyOrganization (host, user, getOrganizationId ()) || isMyExpert (host, user, getExpertId ())) {
			right = 255;
		} else if (isNormalStatus ()) {
			right = 2;
		}
		return (right);
	}

	public void setNextUpdate (long nextUpdate)
	{
		this.nextUpdate = nextUpdate;
	}
	public long getNextUpdate ()
	{
		return (nextUpdate);
	}

	public String getObjectName ()
	{
		return (OBJECT);
	}

	/**
	 * Each get*Field method returns the name one value is stored under, so code that takes an
	 * AbsProduct can look up fields without knowing this class's names.
	 */
	public String getStatusField ()
	{
		return (FIELD_STATUS);
	}
	public String getCurrencyField ()
	{
		return (FIELD_CURRENCY);
	}
	public String getListPriceField ()
	{
		return (FIELD_LISTPRICE);
	}
	public String getPriceField ()
	{
		return (FIELD_PRICE);
	}
	public String getCatalogField ()
	{
		return (FIELD_CATALOG);
	}
	public String getTagField ()
	{
		return (FIELD_TAGS);
	}
	public String getTotalField ()
	{
		return (FIELD_TOTAL);
	}
	public String getNextUpdateField ()
	{
		return (FIELD_NEXT_UPDATE);
	}
}
