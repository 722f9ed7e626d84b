/*
 * Maps one ContactEmail row, a mail address belonging to a contact, between its StringHash form
 * and typed fields, and loads such rows from the host. setInfo and getInfo extend the
 * ContactObject mapping with the email_address and email_contact columns. The static GetEmail
 * methods fetch one row by id or the rows of one contact, which ContactAnswer lists.
 */
package com.cybefen.contact;

import net.tekinfo.database.Condition;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/**
 * Contact Email
 */
public final class ContactEmail extends ContactObject {
	public static final String OBJECT="ContactEmail" ; //$NON-NLS-1$
	public static final String FIELD_ID="email_id" ; //$NON-NLS-1$
	public static final String FIELD_CODE="email_code" ; //$NON-NLS-1$
	public static final String FIELD_NAME="email_name" ; //$NON-NLS-1$
	public static final String FIELD_ADDRESS="email_address" ; //$NON-NLS-1$
	public static final String FIELD_CONTACT="email_contact" ; //$NON-NLS-1$
	
	private String mailaddress ;			//email.email_address
	
	
	public ContactEmail() {
		
	}

	public ContactEmail(StringHash info) {
		super(info);
	}

	/**
	 * @see net.tekinfo.object.ObjectStructure#setInfo(net.tekinfo.util.StringHash)
	 */
	@Override
	public void setInfo(StringHash info) {
		super.setInfo(info);
		// A null row sets nothing here.
		if(info==null)
			return ;
		setMailaddress(info.get(FIELD_ADDRESS)) ;
		// setContactId also drops any cached Contact, so getContact reloads it for the new id.
		setContactId(DataUtility.StringToLong(info.get(FIELD_CONTACT))) ;
	}

	/**
	 * @see net.tekinfo.object.ObjectStructure#getInfo()
	 */
	@Override
	public StringHash getInfo() {
		StringHash info= super.getInfo() ;
		if(info!=null) {
			info.put(FIELD_ADDRESS, getMailaddress()) ;
			info.put(FIELD_CONTACT, getContactId()) ;
		}
		return info;
	}

	/**
	 * @return the mailaddress
	 */
	public String getMailaddress() {
		return mailaddress;
	}

	/**
	 * @param mailaddress the mailaddress to set
	 */
	public void setMailaddress(String mailaddress) {
		this.mailaddress = mailaddress;
	}

	/**
	 * @see net.tekinfo.object.ObjectStructure#getObjectName()
	 */
	@Override
	public String getObjectName() {
		return OBJECT;
	}
	
	/**
	 * Returns null for a null host, id 0, an undefined ContactEmail object or a missing row.
	 */
	public static ContactEmail GetEmail(Host host, long emailId) {
		ContactEmail email=null ;
		if(host==null || emailId==0)
			return email ;
		TObject tobject=host.getObject(OBJECT) ;
		if(tobject==null)
			return email ;
		StringHash info=host.getInfo(tobject, emailId) ;
		if(info!=null) {
			email=new ContactEmail(info) ;
		}
		return email ;
	}
	
	/**
	 * Returns one ContactEmail per search row, in search order, leaving null in the slots of null
	 * rows. Returns null for a null host, contact id 0, an undefined object or no rows; skip and
	 * count go straight into the condition.
	 */
	public static ContactEmail[] GetEmail(Host host, long contactId, int skip, int count) {
		if(host==null || contactId==0)
			return null ;
		TObject tobject=host.getObject(OBJECT) ;
		if(tobject==null)
			return null ;
		Condition condition= new Condition();
		condition.add(FIELD_CONTACT, contactId) ;
		condition.setSkip(skip) ;
		condition.setCount(count) ;
		ContactEmail []box=null ;
		Object []obs=host.search(tobject, condition) ;
		if(obs!=null && obs.length>0) {
			int length=obs.length ;
			box=new ContactEmail[length] ;
			for(int i=0; i<length; i++) {
				if(obs[i]!=null) {
					box[i]=new ContactEmail((StringHash)obs[i]) ;
				}
			}
			return box ;
		}
		return box;
	}

}
