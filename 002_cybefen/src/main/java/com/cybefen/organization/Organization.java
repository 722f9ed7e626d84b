/*
 * Organization holds one organization record as typed fields, copied in from a StringHash row by
 * setInfo and written back by getInfo on top of the fields the superclass handles. _getRight
 * combines the viewer's role, ownership and the record's status into a bitmask of rights. The
 * owning User is loaded through the Host on first use and cached, and setOwnerId drops that cache.
 * The static finders look records up through the Host by id, by code, by owner or by group. Some
 * of them join the Member, Group and OrganizationComponent objects, where a component code begins
 * with its organization's code. The combined-service helpers take a caller-built Condition, add
 * the select list, ordering and paging, and run it.
 */
package com.cybefen.organization;

import com.cybefen.group.Group;
import com.cybefen.object.ExtObjectStructure;

import java.util.Enumeration;
import java.util.Properties;

import net.tekinfo.database.Condition;
import net.tekinfo.database.Table;
import net.tekinfo.object.AutoValue;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public class Organization extends ExtObjectStructure {

	/**
	 * Object name passed to host.getObject to reach this entity's table metadata, and returned by
	 * getObjectName.
	 */
	public final static String OBJECT = "Organization";
	// 数据表：organization
	public final static String FIELD_ID = "organization_id"; // 标识
	public final static String FIELD_CODE = "organization_code"; // 代码
	public final static String FIELD_NAME = "organization_name"; // 名称
	public final static String FIELD_PERSON = "organization_person"; // 联系人
	public final static String FIELD_LEADER = "organization_leader"; // 法定代表人
	public final static String FIELD_TYPE = "organization_type"; // 机构类型（1:评估  2：合作）
	public final static String FIELD_SUMMARY = "organization_summary"; // 简介

	// 机构类型（1:评估  2：合作）
	public final static int TYPE_APPRAISAL = 1; // 评估机构
	public final static int TYPE_COOPERATION = 2; // 合作机构

	public final static String FIELD_CATALOG = "organization_catalog"; // 所属分类
	public final static String FIELD_TAGS = "organization_tags"; // 标签
	public final static String FIELD_URL = "organization_url"; // Web地址
	public final static String FIELD_REMARK = "organization_remark"; // 备注
	public final static String FIELD_COUNT = "organization_count";
	public final static String FIELD_STAFF = "organization_staff"; // 员工人数
	public final static String FIELD_SUPPORT = "organization_support"; // 内部支撑
	/**
	 * Support flags are single bits and can be ORed together: SUPPORT_AID | SUPPORT_INSURANCE
	 * gives 0x11, and SUPPORT_NONE (0) means no flag is set.
	 */
	public final static int SUPPORT_NONE = 0x00; // 没有内部支撑
	public final static int SUPPORT_AID = 0x01; // 助残证明
	public final static int SUPPORT_INSURANCE = 0x10; // 机构单位投保
	public final static String FIELD_WORKINGTIME = "organization_workingtime"; // 工作时间（按位组合）
	/**
	 * Each working-time constant sets one separate bit, from 0x01 up to 0x4000, so any mix of them
	 * fits in the long FIELD_WORKINGTIME value; for example SEVEN | NINE is 0x05, and
	 * (getWorkingtime() & WORKINGTIME_NINE) != 0 tests one slot.
	 */
	public final static long WORKINGTIME_SEVEN = 0x01;
	public final static long WORKINGTIME_EIGHT = 0x02;
	public final static long WORKINGTIME_NINE = 0x04;
	public final static long WORKINGTIME_TEN = 0x08;
	public final static long WORKINGTIME_ELEVEN = 0x10;
	public final static long WORKINGTIME_TWELVE = 0x20;
	public final static long WORKINGTIME_THIRTEEN = 0x40;
	public final static long WORKINGTIME_FOURTEEN = 0x80;
	public final static long WORKINGTIME_FIFTEEN = 0x100;
	public final static long WORKINGTIME_SIXTEEN = 0x200;
	public final static long WORKINGTIME_SEVENTEEN = 0x400;
	public final static long WORKINGTIME_EIGHTEEN = 0x800;
	public final static long WORKINGTIME_NINETEEN = 0x1000;
	public final static long WORKINGTIME_TWENTY = 0x2000;
	public final static long WORKINGTIME_TWENTYONE = 0x4000;
	
	
	public final static String FIELD_SYSTEM_PRIORITY = "organization_systemPriority"; // 优先等级
	public final static String FIELD_STATUS = "organization_status"; // 状态
	/**
	 * Only STATUS_NORMAL makes a record readable to anonymous and ordinary users in _getRight, and
	 * STATUS_STOP is the only status in which the owner gets no rights.
	 */
	public final static int STATUS_STOP = -1; // 停止使用
	public final static int STATUS_MODIFY = 0; // 修改编辑
	public final static int STATUS_APPLY = 5; // 机构申请
	public final static int STATUS_NORMAL = 10; // 正常使用状态
	public final static String FIELD_OWNER = "organization_owner"; // 机构所属用户
	public final static String FIELD_EVALUATE = "organization_evaluate"; // 机构评估
	public final static String FIELD_START = "organization_start"; // 有效期起点
	public final static String FIELD_END = "organization_end"; // 有效期终点
	public final static String FIELD_AVERAGE = "organization_average"; // 平均值
	public final static String FIELD_MIME = "organization_mime";
	public final static String FIELD_LENGTH = "organization_length";
	// 区域 
	public final static String FIELD_COUNTRY = "organization_country"; // 国家
	public final static String FIELD_STATE = "organization_state"; // 省/州
	public final static String FIELD_CITY = "organization_city"; // 城市
	public final static String FIELD_STREET = "organization_street"; // 街道

	/**
	 * Each field mirrors one FIELD_* column: setInfo fills it and getInfo writes it back.
	 */
	private String person;
	private String leader;
	private int type;
	private String catalog;
	private String tags;
	private String url;
	private String remark;
	private int count;
	private int staff;
	private int support;
	private long workingtime;
	private int systemPriority;
	private int status;
	private long ownerId;
	/**
	 * Cached User for ownerId, filled lazily by getOwner and reset to null by setOwnerId so it
	 * never outlives a change of owner.
	 */
	private User owner;
	private int evaluate;
	private String start;
	private String end;
	private String mime;
	private long length;
	private String country;
	private String state;
	private String city;
	private String street;
	private String summary;
	

	public Organization() {
		super();
	}

	public Organization(StringHash info) {
		super(info);
	}

	/**
	 * The superclass reads its own columns first; the null check then returns before any of this
	 * class's fields are touched.
	 */
	public void setInfo(StringHash info) {
		super.setInfo(info);
		if (info == null)
			return;
		setPerson(info.get(FIELD_PERSON));
		setLeader(info.get(FIELD_LEADER));
		setType(DataUtility.StringToInt(info.get(FIELD_TYPE)));
		setCatalog(info.get(FIELD_CATALOG));
		setTags(info.get(FIELD_TAGS));
		setUrl(info.get(FIELD_URL));
		setRemark(info.get(FIELD_REMARK));
		setCount(DataUtility.StringToInt(info.get(FIELD_COUNT)));
		setStaff(DataUtility.StringToInt(info.get(FIELD_STAFF)));
		setSupport(DataUtility.StringToInt(info.get(FIELD_SUPPORT)));
		// Working time is parsed as a long because it is a bit set whose flags go up to 0x4000.
		setWorkingtime(DataUtility.StringToLong(info.get(FIELD_WORKINGTIME)));
		setSystemPriority(DataUtility.StringToInt(info
				.get(FIELD_SYSTEM_PRIORITY)));
		setStatus(DataUtility.StringToInt(info.get(FIELD_STATUS)));
		// Going through setOwnerId also clears the cached owner, so a record reloaded with a
		// different owner does not keep reporting the old User.
		setOwnerId(DataUtility.StringToLong(info.get(FIELD_OWNER)));
		setEvaluate(DataUtility.StringToInt(info.get(FIELD_EVALUATE)));
		setStart(info.get(FIELD_START));
		setEnd(info.get(FIELD_END));
		setMime(info.get(FIELD_MIME));
		setLength(DataUtility.StringToLong(info.get(FIELD_LENGTH)));
		setCountry(info.get(FIELD_COUNTRY));
		setState(info.get(FIELD_STATE));
		setCity(info.get(FIELD_CITY));
		setStreet(info.get(FIELD_STREET));
		setSummary(info.get(FIELD_SUMMARY));
	}

	/**
	 * Extends the superclass map with this class's fields. If the superclass returns null, null is
	 * returned and nothing is added.
	 */
	public StringHash getInfo() {
		StringHash info = super.getInfo();
		if (info != null) {
			info.put(FIELD_PERSON, getPerson());
			info.put(FIELD_LEADER, getLeader());
			info.put(FIELD_TYPE, getType());
			info.put(FIELD_CATALOG, getCatalog());
			info.put(FIELD_TAGS, getTags());
			info.put(FIELD_URL, getUrl());
			info.put(FIELD_REMARK, getRemark());
			info.put(FIELD_COUNT, getCount());
			info.put(FIELD_STAFF, getStaff());
			info.put(FIELD_SUPPORT, getSupport());
			info.put(FIELD_WORKINGTIME, getWorkingtime());
			info.put(FIELD_SYSTEM_PRIORITY, getSystemPriority());
			info.put(FIELD_STATUS, getStatus());
			info.put(FIELD_OWNER, getOwnerId());
			info.put(FIELD_EVALUATE, getEvaluate());
			info.put(FIELD_START, getStart());
			info.put(FIELD_END, getEnd());
			info.put(FIELD_MIME, getMime());
			info.put(FIELD_LENGTH, getLength());
			info.put(FIELD_COUNTRY, getCountry());
			info.put(FIELD_STATE, getState());
			info.put(FIELD_CITY, getCity());
			info.put(FIELD_STREET, getStreet());
			info.put(FIELD_SUMMARY, getSummary());
		}
		return info;
	}

	/**
	 * 取得机构访问权限
	 */
	public int _getRight(Host host, User user) {
		// Rights are built by ORing masks onto 0. A customer-service user gets 0xa2, plus 0x48
		// (0xea in total) when the owner is also customer service. The owner gets 0xea unless the
		// record is stopped. Every other logged-in or anonymous viewer gets 0x22 only when the
		// status is STATUS_NORMAL, and 0 otherwise.
		int right = 0;
		// A user who fails isNormalUser(host) is handled by the same branch as an anonymous
		// visitor.
		if (user != null && user.isNormalUser(host)) {
			if (user.isCustomerServiceRole()) {
				// 客户服务管理员
				// 可读
				right |= 0xa2;
				// 如果机构用户为客户服务管理员，则可管理
				User owner = getOwner(host);
				// getOwner may query the Host on this first call; after that the cached User is
				// reused.
				if (owner != null && owner.isCustomerServiceRole())
					right |= 0x48;
			} else if (user.getId() == getOwnerId()) {
				// 机构所属用户，停止使用状态以外可管理
				if (!isStopStatus())
					right |= 0xea;
			} else {
				if (isNormalStatus())
					right |= 0x22;
			}
		} else {
			// 非登录用户
			if (isNormalStatus())
				// 正常状态可读
				right |= 0x22;
		}
		return right;
	}

	public void setPerson(String person) {
		this.person = person;
	}

	public String getPerson() {
		return person;
	}

	public void setLeader(String leader) {
		this.leader = leader;
	}

	public String getLeader() {
		return leader;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public boolean isAppraisalType() {
		if (getType() == TYPE_APPRAISAL)
			return true;
		return false;
	}

	public boolean isCooperationType() {
		if (getType() == TYPE_COOPERATION)
			return true;
		return false;
	}

	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	public String getCatalog() {
		return catalog;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getTags() {
		return tags;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return this.url;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRemark() {
		return remark;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getCount() {
		return count;
	}

	public void setStaff(int staff) {
		this.staff = staff;
	}

	public int getStaff() {
		return staff;
	}

	public void setSupport(int support) {
		this.support = support;
	}

	public int getSupport() {
		return support;
	}

	public void setWorkingtime(long workingtime) {
		this.workingtime = workingtime;
	}

	public long getWorkingtime() {
		return workingtime;
	}

	public void setSystemPriority(int systemPriority) {
		this.systemPriority = systemPriority;
	}

	public int getSystemPriority() {
		return systemPriority;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public boolean isNormalStatus() {
		if (getStatus() == STATUS_NORMAL)
			return true;
		return false;
	}

	public boolean isApplyStatus() {
		if (getStatus() == STATUS_APPLY)
			return true;
		return false;
	}

	public boolean isModifyStatus() {
		if (getStatus() == STATUS_MODIFY)
			return true;
		return false;
	}

	public boolean isStopStatus() {
		if (getStatus() == STATUS_STOP)
			return true;
		return false;
	}

	public void setOwnerId(long ownerId) {
		this.ownerId = ownerId;
		this.owner = null;
	}

	public long getOwnerId() {
		return this.ownerId;
	}

	/**
	 * Loads the owner through User.GetUser only while no User is cached. If that load returns
	 * null, nothing is cached and the next call tries again.
	 */
	public User getOwner(Host host) {
		if (owner == null)
			owner = User.GetUser(host, getOwnerId());
		return owner;
	}

	public void setEvaluate(int evaluate) {
		this.evaluate = evaluate;
	}

	public int getEvaluate() {
		return evaluate;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getStart() {
		return start;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public String getEnd() {
		return end;
	}

	public void setMime(String mime) {
		this.mime = mime;
	}

	public String getMime() {
		return this.mime;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public long getLength() {
		return this.length;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCountry() {
		return this.country;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getState() {
		return this.state;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCity() {
		return this.city;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getStreet() {
		return this.street;
	}
	
	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
	
	/**
	 * 判断当前机构是否为用户机构，即机构所属用户的角色为0
	 * @param host
	 * @return 为用户机构时为true，否则为false
	 */
	public boolean isUserOrganization(Host host) {
		// 没有所属用户时不是用户机构
		long userId = getOwnerId(); 
		// An owner id of 0 returns false before any user lookup is made.
		if (userId == 0)
			return false;
		
		User user = getOwner(host);
		// The record counts as a user organization only when its owner loads and that owner has
		// role 0.
		if (user != null && user.getRole() == 0)
			return true;
		return false;
	}

	public String getObjectName() {
		return OBJECT;
	}

	/**
	 * Returns null for a null host or an id of 0, and also when the object metadata or the record
	 * itself is not found.
	 */
	public static Organization GetOrganization(Host host, long id) {
		if (host != null && id != 0) {
			Organization organization = null;
			TObject object = host.getObject(OBJECT);
			if (object != null) {
				StringHash info = host.getInfo(object, id);
				if (info != null)
					organization = new Organization(info);
			}
			return organization;
		}
		return null;
	}

	public static Organization GetOrganization(Host host, String code) {
		if (host != null && (code != null) && !code.isEmpty()) {
			Organization organization = null;
			TObject object = host.getObject(OBJECT);
			Condition condition = new Condition();
			condition.add(FIELD_CODE, code);
			condition.setCount(1);
			// The search is capped at one row by setCount(1), so the first StringHash row found
			// becomes the result; a null or empty code returns null without any search.
			Object[] objects = host.search(object, condition);
			if (objects != null && objects.length > 0)
				for (int i = 0; i < objects.length; i++) {
					if (objects[0] instanceof StringHash) {
						StringHash info = (StringHash) objects[i];
						if (info != null) {
							organization = new Organization(info);
							break;
						}
					}
				}
			return organization;
		}
		return null;
	}

	public static Organization GetUserOrganization(Host host, long userId) {
		if (host != null && userId != 0) {
			TObject object = host.getObject(OBJECT);
			if (object == null)
				return null;
			Condition condition = new Condition();
			condition.add(FIELD_OWNER, userId);
			// Matches records by owner together with a status condition, reads at most one row,
			// and casts the first row to StringHash.
			condition.add(FIELD_STATUS, STATUS_STOP, STATUS_NORMAL);
			condition.setCount(1);
			Object[] objects = host.search(object, condition);
			if (objects != null && objects.length > 0 && objects[0] != null)
				return new Organization((StringHash) objects[0]);
			return null;
		}
		return null;
	}

	/**
	 * 取得机构有效分组(组件)信息
	 * 
	 * @param host
	 * @param skip
	 * @param count
	 */
	public Group[] getValidGroups(Host host, int skip, int count) {
		// Returns null when the host is null or either joined object is missing, and also when the
		// search finds no rows.
		if (host == null)
			return null;

		TObject[] objects = new TObject[2];
		objects[0] = host.getObject("OrganizationComponent");
		objects[1] = host.getObject("Group");
		if (objects[0] == null || objects[1] == null)
			return null;
		Group[] groups = null;

		Condition condition = new Condition();
		// Joins each organization component to its group through component_group = group_id.
		condition.addCommand(new StringBuilder()
				.append("component_group").append("=")
				.append("group_id")
				.toString());
		// Matches component codes that begin with this organization's code, escaped by
		// GetLikeValue before the % wildcard is added; for example code 31 matches components
		// 310001 and 310002.
		condition
				.add("component_code",
						Condition.GetLikeValue(getCode(), host) + "%",
						9);
		condition.add("group_status", 1L);
		condition.setSkip(skip);
		condition.setCount(count);
		StringBuilder select = new StringBuilder();
		// The select list is built only from the Group object's tables, written as table.column,
		// so each row carries the columns the Group constructor reads.
		Table[] tables = objects[1].getTables();
		if (tables != null && tables.length > 0) {
			boolean cm = false;
			for (Table table : tables) {
				if (table != null) {
					String tname = table.getName();
					if (tname != null && !tname.isEmpty()) {
						@SuppressWarnings("unchecked")
						Enumeration<Object> e = table.getColumns().keys();
						while (e.hasMoreElements()) {
							String field = (String) e.nextElement();
							if (field != null && !field.isEmpty()) {
								// The cm flag puts a comma between entries but not before the
								// first one.
								if (cm)
									select.append(",");
								else
									cm = true;
								select.append(tname).append(".").append(field);
							}
						}
					}
				}
			}
		}
		condition.setSelect(select.toString());
		Object[] datas = host.search(objects, condition);
		if (datas != null && datas.length > 0) {
			int count_ = datas.length;
			// The array length equals the row count, and any null row leaves a null slot in the
			// array.
			groups = new Group[count_];
			for (int i = 0; i < count_; i++) {
				if (datas[i] != null)
					groups[i] = new Group((StringHash) datas[i]);
			}
		}
		return groups;
	}

	/**
	 * 取得分组对应的机构信息，通过分组对应的组织绑定关联中组件代码关联取得机构代码，再取得相应机构信息
	 * 
	 * @param host
	 * @param groupId
	 */
	public static Organization GetGroupOrganization(Host host, long groupId) {
		if (host != null && groupId != 0) {

			// 取得机构组件信息
			OrganizationComponent comp = OrganizationComponent.GetGroupComponent(host, groupId);
			// Returns null when no component is bound to this group.
			if (comp == null)
				return null;
			// 取得机构代码
			String code = comp.getCode();
			if (code != null && !code.isEmpty()) {
				// 由于组件代码为机构代码后面跟组件序号数字码组成，所以需要取得机构代
				// 码，以便取得机构信息。因为机构代码规则与组件代码有机构关联关系，
				// 如：31 与 310001、310002，所以取机构代码为：code.substring(0,
				// code.length() - component.digit.size)
				TObject object = host.getObject("OrganizationComponent");
				if (object != null) {
					// 取得组件数据表代码字段自动规则取得数字符长度
					AutoValue auto = object
							.getAutoValue("component_code");
					// A component code is the organization code followed by a fixed number of
					// digits taken from component_code's auto-value rule. With code 310001 and 4
					// digits, 6 > 4, so the code is cut to 31. The length check keeps substring
					// from producing an empty or negative range; a code not longer than the digit
					// count is used unchanged.
					if (auto != null && auto.getDigit() > 0
							&& code.length() > auto.getDigit())
						code = code.substring(0, code.length()
								- auto.getDigit());
				}
			}
			TObject object = host.getObject(OBJECT);
			// When the Organization object is missing, shows OBJECT plus the localized not-found
			// message to the user and returns null.
			if (object == null) {
				StringBuilder error = new StringBuilder();
				error.append(OBJECT).append(":");
				error.append(host.getLocaleManager().getString("message.error.objectNotFound"));
				host.foregroundMessage(error.toString());
				return null;
			}
			// If the component code was null or empty it reaches here unchanged, and
			// GetOrganization returns null for it.
			return GetOrganization(host, code);
		}
		return null;
	}

	/**
	 * 取得用户绑定管理的机构数组，一个用户可能绑定多个机构（用户与成员绑定、
	 * 成员与分组绑定、分组与机构组件绑定、机构组件与机构绑定）
	 * 
	 * @param host
	 * @param user
	 */
	public static Organization[] GetUserOrganizations(Host host, User user) {
		// 检查host是否存在，如果不存在则返回null
		if (host != null && host.isAlive()) {
			// Needs a live host. A null user falls back to the host's current user, and the lookup
			// is then delegated by user id.
			Organization[] organizations = null;
			// 如果未指定用户，则取当前登录用户
			if (user == null)
				user = host.getUser();
			if (user != null)
				organizations = GetUserOrganizations(host, user.getId());
			return organizations;
		}
		return null;
	}

	public static Organization[] GetUserOrganizations(Host host, long userId) {
		// 检查host是否存在，如果不存在则返回null
		if (host != null && userId != 0) {
			// Joins all four objects: a member links a user to a group, a component links to that
			// group, and the component code prefix links to an organization code.
			TObject[] objects = new TObject[4];
			objects[0] = host.getObject("Member");
			objects[1] = host.getObject("Group");
			objects[2] = host.getObject("OrganizationComponent");
			objects[3] = host.getObject(Organization.OBJECT);
			if (objects[0] == null || objects[1] == null
					|| objects[2] == null || objects[3] == null) {
				host.foregroundMessage(host.getLocaleManager().getString("message.error.objectNotFound"));
				return null;
			}
			AutoValue auto = objects[3].getAutoValue(Organization.FIELD_CODE);
			if (auto == null)
				return null;
			int codeSize = 0;
			// codeSize is the full organization code length: the auto-value base length plus its
			// digit count. With a one-character base and 1 digit it is 2. A missing base leaves
			// codeSize at 0, which returns null.
			String base = auto.getBase();
			if (base != null)
				codeSize = base.length() + auto.getDigit();
			if (codeSize <= 0)
				return null;
			// 成员与分组通过分组标识关联，机构组件与分组通过分组标识关联，
			// 再从机构组件代码截取机构代码与机构数据表关联
			Condition condition = new Condition();
			StringBuilder command = new StringBuilder();
			command.append("member_group")
					.append("=")
					.append("group_id");
			command.append(" AND ");
			command.append("component_group")
					.append("=")
					.append("group_id");
			command.append(" AND ");
			// SQL substring starts at position 1, so with codeSize 2 component 310001 yields 31,
			// which is compared to organization_code.
			command.append("substring(")
					.append("component_code")
					.append(",1,").append(codeSize).append(")")
					.append("=")
					.append(Organization.FIELD_CODE);
			condition.addCommand(command.toString());
			condition.add("member_user", userId);
			condition.add("member_status", 1L, 2);
			condition.add("group_status", 1L);
			// Only organizations with status 10, the STATUS_NORMAL value, are returned.
			condition.add(Organization.FIELD_STATUS, 10L);
			// 去除重复数据
			condition.setSelect(new StringBuilder().append("DISTINCT ")
					.append(objects[3].getSelectColumns()).toString());
			Organization[] organizations = null;
			Object[] datas = host.search(objects, condition);
			if (datas != null && datas.length > 0) {
				int count = datas.length;
				organizations = new Organization[count];
				for (int i = 0; i < count; i++) {
					if (datas[i] != null)
						organizations[i] = new Organization((StringHash) datas[i]);
				}
			}
			return organizations;
		}
		return null;
	}
	
	// =================================综合机构服务=====================================================
	/**
	 * 机构综合服务类型：服务
	 */
	public final static int COMBIN_TYPE_SERVICE = 1;
	
	/**
	 * 机构服务标签搜索获取结果个数
	 * @param host 控制层对象
	 * @param type 服务类型	
	 * @param appendCondition 搜索条件对象
	 */
	public static int GetCombinOrganizationTotal(Host host, int type, Condition appendCondition) {
		if (host == null) 
			return 0;
		
		// The select is set on the caller's Condition object itself, so reusing that object
		// afterwards keeps this COUNT select; a null condition is passed straight to search.
		TObject[] objects = new TObject[2];
		objects[0] = host.getObject(Organization.OBJECT);
		if (objects[0] == null)
			return 0;
		
		Condition condition = appendCondition;
		if (condition != null)
			condition.setSelect(new StringBuilder().append("COUNT(DISTINCT").append(" (").append(Organization.FIELD_ID)
					.append("))").append(" count").toString());
		
		int total = 0;
		Object[] datas = host.search(objects, condition);
		if (datas != null && datas.length > 0) {
			int count = datas.length;
			for (int i = 0; i < count; i++) {
				if (datas[i] != null) {
					StringHash info = (StringHash) datas[i];
					// The total is read from the count column of the returned row. It stays 0 when
					// no row comes back.
					total = DataUtility.StringToInt(info.get("count"));
				}
			}
		}
		return total;
	}
	
	/**
	 * 机构综合服务搜索
	 * @param host 当前控制层对象
	 * @param type 搜索类型标签
	 * @param appendCondition 高级搜索参数
	 */
	public static Object[] GetCombinOrganizations(Host host, int type, 
			String order, boolean desc, int skip, int count, Condition appendCondition) {
		if (host == null) 
			return null;
		
		TObject[] objects = new TObject[4];
		objects[0] = host.getObject(Organization.OBJECT);
		if (objects[0] == null)
			return null;
		
		Condition condition = appendCondition;
		// The caller's Condition is changed in place: its select, order, desc, skip and count are
		// all overwritten. The raw rows from host.search are returned, not Organization instances.
		if (condition != null) {
			// 去除重复数据（关联表有重复数据）
			// 设置查询字段
			Table[] tables = objects[0].getTables();
			// The DISTINCT select lists only the first table's columns, because the joined tables
			// in the caller's condition can repeat rows.
			if (tables != null && tables.length > 0 && tables[0] != null) {
				String name = tables[0].getName();
				@SuppressWarnings("unchecked")
				Properties prop = tables[0].getColumns();
				StringBuilder buff = new StringBuilder("DISTINCT ");
				boolean concat = false;
				@SuppressWarnings("unchecked")
				Enumeration<Object> e = prop.keys();
				while (e.hasMoreElements()) {
					String field = (String) e.nextElement();
					if (concat)
						buff.append(", ");
					else
						concat = true;
					// Each column is wrapped and aliased to its bare name, so that
					// organization_name becomes "(organization.organization_name)
					// organization_name" in a table named organization, and row keys match the
					// plain column names.
					buff.append("(").append(name).append(".").append(field).append(") ").append(field);
				}
				condition.setSelect(buff.toString());
			}
			// 设置排序
			condition.setOrder(order);
			condition.setDesc(desc);
			// 设置跳过数目
			condition.setSkip(skip);
			// 设置获取数目
			condition.setCount(count);
		}
		return host.search(objects, condition);
	}
}
