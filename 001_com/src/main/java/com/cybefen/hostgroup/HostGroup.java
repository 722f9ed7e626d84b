/*
 * Models a group record stored under the "HostGroup" object and copies its columns between fields
 * and a StringHash in setInfo and getInfo. Access rights come from the group status, its listen
 * level and the caller's Member record. memberRight packs member rights into its low four bits and
 * subject rights into the next four. Static finders build Conditions that join groups with Member
 * or OrganizationComponent rows and pass them to host.search. The owner, the organization and the
 * administrator list are loaded on first use and cached on the instance.
 */
package com.cybefen.hostgroup;

import com.cybefen.group.Group;
import com.cybefen.group.Member;
import com.cybefen.organization.Organization;
import com.cybefen.organization.OrganizationComponent;

import java.io.File;
import java.util.Enumeration;
import java.util.Properties;

import net.tekinfo.database.Condition;
import net.tekinfo.database.Table;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.TekInfoProperties;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/**
 * 组。
 */
public final class HostGroup extends Group{
	public static final String OBJECT="HostGroup";
	public static final String FIELD_ID="group_id";
	public static final String FIELD_CODE="group_code";
	public static final String FIELD_NAME="group_name";
	public static final String FIELD_TYPE="group_type";
		public static final int TYPE_SITE=0,TYPE_MEMBER=1;
	public static final String FIELD_STATUS="group_status";
	public static final int STATUS_APPLY=0,STATUS_NORMAL=1,STATUS_STOP=-1;
	public static final String FIELD_CREDIT="group_credit";
	public static final String FIELD_REMARK="group_remark";
	public static final String FIELD_SPEAK="group_speak";
		public static final int SPEAK_SYSTEM=16,SPEAK_ADMIN=8,SPEAK_MEMBER=4,SPEAK_USER=2,SPEAK_ANONYMOUS=1;
	public static final String FIELD_LISTEN="group_listen";
		/**
		 * Listen values rise with openness, and _getRight compares with >= LISTEN_ANONYMOUS, so
		 * listen is treated as an ordered level, not as a set of flags.
		 */
		public static final int LISTEN_SYSTEM=0,LISTEN_ADMIN=1,LISTEN_MEMBER=4,LISTEN_USER=16,LISTEN_ANONYMOUS=64;
	public static final String FIELD_JOIN="group_join";
		public static final int JOIN_ADMIN=0,JOIN_APPLY=1,JOIN_DIRECT=2;
	public static final String FIELD_LOCALE="group_locale";
	public static final String FIELD_LATEST="group_latestTime";
	public static final String FIELD_OWNER="group_owner";
	public static final String FIELD_PATH="group_path";
	public static final String FIELD_MEMBERS="group_members";
	public static final String FIELD_SUBJECTS="group_subjects";
	public static final String FIELD_MEMBER_RIGHT="group_member_right";
	public static final String FIELD_FILE="group_file";
	public static final String FIELD_MEMBER_MEMBERRIGHT="group_member_memberright";
		/**
		 * Every MEMBERRIGHT value fits inside mask 0xF and every SUBJECTRIGHT value inside 0xF0,
		 * matching the nibbles used by the member and subject right accessors.
		 */
		public static final int MEMBERRIGHT_NONE=0;
		public static final int MEMBERRIGHT_READBRIEF=1<<0;
		public static final int MEMBERRIGHT_READDETAIL=1<<1;
		public static final int MEMBERRIGHT_AUDIT=1<<3;
	public static final String FIELD_MEMBER_SUBJECTRIGHT="group_member_subjectright";
		public static final int SUBJECTRIGHT_NONE=0;
		public static final int SUBJECTRIGHT_CREATE=1<<4;
		public static final int SUBJECTRIGHT_DIRECT=1<<5;
		public static final int SUBJECTRIGHT_AUDIT=1<<7;
	public static final String FIELD_QRCODE="group_qrcode";//group_qrcode
	String remark;
	int type;
	int status;
	int speak;
	int listen;
	int join;
	long credit;
	String localName;
	/**
	 * ownerId and the cached owner belong together: setOwnerId clears owner so that getOwner
	 * reloads it.
	 */
	private long ownerId;
	private User owner;
	String path;
	int members;
	private int subjects;
	private int memberRight;
	String fileHome;
	Organization organization;
	/**
	 * Cache filled by getAdministrators and reused on later calls.
	 */
	User admins[];
	String qrcode;
	long latest;
	
