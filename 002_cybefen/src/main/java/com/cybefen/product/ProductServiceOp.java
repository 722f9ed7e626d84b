/*
 * Manages ProductService records that an organization or an expert offers. It works out access
 * rights, fills defaults for new records, checks edits for duplicates, filters list queries by
 * supplier and status, reprices records from ProductGoods when they are read, and trims the fields
 * and options each role sees. The request's organization and expert are looked up lazily and
 * cached in fields. Most other methods read them, and in _getRight and getInitInfo the expert is
 * used only when no organization is found. Types named in the check_types parameter need audit.
 * New records of such a type start at status 0 unless an auditor or customer service user creates
 * them. checkStatus puts an approved record back to status 1 when an edit changes none of its
 * type's checked fields. The upgrade parameter turns an add into a batch that creates one default
 * service for each qualifying organization.
 */
package com.cybefen.product;

import com.cybefen.expert.Expert;
import com.cybefen.organization.Organization;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import net.tekinfo.database.Condition;
import net.tekinfo.database.Table;
import net.tekinfo.object.TObject;
import net.tekinfo.object.Unit;
import net.tekinfo.remoting.Field;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.OpUtility;
import net.tekinfo.util.StringHash;

public class ProductServiceOp extends AbsProductOp{
	/**
	 * Parameter name; when it is true, addInfo runs upgrade instead of a normal add.
	 */
	private static final String PARA_UPGRADE = "upgrade"; 
	/**
	 * Parameter holding a comma-separated list of service types that need audit; needAudit reads
	 * it.
	 */
	public static final String PARA_CHECK_TYPES = "check_types";
	/**
	 * Suffix added to a service type to build the parameter that lists that type's checked fields;
	 * for example, type ExpertService reads ExpertService_check_fields.
	 */
	public static final String PARA_CHECK_FIELDS = "_check_fields"; 
	/**
	 * Name and supplier value given to every service that upgrade creates.
	 */
	public static final String DEFAULT_NAME = "default";
	/**
	 * Cached by getOrganization after the first successful lookup, then reused for the rest of
	 * this operation.
	 */
	private Organization organization;
	private Expert expert;
	public ProductServiceOp(Host host) {
		super(host);
	}
	
	public ProductServiceOp(String aConnectionStr,
			String aClientAddress, MessageListener aListener) {
		super(aConnectionStr, aClientAddress, aListener);
	}

	public ProductServiceOp(String aConnectionStr,
			String aClientAddress, StringHash aPara, MessageListener aListener) {
		super(aConnectionStr, aClientAddress, aPara, aListener);
	}
	
	/**
	 * Starts from 3 and ORs in 4 when the organization is in normal status and isMyOrganization
	 * accepts it. With no organization, the expert is checked the same way. The result is
	 * therefore 3 or 3|4=7.
	 */
	protected int _getRight(){
		int right=3;
		Organization org=getOrganization();
		if(org!=null){
			if(org.isNormalStatus() && isMyOrganization(org.getId())){
				right|=4;
			}
		}else{
			Expert expert=getExpert();
			if(expert!=null && expert.isNormalStatus() && isMyExpert(expert.getId())){
				right|=4;
			}
		}
		return right;
	}
	
	/**
	 * Only the audit command gets its id right from getAuditRight; every other command uses the
	 * parent's rule.
	 */
	protected int _getIdRight(){
		int right=0;
		if("audit".equals(getCommandName())){
			right=getAuditRight();
		}else{
			right=super._getIdRight();
		}
		return right;
	}
	
	/**
	 * Returns 8 only for a normal user with the customer service or auditor role, and only when
	 * the target record's info can be loaded; otherwise it returns 0.
	 */
	private int getAuditRight(){
		int right=0;
		User user=getUser();
		if(user!=null && user.isNormalUser(getHost())){
			if(user.isCustomerServiceRole() || user.isAuditorRole()){
				StringHash info=getObjectInfo();
				if(info!=null){
					right=8;
				}
			}
		}
		return right;
	}
	
