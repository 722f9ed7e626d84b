/*
 * Manages invoice records (object name IbankInvoice) on top of ExtObjectOp. It works out create
 * rights from the objects an invoice is linked to, and it prefills new invoices from the user's
 * latest earlier invoice on the same link and from the first linked object. It checks input by
 * invoice type and status. Adding stores a second copy cross-linked through ibank_invoice_relation
 * and writes the new id into each linked object; removing clears those ids and removes the copy.
 * Linked objects and the organization id are cached lazily in the links and orgId fields, taken
 * from the loaded invoice when getObjectId is nonzero and otherwise from request parameters. Query
 * conditions and the editable or readable units are narrowed by user role and status.
 */
package com.cybefen.ibank;

import com.cybefen.object.ExtObjectOp;
import com.cybefen.product.ProductOrder;
import com.cybefen.system.HDUser;

import java.util.ArrayList;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.object.Unit;
import net.tekinfo.remoting.Field;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.OpUtility;
import net.tekinfo.util.StringHash;

public final class IbankInvoiceOp extends ExtObjectOp
{
	public IbankInvoiceOp(Host host)
	{
		super(host);
	}

	public IbankInvoiceOp(String account, String clientIP, MessageListener listener)
	{
		super(account, clientIP, listener);
	}

	public IbankInvoiceOp(String account, String clientIP, StringHash para, MessageListener listener)
	{
		super(account, clientIP, para, listener);
	}
	
	/**
	 * Returns a bitmask: 4 only when linked objects exist and the loop grants create right for
	 * each, and 1 for a normal user; for example, two granting links and a normal user give 4|1 =
	 * 5.
	 */
	protected int _getRight() {
		int r = 0;
		// 所有关联对象都允许开票时才可新增
		ObjectStructure[] structures = getLinks();
		if (structures != null && structures.length > 0) {
        	// Starts true and is combined with &=, so a single link that refuses the right clears
        	// it for good.
        	boolean hasRight = true;
			for (int i=0; i< structures.length; i++) {
				// A null entry, or a first link that is not InvoiceAvailable, ends the loop with
				// the create right denied.
				if (structures[i] == null || !(structures[0] instanceof InvoiceAvailable)) {
					hasRight = false;
        			break;
				}
				else {
					hasRight &= ((InvoiceAvailable)structures[i]).haveInvoiceCreateRight(getHost(), getUser());
				}
			}
	        if (hasRight) r |= 4;
		}
        // Bit 1 is set independently of the links, so a normal user with no links gets 1.
        User user = getUser();
        if (user != null && user.isNormalUser(getHost())) {
            r |= 1;
        }
        return r;
    }

	public StringHash getInitInfo()
    {
        // Only the first link is used: the previous invoice's fields go in first, so the linked
        // object's getInvoiceInitInfo can overwrite them.
        StringHash initInfo = super.getInitInfo();
        if(initInfo != null)
        {
        	ObjectStructure[] structures = getLinks();
        	if (structures != null && structures.length > 0 && structures[0] != null) {
        		setInitPrevInfo(initInfo, structures[0].getObjectName(), structures[0].getId());
        		if (structures[0] instanceof InvoiceAvailable) {
        			// 为Invoice设定初始信息
        			initInfo = ((InvoiceAvailable)structures[0]).getInvoiceInitInfo(getHost(), getUser(), initInfo);
        		}
        	}
        }
        return initInfo;
    }

