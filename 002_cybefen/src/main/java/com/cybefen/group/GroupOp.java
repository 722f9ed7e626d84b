/*
 * Manages group records on top of the generic object operation layer: it fills in defaults, checks
 * submitted values, creates groups and filters what each user may list or read. Adding a group
 * runs the inherited add, then creates a member record for the group's owner and sets the group's
 * member count to 1. Validation first merges the two member right fields into one value, then
 * applies separate rules for adds and edits. Searches and totals switch on the join and org
 * request parameters, and the owner is resolved lazily and cached in the ownerId and owner fields.
 */
package com.cybefen.group;

import java.util.Objects;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.Property;
import net.tekinfo.object.TObject;
import net.tekinfo.object.Unit;
import net.tekinfo.remoting.Field;
import net.tekinfo.system.Host;
import net.tekinfo.system.LocaleManager;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public class GroupOp extends ObjectOp {

	/**
	 * Request parameter names, parsed as booleans by getTotal, search and getListItemUnits; when
	 * both are set, join wins over org.
	 */
	public final static String PARA_JOIN = "join";
	public final static String PARA_ORG = "org";

	/**
	 * Cached owner id; 0 means not yet resolved, so getOwnerId tries again on every call until it
	 * finds a non-zero id.
	 */
	private long ownerId;

	private User owner;

	public GroupOp(Host host) {
		super(host);
	}

	public GroupOp(String sessID, String ip, StringHash parameters, MessageListener listener) {
		super(sessID, ip, parameters, listener);
	}

	/**
	 * Adds default values to the inherited init info: the locale language, and group_status 1 when
	 * the current user is a normal user. AddGroup lays caller fields over these defaults.
	 */
	public StringHash getInitInfo() {
		StringHash initInfo = super.getInitInfo();
		if (initInfo != null) {
			LocaleManager localeManager = this.getLocaleManager();
			if (localeManager != null) {
				initInfo.put("group_locale", localeManager.getLocale().getLanguage());
			}

			User user = this.getUser();
			if (user != null && user.isNormalUser(this.getHost())) {
				initInfo.put("group_status", 1);
			}
		}
		return initInfo;
	}

	/**
	 * Runs the owner-member step only when the inherited add returns a non-zero id. group_members
	 * is set to 1 only when the member record was also created; the group id is returned either
	 * way.
	 */
	public long addInfo(StringHash info) {
		long groupId = super.addInfo(info);
		if (groupId != 0) {
			Group group = this.getGroup(this.getObjectInfo());
			if (group != null) {
				long memberId = this.addMember(group);
				if (memberId != 0) {
					StringHash editInfo = new StringHash();
					editInfo.put("group_members", 1);
					this.getHost().setInfo(this.getObject(), groupId, editInfo, true);
				}
			}
		}
		return groupId;
	}

	/**
	 * Returns 0 when there is no group or the host has no "Member" object. Member name and user
	 * are filled only when the group's owner resolves; credit starts at 0.
	 */
	private long addMember(Group group) {
		if (group == null) {
			return 0L;
		}

		TObject memberObject = this.getHost().getObject("Member");
		if (memberObject == null) {
			return 0L;
		}

		StringHash memberInfo = new StringHash();
		User user = group.getOwner(this.getHost());
		if (user != null) {
			memberInfo.put("member_name", user.getName());
			memberInfo.put("member_user", user.getId());
		}
		memberInfo.put("member_credit", 0);
		memberInfo.put("member_group", group.getId());
		memberInfo.put("member_right", 136);
		memberInfo.put("member_status", 100);

		return this.getHost().addInfo(memberObject, memberInfo);
	}

	/**
	 * The memberright and subjectright values, taken through getInfoValue from checkInfo and
	 * originInfo, are OR-ed into group_member_right before the inherited checks run, e.g. 1 | 2
	 * gives 3. A null result from the inherited check skips the add and edit rules.
	 */
	protected StringHash checkInfo(StringHash originInfo, StringHash checkInfo, boolean isAdd) {
		int memberRight = DataUtility.StringToInt(this.getInfoValue("group_member_memberright", checkInfo, new StringHash[] { originInfo }));
		memberRight = memberRight | DataUtility.StringToInt(this.getInfoValue("group_member_subjectright", checkInfo, new StringHash[] { originInfo }));
		
		checkInfo.put("group_member_right", memberRight);

		checkInfo = super.checkInfo(originInfo, checkInfo, isAdd);

		if (checkInfo != null) {
			if (isAdd) {
				checkInfo = this.checkAddInfo(originInfo, checkInfo);
			} else {
				checkInfo = this.checkEditInfo(originInfo, checkInfo);
			}
		}

		return checkInfo;
	}

	/**
	 * Normal users with the auditor role pass unchecked. Anyone else is rejected with null when
	 * group_speak equals Group.SPEAK_SYSTEM or group_listen equals Group.LISTEN_SYSTEM. Speak is
	 * tested first, so one call reports at most one error.
	 */
	private StringHash checkAddInfo(StringHash initInfo, StringHash checkInfo) {
		boolean judge = false;
		User user = this.getUser();
		if (user != null && user.isNormalUser(this.getHost())) {
			if (user.isAuditorRole()) {
				judge = true;
			}
		}

		if (judge == false) {
			int speak = DataUtility.StringToInt(this.getCheckValue(initInfo, checkInfo, "group_speak"));
			if (speak == Group.SPEAK_SYSTEM) {
				if (this.getListener() != null) {
					StringBuilder error = new StringBuilder();
					Property property = this.getObject().getProperty("group_speak");
					if (property != null) {
						error.append(property.getLocaleName(this.getLocaleManager()));
					} else {
						error.append("group_speak");
					}
					error.append(": ");
					error.append(this.getLocaleManager().getObjectString(this.getObjectName(), "message.error.invalidValue"));
					error.append("\r\n");
					this.getListener().append(error.toString());
				}
				return null;
			}

			int listen = DataUtility.StringToInt(this.getCheckValue(initInfo, checkInfo, "group_listen"));
			if (listen == Group.LISTEN_SYSTEM) {
				if (this.getListener() != null) {
					StringBuilder error = new StringBuilder();
					Property property = this.getObject().getProperty("group_listen");
					if (property != null) {
						error.append(property.getLocaleName(this.getLocaleManager()));
					} else {
						error.append("group_listen");
					}
					error.append(": ");
					error.append(this.getLocaleManager().getObjectString(this.getObjectName(), "message.error.invalidValue"));
					error.append("\r\n");
					this.getListener().append(error.toString());
				}
				return null;
			}
		}

		return checkInfo;
	}

	/**
	 * The do/while(false) is a block that can be left early with break. Auditors keep checkInfo
	 * unchanged, users who are not normal get null with no message, and a null originInfo also
	 * gives null. When item units exist, every changed item is checked and all errors are reported
	 * before null is returned.
	 */
	private StringHash checkEditInfo(StringHash originInfo, StringHash checkInfo) {
		do {
			User user = this.getUser();
			if (user != null && user.isNormalUser(this.getHost())) {
				if (user.isAuditorRole()) {
					break;
				}

				if (originInfo == null) {
					return null;
				}

				Unit[] items = this.getItemUnits();
				if (items != null && items.length > 0) {
					boolean flag = true;

					for (Unit unit : items) {
						if (unit != null) {
							String name = unit.getName();
							if (name != null && name.length() > 0) {
								String newValue = this.getCheckValue(originInfo, checkInfo, name);
								String oldValue = originInfo.get(name);
								boolean diff = this.isChanged(oldValue, newValue);
								if (diff == true) {
									// Only a change triggers this rule: moving from 4 to 16 is
									// rejected, while a record that already holds 16 and keeps it
									// passes.
									if (name.equals("group_speak")) {
										int oldSpeak = DataUtility.StringToInt(originInfo.get("group_speak"));
										int newSpeak = DataUtility.StringToInt(this.getCheckValue(originInfo, checkInfo, "group_speak"));
										if (oldSpeak != newSpeak && newSpeak == 16) {
											this.setInvalidValueError("group_speak");
											flag = false;
										}
									} else if (name.equals("group_listen")) {
										int oldListen = DataUtility.StringToInt(originInfo.get("group_listen"));
										int newListen = DataUtility.StringToInt(this.getCheckValue(originInfo, checkInfo, "group_listen"));
										if (oldListen != newListen && newListen == 0) {
											this.setInvalidValueError("group_listen");
											flag = false;
										}
									} else if (name.equals("group_status")) {
										int newStatus = DataUtility.StringToInt(this.getCheckValue(originInfo, checkInfo, "group_status"));
										if (newStatus == 1) {
											this.setInvalidValueError("group_status");
											flag = false;
										}
									}
								}
							}
						}
					}

					if (flag == false) {
						checkInfo = null;
					}
					break;
				}
			} else {
				checkInfo = null;
				break;
			}

			// no editable items: editing is forbidden
			if (this.getListener() != null) {
				this.getListener().append(this.getLocaleManager().getObjectString(this.getObjectName(), "message.error.forbidEdit"));
				this.getListener().append("\r\n");
			}
			checkInfo = null;
		} while (false);

		return checkInfo;
	}

	/**
	 * A value in checkInfo wins unless it is absent or the literal text "null", in which case
	 * originInfo supplies it. For example, checkInfo "null" with origin "4" gives "4". originInfo
	 * must be non-null whenever that fallback is taken.
	 */
	private String getCheckValue(StringHash originInfo, StringHash checkInfo, String fieldName) {
		if (fieldName == null || fieldName.isEmpty()) {
			return null;
		}

		String value = null;
		if (checkInfo != null) {
			value = checkInfo.get(fieldName);
		}

		if (value == null || value.equals("null")) {
			value = originInfo.get(fieldName);
		}

		return value;
	}

	/**
	 * A new value that is null or empty counts as a change only when the old value is non-empty,
	 * so clearing a field is detected. For example, old "3" and new "" gives true, while old null
	 * and new "" gives false.
	 */
	private boolean isChanged(String oldValue, String newValue) {
		boolean diff = false;
		if (newValue != null && newValue.length() > 0) {
			if (newValue.equals(oldValue) == false) {
				diff = true;
			}
		} else if (oldValue != null && oldValue.length() > 0) {
			diff = true;
		}

		return diff;
	}

	/**
	 * Appends "<localized property name or field name>: <invalid value text>" with a CRLF; does
	 * nothing when no listener is attached.
	 */
	private void setInvalidValueError(String fieldName) {
		if (this.getListener() != null) {
			StringBuilder error = new StringBuilder();
			Property property = this.getObject().getProperty(fieldName);
			if (property != null) {
				error.append(property.getLocaleName(this.getLocaleManager()));
			} else {
				error.append(fieldName);
			}
			error.append(": ").append(this.getLocaleManager().getObjectString(this.getObjectName(), "message.error.invalidValue"));
			error.append("\r\n");
			this.getListener().append(error.toString());
		}
	}

	/**
	 * Returns 3 for every user and every record.
	 */
	protected int _getRight() {
		int right = 3;
		return right;
	}

	public ObjectStructure getStructure(StringHash info) {
		return this.getGroup(info);
	}

	/**
	 * Wraps any non-null info map in a Group; null info gives null, which the callers check for.
	 */
	public Group getGroup(StringHash info) {
		if (info != null) {
			return new Group(info);
		}
		return null;
	}

	public String getObjectName() {
		return "Group";
	}

	/**
	 * Only normal users with the auditor role see every row; everyone else, including a null user,
	 * is limited to group_status 1.
	 */
	public Condition getObjectCondition(TObject tobject, StringHash para) {
		Condition condition = new Condition();
		User user = this.getUser();
		if (user != null && user.isNormalUser(this.getHost())) {
			if (user.isAuditorRole() == false) {
				condition.add("group_status", 1L);
			}
		} else {
			condition.add("group_status", 1L);
		}
		return condition;

	}

	/**
	 * Routes the same way as search. In org mode every organization group is fetched with skip 0
	 * and count 0, and the array length is the total. The owner is preferred over the current
	 * user, and a user who is not normal gets 0.
	 */
	public int getTotal(String quickSearch, Condition appendCondition) {
		boolean join = DataUtility.StringToBoolean(this.getParameterValue(PARA_JOIN));
		boolean org = DataUtility.StringToBoolean(this.getParameterValue(PARA_ORG));
		int total = 0;
		if (join) {
			User user = this.getOwner();
			if (user == null) {
				user = this.getUser();
			}
			if (user != null && user.isNormalUser(this.getHost())) {
				appendCondition = this.getJoinCondition(quickSearch, appendCondition);
				total = Group.GetJoinGroupsTotal(this.getHost(), user.getId(), appendCondition);
			}
		} else if (org) {
			User user = getOwner();
			if (user == null) {
				user = getUser();
			}
			if (user != null && user.isNormalUser(this.getHost())) {
				appendCondition = this.getOrganizationCondition(quickSearch, appendCondition);
				Object[] obs = Group.GetOrganizationGroups(this.getHost(), user.getId(), null, false, 0, 0, appendCondition);
				if (obs != null) {
					total = obs.length;
				}
			}
		} else {
			total = super.getTotal(quickSearch, appendCondition);
		}
		return total;
	}

	/**
	 * In join and org modes the owner, or else the current user, must be a normal user; otherwise
	 * the result is null and the inherited search is not used.
	 */
	public Object[] search(String select, String quickSearch, String order, boolean desc, int skip, int count, Condition appendCondition) {
		boolean join = DataUtility.StringToBoolean(this.getParameterValue(PARA_JOIN));
		boolean org = DataUtility.StringToBoolean(this.getParameterValue(PARA_ORG));
		Object[] obs = null;
		if (join) {
			User user = this.getOwner();
			if (user == null) {
				user = this.getUser();
			}
			if (user != null && user.isNormalUser(this.getHost())) {
				appendCondition = this.getJoinCondition(quickSearch, appendCondition);
				obs = Group.GetJoinGroups(this.getHost(), user.getId(), order, desc, skip, count, appendCondition);
			}
		} else if (org) {
			User user = this.getOwner();
			if (user == null) {
				user = this.getUser();
			}
			if (user != null && user.isNormalUser(this.getHost())) {
				appendCondition = this.getOrganizationCondition(quickSearch, appendCondition);
				obs = Group.GetOrganizationGroups(this.getHost(), user.getId(), order, desc, skip, count, appendCondition);
			}
		} else {
			obs = super.search(select, quickSearch, order, desc, skip, count, appendCondition);
		}
		return obs;
	}

	/**
	 * Creates the condition when null and appends the quick search condition. The passed condition
	 * object itself is changed and returned.
	 */
	private Condition getJoinCondition(String quickSearch, Condition appendCondition) {
		if (appendCondition == null) {
			appendCondition = new Condition();
		}
		Condition qsCondition = this.getQuickSearchCondition(quickSearch);
		if (qsCondition != null) {
			appendCondition.add(qsCondition);
		}
		return appendCondition;
	}

	private Condition getOrganizationCondition(String quickSearch, Condition appendCondition) {
		if (appendCondition == null) {
			appendCondition = new Condition();
		}
		Condition qsCondition = this.getQuickSearchCondition(quickSearch);
		if (qsCondition != null) {
			appendCondition.add(qsCondition);
		}
		return appendCondition;
	}

	/**
	 * The result is cached in the inherited items field, so the filtering runs once per operation.
	 * Only the "list" and "read" commands filter; filtering sets entries to null and never
	 * shortens the array.
	 */
	public Unit[] getItemUnits() {
		if (this.items != null) {
			return this.items;
		}

		this.items = super.getItemUnits();

		if (this.items != null && this.items.length > 0) {
			String commandName = this.getCommandName();
			if (commandName != null && !commandName.isEmpty()) {
				if (commandName.equals("list")) {
					this.items = this.getListItemUnits(this.items);
				} else if (commandName.equals("read")) {
					this.items = this.getReadItemUnits(this.items);
				}
			}
		}

		return this.items;
	}

	/**
	 * Outside join mode, member-only fields are hidden from anyone who is not a normal user with
	 * the auditor role.
	 */
	private Unit[] getListItemUnits(Unit[] items) {
		boolean join = DataUtility.StringToBoolean(this.getParameterValue(PARA_JOIN));
		if (join == false) {
			User user = this.getUser();
			if (user == null || !user.isNormalUser(this.getHost()) || !user.isAuditorRole()) {
				items = this.getNotMemberItemUnits(items);
			}
		}
		return items;
	}

	/**
	 * On read, a normal non-auditor needs a normal membership in the group to see member-only
	 * fields, and users who are not normal always lose them. With no object info the items are
	 * left unchanged.
	 */
	private Unit[] getReadItemUnits(Unit[] items) {
		Group group = (Group) this.getStructure(this.getObjectInfo());
		if (group != null) {
			User user = this.getUser();
			if (user != null && user.isNormalUser(this.getHost())) {
				if (user.isAuditorRole() == false) {
					Member member = Member.GetMember(this.getHost(), user.getId(), group.getId());
					if (member == null || !member.isNormalMember()) {
						items = this.getNotMemberItemUnits(items);
					}
				}
			} else {
				items = this.getNotMemberItemUnits(items);
			}
		}
		return items;
	}

	/**
	 * Sets the path, member right, file and qrcode units to null in place, so the array from the
	 * inherited lookup is changed and every later reader must skip null entries.
	 */
	private Unit[] getNotMemberItemUnits(Unit[] items) {
		for (int i = 0; i < items.length; i++) {
			if (items[i] != null) {
				if (Objects.equals(items[i].getName(), "group_path") || Objects.equals(items[i].getName(), "group_member_right") || Objects.equals(items[i].getName(), "group_file")
						|| Objects.equals(items[i].getName(), "group_qrcode")) {
					items[i] = null;
				}
			}
		}
		return items;
	}

	/**
	 * Fills memberright and subjectright from the Group when they are missing, so the split values
	 * can be shown; existing keys are kept, and the caller's info map is changed.
	 */
	public Field[] getFields(TObject tobject, StringHash info, Unit[] items, boolean detail) {
		if (info != null) {
			Group group = new Group(info);
			if (!info.containsKey("group_member_memberright")) {
				info.put("group_member_memberright", group.getMemberMemberRight());
			}
			if (!info.containsKey("group_member_subjectright")) {
				info.put("group_member_subjectright", group.getMemberSubjectRight());
			}

		}
		return super.getFields(tobject, info, items, detail);
	}
	
	/**
	 * The owner is resolved in this order: the loaded group's owner, then the user_id parameter,
	 * then the current user when isMy is true. Only a non-zero result stays cached.
	 */
	private long getOwnerId() {
		if (this.ownerId == 0) {
			Group group = (Group) this.getStructure(this.getObjectInfo());
			if (group != null) {
				this.ownerId = group.getOwnerId();
				this.owner = User.GetUser(this.getHost(), this.ownerId);
			} else {
				this.ownerId = DataUtility.StringToLong(this.getParameterValue("user_id"));
				if (this.ownerId == 0 && this.isMy()) {
					this.owner = this.getUser();
					if (this.owner != null) {
						this.ownerId = this.owner.getId();
					}
				}
			}
		}
		return this.ownerId;
	}
	
	/**
	 * Also covers an id found without a User, e.g. one read from the user_id parameter, by loading
	 * that user from the host.
	 */
	private User getOwner() {
		if (this.owner == null) {
			long ownerId = this.getOwnerId();
			if (ownerId != 0 && this.owner == null) {
				this.owner = User.GetUser(this.getHost(), ownerId);
			}
		}
		return this.owner;
	}
	
	/**
	 * Builds a new operation with empty parameters and the "add" command, lays groupInfo over the
	 * init defaults so the caller's values override them, and returns the new id, or 0 for null
	 * arguments or a failed add.
	 */
	public static long AddGroup(Host host, StringHash groupInfo, MessageListener listener) {
		if (host == null || groupInfo == null) {
			return 0;
		}

		GroupOp groupOp = new GroupOp(host);
		StringHash params = new StringHash();
		groupOp.setParameters(params);
		groupOp.setCommand("add");
		groupOp.setListener(listener);
		StringHash info = groupOp.getInitInfo();
		if (info != null) {
			info.putAll(groupInfo);
		} else {
			info = groupInfo;
		}

		return groupOp.addInfo(info);
	}


}
