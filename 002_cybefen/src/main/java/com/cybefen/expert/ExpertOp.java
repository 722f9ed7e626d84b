/*
 * Manages expert records on top of the generic object operation. It computes access bits per
 * command and per caller role, narrows list queries to the records the caller may see, validates
 * join and bind requests, and trims the displayed fields and status choices. After a successful
 * add it creates a group and a contact for the expert, and sends an audit message when the record
 * is in apply status. After an update it either moves group membership to the newly bound user or
 * switches the expert's product services between statuses. The organization resolved from the
 * current object info is cached in a field and reused by the right, condition and unit checks.
 */
package com.cybefen.expert;

import com.cybefen.contact.ContactOp;
import com.cybefen.group.Group;
import com.cybefen.group.GroupOp;
import com.cybefen.group.Member;
import com.cybefen.object.ExtObjectOp;
import com.cybefen.organization.Organization;
import com.cybefen.product.ProductServiceOp;

import java.util.ArrayList;

import net.tekinfo.database.Condition;
import net.tekinfo.database.Table;
import net.tekinfo.message.MessageRecordOp;
import net.tekinfo.object.Command;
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

public final class ExpertOp extends ExtObjectOp {
	
	/**
	 * Command names used by the right, validation and update paths. The audit command is compared
	 * as a literal string instead.
	 */
	public final static String COMMAND_JOIN = "join";
	public final static String COMMAND_BIND = "bind";
	
	/**
	 * Link name attached to the message record created by sendAuditMessage.
	 */
	public final static String MESSAGERECORD_LINKNAME_AUDIT = "audit";
	
	/**
	 * Set only by getOrganization. It is never reset, so it keeps the organization found in the
	 * object info at first use for the life of this instance.
	 */
	private Organization organization;
	
	public ExpertOp(Host host) {
		super(host);
	}
	
	public ExpertOp(String token, String address, MessageListener listener) {
		super(token, address, listener);
	}
	
	public ExpertOp(String token, String address, StringHash params, MessageListener listener) {
		super(token, address, params, listener);
	}

	// right bits: 0x21 = list and read, 4 = edit
	protected int _getRight() {
		// There are two cases. With an organization, list and read (0x21) go to customer service.
		// When that organization is normal, they also go to one of its members or to a
		// normal-status expert belonging to it. Without an organization, everyone gets list and
		// read. Edit (4) goes to customer service, or to a normal user who has neither an expert
		// nor an organization. Example: such a user on an object with no organization gets 0x21|4
		// = 0x25.
		int right = 0;
		User user = getUser();
		Organization organization = getOrganization();
		if (organization != null) {
			if (user != null && user.isNormalUser(getHost())) {
				if (user.isCustomerServiceRole()) {
					right |= 0x21;
				} else {
					if (organization.isNormalStatus()) {
						Organization myOrganization = getMyOrganization();
						if (myOrganization!=null && myOrganization.getId()==organization.getId()) {
							right |= 0x21;
						} else {
							Expert myExpert = getMyExpert();
							if (myExpert!=null && myExpert.isNormalStatus() && myExpert.getOrganizationId()==organization.getId()) {
								right |= 0x21;
							}
						}
					}
				}
			}
		} else {
			right |= 0x21;
			if (user != null && user.isNormalUser(getHost())) {
				if (user.isCustomerServiceRole()) {
					right |= 4;
				} else if (getMyExpert()==null && getMyOrganization()==null) {
					right |= 4;
				}
			}
		}
		return right;
	}

	@Override
	protected int _getIdRight() {
		// Audit, bind and join each compute their own bit. Any other command falls back to the
		// inherited per-id right.
		int right = 0;
		if ("audit".equals(getCommandName())) {
			right = getAuditRight();
		} else if (COMMAND_BIND.equals(getCommandName())) {
			right = getBindRight();
		} else if (COMMAND_JOIN.equals(getCommandName())) {
			right = getJoinRight();
		} else {
			right = super._getIdRight();
		}
		return right;
	}
	