	/**
	 * 取上一次申请的发票信息
	 */
	private void setInitPrevInfo(StringHash info, String linkName, long linkId) {
		// Without a logged-in user nothing is copied and info is left unchanged.
		User user = getUser();
		if (user == null) return;
		Condition fcon = new Condition();
		fcon.add("ibank_invoice_linkName", linkName);
		fcon.add("ibank_invoice_linkId", linkId);
		fcon.add("ibank_invoice_owner", user.getId());
		// The contact is compared with 0 using operator code 10 of Condition, together with
		// matching link name, link id and owner.
		fcon.add("ibank_invoice_contact", 0L, 10);
		fcon.setOrder("createTime");
		fcon.setDesc(true);
		// Descending createTime with a count of 1 keeps only the newest matching invoice.
		fcon.setCount(1);
		TObject invoiceObject = getObject();
		Object[] os = getHost().search(invoiceObject, fcon);
		if (os != null && os.length > 0 && os[0] != null) {
			// Copies six descriptive fields only; amount, status, code and maketime are not
			// carried over into the new invoice.
			IbankInvoice invoice = new IbankInvoice((StringHash)os[0]);
			info.put("ibank_invoice_name", invoice.getName());
			info.put("ibank_invoice_number", invoice.getNumber());
			info.put("ibank_invoice_type", invoice.getType());
			info.put("ibank_invoice_remark", invoice.getRemark());
			info.put("ibank_invoice_vat", invoice.getVat());
			info.put("ibank_invoice_contact", invoice.getContactId());
		}
	}
	
	/**
	 * Returns the input, or null once any check fails. Values are read through getInfoValue from
	 * info together with oInfo, so fields left out of an edit can still be checked. After info
	 * becomes null, later checks still run but their writes are skipped.
	 */
	protected StringHash checkInfo(StringHash oInfo, StringHash info, boolean isAdd)
	{
		// 检查输入
		if (info != null) {
			// 检查状态
			int status = DataUtility.StringToInt(getInfoValue("ibank_invoice_status", info, new StringHash[]{oInfo}));
			// 检查申请类型
			String type = getInfoValue("ibank_invoice_type", info, new StringHash[]{oInfo});
			String number = getInfoValue("ibank_invoice_number", info, new StringHash[]{oInfo});
			// VATSpecial and VATNormal both require a number; only VATSpecial also fills the VAT
			// qualification fields.
			if ("VATSpecial".equals(type)) {
				// 检查开票信息
				if (number == null || number.isEmpty()) {
					foregroundMessage(getFieldErrorString("ibank_invoice_number", getLocaleObjectString("message.notNull")));
					info = null;
				}
				// 检查增值税认定
				checkVATQualification(oInfo, info);
			}
			else if ("VATNormal".equals(type)) {
				// 检查开票信息
				if (number == null || number.isEmpty()) {
					foregroundMessage(getFieldErrorString("ibank_invoice_number", getLocaleObjectString("message.notNull")));
					info = null;
				}
			}
			// 检查开票人
			long contact = DataUtility.StringToLong(getInfoValue("ibank_invoice_contact", info, new StringHash[]{oInfo}));
			// A contact id of 0 means no contact, so the contact fields are only added for a
			// nonzero id.
			if (contact != 0) {
				checkContact(oInfo, info);
			}
			// 检查金额
			if (status == 5) {
				long amount = DataUtility.StringToLong(getInfoValue("ibank_invoice_amount", info, new StringHash[]{oInfo}));
				// The info != null guard is needed because checkAmount writes into info without
				// checking it; a missing amount at status 5 is summed from vouchers.
				if (amount <= 0 && info != null) checkAmount(oInfo, info);
			}
			else if (status == 10) {
				// 检查开票时间
				long maketime = DataUtility.StringToLong(getInfoValue("ibank_invoice_maketime", info, new StringHash[]{oInfo}));
				// At status 10 both maketime and a positive amount are required; either failure
				// returns null.
				if (maketime == 0) {
					foregroundMessage(getFieldErrorString("ibank_invoice_maketime", getLocaleObjectString("message.error.NotNull")));
					info = null;
				}
				// 检查金额
				long amount = DataUtility.StringToLong(getInfoValue("ibank_invoice_amount", info, new StringHash[]{oInfo}));
				if (amount <= 0) {
					foregroundMessage(getFieldErrorString("ibank_invoice_amount", getLocaleObjectString("message.error.NotNull")));
					info = null;
				}
			}
			else if (status == -1 || status == -2) {
				// 检查原因
				String reason = getInfoValue("ibank_invoice_reason", info, new StringHash[]{oInfo});
				if (reason == null || reason.isEmpty()) {
					foregroundMessage(getFieldErrorString("ibank_invoice_reason", getLocaleObjectString("message.error.NotNull")));
					info = null;
				}
				// At status -2 the invoice name is replaced with the localized private-owner text
				// before saving.
				if (status == -2 && info != null) {
					// 清除发票信息
					info.put("ibank_invoice_name", getLocaleObjectString("message.owner.private"));
				}
			}
		}
		return info;
	}

