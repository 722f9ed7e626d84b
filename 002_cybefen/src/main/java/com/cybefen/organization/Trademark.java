/*
 * Holds one trademark record as a typed object and converts it to and from a StringHash keyed by
 * the FIELD_ constants. setInfo reads the map into the private fields, and getInfo writes them
 * back under the same keys, adding them to whatever map the parent class builds. GetTrademark
 * fetches a record by id through the Host and wraps it. _getRight gives normal users a fixed right
 * value.
 */
package com.cybefen.organization;

import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public class Trademark extends ObjectStructure  {
	public static final String OBJECT ="Trademark";
	public static final String FIELD_ID = "trademark_id";
	public static final String FIELD_CODE = "trademark_code";
	public static final String FIELD_NAME ="trademark_name";
	public static final String FIELD_AUTHORIZER ="trademark_authorizer";
	public static final String FIELD_TAG ="trademark_tag";
	public static final String FIELD_CATALOG = "trademark_catalog";
	public static final String FIELD_STATUS = "trademark_status";
	public static final int STATUS_APPLY = 0;
	public static final int STATUS_NORMAL = 1;
	public static final int STATUS_STOP = -1;
	public static final String FIELD_START = "trademark_start";
	public static final String FIELD_COUNTRY = "trademark_country";
	public static final String FIELD_ORGANIZATION = "trademark_organization";
	
	/**
	 * Each field below is read in setInfo and written in getInfo under its matching FIELD_ key;
	 * status and organization are parsed from the map's strings with DataUtility.
	 */
	private String authorizer;
	private String tag;
	private String catalog;
	private int status;
	private String start;
	private String country;
	private long organization;
	
	public Trademark(StringHash info){
		super(info);
	}
	
	public void setInfo(StringHash info){
		super.setInfo(info);
		// The parent's setInfo runs first, so a null map only skips the fields of this class.
		if(info==null) return;
		
		setAuthorizer(info.get(FIELD_AUTHORIZER));
		setTag(info.get(FIELD_TAG));
		setCatalog(info.get(FIELD_CATALOG));
		setStatus(DataUtility.StringToInt(info.get(FIELD_STATUS)));
		setStart(info.get(FIELD_START));
		setCountry(info.get(FIELD_COUNTRY));
		setOrganization(DataUtility.StringToLong(info.get(FIELD_ORGANIZATION)));
	}
		
	public StringHash getInfo(){
		StringHash info = super.getInfo();
		// A null map from super.getInfo is returned as is, without the trademark fields.
		if(info!=null){
			info.put(FIELD_AUTHORIZER,getAuthorizer());
			info.put(FIELD_TAG, getTag());
			info.put(FIELD_CATALOG, getCatalog());
			info.put(FIELD_STATUS, getStatus());
			info.put(FIELD_START, getStart());
			info.put(FIELD_COUNTRY, getCountry());
			info.put(FIELD_ORGANIZATION, getOrganization());
		}
		return info;
	}

	/**
	 * Gives 3 to a user the host counts as a normal user and 0 to anyone else, including a null
	 * user; the record's own fields play no part.
	 */
	public int _getRight(Host host,User user){
	    int right = 0;
	    if(user!=null&&user.isNormalUser(host))
	        right = 3;
	    return right;
    }	
	
	public void setAuthorizer(String authorizer){
		this.authorizer=authorizer;
	}
	
	public String getAuthorizer(){
		return this.authorizer;
	}
	
	public void setTag(String tag){
		this.tag=tag;
	}
	
	public String getTag(){
		return this.tag;
	}

	public void setCatalog(String catalog){
		this.catalog=catalog;
	}
	
	public String getCatalog(){
		return this.catalog;
	}
	
	public void setStatus(int status){
		this.status=status;
	}
	
	public int getStatus(){
		return this.status;
	}
		
	public void setStart(String start){
		this.start=start;
	}
	
	public String getStart(){
		return this.start;
	}
	
	public void setCountry(String country){
		this.country=country;
	}
	
	public String getCountry(){
		return this.country;
	}
	
	public void setOrganization(long organization){
		this.organization=organization;
	}
	
	public long getOrganization(){
		return this.organization;
	}
	
	public String getObjectName() {
		return OBJECT;
	}
	
	public static Trademark GetTrademark(Host host,long trademarkId){
		// A zero id counts as no record, so null comes back without a lookup; null also comes back
		// when the host has no Trademark object type or no row with this id.
		if(host==null||trademarkId==0)
			return null;
		
		Trademark trademark = null;
		TObject tobject = host.getObject(Trademark.OBJECT);
		if(tobject!=null){
			StringHash info = host.getInfo(tobject, trademarkId);
			if(info!=null)
				trademark = new Trademark(info);
		}
		return trademark;
	}
}
