/*
 * Operation for GroupObjectRight rows. Before the parent's validation runs, checkInfo normalizes
 * the submitted row. It labels member group 0 as "everyone", copies a real group's name, and fills
 * a missing object group from "group_id". Rights for the operation are 255 for right managers;
 * otherwise they are the right on the target object named in the request parameters.
 */
package com.cybefen.group;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public class GroupObjectRightOp extends ObjectOp
{	
	public GroupObjectRightOp(Host host)
	{
		super(host);
	}
	
	public GroupObjectRightOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener)
	{
		super(tokenCode, clientIp, parameters, listener);
	}

	protected int _getSystemRoleRight()
	{
		int		right = 0;
		User	user = getUser();
		
		if(user != null && user.isRightManagerRole())
		{
			right = 255;
		}
		
		return right;
	}
	
	protected int _getRight()
	{
		int			right = 0;
		StringHash	info = getParameters();
		
		if(info != null)
		{
			// Reads the target object's group, name and id from the request parameters and asks
			// UserObjectRight for the right, passing a null user.
			right = UserObjectRight.GetRight(getHost(), null, DataUtility.StringToLong(info.get(GroupObjectRight.FIELD_OBJECT_GROUP)), info.get(GroupObjectRight.FIELD_OBJECT_NAME), DataUtility.StringToLong(info.get(GroupObjectRight.FIELD_OBJECT_ID)));
		}
		
		return right;
	}
	
	@Override
	public String getObjectName()
	{
		return GroupObjectRight.OBJECT;
	}

	/**
	 * Wraps a row hash as a GroupObjectRight, so callers get typed access to its fields.
	 */
	public ObjectStructure getStructure(StringHash info)
	{
		if(info != null)
		{
			return new GroupObjectRight(info);
		}
		else
		{
			return null;
		}
	}

	@Override
	protected StringHash checkInfo(StringHash originInfo, StringHash checkInfo, boolean isAdd)
	{
		StringHash	newinfo = null;
		
		if(checkInfo != null)
		{
			long						memberGroup = DataUtility.StringToLong(checkInfo.get(GroupObjectRight.FIELD_MEMBER_GROUP));
			
			// Group 0 is stored explicitly as "0" with the label "everyone", so the row applies to
			// all users.
			if(memberGroup == 0)
			{
				checkInfo.put(GroupObjectRight.FIELD_MEMBER_GROUP, "0");
				checkInfo.put(GroupObjectRight.FIELD_MEMBER_GROUPNAME, "everyone");
			}
			else
			{
				Group		group = Group.GetGroup(getHost(), memberGroup);
				
				// An unknown group id keeps whatever group name was submitted.
				if(group != null)
				{
					checkInfo.put(GroupObjectRight.FIELD_MEMBER_GROUPNAME, group.getName());
				}
			}
			
			String						objectGroup = checkInfo.get(GroupObjectRight.FIELD_OBJECT_GROUP);
			
			// The literal text "null" counts as missing, along with null and the empty string.
			if(objectGroup == null || objectGroup.isEmpty() || objectGroup.equalsIgnoreCase("null"))
			{
				// fall back to the "group_id" value
				long						groupid = DataUtility.StringToLong(checkInfo.get("group_id"));
				
				// For example, group_id "7" makes the object group 7.
				checkInfo.put(GroupObjectRight.FIELD_OBJECT_GROUP, groupid);
			}
			
			newinfo = super.checkInfo(originInfo, checkInfo, isAdd);
		}
		
		return newinfo;
	}
}