	private void checkContact(StringHash oInfo, StringHash info) {
		if (info != null) {
			// Copies the invoice owner id into contact_owner, so the contact record carries the
			// same owner as the invoice.
			info.put("contact_owner", DataUtility.StringToLong(getInfoValue("ibank_invoice_owner", info, new StringHash[]{oInfo})));
			info.put("contact_objectName", getLocaleObjectString("message.owner.private"));
		}
	}
	
	/**
	 * 填充增值税认定信息
	 * @param oInfo 原始信息
	 * @param info 输入信息
	 */
	private void checkVATQualification(StringHash oInfo, StringHash info) {
		if (info != null) {
			// 检查增值税信息
			String vat = getInfoValue("ibank_invoice_vat", info, new StringHash[]{oInfo});
			// Only runs when a VAT value is present; the status 10 and the owner and organization
			// ids are added beside it.
			if (vat != null) {
				// 填充增值税信息
				info.put("vat_qualification_status", 10);
				info.put("vat_qualification_owner", DataUtility.StringToLong(getInfoValue("ibank_invoice_owner", info, new StringHash[]{oInfo})));
				info.put("vat_qualification_organization", DataUtility.StringToLong(getInfoValue("ibank_invoice_organization", info, new StringHash[]{oInfo})));
			}
		}
	}

	/**
	 * 根据关联对象的凭证汇总发票金额
	 * @param oInfo 原始信息
	 * @param info 输入信息
	 */
	private void checkAmount(StringHash oInfo, StringHash info) {
		// ibank_invoice_linkId may hold several comma-separated ids, all under the one link name.
		String linkName = getInfoValue("ibank_invoice_linkName", info, new StringHash[]{oInfo});
		String[] linkIds = DataUtility.StringToArray(getInfoValue("ibank_invoice_linkId", info, new StringHash[]{oInfo}), ",");
		if (linkName != null && !linkName.isEmpty() && linkIds != null && linkIds.length > 0) {
			TObject voucherObject = getHost().getObject("IbankVoucher");
			if (voucherObject == null) return;
			Condition fcon = new Condition();
			// Filters to CNY vouchers with debit 1, status 1 and the same link name, and applies
			// operator code 1 to the method value 300.
			fcon.add("ibank_voucher_currency", "CNY");
			fcon.add("ibank_voucher_debit", 1L);
			fcon.add("ibank_voucher_method", 300L, 1);
			fcon.add("ibank_voucher_status", 1L);
			fcon.add("ibank_voucher_linkName", linkName);
			
			StringBuilder fcond = new StringBuilder();
			boolean o = false;
			for (String linkId: linkIds) {
				// Empty entries are skipped, and o suppresses the separator before the first term;
				// for "12,15" the text is "ibank_voucher_linkId=12 OR ibank_voucher_linkId=15".
				if (linkId == null || linkId.isEmpty()) continue;
				if (o) fcond.append(" OR "); else o = true;
				fcond.append("ibank_voucher_linkId").append("=").append(DataUtility.StringToLong(linkId));
			}
			fcon.addCommand(fcond.toString());
			StringBuilder sel = new StringBuilder();
			// Builds "SUM(ibank_voucher_amount)ibank_voucher_amount", which names the total with
			// the column's own name so it can be read back under that key.
			sel.append("SUM(").append("ibank_voucher_amount").append(")").append("ibank_voucher_amount");
			fcon.setSelect(sel.toString());
			
			Object[] os = getHost().search(voucherObject, fcon);
			if (os != null && os.length > 0 && os[0] != null){
				// The currency is set to CNY to match the voucher filter, so the summed amount and
				// its currency agree.
				info.put("ibank_invoice_currency", "CNY");
				info.put("ibank_invoice_amount", ((StringHash)os[0]).get("ibank_voucher_amount"));
			}
		}
	}

