/*
 * Decides what a user may do with a Contact and shapes how its fields are shown. _getRight builds
 * a bit mask. Bit 1 is set when the linked object name is valid. Bit 4 is set when a normal user
 * may create, which depends on whether a link id is given, whether the linked object exists, and
 * whether an owner is set, all checked against comma-separated support-list parameters. Owner,
 * link name, link id and link object are resolved lazily and cached in fields: from the saved
 * contact when an object id is set, otherwise from request parameters. The owner also decides
 * which units are kept and what init info carries.
 */
package com.cybefen.contact;

import java.util.ArrayList;

import net.tekinfo.object.EnumValue;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.Property;
import net.tekinfo.object.TObject;
import net.tekinfo.object.Unit;
import net.tekinfo.remoting.Field;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.OpUtility;
import net.tekinfo.util.StringHash;

public class ContactOp extends ObjectOp
{
	/**
	 * Parameter names whose values are comma-separated lists of linked object names; each list is
	 * parsed once by its matching is...Support method.
	 */
	public static final String PARA_LINK_SUPPORT = "link_support";
	public static final String PARA_LINKID_SUPPORT = "linkid_support";
	public static final String PARA_PUBLIC_SUPPORT = "public_support";
	public static final String PARA_PRIVATE_SUPPORT = "private_support";
	//-- controls whether group/system property values may be selected
	public static final String PARA_GROUP_SUPPORT = "group_support";

	/**
	 * Cached owner id; 0 means unresolved or ownerless, and a 0 is looked up again on every call.
	 */
	private long ownerId;
	private User owner;
	private String linkName;
	private long linkId;
	/**
	 * Cached linked object; a null result is not remembered, so getLink retries each time.
	 */
	private ObjectStructure link;

	//-- Contact Parameter Fields
	private ArrayList<String> linkSupport;
	/**
	 * Each list is null until first use, then filled once per instance from its PARA_ parameter.
	 */
	private ArrayList<String> linkIdSupport;
	private ArrayList<String> publicSupport;
	private ArrayList<String> privateSupport;
	private ArrayList<String> groupSupport;

	//-- Constructor
	public ContactOp(Host host)
	{
		super(host);
	}

	public ContactOp(String tokenCode, String address, StringHash info, MessageListener listener)
	{
		super(tokenCode, address, info, listener);
	}

	/**
	 * Bit 1 depends only on the link name, not the user; bit 4 needs a normal user as well.
	 * Example: valid name, link id 0, name in link_support, owner id 0, name in public_support
	 * gives 1|4 = 5. With link id 7 but no object found for it, the result stays 1.
	 */
	protected int _getRight()
	{
		int right = 0;

		User user = getUser();
		String linkName = getLinkName();
		if(isValidLinkName(linkName))
		{
			right |= 1;
			if(user != null && user.isNormalUser(getHost()))
			{
				boolean create = false;
				// A non-zero link id needs the name in linkid_support and an existing link object
				// before the owner rules run.
				if(getLinkId() != 0)
				{
					if(isLinkIdSupport(linkName))
					{
						if(getLink() != null)
						{
							create = haveOwnerCreate(linkName);
						}
						else
						{
							//-- the linkId is not exist
							create = false;
						}
					}
					else
					{
						//-- no any user or owner can be link to
						create = false;
					}
				}
				else
				{
					//-- linkId == 0 allow to create the contact with an option
					if(isLinkSupport(linkName))
					{
						// With no link id only link_support is checked before the owner rules;
						// otherwise create stays false.
						create = haveOwnerCreate(linkName);
					}
				}
				if(create)
					right |= 4;
			}
		}
		return right;
	}

	/**
	 * An owned contact may be created only by its owner, and only when the link name is in
	 * private_support. An ownerless contact needs the name in public_support. A non-zero owner id
	 * whose user cannot be loaded gives false.
	 */
	private boolean haveOwnerCreate(String linkName)
	{
		long ownerId = getOwnerId();
		if(ownerId != 0)
		{
			User owner = getOwner();
			User user = getUser();
			if(owner != null && user != null && ownerId == user.getId() && isPrivateSupport(linkName))
			{
				//-- the link object is belong to this owner
				return true;
			}
		}
		else
		{
			if(isPublicSupport(linkName))
			{
				//-- the link object is public to any user
				return true;
			}
		}
		return false;
	}

	/**
	 * 在初始化基本信息时，提取出Contact所属的owner
	 */
	@Override
	public StringHash getInitInfo()
	{
		StringHash info = super.getInitInfo();
		if(info != null)
		{
			// contact_owner is added only when the owner user resolves; otherwise the inherited
			// info is returned unchanged.
			User owner = getOwner();
			if(owner != null)
			{
				info.put("contact_owner", owner.getId());
			}
		}
		return info;
	}

