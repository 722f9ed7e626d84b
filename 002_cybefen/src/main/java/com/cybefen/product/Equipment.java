/*
 * Data structure for an Equipment record that maps each equipment_* column of an info hash to a
 * typed field and back. setInfo parses the strings with DataUtility into long, double and int
 * fields. getInfo writes the same keys over the base hash, so a parsed record can be turned back
 * into a hash. GetEquipment loads one record by id through the host, and _getRight gives normal
 * users a wider right mask than other users.
 */
package com.cybefen.product;

import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public class Equipment extends ObjectStructure {
	public static final String OBJECT = "Equipment";
	public static final String FIELD_ID = "equipment_id";
	public static final String FIELD_CODE = "equipment_code";
	public static final String FIELD_NAME = "equipment_name";
	public static final String FIELD_VERSION = "equipment_version";
	public static final String FIELD_CATALOG = "equipment_catalog";
	public static final String FIELD_TAG = "equipment_tag";
	public static final String FIELD_SUPPLIER = "equipment_supplier";
	public static final String FIELD_TRADEMARK = "equipment_trademark";
	public static final String FIELD_ORGANIZATION = "equipment_organization";
	public static final String FIELD_PRICE = "equipment_price";
	public static final String FIELD_CURRENCY = "equipment_currency";
	public static final String FIELD_UNIT = "equipment_unit";   
	public static final String FIELD_IDLE = "equipment_idle";
	public static final String FIELD_STATUS = "equipment_status";
	public static final String FIELD_REMARK = "equipment_remark";
	
	private String version;
	private String catalog;
	private String tag;
	private String supplier;
	private long trademark;
	private long organization;
	private double price;
	private String currency;
	private String unit;
	private int idle;
	private int status;
	private String remark;
	
	public Equipment(StringHash info){
		super(info);
	}
	@Override
	public void setInfo(StringHash info){
		// The base fields are filled first. A null hash leaves the equipment-specific fields at
		// their current values.
		super.setInfo(info);
		if(info == null) return;
		
		// The text fields are copied as they are, while trademark and organization become longs,
		// price a double, and idle and status ints.
		setVersion(info.get(FIELD_VERSION));
		setCatalog(info.get(FIELD_CATALOG));
		setTag(info.get(FIELD_TAG));
		setSupplier(info.get(FIELD_SUPPLIER));
		setTrademark(DataUtility.StringToLong(info.get(FIELD_TRADEMARK)));
		setOrganization(DataUtility.StringToLong(info.get(FIELD_ORGANIZATION)));
		setPrice(DataUtility.StringToDouble(info.get(FIELD_PRICE)));
		setCurrency(info.get(FIELD_CURRENCY));
		setUnit(info.get(FIELD_UNIT));
		setIdle(DataUtility.StringToInt(info.get(FIELD_IDLE)));
		setStatus(DataUtility.StringToInt(info.get(FIELD_STATUS)));
		setRemark(info.get(FIELD_REMARK));
	}
	
	@Override
	public StringHash getInfo(){
		// When the base returns null, null is returned and none of the equipment keys are added.
		StringHash info = super.getInfo();
		if(info != null){
			info.put(FIELD_VERSION, getVersion());
			info.put(FIELD_CATALOG, getCatalog());
			info.put(FIELD_TAG, getTag());
			info.put(FIELD_SUPPLIER, getSupplier());
			info.put(FIELD_TRADEMARK, getTrademark());
			info.put(FIELD_ORGANIZATION, getOrganization());
			info.put(FIELD_PRICE, getPrice());
			info.put(FIELD_CURRENCY, getCurrency());
			info.put(FIELD_UNIT, getUnit());
			info.put(FIELD_IDLE, getIdle());
			info.put(FIELD_STATUS, getStatus());
			info.put(FIELD_REMARK, getRemark());
		}
		return info;
	}
	
	/**
	 * Returns 7 for a user that passes isNormalUser on this host and 3 otherwise, including for a
	 * null user; the record's own values play no part.
	 */
	public int _getRight(Host host, User user){
		int right = 3;
		
		if(user != null && user.isNormalUser(host)){
			right = 7;
		}
		
		return right;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getVersion() {
		return version;
	}
	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}
	public String getCatalog() {
		return catalog;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getTag() {
		return tag;
	}
	public void setSupplier(String supplier) {
		this.supplier = supplier;
	}
	public String getSupplier() {
		return supplier;
	}
	public void setTrademark(long trademark) {
		this.trademark = trademark;
	}
	public long getTrademark() {
		return trademark;
	}
	public void setOrganization(long organization) {
		this.organization = organization;
	}
	public long getOrganization() {
		return organization;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public double getPrice() {
		return price;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public String getCurrency() {
		return currency;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public String getUnit() {
		return unit;
	}
	public void setIdle(int idle) {
		this.idle = idle;
	}
	public int getIdle() {
		return idle;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getStatus() {
		return status;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getRemark() {
		return remark;
	}
	@Override
	public String getObjectName() {
		return OBJECT;
	}
	
	/**
	 * Returns null for a null host, an id of 0, a missing Equipment object definition or no stored
	 * row.
	 */
	public static Equipment GetEquipment(Host host, long equipmentId){
		if(host == null || equipmentId == 0) return null;
		
		Equipment equipment = null;
		TObject tobject = host.getObject(OBJECT);
		if(tobject != null){
			StringHash info = host.getInfo(tobject, equipmentId);
			if(info != null){
				equipment = new Equipment(info);
			}
		}
		return equipment;
	}

}