	/**
	 * Adds the supplier's id, name and address to the parent's initial info, checking the
	 * organization first and the expert second. Appraisal organizations get OrganizationService1,
	 * other organizations get OrganizationService2 and experts get ExpertService. With neither
	 * supplier, the type is stored as null.
	 */
	public StringHash getInitInfo(){
		StringHash initInfo=super.getInitInfo();
		if(initInfo!=null){
			String type=null;
			Organization org=getOrganization();
			if(org!=null){
				initInfo.put("product_service_organization", org.getId());
				initInfo.put("product_service_supplier", org.getName());
				initInfo.put("product_service_country", org.getCountry());
				initInfo.put("product_service_state", org.getState());
				initInfo.put("product_service_city", org.getCity());
				initInfo.put("product_service_street", org.getStreet());
				if(org.isAppraisalType()) type="OrganizationService1";
				else type="OrganizationService2";
			}else{
				Expert expert=getExpert();
				if(expert!=null){
					type="ExpertService";
					initInfo.put("product_service_expert", expert.getId());
					initInfo.put("product_service_supplier", expert.getName());
					// Expert services start approved; the audit check below may lower this to 0.
					initInfo.put("product_service_status", 1);
					initInfo.put("product_service_country", expert.getCountry());
					initInfo.put("product_service_state", expert.getState());
					initInfo.put("product_service_city", expert.getCity());
					initInfo.put("product_service_street", expert.getStreet());
				}
			}
			initInfo.put("product_service_type", type);
			// For an audited type, a creator who is not a normal auditor or customer service user
			// gets status 0, which replaces the 1 set above.
			if(needAudit(type)){
				User user=getUser();
				if(user==null || !user.isNormalUser(getHost()) || (!user.isAuditorRole() && !user.isCustomerServiceRole())){
					initInfo.put("product_service_status", 0);
				}
			}
		}
		return initInfo;
	}
	
	/**
	 * Refreshes the supplier name from the referenced expert, or from the organization when the
	 * expert id is 0, reading each value from the new and original info through getInfoValue. A
	 * duplicate stops the save with a message and a null result. Otherwise parent validation runs
	 * and then checkStatus.
	 */
	protected StringHash checkInfo(StringHash originInfo,StringHash checkInfo,boolean isAdd){
		if(checkInfo!=null){
			long expertId=DataUtility.StringToLong(getInfoValue("product_service_expert", checkInfo, originInfo));
			if(expertId!=0){
				Expert expert=Expert.GetExpert(getHost(), expertId);
				if(expert!=null){
					checkInfo.put("product_service_supplier", expert.getName());
				}
			}else{
				long orgId=DataUtility.StringToLong(getInfoValue("product_service_organization", checkInfo, originInfo));
				if(orgId!=0){
					Organization org=Organization.GetOrganization(getHost(), orgId);
					if(org!=null){
						checkInfo.put("product_service_supplier", org.getName());
					}
				}
			}
			// The duplicate check runs after the supplier name is refreshed but before parent
			// validation, so a duplicate never reaches super.checkInfo.
			boolean exist=infoIsExist(originInfo, checkInfo, isAdd);
			if(exist){
				foregroundMessage(getLocaleObjectString("message.error.infoIsExist"));
				return null;
			}
			// A null from the parent means validation failed, so checkStatus is skipped.
			checkInfo=super.checkInfo(originInfo,checkInfo,isAdd);
			if(checkInfo!=null){
				checkInfo=checkStatus(originInfo,checkInfo);
			}
		}
		return checkInfo;
	}
	
