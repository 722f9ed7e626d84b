package com.cybefen.profile;

import net.tekinfo.object.ObjectStructure;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/**
 * 互动
 */
public class Interaction extends ObjectStructure
{
	// 对象
	public static final String OBJECT 				= "Interaction";
	// 对象：数据库表字段
	public static final String FIELD_ID 			= "interaction_id";
	public static final String FIELD_CODE 			= "interaction_code";
	public static final String FIELD_NAME 			= "interaction_name";						// 内容 点赞 评论
	public static final String FIELD_URL 		= "interaction_url";					// 地址
	public static final String FIELD_LINKNAME 			= "interaction_linkName";						// 点赞项目的名字
	public static final String FIELD_LINKID 			= "interaction_linkId";						// 点赞项目的ID
	public static final String FIELD_STATUS 		= "interaction_status";						// 状态 0：朋友（可见），1：公开（可见），-1：私有
	public static final int STATUS_FRIEND 			= 0;
	public static final int STATUS_PUBLIC 			= 1;
	public static final int STATUS_PRIVATE 			= -1;
	public static final String FIELD_TAG 			= "interaction_tag";							// 标签
	public static final String FIELD_COLOR 			= "interaction_color";						// 颜色
	public static final String FIELD_OWNER 			= "interaction_owner";						// 所有者
	public static final String FIELD_REMARK	 		= "interaction_remark";						// 备注

	int status;
	String tag;
	String color;
	long ownerId;
	User owner;
	String url;
	String linkName;
	long linkId;
	String remark;

	/**
	 * 构造方法
	 * 
	 * @param info	Interaction对象内容
	 */
	public Interaction(StringHash info)
	{
		super(info);
	}
	///////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 设置Interaction对象内容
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
			setLinkName(			info.get(		FIELD_LINKNAME));
			// linkId and linkName are copied as given, with no check against the item they name.
			setLinkId(		DataUtility.StringToLong(	info.get(		FIELD_LINKID)));
			setUrl(			info.get(		FIELD_URL));
			setRemark(			info.get(		FIELD_REMARK));
		}
	}
	/**
	 * 获得Interaction对象内容
	 * 
	 * @return	Interaction对象内容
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
			info.put(		FIELD_LINKNAME,			this.getLinkName());
			info.put(		FIELD_LINKID,			this.getLinkId());
			// getInfo writes back every key setInfo reads, so a new field has to be added to both
			// methods.
			info.put(		FIELD_URL,		this.getUrl());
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
		// The owner gets 255. Other normal users get 35 (0x23 = 1|2|32) on a public interaction.
		// On a friend-status interaction, the viewer must hold a valid Friend record with
		// themselves as owner and this owner as other, following Friend.IsFocus argument order.
		// Private (-1) and any other status give 0.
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
					right = 35;
				else if (this.isFriend())
				{
					// 所有者的朋友可以访问
					if (Friend.IsFocus(host, this.getOwnerId(), user.getId()))
						right = 35;
				}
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
	/**
	 * A private interaction grants rights only to its owner under _getRight.
	 */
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
		// A null lookup result is not cached, so GetUser runs again on each call until the user is
		// found.
		return this.owner;
	}
	///////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 获取 地址
	 * 
	 * @return the url
	 * @uml.property  name="url"
	 */
	public String getUrl()
	{
		return this.url;
	}

	/**
	 * 设置 地址
	 * 
	 * @param url  the url to set
	 * @uml.property  name="url"
	 */
	public void setUrl(String url)
	{
		this.url = url;
	}
	/////////////////////////////////////////////////////////////////////////////////////////
	public String getLinkName()
	{
		return this.linkName;
	}

	/**
	 * 设置 点赞项目的名字
	 * 
	 * @param linkName  the linkName to set
	 * @uml.property  name="linkName"
	 */
	public void setLinkName(String linkName)
	{
		this.linkName = linkName;
	}
	/**
	 * 获取 点赞项目的ID
	 * 
	 * @return the linkId
	 * @uml.property  name="linkId"
	 */
	public long getLinkId()
	{
		return this.linkId;
	}

	/**
	 * 设置 点赞项目的ID
	 * 
	 * @param linkId  the linkId to set
	 * @uml.property  name="linkId"
	 */
	public void setLinkId(long linkId)
	{
		this.linkId = linkId;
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
	 * 对应的数据库对象
	 * 
	 * @return	该对象对应的数据库对象
	 */
	public String getObjectName()
	{
		return OBJECT;
	}
}