	private int getAuditRight() {
		// Bit 8 is granted only to normal users in the customer service or auditor role. An Expert
		// must also be buildable from the loaded object info.
		int right = 0;
		User user = getUser();
		if (user != null && user.isNormalUser(getHost())) {
			Expert expert = getExpert(getObjectInfo());
			if (expert!=null && (user.isCustomerServiceRole() || user.isAuditorRole())) {
				right |= 8;
			}
		}
		return right;
	}
	
	private int getBindRight() {
		// Auditors may bind any existing expert. Customer service may bind only a normal-status
		// expert whose own user is also in the customer service role.
		int right = 0;
		User user = getUser();
		if (user != null && user.isNormalUser(getHost())) {
			Expert expert = getExpert(getObjectInfo());
			if (expert != null) {
				if (user.isAuditorRole()) {
					right |= 8;
				} else if (user.isCustomerServiceRole() && expert.isNormalStatus()) {
					User expertUser = expert.getUser(getHost());
					if (expertUser != null && expertUser.isCustomerServiceRole()) {
						right |= 8;
					}
				}
			}
		}
		return right;
	}
	
	private int getJoinRight() {
		// Unlike bind, join checks no property of the expert. It needs only loaded object info and
		// a customer service or auditor caller.
		int right = 0;
		User user = getUser();
		if (user != null && user.isNormalUser(getHost()) && 
				(user.isCustomerServiceRole() || user.isAuditorRole())) {
			StringHash info = getObjectInfo();
			if (info != null) {
				right |= 8;
			}
		}
		return right;
	}

	@Override
	public StringHash getInitInfo() {
		// Prefills a new record with the caller as its user. Staff roles start directly at status
		// 10. Other callers get their name as the expert name and keep the default status.
		StringHash info = super.getInitInfo();
		if (info != null) {
			User user = getUser();
			if (user != null) {
				info.put("expert_user", user.getId());
				if (user.isCustomerServiceRole() || user.isAuditorRole()) {
					info.put("expert_status", 10);
				} else {
					info.put("expert_name", user.getName());
				}
			}
		}
		return info;
	}

	@Override
	public StringHash checkInfo(StringHash oldInfo, StringHash info, boolean cascade) {
		// The command-specific checks run first and return null to reject. The inherited check
		// runs only when they pass, so a rejected join or bind never reaches it.
		if (info != null) {
			if (COMMAND_JOIN.equals(getCommandName())) {
				info = checkJoin(oldInfo, info);
			} else if (COMMAND_BIND.equals(getCommandName())) {
				info = checkBind(oldInfo, info);
			}
			if (info != null) {
				info = super.checkInfo(oldInfo, info, cascade);
			}
		}
		return info;
	}
	
	private StringHash checkJoin(StringHash oldInfo, StringHash info) {
		User user = getUser();
		if (user != null) {
			// An organization id of zero skips the lookup entirely, so a join without an
			// organization passes through unchanged.
			long organizationId = DataUtility.StringToLong(info.get("expert_organization"));
			if (organizationId != 0) {
				Organization organization = Organization.GetOrganization(getHost(), organizationId);
				if (organization!=null && organization.isNormalStatus()) {
					// Copies the organization's name into expert_employ so the record carries the
					// employer name next to its id.
					info.put("expert_employ", organization.getName());
				} else {
					foregroundMessage(getLocaleObjectString("message.error.orgNotExist"));
					info = null;
				}
			}
		}
		return info;
	}
	
	private StringHash checkBind(StringHash oldInfo, StringHash info) {
		// The bind target must be a normal, non-manager user with no expert of its own. Otherwise
		// a localized error is shown and null is returned to stop the update.
		long userId = DataUtility.StringToLong(getInfoValue("expert_user", info));
		User user = User.GetUser(getHost(), userId);
		if (user != null && user.isNormalUser(getHost()) && !user.isManagerRole()) {
			Expert expert = Expert.GetUserExpert(getHost(), user.getId());
			if (expert != null) {
				foregroundMessage(getLocaleObjectString("message.error.hasCreateExpert"));
				info = null;
			}
		} else {
			foregroundMessage(getLocaleObjectString("message.error.bindUserIsInvalid"));
			info = null;
		}
		return info;
	}