	/**
	 * 根据owner是否为null，选择去掉contact_catalog, contact_tags和contact_color字段
	 */
	@Override
	public Unit[] getItemUnits()
	{
		// Units are computed once and cached in items, so the owner check below runs only on the
		// first call.
		if(items == null)
		{
			items = super.getItemUnits();
			if(items != null && items.length > 0)
			{
				ArrayList<String> invalid = new ArrayList<String>();

				User owner = getOwner();
				// Without an owner, catalog, tags and color are removed from the unit list.
				if(owner == null)
				{
					invalid.add("contact_catalog");
					invalid.add("contact_tags");
					invalid.add("contact_color");
				}

				if(!invalid.isEmpty())
					items = OpUtility.RemoveInvalidUnits(items, invalid);
			}
		}
		return items;
	}

	/**
	 * 根据Group Support参数来确定是否支持group_contact的属性设置
	 */
	@Override
	protected Field getField(TObject tobject, StringHash info, Unit unit, boolean detail)
	{
		Field field = super.getField(tobject, info, unit, detail);
		// Only the detail form of contact_property is filtered, and only when selects and shows
		// are parallel arrays of equal length.
		if(field != null && "contact_property".equals(field.getName()) && detail)
		{
			String[] selects = field.getSelects();
			String[] shows = field.getShows();
			if(selects != null && selects.length > 0 && shows != null && shows.length == selects.length)
			{
				String linkName = getLinkName();
				if(!isGroupSupport(linkName))
				{
					for(int i = 0; i < selects.length; i ++)
					{
						int property = DataUtility.StringToInt(selects[i]);
						// Matching options are blanked in place rather than removed, so both
						// arrays keep their length; e.g. selects {"1","2","4"} becomes
						// {"1",null,null}.
						if(property == 4 || property == 2)
						{
							selects[i] = null;
							shows[i] = null;
						}
					}
				}
			}
		}
		return field;
	}

	@Override
	public String getObjectName()
	{
		return "Contact";
	}

	public ObjectStructure getStructure(StringHash array)
	{
		return getContact(array);
	}

	/**
	 * Null input gives null rather than an empty Contact.
	 */
	public Contact getContact(StringHash array)
	{
		Contact contact = null;
		if(array != null)
		{
			contact = new Contact(array);
		}
		return contact;
	}

	/**
	 * Valid only when the name equals the value of a non-null enum entry of the contact_objectName
	 * property; a missing property or empty enum list means invalid.
	 */
	private boolean isValidLinkName(String linkName)
	{
		if(linkName == null || linkName.isEmpty())
			return false;
		Property property = getObject().getProperty("contact_objectName");
		if(property == null)
			return false;
		EnumValue[] evs = property.getEnums();
		if(evs == null || evs.length <= 0)
			return false;
		for(int i = 0; i < evs.length; i ++)
		{
			if(evs[i] != null && linkName.equals(evs[i].getValue()))
				return true;
		}
		return false;
	}

	/**
	 * A saved contact (object id non-zero) takes its owner from its stored record; a new one takes
	 * it from the contact_owner parameter.
	 */
	private long getOwnerId()
	{
		if(ownerId != 0)
			return ownerId;

		long objectId = getObjectId();
		if(objectId != 0)
		{
			Contact contact = getContact(getObjectInfo());
			if(contact != null)
			{
				ownerId = contact.getOwnerId();
			}
		}
		else
		{
			ownerId = DataUtility.StringToLong(getParameterValue("contact_owner"));
		}
		return ownerId;
	}

	/**
	 * Null when the owner id is 0 or the user cannot be loaded; null is not cached.
	 */
	private User getOwner()
	{
		if(owner != null)
			return owner;

		long ownerId = getOwnerId();
		if(ownerId != 0)
		{
			owner = User.GetUser(getHost(), ownerId);
		}
		return owner;
	}

	private String getLinkName()
	{
		// Prefers the resolved link object's name and falls back to the contact_objectName
		// parameter; a null fallback is retried on the next call.
		if(linkName == null )
		{
			ObjectStructure link = getLink();
			if(link != null)
			{
				linkName = link.getObjectName();
			}
			else
			{
				linkName = getParameterValue("contact_objectName");
			}
		}
		return linkName;
	}

	private long getLinkId()
	{
		// Same precedence as getLinkName: first the link object's id, then the contact_objectId
		// parameter.
		if(linkId == 0)
		{
			ObjectStructure link = getLink();
			if(link != null)
			{
				linkId = link.getId();
			}
			else
			{
				linkId = DataUtility.StringToLong(getParameterValue("contact_objectId"));
			}
		}
		return linkId;
	}