	/**
	 * Counts records with the same catalog, type, name, organization and expert, plus the method
	 * for expert services, under a status filter. Any count above zero means a duplicate.
	 * OrganizationService2 records, and records with an empty catalog, type or name, are never
	 * treated as duplicates.
	 */
	private boolean infoIsExist(StringHash originInfo,StringHash checkInfo,boolean isAdd){
		String type=getInfoValue("product_service_type", checkInfo, originInfo);
		if("OrganizationService2".equals(type)){
			return false;
		}
		String name=getInfoValue("product_service_name", checkInfo, originInfo);
		String catalog=getInfoValue("product_service_catalog", checkInfo, originInfo);
		if(catalog==null || catalog.isEmpty() || type==null || type.isEmpty() || name==null || name.isEmpty()){
			return false;
		}
		Condition condition=new Condition();
		condition.add("product_service_catalog", catalog);
		condition.add("product_service_type", type);
		condition.add("product_service_name", name);
		condition.add("product_service_status", -1L, 10);
		if("ExpertService".equals(type)){
			condition.add("product_service_method", DataUtility.StringToInt(getInfoValue("product_service_method", checkInfo, originInfo)));
		}
		// Both supplier ids are always added, so the supplier is part of the match even when one
		// of the ids is unset.
		long orgId=DataUtility.StringToLong(getInfoValue("product_service_organization", checkInfo, originInfo));
		condition.add("product_service_organization",orgId);
		long expertId=DataUtility.StringToLong(getInfoValue("product_service_expert", checkInfo, originInfo));
		condition.add("product_service_expert", expertId);
		// Edits add a condition on the current object id, using the same mode argument as the
		// status filter.
		if(!isAdd){
			long id=getObjectId();
			condition.add("product_service_id", id, 10);
		}
		int total=getHost().getTotalRecords(getObject(), condition);
		if(total>0){
			return true;
		}else{
			return false;
		}
	}
	
	// Keeps an approved service approved when none of the type's checked fields were changed
	private StringHash checkStatus(StringHash originInfo,StringHash checkInfo){
		// Only a change from approved (1) to pending (0) is reconsidered, and auditors and
		// customer service users keep the 0 they submitted. For anyone else, a checked field
		// counts as changed when its new value is non-empty and differs from the old one, or when
		// a non-empty old value was emptied. Example: with checked fields name,price, old price 10
		// and new price 10, and the name unchanged, nothing is modified and the status goes back
		// to 1. With no checked fields configured, the status always goes back to 1.
		int oldStatus=DataUtility.StringToInt(originInfo.get("product_service_status"));
		int status=DataUtility.StringToInt(checkInfo.get("product_service_status"));
		if(oldStatus==1 && status==0){
			User user=getUser();
			if(user!=null && user.isNormalUser(getHost())){
				if(user.isCustomerServiceRole() || user.isAuditorRole()){
					return checkInfo;
				}
			}
			String type=getInfoValue("product_service_type", checkInfo, originInfo);
			boolean modified=false;
			Vector<String> checkFields=DataUtility.StringToVector(getParameterValue(type+PARA_CHECK_FIELDS), ",");
			if(checkFields!=null && !checkFields.isEmpty()){
				for(String fieldName:checkFields){
					if(fieldName!=null && !fieldName.isEmpty()){
						String oldValue=originInfo.get(fieldName);
						String newValue=checkInfo.get(fieldName);
						if(newValue!=null && !newValue.isEmpty()){
							if(!newValue.equals(oldValue)){
								modified=true;
								break;
							}
						}else if(oldValue!=null && !oldValue.isEmpty()){
							modified=true;
							break;
						}
					}
				}
			}
			if(!modified){
				checkInfo.put("product_service_status", 1);
			}
		}
		return checkInfo;
	}
	
	/**
	 * With upgrade set, only a normal auditor runs upgrade, and the number of records it created
	 * is returned in place of an id. Anyone else gets 0.
	 */
	public long addInfo(StringHash info){
		long id=0;
		boolean upgrade=DataUtility.StringToBoolean(getParameterValue(PARA_UPGRADE));
		if(upgrade){
			User user=getUser();
			if(user!=null && user.isNormalUser(getHost())){
				if(user.isAuditorRole()){
					id=upgrade();
				}
			}
		}else{
			id=super.addInfo(info);
		}
		return id;
	}
	