	@Override
	public Condition getObjectCondition(TObject object, StringHash parameters) {
		// Adds visibility filters on top of the inherited condition. A null inherited condition is
		// returned as is, with nothing added.
		Condition condition = super.getObjectCondition(object, parameters);
		if (condition == null) {
			return null;
		}
		User user = getUser();
		Organization organization = getOrganization();
		if (organization != null) {
			// Inside an organization, staff see all of its experts. Other users see only status
			// 10, and only their own record unless they belong to that organization. With no user
			// at all, expert_id 0 is required instead.
			condition.add("expert_organization", organization.getId());
			if (user != null) {
				if (!user.isCustomerServiceRole() && !user.isAuditorRole()) {
					condition.add("expert_status", 10L);
					Organization myOrganization = getMyOrganization();
					if (myOrganization==null || myOrganization.getId()!=organization.getId()) {
						condition.add("expert_user", user.getId());
					}
				}
			} else {
				condition.add("expert_id", 0L);
			}
		} else {
			// Without an organization, a normal non-staff user sees their own records except
			// status -1, plus every status 10 record. Users who are not normal, or absent, see
			// only status 10.
			if (user != null && user.isNormalUser(getHost())) {
				if (!user.isCustomerServiceRole() && !user.isAuditorRole()) {
					// Example for user id 42: the fragment is "(expert_user=42 AND
					// expert_status!=-1) OR expert_status=10".
					StringBuilder builder = new StringBuilder();
					builder.append("(");
					builder.append("expert_user").append("=").append(user.getId());
					builder.append(" AND ");
					builder.append("expert_status").append("!=").append(-1);
					builder.append(")");
					builder.append(" OR ");
					builder.append("expert_status").append("=").append(10);
					condition.addCommand(builder.toString());
				}
			} else {
				condition.add("expert_status", 10L);
			}
		}
		// The parameter holds method ids separated by spaces. Each id becomes one OR term in a
		// subquery correlated on expert_id. Example: "3 7" yields "...AND
		// (product_service_method=3 OR product_service_method=7))>0".
		String[] methods = DataUtility.StringToArray(getParameterValue("product_service_method"), " ");
		if (methods != null && methods.length > 0) {
			TObject serviceObject = getHost().getObject("ProductService");
			if (serviceObject != null) {
				Table serviceTable = serviceObject.getTable();
				if (serviceTable != null) {
					// only experts offering at least one active service with one of the requested methods
					StringBuilder builder = new StringBuilder();
					builder.append("(SELECT COUNT(*) from ").append(serviceTable.getName());
					builder.append(" where ");
					builder.append("product_service_expert").append("=").append("expert_id");
					builder.append(" AND ");
					builder.append("product_service_status").append("=").append(1);
					builder.append(" AND ");
					builder.append("(");
					boolean or = false;
					for (String meth : methods) {
						if (meth != null) {
							if (or) {
								builder.append(" OR ");
							} else {
								or = true;
							}
							// Each entry is converted with StringToLong before it is appended, so
							// the fragment contains the parsed number rather than the raw text.
							builder.append("product_service_method").append("=").append(DataUtility.StringToLong(meth));
						}
					}
					builder.append(")");
					builder.append(")>0");
					condition.addCommand(builder.toString());
				}
			}
		}
		return condition;
	}
	
	@Override
	protected long _addInfo(StringHash info) {
		// The follow-up steps run only for a nonzero id. The group and audit message depend on an
		// Expert built from the current object info. The contact is added by id even when that
		// Expert is null.
		long id = super._addInfo(info);
		if (id != 0) {
			Expert expert = getExpert(getObjectInfo());
			if (expert != null) {
				addGroup(expert);
				if (expert.isApplyStatus()) {
					sendAuditMessage(expert);
				}
			}
			addContact(id);	
		}
		return id;
	}
	
	private long addContact(long expertId) {
		// Reloads the expert by id to read its name. If it cannot be found, 0 is returned and no
		// contact is added.
		Expert expert = Expert.GetExpert(getHost(), expertId);
		if (expert == null) {
			return 0;
		}
		ContactOp contactOp = new ContactOp(getHost());
		StringHash params = new StringHash();
		params.put("contact_objectName", "Expert");
		params.put("contact_objectId", expertId);
		contactOp.setParameters(params);
		contactOp.setCommand("add");
		contactOp.setListener(getListener());
		StringHash info = new StringHash();
		info.put("contact_id", expertId);
		info.put("contact_name", expert.getName());
		// A missing or non-positive contact_property parameter defaults to 1. The new contact
		// reuses the expert id as its id and is marked as the default.
		int property = DataUtility.StringToInt(getParameterValue("contact_property"));
		if (property <= 0) {
			property = 1;
		}
		info.put("contact_property", property);
		info.put("contact_default", 1);
		return contactOp.addInfo(info);
	}
	
