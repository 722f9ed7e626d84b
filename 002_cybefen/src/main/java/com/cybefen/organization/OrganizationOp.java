/*
 * Customizes the generic object operations for the "Organization" object: permission bits, checks
 * on submitted data, follow-up work after adds and edits, role-based list filtering, a combined
 * search and field display. The command name ("audit", "bind" or any other) picks the branch in
 * rights, checkInfo, _setInfo and status display, so one instance behaves differently per command.
 * checkInfo runs before the superclass stores data and can abort by returning null. _addInfo and
 * _setInfo do their follow-up steps (contact, group, product services, members, audit message)
 * only after the superclass call succeeds. The organization type is cached in the type field and
 * also reshapes property labels in the cached TObject returned by getObject.
 */
package com.cybefen.organization;

import com.cybefen.contact.ContactOp;
import com.cybefen.group.Group;
import com.cybefen.group.GroupOp;
import com.cybefen.group.Member;
import com.cybefen.object.ExtObjectOp;
import com.cybefen.product.ProductServiceOp;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import net.tekinfo.database.Condition;
import net.tekinfo.message.MessageRecordOp;
import net.tekinfo.object.Command;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.Property;
import net.tekinfo.object.TObject;
import net.tekinfo.object.Unit;
import net.tekinfo.remoting.Field;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.OpUtility;
import net.tekinfo.util.StringHash;

/**
 * Final subclass that overrides ExtObjectOp hooks; the host, listener, parameters, cached
 * condition, items and tobject it uses all come from the base class.
 */
public final class OrganizationOp extends ExtObjectOp
{
	/**
	 * the parameter for getting combin-total
	 */
	public final static String PARA_COMBIN = "combin";
	/**
	 * the parameter name for "qualification-types"
	 */
	public static final String PARA_QUALIFICATION_TYPES = "qualification-types";
	/**
	 * the parameter name for "transfer-workingtime"
	 */
	public static final String PARA_TRANSFER_WORKINGTIME = "transfer-workingtime";
	/**
	 * the command name for "bind"
	 */
	public final static String COMMAND_BIND = "bind";
	
	/**
	 * @param host -- the host to control it.
	 */
	public OrganizationOp(Host host)
	{
		super(host);
	}

	/**
	 * @param tokenCode -- the token of the user
	 * @param clientIp -- the client ip
	 * @param listener -- message listener
	 */
	public OrganizationOp(String tokenCode, String clientIp, MessageListener listener)
	{
		super(tokenCode, clientIp, listener);
	}

