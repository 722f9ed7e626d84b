/*
 * Holds one user's membership in one group (circle): its status, credit, contact details,
 * notification switches and a packed rights integer. These values are copied in from a StringHash
 * by setInfo and written back by getInfo. The status integer sets the membership tier, and the low
 * and high nibbles of the right integer feed the have...Right checks, which grant only to members
 * of normal-or-higher status and always pass admins. The related Group, User and creator are
 * loaded lazily through a live Host and cached in fields. Static helpers query the Member object
 * through Host with Condition filters by user, group or admin status, and wrap each returned
 * StringHash in a new Member.
 */
package com.cybefen.group;

import java.util.Random;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/**会员，一个会员就是一个用户在特定圈子里的记录和权限。
 * 每个Member主要记录用户针对该圈子的权限
 *
 */
public class Member extends ObjectStructure
{
	//对象常量和字段常量
	public static final String OBJECT = "Member";
	public static final String FIELD_ID = "member_id";
	public static final String FIELD_CODE = "member_code";
	public static final String FIELD_NAME = "member_name";//冗余字段，有利于数据查询和排序
	public static final String FIELD_STATUS = "member_status";
	/**
	 * Status is an ordered scale, not a bit set: 100 and above is admin, 1 to 99 is normal,
	 * exactly 0 is applying, and below 0 is stopped.
	 */
	public static final int STATUS_ADMIN = 0x64;//管理员，status>=100
	public static final int STATUS_NORMAL = 1;//普通会员
	public static final int STATUS_APPLY = 0;//待审核的普通会员
	public static final int STATUS_STOP = -1;//被停止权限的普通会员
	public static final String FIELD_CREDIT = "member_credit";//积分，冗余存储，主要用于查询和排序
	public static final String FIELD_REMARK = "member_remark";//可记录用户针对圈的备注信息
	public static final String FIELD_RIGHT = "member_right";//用户针对圈子的权限
	//低4位为会员权限，4~7位为帖子权限
	public static final String FIELD_INFORM = "member_inform";//信息开关
	/**
	 * Notification switches are bit flags meant to be ORed together in the inform field, for
	 * example 0x001 | 0x004 = 0x005.
	 */
	public static final int INFORM_NONE = 0x000;
	public static final int INFORM_EMAILGATHER = 0x001;
	public static final int INFORM_EMAILBRIEF = 0x002;
	public static final int INFORM_EMAILDETAIL = 0x004;
	public static final String FIELD_EMAIL = "member_email";
	public static final String FIELD_MOBILE = "member_mobile";
	public static final String FIELD_INSTANT = "member_instant";//即时通信工具的号码	
	public static final String FIELD_GROUP = "member_group";//冗余字段圈ID
	public static final String FIELD_USER = "member_user";//冗余字段用户ID
	public static final String FIELD_CREATOR = "member_creator";//创建者用户ID
	public static final String FIELD_LATEST = "member_latest";//最近活跃时间
	public static final String FIELD_MEMBER_RIGHT = "member_member_right";//圈员管理权限的二进制位定义
	/**
	 * These bits live in the low nibble of the right field; MEMBERRIGHT_ALL is 1 | 2 | 8 = 0xB, so
	 * bit 4 is never part of the mask.
	 */
	public static final int MEMBERRIGHT_NONE = 0x0;//没有任何权限
	public static final int MEMBERRIGHT_READBRIEF = 1;//读简明权限
	public static final int MEMBERRIGHT_READDETAIL = 2;//读详细权限
	public static final int MEMBERRIGHT_AUDIT = 8;//审核权限
	public static final int MEMBERRIGHT_ALL = MEMBERRIGHT_READBRIEF | MEMBERRIGHT_READDETAIL | MEMBERRIGHT_AUDIT;
	public static final String FIELD_SUBJECT_RIGHT = "member_subject_right";//帖子权限的二进制位定义
	/**
	 * These bits live in the high nibble of the right field; SUBJECTRIGHT_ALL is 0x10 | 0x20 |
	 * 0x80 = 0xB0.
	 */
	public static final int SUBJECTRIGHT_NONE = 0x0;//没有任何帖子权限
	public static final int SUBJECTRIGHT_CREATE = 0x10;//发帖子权限申请
	public static final int SUBJECTRIGHT_DIRECT = 0x20;//发帖子权直发
	public static final int SUBJECTRIGHT_AUDIT = 0x80;//帖子审核权
	public static final int SUBJECTRIGHT_ALL = SUBJECTRIGHT_CREATE | SUBJECTRIGHT_DIRECT | SUBJECTRIGHT_AUDIT;

