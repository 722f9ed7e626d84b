/*
 * Models a group record (status, speak, listen and join settings, owner, member and topic counts,
 * file paths and a packed member-right value) and maps it to and from StringHash rows. Static
 * finders load one group by id or run an arbitrary Condition. Others build joined queries against
 * the Member and OrganizationComponent objects to list or count the groups a user reaches directly
 * or through an organization. Instance methods compute a user's right from membership and status,
 * create and record a data directory, stamp the last-activity time, and lazily cache the owner and
 * administrators for later calls.
 */
package com.cybefen.group;

import com.cybefen.organization.Organization;

import java.io.File;
import java.util.Enumeration;
import java.util.Properties;

import net.tekinfo.database.Condition;
import net.tekinfo.database.Table;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.TekInfoProperties;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/**
 * 群对象
 * 
 */
public class Group extends ObjectStructure {
	/** 群对象 */
	public static final String OBJECT = "Group";

	/** ID */
	public static final String FIELD_ID = "group_id";

	/** 代码 */
	public static final String FIELD_CODE = "group_code";

	/** 名称 */
	public static final String FIELD_NAME = "group_name";

	/** 状态 */
	public static final String FIELD_STATUS = "group_status";

	/** 申请 */
	public static final int STATUS_APPLY = 0;

	/** 正常 */
	public static final int STATUS_NORMAL = 1;

	/** 停用 */
	public static final int STATUS_STOP = -1;

	/** 积分 */
	public static final String FIELD_CREDIT = "group_credit";

	/** 备注 */
	public static final String FIELD_REMARK = "group_remark";

	/** 发言权 */
	public static final String FIELD_SPEAK = "group_speak";

	/** 系统 */
	public static final int SPEAK_SYSTEM = 16;

	/** 管理 */
	public static final int SPEAK_ADMIN = 8;

	/** 成员 */
	public static final int SPEAK_MEMBER = 4;

	/** 用户 */
	public static final int SPEAK_USER = 2;

	/** 游客 */
	public static final int SPEAK_ANONYMOUS = 1;

	/** 倾听权 */
	public static final String FIELD_LISTEN = "group_listen";

	/** 系统 */
	public static final int LISTEN_SYSTEM = 0;

	/** 管理 */
	public static final int LISTEN_ADMIN = 1;

	/** 成员 */
	public static final int LISTEN_MEMBER = 4;

	/** 用户 */
	public static final int LISTEN_USER = 16;

	/** 游客 */
	public static final int LISTEN_ANONYMOUS = 64;

	/** 加入 */
	public static final String FIELD_JOIN = "group_join";

	/** 管理员 */
	public static final int JOIN_ADMIN = 0;

	/** 申请 */
	public static final int JOIN_APPLY = 1;

	/** 直接 */
	public static final int JOIN_DIRECT = 2;

	/** 本地名 */
	public static final String FIELD_LOCALE = "group_locale";

	/** 最后动作 */
	public static final String FIELD_LATEST = "group_latestTime";
	/** 所属(单位或用户) */
	public static final String FIELD_OWNER = "group_owner";

	/** 路径 */
	public static final String FIELD_PATH = "group_path";

	/** 成员数 */
	public static final String FIELD_MEMBERS = "group_members";

	/** 话题数 */
	public static final String FIELD_SUBJECTS = "group_subjects";
	/** 话题是否需要审核，创建权限等是否设置 */
	public static final String FIELD_MEMBER_RIGHT = "group_member_right";// 设置成员的权限
	/** 文件列表 */
	public static final String FIELD_FILE = "group_file";

	/** 成员看成员的权限 */
	public static final String FIELD_MEMBER_MEMBERRIGHT = "group_member_memberright";

	/** 没权限能看到成员 */
	public static final int MEMBERRIGHT_NONE = 0;
	/** 能看到部分消息 */
	public static final int MEMBERRIGHT_READBRIEF = 1;
	/** 能看到成员更多信息 */
	public static final int MEMBERRIGHT_READDETAIL = 2;
	/** 加入群需要验证 */
	public static final int MEMBERRIGHT_AUDIT = 8;

