/*
 * Shared operation layer for product objects: it computes access rights from the product's
 * organization or expert, and keeps ProductGoods records in step with the product. Adding a
 * product creates one goods record from the product's currency and list price. Editing re-audits
 * existing goods to match the product's status. When the list price changes, it takes the active
 * goods offline and creates a new default goods record; on failure it brings back the most
 * recently offlined goods and rewrites the product's old price fields. Subclasses supply
 * getAbsProduct, getOrganization and getExpert, which every step relies on, and removal is refused
 * while order items exist.
 */
package com.cybefen.product;

import com.cybefen.expert.Expert;
import com.cybefen.object.ExtObjectOp;
import com.cybefen.organization.Organization;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.object.Unit;
import net.tekinfo.remoting.Field;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.Right;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

abstract public class AbsProductOp extends ExtObjectOp {
	static public String PARA_BUYTIME = "latest_buytime";
	
	/**
	 * Cache for getLatestBuyTime; 0 means nothing has been found yet, so for a user with no
	 * matching item the search runs again on every call.
	 */
	long latestBuyTime = 0;
	
	public AbsProductOp(Host host) {
		super(host);
	}
	public AbsProductOp(String tokenCode, String clientIp,
			MessageListener listener) {
		super(tokenCode, clientIp, listener);
	}
	public AbsProductOp(String tokenCode, String clientIp, StringHash parameters,
			MessageListener listener) {
		super(tokenCode, clientIp, parameters, listener);
	}
	
	/**
	 * Starts from 35 and ORs in 4 when the organization is normal, belongs to this user and passes
	 * Right.IsCanWrite, giving 39. The expert is tried only when that organization test fails, so
	 * a qualifying organization without write right does not fall through to the expert.
	 */
	protected int _getRight() {
		int right = 35;
		Organization org = getOrganization();
		if(org != null && org.isNormalStatus() && isMyOrganization(org.getId())){
			if(Right.IsCanWrite(org.getRight(getHost()))){
				right |= 4;
			}
		}else{
			Expert expert = getExpert();
			if(expert != null && expert.isNormalStatus() && isMyExpert(expert.getId())){
				if(Right.IsCanWrite(expert.getRight(getHost()))){
					right |= 4;
				}
			}
		}
		
		return right;
	}
	