	protected Field getField(TObject object, StringHash info, Unit unit, boolean isLogin)
	{
		Field field = super.getField(object, info, unit, isLogin);
		if (field != null) {
			// Users who are not auditors cannot move the status: every option other than the
			// current value is nulled in selects and the parallel shows array. For value "5" and
			// selects {"5","10","-1"}, only "5" is kept. Empty entries are left in place.
			if("ibank_invoice_status".equals(field.getName())){
				User user = getUser();
				if (user != null && !user.isAuditorRole()) {
					int status = DataUtility.StringToInt(field.getValue());
					String[] selects = field.getSelects();
					String[] shows = field.getShows();
					if (selects != null && selects.length > 0) {
						for (int i=0; i<selects.length; i++) {
							if (selects[i] != null && !selects[i].isEmpty()) {
								int sel = DataUtility.StringToInt(selects[i]);
								if (sel != status) {
									selects[i] = null;
									// Relies on shows being at least as long as selects, index for
									// index.
									shows[i] = null;
								}
							}
						}
					}
					field.setSelects(selects);
					field.setShows(shows);
				}
			}
			
			if ("ibank_invoice_remark".equals(field.getName())) {
				// The remark field always shows message.remark.0 with the value "0", whatever the
				// record holds.
				field.setShow(getLocaleObjectString("message.remark.0"));
				field.setValue("0");
			}
		}
		return field;
	}
	
	/**
     * 增加发票时再增加一份发票副本，并设置关联
     * @param host Host
     * @param info 对象数据
     * @return long 添加对象编号
     */
    protected long addHostInfo(Host host, StringHash info) {
    	// The copy is only made when the parent add returned a nonzero id.
    	long id = super.addHostInfo(host, info);
        if(id != 0L) {
        	// 增加发票副本
        	IbankInvoiceOp oop = new IbankInvoiceOp(getHost());
        	oop.setParameters(getParameters());
        	oop.setCommand(getCommand());
        	oop.setListener(getListener());
        	// Stays 0 when no initial info is available, which leads to the rollback below.
        	long oppId = 0l;
        	StringHash initInfo = oop.getInitInfo();

			if (initInfo != null)
			{
            	StringHash oppInfo = info.getCopy();
            	// 删除不需要的项目，以增减操作防止重复错误
            	oppInfo.remove("ibank_invoice_id");
            	oppInfo.remove("ibank_invoice_code");
        		// 将初始信息中填充已有信息项
        		initInfo.putAll(oppInfo);
        		// Goes through the host directly, not through this addHostInfo, so the copy does
        		// not start a third record.
        		oppId = getHost().addInfo(getObject(), initInfo);
			}
			boolean r = false;
        	if (oppId != 0L)
        	{
        		// 设置关联
        		StringHash rInfo = new StringHash();
        		rInfo.put("ibank_invoice_relation", oppId);
        		r = getHost().setInfo(getObject(), id, rInfo, true);
        	}
        	// When the copy or the relation update fails, the first record is deleted and 0 is
        	// returned.
        	if (!r)
        	{
        		// 设置关联失败，删除已增加的发票
        		foregroundMessage(getLocaleObjectString("message.error.setRelation"));
        		getHost().delete(getObject(), id, null);
        		id = 0l;
        	}
		}
        return id;
    }
    
    public long addInfo(StringHash info) {
    	// The id is written back only after a successful add; null links, links that are not
    	// InvoiceAvailable and links with an empty field name are skipped.
    	long id = super.addInfo(info);
    	if (id != 0) {
    		// 将Invoice编号写入关联对象
    		ObjectStructure[] structures = getLinks();
    		if (structures != null && structures.length > 0) {
    			for (int i=0; i<structures.length; i++) {
    				if (structures[i] == null || !(structures[i] instanceof InvoiceAvailable)) continue;
    				String fieldName = ((InvoiceAvailable)structures[i]).getInvoiceField();
    				if (fieldName != null && !fieldName.isEmpty()) {
    					TObject tob = getHost().getObject(structures[i].getObjectName());
    					if (tob != null) {
    						StringHash linkInfo = new StringHash();
    						linkInfo.put(fieldName, id);
    						// The result of each write-back is not checked, so the returned id
    						// does not depend on the linked objects being updated.
    						getHost().setInfo(tob, structures[i].getId(), linkInfo, true);
    					}
    				}
    			}
    		}
    	}
    	return id;
    }
    