	/** 成员话题成员权限 */
	public static final String FIELD_MEMBER_SUBJECTRIGHT = "group_member_subjectright";
	/** 不能创建话题 */
	public static final int SUBJECTRIGHT_NONE = 0;
	/** 能创建话题 */
	public static final int SUBJECTRIGHT_CREATE = 16;
	/** 直接能查看 */
	public static final int SUBJECTRIGHT_DIRECT = 32;
	/** 话题加入需要审核 */
	public static final int SUBJECTRIGHT_AUDIT = 128;

	/**
	 * 二维码地址
	 */
	public static final String FIELD_QRCODE = "group_qrcode";

	/** 备注 */
	String remark;

	/** 状态 */
	int status;

	/** 发言权 */
	int speak;

	/** 倾听权 */
	int listen;

	/** 加入 */
	int join;

	/** 积分 */
	long credit;

	/** 本地名 */
	String localName;

	/** 所属单位或个人 */
	private long ownerId;
	/** 拥有者 */
	private User owner;

	/** 文件路径 */
	String path;

	/** 成员数 */
	int members;

	/** 话题数 */
	private int subjects;
	/** 成员相关权限 */
	private int memberRight;

	/** 文件home */
	String fileHome;

	/** 组管理员 */
	User[] admins;

	/** 二维码 */
	String qrcode;

	/** 最后一次活动时间 */
	long latest;

	/*
	 * 构造函数
	 * 
	 * @param info
	 *            群信息的 hash 表
	 */
	public Group(StringHash info) {
		super(info);
	}

	/*
	 * 设置群信息
	 * 
	 * @param info 群信息
	 */
	@Override
	public void setInfo(StringHash info) {
		super.setInfo(info);
		if (info == null) {
			return;
		}
		// Each column arrives as text, and numeric ones are parsed through DataUtility before
		// being set. setOwnerId also drops any cached owner.
		setCredit(DataUtility.StringToLong(info.get(FIELD_CREDIT)));
		setJoin(DataUtility.StringToInt(info.get(FIELD_JOIN)));
		setListen(DataUtility.StringToInt(info.get(FIELD_LISTEN)));
		setLocalName(info.get(FIELD_LOCALE));
		setOwnerId(DataUtility.StringToLong(info.get(FIELD_OWNER)));
		setPath(info.get(FIELD_PATH));
		setFileHome(info.get(FIELD_FILE));
		setRemark(info.get(FIELD_REMARK));
		setSpeak(DataUtility.StringToInt(info.get(FIELD_SPEAK)));
		setStatus(DataUtility.StringToInt(info.get(FIELD_STATUS)));
		setMembers(DataUtility.StringToInt(info.get(FIELD_MEMBERS)));
		setSubjects(DataUtility.StringToInt(info.get(FIELD_SUBJECTS)));
		setMemberRight(DataUtility.StringToInt(info.get(FIELD_MEMBER_RIGHT)));
		setLatest(DataUtility.StringToLong(info.get(FIELD_LATEST)));
		setQrcode(info.get(FIELD_QRCODE));
	}

	/**
	 * 返回群信息
	 * 
	 * @return 群信息
	 */
	@Override
	public StringHash getInfo() {
		// Writes back the same fifteen columns that setInfo reads, on top of whatever the base
		// class put in the hash.
		StringHash info = super.getInfo();
		if (info != null) {
			info.put(FIELD_CREDIT, getCredit());
			info.put(FIELD_JOIN, getJoin());
			info.put(FIELD_LISTEN, getListen());
			info.put(FIELD_LOCALE, getLocalName());
			info.put(FIELD_OWNER, getOwnerId());
			info.put(FIELD_PATH, getPath());
			info.put(FIELD_FILE, getFileHome());
			info.put(FIELD_REMARK, getRemark());
			info.put(FIELD_SPEAK, getSpeak());
			info.put(FIELD_STATUS, getStatus());
			info.put(FIELD_MEMBERS, getMembers());
			info.put(FIELD_SUBJECTS, getSubjects());
			info.put(FIELD_MEMBER_RIGHT, getMemberRight());
			info.put(FIELD_LATEST, getLatest());
			info.put(FIELD_QRCODE, getQrcode());
		}
		return info;
	}