	@Override
	public long addInfo(StringHash info) {
		// Goods are created only after the base insert returns a nonzero id. The addProductGoods
		// result is ignored, so a failed goods insert still returns the product id.
		long id = super.addInfo(info);
		if(id != 0){
			addProductGoods(id);
		}
		return id;
	}
	/**
	 * Returns false only when no product structure can be built or the goods insert yields 0. A
	 * stopped product skips goods creation but still reports true.
	 */
	private boolean addProductGoods(long id){
		AbsProduct abs = getAbsProduct(getObjectInfo());
		if(abs == null) return false;
		if(abs.isStopStatus()) return true;
		
		ProductGoodsOp op = new ProductGoodsOp(getHost());
		StringHash params = new StringHash();
		params.put("product_goods_objectName", getObjectName());
		params.put("product_goods_objectId", id);
		params.put("nottransfer-money", 1);
		op.setParameters(params);
		op.setCommand("add");
		op.setListener(getListener());
		
		StringHash info = new StringHash();
		info.put("product_goods_currency1", abs.getCurrency());
		info.put("product_goods_price1", abs.getListprice());
		// Only ProductVirtual objects get a second price slot, with currency HDWC at price 0.
		if("ProductVirtual".equals(getObjectName())){
			info.put("product_goods_currency2", "HDWC");
			info.put("product_goods_price2", 0);
		}
			
		long now = getHost().currentTimeMillis();
		// The window opens at now plus 15000 and closes at now plus 1151064000000, both in the
		// units of the host clock.
		info.put("product_goods_start", now + 15000);
		info.put("product_goods_end", now + 1151064000000L);
		info.put("product_goods_status", 1);
		
		long goodsId = op.addInfo(info);
		if(goodsId != 0) return true;
		
		return false;
	}
	@Override
	public boolean setInfo(StringHash info) {
		// The snapshot is taken before the update so that a price change can be detected and the
		// old values written back if goods handling fails.
		AbsProduct originAbsProduct = getAbsProduct(getObjectInfo());
		
		boolean flag = super.setInfo(info);
		
		if(flag){
			AbsProduct absProduct = getAbsProduct(getObjectInfo());
			if(absProduct != null){
				// Goods follow the product status: a normal product moves its goods from -2 to 1,
				// and any other status moves them from 1 to -2.
				if(absProduct.isNormalStatus()){
					setGoods(absProduct, -2, 1);	
				}else{
					setGoods(absProduct, 1, -2);
				}
			}
			
			// Only a list price change triggers the swap: offline, then add, with the undo running
			// in reverse order. For example, if onlineGoods fails, restoreGoods reactivates the
			// most recently modified -1 goods and restoreAbsProduct writes the old prices back.
			if(originAbsProduct != null && absProduct != null && originAbsProduct.getListprice() != absProduct.getListprice()){
				TObject goodsObject = getHost().getObject("ProductGoods");
				if(goodsObject != null){
					flag = offlineGoods(absProduct, goodsObject);
					if(flag){
						flag = onlineGoods(absProduct);
						if(!flag) restoreGoods(absProduct, goodsObject);
					}
				}else{
					flag = false;
					foregroundMessage(getFieldErrorString("ProductGoods", getLocaleObjectString("message.error.objectNotFound")));
				}
				
				// The product row already holds the new values from super.setInfo, so a failure
				// writes the snapshot back. The method then returns false even though the first
				// update succeeded.
				if(!flag){
					restoreAbsProduct(originAbsProduct);
				}
			}
		}
			
		return flag;
	}
	/**
	 * Finds this product's goods with the given status and sends each one an audit command that
	 * sets modifyStatus. Null rows and id 0 are skipped. Results are ANDed, so one failed audit
	 * yields false while the remaining goods are still processed; no matches yields true.
	 */
	private boolean setGoods(AbsProduct absProduct, int status, int modifyStatus){
		TObject goodsObject = getHost().getObject("ProductGoods");
		if(goodsObject == null){
			foregroundMessage(getFieldErrorString("ProductGoods", getLocaleObjectString("message.error.objectNotFound")));
			return false;
		}
		
		Condition condition = new Condition();
		condition.add("product_goods_objectName", absProduct.getObjectName());
		condition.add("product_goods_objectId", absProduct.getId());
		condition.add("product_goods_status", status);
		condition.setSelect("product_goods_id");
		boolean flag = true;
		Object[] obs = getHost().search(goodsObject, condition);
		if(obs != null && obs.length > 0){
			for(int i=0; i<obs.length; i++){
				if(obs[i] == null) continue;

				long goodsId = DataUtility.StringToLong(((StringHash) obs[i]).get("product_goods_id"));
				if(goodsId != 0){
					ProductGoodsOp op = new ProductGoodsOp(getHost());
					StringHash params = new StringHash();
					params.put("product_goods_id", goodsId);
					op.setParameters(params);
					op.setCommand("audit");
					op.setListener(getListener());
					StringHash serviceInfo = new StringHash();
					serviceInfo.put("product_goods_status", modifyStatus);
					flag &= op.setInfo(serviceInfo);
				}
			}
		}
		return flag;
	}
	private boolean offlineGoods(AbsProduct absProduct, TObject goodsObject){
		Condition condition = new Condition();
		condition.add("product_goods_objectName", absProduct.getObjectName());
		condition.add("product_goods_objectId", absProduct.getId());
		
		// The raw clause lets goods with status 1 or -2 match, together with the name and id
		// conditions, so all of them are set to -1 in one host update.
		StringBuilder sql = new StringBuilder();
		sql.append("product_goods_status").append("=").append(1);
		sql.append(" OR ");
		sql.append("product_goods_status").append("=").append(-2);
		condition.addCommand(sql.toString());

		StringHash info = new StringHash();
		info.put("product_goods_status", -1);
		return getHost().setInfo(goodsObject, condition, info, true);
	}
	/**
	 * When the product has no currency, it takes currency1 from this product's goods with the same
	 * expert, organization and owner, choosing the row with the highest product_goods_code. If
	 * none is found, the null or empty currency is passed on unchanged.
	 */
	private boolean onlineGoods(AbsProduct absProduct){
		String currency = absProduct.getCurrency();
		if(currency == null || currency.isEmpty()){
			TObject goodsObject = getHost().getObject("ProductGoods");
			if(goodsObject != null){
				Condition condition = new Condition();
				condition.add("product_goods_objectName", absProduct.getObjectName());
				condition.add("product_goods_objectId", absProduct.getId());
				condition.add("product_goods_expert", absProduct.getExpertId());
				condition.add("product_goods_organization", absProduct.getOrganizationId());
				condition.add("product_goods_owner", absProduct.getOwnerId());
				
				condition.addNotNull("product_goods_currency1");
				condition.setOrder("product_goods_code");
				condition.setDesc(true);
				condition.setCount(1);
				condition.setSelect("product_goods_currency1");
				Object[] obs = getHost().search(goodsObject, condition);
				if(obs != null && obs.length > 0 && obs[0] != null){
					currency = ((StringHash)obs[0]).get("product_goods_currency1");
				}
			}
		}
		// Success is judged only by AddDefaultProductGoods returning a nonzero id.
		long id = ProductGoodsOp.AddDefaultProductGoods(getHost(), absProduct, currency, absProduct.getListprice(), getListener());	
		if(id != 0) return true;
		return false;
	}
	/**
	 * Reactivates only the single most recently modified goods with status -1, setting 1 or -2 by
	 * the product's status. When no such goods exist it reports true.
	 */
	private boolean restoreGoods(AbsProduct originAbsProduct, TObject goodsObject){
		Condition condition = new Condition();
		condition.add("product_goods_objectName", originAbsProduct.getObjectName());
		condition.add("product_goods_objectId", originAbsProduct.getId());
		condition.add("product_goods_status", -1L);
		condition.setOrder("modifyTime");
		condition.setDesc(true);
		condition.setCount(1);
		Object[] obs = getHost().search(goodsObject, condition);
		if(obs != null && obs.length > 0 && obs[0] != null){
			long goodsId = DataUtility.StringToLong(((StringHash)obs[0]).get("product_goods_id"));
			StringHash info = new StringHash();
			if(originAbsProduct.isNormalStatus()){
				info.put("product_goods_status", 1);
			}else{
				info.put("product_goods_status", -2);
			}
			return getHost().setInfo(goodsObject, goodsId, info, true);
		}
		return true;
	}
	/**
	 * Writes the snapshot's currency, list price, price, modify ip and modify time directly
	 * through the host, using the field names the structure reports.
	 */
	private boolean restoreAbsProduct(AbsProduct originAbsProduct){
		StringHash info = new StringHash();
		info.put(originAbsProduct.getCurrencyField(), originAbsProduct.getCurrency());
		info.put(originAbsProduct.getListPriceField(), originAbsProduct.getListprice());
		info.put(originAbsProduct.getPriceField(), originAbsProduct.getPrice());
		info.put("modifyIp", originAbsProduct.getModifyIp());
		info.put("modifyTime", originAbsProduct.getModifyTime());
		return getHost().setInfo(getObject(), originAbsProduct.getId(), info, true);
	}
	@Override
	protected Field getField(TObject tobject, StringHash info, Unit unit, boolean detail) {
		Field field = super.getField(tobject, info, unit, detail);
		if(field != null && detail){
			AbsProduct absProduct = getAbsProduct(info);
			if(field.getName() != null && absProduct != null){				
				if(field.getName().equals(absProduct.getStatusField())){
					User user = getUser();
					if(user == null || !user.isNormalUser(getHost()) || !user.isAuditorRole()){
						String[] selects = field.getSelects();
						String[] shows = field.getShows();
						if(selects != null && selects.length > 0 && shows != null){
							for(int i=0; i<selects.length; i++){
								if(DataUtility.StringToLong(selects[i]) == -2L){
									selects[i] = null;
									if(shows.length > i){
										shows[i] = null;	
									}
									return field;
								}
							}
						}
					}
				}else if(field.getName().equals(absProduct.getListPriceField()) || unit.getName().equals(absProduct.getPriceField())){
					String currency = absProduct.getCurrency();
					if("HDWC".equals(currency)){
						String show = field.getShow();
						if(show != null){
							int loc = show.indexOf(".");
							// The loc > 0 test leaves a show string that starts with a dot
							// unchanged.
							if(loc > 0){
								field.setShow(show.substring(0, loc));
							}
						}
					}
				}
			}
		}
		return field;
	}

