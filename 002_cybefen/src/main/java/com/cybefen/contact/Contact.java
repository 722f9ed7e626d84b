/*
 * Models a contact record stored as a Contact object on a Host, mapping its StringHash fields to
 * typed properties and back through setInfo and getInfo. The owner User and the linked
 * ObjectStructure are fetched lazily and cached, and the setters for their ids drop that cache.
 * _getRight computes read access from the owner id, the caller's roles and a numeric visibility
 * level held in property. The static GetContact overloads load one contact by id, or search the
 * contacts attached to a given object and optionally gather their child records (profiles,
 * telephones, emails, instances, addresses, urls) through getSubStructure.
 */
package com.cybefen.contact;

import java.util.HashMap;
import java.util.Map;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

import org.apache.commons.lang.ArrayUtils;

public class Contact extends ObjectStructure {
	public static final String OBJECT = "Contact";
	public static final String FIELD_ID = "contact_id";
	public static final String FIELD_CODE = "contact_code";
	public static final String FIELD_NAME = "contact_name";
	public static final String FIELD_REMARK = "contact_remark";
	public static final String FIELD_OWNER = "contact_owner";
	public static final String FIELD_OBJECTNAME = "contact_objectName";
	public static final String FIELD_OBJECTID = "contact_objectId";
	public static final String FIELD_PROPERTY = "contact_property";
	/**
	 * The is...Read tests compare these levels with >= rather than testing them as separate bits,
	 * so a higher value also passes every lower test; 64 passes all six.
	 */
	public static final int PROPERTY_PRIVATE = 0; //私有
	public static final int PROPERTY_CUSTOMERSERVICE = 1; //对客服(Customer Service Role)或以上角色可见
	public static final int PROPERTY_ADMIN = 2; //对管理员(Admin Role)或以上角色可见
	public static final int PROPERTY_MEMBER = 4; //对注册用户(Normal User)或以上角色可见
	public static final int PROPERTY_USER = 16; //对授权用户可见
	public static final int PROPERTY_ANONYMOUS = 64; //所有来访者可见
	public static final String FIELD_CATALOG = "contact_catalog";
	public static final String FIELD_TAGS = "contact_tags";
	public static final String FIELD_COLOR = "contact_color";
	public static final String FIELD_DEFAULT = "contact_default";
	private String remark;
	private long ownerId;
	private User owner;
	private String linkObjectName;
	private long linkObjectId;
	private ObjectStructure link;
	private int property;
	/**
	 * Holds FIELD_DEFAULT. It is parsed with StringToBoolean here, while the search in GetContact
	 * matches it as stored 1 or 0.
	 */
	private boolean def;
	private String catalog; //归属
	private String tags;
	private int color;
	public Contact(StringHash info) {
		super(info);
	}
	public void setInfo(StringHash info) {
		// The base fields are set first. A null info then returns early, leaving this class's
		// fields at their current values.
		super.setInfo(info);
		if(info == null)
			return ;
		setRemark(info.get(FIELD_REMARK));
		// setOwnerId and the two link setters also clear their cached objects, so reloading info
		// never leaves a stale owner or link behind.
		setOwnerId(DataUtility.StringToLong(info.get(FIELD_OWNER)));
		setLinkObjectName(info.get(FIELD_OBJECTNAME));
		setLinkObjectId(DataUtility.StringToLong(info.get(FIELD_OBJECTID)));
		setProperty(DataUtility.StringToInt(info.get(FIELD_PROPERTY)));
		setCatalog(info.get(FIELD_CATALOG));
		setTags(info.get(FIELD_TAGS));
		setColor(DataUtility.StringToInt(info.get(FIELD_COLOR)));
		setDefault(DataUtility.StringToBoolean(info.get(FIELD_DEFAULT)));
	}
	public StringHash getInfo() {
		StringHash info = super.getInfo();
		// This class's fields are added only when the base class returned a map; a null from super
		// is passed back as is.
		if(info != null) {
			info.put(FIELD_REMARK, getRemark());
			info.put(FIELD_OWNER, getOwnerId());
			info.put(FIELD_OBJECTNAME, getLinkObjectName());
			info.put(FIELD_OBJECTID, getLinkObjectId());
			info.put(FIELD_PROPERTY, getProperty());
			info.put(FIELD_CATALOG, getCatalog());
			info.put(FIELD_TAGS, getTags());
			info.put(FIELD_COLOR, getColor());
			info.put(FIELD_DEFAULT, isDefault());
		}
		return info;
	}

