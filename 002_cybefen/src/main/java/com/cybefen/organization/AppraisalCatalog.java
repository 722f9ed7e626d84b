/*
 * Holds one appraisal price record tied to a classification catalog: a unit, a minimum and a
 * maximum price, a remark and the catalog code. setInfo and getInfo map these fields to and from a
 * StringHash row on top of the base structure's own fields. The catalog object is resolved lazily
 * from the code and cached, and access rights are taken entirely from that catalog.
 * GetAppraisalCatalog loads the first stored record whose catalog field equals a given code.
 */
package com.cybefen.organization;

import net.tekinfo.classification.ObjectCatalog;
import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.Property;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public final class AppraisalCatalog extends ObjectStructure {

	public static final String OBJECT = "AppraisalCatalog";

	public static final String FIELD_ID = "appraisal_catalog_id";
	public static final String FIELD_CODE = "appraisal_catalog_code";
	public static final String FIELD_NAME = "appraisal_catalog_name";
	public static final String FIELD_UNIT = "appraisal_catalog_unit";
	public static final String FIELD_MIN = "appraisal_catalog_min";
	public static final String FIELD_MAX = "appraisal_catalog_max";
	public static final String FIELD_REMARK = "appraisal_catalog_remark";
	public static final String FIELD_CATALOG = "appraisal_catalog_catalog";

	private String unit;
	private long min;
	private long max;
	private String remark;
	private String catalogCode;
	private ObjectCatalog catalog;
	
	public AppraisalCatalog() {
		super();
	}

	/**
	 * Constructor
	 * @param info info
	 */
	public AppraisalCatalog(final StringHash info) {
		super(info);
	}
	
	@Override
	public void setInfo(final StringHash info) {
		super.setInfo(info);
		if (info == null) {
			return;
		}
		
		setUnit(info.get(FIELD_UNIT));
		setMin(DataUtility.StringToLong(info.get(FIELD_MIN)));
		setMax(DataUtility.StringToLong(info.get(FIELD_MAX)));
		setRemark(info.get(FIELD_REMARK));
		setCatalogCode(info.get(FIELD_CATALOG));
	}

	@Override
	public StringHash getInfo() {
		final StringHash info = super.getInfo();
		if (info != null) {
			info.put(FIELD_UNIT , getUnit());
			info.put(FIELD_MIN , getMin());
			info.put(FIELD_MAX , getMax());
			info.put(FIELD_REMARK , getRemark());
			info.put(FIELD_CATALOG , getCatalogCode());
		}
		
		return info;
	}

	/**
	 * The user argument is not consulted; the result is the catalog's rights for the host, or 0
	 * when no catalog can be resolved.
	 */
	protected int _getRight(Host host, User user) {
		int right = 0;
		
		final ObjectCatalog catalog = getCatalog(host);
		if (catalog != null) {
			right = catalog.getRight(host);
		}
		
		return right;
	}
	
	/**
	 * 设置计量单位
	 * @param unit 计量单位
	 */
	public void setUnit(String unit) {
		this.unit = unit;
	}
	
	/**
	 * 获取计量单位
	 * @return 计量单位
	 */
	public String getUnit() {
		return unit;
	}
	
	/**
	 * 设置最低限价
	 * @param min 最低限价
	 */
	public void setMin(long min) {
		this.min = min;
	}
	
	/**
	 * 获取最低限价
	 * @return 最低限价
	 */
	public long getMin() {
		return min;
	}
	
	/**
	 * 设置最高指导价
	 * @param max 最高指导价
	 */
	public void setMax(long max) {
		this.max = max;
	}
	
	/**
	 * 获取最大指导价
	 * @return 最大指导价
	 */
	public long getMax() {
		return max;
	}
	
	/**
	 * 设置备注
	 * @param remark 备注
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	/**
	 * 获取备注
	 * @return 备注
	 */
	public String getRemark() {
		return remark;
	}
	
	/**
	 * 设置目录标识:catalog.code
	 * @param catalogCode 目录标识:catalog.code
	 */
	public void setCatalogCode(String catalogCode) {
		this.catalogCode = catalogCode;
		// Drops the cached catalog so that the next getCatalog call resolves it again from the new
		// code instead of returning the one for the old code.
		this.catalog = null;
	}
	
	/**
	 * 获取目录标识:catalog.code
	 * @return 目录标识:catalog.code
	 */
	public String getCatalogCode() {
		return catalogCode;
	}
	
	/**
	 * 获取分类目录
	 * @param host host
	 * @return 分类目录
	 */
	public ObjectCatalog getCatalog(Host host) {
		// Only a non-null result is cached, so while resolution fails every call repeats the
		// object and property lookups.
		if (catalog != null) {
			return catalog;
		}
		
		if (host != null) {
			TObject appraisalObject = host.getObject(OBJECT);
			TObject catalogObject = host.getObject("ObjectCatalog");
			if (appraisalObject != null && catalogObject != null) {
				Property catalogProp = appraisalObject.getProperty(FIELD_CATALOG);
				if (catalogProp != null) {
					// The parse string of the catalog property names the catalog tree; only values
					// starting with "catalog:" are used.
					String parse = catalogProp.getParse();
					if (parse != null && parse.startsWith("catalog:")) {
						// substring(8) removes the 8-character "catalog:" prefix, so a parse of
						// "catalog:Foo" looks the code up in "Foo".
						this.catalog = ObjectCatalog.GetCatalog(host, getCatalogCode(), parse.substring(8), 0L);
					}
				}
			}
		}
		
		return this.catalog;
	}
	
	@Override
	public String getObjectName() {
		return OBJECT;
	}
	
	
	/**
	 * 根据分类目录代码查询对应的指导价或限价
	 * @param host host
	 * @param catalogCode 分类目录代码
	 * @return 对应的指导价或限价
	 */
	public static AppraisalCatalog GetAppraisalCatalog(final Host host, final String catalogCode) {
		// An empty code is rejected along with null, so no search is run for it.
		if (host == null || catalogCode == null || catalogCode.isEmpty()) {
			return null;
		}
		
		AppraisalCatalog appraisalcatalog = null;
		
		final TObject tobject = host.getObject(AppraisalCatalog.OBJECT);
		if (tobject != null) {
			final Condition condition = new Condition();
			condition.add(AppraisalCatalog.FIELD_CATALOG, catalogCode);
			
			// Only one row is requested and only the first row is used, so if several records
			// share a catalog code, which one is returned depends on the search order.
			condition.setCount(1);
			
			Object[] obs = host.search(tobject, condition);
			if (obs != null && obs.length > 0 && obs[0] != null) {
				// The search rows are cast to StringHash and passed to the info constructor, which
				// fills every field through setInfo.
				appraisalcatalog = new AppraisalCatalog((StringHash)obs[0]);
			}
		}
		
		return appraisalcatalog;
	}
	

}