	private int status;//管理员？普通？
	private int credit;//用户积分
	private String remark;//用户针对圈子的备注
	/**
	 * Packed rights: bits 0 to 3 are read through getMemberRight and bits 4 to 7 through
	 * getSubjectRight.
	 */
	private int right;//基础权限
	private int inform;//接收信息
	private String email;
	private String instant;
	private String mobile;
	private long groupId;//组ID
	/**
	 * Caches of the related objects, filled on first successful lookup by getGroup, getUser and
	 * getCreator; a failed lookup leaves them null so the next call retries.
	 */
	private Group group;//组
	private long userId;//用户ID
	private User user;//用户
	private long creatorId;//创建者ID
	private User creator;//创建者
	private long latest;

	/**构造函数*/
	public Member(StringHash info)
	{
		super(info);
	}

	@Override
	public void setInfo(StringHash info)
	{
		super.setInfo(info);
		if (info == null) return;
		
		// Numeric columns are parsed from their string form with DataUtility, and the ids are read
		// as longs.
		setStatus(DataUtility.StringToInt(info.get(FIELD_STATUS)));
		setCredit(DataUtility.StringToInt(info.get(FIELD_CREDIT)));
		setRemark(info.get(FIELD_REMARK));
		setRight(DataUtility.StringToInt(info.get(FIELD_RIGHT)));
		setInform(DataUtility.StringToInt(info.get(FIELD_INFORM)));
		setEmail(info.get(FIELD_EMAIL));
		setMobile(info.get(FIELD_MOBILE));
		setInstant(info.get(FIELD_INSTANT));
		setGroupId(DataUtility.StringToLong(info.get(FIELD_GROUP)));
		setUserId(DataUtility.StringToLong(info.get(FIELD_USER)));
		setCreatorId(DataUtility.StringToLong(info.get(FIELD_CREATOR)));
		setLatest(DataUtility.StringToLong(info.get(FIELD_LATEST)));
	}

	@Override
	public StringHash getInfo()
	{
		// The base class fills the common columns first; member columns are added only when it
		// returns a map, otherwise null is passed straight back.
		StringHash info = super.getInfo();
		if (info != null)
			{
			info.put(FIELD_STATUS,getStatus());
			info.put(FIELD_CREDIT,getCredit());
			info.put(FIELD_REMARK,getRemark());
			info.put(FIELD_RIGHT,getRight());
			info.put(FIELD_INFORM,getInform());
			// The string getters turn a null field into "", so the written map holds an empty
			// string rather than null for email, mobile and instant.
			info.put(FIELD_EMAIL,getEmail());
			info.put(FIELD_MOBILE,getMobile());
			info.put(FIELD_INSTANT,getInstant());
			info.put(FIELD_GROUP,getGroupId());
			info.put(FIELD_USER,getUserId());
			info.put(FIELD_CREATOR,getCreatorId());
			info.put(FIELD_LATEST,getLatest());
			}
		return info;
	}

	@Override
	public void setId(long id)
	{
		super.setId(id);
		// Clearing the cached group and user makes the next getGroup or getUser reload them from
		// the Host.
		group = null;
		user = null;
	}

