/*
 * Holds one host event record with a value, remark, time and status on top of the base
 * ObjectStructure fields. setInfo reads these columns from a StringHash row and getInfo writes
 * them back, so the two stay symmetric. GetHostEvent loads a single record by id through the Host
 * and wraps the returned row.
 */
package com.cybefen.event;

import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public final class HostEvent extends ObjectStructure{
	public static final String OBJECT="HostEvent";
	public static final String FIELD_ID="host_event_id";
	public static final String FIELD_CODE="host_event_code";
	public static final String FIELD_NAME="host_event_name";
	public static final String FIELD_VALUE="host_event_value";
	public static final String FIELD_REMARK="host_event_remark";
	public static final String FIELD_TIME="host_event_time";
	public static final String FIELD_STATUS="host_event_status";

	private String value;
	private String remark;
	private long time;
	private int status;
	
	public HostEvent(){}
	
	public HostEvent(StringHash info){
		super(info);
	}
	
	@Override
	public void setInfo(final StringHash info){
		super.setInfo(info);
		if(info==null){
			return;
		}
		// Time and status arrive as strings and are converted with DataUtility before they are
		// stored in the numeric fields.
		setValue(info.get(FIELD_VALUE));
		setRemark(info.get(FIELD_REMARK));
		setTime(DataUtility.StringToLong(info.get(FIELD_TIME)));
		setStatus(DataUtility.StringToInt(info.get(FIELD_STATUS)));
	}
	@Override
	public StringHash getInfo(){
		final StringHash info = super.getInfo();
		// When the base class returns no map, none of this class's columns are added and null is
		// passed through.
		if(info!=null){
			info.put(FIELD_VALUE, getValue());
			info.put(FIELD_REMARK, getRemark());
			info.put(FIELD_TIME, getTime());
			info.put(FIELD_STATUS, getStatus());
		}
		return info;
	}
	/**
	 * Grants no right bits to any host or user, because the mask starts at 0 and is returned
	 * unchanged.
	 */
	protected int _getRight(Host host, User user) {
		int right=0;
		return right;
	}
	public void setValue(final String value){
		this.value=value;
	}
	public String getValue(){
		return value;
	}
	public void setRemark(final String remark){
		this.remark=remark;
	}
	public String getRemark(){
		return remark;
	}
	public void setTime(final long time){
		this.time=time;
	}
	public long getTime(){
		return time;
	}
	public void setStatus(final int status){
		this.status=status;
	}
	public int getStatus(){
		return status;
	}
	
	public String getObjectName(){
		return OBJECT;
	}
	
	/**
	 * Returns null for a null host, for id 0, when the host has no "HostEvent" object, or when no
	 * row exists for the id; otherwise it builds a new instance from the fetched row.
	 */
	public static HostEvent GetHostEvent(final Host host,final long hosteventId){
		if(host==null||hosteventId==0){
			return null;
		}
		HostEvent hostevent=null;
		final TObject tobject=host.getObject(OBJECT);
		if(tobject!=null){
			final StringHash info=host.getInfo(tobject, hosteventId);
			if(info!=null){
				hostevent=new HostEvent(info);
			}
		}
		return hostevent;
	}

}