	/**
	 * For each nonzero organization id, writes one OrganizationService1 record with the default
	 * name and supplier, zero prices and status -1. Records go straight to the host, so checkInfo
	 * does not run. Ids start at the host's current milliseconds and rise by one per record, so
	 * three organizations at time T get T, T+1 and T+2. The code comes from the loop index, so a
	 * skipped zero id still uses up its index. Returns the number of successful inserts.
	 */
	private long upgrade(){
		TObject orgObject=getHost().getObject("Organization");
		if(orgObject==null){
			foregroundMessage(getFieldErrorString("Organization",getLocaleObjectString("message.error.objectNotFound")));
			return 0;
		}
		int success=0;
		long[] orgIds=getOrganizationIds();
		if(orgIds!=null && orgIds.length>0){
			long id=getHost().currentTimeMillis();
			for(int i=0;i<orgIds.length;i++){
				if(orgIds[i]!=0){
					StringHash serviceInfo=new StringHash();
					serviceInfo.put("product_service_id", id++);
					serviceInfo.put("product_service_code", DataUtility.IntToString(i, 10));
					serviceInfo.put("product_service_name", DEFAULT_NAME);
					serviceInfo.put("product_service_type", "OrganizationService1");
					serviceInfo.put("product_service_organization", orgIds[i]);
					serviceInfo.put("product_service_expert", 0);
					serviceInfo.put("product_service_supplier", DEFAULT_NAME);
					serviceInfo.put("product_service_listprice", 0);
					serviceInfo.put("product_service_price", 0);
					serviceInfo.put("product_service_next_update", 0);
					serviceInfo.put("product_service_method", 1);
					serviceInfo.put("product_service_demand", 0);
					serviceInfo.put("product_service_pay", 1);
					serviceInfo.put("product_service_owner", 0);
					serviceInfo.put("product_service_status", -1);
					long serviceId=getHost().addInfo(getObject(), serviceInfo);
					if(serviceId!=0) success++;
				}
			}
		}
		return success;
	}
	
	/**
	 * Returns the user_id of every user matched by user_role 16. A slot whose result is null stays
	 * 0. Returns null when the User object is missing or no user matches.
	 */
	private long[] getCustomerServiceUserIds(){
		TObject userObject=getHost().getObject("User");
		if(userObject==null){
			foregroundMessage(getFieldErrorString("User",getLocaleObjectString("message.error.objectNotFound")));
			return null;
		}
		Condition condition=new Condition();
		condition.add("user_role", 16L);
		condition.setSelect("user_id");
		long[] ids=null;
		Object[] obs=getHost().search(userObject, condition);
		if(obs!=null && obs.length>0){
			int length=obs.length;
			ids=new long[length];
			for(int i=0;i<length;i++){
				if(obs[i]!=null){
					ids[i]=DataUtility.StringToLong(((StringHash)obs[i]).get("user_id"));
				}
			}
		}
		return ids;
	}
	
	// Organizations owned by customer service users that have no service yet
	private long[] getOrganizationIds(){
		// Builds two raw SQL commands. The first ORs organization_owner against each user id;
		// users 5 and 9 give "organization_owner=5 OR organization_owner=9". The second is a
		// correlated subquery that requires zero service rows whose organization is the
		// organization row's id. Returns null when a lookup fails or no customer service user
		// exists.
		TObject orgObject=getHost().getObject("Organization");
		if(orgObject==null){
			foregroundMessage(getFieldErrorString("Organization",getLocaleObjectString("message.error.objectNotFound")));
			return null;
		}
		Table serviceTable=getObject().getTable();
		if(serviceTable==null) return null;
		long[] userIds=getCustomerServiceUserIds();
		if(userIds==null || userIds.length<=0) return null;
		Condition condition=new Condition();
		StringBuilder sql=null;
		boolean or=false;
		sql=new StringBuilder();
		for(int i=0;i<userIds.length;i++){
			if(or) sql.append(" OR ");
			else or=true;
			sql.append("organization_owner").append("=").append(userIds[i]);
		}
		condition.addCommand(sql.toString());	
		sql=new StringBuilder();
		sql.append("(").append("SELECT").append(" COUNT(*) ").append("FROM").append(" ").append(serviceTable.getName());
		sql.append(" ").append("WHERE").append(" ");
		sql.append("product_service_organization").append("=").append("organization_id");
		sql.append(")=0");
		condition.addCommand(sql.toString());
		condition.setSelect("DISTINCT "+"organization_id");
		long[] ids=null;
		Object[] obs=getHost().search(orgObject, condition);
		if(obs!=null && obs.length>0){
			int length=obs.length;
			ids=new long[length];
			for(int i=0;i<length;i++){
				if(obs[i]!=null){
					ids[i]=DataUtility.StringToLong(((StringHash)obs[i]).get("organization_id"));
				}
			}
		}
		return ids;
	}
	
