/*
 * Base operation for records that belong to a group. It works out the group id lazily: first from
 * the subclass's group field in the request parameters, then from "group_id", then from the object
 * info. It caches the Group it loads, and the current user's Member. Searches are limited to that
 * group through getCondition. New records get the group id through getInitInfo and checkInfo.
 * Subclasses name the group column through getGroupField. setGroupId clears the cached group so
 * that the next getGroup call reloads it. setGroupPath creates a data directory for each group and
 * records its path.
 */
package com.cybefen.group;

import java.io.File;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.LocaleManager;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.TekInfoProperties;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public abstract class GroupObjectOp extends ObjectOp
{
	/**
	 * Zero means "not yet resolved": getGroupId keeps retrying its lookups until it finds a
	 * non-zero id, then keeps that id.
	 */
	long		groupId;
	/**
	 * Cached group, filled by getGroup or as a side effect of getMember.
	 */
	Group		group;
	Member		member;
	
	public GroupObjectOp(Host host)
	{
		super(host);
	}

	public GroupObjectOp(String tokenCode, String clientIp, MessageListener listener)
	{
		super(tokenCode, clientIp, listener);
	}

	public GroupObjectOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener)
	{
		super(tokenCode, clientIp, parameters, listener);
	}
	
	@Override
	public StringHash getInitInfo()
	{
		StringHash	info = super.getInitInfo();
		
		if(info != null)
		{
			String		fieldName = getGroupField();
			
			if(fieldName != null && !fieldName.isEmpty())
			{
				// Puts the resolved group id into the defaults, so a new record starts out in this
				// operation's group.
				info.put(fieldName, getGroupId());
			}
		}
		
		return info;
	}
	
	public Group getGroup()
	{
		if(group == null)
		{
			Host host = getHost();
			
			// A dead or missing host leaves the cache null, and a failed lookup is tried again on
			// the next call.
			if(host != null && host.isAlive())
			{
				group = Group.GetGroup(host, getGroupId());
			}
		}
		
		return group;
	}
	
	@Override
	protected Condition getCondition(TObject tobject, StringHash para)
	{
		Condition	condition = super.getCondition(tobject, para);
		String		groupField = getGroupField();
		
		// Only when the subclass names a group field and a group resolves is the search narrowed
		// to rows whose field equals that group's id. Otherwise the parent's condition is returned
		// as is, and it may be null.
		if(groupField != null)
		{
			Group		group = getGroup();
			
			if(group != null)
			{
				if(condition == null)
					condition = new Condition();
		
				condition.add(groupField, group.getId());
			}
		}
		
		return condition;
	}
	
	public abstract String getGroupField();
	
	public Member getMember()
	{
		if(member == null)
		{
			Host	host = getHost();
			
			if(host != null && host.isAlive())
			{
				User		user = host.getUser();
				
				// Only normal users are looked up as members; for anyone else null is returned,
				// and the lookup runs again on each call.
				if(user != null && user.isNormalUser(host))
				{
					member = getMember(user);
					
					// Reuses the member's own group to fill the group cache when no group has been
					// loaded yet.
					if(member != null && group == null)
					{
						group = member.getGroup(host);
					}
				}
			}
		}
		
		return member;
	}
	
	public Member getMember(User user)
	{
		Group group = getGroup();
		
		if(group != null)
		{
			return Member.GetMember(getHost(), user, getGroup());
		}
		else
		{
			return null;
		}
	}
	
	public Member getMember(long userId)
	{
		Group group = getGroup();
		
		if(group != null)
		{
			return Member.GetMember(getHost(), userId, group.getId());
		}
		else
		{
			return null;
		}
	}
	
	@Override
	protected StringHash checkInfo(StringHash originInfo, StringHash checkInfo, boolean isAdd)
	{
		if(checkInfo == null)
			return null;
		
		Group		group = null;
		
		// A group id in the submitted info takes precedence over the operation's own group.
		String		sgid = checkInfo.get(getGroupField());
		if(sgid != null)
		{
			long		gid = DataUtility.StringToLong(sgid);
		
			group = Group.GetGroup(getHost(), gid);
		}
			
		// On add, a missing or unknown id falls back to this operation's group, and the resolved
		// id is written back. For example, submitting 42 for an existing group stores 42; leaving
		// the field out stores getGroup()'s id. Without any group, the add is rejected.
		if(isAdd)
		{
			if(group == null)
				group = getGroup();
				
			if(group != null)
			{
				checkInfo.put(getGroupField(), group.getId());
			
				return super.checkInfo(originInfo, checkInfo, isAdd);
			}
			else
			{
				// message: the group does not exist
				LocaleManager		lm = getLocaleManager();
				MessageListener		listener = getListener();
				
				if(lm != null && listener != null)
				{
					listener.appendln(lm.getObjectString("Group", "message.group.noexist"));
				}
					
				return null;
			}
		}
		else if(sgid != null && group == null)
		{
			// message: the group does not exist
			LocaleManager		lm = getLocaleManager();
			MessageListener		listener = getListener();

			if(lm != null && listener != null)
			{
				listener.appendln(lm.getObjectString("Group", "message.group.noexist"));
			}
			
			return null;
		}
		else
		{
			return super.checkInfo(originInfo, checkInfo, isAdd);
		}
	}
	
	public void setGroupId(long groupId)
	{
		this.groupId = groupId;
		group = null;		// group cache has to be nullified
	}
	
	public long getGroupId()
	{
		// fall back from the group field parameter to "group_id", then to the object info
		if(groupId == 0)
		{
			groupId = DataUtility.StringToLong(getParameterValue(getGroupField()));
		
			if(groupId == 0)
			{
				groupId = DataUtility.StringToLong(getParameterValue("group_id"));
			
				if(groupId == 0)
				{
					StringHash	info = getObjectInfo();
					String		groupField = getGroupField();
				
					if(info != null && groupField != null)
						groupId = DataUtility.StringToLong(info.get(groupField));
				}
			}
		}
		
		return groupId;
	}
	
	public String getGroupPath()
	{
		String		path = null;
		
		StringHash	info = getObjectInfo();
		
		if(info != null)
		{
			path = info.get("group_path");
		}
		
		return path;
	}
	
	/**
	 * Returns the stored path when the object info has one. Otherwise it builds
	 * datapath/groupCode, creating the directory if needed, and saves the absolute path as
	 * "group_path". It returns null when a regular file sits at that location or the directory
	 * cannot be created.
	 */
	public String setGroupPath()
	{
		String		path = getGroupPath();
		
		if(path == null)
		{
			Host		host = getHost();
			
			if(host != null && host.isAlive())
			{
				TekInfoProperties	tp = host.getTekInfoProperties();
				
				if(tp != null && tp.isValid())
				{
					String		datapath = tp.get("tekinfo.path.data", "path");
					
					// Falls back to the filesystem root when the data path property is not set.
					if(datapath == null)
						datapath = "/";
						
					Group		group = getGroup();
					
					if(group != null)
					{
						File		file = new File(datapath, group.getCode());
						
						if(!file.isFile())
						{
							if(file.isDirectory() || file.mkdirs())
							{
								path = file.getAbsolutePath();
								
								StringHash	info = new StringHash();
								
								info.put("group_path", path);
								
								// Saves the path on the record whose id is the group's id.
								host.setInfo(getObject(), group.getId(), info);
							}
						}
					}
				}
			}
		}
		
		return path;
	}
}
