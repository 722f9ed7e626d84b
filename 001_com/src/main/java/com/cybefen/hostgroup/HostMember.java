/*
 * Holds one host-member record as typed fields and converts it to and from the framework's
 * StringHash form. setInfo lets the base class take its own fields first, then parses the right,
 * group, user, creator and latest values. getInfo writes the same five values back onto the base
 * class's hash. Group, user and creator are fetched lazily from the Host by id and cached, and
 * each id setter drops its cached object so the next getter reloads it. GetHostMember reads one
 * record by id through the host's registered object type.
 */
package com.cybefen.hostgroup;

import com.cybefen.group.Group;

import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public final class HostMember extends ObjectStructure
{
 /**  The name of the Object  */
  public static final String OBJECT = "HostMember";
  /**  Field Constants */
  public static final String FIELD_ID = "host_member_id";
  public static final String FIELD_CODE = "host_member_code";
  public static final String FIELD_NAME = "host_member_name";
  public static final String FIELD_RIGHT = "host_member_right";
  public static final String FIELD_GROUP = "host_member_group";
  public static final String FIELD_USER = "host_member_user";
  public static final String FIELD_CREATOR = "host_member_creator";
  public static final String FIELD_LATEST = "host_member_latest";

  private int right;
  private long groupId;
  /**
   * Cache for getGroup, cleared whenever setGroupId is called; user and creator below follow the
   * same pattern with their own ids.
   */
  private Group group;
  private long userId;
  private User user ;
  private long creatorId;
  private User creator ;
  private long latest;

  public HostMember(){ }

  public HostMember(StringHash info)
  {
      super(info);
  }

  public void setInfo(StringHash info)
  {
    super.setInfo(info);
    // The base class is handed the hash even when it is null; only this class's own fields are
    // skipped in that case.
    if( info==null ) return ;

    setRight( DataUtility.StringToInt( info.get(FIELD_RIGHT) ) );
    setGroupId( DataUtility.StringToLong( info.get(FIELD_GROUP) ) );
    setUserId( DataUtility.StringToLong( info.get(FIELD_USER) ) );
    setCreatorId( DataUtility.StringToLong( info.get(FIELD_CREATOR) ) );
    setLatest( DataUtility.StringToLong( info.get(FIELD_LATEST) ) );
  }

  public StringHash getInfo()
  {
      // Builds on the base class's hash; if that hash is null, null is returned and nothing is
      // added.
      StringHash info = super.getInfo();
      if( info != null )
      {
          info.put(FIELD_RIGHT,getRight());
          info.put(FIELD_GROUP,getGroupId());
          info.put(FIELD_USER,getUserId());
          info.put(FIELD_CREATOR,getCreatorId());
          info.put(FIELD_LATEST,getLatest());
      }
      return info;
  }

  protected int _getRight(Host host, User user)
  {
      // Starts from 35 for every caller. A normal user also gets 4, 0xff and 0x58 ORed in, and
      // since 0xff already holds every bit of 35, 4 and 0x58, that result is 255. A null user or
      // any other user gets 35.
      int right = 0;
      right |= 35;
      if (user == null) return right;

      // normal users get the extended rights
      if (user.isNormalUser(host) == true)
      {
          right |= 4;
          right |= 0xff;
          right |= 0x58;
      }

      return right;
  }

  public void setRight(int right)
  {
      this.right = right;
  }

  public int getRight()
  {
      return right;
  }

  public void setGroupId(long groupId)
  {
      this.groupId = groupId;
      // Clears the cached Group so that getGroup looks up the new id instead of returning the old
      // object.
      group = null;
  }

  public long getGroupId()
  {
    return groupId;
  }

  public Group getGroup(Host host)
  {
    // The lookup runs once per id; if it returns null, the cache stays empty and the lookup is
    // repeated on the next call.
    if( group==null )
      group = Group.GetGroup(host,getGroupId());

    return group;
  }

  public void setUserId(long userId)
  {
      this.userId = userId;
      user = null;
  }

  public long getUserId()
  {
        return userId;
  }

  public User getUser(Host host)
  {
        if( user==null )
          user= User.GetUser(host,getUserId());

        return user;
   }

  public void setCreatorId(long creatorId)
  {
        this.creatorId = creatorId;
        creator = null;
   }

  public long getCreatorId()
  {
        return creatorId;
   }

   public User getCreator(Host host)
   {
        if( creator==null )
          creator = User.GetUser(host,getCreatorId());

        return creator;
   }

  public void setLatest(long latest)
  {
        this.latest = latest;
   }

  public long getLatest()
  {
      return latest;
  }

   public String getObjectName()
   {
      return OBJECT;
   }

    public static HostMember GetHostMember(Host host,long hostmemberId)
    {
        // A zero id is treated as no record, so no lookup is made.
        if( host==null || hostmemberId==0 ) return null;
            HostMember hostmember = null;
            // If the host has no object type registered under OBJECT, nothing is read and null is
            // returned.
            TObject tobject = host.getObject(OBJECT);
            if( tobject!=null )
            {
                 StringHash info = host.getInfo(tobject,hostmemberId);
                 if( info!=null ) hostmember = new HostMember(info);
            }
        return hostmember;
    }
}
