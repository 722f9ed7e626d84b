/*
 * Maps a product-service record between a flat string-keyed StringHash and typed fields, and
 * stores it under the object name "ProductService". setInfo lets the superclass read its part
 * first, then converts each key here, turning numeric strings into long or int through
 * DataUtility. getInfo does the reverse after the superclass has built the map, so the two methods
 * must name the same keys for a record to round-trip. GetProductService loads a record from the
 * Host by id. The linked ProductGoods is fetched lazily and cached until its id changes, and
 * _getRight grades a user's access from role, ownership and status.
 */
package com.cybefen.product;

import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public final class ProductService extends AbsProduct
{
	public static final String OBJECT = "ProductService";
	public static final String FIELD_ID = "product_service_id";	// Primary Key, long
	public static final String FIELD_CODE = "product_service_code";	// Alt Key, String
	public static final String FIELD_NAME = "product_service_name";	// Name of the Productservice, String
	public static final String FIELD_CATALOG = "product_service_catalog";	// Catalog of the product, String
	public static final String FIELD_TAGS = "product_service_tags";	// Tags of the Productservice, String
	public static final String FIELD_TYPE = "product_service_type";	// Type of the Productservice, String
	public static final String TYPE_ORGANIZATION_SERVICE_1 = "OrganizationService1";
	public static final String TYPE_ORGANIZATION_SERVICE_2 = "OrganizationService2";
	public static final String TYPE_EXPERT_SERVICE = "ExpertService";
	public static final String FIELD_ORGANIZATION = "product_service_organization"; // Organization id, long
	public static final String FIELD_EXPERT = "product_service_expert";	// Expert id, long
	public static final String FIELD_SUPPLIER = "product_service_supplier";	// Supplier, String
	public static final String FIELD_UNIT = "product_service_unit";	// Unit of the Productservice, String
	public static final String FIELD_CURRENCY = "product_service_currency";	// Currency, String
	public static final String FIELD_LISTPRICE = "product_service_listprice";	// ListPrice, long
	public static final String FIELD_PRICE = "product_service_price";	// Price, long
	public static final String FIELD_GOODS = "product_service_goods";	// Id of the ProductGoods, long
	public static final String FIELD_TOTAL = "product_service_total";  // total # sold, long
	public static final String FIELD_NEXT_UPDATE = "product_service_next_update";  // next update time, long
	public static final String FIELD_METHOD = "product_service_method";	// Method, int
	/**
	 * Method values are bit flags stored together in one int; METHOD_ESTIMATE is 1 | 16 = 17, so a
	 * record with method 17 carries both the consult and cooperate bits.
	 */
	public static final int METHOD_CONSULT = 1;
	public static final int METHOD_REASONING = 1<<1;
	public static final int METHOD_COOPERATE = 1<<4;
	public static final int METHOD_ESTIMATE = METHOD_COOPERATE | METHOD_CONSULT;
	public static final String FIELD_DEMAND = "product_service_demand"; // Demand, int
	/**
	 * Demand flags are distinct bits (1, 2, 4) and can be combined; home plus urgent is stored as
	 * 3.
	 */
	public static final int DEMAND_HOME = 1;
	public static final int DEMAND_URGENT = 1<<1;
	public static final int DEMAND_OFFLINE = 1<<2;
	public static final String FIELD_PAY = "product_service_pay";  // Payment method, int
	/**
	 * Payment flags are bits 1, 2 and 16; a schedule-and-complete payment is stored as 17.
	 */
	public static final int PAY_SCHEDULE = 1;
	public static final int PAY_ADVANCE = 1<<1;
	public static final int PAY_COMPLETE = 1<<4;
	public static final String FIELD_GRADE = "product_service_grade";	// grade, int
	public static final String FIELD_SYSTEM_PRIORITY = "product_service_systemPriority";
	public static final String FIELD_PERSONAL_PRIORITY = "product_service_personalPriority";
	public static final String FIELD_REMARK = "product_service_remark";
	public static final String FIELD_QRINFO = "product_service_qrinfo";
	public static final String FIELD_ADVANCE = "product_service_advance";  // Advance payment, int
	public static final String FIELD_PERIOD = "product_service_period";  // Effectiveness period, int
	public static final String FIELD_STATUS = "product_service_status";
	public static final String FIELD_OWNER = "product_service_owner";
	public static final String FIELD_COUNTRY = "product_service_country";
	public static final String FIELD_STATE = "product_service_state";
	public static final String FIELD_CITY = "product_service_city";
	public static final String FIELD_STREET = "product_service_street";

	/**
	 * Id of the linked goods record; the goods field below caches the object loaded for this id
	 * and must be cleared whenever the id changes.
	 */
	private long goodsId;
	private ProductGoods goods;
	private long nextUpdate;
	private int method;
	private int demand;
	private int pay;
	private int grade;
	private int systemPriority;
	private int personalPriority;
	private int advance;
	private int period;
	private String country;
	private String state;
	private String city;
	private String street;

	public ProductService (StringHash info)
	{
		super (info);
	}

	/**
	 * Fills the fields from a map; the superclass runs first so its fields are set even when info
	 * is null.
	 */
	public void setInfo (StringHash info)
	{
		super.setInfo (info);
		// With a null map there is nothing more to read, so every field declared here keeps its
		// previous value.
		if (info == null) return;

		setTags (info.get (FIELD_TAGS));
		setCatalog (info.get (FIELD_CATALOG));	
		setType (info.get (FIELD_TYPE));	
		setOrganizationId (DataUtility.StringToLong (info.get (FIELD_ORGANIZATION)));
		setExpertId (DataUtility.StringToLong (info.get (FIELD_EXPERT)));
		setSupplier (info.get (FIELD_SUPPLIER));
		setUnit (info.get (FIELD_UNIT));
		setCurrency (info.get (FIELD_CURRENCY));
		setListprice (DataUtility.StringToLong (info.get (FIELD_LISTPRICE)));
		setPrice (DataUtility.StringToLong (info.get (FIELD_PRICE)));
		// Going through the setter also drops any cached ProductGoods, so a reload cannot hand
		// back goods for the old id.
		setProductGoodsId (DataUtility.StringToLong (info.get (FIELD_GOODS)));
		setNextUpdate (DataUtility.StringToLong (info.get (FIELD_NEXT_UPDATE)));
		setMethod (DataUtility.StringToInt (info.get (FIELD_METHOD)));
		setDemand (DataUtility.StringToInt (info.get (FIELD_DEMAND)));
		setPay (DataUtility.StringToInt (info.get (FIELD_PAY)));
		setGrade (DataUtility.StringToInt (info.get (FIELD_GRADE)));
		setSystemPriority (DataUtility.StringToInt (info.get (FIELD_SYSTEM_PRIORITY)));
		setPersonalPriority (DataUtility.StringToInt (info.get (FIELD_PERSONAL_PRIORITY)));
		setRemark (info.get (FIELD_REMARK));
		setQrinfo (info.get (FIELD_QRINFO));
		setAdvance (DataUtility.StringToInt (info.get (FIELD_ADVANCE)));
		setPeriod (DataUtility.StringToInt (info.get (FIELD_PERIOD)));
		setOwnerId (DataUtility.StringToLong (info.get (FIELD_OWNER)));
		setStatus (DataUtility.StringToInt (info.get (FIELD_STATUS)));
		setCountry (info.get (FIELD_COUNTRY));
		setState (info.get (FIELD_STATE));
		setCity (info.get (FIELD_CITY));
		setStreet (info.get (FIELD_STREET));
	}

	/**
	 * Adds this class's keys to the map built by the superclass; if the superclass returns null,
	 * null is returned and nothing is added.
	 */
	public StringHash getInfo ()
	{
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
			info.put (FIELD_GOODS, getProductGoodsId ());
			info.put (FIELD_NEXT_UPDATE, getNextUpdate ());
			info.put (FIELD_METHOD, getMethod ());
			info.put (FIELD_DEMAND, getDemand ());
			info.put (FIELD_PAY, getPay ());
			info.put (FIELD_GRADE, getGrade ());
			info.put (FIELD_SYSTEM_PRIORITY, getSystemPriority ());
			info.put (FIELD_PERSONAL_PRIORITY, getPersonalPriority ());
			info.put (FIELD_REMARK, getRemark ());
			info.put (FIELD_QRINFO, getQrinfo ());
			info.put (FIELD_ADVANCE, getAdvance ());
			info.put (FIELD_PERIOD, getPeriod ());
			info.put (FIELD_STATUS, getStatus ());
			info.put (FIELD_OWNER, getOwnerId ());
			info.put (FIELD_COUNTRY, getCountry ());
			info.put (FIELD_STATE, getState ());
			info.put (FIELD_CITY, getCity ());
			info.put (FIELD_STREET, getStreet ());
		}
		return (info);
	}

	// 0: no right, 2: read, 255: all rights
	public int _getRight (Host host, User user)
	{
		// Levels follow the comment above: 0 none, 2 read, 255 all; the branch order decides which
		// level wins when several conditions hold.
		int right = 0;
		// Anonymous users and users who are not normal on this host may only read, and only while
		// the record is in normal status; otherwise they get 0.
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

	/**
	 * Clears the cached goods so the next getProductGoods call loads the record for the new id.
	 */
	public void setProductGoodsId (long goodsId)
	{
		this.goodsId = goodsId;
		goods = null;
	}
	public long getProductGoodsId ()
	{
		return (goodsId);
	}
	/**
	 * Loads the goods on first use and caches them; the host is used only for that load, and a
	 * null result is not cached, so the lookup repeats on the next call.
	 */
	public ProductGoods getProductGoods (Host host)
	{
		if (goods == null) {
			goods = ProductGoods.GetProductGoods (host, getProductGoodsId ());
		}
		return (goods);
	}
	public void setNextUpdate (long nextUpdate)
	{
		this.nextUpdate = nextUpdate;
	}
	public long getNextUpdate ()
	{
		return (nextUpdate);
	}
	/**
	 * Holds a combination of the METHOD_ bit flags, not a single choice.
	 */
	public void setMethod (int method)
	{
		this.method = method;
	}
	public int getMethod ()
	{
		return (method);
	}
	/**
	 * Holds a combination of the DEMAND_ bit flags.
	 */
	public void setDemand (int demand)
	{
		this.demand = demand;
	}
	public int getDemand ()
	{
		return (demand);
	}
	/**
	 * Holds a combination of the PAY_ bit flags.
	 */
	public void setPay (int pay)
	{
		this.pay = pay;
	}
	public int getPay ()
	{
		return (pay);
	}
	public void setGrade (int grade)
	{
		this.grade = grade;
	}
	public int getGrade ()
	{
		return (grade);
	}
	public void setSystemPriority (int systemPriority)
	{
		this.systemPriority = systemPriority;
	}
	public int getSystemPriority ()
	{
		return (systemPriority);
	}
	public void setPersonalPriority (int personalPriority)
	{
		this.personalPriority = personalPriority;
	}
	public int getPersonalPriority ()
	{
		return (personalPriority);
	}
	public void setAdvance (int advance)
	{
		this.advance = advance;
	}
	public int getAdvance ()
	{
		return (advance);
	}
	public void setPeriod (int period)
	{
		this.period = period;
	}
	public int getPeriod ()
	{
		return (period);
	}
	public void setCountry (String country)
	{
		this.country = country;
	}
	public String getCountry ()
	{
		return (country);
	}
	public void setState (String state)
	{
		this.state = state;
	}
	public String getState ()
	{
		return (state);
	}
	public void setCity (String city)
	{
		this.city = city;
	}
	public String getCity ()
	{
		return (city);
	}
	public void setStreet (String street)
	{
		this.street = street;
	}
	public String getStreet ()
	{
		return (street);
	}

	/**
	 * The same name that GetProductService passes to the host to find this object's table.
	 */
	public String getObjectName ()
	{
		return (OBJECT);
	}

	/**
	 * Returns null when the host is null, when the id is 0 (treated as no record), when the host
	 * has no object of this name, or when no map exists for the id.
	 */
	public static ProductService GetProductService (Host host, long productserviceId)
	{
		if (host == null || productserviceId == 0L) return (null);

		ProductService productservice = null;
		TObject tobject = host.getObject (OBJECT);
		if (tobject != null) {
			// The map comes back in the same key format that setInfo reads, so the constructor can
			// fill every field from it.
			StringHash info = host.getInfo (tobject, productserviceId);
			if (info != null) {
				productservice = new ProductService (info);
			}
		}
		return (productservice);
	}

	/**
	 * These accessors return the map keys for status, currency, prices, catalog, tags, total and
	 * next update, so callers can address those columns without naming the constants.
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
	/**
	 * The total sold is not kept as a field of this class; setInfo and getInfo do not touch it,
	 * and only its key is returned here.
	 */
	public String getTotalField ()
	{
		return (FIELD_TOTAL);
	}
	public String getNextUpdateField ()
	{
		return (FIELD_NEXT_UPDATE);
	}
}