	/**
	 * Builds the rights bit mask for user on host. A normal user always gets bit 4, and the owner
	 * also gets 0x1a (bits 2, 8 and 16). Anyone else gets bit 2 only if the visibility level
	 * admits them. Callers that are null or not normal users get bit 2 only at level 64 or above.
	 */
	protected int _getRight(Host host, User user) {
		int right = 0;
		if(user != null && user.isNormalUser(host)) {
			right |= 4;
			if(user.getId() == this.getOwnerId()) {
				right |= 0x1a; //所有者权限
			}
			else {
				// The branches run from the highest level down, so the first test that passes
				// picks the tier. Example: with property 4, a non-owner normal user fails the 64
				// and 16 tests and passes isMemberRead, so right becomes 4|2 = 6. Any level of 4
				// or more grants read to every normal user.
				if(this.isAnonymousRead() || this.isUserRead()) { //访客也可见
					right |= 2;
				}
				else if(this.isMemberRead()) {
					right |= 2;
				}
				else if(this.isAdminRead()) { //管理员可见
					if(user.isManagerRole())
						right |= 2;
				}
				else if(this.isCustomerServiceRead()) {
					if(user.isCustomerServiceRole())
						right |= 2;
				}
			}
		}
		else if(this.isAnonymousRead()) {
			right |= 2;
		}
		return right;
	}
	
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public long getOwnerId() {
		return ownerId;
	}
	public void setOwnerId(long ownerId) {
		this.ownerId = ownerId;
		// Clearing the cached owner makes getOwner load the User for the new id.
		this.owner = null;
	}
	/**
	 * Loads the owner once per id and caches it. With a null host it returns whatever is cached,
	 * possibly null, and a lookup that yields null is tried again on the next call.
	 */
	public User getOwner(Host host) {
		if(this.owner == null && host != null) {
			this.owner = User.GetUser(host, this.getOwnerId());
		}
		return this.owner;
	}
	public String getLinkObjectName() {
		return linkObjectName;
	}
	public void setLinkObjectName(String objectName) {
		this.linkObjectName = objectName;
		this.link = null;
	}
	public long getLinkObjectId() {
		return linkObjectId;
	}
	public void setLinkObjectId(long objectId) {
		this.linkObjectId = objectId;
		this.link = null;
	}
	/**
	 * Lazily resolves and caches the linked object by name and id. The host is passed through
	 * without a null check, and a null result is looked up again on the next call.
	 */
	public ObjectStructure getLink(Host host) {
		if(this.link == null) {
			this.link = ObjectStructure.GetObjectStructure(host, this.getLinkObjectName(), this.getLinkObjectId());
		}
		return this.link;
	}
	public int getProperty() {
		return property;
	}
	/**
	 * Any level of 0 or above passes, so only a negative property reports false.
	 */
	public boolean isPrivateRead() {
		if(this.getProperty() >= PROPERTY_PRIVATE)
			return true;
		return false;
	}
	public boolean isCustomerServiceRead() {
		if(this.getProperty() >= PROPERTY_CUSTOMERSERVICE)
			return true;
		return false;
	}
	public boolean isAdminRead() {
		if(this.getProperty() >= PROPERTY_ADMIN)
			return true;
		return false;
	}
	public boolean isMemberRead() {
		if(this.getProperty() >= PROPERTY_MEMBER)
			return true;
		return false;
	}
	public boolean isUserRead() {
		if(this.getProperty() >= PROPERTY_USER)
			return true;
		return false;
	}
	public boolean isAnonymousRead() {
		if(this.getProperty() >= PROPERTY_ANONYMOUS)
			return true;
		return false;
	}
	public void setProperty(int property) {
		this.property = property;
	}
	public boolean isDefault() {
		return def;
	}
	public void setDefault(boolean def) {
		this.def = def;
	}
	public String getCatalog() {
		return catalog;
	}
	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}
	public String getTags() {
		return tags;
	}
	public void setTags(String tags) {
		this.tags = tags;
	}
	public int getColor() {
		return color;
	}
	public void setColor(int color) {
		this.color = color;
	}

	/**
	 * Returns null when host is null, the id is 0, the Contact object type is not registered on
	 * the host, or no record has that id.
	 */
	public static Contact GetContact(Host host, long contactId) {
		Contact contact = null;
		if(host != null && contactId != 0) {
			TObject tobject = host.getObject(OBJECT);
			if(tobject != null) {
				StringHash info = host.getInfo(tobject, contactId);
				if(info != null) {
					contact = new Contact(info);
				}
			}
		}
		return contact;
	}
	
	/**
	 * Searches the contacts attached to objectName/objectId and maps each one to its child
	 * records. A null isDefault means no filter, while true or false matches stored 1 or 0. type
	 * is a bit set: 1 profiles, 2 telephones, 4 emails, 8 instances, 16 addresses, 32 urls, and 0
	 * stores null values. Returns null on bad arguments, a dead host or no hits.
	 */
	public static Map<Contact, ObjectStructure[]> GetContact(Host host, String objectName, long objectId, Boolean isDefault, int type) {
		TObject tobject = host != null ? host.getObject(OBJECT) : null;
		if(host == null || !host.isAlive() || tobject == null || objectName == null || objectName.isEmpty())
			return null;
		Condition condition = new Condition();
		condition.add(FIELD_OBJECTNAME, objectName);
		condition.add(FIELD_OBJECTID, objectId);
		if(isDefault != null) {
			if(isDefault == true)
				condition.add(FIELD_DEFAULT, 1L); //true
			else
				condition.add(FIELD_DEFAULT, 0L); //false
		}
		Object[] obs = host.search(tobject, condition);
		if(obs != null && obs.length > 0) {
			Map<Contact, ObjectStructure[]> map = new HashMap<Contact, ObjectStructure[]>();
			for(int i=0; i<obs.length; i++) {
				if(obs[i] != null && (obs[i] instanceof StringHash)) {
					Contact contact = new Contact((StringHash)obs[i]);
					if(type == 0) {
						map.put(contact, null);
					}
					else {
						// Starting from an empty ObjectStructure[] keeps every array built by
						// ArrayUtils.addAll typed ObjectStructure[], so child arrays of different
						// Contact classes can be joined and the cast holds. Example: type 20
						// (16|4) yields the email records followed by the address records.
						ObjectStructure[] structures = new ObjectStructure[0];
						if((type & 1) == 1) {
							ObjectStructure[] oss = getSubStructure(host, "ContactProfile", contact.getId());
							if(oss != null)
								structures = (ObjectStructure[])ArrayUtils.addAll(structures, oss);
						}
						if((type & 2) == 2) {
							ObjectStructure[] oss = getSubStructure(host, "ContactTelephone", contact.getId());
							if(oss != null)
								structures = (ObjectStructure[])ArrayUtils.addAll(structures, oss);
						}
						if((type & 4) == 4) {
							ObjectStructure[] oss = getSubStructure(host, "ContactEmail", contact.getId());
							if(oss != null)
								structures = (ObjectStructure[])ArrayUtils.addAll(structures, oss);
						}
						if((type & 8) == 8) {
							ObjectStructure[] oss = getSubStructure(host, "ContactInstance", contact.getId());
							if(oss != null)
								structures = (ObjectStructure[])ArrayUtils.addAll(structures, oss);
						}
						if((type & 16) == 16) {
							ObjectStructure[] oss = getSubStructure(host, ContactAddress.OBJECT, contact.getId());
							if(oss != null)
								structures = (ObjectStructure[])ArrayUtils.addAll(structures, oss);
						}
						if((type & 32) == 32) {
							ObjectStructure[] oss = getSubStructure(host, "ContactUrl", contact.getId());
							if(oss != null)
								structures = (ObjectStructure[])ArrayUtils.addAll(structures, oss);
						}
						// A contact with no children of the requested kinds maps to null rather
						// than to an empty array.
						if(structures.length <= 0)
							structures = null;
						map.put(contact, structures);
					}
				}
			}
			return map;
		}
		return null;
	}
	
	/**
	 * Finds the records of one child object type whose contact field equals contactId and wraps
	 * each record in its class; each case filters on that type's own field name. Returns null for
	 * a dead host, an empty or unknown name, an unregistered type or no hits. Results that are not
	 * StringHash leave null slots in the array.
	 */
	private static ObjectStructure[] getSubStructure(Host host, String subObject, long contactId) {
		if(host == null || !host.isAlive() || subObject == null || subObject.isEmpty())
			return null;
		TObject tobject = host.getObject(subObject);
		if(tobject == null)
			return null;
		ObjectStructure[] oss = null;
		Object[] obs = null;
		Condition condition = new Condition();
		switch(subObject) {
			case ContactAddress.OBJECT: {
				condition.add(ContactAddress.FIELD_CONTACT, contactId);
				obs = host.search(tobject, condition);
				if(obs != null && obs.length > 0) {
					oss = new ContactAddress[obs.length];
					for(int i=0; i<obs.length; i++) {
						if(obs[i] != null && (obs[i] instanceof StringHash))
							oss[i] = new ContactAddress((StringHash)obs[i]);
					}
				}
				break;
			}
			case "ContactEmail": {
				condition.add("email_contact", contactId);
				obs = host.search(tobject, condition);
				if(obs != null && obs.length > 0) {
					oss = new ContactEmail[obs.length];
					for(int i=0; i<obs.length; i++) {
						if(obs[i] != null && (obs[i] instanceof StringHash))
							oss[i] = new ContactEmail((StringHash)obs[i]);
					}
				}
				break;
			}
			case "ContactInstance": {
				condition.add("instance_contact", contactId);
				obs = host.search(tobject, condition);
				if(obs != null && obs.length > 0) {
					oss = new ContactInstance[obs.length];
					for(int i=0; i<obs.length; i++) {
						if(obs[i] != null && (obs[i] instanceof StringHash))
							oss[i] = new ContactInstance((StringHash)obs[i]);
					}
				}
				break;
			}
			case "ContactProfile": {
				condition.add("contact_profile_contact", contactId);
				obs = host.search(tobject, condition);
				if(obs != null && obs.length > 0) {
					oss = new ContactProfile[obs.length];
					for(int i=0; i<obs.length; i++) {
						if(obs[i] != null && (obs[i] instanceof StringHash))
							oss[i] = new ContactProfile((StringHash)obs[i]);
					}
				}
				break;
			}
			case "ContactTelephone": {
				condition.add("telephone_contact", contactId);
				obs = host.search(tobject, condition);
				if(obs != null && obs.length > 0) {
					oss = new ContactTelephone[obs.length];
					for(int i=0; i<obs.length; i++) {
						if(obs[i] != null && (obs[i] instanceof StringHash))
							oss[i] = new ContactTelephone((StringHash)obs[i]);
					}
				}
				break;
			}
			case "ContactUrl": {
				condition.add("contact_url_contact", contactId);
				obs = host.search(tobject, condition);
				if(obs != null && obs.length > 0) {
					oss = new ContactUrl[obs.length];
					for(int i=0; i<obs.length; i++) {
						if(obs[i] != null && (obs[i] instanceof StringHash))
							oss[i] = new ContactUrl((StringHash)obs[i]);
					}
				}
				break;
			}
			default:
				break;
		}
		return oss;
	}

	@Override
	public String getObjectName() {
		return OBJECT;
	}
}