	/**
	 * 返回某个用户权限
	 * 
	 * @param host
	 *            系统主接口
	 * @param user
	 *            用户
	 * @return 权限
	 */
	protected int _getRight(Host host, User user) {
		// A normal user in a group that is not stopped gets 0x8b (139) if an admin member,
		// otherwise 3 only when the group status is normal. A stopped group gives 0 even to
		// admins. Null or non-normal users get 3 only if the group is normal and listen is at
		// least LISTEN_ANONYMOUS (64); with listen 16 they get 0.
		int right = 0;
		if (user != null && user.isNormalUser(host)) {
			if (!isStopGroup()) {
				// Membership is looked up on every call, so each right check for a normal user
				// costs a Member query.
				Member member = Member.GetMember(host, user.getId(), getId());
				if (member != null && member.isAdminMember()) {
					right |= 0x8b;
				} else if (isNormalGroup()) {
					right |= 3;
				}
			}
		} else {
			if (isNormalGroup() && (getListen() >= LISTEN_ANONYMOUS)) {
				right |= 3;
			}
		}
		return right;
	}

	/**
	 * 返回最后活动时间
	 * 
	 * @return
	 */
	public long getLatest() {
		return latest;
	}

	/**
	 * 设置最后活动时间
	 * 
	 * @param latest
	 *            最后时间
	 */
	public void setLatest(long latest) {
		this.latest = latest;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getSpeak() {
		return speak;
	}

	public void setSpeak(int speak) {
		this.speak = speak;
	}

	public int getListen() {
		return listen;
	}

	public void setListen(int listen) {
		this.listen = listen;
	}

	public int getJoin() {
		return join;
	}

	public void setJoin(int join) {
		this.join = join;
	}

	public long getCredit() {
		return credit;
	}

	public void setCredit(long credit) {
		this.credit = credit;
	}

	public String getLocalName() {
		return localName;
	}

	public void setLocalName(String localName) {
		this.localName = localName;
	}

	public long getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(long ownerId) {
		this.ownerId = ownerId;
		// Clearing the cached owner forces getOwner to load the User for the new id.
		owner = null;
	}

	public User getOwner(Host host) {
		if (owner == null) {
			// The User is loaded once and cached. Later calls ignore the host argument until
			// setOwnerId resets the cache.
			owner = User.GetUser(host, getOwnerId());
		}
		return owner;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String setGroupPath(Host host) {
		// Returns the stored path when one exists. Otherwise a new directory is only attempted
		// with a live host and valid properties; in every other case the result is null.
		String path = getPath();
		if (path == null && host != null && host.isAlive()) {
			TekInfoProperties tp = host.getTekInfoProperties();
			if (tp != null && tp.isValid()) {
				String datapath = tp.get("tekinfo.path.data", "path");
				if (datapath == null) {
					datapath = "/";
				}
				TObject tobject = host.getObject(OBJECT);
				if (tobject != null) {
					// The directory is named by the group code under the data path, falling back
					// to "/" when the property is absent. If a plain file already has that name,
					// or mkdirs fails, nothing is saved and null is returned.
					File file = new File(datapath, getCode());
					if (!file.isFile()) {
						if (file.isDirectory() || file.mkdirs()) {
							path = file.getAbsolutePath();
							StringHash info = new StringHash();
							info.put(FIELD_PATH, path);
							// Only the path column is written through the host. This object's path
							// field keeps its old value, so callers rely on the returned string.
							host.setInfo(tobject, getId(), info);
						}
					}
				}
			}
		}
		return path;
	}

	/**
	 * @param members
	 *            The members to set.
	 */
	public void setMembers(int members) {
		this.members = members;
	}

	/**
	 * @return 返回 members。
	 */
	public int getMembers() {
		return members;
	}

	/**
	 * @param subjects
	 *            The subjects to set.
	 */
	public void setSubjects(int subjects) {
		this.subjects = subjects;
	}

	/**
	 * @return Returns the subjects.
	 */
	public int getSubjects() {
		return subjects;
	}

	/**
	 * 返回成员权限
	 * 
	 * @return
	 */
	public int getMemberRight() {
		return memberRight;
	}

	/**
	 * 设置成员权限
	 * 
	 * @param memberRight
	 *            成员权限
	 */
	public void setMemberRight(int memberRight) {
		this.memberRight = memberRight;
	}

	/**
	 * 设置成员看其他成员信息的权限（低4位）
	 * 
	 * @param memberRight
	 */
	public void setMemberMemberRight(int memberRight) {
		// Replaces only the low four bits. Because & binds tighter than |, memberRight 0x35 with
		// argument 2 gives 0x30 | 0x2 = 0x32. Bits of the argument above 0xf are discarded.
		this.memberRight = this.memberRight & (~0xf) | memberRight
				& 0xf;
	}

	public int getMemberMemberRight() {
		return memberRight & 0xf;
	}

	/** 默认是否能看其他成员 */
	public boolean haveDefaultReadMemberRight() {
		// Only READBRIEF and READDETAIL count. A value holding just MEMBERRIGHT_AUDIT (8) gives
		// false.
		if ((getMemberMemberRight() & (MEMBERRIGHT_READBRIEF | MEMBERRIGHT_READDETAIL)) != 0) {
			return true;
		}
		return false;
	}

	/** 设置成员对话题的权限（第5至8位） */
	public void setMemberSubjectRight(int subjectRight) {
		// Replaces bits 0x10 to 0x80 only. memberRight 0x32 with SUBJECTRIGHT_CREATE |
		// SUBJECTRIGHT_AUDIT (0x90) gives 0x02 | 0x90 = 0x92.
		memberRight = memberRight & (~0xf0) | (subjectRight & 0xf0);
	}

	public int getMemberSubjectRight() {
		// Returned unshifted, so it compares directly against the SUBJECTRIGHT_ constants.
		return memberRight & 0xf0;
	}

	/**
	 * 判断是否是正常群
	 * 
	 * @return
	 */
	public boolean isNormalGroup() {
		// A group in STATUS_APPLY (0) is neither normal nor stopped, so it fails both checks.
		if (status == STATUS_NORMAL) {
			return true;
		}
		return false;
	}

	/**
	 * 是否已停止的群
	 * 
	 * @return
	 */
	public boolean isStopGroup() {
		if (status == STATUS_STOP) {
			return true;
		}
		return false;
	}

	/**
	 * 根据 id 得到群的信息
	 * 
	 * @param host
	 *            系统主接口
	 * @param groupId
	 *            群的 id
	 * @return 群信息
	 */
	public static Group GetGroup(Host host, long groupId) {
		Group group = null;
		// A null host, an id of 0 and a host that is not alive all give null.
		if (host != null && host.isAlive() && groupId != 0) {
			TObject tobject = host.getObject(OBJECT);
			if (tobject != null) {
				StringHash info = host.getInfo(tobject, groupId);
				if (info != null) {
					group = new Group(info);
				}
			}
		}
		return group;
	}

	/**
	 * 得到群的基本信息
	 * 
	 * @param host
	 *            系统主接口
	 * @param condition
	 *            查询条件
	 */
	public static Group[] GetGroups(Host host, Condition condition) {
		if (host == null || condition == null) {
			return null;
		}
		TObject tobject = host.getObject(OBJECT);
		if (tobject == null) {
			return null;
		}
		Group box[] = null;
		Object[] obs = host.search(tobject, condition);
		if (obs == null || obs.length <= 0) {
			return box;
		}
		int length = obs.length;
		box = new Group[length];
		// A null search row leaves a null slot in the array.
		for (int i = 0; i < length; i++) {
			if (obs[i] != null) {
				box[i] = new Group((StringHash) obs[i]);
			}
		}
		return box;
	}

	public String getFileHome() {
		return fileHome;
	}

	public void setFileHome(String fileHome) {
		this.fileHome = fileHome;
	}

	/**
	 * @return the qrcode
	 */
	public String getQrcode() {
		return qrcode;
	}

	/** @param qrcode
	* 要设置的 qrcode
	*/
	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}
	public static int GetJoinGroupsTotal(Host host, long userId, Condition appendCondition) {
		if (host == null || userId == 0) {
			return 0;
		}
		// Both objects must be registered, since the query joins group rows with member rows.
		TObject[] tobjects = new TObject[2];
		tobjects[0] = host.getObject(OBJECT);
		tobjects[1] = host.getObject("Member");
		if (tobjects[0] == null || tobjects[1] == null) {
			return 0;
		}
		Condition condition = getJoinGroupsCondition(userId, appendCondition);
		if (condition != null) {
			// Replaces the selected columns with COUNT(group_id) aliased count, so the search
			// yields the count in a row instead of group data.
			String temp = FIELD_ID;
			condition.setSelect(new StringBuilder("COUNT(").append(temp).append(") count")
					.toString());
		}
		int total = 0;
		Object[] obs = host.search(tobjects, condition);
		if (obs == null || obs.length <= 0) {
			return total;
		}
		int length = obs.length;
		// If several rows come back, the last non-null one wins.
		for (int i = 0; i < length; i++) {
			if (obs[i] != null) {
				StringHash info = (StringHash) obs[i];
				total = DataUtility.StringToInt(info.get("count"));
			}
		}
		return total;
	}
	/**
	 * 得到我所加入的群的基本信息
	 * 
	 * @param host
	 *            系统主接口
	 * @param userId
	 *            用户 id
	 */
	public static Object[] GetJoinGroups(Host host, long userId, String order, boolean desc,
			int skip, int count, Condition appendCondition) {
		if (host == null || userId == 0) {
			return null;
		}
		TObject[] tobjects = new TObject[2];
		tobjects[0] = host.getObject(OBJECT);
		tobjects[1] = host.getObject("Member");
		if (tobjects[0] == null || tobjects[1] == null) {
			return null;
		}
		Condition condition = getJoinGroupsCondition(userId, appendCondition);
		if (condition != null) {
			// Builds the select list from the first table of the group object as "(table.column)
			// column" entries, so joined member columns are left out. Column order follows the
			// Properties key enumeration, which is unspecified.
			Table tables[] = tobjects[0].getTables();
			if (tables != null && tables.length > 0 && tables[0] != null) {
				String tableName = tables[0].getName();
				Properties prop = tables[0].getColumns();
				StringBuilder select = new StringBuilder();
				boolean delim = false;
				for (Enumeration<Object> enums = prop.keys(); enums.hasMoreElements();) {
					String fieldName = (String) enums.nextElement();
					if (delim) {
						select.append(", ");
					} else {
						delim = true;
					}
					select.append("(").append(tableName).append(".").append(fieldName).append(") ")
							.append(fieldName);
				}
				condition.setSelect(select.toString());
			}
			condition.setOrder(order);
			condition.setDesc(desc);
			condition.setSkip(skip);
			condition.setCount(count);
		}
		// Rows come back as raw search results, not Group instances.
		return host.search(tobjects, condition);
	}

	/**
	 * 得到用户所属集体的群的基本信息
	 * 
	 * @param host
	 *            系统主接口
	 * @param userId
	 *            用户 id
	 */

	public static Object[] GetOrganizationGroups(Host host, long userId, String order,
			boolean desc, int skip, int count, Condition appendCondition) {
		if (host == null) {
			return null;
		}
		// 首先要得到用户集体
		Organization organizations[] = null;
		// Groups are reached through the user's organizations. With none, null is returned before
		// any query runs.
		organizations = Organization.GetUserOrganizations(host, userId);
		if ((organizations == null) || (organizations.length <= 0)) {
			return null;
		}
		TObject[] tobjects = new TObject[2];
		tobjects[0] = host.getObject(OBJECT);
		tobjects[1] = host.getObject("OrganizationComponent");
		if (tobjects[0] == null || tobjects[1] == null) {
			// The missing object is reported through the host's foreground message before
			// returning null.
			host.foregroundMessage(host.getLocaleManager().getString("message.error.objectNotFound"));
			return null;
		}

		Condition condition = getOrganizationGroupsCondition(host, organizations, userId,
				appendCondition);
		// DISTINCT collapses duplicate rows that arise when one group is linked from several
		// matching organization components.
		condition.setSelect(new StringBuilder("DISTINCT ").append(
				tobjects[0].getSelectColumns()).toString());
		condition.setOrder(order);
		condition.setDesc(desc);
		condition.setSkip(skip);
		condition.setCount(count);
		return host.search(tobjects, condition);
	}

	/*
	 * 返回对集体群的查询条件
	 * 
	 * @param organizations
	 * 
	 * @return
	 */

	private static Condition getOrganizationGroupsCondition(Host host,
			Organization organizations[], long userId, Condition appendCondition) {
		Condition condition = new Condition();
		StringBuilder tableSQL = new StringBuilder();
		// Joins OrganizationComponent rows to groups through the component's group column.
		tableSQL.append("component_group").append("=").append(FIELD_ID);
		condition.addCommand(tableSQL.toString());
		StringBuilder organizationSQL = new StringBuilder();
		boolean		   or			  = false;
		for (int i = 0; i < organizations.length; i++) {
			if (or) {
				organizationSQL.append(" OR ");
			} else {
				or = true;
			}
			// Each organization adds a prefix match on component_code, so components whose codes
			// start with an organization's code also match. The code goes through
			// Condition.GetLikeValue before being placed between quotes.
			organizationSQL.append("component_code").append(" LIKE ").append('\'')
					.append(Condition.GetLikeValue(organizations[i].getCode(), host)).append("%")
					.append('\'');
		}
		condition.addCommand(organizationSQL.toString());
		// Only groups in normal status are listed.
		condition.add(FIELD_STATUS, (long) STATUS_NORMAL);
		if (appendCondition != null) {
			condition.add(appendCondition);
		}
		return condition;
	}
	/*
	 * 返回对群的查询条件
	 * 
	 * @param userId 用户id
	 * 
	 * @return
	 */
	private static Condition getJoinGroupsCondition(long userId, Condition appendCondition) {
		Condition condition = new Condition();
		// Joins member rows to groups and, on the next lines, restricts them to this user's
		// memberships.
		condition.addCommand(new StringBuilder("member_group").append("=")
				.append(FIELD_ID).toString());
		condition.add("member_status", 1L, 2);
		condition.add("member_user", userId);
		StringBuilder sql = new StringBuilder();
		sql.append("(");
		// Memberships with member_status below 100 need a normal group (status >= 1). Those at 100
		// or above also see groups still applying (status >= 0). A stopped group (-1) fails both
		// branches.
		sql.append("member_status").append("<").append(100);
		sql.append(" AND ");
		sql.append(FIELD_STATUS).append(">=").append(STATUS_NORMAL);
		sql.append(")");
		sql.append(" OR ");
		sql.append("(");
		sql.append("member_status").append(">=").append(100);
		sql.append(" AND ");
		sql.append(FIELD_STATUS).append(">=").append(STATUS_APPLY);
		sql.append(")");
		condition.addCommand(sql.toString());
		// appendCondition is merged last, after the fixed join and status clauses.
		if (appendCondition != null) {
			condition.add(appendCondition);
		}
		return condition;
	}

	/**
	 * 保存最后改动时间
	 * 
	 * @param host
	 *            系统主接口
	 * @return boolean
	 */
	public boolean updateLatest(Host host) {
		boolean flag = false;
		if (host != null && host.isAlive()) {
			TObject tobject = host.getObject(getObjectName());
			if (tobject != null) {
				StringHash info = new StringHash();
				// Only the latest column is written, using the host's clock. The in-memory latest
				// field is left unchanged.
				info.put(FIELD_LATEST, host.currentTimeMillis());
				flag = host.setInfo(tobject, getId(), info);
			}
		}
		return flag;
	}
	@Override
	public User[] getInformUsers(Host host) {
		// The result is cached in the inherited informUsers. Group administrators take precedence,
		// and the base recipients are used only when there are none.
		if ((informUsers == null) && (host != null) && (host.isAlive())) {
			informUsers = getAdministrators(host);
			if ((informUsers == null) || (informUsers.length <= 0)) {
				informUsers = super.getInformUsers(host);
			}
		}
		return informUsers;
	}

	public User[] getAdministrators(Host host) {
		if (admins == null && host != null && host.isAlive()) {
			// When no admin members exist, admins stays null, so the query repeats on each call.
			Member[] members = Member.GetMembersIsGroupAdmin(host, getId());
			if (members != null && members.length > 0) {
				admins = new User[members.length];
				for (int i = 0; i < members.length; i++) {
					admins[i] = members[i].getUser(host);
				}
			}
		}
		return admins;
	}

	@Override
	public String getObjectName() {
		return OBJECT;
	}
}