    /**
     * override of {@link ExtObjectOp#setHostInfo(Host,long,StringHash)},同时更新各关联编号对应的信息
     */
    protected boolean setHostInfo(Host host, long id, StringHash info){
    	// After the parent update succeeds, the same info is applied through setInfo to each
    	// comma-separated id in the invoice's linkId, using this invoice object type. The returned
    	// flag is that of the last call; for "3,7" it comes from id 7.
    	boolean result = super.setHostInfo(host, id, info);
    	if(result){
    		IbankInvoice invoice = getIbankInvoice(getObjectInfo());
    		if(invoice != null) {
    			//update all the links
    			String[] linkIds = invoice.getLinkId().split(",");
    			for (int i = 0; i < linkIds.length; i++)
            		result = getHost().setInfo(getObject(), DataUtility.StringToLong(linkIds[i]), info, true);
    		}
    	}
    	return result;
    }
    
    public boolean setInfo(StringHash info) {
    	boolean r = super.setInfo(info);
    	// The status is read from the submitted info, so a -2 that is not in this update does not
    	// clear the invoice ids in the linked objects.
    	if (r && DataUtility.StringToInt(info.get("ibank_invoice_status")) == -2) {
			clearInvoiceInfos(getIbankInvoice(getObjectInfo()));
		}
    	return r;
    }

    public Condition getObjectCondition(TObject tobject, StringHash para){
    	// A null condition from the parent is returned as is, with no restrictions added.
    	Condition c = super.getObjectCondition(tobject, para);
    	if(c == null)return c;
    	User user = getUser();
    	if (user != null) {
    		//当不是业务客服角色及审核角色时，将筛选条件中加入owner,从而禁止查看别人的发票信息
        	if(!user.isCustomerServiceRole() && !user.isAuditorRole()){
                c.add("ibank_invoice_owner", user.getId());
            }
        	// getOrganizationId() runs first in the same expression and fills the cached orgId
        	// field that the next line reads.
        	if (isMyOrganization(getOrganizationId()) && getMyOrganization().isNormalStatus())
        		c.add("ibank_invoice_organization", orgId);
        	// The cast requires the user to be an HDUser, or a ClassCastException is thrown;
        	// finance users are limited to organization 0.
        	if (((HDUser)user).isFinanceRole())
        		c.add("ibank_invoice_organization", 0L);
    	}
    	return c;
    }
    
    public Unit[] getItemUnits()
    {
        // The result is cached in items, so the command name seen on the first call decides the
        // filtering for the life of this op.
        if(items != null)
        	return items;
        items = super.getItemUnits();
        if(items != null && items.length > 0)
        {
        	if ("add".equals(getCommandName()) || "edit".equals(getCommandName())) {
        		items = getEditItemUnits(items);
        	}
        	else if ("read".equals(getCommandName())) {
        		items = getReadItemUnits(items);
        	}
        }
        return items;
    }
    