	private boolean addGroup(Expert expert) {
		// The group reuses the expert's id and name and is owned by the expert's user. Optional
		// speak, listen, join and member-right values come from parameters of this object's add
		// command. Null or empty ones are left out.
		StringHash info = new StringHash();
		info.put("group_id", expert.getId());
		info.put("group_name", expert.getName());
		info.put("group_owner", expert.getUserId());
		info.put("group_status", 1);
		Command addCommand = getObject().getCommand("add");
		if (addCommand != null) {
			String speak = addCommand.getParameter("group_speak");
			if (speak!=null && !speak.isEmpty()) {
				info.put("group_speak", DataUtility.StringToLong(speak));
			}
			String listen = addCommand.getParameter("group_listen");
			if (listen!=null && !listen.isEmpty()) {
				info.put("group_listen", DataUtility.StringToLong(listen));
			}
			String join = addCommand.getParameter("group_join");
			if (join!=null && !join.isEmpty()) {
				info.put("group_join", DataUtility.StringToLong(join));
			}
			String memberRight = addCommand.getParameter("group_member_memberright");
			if (memberRight!=null && !memberRight.isEmpty()) {
				info.put("group_member_memberright", DataUtility.StringToLong(memberRight));
			}
			String subjectRight = addCommand.getParameter("group_member_subjectright");
			if (subjectRight!=null && !subjectRight.isEmpty()) {
				info.put("group_member_subjectright", DataUtility.StringToLong(subjectRight));
			}
		}
		// Success means GroupOp returned a nonzero group id.
		if (GroupOp.AddGroup(getHost(), info, getListener()) != 0) {
			return true;
		}
		return false;
	}
	
	private boolean updateMember(Expert oldExpert, Expert expert) {
		// Runs after a bind. Nothing changes when the owner stayed the same or the expert has no
		// group, and both cases count as success.
		if (oldExpert.getUserId() == expert.getUserId()) {
			return true;
		}
		Group group = Group.GetGroup(getHost(), expert.getId());
		if (group == null) {
			return true;
		}
		TObject memberObject = getHost().getObject("Member");
		if (memberObject == null) {
			return false;
		}
		boolean success = false;
		// The expert id is used as the group id, matching how addGroup created the group.
		Member member = Member.GetMember(getHost(), expert.getUserId(), expert.getId());
		if (member != null) {
			// An existing non-admin membership is promoted to status 100. An admin membership is
			// left as it is. A missing one is created with right 136 and status 100.
			if (!member.isAdminMember()) {
				StringHash info = new StringHash();
				info.put("member_status", 100);
				success = getHost().setInfo(memberObject, member.getId(), info);
			} else {
				success = true;
			}
		} else {
			StringHash info = new StringHash();
			User owner = expert.getUser(getHost());
			if (owner != null) {
				info.put("member_name", owner.getName());
				info.put("member_user", owner.getId());
			}
			info.put("member_credit", 0);
			info.put("member_group", group.getId());
			info.put("member_right", 136);
			info.put("member_status", 100);
			long memberId = getHost().addInfo(memberObject, info);
			if (memberId != 0) {
				success = true;
			}
		}
		if (success) {
			// Reached only after the new owner's step succeeded, so a failure there leaves the old
			// owner's admin membership untouched. Only an admin membership of the old owner is set
			// to -1.
			Member oldMember = Member.GetMember(getHost(), oldExpert.getUserId(), group.getId());
			if (oldMember!=null && oldMember.isAdminMember()) {
				StringHash info = new StringHash();
				info.put("member_status", -1);
				success = getHost().setInfo(memberObject, oldMember.getId(), info);
			}
		}
		return success;
	}

