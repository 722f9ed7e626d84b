package com.cybefen.profile;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/**
 * 朋友
 */
public class Friend extends ObjectStructure
{
	// 对象
	public static final String OBJECT 				= "Friend";
	// 对象：数据库表字段
	public static final String FIELD_ID 			= "friend_id";
	public static final String FIELD_CODE 			= "friend_code";
	public static final String FIELD_NAME 			= "friend_name";						// 朋友名
	public static final String FIELD_STATUS 		= "friend_status";						// 状态 0：申请，1：有效，-1：停止
	/**
	 * STATUS_VALID is the only status IsFocus counts. Apply and stop records never make anyone a
	 * follower or a friend.
	 */
	public static final int STATUS_APPLY 			= 0;
	public static final int STATUS_VALID 			= 1;
	public static final int STATUS_STOP 			= -1;
	public static final String FIELD_TAG 			= "friend_tag";							// 标签
	public static final String FIELD_COLOR 			= "friend_color";						// 颜色
	public static final String FIELD_OWNER 			= "friend_owner";						// 所有者
	public static final String FIELD_OWNERNAME 		= "friend_ownername";					// 所有者名
	public static final String FIELD_OTHER 			= "friend_other";						// 另一个人
	public static final String FIELD_REMARK	 		= "friend_remark";						// 备注

	int status;
	String tag;
	String color;
	long ownerId;
	User owner;
	String ownerName;
	long otherId;
	User other;
	String remark;

	/**
	 * 构造方法
	 * 
	 * @param info	Friend对象内容
	 */
	public Friend(StringHash info)
	{
		super(info);
	}
	///////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 设置Friend对象内容
	 * 
	 * @param info	对象内容
	 */
	@Override
	public void setInfo(StringHash info)
	{
		super.setInfo(info);
		if (info != null)
		{
			// 由子类继承
			setStatus(			DataUtility.StringToInt(	info.get(		FIELD_STATUS)));
			setTag(				info.get(		FIELD_TAG));
			setColor(			info.get(		FIELD_COLOR));
			setOwnerId(		DataUtility.StringToLong(	info.get(		FIELD_OWNER)));
			setOwnerName(		info.get(		FIELD_OWNERNAME));
			setOtherId(		DataUtility.StringToLong(	info.get(		FIELD_OTHER)));
			setRemark(			info.get(		FIELD_REMARK));
		}
	}
	/**
	 * 获得Friend对象内容
	 * 
	 * @return	Friend对象内容
	 */
	@Override
	public StringHash getInfo()
	{
		StringHash info = super.getInfo();
		if (info != null){
			// 由子类继承
			info.put(		FIELD_STATUS,			this.getStatus());
			info.put(		FIELD_TAG,				this.getTag());
			info.put(		FIELD_COLOR,			this.getColor());
			info.put(		FIELD_OWNER,			this.getOwnerId());
			info.put(		FIELD_OWNERNAME,		this.getOwnerName());
			info.put(		FIELD_OTHER,			this.getOtherId());
			info.put(		FIELD_REMARK,			this.getRemark());
		}
		return info;
	}
	///////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 获得权限
	 * 
	 * @param host	远程主机接口
	 * @param user	用户对象
	 * @return	权限
	 */
	protected int _getRight(Host host, User user)
	{
		int right = 0;
		if ((user != null) && (user.isNormalUser(host)))
		{
			// Every normal user starts with 35 (0x23 = 1|2|32). The owner adds 0x18, giving 59,
			// and the other party adds 0x88, giving 171. Users not signed in or not normal get 0.
			right = 35;//关注收藏权限
			// If owner and other hold the same id, only the owner branch applies.
			if (user.getId() == this.getOwnerId()){
				// 所有者追加的权限
				right |= 0x18;
			}else if (user.getId() == this.getOtherId()){
				// 被关注者追加的权限
				right |= 0x88;
			}
		}
		return right;
	}
	///////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 获取 状态0，1，-1
	 * 
	 * @return the status
	 * @uml.property  name="status"
	 */
	public int getStatus()
	{
		return this.status;
	}

	/**
	 * 设置 状态0，1，-1
	 * 
	 * @param status  the status to set
	 * @uml.property  name="status"
	 */
	public void setStatus(int status)
	{
		this.status = status;
	}
	public boolean isStopStatus()
	{
		if (this.getStatus() == STATUS_STOP)
			return true;
		return false;
	}
	public boolean isApplyStatus()
	{
		if (this.getStatus() == STATUS_APPLY)
			return true;
		return false;
	}
	public boolean isValidStatus()
	{
		if (this.getStatus() == STATUS_VALID)
			return true;
		return false;
	}
	/**
	 * 获取 标签
	 * 
	 * @return the tag
	 * @uml.property  name="tag"
	 */
	public String getTag()
	{
		return this.tag;
	}

	/**
	 * 设置 标签
	 * 
	 * @param tag  the tag to set
	 * @uml.property  name="tag"
	 */
	public void setTag(String tag)
	{
		this.tag = tag;
	}

	/**
	 * 获取 所有者
	 * 
	 * @return the ownerId
	 * @uml.property  name="ownerId"
	 */
	public long getOwnerId()
	{
		return this.ownerId;
	}

