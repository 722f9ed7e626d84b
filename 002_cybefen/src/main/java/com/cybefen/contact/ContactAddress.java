/*
 * Models one postal address belonging to a contact, mapping country, state, city, street,
 * landmark, zip and the owning contact id between a StringHash and typed fields. It builds on
 * ContactObject, and _getRight narrows the inherited rights by consulting the owning Contact.
 * GetAddress loads a single record by id from the host.
 */
package com.cybefen.contact;

import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.Right;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public final class ContactAddress extends ContactObject {
	public static final String OBJECT = "ContactAddress";
	public static final String FIELD_ID = "address_id";
	public static final String FIELD_CODE = "address_code";
	public static final String FIELD_NAME = "address_name";
	public static final String FIELD_COUNTRY = "address_country";
	public static final String FIELD_STATE = "address_state";
	public static final String FIELD_CITY = "address_city";
	public static final String FIELD_STREET = "address_street";
	public static final String FIELD_LANDMARK = "address_landmark";
	public static final String FIELD_ZIP = "address_zip";
	public static final String FIELD_CONTACT = "address_contact";
	private String country;
	private String state;
	private String city;
	private String landmark;
	private String street;
	private String zip;
	public ContactAddress() {
		super();
	}
	public ContactAddress(StringHash info) {
		super(info);
	}
	@Override
	protected int _getRight(Host host, User user) {
		// Starts from the inherited mask and clears 0x10 only when IsCanDelete reports it and the
		// owning contact's own id equals its link object id. A missing contact leaves the mask
		// unchanged.
		int right = super._getRight(host, user);
		if(Right.IsCanDelete(right)) {
			Contact contact = this.getContact(host);
			if(contact != null && contact.getId() == contact.getLinkObjectId())
				right &= ~0x10; //不可删除
		}
		return right;
	}
	public void setInfo(StringHash info) {
		// After the base fields are set, a null info returns early. The owning contact id is
		// parsed to a long from FIELD_CONTACT.
		super.setInfo(info);
		if(info == null)
			return ;
		setLandmark(info.get(FIELD_LANDMARK));
		setCountry(info.get(FIELD_COUNTRY));
		setState(info.get(FIELD_STATE));
		setCity(info.get(FIELD_CITY));
		setStreet(info.get(FIELD_STREET));
		setZip(info.get(FIELD_ZIP));
		setContactId(DataUtility.StringToLong(info.get(FIELD_CONTACT)));
	}
	public StringHash getInfo() {
		StringHash info = super.getInfo();
		// Writes back the same keys that setInfo reads, so a getInfo/setInfo round trip keeps the
		// address fields. A null base map is returned unchanged.
		if(info != null) {
			info.put(FIELD_ZIP, getZip());
			info.put(FIELD_COUNTRY, getCountry());
			info.put(FIELD_STATE, getState());
			info.put(FIELD_CITY, getCity());
			info.put(FIELD_LANDMARK, getLandmark());
			info.put(FIELD_STREET, getStreet());
			info.put(FIELD_CONTACT, getContactId());
		}
		return info;
	}
	public String getLandmark() {
		return landmark;
	}
	public void setLandmark(String landmark) {
		this.landmark = landmark;
	}
	public String getStreet() {
		return street;
	}
	public void setStreet(String street) {
		this.street = street;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getZip() {
		return zip;
	}
	public void setZip(String zip) {
		this.zip = zip;
	}
	@Override
	public String getObjectName() {
		return OBJECT;
	}
	
	/**
	 * Returns null for a null host, id 0, an unregistered ContactAddress type or no matching
	 * record.
	 */
	public static ContactAddress GetAddress(Host host, long addressId) {
		ContactAddress address = null;
		if(host != null && addressId != 0) {
			TObject tobject = host.getObject(OBJECT);
			if(tobject != null) {
				StringHash info = host.getInfo(tobject, addressId);
				if(info != null) {
					address = new ContactAddress(info);
				}
			}
		}
		return address;
	}
}
