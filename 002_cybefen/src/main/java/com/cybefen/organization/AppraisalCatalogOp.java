/*
 * Runs add, edit and lookup operations on AppraisalCatalog records, where the catalog they belong
 * to is chosen by the "catalog_code" request parameter. getObjectId finds the record for that
 * catalog and adds one from the init info if none exists. checkInfo checks the price bounds and
 * forces the name to the catalog's name. After a successful save, setInfo pushes the new name,
 * minimum price and unit to matching ProductService rows. When a service's list price changes,
 * updateGoods adds a default goods entry at the new price and stops the active entries at the old
 * price.
 */
package com.cybefen.organization;

import com.cybefen.product.ProductGoodsOp;
import com.cybefen.product.ProductService;

import net.tekinfo.classification.ObjectCatalog;
import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.Property;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public final class AppraisalCatalogOp extends ObjectOp {
	
	/**
	 * Caches the catalog resolved from the request parameter; it is filled on the first successful
	 * getCatalog call.
	 */
	private ObjectCatalog catalog;
	
	/**
	 * Constuctor
	 * @param host Host
	 */
	public AppraisalCatalogOp(final Host host) {
		super(host);
	}

	/**
	 * Constuctor
	 * @param tokenCode token code
	 * @param clientip  client ip
	 * @param listener  listener
	 */
	public AppraisalCatalogOp(final String tokenCode, final String clientip,
			final MessageListener listener) {
		super(tokenCode, clientip, listener);
	}
	
	/**
	 * Constuctor
	 * @param tokenCode  token code
	 * @param clientip   client ip
	 * @param parameters parameters
	 * @param listener   listener
	 */
	public AppraisalCatalogOp(final String tokenCode, final String clientip, 
			final StringHash parameters, final MessageListener listener) {
		super(tokenCode, clientip, parameters, listener);
	}
	
	@Override
	protected int _getSystemRoleRight() {
		int right = super._getSystemRoleRight();
		
		// remove the delete right
		right &= ~4;
		
		return right;
	}

	/**
	 * Grants no rights bits; the result is always 0.
	 */
	protected int _getRight() {
		int right = 0;
		
		return right;
	}
	
	@Override
	public StringHash getInitInfo() {
		// New records start with the catalog's name and code, so a record created by getObjectId
		// is already bound to its catalog.
		StringHash initInfo = super.getInitInfo();
		if (initInfo != null) {
			final ObjectCatalog catalog = getCatalog();
			if (catalog != null) {
				initInfo.put(AppraisalCatalog.FIELD_NAME, catalog.getName());
				initInfo.put(AppraisalCatalog.FIELD_CATALOG, catalog.getCode());
			}
		}
		
		return initInfo;
	}
	
	@Override
	protected StringHash checkInfo(StringHash originInfo, StringHash checkInfo,
			boolean isAdd) {
		if (originInfo == null || checkInfo == null) {
			return null;
		}
		
		// The minimum is parsed as a float here even though the record stores it as a long. Any
		// negative value is rejected.
		final float min = DataUtility.StringToFloat(getInfoValue(AppraisalCatalog.FIELD_MIN , checkInfo, originInfo));
		if (min < 0) {
			foregroundMessage(getFieldErrorString(AppraisalCatalog.FIELD_MIN, getLocaleObjectString("message.error.invalidValue")));
			return null;
		}
		
		final float max = DataUtility.StringToFloat(getInfoValue(AppraisalCatalog.FIELD_MAX , checkInfo, originInfo));
		// A maximum of 0 or below skips the comparison. For example, min 50 with max 30 is
		// rejected, while min 50 with max 0 passes.
		if (max > 0 && max < min) {
			foregroundMessage(getFieldErrorString(AppraisalCatalog.FIELD_MAX, getLocaleObjectString("message.error.invalidValue")));
			return null;
		}
		
		final String name = getInfoValue(AppraisalCatalog.FIELD_NAME , checkInfo, originInfo);
		final ObjectCatalog catalog = getCatalog();
		// The name cannot differ from the catalog name: any other value, including a missing one,
		// is replaced before the base check runs.
		if (catalog != null && (name == null || !name.equals(catalog.getName()))) {
			checkInfo.put(AppraisalCatalog.FIELD_NAME, catalog.getName());
		}
		
		return super.checkInfo(originInfo, checkInfo, isAdd);
	}
	
	@Override
	public boolean setInfo(final StringHash info) {
		// The stored record is read before saving so that its old name is still available to find
		// the services to update.
		final AppraisalCatalog oldAppr = getAppraisalCatalog(getObjectInfo());
		
		boolean flag = super.setInfo(info);
		
		if (flag) {
			final AppraisalCatalog newAppr = getAppraisalCatalog(getObjectInfo());
			// Service propagation runs only when both the old and the new record could be built,
			// and its count result is ignored.
			if (oldAppr != null && newAppr != null) {
				updateServices(oldAppr, newAppr);
			}
		}
		
		return flag;
	}
	
	/**
	 * 更新服务相关的物品价格
	 * @param oldAppr 以前的指导价
	 * @param newAppr 新的指导价或限价
	 * @return 更新的服务数量
	 */
	private int updateServices(final AppraisalCatalog oldAppr, final AppraisalCatalog newAppr) {
		final TObject serviceObject = getHost().getObject("ProductService");
		if (serviceObject == null) {
			foregroundMessage(getFieldErrorString("ProductService", getLocaleObjectString("message.error.objectNotFound")));
			return 0;
		}
		
		ObjectCatalog catalog = null;
		// Services are matched under the parent of the appraisal's catalog, not the catalog
		// itself. Without a parent, no service is touched and the result is 0.
		final ObjectCatalog cata = newAppr.getCatalog(getHost());
		if (cata != null) {
			final StringHash catalogInfo = cata.getUp(getHost());
			if (catalogInfo != null) {
				catalog = new ObjectCatalog(catalogInfo);
			}
		}
		if (catalog == null) {
			return 0;
		}
		
		boolean flag;
		int success = 0;
		final Condition condition = new Condition();
		condition.add("product_service_type", catalog.getTargetObject());
		condition.add("product_service_catalog", catalog.getCode());
		// Services are found by the old appraisal name, so renaming the record moves every
		// matching service to the new name.
		condition.add("product_service_name", oldAppr.getName());
		// Services are read in pages of 100 ordered by id. Each page copies the base condition and
		// adds a condition on lastId, the id of the last service handled.
		condition.setCount(100);
		condition.setOrder("product_service_id");
		
		Object[] obs = null;
		long lastId = 0;
		do {
			final Condition page = condition.getCopy();
			page.add("product_service_id", lastId, 1);
			obs = getHost().search(serviceObject, page);
			if (obs != null && obs.length > 0) {
				int len = obs.length;
				for (int i = 0; i < len; i++) {
					if (obs[i] != null) {
						final ProductService service = new ProductService((StringHash)obs[i]);
						lastId = service.getId();
						
						flag = false;
						// New goods are created only when the list price actually changes. An
						// unchanged price counts as success for that step, and the service row is
						// still rewritten.
						if (service.getListprice() != newAppr.getMin()) {
							flag = updateGoods(service, newAppr);
						} else {
							flag = true; 
						}
						final StringHash info = new StringHash();
						info.put("product_service_name", newAppr.getName());
						info.put("product_service_listprice", newAppr.getMin());
						info.put("product_service_unit", newAppr.getUnit());
						// The service is always written with the new name, minimum price and unit.
						// It counts as a success only if the goods step and this write both
						// succeed.
						flag &= getHost().setInfo(serviceObject, service.getId(), info, true);
						
						if (flag) {
							success++;
						}
					}
				}
			}
		}
		while (obs != null && obs.length == condition.getCount());
		
		return success;
	}
	
	/**
	 * 按新指导价为物品/服务添加新的默认物品, 并停用旧价格的物品
	 * @param service 物品/服务
	 * @param appr 新指导价
	 * @return 是否成功
	 */
	private boolean updateGoods(final ProductService service, final AppraisalCatalog appr) {
		final TObject goodsObject = getHost().getObject("ProductGoods");
		if (goodsObject == null) {
			foregroundMessage(getFieldErrorString("ProductGoods", getLocaleObjectString("message.error.objectNotFound")));
			return false;
		}
		
		// The new goods take the service's currency and the new minimum price; a returned id of 0
		// means nothing was added.
		long id = ProductGoodsOp.AddDefaultProductGoods(getHost(), service, service.getCurrency(), appr.getMin(), getListener());
		if (id == 0) {
			return false;
		}
		
		final Condition condition = new Condition();
		condition.add("product_goods_objectName", service.getObjectName());
		condition.add("product_goods_objectId", service.getId());
		// service still holds the list price loaded before its update, so this matches the goods
		// at the old price. Only entries with status 1 are closed.
		condition.add("product_goods_price1", service.getListprice());
		condition.add("product_goods_status", 1L);
		
		final StringHash info = new StringHash();
		info.put("product_goods_end", getHost().currentTimeMillis());
		info.put("product_goods_status", -1);
		
		return getHost().setInfo(goodsObject, condition, info, true);
	}
	
	@Override
	public ObjectStructure getStructure(final StringHash info) {
		return getAppraisalCatalog(info);
	}
	
	/**
	 * Get AppraisalCatalog
	 * 
	 * @param info StringHash
	 * @return AppraisalCatalog
	 */
	public AppraisalCatalog getAppraisalCatalog(final StringHash info) {
		if (info != null) {
			return new AppraisalCatalog(info);
		}

		return null;
	}
	
	@Override
	public long getObjectId() {
		// A non-zero id is returned as is; otherwise the id is looked up, or created, from the
		// catalog parameter.
		if (objectId != 0) {
			return objectId;
		}
		
		final ObjectCatalog catalog = getCatalog();
		if (catalog != null) {
			final AppraisalCatalog appr = AppraisalCatalog.GetAppraisalCatalog(getHost(), catalog.getCode());
			if (appr != null) {
				objectId = appr.getId();
				objectInfo = appr.getInfo();
			} else {
				// A separate operation in "add" mode, given the same catalog code and listener,
				// builds the init info and stores the new record. objectInfo is left unset on this
				// path.
				final AppraisalCatalogOp op = new AppraisalCatalogOp(getHost());
				
				final StringHash params = new StringHash();
				params.put("catalog_code", catalog.getCode());
				
				op.setParameters(params);
				op.setCommand("add");
				op.setListener(getListener());
				
				final StringHash info = op.getInitInfo();
				if (info != null) {
					objectId = op.addHostInfo(getHost(), info);
				}
			}
		}
		
		return objectId;
	}
	
	@Override
	public String getObjectName() {
		return AppraisalCatalog.OBJECT;
	}
	
	public ObjectCatalog getCatalog() {
		if (catalog != null) {
			return catalog;
		}
		
		// Without a catalog_code parameter no catalog is resolved, and getInitInfo, checkInfo and
		// getObjectId skip their catalog steps.
		final String catalogCode = getParameterValue("catalog_code");
		if (catalogCode == null || catalogCode.isEmpty()) {
			return null;
		}
		
		
		final Property catalogProp = getObject().getProperty(AppraisalCatalog.FIELD_CATALOG);
		if (catalogProp != null) {
			final String parse = catalogProp.getParse();
			if (parse != null && parse.startsWith("catalog:")) {
				this.catalog = ObjectCatalog.GetCatalog(getHost(), catalogCode, parse.substring(8), 0L);
			}
		}
		
		return this.catalog;
	}

}