	private ObjectStructure getLink()
	{
		if(link != null)
			return link;

		// A saved contact gives its link from the stored record. For a new contact the link is
		// looked up from the contact_objectName and contact_objectId parameters, and a blank name
		// skips the lookup.
		long objectId = getObjectId();
		if(objectId != 0)
		{
			Contact contact = getContact(getObjectInfo());
			if(contact != null)
			{
				link = contact.getLink(getHost());
			}
		}
		else
		{
			String linkObjectName = getParameterValue("contact_objectName");
			if(linkObjectName != null && !linkObjectName.isEmpty())
			{
				long linkId = DataUtility.StringToLong(getParameterValue("contact_objectId"));
				link = ObjectStructure.GetObjectStructure(getHost(), linkObjectName, linkId);
			}
		}
		return link;
	}

	/**
	 * Match is exact and case-sensitive through ArrayList.contains; empty entries from the split
	 * are skipped; a null or empty name returns false before the list is parsed.
	 */
	private boolean isLinkSupport(String objectName)
	{
		if(objectName == null || objectName.isEmpty())
			return false;
		if(linkSupport == null)
		{
			linkSupport = new ArrayList<String>();
			String[] linkSupportArray = DataUtility.StringToArray(getParameterValue(PARA_LINK_SUPPORT), ",");
			if(linkSupportArray != null && linkSupportArray.length > 0)
			{
				for(int i = 0; i < linkSupportArray.length; i ++)
				{
					if(linkSupportArray[i] != null && !linkSupportArray[i].isEmpty())
					{
						linkSupport.add(linkSupportArray[i]);
					}
				}
			}
		}
		if(linkSupport.contains(objectName))
			return true;
		return false;
	}

	/**
	 * Same parsing and matching as isLinkSupport, over linkid_support; used only when a non-zero
	 * link id is given.
	 */
	private boolean isLinkIdSupport(String objectName)
	{
		if(objectName == null || objectName.isEmpty())
			return false;
		if(linkIdSupport == null)
		{
			linkIdSupport = new ArrayList<String>();
			String[] linkIdSupportArray = DataUtility.StringToArray(getParameterValue(PARA_LINKID_SUPPORT), ",");
			if(linkIdSupportArray != null && linkIdSupportArray.length > 0)
			{
				for(int i = 0; i < linkIdSupportArray.length; i ++)
				{
					if(linkIdSupportArray[i] != null && !linkIdSupportArray[i].isEmpty())
					{
						linkIdSupport.add(linkIdSupportArray[i]);
					}
				}
			}
		}
		if(linkIdSupport.contains(objectName))
			return true;
		return false;
	}

	/**
	 * Same pattern over public_support; consulted only for contacts with no owner.
	 */
	private boolean isPublicSupport(String objectName)
	{
		if(objectName == null || objectName.isEmpty())
			return false;
		if(publicSupport == null)
		{
			publicSupport = new ArrayList<String>();
			String[] publicSupportArray = DataUtility.StringToArray(getParameterValue(PARA_PUBLIC_SUPPORT), ",");
			if(publicSupportArray != null && publicSupportArray.length > 0)
			{
				for(int i = 0; i < publicSupportArray.length; i ++)
				{
					if(publicSupportArray[i] != null && !publicSupportArray[i].isEmpty())
					{
						publicSupport.add(publicSupportArray[i]);
					}
				}
			}
		}
		if(publicSupport.contains(objectName))
			return true;
		return false;
	}

	/**
	 * Same pattern over private_support; consulted only when the owner is the current user.
	 */
	private boolean isPrivateSupport(String objectName)
	{
		if(objectName == null || objectName.isEmpty())
			return false;
		if(privateSupport == null)
		{
			privateSupport = new ArrayList<String>();
			String[] privateSupportArray = DataUtility.StringToArray(getParameterValue(PARA_PRIVATE_SUPPORT), ",");
			if(privateSupportArray != null && privateSupportArray.length > 0)
			{
				for(int i = 0; i < privateSupportArray.length; i ++)
				{
					if(privateSupportArray[i] != null && !privateSupportArray[i].isEmpty())
					{
						privateSupport.add(privateSupportArray[i]);
					}
				}
			}
		}
		if(privateSupport.contains(objectName))
			return true;
		return false;
	}

	/**
	 * Same pattern over group_support; used by getField to decide whether options 2 and 4 stay.
	 */
	private boolean isGroupSupport(String objectName)
	{
		if(objectName == null || objectName.isEmpty())
			return false;
		if(groupSupport == null)
		{
			groupSupport = new ArrayList<String>();
			String[] groupSupportArray = DataUtility.StringToArray(getParameterValue(PARA_GROUP_SUPPORT), ",");
			if(groupSupportArray != null && groupSupportArray.length > 0)
			{
				for(int i = 0; i < groupSupportArray.length; i ++)
				{
					if(groupSupportArray[i] != null && !groupSupportArray[i].isEmpty())
					{
						groupSupport.add(groupSupportArray[i]);
					}
				}
			}
		}
		if(groupSupport.contains(objectName))
			return true;
		return false;
	}
}