	/**
	 * @param tokenCode -- the token of the user
	 * @param clientIp -- the client ip
	 * @param parameters
	 * @param listener -- message listener
	 */
	public OrganizationOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener)
	{
		super(tokenCode, clientIp, parameters, listener);
	}

	/**
	 * Base right is 33 for everyone; bit 4 is ORed in only for a normal user when the organization
	 * type is positive, and only if the user has the customer-service role or has neither an
	 * organization nor an expert record. Example: a customer-service user with type 1 gets 33|4 =
	 * 37; a guest gets 33.
	 */
	protected int _getRight()
	{
		int right = 33;
		User user = getUser();
		// getType() caches its result, so the first call here fixes the type for the rest of this
		// instance.
		if (user!=null && user.isNormalUser(getHost())==true && getType()>0)
		{
			if (user.isCustomerServiceRole() == true)
			{
				right |= 4;
			}
			else if (getMyOrganization()==null && getMyExpert()==null)
			{
				right |= 4;
			}
		}
		return right;
	}

	/**
	 * get the right for item by id.
	 */
	@Override
	protected int _getIdRight()
	{
		int right = 0;
		if ("audit".equals(getCommandName())==true)
		{
			right = getAuditRight();
		}
		else if (COMMAND_BIND.equals(getCommandName())==true)
		{
			right = getBindRight();
		}
		else
		{
			right = super._getIdRight();
		}
		
		return right;
	}
	
	/**
	 * get organization audit right
	 */
	private int getAuditRight()
	{
		int right = 0;
		User user = getUser();
		if (user!=null && user.isNormalUser(getHost())==true)
		{
			if (user.isCustomerServiceRole()==true || user.isAuditorRole()==true)
			{
				StringHash info = getObjectInfo();
				if (info != null)
				{
					right = 8;
				}
			}
		}
		return right;
	}

	/**
	 * get organization bind right
	 */
	private int getBindRight()
	{
		int right = 0;
		User user = getUser();
		if (user!=null && user.isNormalUser(getHost())==true)
		{
			Organization org = getOrganization(getObjectInfo());
			if (org != null)
			{
				if (user.isAuditorRole()==true)
				{
					right |= 8;
				}
				else if (user.isCustomerServiceRole()==true)
				{
					if (org.isNormalStatus() == true)
					{
						User orgUser = org.getOwner(getHost());
						if (orgUser!=null && orgUser.isCustomerServiceRole()==true)
						{
							right |= 8;
						}
					}
				}
			}
		}
		return right;
	}

	/**
	 * Adds the resolved organization type to the defaults for a new record; auditors and
	 * customer-service users also get an initial status of 10.
	 */
	@Override
	public StringHash getInitInfo()
	{
		StringHash initInfo = super.getInitInfo();
		if (initInfo != null)
		{
			initInfo.put("organization_type", getType());
			User user = getUser();
			if (user!=null && user.isNormalUser(getHost())==true && (user.isAuditorRole()==true || user.isCustomerServiceRole()==true))
			{
				initInfo.put("organization_status", 10);
			}
		}
		
		return initInfo;
	}
	
	/**
	 * Order matters: the audit command skips both the bind and status checks, bind runs checkBind,
	 * and every other command runs checkStatus. The time check then runs for all commands, and the
	 * superclass check is reached only when it passes. A null return aborts the add or edit.
	 */
	@Override
	protected StringHash checkInfo(StringHash originInfo, StringHash checkInfo, boolean isAdd)
	{
		if (checkInfo != null)
		{
			if ("audit".equals(getCommandName())==false)
			{
				if (COMMAND_BIND.equals(getCommandName()))
				{
					//check bind user
					checkInfo = checkBind(originInfo, checkInfo);
				}
				else
				{
					//check status
					checkInfo = checkStatus(originInfo, checkInfo);
				}
			}
			
			// checkBind can return null, so this test stops the time check and superclass check
			// from running on a rejected request.
			if (checkInfo != null)
			{
				//check time
				if (checkTime(originInfo, checkInfo))
				{
					checkInfo = super.checkInfo(originInfo, checkInfo, isAdd);
				}
				else
				{
					checkInfo = null;
				}
			}
		}
		
		return checkInfo;
	}
	
	/**
	 * check organization status
	 */
	private StringHash checkStatus(StringHash originInfo, StringHash checkInfo)
	{
		User user = getUser();
		if (user==null || user.isNormalUser(getHost())==false || user.isCustomerServiceRole()==false && user.isAuditorRole()==false)
		{
			// -1 stays when the status property is not defined, which keeps the rewrite below from
			// running.
			int defaultStatus = -1;
			Property statusProperty = getObject().getProperty("organization_status");
			if (statusProperty != null)
			{
				defaultStatus = DataUtility.StringToInt(statusProperty.getDefaultValue());
			}
			
			//if the default status is normal, a submitted organization becomes normal
			if (defaultStatus == 10)
			{
				int status = DataUtility.StringToInt(getInfoValue("organization_status", checkInfo, originInfo));
				if (status == 5)
				{
					checkInfo.put("organization_status", 10);
				}
			}
		}
		
		return checkInfo;
	}

	/**
	 * check organization bind user
	 */
	private StringHash checkBind(StringHash originInfo, StringHash checkInfo)
	{
		User owner = null;
		
		// The owner id is read only from the submitted info, never from the stored record.
		long ownerId = DataUtility.StringToLong(getInfoValue("organization_owner", checkInfo));
		owner = User.GetUser(getHost(), ownerId);
		
		if (owner==null || owner.isNormalUser(getHost())==false || owner.isManagerRole()==true)
		{
			foregroundMessage(getLocaleObjectString("message.error.bindUserIsInvalid"));
			checkInfo = null;
		}
		else
		{
			Organization org = Organization.GetUserOrganization(getHost(), ownerId);
			if (org != null)
			{
				foregroundMessage(getLocaleObjectString("message.error.hasCreateOrganization"));
				checkInfo = null;
			}
		}
		
		return checkInfo;
	}
	
	/**
	 * check organization service start and end time
	 * @return false if a time property is missing or start>end
	 */
	private boolean checkTime(StringHash originInfo, StringHash checkInfo)
	{
		Property startProperty = getObject().getProperty("organization_start");
		if (startProperty == null)
		{
			foregroundMessage(getFieldErrorString("organization_start", getLocaleObjectString("message.error.fieldIsNull")));
			return false;
		}
		Property endProperty = getObject().getProperty("organization_end");
		if (endProperty == null)
		{
			foregroundMessage(getFieldErrorString("organization_end", getLocaleObjectString("message.error.fieldIsNull")));
			return false;
		}
		
		long start = 0;
		if ("string".equals(startProperty.getVariable()) == true)
		{
			Date date = DataUtility.StringToDate(getInfoValue("organization_start", checkInfo, originInfo), startProperty.getFormat());
			if (date != null)
			{
				start = date.getTime();
			}
		}
		else
		{
			start = DataUtility.StringToLong(getInfoValue("organization_start", checkInfo, originInfo));
		}
		
		long end = 0;
		if ("string".equals(endProperty.getVariable()) == true)
		{
			Date date = DataUtility.StringToDate(getInfoValue("organization_end", checkInfo, originInfo), endProperty.getFormat());
			if (date != null)
			{
				end = date.getTime();
			}
		}
		else
		{
			end = DataUtility.StringToLong(getInfoValue("organization_end", checkInfo, originInfo));
		}
		
		// A zero on either side skips the comparison, and equal times pass. Example: start 2000
		// with end 1000 fails; start 2000 with end 0 passes.
		if (start!=0 && end!=0 && start > end)
		{
			foregroundMessage(getLocaleObjectString("message.error.time"));
			return false;
		}
		
		return true;
	}
	
	/**
	 * Follow-up steps run only when the superclass returns a nonzero id. Their results are
	 * ignored, so a failed contact, group, service or message never changes the returned id.
	 */
	@Override
	protected long _addInfo(StringHash info)
	{
		long id = super._addInfo(info);
		if (id != 0)
		{
			//add contact
			addContact(id);
			
			// Reloads the stored record so the follow-up steps see the values actually saved,
			// including any status rewritten by checkStatus.
			Organization org = getOrganization(getObjectInfo());
			if (org != null)
			{
				//add group
				addGroup(org);
				
				if (org.isAppraisalType() == true)
				{
					User owner = org.getOwner(getHost());
                    // A default service is added only for appraisal-type organizations whose owner
                    // is missing or has the customer-service role.
                    if (owner==null || owner.isCustomerServiceRole()==true)
                    {
                    	//add default organization service
                        addDefaultService(org);
                    }
				}

				//send message to auditor
				if (org.isApplyStatus() == true)
				{
					sendAuditMessage(org);
				}
			}
		}
		
		return id;
	}
	
	/**
	 * add organization contact
	 */
	private long addContact(long organizationId)
	{
		Organization org = Organization.GetOrganization(getHost(), organizationId);
		if (org == null)
		{
			return 0;
		}
		
		ContactOp op = new ContactOp(getHost());
		StringHash params = new StringHash();
		params.put("contact_objectName", "Organization");
		params.put("contact_objectId", organizationId);
		op.setParameters(params);
		op.setCommand("add");
		op.setListener(getListener());
		
		StringHash info = new StringHash();
		info.put("contact_id", organizationId);
		info.put("contact_name", org.getName());
		
		// Taken from this request's "contact_property" parameter. Example: "3" gives 3; a missing
		// value or "0" falls back to 64.
		int property = DataUtility.StringToInt(getParameterValue("contact_property"));
		if (property <= 0)
		{
			property = 64;
		}
		info.put("contact_property", property);
		
		info.put("contact_default", 1);
		
		return op.addInfo(info);
	}
	
	/**
	 * add organization group
	 */
	private boolean addGroup(Organization org)
	{
		StringHash groupInfo = new StringHash();
		// The group id is the organization id; updateMember relies on this to find the group with
		// Group.GetGroup(newOrg.getId()).
		groupInfo.put("group_id", org.getId());
		groupInfo.put("group_name", org.getName());
		groupInfo.put("group_owner", org.getOwnerId());
		groupInfo.put("group_status", 1);
		
		Command addCommand = getObject().getCommand("add");
		if (addCommand != null)
		{
			String groupSpeak = addCommand.getParameter("group_speak");
			if(groupSpeak != null && !groupSpeak.isEmpty()){
				groupInfo.put("group_speak", DataUtility.StringToLong(groupSpeak));
			}
			String groupListen = addCommand.getParameter("group_listen");
			if(groupListen != null && !groupListen.isEmpty()){
				groupInfo.put("group_listen", DataUtility.StringToLong(groupListen));
			}
			String groupJoin = addCommand.getParameter("group_join");
			if(groupJoin != null && !groupJoin.isEmpty()){
				groupInfo.put("group_join", DataUtility.StringToLong(groupJoin));
			}
			String groupMemberRight = addCommand.getParameter("group_member_memberright");
			if(groupMemberRight != null && !groupMemberRight.isEmpty()){
				groupInfo.put("group_member_memberright", DataUtility.StringToLong(groupMemberRight));
			}
			String groupSubjectRight = addCommand.getParameter("group_member_subjectright");
			if(groupSubjectRight != null && !groupSubjectRight.isEmpty()){
				groupInfo.put("group_member_subjectright", DataUtility.StringToLong(groupSubjectRight));
			}
		}
		
		if(GroupOp.AddGroup(getHost(), groupInfo, getListener())==0){
			return false;
		}
		
		return true;
	}
	
	/**
	 * when organization bind company, but not change organization id, change organization member.
	 */
	private boolean updateMember(Organization originOrg, Organization newOrg)
	{
		if (originOrg.getOwnerId() == newOrg.getOwnerId())
		{
			return true;
		}
		
		//check organization group
		Group group = Group.GetGroup(getHost(), newOrg.getId());
		if (group == null)
		{
			return true;
		}
		
		TObject memberObject = getHost().getObject("Member");
		if (memberObject == null)
		{
			return false;
		}
		
		boolean flag = false;
		//add member or set member status normal
		Member newMember = Member.GetMember(getHost(), newOrg.getOwnerId(), newOrg.getId());
		if (newMember != null)
		{
			// For an existing non-admin member, only member_status is written; its right and other
			// fields stay as stored.
			if (newMember.isAdminMember() == false)
			{
				StringHash memberInfo = new StringHash();
				memberInfo.put("member_status", 100);
				flag = getHost().setInfo(memberObject, newMember.getId(), memberInfo);
			}
			else
			{
				flag = true;
			}
		}
		else
		{
			// No member record exists yet, so one is created with credit 0, right 136 and status
			// 100. Name and user are filled in only when the owner user can be loaded.
			StringHash memberInfo = new StringHash();
			User user = newOrg.getOwner(getHost());
			if (user != null)
			{
				memberInfo.put("member_name", user.getName());
				memberInfo.put("member_user", user.getId());
			}
			memberInfo.put("member_credit", 0);
			memberInfo.put("member_group", group.getId());
			memberInfo.put("member_right", 136);
			memberInfo.put("member_status", 100);
			
			long memberId = getHost().addInfo(memberObject, memberInfo);
			if (memberId != 0)
			{
				flag = true;
			}
		}
		
		//if add admin member success, then delete origin admin member
		if (flag == true)
		{
			// Looks up the old owner's member record in the same group; it is retired only when it
			// is an admin member.
			Member originMember = Member.GetMember(getHost(), originOrg.getOwnerId(), group.getId());
			if (originMember!=null && originMember.isAdminMember()==true)
			{
				StringHash memberInfo = new StringHash();
				memberInfo.put("member_status", -1);
				flag = getHost().setInfo(memberObject, originMember.getId(), memberInfo);
			}
		}
		
		return flag;
	}
	
	/**
	 * add organization default service
	 */
	private long addDefaultService(Organization org)
	{
		ProductServiceOp op = new ProductServiceOp(getHost());
		StringHash params = new StringHash();
		params.put("organization_id", org.getId());
		op.setParameters(params);
		op.setCommand("add");
		op.setListener(getListener());
		
		StringHash info = new StringHash();
		info.put("product_service_name", "default");
		info.put("product_service_type", "OrganizationService1");
		info.put("product_service_listprice", 0);
		info.put("product_service_method", 1);
		info.put("product_service_pay", 1);
		info.put("product_service_status", -1);
		
		return op.addInfo(info);
	}
	
	/**
	 * The original Organization is built before the superclass call, because getObjectInfo()
	 * returns the updated record afterwards.
	 */
	@Override
	protected boolean _setInfo(StringHash originInfo, StringHash editInfo)
	{
		Organization originOrg = getOrganization(originInfo);
		boolean flag = super._setInfo(originInfo, editInfo);
		if (flag)
		{
			Organization org = getOrganization(getObjectInfo());
			if (org != null)
			{
				// Bind changes ownership, so it moves membership and drops the default service
				// instead of syncing services with the status.
				if (COMMAND_BIND.equals(getCommandName()) == true)
				{
					//change administator when bind organization
					updateMember(originOrg, org);

					//remove default product service
					removeDefaultService();
				}
				else
				{
					if (org.isNormalStatus() == true)
					{
						// Example: when an organization becomes normal, its services with status
						// -2 are set to 1; when it leaves normal status, services at 1 are set to
						// -2.
						setService(org, -2, 1);
					}
					else
					{
						setService(org, 1, -2);
						if (org.isApplyStatus() == true)
						{
							sendAuditMessage(org);
						}
					}
				}
			}
		}
		
		return flag;
	}
	
	/**
	 * set organization service with organization status
	 */
	private boolean setService(Organization org, int status, int modifyStatus)
	{
		TObject serviceObject = getHost().getObject("ProductService");
		if (serviceObject == null)
		{
			this.foregroundMessage(this.getFieldErrorString("ProductService", this.getLocaleObjectString("message.error.objectNotFound")));
			return false;
		}
		
		//search service except expert service
		Condition condition = new Condition();
		condition.add("product_service_organization", org.getId());
		condition.add("product_service_expert", 0L);
		condition.add("product_service_status", status);
		condition.setSelect("product_service_id");
		Object[] obs = getHost().search(serviceObject, condition);
		boolean flag = true;
		if (obs!=null && obs.length>0)
		{
			for (int i=0; i<obs.length; i++)
			{
				if (obs[i] != null)
				{
					long serviceId = DataUtility.StringToLong(((StringHash)obs[i]).get("product_service_id"));
					if (serviceId != 0)
					{
						ProductServiceOp op = new ProductServiceOp(getHost());
						StringHash params = new StringHash();
						params.put("product_service_id", serviceId);
						op.setParameters(params);
						op.setCommand("audit");
						op.setListener(getListener());
						
						StringHash serviceInfo = new StringHash();
						serviceInfo.put("product_service_status", modifyStatus);
						
						// Using &= keeps the loop going after a failure, so the later services are
						// still updated.
						flag &= op.setInfo(serviceInfo);
					}
				}
			}
		}
		
		return flag;
	}
	
	/**
	 * remove the default service of the organization
	 */
	private boolean removeDefaultService()
	{
		TObject serviceObject = getHost().getObject("ProductService");
		if (serviceObject == null)
		{
			this.foregroundMessage(this.getFieldErrorString("ProductService", this.getLocaleObjectString("message.error.objectNotFound")));
			return false;
		}
		
		Condition condition = new Condition();
		condition.add("product_service_organization", getObjectId());
		condition.add("product_service_name", "default");
		condition.add("product_service_status", -1L);
		condition.setSelect("product_service_id");

		Object[] obs = getHost().search(serviceObject, condition);
		boolean flag = true;
		if (obs!=null && obs.length>0)
		{
			for (int i=0; i<obs.length; i++)
			{
				if (obs[i] != null)
				{
					long serviceId = DataUtility.StringToLong(((StringHash)obs[i]).get("product_service_id"));
					if (serviceId != 0)
					{
						ProductServiceOp op = new ProductServiceOp(getHost());
						StringHash params = new StringHash();
						params.put("product_service_id", serviceId);
						op.setParameters(params);
						op.setCommand("remove");
						op.setListener(getListener());
						
						flag &= op.removeInfo();
					}
				}
			}
		}
		
		return flag;
	}

	/**
	 * send organization audit message
	 */
	private boolean sendAuditMessage(Organization organization)
	{
		StringHash params = new StringHash();
		
		String path = "object/" + getObjectName() + "_audit";
		String content = getEmailMessage(path, params);
		if (content==null || content.isEmpty())
		{
			foregroundMessage(getLocaleObjectString("message.error.messageTemplateNotFound"));
			return false;
		}
		else
		{
			long messageId = MessageRecordOp.AddSendMessageRecord(getHost(), this.getLocaleObjectString("message.alert.auditOrganization"), content, getUser(), null, 1, "audit", getListener());
			if (messageId!=0)
			{
				return true;
			}
		}
		
		return false;
	}

	/**
	 * With the combin parameter, the count comes from Organization.GetCombinOrganizationTotal.
	 * Otherwise it comes from the superclass, and a true transfer-workingtime parameter also runs
	 * the batch rewrite for normal supervisors who have the auditor role.
	 */
	@Override
	public int getTotal(String quickSearch, Condition appendCondition)
	{
		boolean combin = DataUtility.StringToBoolean(getParameterValue(PARA_COMBIN));
		int total = 0;
		if (combin == true)
		{
			// setCond records whether no condition was cached before getCondition(). The extra
			// criteria are added only then, so a condition that already existed is used as it is.
			boolean setCond = (this.condition==null);
			Condition condition = getCondition();
			if (condition != null)
			{
				int type = 1;
				
				if (setCond == true)
				{
					if (appendCondition != null)
					{
						condition.add(appendCondition);
					}
					// Order: the appended condition, then the qualification filter, then
					// quick-search text combined by OR with organizations that match the
					// product-service search.
					condition = getQualificationCondition(condition);
					Condition qsCondition = getQuickSearchCondition(quickSearch);
					Condition serviceCondition = getProductServiceCondition(quickSearch);
					condition = getCombinCondition(condition, qsCondition, serviceCondition);
				}
				
				total = Organization.GetCombinOrganizationTotal(getHost(), type, condition);
			}
		}
		else
		{
			total = super.getTotal(quickSearch, appendCondition);
			
			if (DataUtility.StringToBoolean(getParameterValue(PARA_TRANSFER_WORKINGTIME)) == true)
			{
				//select organization with special workingtime
				User user = getUser();
				if (user!=null && user.isNormalUser(getHost())==true && user.isSupervisor(getHost())==true && user.isAuditorRole()==true)
				{
					int success = transferWorkingtime();
					// The count of rewritten records goes to the user as a foreground message; the
					// returned total comes from before the rewrite.
					foregroundMessage("Transfer success count: " + success);
				}
			}
		}
		
		return total;
	}

	/**
	 * Builds the same combined condition as getTotal, so counts and pages agree. In the combin
	 * path the select argument is not used.
	 */
	@Override
	public Object[] search(String select, String quickSearch, String order, boolean desc, int skip, int count, Condition appendCondition)
	{
		boolean combin = DataUtility.StringToBoolean(getParameterValue(PARA_COMBIN));
		Object[] obs = null;
		if (combin == true)
		{
			boolean setCond = (this.condition==null);
			Condition condition = getCondition();
			if (condition != null)
			{
				int type = 1;
				
				if (setCond == true)
				{
					if (appendCondition != null)
					{
						condition.add(appendCondition);
					}
					condition = getQualificationCondition(condition);
					Condition qsCondition = getQuickSearchCondition(quickSearch);
					Condition serviceCondition = getProductServiceCondition(quickSearch);
					condition = getCombinCondition(condition, qsCondition, serviceCondition);
				}
				
				obs = Organization.GetCombinOrganizations(getHost(), type, order, desc, skip, count, condition);
			}
		}
		else
		{
			obs = super.search(select, quickSearch, order, desc, skip, count, appendCondition);
		}
		
		return obs;
	}
	
	/**
	 * get quick search on ProductService
	 */
	private Condition getProductServiceCondition(String quickSearch)
	{
		ProductServiceOp op = new ProductServiceOp(getHost());
		op.setCommand("search");
		op.setListener(getListener());
		StringHash params = getParameters();
		if (params != null)
		{
			params.remove("condition");
			params.put("combin", 1);
		}
		op.setParameters(params);
		
		Condition condition = op.getCondition();
		if (condition != null)
		{
			Condition groupSearch = op.getSearchCondition();
			if (groupSearch != null)
			{
				condition.add(groupSearch);
			}
			Condition quickCond = op.getQuickSearchCondition(quickSearch);
			if (quickCond != null)
			{
				condition.add(quickCond);
			}
			String cmd = condition.getCommand();
			if (cmd!=null && cmd.isEmpty()==false)
			{
				condition.add("product_service_status", 1L);
			}
			else
			{
				condition = null;
			}
		}
		
		return condition;
	}

	/**
	 * get qualification condition
	 */
	private Condition getQualificationCondition(Condition appendCondition)
	{
		TObject[] tobjects = new TObject[2];
		tobjects[0] = getHost().getObject("Qualification");
		tobjects[1] = getHost().getObject("Certificates");
		if (tobjects[0]==null || tobjects[1]==null)
		{
			return appendCondition;
		}
		
		String qualiTypes = getParameterValue(PARA_QUALIFICATION_TYPES);
		if (qualiTypes==null || qualiTypes.isEmpty()==true)
		{
			return appendCondition;
		}
		
		//check or qualification types
		boolean and = false;
		String[] types = DataUtility.StringToArray(qualiTypes, "|");
		// Example: "3|7" splits into two OR types. "3&7" gives one piece on "|", then two on "&",
		// so AND is used. "3" gives a single type on the OR path. "3|7&9" leaves "7&9", which
		// fails to parse and returns the condition unchanged.
		if (types!=null && types.length==1)
		{
			types = DataUtility.StringToArray(qualiTypes, "&");
			if (types!=null && types.length>1)
			{
				and = true;
			}
		}
		if (types==null || types.length<=0)
		{
			return appendCondition;
		}
		long[] typeValues = new long[types.length];
		for (int i=0; i<types.length; i++)
		{
			try
			{
				typeValues[i] = Long.parseLong(types[i].trim());
			}
			catch (NumberFormatException e)
			{
				return appendCondition;
			}
		}
		
		//search organization with qualification
		QualificationOp op = new QualificationOp(getHost());
		op.setCommand("search");
		op.setListener(getListener());
		op.setParameters(getParameters());
		Condition condition = new Condition();
		condition.add("qualification_status", 1L);
		condition.add("certificates_status", 1L);
		// Joins each qualification to its certificates; both must have status 1 and, through the
		// OR list built below, one of the requested types.
		condition.addCommand("qualification_id" + "=" + "certificates_qualification");
		Condition groupSearch = op.getSearchCondition();
		if (groupSearch != null)
		{
			condition.add(groupSearch);
		}
		StringBuilder sql = new StringBuilder();
		boolean sign = false;
		for (int i=0; i<types.length; i++)
		{
			if (sign == true)
			{
				sql.append(" OR ");
			}
			else
			{
				sign = true;
			}
			sql.append("qualification_type").append("=").append(typeValues[i]);
		}
		condition.addCommand(sql.toString());
		long[] orgIds = null;
		if (and == true)
		{
			orgIds = getAndTypesOrganizations(tobjects, condition, types.length);
		}
		else
		{
			orgIds = getOrTypesOrganizations(tobjects, condition);
		}
		
		//add condition
		if (orgIds!=null && orgIds.length>0)
		{
			sql = new StringBuilder();
			sign = false;
			for (int i=0; i<orgIds.length; i++)
			{
				if (sign == true)
				{
					sql.append(" OR ");
				}
				else
				{
					sign = true;
				}
				sql.append("organization_id").append("=").append(orgIds[i]);
			}
			// Each qualifying id becomes one "organization_id=N" term joined with OR and added as
			// a single command. Example: ids 4 and 9 give "organization_id=4 OR
			// organization_id=9".
			appendCondition.addCommand(sql.toString());
		}
		else
		{
			appendCondition.add("organization_id", 0L);
		}
		
		return appendCondition;
	}
	
	/**
	 * get certificates with and types
	 */
	private long[] getAndTypesOrganizations(TObject[] tobjects, Condition condition, int size)
	{
		long[] orgIds = null;
		
		//select organization and qualification type
		condition.setSelect(new StringBuilder().append("certificates_organization").append(",").append("qualification_type").toString());
		Object[] obs = getHost().search(tobjects, condition);
		if (obs==null || obs.length<=0)
		{
			return orgIds;
		}
		
		//get group types
		Hashtable<Long, ArrayList<String>> hash = new Hashtable<Long, ArrayList<String>>();
		for (int i=0; i<obs.length; i++)
		{
			if (obs[i] != null)
			{
				StringHash info = (StringHash)obs[i];
				String type = info.get("qualification_type");
				long org = DataUtility.StringToLong(info.get("certificates_organization"));
				ArrayList<String> list = hash.get(org);
				if (list == null)
				{
					list = new ArrayList<String>();
				}
				if (list.contains(type) == false)
				{
					list.add(type);
				}
				// The put is needed when the list was just created; for an existing list it puts
				// back the same object.
				hash.put(org, list);
			}
		}

		//get organization ids having all types
		ArrayList<Long> list = new ArrayList<Long>();
		Iterator<Map.Entry<Long, ArrayList<String>>> iterator = hash.entrySet().iterator();
		while(iterator.hasNext()) 
		{
			Map.Entry<Long, ArrayList<String>> entry = iterator.next();
			if (entry.getValue().size() == size)
			{
				list.add(entry.getKey());
			}
		}
		
		//get result
		if (list.size() > 0)
		{
			int length = list.size();
			orgIds = new long[length];
			for (int i=0; i<length; i++)
			{
				orgIds[i] = list.get(i).longValue();
			}
		}
		
		return orgIds;
	}
	
	/**
	 * get certificates with or types
	 */
	private long[] getOrTypesOrganizations(TObject[] tobjects, Condition condition)
	{
		long[] orgIds = null;
		
		//select organization ids
		condition.setSelect("certificates_organization");
		Object[] obs = getHost().search(tobjects, condition);
		if (obs==null || obs.length<=0)
		{
			return orgIds;
		}
		
		//get organization ids
		int length = obs.length;
		orgIds = new long[length];
		for (int i=0; i<length; i++)
		{
			if (obs[i] != null)
			{
				orgIds[i] = DataUtility.StringToLong(((StringHash)obs[i]).get("certificates_organization"));
			}
		}
		
		return orgIds;
	}
	
	/**
	 * get combin condition
	 */
	private Condition getCombinCondition(Condition condition, Condition qsCondition, Condition serviceCondition)
	{
		String qsSQL = null;
		if (qsCondition != null)
		{
			qsSQL = qsCondition.getCommand();
		}
		String serviceSQL = null;
		if (serviceCondition != null)
		{
			serviceSQL = serviceCondition.getCommand();
		}
		if (serviceSQL==null || serviceSQL.isEmpty()==true)
		{
			if (qsSQL!=null && qsSQL.isEmpty()==false)
			{
				condition.addCommand(qsSQL);
			}
			
			return condition;
		}
		
		//add or quick service search;
		StringBuilder sql = new StringBuilder();
		boolean sign = false;
		if (qsSQL!=null && qsSQL.isEmpty()==false)
		{
			sql.append("(");
			sql.append(qsSQL);
			sql.append(")");
			sign = true;
		}
		TObject serviceObject = getHost().getObject("ProductService");
		if (serviceObject != null)
		{
			// Only the owning organization id is needed from each matching service row.
			serviceCondition.setSelect("product_service_organization");
            Object[] obs = getHost().search(serviceObject, serviceCondition);
            if (obs!=null && obs.length>0)
            {
            	for (int i=0; i<obs.length; i++)
            	{
            		if (obs[i] != null)
            		{
                    	if (sign == true)
        				{
        					sql.append(" OR ");
        				}
        				else
        				{
        					sign = true;
        				}
        				sql.append("organization_id").append("=").append(((StringHash)obs[i]).get("product_service_organization"));
            		}
            	}
            }
		}
		
		//add combin condition on origin condition
		condition.addCommand(sql.toString());
		
		return condition;
	}

	/**
	 * Auditors and customer-service users get no extra filter. Other normal users see rows with
	 * status 10 plus their own rows unless those are at -1; guests see only status 10. Example:
	 * user 42 sees their own organization at status 5 but not their own at -1.
	 */
	@Override
	public Condition getObjectCondition(TObject tobject, StringHash para)
	{
		Condition condition = super.getObjectCondition(tobject, para);
		if (condition != null)
		{
			User user = getUser();
			if (user!=null && user.isNormalUser(getHost())==true)
			{
				if (user.isAuditorRole()==true || user.isCustomerServiceRole()==true)
				{
					//auditor and customer service can view all organization
				}
				else
				{
					//normal user can only view normal organization and myself organization
					String sql = new StringBuilder().append("organization_status").append("='").append(10).append("'")
							.append(" OR ").append("(").append("organization_owner").append("='").append(user.getId()).append("'")
							.append(" AND ").append("organization_status").append("!=").append(-1).append(")").toString();
					condition.addCommand(sql);
				}
			}
			else
			{
				//guest can only view normal organization
				condition.add("organization_status", 10L);
			}
		}
		
		return condition;
	}

	/**
	 * remove organization attachments.
	 */
	@Override
	protected boolean removeAttachments(TObject tobject, long[] ids)
	{
		boolean flag = super.removeAttachments(tobject, ids);
		if (flag==true)
		{
			TObject compObject = getHost().getObject("OrganizationComponent");
			for (int i=0; i<ids.length; i++)
			{
				// A record that can no longer be loaded is skipped.
				StringHash info = getHost().getInfo(getObject(), ids[i]);
				if (info != null)
				{
					Organization org = new Organization(info);
					removeOrg(compObject, org.getCode());
				}
			}
		}
		
		return flag;
	}
	
	/**
	 * Returns false without deleting when the component object is missing or the code is empty.
	 * The LIKE pattern is the code after Condition.GetLikeValue with "%" appended, so codes that
	 * start with it match. A second clause on the same field uses operator code 10.
	 */
	private boolean removeOrg(TObject tobject, String orgCode)
	{
		if (tobject==null || orgCode==null || orgCode.isEmpty()==true)
		{
			return false;
		}
		
		Condition condition = new Condition();
		condition.add(tobject.getCodeIdentity(), Condition.GetLikeValue(orgCode, getHost()) + "%", 9);
		condition.add(tobject.getCodeIdentity(), orgCode, 10);
		
		return getHost().delete(tobject, condition);
	}

	/**
	 * The unit list is computed once and cached in items. The type and command in effect at the
	 * first call decide which fields are hidden for the rest of this instance.
	 */
	@Override
	public Unit[] getItemUnits()
	{
		if (items != null)
		{
			return items;
		}
		
		items = super.getItemUnits();
		
		if (items!=null && items.length>0)
		{
			ArrayList<String> invalid = new ArrayList<String>();
			// Type 2 organizations hide five fields.
			if (getType() == 2)
			{
				invalid.add("organization_leader");
				invalid.add("organization_staff");
				invalid.add("organization_support");
				invalid.add("organization_end");
				invalid.add("organization_count");
			}
			if ("read".equals(getCommandName())==true || "list".equals(getCommandName())==true)
			{
				invalid = getInvalidReadFields(invalid);
			}
			
			if (invalid.size() > 0)
			{
				items = OpUtility.RemoveInvalidUnits(items, invalid);
			}
		}
		
		return items;
	}
	
	/**
	 * Adds organization_status to the hidden fields unless the user is a normal user with the
	 * manager role or owns the record being read.
	 */
	private ArrayList<String> getInvalidReadFields(ArrayList<String> invalid)
	{
		boolean show = false;
		User user = getUser();
		if (user!=null && user.isNormalUser(getHost())==true)
		{
			if (user.isManagerRole() == true)
			{
				show = true;
			}
			else
			{
				StringHash orgInfo = getObjectInfo();
				if (orgInfo!=null && DataUtility.StringToLong(orgInfo.get("organization_owner"))==user.getId())
				{
					show = true;
				}
			}
		}
		if (show == false)
		{
			invalid.add("organization_status");
		}
		
		return invalid;
	}

	/**
	 * Only display text changes for staff and evaluate: a value of 0 or below shows a localized
	 * label, while the stored value stays as it is.
	 */
	@Override
	protected Field getField(TObject tobject, StringHash info, Unit unit, boolean detail)
	{
		Field field = super.getField(tobject, info, unit, detail);
		
		if (field != null)
		{
			if ("organization_status".equals(field.getName()) && detail == true)
			{
				field = modifyStatusField(field, info);
			}
			else if ("organization_staff".equals(field.getName()))
			{
				int value = DataUtility.StringToInt(field.getValue());
				if (value <= 0)
				{
					field.setShow(getLocaleObjectString("message.staff.unknown"));
				}
			}
			else if ("organization_evaluate".equals(field.getName()))
			{
				int value = DataUtility.StringToInt(field.getValue());
				if (value <= 0)
				{
					field.setShow(getLocaleObjectString("message.evaluate.zero"));
				}
			}
		}
		
		return field;
	}
	
	/**
	 * modify organization status field
	 */
	private Field modifyStatusField(Field field, StringHash info)
	{
		boolean audit = "audit".equals(getCommandName());
		if (audit == true)
		{
			// In the audit command the value is first forced to 0, so the snapping below picks the
			// largest option at or below 0.
			field.setValue(0);
			field.setShow(getLocaleObjectString("message.status.fail"));
		}
		int status = DataUtility.StringToInt(info.get("organization_status"));
		
		String[] selects = field.getSelects();
		String[] shows = field.getShows();
		if (selects!=null && selects.length>0 && shows!=null && shows.length>0)
		{
			//remove invalid filter
			User user = getUser();
			if (user!=null && user.isNormalUser(getHost())==true)
			{
				if (user.isCustomerServiceRole() == true)
				{
					//customer_service can check apply organization
					for (int i=0; i<selects.length; i++)
					{
						int id = DataUtility.StringToInt(selects[i]);
						switch (id)
						{
							case 0:
								if (audit == true && status == 5)
								{
									shows[i] = getLocaleObjectString("message.status.fail");
								}
								break;
							case 10:
								if (audit == true && status == 5)
								{
									shows[i] = getLocaleObjectString("message.status.pass");
								}
								break;
							case 5:
								selects[i] = null;
								shows[i] = null;
								break;
						}
					}
				}
				else
				{
					long ownerId = DataUtility.StringToLong(info.get("organization_owner"));
					if (info==null || user.getId()!=ownerId)
					{
						selects = null;
						shows = null;
					}
					else
					{
						for (int i=0; i<selects.length; i++)
						{
							int id = DataUtility.StringToInt(selects[i]);
							switch (id)
							{
								case 5:
									shows[i] = getLocaleObjectString("message.status.submit");
									break;
								case 10:
									selects[i] = null;
									shows[i] = null;
									break;
								case -1:
									selects[i] = null;
									shows[i] = null;
									break;
							}
						}
					}
				}
			}
			else
			{
				selects = null;
				shows = null;
			}
			
			//check origin field value is valid
			if (selects != null)
			{
				// valid starts at -1 and only a larger non-null option at or below value replaces
				// it. Example: an owner's record at 10 keeps options {0,5}, so it shows 5 with the
				// submit label. A customer-service audit of a status-5 record, with options
				// {0,10}, shows 0 labelled fail.
				int value = DataUtility.StringToInt(field.getValue());
				int valid = -1;
				String validShow = null;
				for (int i=0; i<selects.length; i++)
				{
					int sel = DataUtility.StringToInt(selects[i]);
					if (selects[i]!=null && valid<sel && sel<=value)
					{
						valid = sel;
						validShow = shows[i];
					}
				}
				field.setValue(valid);
				field.setShow(validShow);
			}
			
			field.setSelects(selects);
			field.setShows(shows);
		}
		
		return field;
	}

	@Override
	public ObjectStructure getStructure(StringHash info)
	{
		// Returns null when info is null, because getOrganization does.
		return getOrganization(info);
	}
	
	/**
	 * change info to organization.
	 */
	public Organization getOrganization(StringHash info)
	{
		return ((info!=null) ? new Organization(info) : null);
	}

	/**
	 * get the organization object.
	 */
	@Override
	public TObject getObject()
	{
		if (tobject != null)
		{
			return tobject;
		}
		
		Host host = getHost();
		if (host == null)
		{
			return tobject;
		}
		
		tobject = host.getObject(getObjectName());
		if (tobject != null)
		{
			int type = DataUtility.StringToInt(getParameterValue("organization_type"));
			if (type <= 0)
			{
				Organization org = getOrganization(getObjectInfo());
				if (org != null)
				{
					type = org.getType();
				}
			}
			if (type > 0)
			{
				Property property = tobject.getProperty("organization_code");
				if (property != null)
				{
					if (type == 1)
					{
						property.setLocaleName(getLocaleObjectString("message.code.appraisal"));
					}
					else if (type == 2)
					{
						property.setLocaleName(getLocaleObjectString("message.code.cooperation"));
					}
				}
				
				property = tobject.getProperty("organization_person");
				if (property != null)
				{
					if (type == 1)
					{
						property.setNotnull(false);
					}
					else if (type == 2)
					{
						property.setNotnull(true);
					}
				}
				
				property = tobject.getProperty("organization_remark");
				if (property != null)
				{
					if (type == 1)
					{
						property.setLocaleName(getLocaleObjectString("message.remark.appraisal"));
					}
					else if (type == 2)
					{
						property.setLocaleName(getLocaleObjectString("property.organization_remark"));
					}
				}
				
				property = tobject.getProperty("organization_count");
				if (property != null)
				{
					if (type == 1)
					{
						property.setLocaleName(getLocaleObjectString("message.count.appraisal"));
					}
					else if (type == 2)
					{
						property.setLocaleName(getLocaleObjectString("property.organization_remark"));
					}
				}
			}
		}
		
		return tobject;
	}
	
	/**
	 * -1 means not resolved yet; any value of 0 or above, including 0, is cached by getType().
	 */
	private int type = -1;
	
	/**
	 * get the type for the organization.
	 */
	private int getType()
	{
		if (type >= 0)
		{
			return type;
		}
		
		Organization org = getOrganization(getObjectInfo());
		if (org != null)
		{
			type = org.getType();
		}
		else
		{
			type = DataUtility.StringToInt(getParameterValue("organization_type"));
		}
		return type;
	}
	
	@Override
	public String getObjectName()
	{
		// This fixed name is used to look up the TObject and to build the audit template path.
		return "Organization";
	}

	/**
	 * transfer invalid workingtime data
	 */
	private int transferWorkingtime()
	{
		int count = 0;
		
		Condition condition = new Condition();
		condition.add("organization_workingtime", 68L, -2);
		condition.setCount(100);
		Object[] obs = null;
		do
		{
			obs = getHost().search(getObject(), condition);
			if (obs!=null && obs.length>0)
			{
				int length = obs.length;
				for (int i=0; i<length; i++)
				{
					if (obs[i] != null)
					{
						Organization org = new Organization((StringHash)obs[i]);
						if (transferWorkingtime(org) == true)
						{
							count++;
							
							try
							{
								// Pauses 20 ms after each successful update; an interrupt is
								// printed and processing continues.
								Thread.sleep(20);
							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}
						}
					}
				}
			}
		} while (obs!=null && obs.length==condition.getCount());
		
		return count;
	}
	
	/**
	 * map the old workingtime flags of the organization to the new layout
	 */
	private boolean transferWorkingtime(Organization org)
	{
		long oldWorkingtime = org.getWorkingtime();
		long newWorkingtime = 0x3FC03FCL;
		if ((oldWorkingtime & 0x01)==0x01 || (oldWorkingtime & 0x02)==0x02)
		{
			newWorkingtime |= 0x20002L;
		}
		if ((oldWorkingtime & 0x20)==0x20 || (oldWorkingtime & 0x40)==0x40)
		{
			newWorkingtime |= 0x4000400L;
		}
		
		StringHash info = new StringHash();
		info.put("organization_workingtime", newWorkingtime);
		return getHost().setInfo(getObject(), org.getId(), info, true);
	}
}
