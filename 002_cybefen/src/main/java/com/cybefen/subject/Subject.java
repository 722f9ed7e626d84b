/*
 * Holds one discussion subject as typed fields, copied between a StringHash row keyed by the
 * FIELD_* names and this object, and loads its group and documents from the Host on first use.
 * Access is a bitmask: getSubjectRight combines the user's customer-service role, ownership, group
 * membership and the subject's status, listen and speak levels, and _getRight then trims the mask
 * for report subjects. getInformUsers gathers the owner and the group's inform users into one
 * cached list, and GetSubject builds a Subject from its stored row.
 */
package com.cybefen.subject;

import com.cybefen.group.Group;
import com.cybefen.group.Member;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/*
 *  <p>
 * 话题信息
 * </p>
 */
public class Subject extends ObjectStructure {
	/**
	 * 对象名称
	 */
	public static final String OBJECT = "Subject";
	/**
	 * 对象属性
	 */
	public static final String FIELD_ID = "subject_id";
	public static final String FIELD_CODE = "subject_code";
	public static final String FIELD_NAME = "subject_name";
	public static final String FIELD_KEYWORDS = "subject_keywords";
	public static final String FIELD_SUMMARY = "subject_summary";
	public static final String FIELD_STATUS = "subject_status";
	/**
	 * 话题状态
	 */
	public static final int STATUS_APPLY = 0; // 申请的话题
	public static final int STATUS_RELEASE = 1; // 进行中的话题
	public static final int STATUS_STOP = -1; // 已结束的话题
	public static final String FIELD_TYPE = "subject_type";
	/**
	 * 话题类型
	 */
	public static final String TYPE_NORMAL = "normal"; // 文本
	public static final String TYPE_PHOTO = "photo"; // 相册
	public static final String TYPE_PARTY = "party"; // 活动
	public static final String TYPE_REPORT = "report"; // 举报投诉
	public static final String FIELD_TAGS = "subject_tags";
	public static final String FIELD_CATALOG = "subject_catalog";
	public static final String FIELD_START = "subject_start";
	public static final String FIELD_END = "subject_end";
	public static final String FIELD_CREDIT = "subject_credit";
	public static final String FIELD_PARTICIPATE = "subject_participate";
	public static final String FIELD_RECOMMENDED = "subject_recommended";
	public static final String FIELD_ANTI = "subject_anti";
	public static final String FIELD_LISTEN = "subject_listen";
	/**
	 * 话题可读状态
	 */
	public static final int LISTEN_SYSTEM = 0;
	/**
	 * Read levels are compared with >= in the checks below, so a higher value opens the subject
	 * wider: 64 passes the anonymous, user and member tests, while 16 passes only the user and
	 * member ones.
	 */
	public static final int LISTEN_ADMIN = 1; // 可视为管理员
	public static final int LISTEN_MEMBER = 4; // 可视为小组成员
	public static final int LISTEN_USER = 16; // 可视为正常用户
	public static final int LISTEN_ANONYMOUS = 64; // 可视为匿名
	public static final String FIELD_SPEAK = "subject_speak";
	/**
	 * 话题可写状态
	 */
	public static final int SPEAK_CREATOR = 1; // 话题所有者
	/**
	 * Subject speak is tested with >= (8 lets any normal user create, 4 only normal members),
	 * while the group's speak is tested with <=, where 2 or less lets the owner act without
	 * membership checks.
	 */
	public static final int SPEAK_ADMIN = 2; // 可视为管理员
	public static final int SPEAK_MEMBER = 4; // 可视为小组成员
	public static final int SPEAK_USER = 8; // 可视为正常用户
	public static final String FIELD_OWNER = "subject_owner";
	public static final String FIELD_AUTHOR = "subject_author";
	public static final String FIELD_URL = "subject_url";
	public static final String FIELD_GROUP = "subject_group";
	public static final String FIELD_DATE = "subject_date"; // 话题发布日期

