/*
 * Maps one ContactInstance row, an address of some kind held by a contact, between its StringHash
 * form and typed fields, and loads such rows from the host. setInfo and getInfo extend the
 * ContactObject mapping with the instance_type, instance_address and instance_contact columns. The
 * two static GetInstance methods fetch one row by id or a page of one contact's rows, chosen by
 * skip and count.
 */
package com.cybefen.contact;

import net.tekinfo.database.Condition;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/**
 * Contact Instance
 */
public final class ContactInstance extends ContactObject {
	
	public static final String OBJECT="ContactInstance" ; //$NON-NLS-1$
	public static final String FIELD_ID="instance_id" ; //$NON-NLS-1$
	public static final String FIELD_CODE="instance_code" ; //$NON-NLS-1$
	public static final String FIELD_NAME="instance_name" ; //$NON-NLS-1$
	public static final String FIELD_TYPE="instance_type" ; //$NON-NLS-1$

	/**
	 * Type codes as stored in instance_type. ContactAnswer shows a stored code through the display
	 * values of that property's enums.
	 */
	public static final String TYPE_QQ = "qq" ; //$NON-NLS-1$
	public static final String TYPE_WECHAT = "wechat" ; //$NON-NLS-1$
	public static final String TYPE_BLOG = "blog" ; //$NON-NLS-1$
	public static final String TYPE_FACEBOOK = "facebook" ; //$NON-NLS-1$
	public static final String TYPE_GOOGLETALK = "googletalk" ; //$NON-NLS-1$
	public static final String TYPE_MSN = "msn" ; //$NON-NLS-1$
	public static final String TYPE_XMPP = "xmpp" ; //$NON-NLS-1$
	public static final String TYPE_YAHOO = "yahoo" ; //$NON-NLS-1$
	public static final String TYPE_OTHER = "other" ; //$NON-NLS-1$
	
	public static final String FIELD_ADDRESS="instance_address" ; //$NON-NLS-1$
	public static final String FIELD_CONTACT="instance_contact" ; //$NON-NLS-1$

	
	/**
	 * type keeps the raw instance_type value, not its display text.
	 */
	private String type ;
	private String address ;
	
	public ContactInstance() {
	}

	public ContactInstance(StringHash info) {
		super(info);
	}

	/**
	 * @see net.tekinfo.object.ObjectStructure#setInfo(net.tekinfo.util.StringHash)
	 */
	@Override
	public void setInfo(StringHash info) {
		super.setInfo(info);
		// A null row sets nothing here; setContactId drops any cached Contact.
		if(info==null)
			return ;
		setType(info.get(FIELD_TYPE)) ;
		setAddress(info.get(FIELD_ADDRESS)) ;
		setContactId(DataUtility.StringToLong(info.get(FIELD_CONTACT))) ;
	}

	/**
	 * @see net.tekinfo.object.ObjectStructure#getInfo()
	 */
	@Override
	public StringHash getInfo() {
		StringHash info= super.getInfo() ;
		if(info!=null) {
			info.put(FIELD_TYPE, getType()) ;
			info.put(FIELD_ADDRESS, getAddress()) ;
			info.put(FIELD_CONTACT, getContactId()) ;
		}
		return info;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * @param address the address to set
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * @see net.tekinfo.object.ObjectStructure#getObjectName()
	 */
	@Override
	public String getObjectName() {
		return OBJECT;
	}
	
	/**
	 * Returns null for a null host, id 0, an undefined ContactInstance object or a missing row.
	 */
	public static ContactInstance GetInstance(Host host, long instanceId) {
		ContactInstance instance=null ;
		if(host==null || instanceId==0)
			return instance ;
		TObject tobject=host.getObject(OBJECT) ;
		if(tobject==null)
			return instance ;
		StringHash info=host.getInfo(tobject, instanceId) ;
		if(info!=null) {
			instance=new ContactInstance(info) ;
		}
		return instance ;
	}
	
	/**
	 * Returns one ContactInstance per search row, keeping null slots for null rows. Returns null
	 * when the host is null, contactId is 0, the object is undefined or the search finds nothing.
	 */
	public static ContactInstance[] GetInstance(Host host, long contactId, int skip, int count) {
		if(host==null || contactId==0)
			return null ;
		TObject tobject=host.getObject(OBJECT) ;
		if(tobject==null)
			return null ;
		Condition condition= new Condition();
		condition.add(FIELD_CONTACT, contactId) ;
		condition.setSkip(skip) ;
		condition.setCount(count) ;
		ContactInstance []box=null ;
		Object []obs=host.search(tobject, condition) ;
		if(obs!=null && obs.length>0) {
			int length=obs.length ;
			box=new ContactInstance[length] ;
			for(int i=0; i<length; i++) {
				if(obs[i]!=null) {
					box[i]=new ContactInstance((StringHash)obs[i]) ;
				}
			}
			return box ;
		}
		return box;
	}

}