	/**
	 * Narrows the parent's condition to the current organization and/or expert. It shows only
	 * approved records (status 1) unless the combin parameter is true, the user is a normal
	 * customer service or auditor user, owns the organization, or is the expert's user.
	 */
	public Condition getObjectCondition(TObject tobject, StringHash para){
		Condition condition=super.getObjectCondition(tobject, para);
		if(condition==null) return condition;
		Organization org=getOrganization();
		if(org!=null)
			condition.add("product_service_organization", org.getId());
		Expert expert=getExpert();
		if(expert!=null)
			condition.add("product_service_expert", expert.getId());
		boolean all=false;
		if(DataUtility.StringToBoolean(getParameterValue("combin"))){
			all=true;
		}else{
			User user=getUser();
			if(user!=null && user.isNormalUser(getHost())){
				if(user.isCustomerServiceRole() || user.isAuditorRole()){
					all=true;
				}else if(org!=null && org.getOwnerId()==user.getId()){
					all=true;
				}else if(expert!=null && expert.getUserId()==user.getId()){
					all=true;
				}
			}
		}
		if(!all){
			condition.add("product_service_status", 1L);
		}
		return condition;
	}
	
	public AbsProduct getAbsProduct(StringHash info) {
		return getProductService(info);
	}
	
	public ProductService getProductService(StringHash info) {
		if (info != null) return new ProductService(info);
		return null;
	}
	
	public Field[] getFields(TObject tobject, StringHash info, Unit[] items, boolean detail){
		// A read or list reprices the record when it has no linked goods, when next-update is
		// negative, or when next-update is already past. A next-update of 0 is below the current
		// time, so such records are repriced on every read.
		if("read".equals(getCommandName()) || "list".equals(getCommandName())){
			long next=DataUtility.StringToLong(info.get("product_service_next_update"));
			long goodsId=DataUtility.StringToLong(info.get("product_service_goods"));
			if(goodsId==0 || next<0 || next<getHost().currentTimeMillis()){
				info = updatePrice(tobject, info);
			}
		}
		return super.getFields(tobject, info, items, detail);
	}
	
	/**
	 * Takes the newest matching ProductGoods by descending id: active, passing the start filter
	 * for now, and with an end of 0 or later than now. Its currency, price, id and end are copied
	 * into the service, or all four are cleared when none matches. The caller's info changes only
	 * if setInfo succeeds.
	 */
	private StringHash updatePrice(TObject tobject, StringHash info){
		long serviceId=DataUtility.StringToLong(info.get("product_service_id"));
		if(serviceId==0) return info;
		TObject goodsObject=getHost().getObject("ProductGoods");
		if(goodsObject==null) return info;
		Condition condition=new Condition();
		condition.add("product_goods_objectName", getObjectName());
		condition.add("product_goods_objectId", serviceId);
		condition.add("product_goods_status", 1L);
		long now=getHost().currentTimeMillis();
		condition.add("product_goods_start", now, -2);
		StringBuilder sql=new StringBuilder();
		sql.append("product_goods_end").append("=0");
		sql.append(" ").append("OR").append(" ");
		sql.append("product_goods_end").append(">").append(now);
		condition.addCommand(sql.toString());
		condition.setOrder("product_goods_id");
		condition.setDesc(true);
		condition.setCount(1);
		StringHash newInfo=new StringHash();
		Object[] obs=getHost().search(goodsObject, condition);
		if(obs!=null && obs.length>0 && obs[0]!=null){
			ProductGoods goods=new ProductGoods((StringHash) obs[0]);
			newInfo.put("product_service_currency", goods.getCurrency1());
			newInfo.put("product_service_price", goods.getPrice1());
			newInfo.put("product_service_goods", goods.getId());
			newInfo.put("product_service_next_update", goods.getEnd());
		}else{
			newInfo.put("product_service_currency", "");
			newInfo.put("product_service_price", 0);
			newInfo.put("product_service_goods", 0);
			newInfo.put("product_service_next_update", 0);
		}
		boolean flag=getHost().setInfo(tobject, serviceId, newInfo, true);
		if(flag){
			info.putAll(newInfo);
		}
		return info;
	}
	