	/**
	 * 构造函数
	 * 
	 * @param info
	 */
	public Subject(StringHash info) {
		super(info);
	}

	/**
	 * Runs super first, then parses each column, numbers through DataUtility; a null info leaves
	 * these fields as they were.
	 */
	@Override
	public void setInfo(StringHash info) {
		super.setInfo(info);
		if (info == null)
			return;
		setKeywords(info.get(FIELD_KEYWORDS));
		setSummary(info.get(FIELD_SUMMARY));
		setStatus(DataUtility.StringToInt(info.get(FIELD_STATUS)));
		setType(info.get(FIELD_TYPE));
		setTags(info.get(FIELD_TAGS));
		setCatalog(info.get(FIELD_CATALOG));
		setReleaseDate(DataUtility.StringToLong(info.get(FIELD_DATE)));
		setStart(DataUtility.StringToLong(info.get(FIELD_START)));
		setEnd(DataUtility.StringToLong(info.get(FIELD_END)));
		setCredit(DataUtility.StringToLong(info.get(FIELD_CREDIT)));
		setParticipate(DataUtility.StringToInt(info.get(FIELD_PARTICIPATE)));
		setRecommended(DataUtility.StringToInt(info.get(FIELD_RECOMMENDED)));
		setAnti(DataUtility.StringToInt(info.get(FIELD_ANTI)));
		setListen(DataUtility.StringToInt(info.get(FIELD_LISTEN)));
		setSpeak(DataUtility.StringToInt(info.get(FIELD_SPEAK)));
		setOwnerId(DataUtility.StringToLong(info.get(FIELD_OWNER)));
		setAuthor(info.get(FIELD_AUTHOR));
		setURL(info.get(FIELD_URL));
		setGroupId(DataUtility.StringToLong(info.get(FIELD_GROUP)));
	}

	/**
	 * Uses a new map if the superclass returns null, and writes every field under the key setInfo
	 * reads it from, the release date under subject_date.
	 */
	@Override
	public StringHash getInfo() {
		StringHash info = super.getInfo();
		if (info == null)
			info = new StringHash();
		info.put(FIELD_KEYWORDS, getKeywords());
		info.put(FIELD_SUMMARY, getSummary());
		info.put(FIELD_STATUS, getStatus());
		info.put(FIELD_TYPE, getType());
		info.put(FIELD_TAGS, getTags());
		info.put(FIELD_CATALOG, getCatalog());
		info.put(FIELD_DATE, getReleaseDate());
		info.put(FIELD_START, getStart());
		info.put(FIELD_END, getEnd());
		info.put(FIELD_CREDIT, getCredit());
		info.put(FIELD_PARTICIPATE, getParticipate());
		info.put(FIELD_RECOMMENDED, getRecommended());
		info.put(FIELD_ANTI, getAnti());
		info.put(FIELD_LISTEN, getListen());
		info.put(FIELD_SPEAK, getSpeak());
		info.put(FIELD_OWNER, getOwnerId());
		info.put(FIELD_AUTHOR, getAuthor());
		info.put(FIELD_URL, getURL());
		info.put(FIELD_GROUP, getGroupId());
		return info;
	}

