package com.cybefen.profile;

import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/**
 * 收藏夹
 */
public class FavoriteSet extends ObjectStructure
{
	// 对象
	public static final String OBJECT 				= "FavoriteSet";
	// 对象：数据库表字段
	public static final String FIELD_ID 			= "favorite_set_id";
	public static final String FIELD_CODE			= "favorite_set_code";
	public static final String FIELD_NAME 			= "favorite_set_name";					// 收藏夹名称
	public static final String FIELD_COLOR 			= "favorite_set_color";					// 颜色
	public static final String FIELD_TAG			= "favorite_set_tag";					// 标签
	public static final String FIELD_STATUS			= "favorite_set_status";					// 状态
	public static final int STATUS_PRIVATE 			= -1;	// 私有（可见）
	public static final int STATUS_FRIEND			= 0;	// 好友（可见）
	public static final int STATUS_FOCUS			= 1;	// 关注（可见）
	public static final int STATUS_PUBLIC			= 2;	// 公开（可见）
	public static final String FIELD_OWNER 			= "favorite_set_owner";					// 所有者
	public static final String FIELD_REMARK 		= "favorite_set_remark";				// 备注

	private String color;
	private String tag;
	private int status;
	private String remark;
	// 所有者
	private long ownerId;
	private User owner;
	
	/**
	 * 构造方法
	 * 
	 * @param info	FavoriteSet对象内容
	 */
	public FavoriteSet(StringHash info)
	{
		super(info);
	}
	///////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 设置FavoriteSet对象内容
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
			setColor(			info.get(		FIELD_COLOR));
			setTag(				info.get(		FIELD_TAG));
			setStatus(		DataUtility.StringToInt(	info.get(		FIELD_STATUS)));
			setOwnerId(		DataUtility.StringToLong(	info.get(		FIELD_OWNER)));
			setRemark(			info.get(		FIELD_REMARK));
		}
	}
	/**
	 * 获得FavoriteSet对象内容
	 * 
	 * @return	FavoriteSet对象内容
	 */
	@Override
	public StringHash getInfo()
	{
		StringHash info = super.getInfo();
		if (info != null)
		{
			// 由子类继承
			info.put(		FIELD_COLOR,			this.getColor());
			info.put(		FIELD_TAG,				this.getTag());
			info.put(		FIELD_STATUS,			this.getStatus());
			info.put(		FIELD_OWNER,			this.getOwnerId());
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
			// 所有者自己拥有所有权限
			if (user.getId() == this.getOwnerId())
				right = 255;
			else
			{
				if (this.isPublic())
					// 公开给所有用户
					right = 34;
				else if (this.isFriend())
				{
					// 所有者的朋友可以访问
					if (Friend.IsFriend(host, this.getOwnerId(), user.getId()))
						right = 34;
				}
				else if (this.isFocus())
				{
					// 所有者关注的用户可访问
					if (Friend.IsFocus(host, this.getOwnerId(), user.getId()))
						right = 34;
				}
			}
		}
		return right;
	}
	///////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 获取 收藏夹状态
	 * 
	 * @return the status
	 * @uml.property  name="status"
	 */
	public int getStatus()
	{
		return this.status;
	}

	/**
	 * 设置 收藏夹状态
	 * 
	 * @param status  the status to set
	 * @uml.property  name="status"
	 */
	public void setStatus(int status)
	{
		this.status = status;
	}
	public boolean isPrivate()
	{
		if (this.getStatus() == STATUS_PRIVATE)
			return true;
		return false;
	}
	public boolean isFriend()
	{
		if (this.getStatus() == STATUS_FRIEND)
			return true;
		return false;
	}
	
	public boolean isFocus()
	{
		if (this.getStatus() == STATUS_FOCUS)
			return true;
		return false;
	}
	
	public boolean isPublic()
	{
		if (this.getStatus() == STATUS_PUBLIC)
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
	 * 获取 所有者ID
	 * 
	 * @return the ownerId
	 * @uml.property  name="ownerId"
	 */
	public long getOwnerId()
	{
		return this.ownerId;
	}

	/**
	 * 设置 所有者ID
	 * 
	 * @param ownerId  the ownerId to set
	 * @uml.property  name="ownerId"
	 */
	public void setOwnerId(long ownerId)
	{
		this.ownerId = ownerId;
		this.owner = null;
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
		return this.owner;
	}
	///////////////////////////////////////////////////////////////////////////////////////////////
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
	 * 对应的数据库对象
	 * 
	 * @return	该对象对应的数据库对象
	 */
	public String getObjectName()
	{
		return OBJECT;
	}
	///////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 获得FavoriteSet对象
	 * 
	 * @param host	主机接口
	 * @param id	收藏夹对象ID
	 * @return	FavoriteSet对象
	 */
	public static FavoriteSet GetFavoriteSet(Host host, long id)
	{
		if ((host == null) || (id == 0))
			return null;
		TObject obj = host.getObject(OBJECT);
		if (obj == null)
			return null;
		FavoriteSet object = null;
		StringHash info = host.getInfo(obj, id);
		if (info != null)
			// 根据实际需求生成对象
			object = new FavoriteSet(info);
		return object;
	}
	///////////////////////////////////////////////////////////////////////////////////////////////
}
