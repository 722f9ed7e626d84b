/*
 * Holds one product record as typed members. setInfo copies the product_* values it knows out of a
 * StringHash, parsing numbers with DataUtility, and getInfo puts them back under the same keys on
 * top of the superclass map. Rights are computed per user from the customer-service role,
 * organization membership and normal status. The trademark is loaded lazily and cached until its
 * id changes. GetProduct builds a new instance from the info stored on the host.
 */
package com.cybefen.product;

public class Product
	extends AbsProduct
{
	/**
	 * Object type name used by GetProduct and getObjectName.
	 */
	public static final String OBJECT = "Product";

	/**
	 * Column names in the stored records. setInfo and getInfo repeat most of them as string
	 * literals, so a renamed column must change in both places.
	 */
	public static final String FIELD_ID = "product_id";
	public static final String FIELD_CODE = "product_code";
	public static final String FIELD_NAME = "product_name";
	public static final String FIELD_VERSION = "product_version";
	public static final String FIELD_TYPE = "product_type";
	public static final String FIELD_CATALOG = "product_catalog";
	public static final String FIELD_TAGS = "product_tags";
	public static final String FIELD_SUPPLIER = "product_supplier";
	public static final String FIELD_TRADEMARK = "product_trademark";
	public static final String FIELD_IMARK = "product_imark";
	public static final String FIELD_ORGANIZATION = "product_organization";
	public static final String FIELD_EXPERT = "product_expert";
	public static final String FIELD_LISTPRICE = "product_listprice";
	public static final String FIELD_PRICE = "product_price";
	public static final String FIELD_UNIT = "product_unit";
	public static final String FIELD_CURRENCY = "product_currency";
	public static final String FIELD_NEXT_UPDATE = "product_next_update";
	public static final String FIELD_WEIGHT_UNIT = "product_weight_unit";
	public static final String FIELD_WEIGHT = "product_weight";
	public static final String FIELD_GROSS_WEIGHT = "product_gross_weight";
	public static final String FIELD_SYSTEM_PRIORITY = "product_systemPriority";
	public static final String FIELD_PERSONAL_PRIORITY = "product_personalPriority";
	public static final String FIELD_REMARK = "product_remark";
	public static final String FIELD_STATUS = "product_status";
	public static final String FIELD_QRINFO = "product_qrinfo";
	public static final String FIELD_OWNER = "product_owner";
	public static final String FIELD_MIME = "product_mime";
	public static final String FIELD_LENGTH = "product_length";
	public static final String FIELD_AUTHOR = "product_author";
	public static final String FIELD_TOTAL = "product_total";
	public static final String FIELD_SPECIFICATION = "product_specification";

	private String version;
	private String supplier;
	private long trademarkId;
	private String imark;
	/**
	 * Cached trademark for trademarkId, cleared whenever the id is set.
	 */
	private com.cybefen.organization.Trademark trademark;
	private long nextUpdate;
	private String weightUnit;
	/**
	 * Weights are kept as raw strings and are not parsed, unlike price and length.
	 */
	private String weight;
	private String grossWeight;
	/**
	 * Priorities are parsed as int, while ids, prices and length are long.
	 */
	private int systemPriority;
	private int personalPriority;
	private String mime;
	private long length;
	private String author;
	private String specification;

	public Product(final net.tekinfo.util.StringHash info)
	{
		super(info);
	}

	/**
	 * Normal users in the customer-service role get 0x22, plus 0xc8 when the organization id is 0,
	 * so together 0x22 | 0xc8 gives 0xea. Other normal users get 0xea only if the product's
	 * organization exists, is in normal status and isMyOrganization accepts the user; failing
	 * that, they get 0x22 if the product is in normal status. Users that are null or not normal
	 * get 0x22 for a normal-status product. Every other case returns 0.
	 */
	public int _getRight(final net.tekinfo.system.Host host, final net.tekinfo.system.User user)
	{
		int right = 0;
		if (user != null && user.isNormalUser(host))
		{
			if (user.isCustomerServiceRole())
			{
				right |= 0x22;
				if (getOrganizationId() == 0)
				{
					right |= 0xc8;
				}
			}
			else
			{
				com.cybefen.organization.Organization org = getOrganization(host);
				if (org != null && org.isNormalStatus() && isMyOrganization(host, user, org.getId()))
				{
					right |= 0xea;
				}
				else if (isNormalStatus())
				{
					right |= 0x22;
				}
			}
		}
		else if (isNormalStatus())
		{
			right |= 0x22;
		}
		return right;
	}

	/**
	 * The superclass setInfo runs first, even for null info, and after it nothing else changes.
	 * Numbers are parsed with DataUtility, and setTrademarkId also drops the cached trademark.
	 */
	public void setInfo(final net.tekinfo.util.StringHash info)
	{
		super.setInfo(info);
		if (info == null)	return;

		setVersion(info.get("product_version"));
		setType(info.get("product_type"));
		setCatalog(info.get("product_catalog"));
		setTags(info.get("product_tags"));
		setSupplier(info.get("product_supplier"));
		setTrademarkId(net.tekinfo.util.DataUtility.StringToLong(info.get("product_trademark")));
		setImark(info.get("product_imark"));
		setOrganizationId(net.tekinfo.util.DataUtility.StringToLong(info.get("product_organization")));
		setListprice(net.tekinfo.util.DataUtility.StringToLong(info.get("product_listprice")));
		setPrice(net.tekinfo.util.DataUtility.StringToLong(info.get("product_price")));
		setUnit(info.get("product_unit"));
		setCurrency(info.get("product_currency"));
		setNextUpdate(net.tekinfo.util.DataUtility.StringToLong(info.get("product_next_update")));
		setWeightUnit(info.get("product_weight_unit"));
		setWeight(info.get("product_weight"));
		setGrossWeight(info.get("product_gross_weight"));
		setSystemPriority(net.tekinfo.util.DataUtility.StringToInt(info.get("product_systemPriority")));
		setPersonalPriority(net.tekinfo.util.DataUtility.StringToInt(info.get("product_personalPriority")));
		setRemark(info.get("product_remark"));
		setStatus(net.tekinfo.util.DataUtility.StringToInt(info.get("product_status")));
		setQrinfo(info.get("product_qrinfo"));
		setOwnerId(net.tekinfo.util.DataUtility.StringToLong(info.get("product_owner")));
		setMIME(info.get("product_mime"));
		setLength(net.tekinfo.util.DataUtility.StringToLong(info.get("product_length")));
		setAuthor(info.get("product_author"));
		setSpecification(info.get("product_specification"));
	}

	/**
	 * Adds the keys setInfo reads on top of the superclass map, and returns a null superclass map
	 * unchanged. product_expert and product_total are not written.
	 */
	public net.tekinfo.util.StringHash getInfo()
	{
		net.tekinfo.util.StringHash info = super.getInfo();
		if (info != null)
		{
			info.put("product_version", getVersion());
			info.put("product_type", getType());
			info.put("product_catalog", getCatalog());
			info.put("product_tags", getTags());
			info.put("product_supplier", getSupplier());
			info.put("product_trademark", getTrademarkId());
			info.put("product_imark", getImark());
			info.put("product_organization", getOrganizationId());
			info.put("product_listprice", getListprice());
			info.put("product_price", getPrice());
			info.put("product_unit", getUnit());
			info.put("product_currency", getCurrency());
			info.put("product_next_update", getNextUpdate());
			info.put("product_weight_unit", getWeightUnit());
			info.put("product_weight", getWeight());
			info.put("product_gross_weight", getGrossWeight());
			info.put("product_systemPriority", getSystemPriority());
			info.put("product_personalPriority", getPersonalPriority());
			info.put("product_remark", getRemark());
			info.put("product_status", getStatus());
			info.put("product_qrinfo", getQrinfo());
			info.put("product_owner", getOwnerId());
			info.put("product_mime", getMIME());
			info.put("product_length", getLength());
			info.put("product_author", getAuthor());
			info.put("product_specification", getSpecification());
		}
		return info;
	}

	public void setVersion(final String version)
	{
		this.version =  version;
	}

	public String getVersion()
	{
		return version;
	}

	public void setSupplier(final String supplier)
	{
		this.supplier =  supplier;
	}

	public String getSupplier()
	{
		return supplier;
	}


	/**
	 * Changing the id drops the cached trademark so that getTrademark reloads it.
	 */
	public void setTrademarkId(final long trademarkId)
	{
		this.trademarkId =  trademarkId;
		trademark = null;
	}

	public long getTrademarkId()
	{
		return trademarkId;
	}

	/**
	 * Loads from the host by trademarkId on first use. A null result is not cached, so later calls
	 * retry, and the host passed in is used only for that load.
	 */
	public com.cybefen.organization.Trademark getTrademark(final net.tekinfo.system.Host host)
	{
		if (trademark == null)
		{
			trademark = com.cybefen.organization.Trademark.GetTrademark(host, getTrademarkId());
		}
		return trademark;
	}

	public void setAuthor(final String author)
	{
		this.author =  author;
	}

	public String getAuthor()
	{
		return author;
	}

	public void setImark(final String imark)
	{
		this.imark =  imark;
	}

	public String getImark()
	{
		return imark;
	}

	public void setNextUpdate(final long nextUpdate)
	{
		this.nextUpdate =  nextUpdate;
	}

	public long getNextUpdate()
	{
		return nextUpdate;
	}

	public void setWeightUnit(final String weightUnit)
	{
		this.weightUnit =  weightUnit;
	}

	public String getWeightUnit()
	{
		return weightUnit;
	}

	public void setWeight(final String weight)
	{
		this.weight =  weight;
	}

	public String getWeight()
	{
		return weight;
	}

	public void setGrossWeight(final String grossWeight)
	{
		this.grossWeight =  grossWeight;
	}

	public String getGrossWeight()
	{
		return grossWeight;
	}

	public void setSpecification(final String specification)
	{
		this.specification =  specification;
	}

	public String getSpecification()
	{
		return specification;
	}

	public void setSystemPriority(final int systemPriority)
	{
		this.systemPriority =  systemPriority;
	}

	public int getSystemPriority()
	{
		return systemPriority;
	}

	public void setPersonalPriority(final int personalPriority)
	{
		this.personalPriority =  personalPriority;
	}

	public int getPersonalPriority()
	{
		return personalPriority;
	}

	public void setMIME(final String mime)
	{
		this.mime =  mime;
	}

	public String getMIME()
	{
		return mime;
	}

	public void setLength(final long length)
	{
		this.length =  length;
	}

	public long getLength()
	{
		return length;
	}

	/**
	 * Returns OBJECT whatever the record holds.
	 */
	public String getObjectName()
	{
		return OBJECT;
	}

	/**
	 * Returns null when host is null, id is 0, host.getObject(OBJECT) gives null, or the host has
	 * no info for the id. Otherwise a new Product is built from that info on every call.
	 */
	public static Product GetProduct(final net.tekinfo.system.Host host, final long id)
	{
		if (host != null && id != 0)
		{
			Product object = null;
			net.tekinfo.object.TObject obj = host.getObject(OBJECT);
			if (obj != null)
			{
				net.tekinfo.util.StringHash h= host.getInfo(obj, id);
				if (h != null)
				{
					object = new Product(h);
				}
			}
			return object;
		}
		return null;
	}

	/**
	 * Each field getter returns its FIELD_ constant. product_total is reachable only through
	 * getTotalField, since setInfo and getInfo do not copy it.
	 */
	public String getStatusField()
	{
		return FIELD_STATUS;
	}

	public String getCurrencyField()
	{
		return FIELD_CURRENCY;
	}

	public String getListPriceField()
	{
		return FIELD_LISTPRICE;
	}

	public String getPriceField()
	{
		return FIELD_PRICE;
	}

	public String getCatalogField()
	{
		return FIELD_CATALOG;
	}

	public String getTagField()
	{
		return FIELD_TAGS;
	}

	public String getTotalField()
	{
		return FIELD_TOTAL;
	}

	public String getNextUpdateField()
	{
		return FIELD_NEXT_UPDATE;
	}
}