	@Override
	protected boolean _setInfo(StringHash oldInfo, StringHash info) {
		// The expert is captured before the inherited update so updateMember can compare the
		// previous owner with the new one.
		Expert oldExpert = getExpert(getObjectInfo());
		boolean success = super._setInfo(oldInfo, info);
		if (success) {
			Expert expert = getExpert(getObjectInfo());
			if (expert != null) {
				// Bind only moves group membership. Any other successful update syncs the expert's
				// services. Normal status moves services from -2 to 1, and every other status
				// moves them from 1 to -2. Apply status also sends the audit message again.
				if (COMMAND_BIND.equals(getCommandName())) {
					updateMember(oldExpert, expert);
				} else {
					if (expert.isNormalStatus()) {
						setService(expert, -2, 1);
					} else {
						setService(expert, 1, -2);
						if (expert.isApplyStatus()) {
							sendAuditMessage(expert);
						}
					}			
				}
			}
		}
		return success;
	}
	
	private boolean sendAuditMessage(Expert expert) {
		StringHash params = new StringHash();
		String message;
		// The template address is built from the object name, for example "object/Expert_audit". A
		// null or empty template shows an error and sends nothing.
		String address = String.format("object/%s_audit", getObjectName());
		message = getEmailMessage(address, params);
		if (message==null || message.isEmpty()) {
			foregroundMessage(getLocaleObjectString("message.error.messageTemplateNotFound"));
			return false;
		}
		long sendId = MessageRecordOp.AddSendMessageRecord(
				getHost(), getLocaleObjectString("message.alert.auditExpert"), message, 
				getUser(), null, 1, MESSAGERECORD_LINKNAME_AUDIT, getListener());
		if (sendId != 0) {
			return true;
		}
		return false;
	}
	
	private boolean setService(Expert expert, int oriStatus, int newStatus) {
		// Selects only the expert's own services (organization 0) whose status is oriStatus. Each
		// one is updated through a ProductServiceOp audit command. A single failure makes the
		// result false but does not stop the loop. No matches yields true.
		TObject serviceObject = getHost().getObject("ProductService");
		if (serviceObject == null) {
			foregroundMessage(getFieldErrorString("ProductService", getLocaleObjectString("message.error.objectNotFound")));
			return false;
		}
		Condition condition = new Condition();
		condition.add("product_service_organization", 0L);
		condition.add("product_service_expert", expert.getId());
		condition.add("product_service_status", oriStatus);
		condition.setSelect("product_service_id");
		boolean success = true;
		Object[] obs = getHost().search(serviceObject, condition);
		if (obs!=null && obs.length>0) {
			for (int i=0; i<obs.length; i++) {
				if (obs[i] != null) {
					long serviceId = DataUtility.StringToLong(((StringHash)obs[i]).get("product_service_id"));
					if (serviceId != 0) {
						ProductServiceOp op = new ProductServiceOp(getHost());
						StringHash params = new StringHash();
						params.put("product_service_id", serviceId);
						op.setParameters(params);
						op.setCommand("audit");
						op.setListener(getListener());
						StringHash info = new StringHash();
						info.put("product_service_status", newStatus);
						success &= op.setInfo(info);
					}
				}
			}
		}
		return success;
	}

	@Override
	public int getTotal(String address, Condition extendCondition) {
		int total = super.getTotal(address, extendCondition);
		// A true transfer-workingtime parameter triggers the batch rewrite, but only for a normal
		// supervisor in the auditor role. The total is computed before the rewrite and returned
		// unchanged.
		if (DataUtility.StringToBoolean(getParameterValue("transfer-workingtime"))) {
			User user = getUser();
			if (user!=null && user.isNormalUser(getHost()) && user.isSupervisor(getHost()) && user.isAuditorRole()) {
				int success = transferWorkingtime();
				foregroundMessage("Transfer success count: "+success);
			}
		}
		return total;
	}
	
	@Override
	public Unit[] getItemUnits() {
		// Units are computed once and kept in items. Later calls return the cached array
		// regardless of the current command.
		if (items != null) {
			return items;
		}
		items = super.getItemUnits();
		if (items!=null && items.length>0) {
			if ("edit".equals(getCommandName())) {
				items = getEditUnits(items);
			} else if ("list".equals(getCommandName())) {
				items = getListUnits(items);
			} else if ("read".equals(getCommandName())) {
				items = getReadUnits(items);
			}
		}
		return items;
	}