	/**
	 * Price and list price show a localized "discuss" text when they are 0 or less. ExpertService
	 * records with method 2 get a price-start suffix. Pay options are trimmed only on detail
	 * views.
	 */
	protected Field getField(TObject tobject, StringHash info, Unit unit, boolean detail){
		Field field=super.getField(tobject, info, unit, detail);
		if(field!=null){
			if("product_service_pay".equals(field.getName())){
				if(detail) field=getPayField(tobject, field, info);
			}else if("product_service_price".equals(field.getName())){
				double value=DataUtility.StringToDouble(field.getValue());
				if(value<=0){
					field.setShow(getLocaleObjectString("message.price.discuss"));
				}else{
					String type=info.get("product_service_type");
					int method=DataUtility.StringToInt(info.get("product_service_method"));
					if("ExpertService".equals(type) && method==2)
						field.setShow(field.getShow()+getLocaleObjectString("message.priceStart"));
				}
			}else if("product_service_listprice".equals(field.getName())){
				String type=info.get("product_service_type");
				double value=DataUtility.StringToDouble(field.getValue());
				if(value<=0){
					field.setShow(getLocaleObjectString("message.price.discuss"));
				}else{
					int method=DataUtility.StringToInt(info.get("product_service_method"));
					if("ExpertService".equals(type) && method==2)
						field.setShow(field.getShow()+getLocaleObjectString("message.priceStart"));
				}
			}else if("product_service_status".equals(field.getName())){
				field=getStatusField(tobject, info, field);
			}else if("product_service_remark".equals(field.getName())){
				String type=info.get("product_service_type");
				if("ExpertService".equals(type)){
					field.setDisplay(getLocaleObjectString("message.remark.expertService.display"));
				}
			}
		}
		return field;
	}
	
	/**
	 * Appraisal organizations keep only pay option 1 and experts keep only option 2. Other
	 * organizations keep every option. When the organization id cannot be loaded, or there is no
	 * supplier at all, every option is removed. Removed entries are set to null in the field's
	 * arrays before they are set back.
	 */
	private Field getPayField(TObject tobject, Field field, StringHash info){
		if(field==null || info==null) return field;
		String[] selects=field.getSelects();
		String[] shows=field.getShows();
		if(selects!=null && selects.length>0 && shows!=null && shows.length>0){
			long orgId=DataUtility.StringToLong(info.get("product_service_organization"));
			if(orgId!=0){
				Organization org=Organization.GetOrganization(getHost(),orgId);
				if(org!=null){
					if(org.isAppraisalType()){
						for(int i=0;i<selects.length;i++){
							if(DataUtility.StringToInt(selects[i])!=1){
								selects[i]=null;
								shows[i]=null;
							}
						}
					}
				}else{
					selects=null;
					shows=null;
				}
			}else{
				long expertId=DataUtility.StringToLong(info.get("product_service_expert"));
				if(expertId!=0){
					for(int i=0;i<selects.length;i++){
						if(DataUtility.StringToInt(selects[i])!=2){
							selects[i]=null;
							shows[i]=null;
						}
					}
				}else{
					selects=null;
					shows=null;
				}
				
			}
			field.setSelects(selects);
			field.setShows(shows);
		}
		return field;
	}
	
	/**
	 * Hides status options by role, then shows the highest remaining option that is not above the
	 * current value. Non-auditors lose -2, and customer service users also lose 0. Other users
	 * lose 1 for audited types and 0 otherwise. With no user, nothing is hidden. Example: options
	 * -1, 0 and 1, value 1, an ordinary user and an audited type: 1 is hidden, so the field shows
	 * 0. If no option survives at or below the value, the value becomes -1 and the show text
	 * becomes null.
	 */
	private Field getStatusField(TObject tobject, StringHash info, Field field){
		if(field==null || info==null) return field;
		String[] selects=field.getSelects();
		String[] shows=field.getShows();
		if(selects!=null && selects.length>0 && shows!=null && shows.length>0){
			ArrayList<Integer> invalid=new ArrayList<Integer>();
			User user=getUser();
			if(user!=null && !user.isAuditorRole()){
				invalid.add(-2);
				if(user.isCustomerServiceRole()){
					invalid.add(0);
				}else{
					String type=info.get("product_service_type");
					if(needAudit(type)) 
						invalid.add(1);
					else
						invalid.add(0);
				}
			}
			int value=DataUtility.StringToInt(field.getValue());
			int valid=-1;
			String validShow=null;
			for(int i=0;i<selects.length;i++){
				int sel=DataUtility.StringToInt(selects[i]);
				for(int j=0;j<invalid.size();j++){
					if(sel==invalid.get(j)){
						selects[i]=null;
						shows[i]=null;
						break;
					}
				}
				if(selects[i]!=null && valid<sel && sel<=value){
					valid=sel;
					validShow=shows[i];
				}
			}
			field.setSelects(selects);
			field.setShows(shows);
			field.setValue(valid);
			field.setShow(validShow);
		}
		return field;
	}
	