    /**
     * 根据发票状态设置编辑显示项
     */
    private Unit[] getEditItemUnits(Unit[] units) {
    	// Collects the field names passed to OpUtility.RemoveInvalidUnits with the units. No names
    	// are collected for auditors, for a missing user or for a missing invoice. Roles are
    	// tested in order: finance, customer service, owner, organization member, then the
    	// fallback for product orders. The status comes from the request parameter, not from the
    	// stored record.
    	ArrayList<String> alist = new ArrayList<String>();
    	User user = getUser();
    	if (user != null && !user.isAuditorRole()) {
    		IbankInvoice invoice = getIbankInvoice(getObjectInfo());
    		if(invoice != null) {
    			if (((HDUser)user).isFinanceRole()) {
    				alist.add("ibank_invoice_name");
    				alist.add("ibank_invoice_number");
    				alist.add("ibank_invoice_type");
    				alist.add("ibank_invoice_vat");
    				alist.add("ibank_invoice_remark");
    				alist.add("ibank_invoice_contact");
    				// A missing parameter gives 0 from StringToInt, so none of the status-specific
    				// branches apply.
    				if (DataUtility.StringToInt(getParameterValue("ibank_invoice_status")) == -1
    						|| DataUtility.StringToInt(getParameterValue("ibank_invoice_status")) == -2) {
    					alist.add("ibank_invoice_code");
						alist.add("ibank_invoice_maketime");
						alist.add("ibank_invoice_amount");
						alist.add("ibank_invoice_provider");
						alist.add("ibank_invoice_expressCode");
						alist.add("ibank_invoice_id");
						alist.add("ibank_invoice_currency");
						alist.add("ibank_invoice_owner");
						alist.add("ibank_invoice_creator");
						alist.add("ibank_invoice_organization");
						alist.add("ibank_invoice_linkName");
						alist.add("ibank_invoice_linkId");
    				}
    				if (DataUtility.StringToInt(getParameterValue("ibank_invoice_status")) == 10) {
    					alist.add("ibank_invoice_reason");
						alist.add("ibank_invoice_owner");
						alist.add("ibank_invoice_creator");
						alist.add("ibank_invoice_organization");
						alist.add("ibank_invoice_linkName");
						alist.add("ibank_invoice_linkId");
						alist.add("ibank_invoice_id");
						alist.add("ibank_invoice_currency");
    				}
    				// The finance branch adds the status field only when the parameter equals the
    				// empty string.
    				if (invoice.isFinishStatus() && "".equals(getParameterValue("ibank_invoice_status"))) {
    					alist.add("ibank_invoice_status");
    				}
    			}
    			else if (user.isCustomerServiceRole()) {
    				alist.add("ibank_invoice_id");
    				alist.add("ibank_invoice_code");
    				alist.add("ibank_invoice_name");
					alist.add("ibank_invoice_number");
					alist.add("ibank_invoice_type");
					alist.add("ibank_invoice_vat");
					alist.add("ibank_invoice_currency");
					alist.add("ibank_invoice_amount");
					alist.add("ibank_invoice_owner");
					alist.add("ibank_invoice_creator");
					alist.add("ibank_invoice_organization");
					alist.add("ibank_invoice_linkName");
					alist.add("ibank_invoice_linkId");
					alist.add("ibank_invoice_provider");
					alist.add("ibank_invoice_expressCode");
					alist.add("ibank_invoice_maketime");
					alist.add("ibank_invoice_remark");
					alist.add("ibank_invoice_contact");
    			}
    			else if (user == invoice.getOwnerUser(getHost())) {
	    			alist.add("ibank_invoice_code");
					alist.add("ibank_invoice_amount");
					alist.add("ibank_invoice_provider");
					alist.add("ibank_invoice_expressCode");
					alist.add("ibank_invoice_reason");
					alist.add("ibank_invoice_maketime");
					if (DataUtility.StringToInt(getParameterValue("ibank_invoice_status")) != -1) {
						alist.add("ibank_invoice_status");
					}
	    		}
    			else if (isMyOrganization(invoice.getOrganizationId())) {
    				alist.add("ibank_invoice_name");
    				alist.add("ibank_invoice_number");
    				alist.add("ibank_invoice_type");
    				alist.add("ibank_invoice_vat");
    				alist.add("ibank_invoice_remark");
    				alist.add("ibank_invoice_contact");
    				if (DataUtility.StringToInt(getParameterValue("ibank_invoice_status")) == -1) {
    					alist.add("ibank_invoice_code");
						alist.add("ibank_invoice_maketime");
						alist.add("ibank_invoice_amount");
						alist.add("ibank_invoice_provider");
						alist.add("ibank_invoice_expressCode");
						alist.add("ibank_invoice_id");
						alist.add("ibank_invoice_currency");
						alist.add("ibank_invoice_owner");
						alist.add("ibank_invoice_creator");
						alist.add("ibank_invoice_organization");
						alist.add("ibank_invoice_linkName");
						alist.add("ibank_invoice_linkId");
    				}
    				if (DataUtility.StringToInt(getParameterValue("ibank_invoice_status")) == 10) {
    					alist.add("ibank_invoice_id");
						alist.add("ibank_invoice_currency");
						alist.add("ibank_invoice_owner");
						alist.add("ibank_invoice_creator");
						alist.add("ibank_invoice_organization");
						alist.add("ibank_invoice_linkName");
						alist.add("ibank_invoice_linkId");
						alist.add("ibank_invoice_reason");
    				}
    				// The organization branch adds status and reason only when the parameter is
    				// null.
    				if (invoice.isFinishStatus() && getParameterValue("ibank_invoice_status") == null) {
    					alist.add("ibank_invoice_status");
    					alist.add("ibank_invoice_reason");
    				}
    			}
    			else {
    				ObjectStructure[] structures = getLinks();
    				// For other users, only a first link that is a ProductOrder of type 40 adds
    				// the contact field.
    				if (structures != null && structures.length > 0 && (structures[0] instanceof ProductOrder)) {
    					if (((ProductOrder)structures[0]).getType() == 40) {
    						alist.add("ibank_invoice_contact");
    					}
    				}
    			}
    		}
    	}
    	return OpUtility.RemoveInvalidUnits(units, alist);
    }
    