	/**
	 * 设置 所有者
	 * 
	 * @param ownerId  the ownerId to set
	 * @uml.property  name="ownerId"
	 */
	public void setOwnerId(long ownerId)
	{
		this.ownerId = ownerId;
	}
	/**
	 * 获取 所有者
	 * 
	 * @param host	主机接口
	 * @return the owner
	 * @uml.property  name="owner"
	 */
	public User getOwner(Host host)
	{
		// 当所有者为空时获得该用户对象
		if (this.owner == null)
			this.owner = User.GetUser(host, this.getOwnerId());
		// A null lookup result is not cached, so GetUser runs again on the next call.
		return this.owner;
	}
	
	public String getOwnerName()
	{
		return ownerName;
	}
	
	/**
	 * 设置 所有者名
	 * 
	 * @param ownerName  the ownerName to set
	 * @uml.property  name="ownerName"
	 */
	public void setOwnerName(String ownerName)
	{
		this.ownerName = ownerName;
	}
	
	/**
	 * 获取 另一个人
	 * 
	 * @return the otherId
	 * @uml.property  name="otherId"
	 */
	public long getOtherId()
	{
		return this.otherId;
	}

	/**
	 * 设置 另一个人
	 * 
	 * @param otherId  the otherId to set
	 * @uml.property  name="otherId"
	 */
	public void setOtherId(long otherId)
	{
		this.otherId = otherId;
	}
	/**
	 * 获取 另一个人
	 * 
	 * @param host	主机接口
	 * @return the other
	 * @uml.property  name="other"
	 */
	public User getOther(Host host)
	{
		// 当另一个人为空时获得该用户对象
		if (this.other == null)
			this.other = User.GetUser(host, this.getOtherId());
		// A null lookup result is not cached, so GetUser runs again on the next call.
		return this.other;
	}

	/**
	 * 获取 颜色
	 * 
	 * @return the color
	 * @uml.property  name="color"
	 */
	public String getColor()
	{
		return this.color;
	}

	/**
	 * 设置 颜色
	 * 
	 * @param color  the color to set
	 * @uml.property  name="color"
	 */
	public void setColor(String color)
	{
		this.color = color;
	}

	/**
	 * 获取 备注
	 * 
	 * @return the remark
	 * @uml.property  name="remark"
	 */
	public String getRemark()
	{
		return this.remark;
	}

	/**
	 * 设置 备注
	 * 
	 * @param remark  the remark to set
	 * @uml.property  name="remark"
	 */
	public void setRemark(String remark)
	{
		this.remark = remark;
	}
	///////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 是否为登录用户本身关注
	 * 
	 * @param host	主机接口
	 * @param user	用户对象，为空时取主机的登录用户
	 * @return	用户是否为另一个人
	 */
	public boolean isFocusOther(Host host, User user){
		boolean focus = false;
		// A null user falls back to the host's signed-in user only when the host is alive.
		// Otherwise the result stays false.
		if ((user == null) && (host != null) && (host.isAlive()))
			user = host.getUser();
		if ((user != null) && (user.getId() == this.getOtherId()))
			focus = true;
		return focus;
	}
	
	public static boolean IsFocus(Host host,User user1,User user2){
		if((host == null) || (user1 == null) || (user2 == null))
			return false;
		
		boolean focus = false;
		// Both users must be normal users; if either is not, the result is false and no query is
		// made.
		if ((user1 != null) && (user1.isNormalUser(host))){
			if ((user2 != null) && (user2.isNormalUser(host))){
				focus = IsFocus(host, user1.getId(), user2.getId());
			}
		}
		return focus;
	}
	
	public static boolean IsFocus(Host host,long id1,long id2){
		// Zero ids return false without a query.
		if((host == null) || (id1 == 0) || (id2 == 0))
			return false;
		TObject object = host.getObject(OBJECT);
		if(object == null)
			return false;
		
		// 查询所有者为 id2、另一个人为 id1 的有效记录
		Condition condition = new Condition();
		// Argument order matters. For example, IsFocus(host, 7, 9) looks for owner 9, other 7,
		// status 1.
		condition.add(Friend.FIELD_OWNER, id2);
		condition.add(Friend.FIELD_OTHER, id1);
		condition.add(Friend.FIELD_STATUS, Friend.STATUS_VALID);
		// Only existence matters, so a single row is enough.
		condition.setCount(1);
		int total = host.getTotalRecords(object, condition);
		if (total > 0)
			return true;
		
		return false;
	}
	
	public static boolean IsFriend(Host host,User user1,User user2){
		if((host == null) || (user1 == null) || (user2 == null))
			return false;
		
		boolean friend = false;
		// Same rule as the User overload of IsFocus: both users must be normal users.
		if ((user1 != null) && (user1.isNormalUser(host))){
			if ((user2 != null) && (user2.isNormalUser(host))){
				friend = IsFriend(host, user1.getId(), user2.getId());
			}
		}
		return friend;
	}
	
	public static boolean IsFriend(Host host,long id1,long id2){
		// Needs one valid record in each direction, so this costs two queries. IsFriend(a, b)
		// always equals IsFriend(b, a).
		if((host == null) || (id1 == 0) || (id2 == 0))
			return false;
		
		// 双向关注即为朋友
		if(IsFocus(host, id1, id2) && IsFocus(host, id2, id1))
			return true;
		
		return false;
	}
	///////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 对应的数据库对象
	 * 
	 * @return	该对象对应的数据库对象
	 */
	public String getObjectName()
	{
		return OBJECT;
	}
}