	@Override
	public ObjectStructure getStructure(StringHash info) {
		return getAbsProduct(info);
	}
	/**
	 * Subclasses build the product structure from an info hash; every method here treats a null
	 * result as meaning there is no product.
	 */
	public abstract AbsProduct getAbsProduct(StringHash info);
	
	/**
	 * Deletion is refused with a message while isOrderItem reports orders. It also returns false
	 * without deleting when the structure is not an AbsProduct.
	 */
	@Override
	public boolean removeInfo() {
		boolean flag = false;
		
		ObjectStructure structure = getStructure(getObjectInfo());
		if(structure != null && structure instanceof AbsProduct){
			AbsProduct absPruduct = (AbsProduct)structure;
			if(absPruduct.isOrderItem(getHost())){
				foregroundMessage(getLocaleObjectString("message.error.orderIsExist"));
			}else{
				flag = super.removeInfo();
			}
		}
		
		return flag;
	}
	

	/**
	 * Searches this user's status-1 ProductItem rows for this object, newest item_time first, and
	 * caches the first row's time. Returns 0 when there is no user or the host is not alive.
	 */
	protected long getLatestBuyTime() {
		if(latestBuyTime == 0){
			Host host = getHost();
			User user = getUser();
			if (user != null && host != null && host.isAlive()) {
				Condition condition = new Condition();
				condition.add("item_owner", user.getId());
				condition.add("item_goods_linkName", getObjectName());
				condition.add("item_goods_linkId", getObjectId());
				condition.add("item_status", 1L);
				condition.setCount(0);
				condition.setOrder("item_time");
				condition.setDesc(true);
				Object[] obs = host.search(host.getObject("ProductItem"), condition);
				if (obs != null && obs.length > 0) {
					for (int i = 0; i < obs.length; i++) {
						if (obs[i] != null && obs[i] instanceof StringHash) {
							ProductItem item = new ProductItem((StringHash) obs[i]);
							latestBuyTime = item.getTime(); 
							break;
						}
					}
				}
			}	
		}
		return latestBuyTime;
	}
	
	/**
	 * These supply the owner entities that _getRight checks in turn, organization first.
	 */
	abstract public Organization getOrganization(); 
	abstract public Expert getExpert();

}
