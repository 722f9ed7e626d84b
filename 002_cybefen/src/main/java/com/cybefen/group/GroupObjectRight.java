/*
 * Holds one access-right row linking a member group to a target object. The target is identified
 * by object group, object name and object id, and the row carries an integer right value. setInfo
 * copies the row's fields into typed members, parsing numbers with DataUtility. The static
 * GetRights and GetRight methods search the GroupObjectRight table by target, and GetRight also
 * matches the member group. The right to act on a row itself comes from the user's role, or from
 * the user's right on the row's target object.
 */
package com.cybefen.group;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public class GroupObjectRight extends ObjectStructure
{
	/**
	 * Table name passed to host.getObject for searches.
	 */
	public	static final String		OBJECT = "GroupObjectRight";
	
	public	static final String		FIELD_ID = "group_object_right_id";
	/**
	 * A member group of 0 stands for everyone, as written by GroupObjectRightOp.checkInfo.
	 */
	public	static final String		FIELD_MEMBER_GROUP = "group_member_group";
	/**
	 * Display name copied from the member group, or "everyone".
	 */
	public	static final String		FIELD_MEMBER_GROUPNAME = "group_member_groupname";
	public	static final String		FIELD_OBJECT_GROUP = "group_object_group";
	public	static final String		FIELD_OBJECT_NAME = "group_object_name";
	public	static final String		FIELD_OBJECT_ID = "group_object_id";
	public	static final String		FIELD_OBJECT_RIGHT = "group_object_right";
	
	long			groupId;
	String			groupName;
	int				objectRight;
	long			objectGroup;
	long			objectId;
	String			objectName;
	
	public GroupObjectRight(StringHash info)
	{
		super(info);
	}

	@Override
	public void setInfo(StringHash info)
	{
		// The parent stores the raw info first, and the typed fields are then refreshed from the
		// same hash; a null info leaves them unchanged.
		super.setInfo(info);
		
		if(info != null)
		{
			setGroupId(DataUtility.StringToLong(info.get(FIELD_MEMBER_GROUP)));
			setGroupName(info.get(FIELD_MEMBER_GROUPNAME));
			setObjectGroup(DataUtility.StringToLong(info.get(FIELD_OBJECT_GROUP)));
			setObjectName(info.get(FIELD_OBJECT_NAME));
			setObjectId(DataUtility.StringToLong(info.get(FIELD_OBJECT_ID)));
			setObjectRight(DataUtility.StringToInt(info.get(FIELD_OBJECT_RIGHT)));
		}
	}
	
	/**
	 * Full right 255 for the right-manager role, 0 for anyone else, including a null user.
	 */
	protected int _getSystemRoleRight(Host host, User user)
	{
		int		right = 0;
		
		if(user != null && user.isRightManagerRole())
		{
			right = 255;
		}
		
		return right;
	}
	
	/**
	 * Access to this row follows the user's right on the target object it describes; users who are
	 * not normal get 0.
	 */
	protected int _getRight(Host host, User user)
	{
		int		right = 0;
		
		if(user != null && user.isNormalUser(host))
			right = UserObjectRight.GetRight(host, user, getObjectGroup(), getObjectName(), getObjectId());
		
		return right;
	}

	public long getGroupId()
	{
		return groupId;
	}

	public void setGroupId(long groupId)
	{
		this.groupId = groupId;
	}
	
	public String getGroupName()
	{
		return groupName;
	}
	
	public void setGroupName(String groupName)
	{
		this.groupName = groupName;
	}
	
	public int getObjectRight()
	{
		return objectRight;
	}

	public void setObjectRight(int objectRight)
	{
		this.objectRight = objectRight;
	}

	public long getObjectGroup()
	{
		return objectGroup;
	}

	public void setObjectGroup(long objectGroup)
	{
		this.objectGroup = objectGroup;
	}

	public long getObjectId()
	{
		return objectId;
	}

	public void setObjectId(long objectId)
	{
		this.objectId = objectId;
	}

	public String getObjectName()
	{
		return objectName;
	}

	public void setObjectName(String objectName)
	{
		this.objectName = objectName;
	}

	/**
	 * Returns every row for the target in search order, or null when nothing matches. A null
	 * search row leaves a null slot at the same index.
	 */
	public static GroupObjectRight[] GetRights(Host host, long objectGroup, String objectName, long objectId)
	{
		GroupObjectRight[]	rights = null;
		
		if(host != null)
		{
			TObject					tobject = host.getObject(OBJECT);
		
			Condition				condition = new Condition();
			condition.add(FIELD_OBJECT_GROUP, objectGroup);
			condition.add(FIELD_OBJECT_NAME, objectName);
			condition.add(FIELD_OBJECT_ID, objectId);
		
			Object[]				obs = host.search(tobject, condition);
		
			if(obs != null && obs.length > 0)
			{
				rights = new GroupObjectRight[obs.length];
			
				for(int i = 0; i < obs.length; i++)
				{
					StringHash		info = (StringHash)obs[i];
					
					if(info != null)
					{
						rights[i] = new GroupObjectRight(info);
					}
				}
			}
		}
		
		return rights;
	}
	
	/**
	 * Returns the first non-null row matching the member group and target, or null when none
	 * matches.
	 */
	public static GroupObjectRight GetRight(Host host, long groupId, long objectGroup, String objectName, long objectId)
	{
		GroupObjectRight	right = null;
		
		if(host != null)
		{
			TObject					tobject = host.getObject(OBJECT);
		
			Condition				condition = new Condition();
			condition.add(FIELD_MEMBER_GROUP, groupId);
			condition.add(FIELD_OBJECT_GROUP, objectGroup);
			condition.add(FIELD_OBJECT_NAME, objectName);
			condition.add(FIELD_OBJECT_ID, objectId);
		
			Object[]				obs = host.search(tobject, condition);
		
			if(obs != null && obs.length > 0)
			{
				for(int i = 0; i < obs.length; i++)
				{
					StringHash		info = (StringHash)obs[i];
					
					if(info != null)
					{
						right = new GroupObjectRight(info);
						break;
					}
				}
			}
		}
		
		return right;
	}
}
