/*
 * Base record for objects owned by a group. It lazily loads and caches the owning Group and that
 * group's administrators. It adds those administrators to the users informed about the record.
 * Access rights come from UserObjectRight, keyed by group id, object name and record id.
 */
package com.cybefen.group;

import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public abstract class GroupObjectStructure extends ObjectStructure
{
	long			groupId;
	Group			group;
	/**
	 * Cached after the first successful load; setGroupId does not clear it.
	 */
	User[]			admins;
	
	public GroupObjectStructure(StringHash info)
	{
		super(info);
	}
	
	protected int _getRight(Host host, User user)
	{
		return UserObjectRight.GetRight(host, user, getGroupId(), getObjectName(), getId());
	}

	public long getGroupId()
	{
		return groupId;
	}

	public void setGroupId(long groupId)
	{
		this.groupId = groupId;
		
		this.group = null;		// must be nullified to reset group cache
	}
	
	public Group getGroup(Host host)
	{
		// Loads the group from the "Group" table by groupId; if the lookup fails, the cache stays
		// null and is tried again next call.
		if(this.group == null && host != null)
		{
			TObject		tobject = host.getObject("Group");
		
			if(tobject != null)
			{
				StringHash	info = host.getInfo(tobject, getGroupId());
		
				if(info != null)
				{
					group = new Group(info);
				}
			}
		}
		
		return group;
	}
	
	public User[] getAdministrators(Host host)
	{
		if(admins == null && host != null && host.isAlive())
		{
			Group		group = getGroup(host);
			
			if(group != null)
			{
				admins = group.getAdministrators(host);
			}
		}
		
		return admins;
	}
	
	@Override
	public User[] getInformUsers(Host host)
	{
		if(informUsers == null)
		{
			User[]		users = super.getInformUsers(host);
			User[]		admins = getAdministrators(host);

			// Joins the parent's inform users with the group administrators into one array,
			// computed once and then reused.
			informUsers = (User[])DataUtility.PlusArray(users, admins, User.class);
		}
		
		return informUsers;
	}
}