	private Unit[] getEditUnits(Unit[] units) {
		Organization organization = getOrganization();
		if (organization != null) {
			// When the expert belongs to an organization, the expert_employ unit is removed from
			// the edit form.
			units = OpUtility.RemoveInvalidUnits(units, new String[] {"expert_employ"});
		}
		return units;
	}
	
	private Unit[] getListUnits(Unit[] units) {
		// Non-staff normal users keep the organization unit only when the expert's organization is
		// normal and is their own. Users who are not normal never see it.
		ArrayList<String> list = new ArrayList<String>();
		User user = getUser();
		if (user !=null && user.isNormalUser(getHost())) {
			if (!user.isCustomerServiceRole() && !user.isAuditorRole()) {
				Organization organization = getOrganization();
				if (organization==null || !organization.isNormalStatus() || !isMyOrganization(organization.getId())) {
					list.add("expert_organization");
				}
			}
		} else {
			list.add("expert_organization");
		}
		if (list.size() > 0) {
			units = OpUtility.RemoveInvalidUnits(units, list);
		}		
		return units;
	}
	
	private Unit[] getReadUnits(Unit[] units) {
		ArrayList<String> list = new ArrayList<String>();
		User user = getUser();
		if (user!=null && user.isNormalUser(getHost())) {
			// Applies the same rule as the list view, except that when isMyExpert holds for the
			// current object id the organization unit is also kept.
			if (!user.isCustomerServiceRole() && !user.isAuditorRole() && !isMyExpert(getObjectId())) {
				Organization organization = getOrganization();
				if (organization==null || !organization.isNormalStatus() || !isMyOrganization(organization.getId())) {
					list.add("expert_organization");
				}
			}			
		} else {
			list.add("expert_organization");
		}
		if (list.size() > 0) {
			units = OpUtility.RemoveInvalidUnits(units, list);
		}		
		return units;
	}
	
	@Override
	protected Field getField(TObject object, StringHash info, Unit unit, boolean show) {
		Field field = super.getField(object, info, unit, show);
		if (field != null) {
			// Status choices are rewritten only when shown in edit or audit. A work or evaluate
			// value of zero or below displays a localized text instead of the number.
			if ("expert_status".equals(field.getName())) {
				if (show && ("edit".equals(getCommandName())||"audit".equals(getCommandName()))) {
					field = modifyStatusField(field, info);
				}
			} else if ("expert_work".equals(field.getName())) {
				int work = DataUtility.StringToInt(field.getValue());
				if (work <= 0) {
					field.setShow(getLocaleObjectString("message.work.unknown"));
				}
			} else if ("expert_evaluate".equals(field.getName())) {
				int evaluate = DataUtility.StringToInt(field.getValue());
				if (evaluate <= 0) {
					field.setShow(getLocaleObjectString("message.evaluate.zero"));			
				}
			}
		}
		return field;
	}