    /**
     * 根据发票状态设置读取显示项
     */
    private Unit[] getReadItemUnits(Unit[] units) {
    	ArrayList<String> alist = new ArrayList<String>();
    	// A back status adds only provider and express code; otherwise reason is added unless the
    	// status is invalid, and the amount fields are added unless it is finished.
    	IbankInvoice invoice = getIbankInvoice(getObjectInfo());
    	if(invoice != null) {
    		if (!invoice.isBackStatus()) {
    			if (!invoice.isInvalidStatus()) {
    				alist.add("ibank_invoice_reason");
    			}
    			if(!invoice.isFinishStatus()) {
    				alist.add("ibank_invoice_maketime");
    				alist.add("ibank_invoice_currency");
    				alist.add("ibank_invoice_amount");
    			}
    		}
    		else {
    			alist.add("ibank_invoice_provider");
    			alist.add("ibank_invoice_expressCode");
    		}
    	}
    	return OpUtility.RemoveInvalidUnits(units, alist);
    }

	public boolean removeInfo() {
		boolean r = false;
		IbankInvoice invoice = getIbankInvoice(getObjectInfo());
		// 发票副本的编号
		long relationId = invoice == null ? 0 : DataUtility.StringToLong(getObjectInfo().get("ibank_invoice_relation"));
		r = super.removeInfo();
		if (r) {
			// Clears the invoice id in the linked objects, then removes the copy through a
			// separate op with the remove command; the returned flag becomes the copy's result.
			clearInvoiceInfos(invoice);
			if (invoice != null && relationId != 0) {
				IbankInvoiceOp op = new IbankInvoiceOp(getHost());
				StringHash para = new StringHash();
				para.put("ibank_invoice_id", relationId);
				op.setParameters(para);
				op.setCommand("remove");
				r = op.removeInfo();
			}
		}
		return r;
	}

	private boolean clearInvoiceInfos(IbankInvoice invoice) {
		boolean r = true;
		// A null invoice counts as success.
		if (invoice == null) return r;
		ObjectStructure[] links = invoice.getLinks(getHost());
    	if (links != null && links.length > 0) {
    		TObject linkObject = null;
    		String invoiceField = null;
    		for (ObjectStructure struc: links) {
    			if (!(struc instanceof InvoiceAvailable)) continue;
    			// The object type and the field name come from the first InvoiceAvailable link and
    			// are reused for the rest, so all links are assumed to share one type. If either
    			// is null, the loop stops and returns the flag so far.
    			if (linkObject == null)
    				linkObject = getHost().getObject(struc.getObjectName());
    			if (invoiceField == null)
    				invoiceField = ((InvoiceAvailable)struc).getInvoiceField();
    			if (linkObject == null || invoiceField == null) return r;
    			StringHash info = new StringHash();
    			// 清除关联对象中的发票编号
    			info.put(invoiceField, 0);
    			// Accumulated with &=, so one failed reset makes the whole result false.
    			r &= getHost().setInfo(linkObject, struc.getId(), info, true);
    		}
    	}
    	return r;
	}