	/**
	 * Computed once and cached in items. Expert services drop both priority fields. Other services
	 * drop method and, on add or edit, the priority fields the user may not set.
	 */
	public Unit[] getItemUnits(){
		if(items!=null) return items;
		items=super.getItemUnits();
		if(items!=null && items.length>0){
			List<String> invalid=null;
			if(isExpertService()) {
				invalid=new ArrayList<String>();
				invalid.add("product_service_systemPriority");
				invalid.add("product_service_personalPriority");
			}else{
				if("add".equals(getCommandName()) || "edit".equals(getCommandName()))
					invalid=getUserInvalid();
				if(invalid==null)
					invalid=new ArrayList<String>();
				invalid.add("product_service_method");
			}
			items=OpUtility.RemoveInvalidUnits(items, invalid);
		}
		return items;
	}
	
	/**
	 * A non-empty type parameter decides the result; only when it is absent does the presence of
	 * an expert decide.
	 */
	private boolean isExpertService(){
		String type=getParameterValue("product_service_type");
		if(type!=null && !type.isEmpty()){
			if("ExpertService".equals(type)) return true;
		}else{
			Expert expert=getExpert();
			if(expert!=null) return true;
		}
		return false;
	}
	
	/**
	 * Auditors keep both priorities, customer service users lose the personal one and other normal
	 * users lose the system one. Users who are absent or not normal lose both.
	 */
	private List<String> getUserInvalid(){
		List<String> invalid=new ArrayList<String>();
		User user=getUser();
		if(user!=null && user.isNormalUser(getHost())){
			if(!user.isAuditorRole()){
				if(user.isCustomerServiceRole())
					invalid.add("product_service_personalPriority");
				else
					invalid.add("product_service_systemPriority");
			}
		}else{
			invalid.add("product_service_personalPriority");
			invalid.add("product_service_systemPriority");
		}
		return invalid;
	}
	
	public String getObjectName() {
		return "ProductService";
	}
	
	/**
	 * Existing records take the organization from their stored info, and new ones take it from the
	 * organization_id parameter. A null result is not cached, so the lookup repeats on the next
	 * call.
	 */
	public Organization getOrganization(){
		if(organization!=null) return organization;
		if(getObjectId()!=0){
			ProductService productService=getProductService(getObjectInfo());
			if(productService!=null)
				organization=productService.getOrganization(getHost());
		}else{
			long orgId=DataUtility.StringToLong(getParameterValue("organization_id"));
			if(orgId!=0)
				organization=Organization.GetOrganization(getHost(), orgId);
		}
		return organization;
	}
	
	/**
	 * Unlike getOrganization, this tries the stored info whatever the object id is. It falls back
	 * to the expert_id parameter only when getObjectInfo yields null.
	 */
	public Expert getExpert(){
		if(expert!=null) return expert;
		ProductService productService=getProductService(getObjectInfo());
		if(productService!=null)
			expert=productService.getExpert(getHost());
		else{
			long expertId=DataUtility.StringToLong(getParameterValue("expert_id"));
			if(expertId!=0)
				expert=Expert.GetExpert(getHost(), expertId);
		}
		return expert;
	}
	
	private boolean needAudit(String type){
		// True only when the type appears in the comma-separated check_types parameter.
		Vector<String> vector=DataUtility.StringToVector(getParameterValue(PARA_CHECK_TYPES), ",");
		if(vector!=null && vector.contains(type))
			return true;
		return false;
	}
}