	/**
	 * The cached group and documents belong to the old id, so they are dropped and reloaded on
	 * next use.
	 */
	@Override
	public void setId(long id) {
		super.setId(id);
		group = null;
		documents = null;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * 判断是否为准备中的话题
	 * 
	 * @return
	 */
	public boolean isApplySubject() {
		if (getStatus() == STATUS_APPLY)
			return true;
		return false;
	}

	/**
	 * 判断是否为进行中的话题
	 * 
	 * @return
	 */
	public boolean isReleaseSubject() {
		if (getStatus() == STATUS_RELEASE)
			return true;
		return false;
	}

	/**
	 * 判断是否为已停止的话题
	 * 
	 * @return
	 */
	public boolean isStopSubject() {
		if (getStatus() == STATUS_STOP)
			return true;
		return false;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getCatalog() {
		return catalog;
	}

	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	public long getReleaseDate() {
		return releaseDate;
	}

	public void setReleaseDate(long date) {
		this.releaseDate = date;
	}

	public long getStart() {
		return start;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public long getEnd() {
		return end;
	}

	public void setEnd(long end) {
		this.end = end;
	}

	public long getCredit() {
		return credit;
	}

	public void setCredit(long credit) {
		this.credit = credit;
	}

	public long getParticipate() {
		return participate;
	}

	public void setParticipate(int participate) {
		this.participate = participate;
	}

	public int getRecommended() {
		return recommended;
	}

	public void setRecommended(int recommended) {
		this.recommended = recommended;
	}

	public int getAnti() {
		return anti;
	}

	public void setAnti(int anti) {
		this.anti = anti;
	}

	public int getListen() {
		return listen;
	}

	public void setListen(int listen) {
		this.listen = listen;
	}

	public int getSpeak() {
		return speak;
	}

	public void setSpeak(int speak) {
		this.speak = speak;
	}

	public long getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(long id) {
		this.ownerId = id;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getURL() {
		return url;
	}

	public void setURL(String url) {
		this.url = url;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long id) {
		// Clearing group makes getGroup reload the Group for the new id.
		this.groupId = id;
		this.group = null;
	}

	/**
	 * Loads and caches the Group row for getGroupId; with a null or dead host or no row it returns
	 * null and tries again next call.
	 */
	public Group getGroup(Host host) {
		if (group == null && host != null && host.isAlive()) {
			TObject grouptobject = host.getObject("Group");
			if (grouptobject != null) {
				StringHash groupinfo = host.getInfo(grouptobject, getGroupId());
				if (groupinfo != null)
					group = new Group(groupinfo);
			}
		}
		return group;
	}

	/**
	 * Finds documents whose doc_subject is this id, sorted by doc_code, and caches them. An empty
	 * result leaves the cache null, so the search repeats each call; a null row leaves a null
	 * slot.
	 */
	public Document[] getDocuments(Host host) {
		if (documents == null) {
			TObject documentobj = host.getObject("Document");
			if (documentobj != null) {
				Condition con = new Condition();
				con.add("doc_subject", getId());
				con.setOrder("doc_code");
				Object[] docs = host.search(documentobj, con);
				if (docs != null && docs.length > 0) {
					documents = new Document[docs.length];
					for (int i = 0; i < docs.length; i++) {
						StringHash docinfo = (StringHash) docs[i];
						if (docinfo != null)
							documents[i] = new Document(docinfo);
					}
				}
			}
		}
		return documents;
	}

	/**
	 * 获取用户访问话题的权限
	 * 
	 * @param host
	 * @param user
	 * @return
	 */
	protected int _getRight(Host host, User user) {
		// For report subjects only bits in 0x23 survive, so an auditor's 0xff becomes 0x23 and an
		// owner's 0x7a becomes 0x22.
		int right = 0;
		// Get right
		right = getSubjectRight(host, user);
		// Report subject
		if (type != null && type.equals(TYPE_REPORT))
			right &= 0x23;
		return right;
	}

	// Get user subject operation right
	private int getSubjectRight(Host host, User user) {
		// Every branch ORs bits in, so bits are only added; normal users split into owner and
		// non-owner, anyone else is treated as anonymous.
		int right = 0;
		if (user != null && user.isNormalUser(host)) {
			// Pass to customer service
			if (user.isCustomerServiceRole())
				right |= 0xea;
			// User is the creator of the subject;
			if (getOwnerId() == user.getId()) {
				// An owner of a running subject gets 0x7a, of a stopped one only 0x22; a
				// customer-service owner gets 0xfa.
				right |= 0x22;
				if (user.isCustomerServiceRole() || !isStopSubject())
					right |= 0x58;
			} // User is not the creator of the subject
			else {
				// The subject belongs to a group
				Group group = getGroup(host);
				// With no group only customer-service users get bits; a group that is not a normal
				// group adds nothing.
				if (group != null) {
					// The group is a normal group
					if (group.isNormalGroup()) {
						// Membership of the user in the group
						Member member = Member.GetMember(host, user, group);
						// No limitation for subject auditors
						if (member != null && member.isNormalMember() && member.haveSubjectAudit())
							right |= 0xff;
						else { // The privilege is limited by subject setting
							// Apart from auditors, a non-owner collects 0x44 for create, 0x48 for
							// write and 0x23 for read; e.g. a non-member on a released subject
							// with speak 8 and listen 16 ends with 0x44|0x23 = 0x67.
							boolean createright = haveCreateRight(group, member, user);
							if (createright)
								right |= 0x44;
							boolean writeright = haveWriteRight(group, member, user);
							if (writeright) {
								right |= 0x48;
								if (getOwnerId() == user.getId())
									right |= 0x10;
							}
							boolean readright = haveReadRight(group, member, user);
							if (readright)
								right |= 0x23;
						}
					}
				} else { // For customerservice role
					if (user.isCustomerServiceRole()) {
						right |= 0xc8;
					}
				}
			}
		} // User is anonymous
		else {
			// Here the user is null or not a normal user: 0x23 only for a released subject in a
			// normal group with listen of at least 64; listen 16 gives 0.
			Group group = getGroup(host);
			if (group != null && group.isNormalGroup() && getListen() >= LISTEN_ANONYMOUS && isReleaseSubject())
				right = 0x23;
		}
		return right;
	}

	/**
	 * 判断用户是否有新建权限
	 * 
	 * @param group
	 * @param member
	 * @param user
	 * @return
	 */
	private boolean haveCreateRight(Group group, Member member, User user) {
		// Statuses other than apply and release, such as stopped, leave false.
		boolean haveRight = false;
		int groupSpeak = group.getSpeak();
		// Only the owner qualifies, when the group's speak is at most 2, or at most 4 for a normal
		// member holding subject-create.
		if (isApplySubject()) { // For apply subject
			if (getOwnerId() == user.getId()) { // The subject belongs to the user
				// Administrator can create subject
				if (groupSpeak <= SPEAK_ADMIN)
					haveRight = true;
				// Subject member can create subject
				else if (groupSpeak <= SPEAK_MEMBER && member != null && member.isNormalMember() && member.haveSubjectCreate())
					haveRight = true;
			}
		} else if (isReleaseSubject()) { // For release subject
			// The subject's own speak is checked first, e.g. 4 admits a normal member but not a
			// non-member; failing that, the owner rule of the apply case applies.
			int speak = getSpeak();
			// All the group normal user can create
			if (speak >= SPEAK_USER)
				haveRight = true;
			// All the group member can create
			else if (speak >= SPEAK_MEMBER && member != null && member.isNormalMember())
				haveRight = true;
			// Check the right for the apply subject
			if (!haveRight && getOwnerId() == user.getId()) {
				// Administrator can create subject
				if (groupSpeak <= SPEAK_ADMIN)
					haveRight = true;
				// Subject member can create subject
				else if (groupSpeak <= SPEAK_MEMBER && member != null && member.isNormalMember() && member.haveSubjectCreate())
					haveRight = true;
			}
		}
		return haveRight;
	}

	/**
	 * 判断用户是否有写入权限
	 * 
	 * @param group
	 * @param member
	 * @param user
	 * @return
	 */
	private boolean haveWriteRight(Group group, Member member, User user) {
		// Only the owner of a subject that is not stopped can write: group speak 2 or less admits
		// them outright, 3 or 4 needs normal membership with subject-create, above 4 denies.
		boolean haveRight = false;
		// Do not have right for stopped subject
		if (!isStopSubject() && getOwnerId() == user.getId()) {
			int groupSpeak = group.getSpeak();
			// Administrator can write subject
			if (groupSpeak <= SPEAK_ADMIN)
				haveRight = true;
			// Subject member can write subject
			else if (groupSpeak <= SPEAK_MEMBER && member != null && member.isNormalMember() && member.haveSubjectCreate())
				haveRight = true;
		}
		return haveRight;
	}

	/**
	 * 判断用户是否有读取权限
	 * 
	 * @param group
	 * @param member
	 * @param user
	 * @return
	 */
	private boolean haveReadRight(Group group, Member member, User user) {
		// The owner reads in any status; others only on a released or stopped subject, with listen
		// at least 16, or at least 4 for normal members, so apply subjects stay hidden from
		// non-owners.
		boolean haveRight = false;
		// Owner can read the subject
		if (getOwnerId() == user.getId())
			haveRight = true;
		// For release subject or stop subject
		else if (isReleaseSubject() || isStopSubject()) {
			int listen = getListen();
			// All the group normal user can read
			if (listen >= LISTEN_USER)
				haveRight = true;
			// All the group member can read
			else if (listen >= LISTEN_MEMBER && member != null && member.isNormalMember())
				haveRight = true;
		}
		return haveRight;
	}

	/**
	 * 根据话题ID获取话题对象
	 * 
	 * @param host
	 * @param subjectId
	 * @return
	 */
	public static Subject GetSubject(Host host, long subjectId) {
		// Returns null for a null or dead host, id 0, an unregistered Subject object or a missing
		// row.
		if (host == null || !host.isAlive() || subjectId == 0)
			return null;
		Subject subject = null;
		TObject subjectobj = host.getObject(Subject.OBJECT);
		if (subjectobj != null) {
			StringHash subjectinfo = host.getInfo(subjectobj, subjectId);
			if (subjectinfo != null)
				subject = new Subject(subjectinfo);
		}
		return subject;
	}

	/**
	 * 获取话题消息的知会人
	 */
	@Override
	public User[] getInformUsers(Host host) {
		// Rebuilt only while the cached list is null and the host is alive.
		if (informUsers == null && host != null && host.isAlive()) {
			// The creator is the owner.
			User[] ownwes = null;
			User owner = getOwnerUser(host);
			if (owner != null)
				ownwes = new User[] { owner };
			User[] groupInformUsers = null;
			Group group = getGroup(host);
			if (group != null)
				groupInformUsers = group.getInformUsers(host);
			// Owner first, then the group's inform users; if the merged array is null or empty the
			// superclass list is used.
			informUsers = (User[]) DataUtility.PlusArray(ownwes, groupInformUsers, User.class);
			if (informUsers == null || informUsers.length <= 0)
				informUsers = super.getInformUsers(host);
			// Remove the duplicated users.
			if (informUsers != null) {
				// Duplicates by id are nulled, not removed, keeping the earliest: [A(5), B(7),
				// A(5)] becomes [A, B, null], so callers must skip nulls.
				for (int i = informUsers.length - 1; i >= 0; i--) {
					for (int j = i - 1; j >= 0; j--)
						if (informUsers[i].getId() == informUsers[j].getId()) {
							informUsers[i] = null;
							break;
						}
				}
			}
		}
		return informUsers;
	}

	@Override
	public String getObjectName() {
		return OBJECT;
	}

	// Subject info
	private String keywords;
	private String summary;
	private int status;
	private String type;
	private String tags;
	private String catalog;
	private long releaseDate;

	// Subject time
	private long start;
	private long end;
	private long credit;

	// Subject flag
	private int participate;
	private int recommended;
	private int anti;

	// Subject authority
	private int listen;
	private int speak;

	// Subject creator
	private long ownerId;
	private String author;
	private String url;

	// Subject group
	private long groupId;
	/**
	 * Caches: group is cleared by setId and setGroupId, documents only by setId.
	 */
	private Group group;

	// Subject documents
	private Document[] documents;
}