	/**会员状态*/
	public int getStatus()
	{
		return this.status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	/**判断会员状态。*/

	//是否管理员.隐含设含有普遍会员的权
	public boolean isAdminMember()
	{
		// An admin (status >= 100) also satisfies isNormalMember, so admin rights imply
		// normal-member rights.
		if (getStatus() >= STATUS_ADMIN) return true;
		return false;
	}

	//是否普通会员。即可以浏览该圈的权限
	public boolean isNormalMember()
	{
		if (getStatus() >= STATUS_NORMAL) return true;
		return false;
	}

	//是否申请会员。即申请圈友但尚未圈主审核
	public boolean isApplyMember()
	{
		// Because status is an int, this range matches exactly one value: 0.
		if (getStatus() >= STATUS_APPLY && getStatus() < STATUS_NORMAL) return true;
		return false;
	}

	//是否停止的会员，即因故停止权限
	public boolean isForbidMember()
	{
		if (getStatus() < STATUS_APPLY) return true;
		return false;
	}

	/**会员积分*/
	public int getCredit()
	{
		return this.credit;
	}

	public void setCredit(int credit)
	{
		this.credit = credit;
	}

	/**备注*/
	public String getRemark()
	{
		return this.remark;
	}

	public void setRemark(String remark)
	{
		this.remark = remark;
	}

	/**
	 * 基础权限
	 */
	public void setRight(int right)
	{
		this.right = right;
	}

	public int getRight()
	{
		return this.right;
	}

	/**
	 * 信息通知接受方式
	 */
	public int getInform()
	{
		return this.inform;
	}

	public void setInform(int inform)
	{
		this.inform = inform;
	}

	/**基本关系：邮箱*/
	public String getEmail()
	{
		// Never returns null, so callers and getInfo can use the value directly.
		if (email == null) return "";
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	/**基本关系：即时通信*/
	public String getInstant()
	{
		if (instant == null) return "";
		return instant;
	}

	public void setInstant(String instant)
	{
		this.instant = instant;
	}

	/**基本关系-冗余
	 * 手机：用于查询和排序*/
	public String getMobile()
	{
		if (mobile == null) return "";
		return mobile;
	}

	public void setMobile(String mobile)
	{
		this.mobile = mobile;
	}

	/**圈ID*/
	public long getGroupId()
	{
		return this.groupId;
	}

	public void setGroupId(long groupId)
	{
		this.groupId = groupId;
		// The cached Group belongs to the old id, so it is dropped and getGroup will fetch the new
		// one.
		this.group = null;
	}

	/**圈子*/
	public Group getGroup(Host host)
	{
		// Loads only when nothing is cached and the host is alive; the Group is built from the
		// Host record whose id is getGroupId().
		if (group == null && host != null && host.isAlive())
			{
			TObject tobject = host.getObject("Group");
			if (tobject != null)
				{
				StringHash info = host.getInfo(tobject,getGroupId());
				if (info != null) 
					{
					group = new Group(info);
					}
				}
			}
		return group;
	}

	/**用户ID*/
	public long getUserId()
	{
		return this.userId;
	}

	public void setUserId(Long userId)
	{
		this.userId = userId;
	}

	/**用户*/
	public User getUser(Host host)
	{
		// Same lazy pattern as getGroup, building the User with User.GetUser from the record found
		// under getUserId().
		if (user == null && host != null && host.isAlive())
			{
			TObject tobject = host.getObject("User");
			if (tobject != null) 
				{
				StringHash info = host.getInfo(tobject,getUserId());
				if (info != null) 
					{
					user = User.GetUser(host,info);
					}
				}
			}
		return user;
	}

	/**创建者ID*/
	public long getCreatorId()
	{
		return this.creatorId;
	}

	public void setCreatorId(long creatorId)
	{
		this.creatorId = creatorId;
	}

	/**创建者*/
	public User getCreator(Host host)
	{
		// Same lazy pattern as getUser, but keyed by getCreatorId() and cached separately in
		// creator.
		if (creator == null && host != null && host.isAlive())
			{
			TObject tobject = host.getObject("User");
			if (tobject != null) 
				{
				StringHash info = host.getInfo(tobject,getCreatorId());
				if (info != null) 
					{
					creator = User.GetUser(host,info);
					}
				}
			}
		return creator;
	}

	/**最近活动时间*/
	public long getLatest()
	{
		return this.latest;
	}

	public void setLatest(long latest)
	{
		this.latest = latest;
	}	

	/**会员针对圈的基础权限*/
	public void setMemberRight(int memberRight)
	{
		// Keeps every bit above the low nibble and replaces the low nibble with memberRight's low
		// 4 bits; for example right 0x35 and setMemberRight(2) give 0x32.
		this.right = (getRight() & 0xFFFFFFF0) | (memberRight & 0xF);
	}

	public int getMemberRight()
	{
		return (getRight() & 0xF);
	}

	//是否具备阅读权限
	public boolean haveReadMemberRight()
	{
		// True if the member is admin or holds any one of the three member-right bits.
		if (isAdminMember() || haveBriefMemberRight() || haveDetailMemberRight() || haveAuditMemberRight()) return true;
		return false;
	}

	//是否具备简明的阅读权限
	public boolean haveBriefMemberRight()
	{
		if (isNormalMember()) 
			{
			// The masked nibble is compared by size, not tested for one bit, so any value from 1
			// up passes; memberRight 8 alone therefore grants brief reading.
			if (isAdminMember() || (getMemberRight() & Member.MEMBERRIGHT_ALL) >= Member.MEMBERRIGHT_READBRIEF) return true;
			}
		return false;
	}

	//是否具备阅读详细的权限
	public boolean haveDetailMemberRight()
	{
		if (isNormalMember()) 
			{
			// Passes when the masked value is at least 2, that is when bit 2 or bit 8 is set;
			// memberRight 1 alone gives 1 and fails.
			if (isAdminMember() || (getMemberRight() & Member.MEMBERRIGHT_ALL) >= Member.MEMBERRIGHT_READDETAIL) return true;
			}
		return false;
	}

	//是否具备审核权限。
	public boolean haveAuditMemberRight()
	{
		if (isNormalMember()) 
			{
			// Since the mask caps the value at 0xB, reaching 8 means the audit bit is set.
			if (isAdminMember() || (getMemberRight() & Member.MEMBERRIGHT_ALL) >= Member.MEMBERRIGHT_AUDIT) return true;
			}
		return false;
	}

	/**会员针对圈的帖子权限*/
	public void setSubjectRight(int subjectRight)
	{
		// Keeps all bits except bits 4 to 7 and replaces them with subjectRight's bits 4 to 7; for
		// example right 0x35 and setSubjectRight(0x80) give 0x85.
		this.right = (right & 0xFFFFFF0F) | (subjectRight & 0xF0);
	}

	public int getSubjectRight()
	{
		return (right & 0xF0);
	}

	//创建贴子(发贴)权限
	public boolean haveSubjectCreate()
	{
		boolean rs = false;
		if (isNormalMember()) 
			{
			// Size comparison again: right 0x2B masked by 0xB0 gives 0x20, which passes create (>=
			// 0x10) and direct (>= 0x20) but fails audit (>= 0x80).
			if (isAdminMember() || (right & Member.SUBJECTRIGHT_ALL) >= Member.SUBJECTRIGHT_CREATE) rs = true;
			}
		return rs;
	}

	//直接发布权限
	public boolean haveSubjectDirect()
	{
		boolean rs = false;
		if (isNormalMember()) 
			{
			if (isAdminMember() || (getRight() & Member.SUBJECTRIGHT_ALL) >= Member.SUBJECTRIGHT_DIRECT) rs = true;
			}
		return rs;
	}

	//具备审核权限。
	public boolean haveSubjectAudit()
	{
		boolean rs = false;
		if (isNormalMember()) 
			{
			if (isAdminMember() || (getRight() & Member.SUBJECTRIGHT_ALL) >= Member.SUBJECTRIGHT_AUDIT)rs = true;
			}
		return rs;
	}

	//获取用户基于圈的权限
	protected int _getRight(Host host,User user)
	{
		// Computes what the viewing user may do with this member record; the result holds
		// member-right bits and possibly SUBJECTRIGHT_CREATE, and stays 0 when the user is not a
		// normal user or the group is missing or not normal.
		int right = 0;
		if (user != null && user.isNormalUser(host))
			{
			Group g = getGroup(host);
			if (g != null && g.isNormalGroup())
				{
				if (user.getId() == getUserId())//本人
					{
					// A user viewing their own record gets all member rights (0xB) unless the
					// member is stopped, but no subject bits.
					if (!this.isForbidMember()) right = MEMBERRIGHT_ALL;
					}
				else //查找该用户针对本圈的权限
					{
					// For another user, their own membership in the same group decides the rights;
					// with no record they are treated as a guest and get 0.
					Member mb = Member.GetMember(host,user.getId(),getGroupId());
					//没有会员记录那就是游客.
					if (mb != null)
						{
						if (mb.isAdminMember() || mb.haveAuditMemberRight()) 
							{
							// An admin or auditor gets 0xB | 0x10 = 0x1B.
							right = MEMBERRIGHT_ALL | SUBJECTRIGHT_CREATE;//管理员或具备审核权限
							}
						else if (mb.isNormalMember() && mb.haveReadMemberRight())
							{
							// An ordinary reader gets 1 | 2 = 3, but only when the record being
							// viewed is itself a normal member; an applying or stopped member
							// gives 0.
							if (this.isNormalMember()) right = MEMBERRIGHT_READBRIEF | MEMBERRIGHT_READDETAIL;
							}
						}
					}
				}
			}
		return right;
	}

	/**获取一个会员的对象
	*/
	public static Member GetMember(Host host,long memberId)
	{
		Member m = null;
		// An id of 0 is treated as no member, and null is returned without a lookup.
		if (host != null && host.isAlive() && memberId != 0)
			{
			TObject tobject = host.getObject(Member.OBJECT);
			if (tobject != null) 
				{
				StringHash info = host.getInfo(tobject,memberId);
				if (info != null) 
					{
					m = new Member(info);
					}
				}
			}
		return m;
	}

	/**获取一个用户的会员总数
	*/
	public static int GetMyMemberTotal(Host host,long userId)
	{
		int c = 0;
		if (host != null && host.isAlive() && userId != 0)
			{
			TObject tobject = host.getObject(Member.OBJECT);
			if (tobject != null) 
				{
				Condition condition = new Condition();
				condition.add(Member.FIELD_USER,userId);
				// Counts every Member record of the user, whatever its status.
				c = host.getTotalRecords(tobject,condition);
				}
			}
		return c;
	}

	/**获取我的所的圈子
	*/
	public static Member[] GetMyMembers(Host host,long userId,String order,boolean desc,int skip,int count,boolean isRandom)
	{
		Member[] ms = null;
		if (host != null && host.isAlive() && userId != 0)
			{
			TObject tobject = host.getObject(Member.OBJECT);
			if (tobject != null) 
				{
				Object[] objs = null;
				Condition condition = new Condition();
				condition.add(Member.FIELD_USER,userId);
				// A null order leaves the Condition's ordering unset; skip is applied in both
				// branches, but count only limits the non-random search.
				if (order != null) condition.setOrder(order);
				condition.setDesc(desc);
				condition.setSkip(skip);
				// In random mode the whole result after skip is fetched, and count indices are
				// drawn independently with Random.nextInt, so the same record can be chosen more
				// than once.
				if (isRandom && count > 0)//取全部记录后随机抽取
					{
					objs = host.search(tobject,condition);
					if (objs != null && objs.length > 0)
						{
						int total = objs.length;	
						// When there are no more results than count (for example 3 results and
						// count 5), ms stays null and the block below returns all of them.
						if (total > count)
							{
							ms = new Member[count];	
							Random r = new Random();	
							for (int i = 0;i < count;i++)
								{
								int k = r.nextInt(total);	
								if (k < total)
									{
									StringHash info = (StringHash)objs[k];
									if (info != null) ms[i] = new Member(info);
									}
								}				
							}
						}
					}
				else 
					{
					condition.setCount(count);
					objs = host.search(tobject,condition);
					}			
				// Copies every search result, keeping the positions of the objs array; a null
				// entry leaves a null Member.
				if (ms == null && objs != null && objs.length > 0)
					{
					ms = new Member[objs.length];
					for (int i = 0;i < objs.length;i++)
						{
						StringHash info = (StringHash)objs[i];
						if (info != null) ms[i] = new Member(info);
						}
					}
				}
			}
		return ms;
	}

	/**通过一个会员的对象
	*/
	public static Member GetMember(Host host,long userId,long groupId)
	{
		if (host != null && userId != 0 && groupId != 0)
			{
			// The first matching record is returned; liveness of the host is checked inside
			// GetMembers.
			Member[] ms = GetMembers(host,userId,new long[]{groupId});
			if (ms != null && ms.length > 0) return ms[0];
			} 
		return null;
	}

	public static Member GetMember(Host host,User user,Group group)
	{
		if (user != null && group != null) 
			{
			return GetMember(host,user.getId(),group.getId());
			}
		return null;
	}

	/**批量读取会员对象
	*/
	public static Member[] GetMembers(Host host,User user,Group[] groups)
	{
		Member[] ms = null;
		if (user != null && groups != null && groups.length > 0)
			{
			int len = groups.length;
			long[] gs = new long[len];
			// A null group leaves 0 at its position, which still becomes a member_group='0' clause
			// in the query.
			for (int i = 0;i < len;i++) if (groups[i] != null) gs[i] = groups[i].getId();
			ms = GetMembers(host,user.getId(),gs);
			}
		return ms;
	}

	public static Member[] GetMembers(Host host,long userId,long[] groupIds)
	{
		Member[] ms = null;
		if (host != null && host.isAlive() && userId != 0 && groupIds != null && groupIds.length > 0)
			{
			TObject tobject = host.getObject(Member.OBJECT);
			if (tobject != null) 
				{
				Condition condition = new Condition();
				condition.add(Member.FIELD_USER,userId);
				StringBuilder groupSQL = new StringBuilder();
				boolean or = false;
				for (long gid : groupIds)
					{
					if (or) groupSQL.append(" OR ");
					else or = true;
					// Builds a raw OR clause of the group ids; for ids {3, 7} it yields
					// member_group='3' OR member_group='7'.
					groupSQL.append(Member.FIELD_GROUP).append("='").append(gid).append("'");
					}
				condition.addCommand(groupSQL.toString());
				Object[] objs = host.search(tobject,condition);
				if (objs != null && objs.length > 0)
					{
					int len = objs.length;
					// The array follows the search results, not groupIds, so its length and order
					// need not match the requested ids.
					ms = new Member[len];
					for (int i = 0;i < len;i++)
						{
						StringHash info = (StringHash)objs[i];
						if (info != null) ms[i] = new Member(info);
						}
					}
				}
			}
		return ms;
	}

	/**读该圈子成员
	*/
	public static Member[] GetMembers(Host host,long groupId,String order,boolean desc,int skip,int count)
	{
		if (host != null && groupId != 0)
			{
			TObject tobject = host.getObject(Member.OBJECT);
			if (tobject == null) return null;
			Condition condition = new Condition();
			condition.add(Member.FIELD_GROUP,groupId);
			// The order string is passed on as given, even when null.
			condition.setOrder(order);
			condition.setDesc(desc);
			condition.setSkip(skip);
			condition.setCount(count);
			Member[] ms = null;
			Object[] objs = host.search(tobject,condition);
			if (objs != null && objs.length > 0)
				{
				int len = objs.length;
				ms = new Member[len];
				for (int i = 0;i < len;i++)
					{
					if (objs[i] != null) ms[i] = new Member((StringHash)objs[i]);
					}
				}
			return ms;
		}
		return null;
	}	

	/**读取圈主（实际是管理员）
	*/
	public static Member[] GetMembersIsGroupAdmin(Host host,Group group)
	{
		if (host != null && host.isAlive() && group != null && group.getId() != 0)
			{
			return GetMembersIsGroupAdmin(host,group.getId());
			}
		return null;
	}

	public static Member[] GetMembersIsGroupAdmin(Host host,long groupId)
	{
		if (host != null && host.isAlive() && groupId != 0)
			{
			TObject tobject = host.getObject(Member.OBJECT);
			if (tobject == null) return null;
			Condition condition = new Condition();
			condition.add(Member.FIELD_GROUP,groupId);
			// Restricts the group's members by comparing member_status with STATUS_ADMIN, using
			// the comparison selected by the third argument.
			condition.add(FIELD_STATUS,(long)STATUS_ADMIN,2);
			Member[] ms = null;
			Object[] objs = host.search(tobject,condition);
			if (objs != null && objs.length > 0)
				{
				int length = objs.length;
				ms = new Member[length];
				for (int i = 0;i < length;i++)
					{
					// Entries that are not StringHash leave a null slot at that position.
					if (objs[i] != null && objs[i] instanceof StringHash) 
						{
						ms[i] = new Member((StringHash)objs[i]);
						}
					}
				}
			return ms;
		}
		return null;
	} 

	/***************************************************************
	 * 信息用户集合，重复的用户置为null
	 ****************************************************************/	 
	@Override
	public User[] getInformUsers(Host host)
	{
		// The result is cached in the inherited informUsers field, so it is built once per
		// instance while the host is alive.
		if (informUsers == null && host != null && host.isAlive())
			{
			//会员本人
			User[] ownwes = null;
			User owner = getUser(host);
			if (owner != null)
				{
				ownwes = new User[]{owner};
				}
			//圈子的信息用户
			User[] groupInformUsers = null;
			Group g = getGroup(host);
			if (g != null)
				{
				groupInformUsers = g.getInformUsers(host);
				}

			// Combines the member's own user first, then the group's inform users; only when that
			// gives nothing does the base class list apply.
			informUsers = (User[]) DataUtility.PlusArray(ownwes,groupInformUsers,User.class);					
			if (informUsers == null || informUsers.length <= 0)
				{
				informUsers = super.getInformUsers(host);
				}
			if (informUsers != null)
				{
				// Removes duplicates by id while keeping the first occurrence: for users with ids
				// [5, 7, 5], the last entry is set to null, giving [5, 7, null]. The array length
				// is unchanged, so callers must skip null entries.
				for (int i = informUsers.length - 1;i >= 0;i--)
					{
					for (int j = i - 1;j >= 0;j--)
						{
						if (informUsers[i].getId() == informUsers[j].getId()) 
							{
							informUsers[i] = null;
							break;
							}
						}
					}
				}
			}
		return informUsers;
	}

	@Override
	public String getObjectName()
	{
		return OBJECT;
	}
}