	private Field modifyStatusField(Field field, StringHash info) {
		// In audit the default value becomes 0, shown as fail.
		boolean audit = "audit".equals(getCommandName());
		if (audit) {
			field.setValue(0);
			field.setShow(getLocaleObjectString("message.status.fail"));
		}
		int status = DataUtility.StringToInt(info.get("expert_status"));
		String[] selects = field.getSelects();
		String[] shows = field.getShows();
		if ((selects!=null&&selects.length>0) && (shows!=null&&shows.length>0)) {
			User user = getUser();
			if (user!=null && user.isNormalUser(getHost())) {
				// Customer service loses option 5. When a status 5 record is being audited, option
				// 0 is relabeled fail and option 10 pass.
				if (user.isCustomerServiceRole()) {
					for (int i=0; i<selects.length; i++) {
						switch (DataUtility.StringToInt(selects[i])) {
						case 0:
							if (audit && status == 5) {
								shows[i] = getLocaleObjectString("message.status.fail");
							}
							break;
						case 5:
							selects[i] = null;
							shows[i] = null;
							break;
						case 10:
							if (audit && status == 5) {
								shows[i] = getLocaleObjectString("message.status.pass");
							}
							break;
						}
					}
				} else {
					// The record's owner loses options -1 and 10 and sees 5 as submit. Any other
					// user gets no choices at all.
					long userId = DataUtility.StringToLong(info.get("expert_user"));
					if (info != null && user.getId()==userId) {
						for (int i=0; i<selects.length; i++) {
							switch (DataUtility.StringToInt(selects[i])) {
							case -1:
								selects[i] = null;
								shows[i] = null;
								break;
							case 5:
								shows[i] = getLocaleObjectString("message.status.submit");
								break;
							case 10:
								selects[i] = null;
								shows[i] = null;
								break;
							}
						}
					} else {
						selects = null;
						shows = null;
					}
				}
			} else {
				selects = null;
				shows = null;
			}
			if (selects != null) {
				// pick the highest remaining status not above the current value
				int status1 = DataUtility.StringToInt(field.getValue());
				// Example: with remaining options 0 and 10, a current value of 10 picks 10 and a
				// value of 5 picks 0. If no option qualifies, the value becomes -1 with a null
				// label.
				int max = -1;
				String show = null;
				for (int i=0; i<selects.length; i++) {
					int status2 =  DataUtility.StringToInt(selects[i]);
					if (selects[i]!=null && max<status2&&status2<=status1) {
						max = status2;
						show = shows[i];
					}
				}
				field.setValue(max);
				field.setShow(show);
			}
			// Removed options remain as null entries in the arrays. Both arrays are null when the
			// caller gets no choices.
			field.setSelects(selects);
			field.setShows(shows);
		}
		return field;
	}

	@Override
	public ObjectStructure getStructure(StringHash info) {
		// The Expert wrapper serves as the structure for a record's info.
		return getExpert(info);
	}
	
	public Expert getExpert(StringHash info) {
		if (info != null) {
			return new Expert(info);
		}
		return null;
	}
	
	@Override
	public String getObjectName() {
		return "Expert";
	}
	
	private Organization getOrganization() {
		// Resolved lazily from the current object info. A null result is not stored, so each later
		// call retries the lookup.
		if (organization != null) {
			return organization;
		}
		Expert expert = getExpert(getObjectInfo());
		if (expert != null) {
			organization = expert.getOrganization(getHost());
		}
		return organization;
	}
	
	// converts experts still using the old working-time flags to the new bit layout
	private int transferWorkingtime() {
		// Pages through the experts matched by the expert_workingtime condition (68, -2) in
		// batches of 100. The loop repeats while a batch comes back full. The count covers
		// successful rewrites only, and each one is followed by a 20 ms pause.
		int count = 0;
		Condition condition = new Condition();
		condition.add("expert_workingtime", 68L, -2);
		condition.setCount(100);
		Object[] objects = null;
		do {
			objects = getHost().search(getObject(), condition);
			if (objects!=null && objects.length>0) {
				for (int j=0, length=objects.length; j<length; j++) {
					if (objects[j] != null) {
						Expert expert = new Expert((StringHash)objects[j]);
						if (transferWorkingtime(expert)) {
							count ++;
							try {
								Thread.sleep(20);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		} while (objects!=null && objects.length==condition.getCount());
		return count;
	}
	
	private boolean transferWorkingtime(Expert expert) {
		long oldWorkingtime = expert.getWorkingtime();
		// Every rewrite starts from the same fixed base value. Old bit 1 or 2 adds 0x20002, and
		// old bit 0x20 or 0x40 adds 0x4000400. All other old bits are discarded. Example: an old
		// value of 0x21 gives 66847740 | 0x20002 | 0x4000400.
		long newWorkingtime = 66847740L;
		if ((oldWorkingtime&1L)==1L||(oldWorkingtime&2L)==2L) {
			newWorkingtime |= 0x20002L;
		}
		if ((oldWorkingtime & 0x20L)==0x20L||(oldWorkingtime&0x40L)==0x40L) {
			newWorkingtime |= 0x4000400L;
		}
		StringHash info = new StringHash();
		info.put("expert_workingtime", newWorkingtime);
		return getHost().setInfo(getObject(), expert.getId(), info, true);
	}

}