	public long getObjectId() {
		// Cached in objectId; a nonzero value stops any further lookup.
		if (objectId != 0)
			return objectId;
		objectId = super.getObjectId();
		if (objectId == 0) {
			// A read with no id looks the invoice up by its link instead. The link id is wrapped
			// in % under operator 9, and operator 10 is applied to status -2.
			if ("read".equals(getCommandName())) {
				String linkName = getParameterValue("ibank_invoice_linkName");
				long linkId = DataUtility.StringToLong(getParameterValue("ibank_invoice_linkId"));
				if (linkName != null && !linkName.isEmpty() && linkId != 0) {
					Condition con = new Condition();
					con.add("ibank_invoice_linkName", linkName);
					con.add("ibank_invoice_linkId", "%" + linkId + "%", 9);
					con.add("ibank_invoice_status", -2L, 10);
					Object[] os = getHost().search(getObject(), con);
					for (int i = 0; os != null && i < os.length && objectId == 0; i++) {
						if (os[i] == null) continue;
						// The pattern can match other numbers, so each candidate's id list is
						// checked exactly. For link id 5, a stored "15,25" is rejected and "5,8"
						// is accepted. The first exact match sets objectInfo and objectId and ends
						// both loops.
						String[] ids = DataUtility.StringToArray(((StringHash)os[i]).get("ibank_invoice_linkId"), ",");
						for (int j = 0; ids != null && j < ids.length; j++) {
							if (ids[j] != null && DataUtility.StringToLong(ids[j].trim()) == linkId) {
								objectInfo = (StringHash)os[i];
								objectId = DataUtility.StringToLong(objectInfo.get("ibank_invoice_id"));
								break;
							}
						}
					}
				}
			}
		}
		return objectId;
	}
	
	public ObjectStructure getStructure(StringHash info) {
		return getIbankInvoice(info);
	}
	
	public IbankInvoice getIbankInvoice(StringHash info) {
		// A null info gives a null invoice, which callers check before use.
		if(info != null)
			return new IbankInvoice(info);
		return null;
	}

	public String getObjectName(){
		return "IbankInvoice";
	}
	
	private long orgId = -2; // 组织id，-1表示个人，默认-2表示尚未取得
	/**
	 * Null until getLinks first finds links; a lookup that yields null is repeated on the next
	 * call.
	 */
	private ObjectStructure[] links;
	/**
	 * 取得发票所属组织
	 */
	private long getOrganizationId() {
		// Setting -1 before the lookup marks the value as fetched, so the lookup runs at most
		// once. An existing invoice supplies its organization; a new one takes the organization_id
		// parameter; personal (-1) is kept otherwise.
		if (orgId > -2)
			return orgId;
		orgId = -1; // 首先设定默认组织为个人
		long objectId = getObjectId();
		if (objectId != 0) {
			IbankInvoice invoice = getIbankInvoice(getObjectInfo());
			if (invoice != null) {
				orgId = invoice.getOrganizationId();
			}
		}
		else {
			String oid = getParameterValue("organization_id");
			if (oid != null && !oid.isEmpty()) {
				orgId = DataUtility.StringToLong(oid);
			}
		}
		return orgId;
	}

	private ObjectStructure[] getLinks() {
		if (links != null)
			return links;
		// An existing invoice supplies its own links. A new one builds them from the linkName
		// parameter and the comma-separated linkId parameter.
		long objectId = getObjectId();
		if (objectId != 0) {
			IbankInvoice invoice = getIbankInvoice(getObjectInfo());
			if (invoice != null) {
				links = invoice.getLinks(getHost());	
			}
		}
		else {
			String linkName = getParameterValue("ibank_invoice_linkName");
			String[] linkIds = DataUtility.StringToArray(getParameterValue("ibank_invoice_linkId"), ",");
			links = ObjectStructure.GetObjectStructures(getHost(), linkName, linkIds);
		}
		return links;
	}
}