	public HostGroup(StringHash info){
		super(info);
	}
	@Override
	public void setInfo(final StringHash info){
		super.setInfo(info);
		if(info==null){
			return;
		}
		// Numeric columns are parsed from their string form, and text columns are stored as they
		// are.
		setCredit(DataUtility.StringToLong(info.get(FIELD_CREDIT)));
		setJoin(DataUtility.StringToInt(info.get(FIELD_JOIN)));
		setListen(DataUtility.StringToInt(info.get(FIELD_LISTEN)));
		setLocalName(info.get(FIELD_LOCALE));
		// Going through setOwnerId here also drops any cached owner from earlier info.
		setOwnerId(DataUtility.StringToLong(info.get(FIELD_OWNER)));
		setPath(info.get(FIELD_PATH));
		setFileHome(info.get(FIELD_FILE));
		setRemark(info.get(FIELD_REMARK));
		setSpeak(DataUtility.StringToInt(info.get(FIELD_SPEAK)));
		setStatus(DataUtility.StringToInt(info.get(FIELD_STATUS)));
		setType(DataUtility.StringToInt(info.get(FIELD_TYPE)));
		setMembers(DataUtility.StringToInt(info.get(FIELD_MEMBERS)));
		setSubjects(DataUtility.StringToInt(info.get(FIELD_SUBJECTS)));
		setMemberRight(DataUtility.StringToInt(info.get(FIELD_MEMBER_RIGHT)));
		setLatest(DataUtility.StringToLong(info.get(FIELD_LATEST)));
		setQrcode(info.get(FIELD_QRCODE));
	}
	@Override
	public StringHash getInfo(){
		// If the base class returns null, no group columns are added and null is returned.
		final StringHash info = super.getInfo();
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
			info.put(FIELD_TYPE, getType());
			info.put(FIELD_MEMBERS, getMembers());
			info.put(FIELD_SUBJECTS, getSubjects());
			info.put(FIELD_MEMBER_RIGHT, getMemberRight());
			info.put(FIELD_LATEST, getLatest());
			info.put(FIELD_QRCODE, getQrcode());
		}
		return info;
	}
	/**
	 * Anonymous users and users who are not normal on the host get 0x3 only on a normal group
	 * whose listen is at least 64; otherwise they get 0. Logged-in users get 0 on a stopped group,
	 * 0x8b if they are an admin member, and 0x3 if the group is normal. For example, a non-admin
	 * viewing a group with status 0 (applying) gets 0.
	 */
	protected int _getRight(final Host host, final User user) {
		int right=0;
		if (user==null||!user.isNormalUser(host)) {
			if(isNormalGroup() && getListen() >= LISTEN_ANONYMOUS){ // 开放给匿名用户的正常组允许浏览
				// 0x3 is 1|2, the same bits as MEMBERRIGHT_READBRIEF and MEMBERRIGHT_READDETAIL.
				right |= 0x3;
			}
		} else if (!isStopGroup()) {
			// The membership is looked up by user id and group id, so non-members get a null
			// member and fall into the else branch.
			Member member = Member.GetMember(host, user.getId(), getId());
			// 0x8b is 0x80|0x08|0x02|0x01, the same bits as SUBJECTRIGHT_AUDIT, MEMBERRIGHT_AUDIT,
			// MEMBERRIGHT_READDETAIL and MEMBERRIGHT_READBRIEF.
			if (member != null && member.isAdminMember()) {
				// 管理员权限位
				right |= 0x8b;
			} else {
				if(isNormalGroup()){
					right |= 0x3;
				}
			}
		}
		return right;
	}
	public long getLatest(){
		return latest;
	}
	public void setLatest(final long latest){
		this.latest=latest;
	}
	/**
	 *  获取详细说明。
	 */
	public String getRemark() {
		return remark;
	}

	/**
	 *  设定详细说明。
	 *  @param remark 详细说明。
	 */
	public void setRemark(final String remark) {
		this.remark = remark;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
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

	/**
	 *  获取积分。
	 *  @return 积分。
	 */
	public long getCredit() {
		return credit;
	}

	/**
	 *  设定积分。
	 *  @param credit 积分。
	 */
	public void setCredit(long credit) {
		this.credit = credit;
	}

	public String getLocalName() {
		return localName;
	}
	/**
	 *  设定本地化名称。
	 *  @param localName 本地化名称。
	 */
	public void setLocalName(String localName) {
		this.localName = localName;
	}

	/**
	 *  获取创建者标识。
	 *  @return 创建者标识。
	 */
	public long getOwnerId() {
		return ownerId;
	}

	/**
	 *  设定创建者标识。
	 *  @param ownerId 创建者标识。
	 */
	public void setOwnerId(long ownerId) {
		this.ownerId = ownerId;
		this.owner=null;
	}

	public User getOwner(final Host host){
		// Only a null cache triggers a lookup, so if GetUser returns null the lookup runs again on
		// the next call.
		if(owner==null){
			owner=User.GetUser(host, getOwnerId());
		}
		return owner;
	}
	
	/**
	 *  获取路径。
	 *  @return 路径。
	 */
	public String getPath() {
		return path;
	}

	/**
	 *  设定路径。
	 *  @param path 路径。
	 */
	public void setPath(String path) {
		this.path = path;
	}
	
	/**
	 * 设置路径。
	 * @return 组路径。
	 */
	public String setGroupPath(final Host host) {
		// Returns the stored path when one is set. Otherwise it needs a live host with valid
		// properties, builds the directory dataPath/groupCode (dataPath defaults to "/"), creates
		// it when missing, and saves the absolute path both in memory and in storage. It returns
		// null when a regular file already sits at that location, and also when mkdirs fails.
		String groupPath = this.getPath();
		if (groupPath != null) {
			return groupPath;
		}
		if ((host == null) || (!host.isAlive())) {
			return groupPath;
		}
		TekInfoProperties tp = host.getTekInfoProperties();
		if ((tp == null) || (!tp.isValid())) {
			return groupPath;
		}
		String dataPath = tp.get("tekinfo.path.data", "path");
		if (dataPath == null) {
			dataPath = "/";
		}
		final TObject tobject = host.getObject(OBJECT);
		if (tobject != null) {
			final File pathFile = new File(dataPath, this.getCode());
			// A regular file with the group code as its name blocks the directory, so no path is
			// stored or returned.
			if (pathFile.exists() && (pathFile.isFile())) {
				return null;
			}
			if (pathFile.isDirectory() || pathFile.mkdirs()) {
				groupPath = pathFile.getAbsolutePath();
				this.setPath(groupPath);
				final StringHash info = new StringHash();
				info.put(FIELD_PATH, groupPath);
				// Only the path column is written, so other unsaved changes on this instance are
				// not persisted here.
				host.setInfo(tobject, this.getId(), info);
			}
		}
		return groupPath;
	}

	public void setMembers(final int members) {
		this.members=members;
	}

	public int getMembers() {
		return members;
	}

	public void setSubjects(final int subjects) {
		this.subjects=subjects;
	}

	public int getSubjects() {
		return subjects;
	}

	public int getMemberRight() {
		return memberRight;
	}

	public void setMemberRight(final int rightValue) {
		this.memberRight=rightValue;
	}

	public void setMemberMemberRight(final int rightValue) {
		// Replaces only the low nibble. For example, memberRight 0x35 with rightValue 0x2 gives
		// 0x30|0x2 = 0x32, and the subject bits stay intact.
		this.memberRight=(this.memberRight&0xFFFFFFF0)|(rightValue&0xF);
	}

	/**
	 * 成员成员权限是否有默认浏览权限。
	 * @return 如果有默认浏览权限返回true，否则为false。
	 */
	public boolean haveDefaultReadMemberRight() {
		// True when either read bit of the low nibble is set; for example, 0x12 masks to 0x2 and
		// gives true, while 0x10 masks to 0 and gives false.
		if ((this.getMemberMemberRight()&(MEMBERRIGHT_READBRIEF|MEMBERRIGHT_READDETAIL))!=0) {
			return true;
		} else {
			return false;
		}
	}

	public int getMemberMemberRight() {
		return memberRight&0xF;
	}

	public void setMemberSubjectRight(final int rightValue) {
		// Replaces only bits 4 to 7. For example, 0x32 with rightValue 0x90 gives 0x02|0x90 =
		// 0x92.
		this.memberRight=(this.memberRight&0xFFFFFF0F)|(rightValue&0xF0);
	}

	public int getMemberSubjectRight() {
		return memberRight&0xF0;
	}

	/**
	 * 判断是否是正常组。
	 */
	public boolean isNormalGroup() {
		if (status==STATUS_NORMAL) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * 判断是否是停用组。
	 */
	public boolean isStopGroup() {
		if (status==STATUS_STOP) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Returns null for a null host, for id 0, when the object is missing, or when no row exists.
	 */
	public static Group GetGroup(final Host host,final long groupId) {
		Group group=null;
		if(host!=null&&groupId!=0){
			final TObject tobject=host.getObject(OBJECT);
			if(tobject!=null){
				final StringHash info=host.getInfo(tobject, groupId);
				if(info!=null){
					group=new HostGroup(info);
				}
			}
		}
		return group;
	}
	public static Group[] GetGroups(final Host host,final Condition condition) {
		if(host==null||condition==null){
			return null;
		}
		Group[] groups=null;
		final TObject tobject=host.getObject(OBJECT);
		if(tobject==null){
			return null;
		}
		final Object[] obs=host.search(tobject, condition);
		if(obs!=null&&obs.length>0){
			final int length=obs.length;
			// The array matches the result length one to one, so a null row leaves a null entry at
			// the same index.
			groups=new Group[length];
			for(int index=0;index<length;index++){
				if(obs[index]!=null){
					groups[index]=new HostGroup((StringHash)obs[index]);
				}
			}
		}
		return groups;
	}
	/**
	 * filehome。
	 */
	public String getFileHome() {
		return fileHome;
	}

	/**
	 * 设置filehome。
	 * @param fileHome filehome。
	 */
	public void setFileHome(final String fileHome) {
		this.fileHome = fileHome;
	}
	/**
	 * 二维码。
	 */
	public String getQrcode() {
		return qrcode;
	}
	/**
	 * 设置二维码。
	 */
	public void setQrcode(final String qrcode) {
		this.qrcode=qrcode;
	}
	/**
	 * Joins groups with Member rows for the user and asks the database for COUNT(group_id) under
	 * the alias "count". The total is read from the last non-null row, and 0 is returned for a
	 * null host, for user id 0, or when an object is missing.
	 */
	public static int GetJoinGroupsTotal(Host host, long userId, Condition conditionAppend) { 
		if (host == null||userId==0) {
			return 0;
		}
		TObject objects[] = new TObject[2];
		objects[0] = host.getObject(OBJECT);
		objects[1] = host.getObject("Member");
		if(objects[0]==null||objects[1]==null){
			return 0;
		}
		int total=0;
		Condition condition=getJoinGroupsCondition(userId, conditionAppend);
		if(condition!=null){
			// Replacing the select list with the count expression turns the joined search into a
			// single aggregate row.
			condition.setSelect(new StringBuilder("COUNT(").append(FIELD_ID).append(") count").toString());
		}
		Object[]obs=host.search(objects, condition);
		if(obs!=null&&obs.length>0){
			final int size=obs.length;
			for(int i=0;i<size;i++){
				if(obs[i]==null){
					continue;
				}
				StringHash info=(StringHash)obs[i];
				total=DataUtility.StringToInt(info.get("count"));
			}
		}
		return total;
	}
	public Organization getOrganization(final Host host){
		// The organization is found through the OrganizationComponent registered for this group's
		// id and cached once found; with a null host the cached value, possibly null, is returned.
		if(organization==null&&host!=null){
			final OrganizationComponent groupComponent=OrganizationComponent.GetGroupComponent(host,getId());
			if(groupComponent!=null){
				organization=groupComponent.getOrganization(host);
			}
		}
		return organization;
	}
	/**
	 * Returns the groups the user has joined, one page at a time. It uses the same join as the
	 * count, but selects the group table's columns.
	 */
	public static Object[] GetJoinGroups(Host host, long userId,String order, boolean desc, int skip,int count,Condition conditionAppend) { 
		if (host == null||userId==0) {
			return null;
		}
		TObject objects[] = new TObject[2];
		objects[0] = host.getObject(HostGroup.OBJECT);
		objects[1] = host.getObject("Member");
		if(objects[0]==null||objects[1]==null){
			return null;
		}
		Condition condition=getJoinGroupsCondition(userId, conditionAppend);
		if(condition!=null){
			final Table tables[]=objects[0].getTables();
			if(tables!=null&&tables.length>0&&tables[0]!=null){
				final String tableName=tables[0].getName();
				final Properties prop=tables[0].getColumns();
				final StringBuilder sb=new StringBuilder();
				boolean comma=false;
				// Each column of the first group table is written as "(tableName.col) col", which
				// keeps joined Member columns out of the result and maps each value back to its
				// bare name. The order follows the enumeration of the Properties keys.
				for(Enumeration<Object> enums=prop.keys();enums.hasMoreElements();){
					final String k=(String)enums.nextElement();
					if(comma){
						sb.append(", ");
					}else{
						comma=true;
					}
					sb.append("(").append(tableName).append(".").append(k).append(")");
					sb.append(" ").append(k);
				}
				condition.setSelect(sb.toString());
			}
			// Order, direction, skip and count are applied after the select list, so paging works
			// over the filtered join.
			condition.setOrder(order);
			condition.setDesc(desc);
			condition.setSkip(skip);
			condition.setCount(count);
		}
		return host.search(objects, condition);
	}
	private static Condition getJoinGroupsCondition(long userId, Condition conditionAppend) {
		Condition condition=new Condition();
		// The join condition links each member row to its group through member_group = group_id.
		condition.addCommand(new StringBuilder("member_group").append("=").append(FIELD_ID).toString());
		// 成员状态 >= 1
		condition.add("member_status", 1L, 2);
		condition.add("member_user", userId);
		StringBuilder sql = new StringBuilder();
		sql.append("(");
		// Members with member_status below 100 see only groups with status of at least
		// STATUS_NORMAL (1). Those at 100 or above also see applying groups (status of at least
		// 0). Stopped groups (-1) fail both branches.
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
		// An extra caller condition narrows the result further, on top of the join and status
		// rules.
		if (conditionAppend!=null) {
			condition.add(conditionAppend);
		}
		return condition;
	}
	/**
	 * Counts normal groups attached to any organization of the user. It returns 0 when the user
	 * has no organizations, and it shows a localized error and returns 0 when either object is
	 * missing.
	 */
	public static int GetOrganizationGroupsTotal(Host host, long userId, Condition conditionAppend) { 
		int total=0;
		if (host == null) {
			return total;
		}
		final Organization orgs[] = Organization.GetUserOrganizations(host, userId);
		if(orgs==null||orgs.length<=0){
			return total;
		}
		TObject objects[] = new TObject[2];
		objects[0] = host.getObject(HostGroup.OBJECT);
		objects[1] = host.getObject("OrganizationComponent");
		if (objects[0] == null || objects[1] == null) {
			host.foregroundMessage(host.getLocaleManager().getString("message.error.objectNotFound"));
			return total;
		}
		Condition condition=getOrganizationGroupsCondition(host, orgs, userId, conditionAppend);
		if(condition!=null){
			condition.setSelect(new StringBuilder("COUNT(").append(FIELD_ID).append(") count").toString());
		}
		Object[]obs=host.search(objects, condition);
		if(obs!=null&&obs.length>0){
			final int size=obs.length;
			for(int i=0;i<size;i++){
				if(obs[i]==null){
					continue;
				}
				StringHash info=(StringHash)obs[i];
				total=DataUtility.StringToInt(info.get("count"));
			}
		}
		return total;
	}
	public static Object[] GetOrganizationGroups(Host host, long userId,String order, boolean desc, int skip,int count,Condition conditionAppend) { 
		if (host == null) {
			return null;
		}
		final Organization orgs[] = Organization.GetUserOrganizations(host, userId);
		if(orgs==null||orgs.length<=0){
			return null;
		}
		TObject objects[] = new TObject[2];
		objects[0] = host.getObject(HostGroup.OBJECT);
		objects[1] = host.getObject("OrganizationComponent");
		if (objects[0] == null || objects[1] == null) {
			host.foregroundMessage(host.getLocaleManager().getString("message.error.objectNotFound"));
			return null;
		}
		Condition condition=getOrganizationGroupsCondition(host, orgs, userId, conditionAppend);
		// DISTINCT is used because a group can join several component rows whose codes match the
		// organization prefixes, which would repeat it.
		condition.setSelect(new StringBuilder("DISTINCT ").append(objects[0].getSelectColumns()).toString());
		condition.setOrder(order);
		condition.setDesc(desc);
		condition.setSkip(skip);
		condition.setCount(count);
		return host.search(objects, condition);
	}
	private static Condition getOrganizationGroupsCondition(Host host, Organization[] orgs, long userId,
			Condition conditionAppend) {
		// Joins components to groups, matches the component code against each organization code as
		// a prefix, and keeps only groups whose status equals STATUS_NORMAL.
		Condition condition=new Condition();
		StringBuilder tableSQL=new StringBuilder();
		tableSQL.append("component_group").append("=").append(FIELD_ID);
		condition.addCommand(tableSQL.toString());
		StringBuilder orgSQL=new StringBuilder();
		boolean or=false;
		for (int index=0;index<orgs.length;index++) {
			if(or){
				orgSQL.append(" OR ");
			}else{
				or=true;
			}
			// Two organizations give "component_code LIKE '<first>%' OR component_code LIKE
			// '<second>%'", where each code is first passed through Condition.GetLikeValue.
			orgSQL.append("component_code").append(" LIKE ").append('\'').append(Condition.GetLikeValue(orgs[index].getCode(),host))
					.append("%").append('\'');
		}
		condition.addCommand(orgSQL.toString());
		condition.add(FIELD_STATUS, (long)STATUS_NORMAL);
		if (conditionAppend!=null) {
			condition.add(conditionAppend);
		}
		return condition;
	}
	
	/**
	 * 更改组最后变更时间。
	 */
	public boolean updateLatest(Host host){
		// Writes the host's current time into the latest column and returns the result of
		// host.setInfo. It returns false for a dead or null host or a missing object, and the
		// in-memory latest field keeps its old value.
		boolean flag = false;
		if(host != null && host.isAlive()){
			final TObject groupObject = host.getObject(this.getObjectName());
			if(groupObject != null){
				final StringHash info = new StringHash();
				info.put(HostGroup.FIELD_LATEST, host.currentTimeMillis());
				flag = host.setInfo(groupObject, this.getId(), info);
			}
		}
		return flag;
	}
	
	/**
	 * 获取群管理员用户。
	 * @param host 主机。
	 * @return 用户集合。
	 */
	public User[] getAdministrators(Host host) {
		// The lookup runs only while the cache is null. When a group has no admin members the
		// cache stays null, so the query repeats on the next call.
		if ((admins == null) && (host != null) && (host.isAlive())) {
			final Member[] members = Member.GetMembersIsGroupAdmin(host, this.getId());
			if ((members != null) && (members.length > 0)) {
				admins = new User[members.length];
				for (int index = 0; index < members.length; index++) {
					admins[index] = members[index].getUser(host);
				}
			}
		}
		return admins;
	}
	
	/**
	 * 重写 - 获取通知用户列表。
	 */
	@Override
	public User[] getInformUsers(final Host host){
		// Prefers the group administrators and falls back to the base class's list when there are
		// none; the result is cached in the inherited informUsers field.
		if((informUsers == null) && (host != null) && (host.isAlive())){
			informUsers = this.getAdministrators(host);
			if((informUsers == null) || (informUsers.length <= 0)){
				informUsers = super.getInformUsers(host);
			}
		}
		return informUsers;
	}
	
	public String getObjectName(){
		return OBJECT;
	}
} //end class
