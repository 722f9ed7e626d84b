/*
 * Holds one work record that links a HostWork id and a HostSite id with a remark and a status, and
 * converts it to and from a StringHash keyed by the FIELD_ constants. setInfo parses the map into
 * the fields, and getInfo writes them back onto the base class map. The linked work and site are
 * fetched through the host on first request and cached until their id is set again. GetWorkRecord
 * loads one record by id.
 */
package com.cybefen.work;

import com.cybefen.site.HostSite;

import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public final class WorkRecord extends ObjectStructure
{
	public final static String OBJECT = "WorkRecord";
	public final static String FIELD_ID = "work_record_id";
	public final static String FIELD_CODE = "work_record_code";
	public final static String FIELD_WORK = "work_record_work";
	public final static String FIELD_SITE = "work_record_site";
	public final static String FIELD_REMARK = "work_record_remark";
	public final static String FIELD_STATUS = "work_record_status";
	/**
	 * A new record has status 0, which equals STATUS_NOW.
	 */
	public final static int STATUS_NOW = 0;
	public final static int STATUS_ERROR = -1;
	public final static int STATUS_SUCCESS = 1;

	private long id;
	private String code;
	private long workId;
	private HostWork work;
	private long siteId;
	private HostSite site;
	private String remark;
	private int status;

	public WorkRecord()
	{
	}

	public WorkRecord(StringHash info)
	{
		super(info);
	}

	public void setInfo(StringHash info)
	{
		super.setInfo(info);
		// Returns after the base class has seen the null map, so the fields keep their values.
		if (info == null) return;
		setid(DataUtility.StringToLong(info.get(FIELD_ID)));
		setcode(info.get(FIELD_CODE));
		setworkId(DataUtility.StringToLong(info.get(FIELD_WORK)));
		setsiteId(DataUtility.StringToLong(info.get(FIELD_SITE)));
		setremark(info.get(FIELD_REMARK));
		setstatus(DataUtility.StringToInt(info.get(FIELD_STATUS)));
	}

	public StringHash getInfo()
	{
		StringHash info = super.getInfo();
		if (info != null) {
			info.put(FIELD_ID, getid());
			info.put(FIELD_CODE, getcode());
			info.put(FIELD_WORK, getworkId());
			info.put(FIELD_SITE, getsiteId());
			info.put(FIELD_REMARK, getremark());
			info.put(FIELD_STATUS, getstatus());
		}
		return info;
	}

	protected int _getRight(Host host, User user)
	{
		int right = 0;
		// Returns 0, so no right bits are granted here, unlike HostWork, which grants 0xff.
		return right;
	}

	public void setid(long id)
	{
		this.id = id;
	}

	public long getid()
	{
		return id;
	}

	public void setcode(String code)
	{
		this.code = code;
	}

	public String getcode()
	{
		return code;
	}

	public void setworkId(long workId)
	{
		this.workId = workId;
		work = null;
	}

	public long getworkId()
	{
		return workId;
	}

	/**
	 * Delegates to HostWork.GetHostWork, so a work id of 0 gives null. A null result is not
	 * cached, and the next call looks it up again.
	 */
	public HostWork getwork(Host host)
	{
		if (work == null)
			work = HostWork.GetHostWork(host, getworkId());
		return work;
	}

	public void setsiteId(long siteId)
	{
		this.siteId = siteId;
		site = null;
	}

	public long getsiteId()
	{
		return siteId;
	}

	/**
	 * Same caching as getwork, keyed by the site id. The cached site is kept even if a later call
	 * passes another host.
	 */
	public HostSite getsite(Host host)
	{
		if (site == null)
			site = HostSite.GetHostSite(host, getsiteId());
		return site;
	}

	public void setremark(String remark)
	{
		this.remark = remark;
	}

	public String getremark()
	{
		return remark;
	}

	public void setstatus(int status)
	{
		this.status = status;
	}

	public int getstatus()
	{
		return status;
	}

	public String getObjectName()
	{
		return OBJECT;
	}

	public static WorkRecord GetWorkRecord(Host host, long workrecordId)
	{
		// A null host or id 0 returns null at once. Null also comes back when the host has no
		// WorkRecord definition or no info for the id.
		if (host == null || workrecordId == 0) return null;
		WorkRecord workrecord = null;
		TObject tobject = host.getObject(OBJECT);
		if (tobject != null) {
			StringHash info = host.getInfo(tobject, workrecordId);
			if (info != null) workrecord = new WorkRecord(info);
		}
		return workrecord;
	}
}
