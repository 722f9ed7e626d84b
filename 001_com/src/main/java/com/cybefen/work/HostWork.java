/*
 * Holds one host work entry as typed fields and converts it to and from a StringHash keyed by the
 * FIELD_ constants. setInfo parses the map into the fields, and getInfo writes them back onto the
 * map the base class returns. The owner and the task are stored as ids. The matching User and
 * HostTask are loaded through the Host on first request and cached until their id is set again.
 * GetHostWork looks up one entry by id through the Host.
 */
package com.cybefen.work;

import com.cybefen.task.HostTask;

import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public final class HostWork extends ObjectStructure
{
	/**
	 * Object name returned by getObjectName and used by GetHostWork to find the object definition
	 * on the host.
	 */
	public final static String OBJECT = "HostWork";
	public final static String FIELD_ID = "host_work_id";
	public final static String FIELD_CODE = "host_work_code";
	public final static String FIELD_NAME = "host_work_name";
	public final static String FIELD_TYPE = "host_work_type";
	/**
	 * A new HostWork leaves type and status at the int default 0, which equals TYPE_AUTO and
	 * STATUS_STOP.
	 */
	public final static int TYPE_AUTO = 0;
	public final static int TYPE_NOTAUTO = 1;
	public final static String FIELD_OWNER = "host_work_owner";
	public final static String FIELD_STATUS = "host_work_status";
	public final static int STATUS_STOP = 0;
	public final static int STATUS_ERROR = -1;
	public final static int STATUS_VALID = 1;
	public final static String FIELD_TASK = "host_work_task";
	public final static String FIELD_ERROR = "host_work_error";
	public final static String FIELD_START = "host_work_start";
	public final static String FIELD_END = "host_work_end";

	private long id;
	private String code;
	private String name;
	private int type;
	private long ownerId;
	/**
	 * Cache filled by getowner; setownerId clears it, so a changed id never returns the old user.
	 */
	private User owner;
	private int status;
	private long taskId;
	/**
	 * Cache filled by gettask and cleared by settaskId, in the same way as owner.
	 */
	private HostTask task;
	private String error;
	private long start;
	private long end;

	public HostWork()
	{
	}

	public HostWork(StringHash info)
	{
		super(info);
	}

	public void setInfo(StringHash info)
	{
		super.setInfo(info);
		// The base class still receives a null map; only the field parsing is skipped, so the
		// fields keep their current values.
		if (info == null) return;
		// Numeric fields are parsed from text through DataUtility, while code, name and error are
		// copied as they are.
		setid(DataUtility.StringToLong(info.get(FIELD_ID)));
		setcode(info.get(FIELD_CODE));
		setname(info.get(FIELD_NAME));
		settype(DataUtility.StringToInt(info.get(FIELD_TYPE)));
		setownerId(DataUtility.StringToInt(info.get(FIELD_OWNER)));
		setstatus(DataUtility.StringToInt(info.get(FIELD_STATUS)));
		settaskId(DataUtility.StringToLong(info.get(FIELD_TASK)));
		seterror(info.get(FIELD_ERROR));
		setstart(DataUtility.StringToLong(info.get(FIELD_START)));
		setend(DataUtility.StringToLong(info.get(FIELD_END)));
	}

	public StringHash getInfo()
	{
		StringHash info = super.getInfo();
		// If the base class returns no map, null is returned and none of these fields are written.
		if (info != null) {
			info.put(FIELD_ID, getid());
			info.put(FIELD_CODE, getcode());
			info.put(FIELD_NAME, getname());
			info.put(FIELD_TYPE, gettype());
			info.put(FIELD_OWNER, getownerId());
			info.put(FIELD_STATUS, getstatus());
			info.put(FIELD_TASK, gettaskId());
			info.put(FIELD_ERROR, geterror());
			info.put(FIELD_START, getstart());
			info.put(FIELD_END, getend());
		}
		return info;
	}

	protected int _getRight(Host host, User user)
	{
		int right = 0;
		// 0 | 0xff gives 255, so all eight low right bits are set for every host and user.
		right = right | 0xff;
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

	public void setname(String name)
	{
		this.name = name;
	}

	public String getname()
	{
		return name;
	}

	public void settype(int type)
	{
		this.type = type;
	}

	public int gettype()
	{
		return type;
	}

	public void setownerId(long ownerId)
	{
		this.ownerId = ownerId;
		owner = null;
	}

	public long getownerId()
	{
		return ownerId;
	}

	/**
	 * Loads the user on the first call and keeps it, so later calls return the cached user even
	 * when another host is passed.
	 */
	public User getowner(Host host)
	{
		if (owner == null)
			owner = User.GetUser(host, getownerId());
		return owner;
	}

	public void setstatus(int status)
	{
		this.status = status;
	}

	public int getstatus()
	{
		return status;
	}

	public void settaskId(long taskId)
	{
		this.taskId = taskId;
		task = null;
	}

	public long gettaskId()
	{
		return taskId;
	}

	/**
	 * Same caching as getowner, keyed by the task id through HostTask.GetHostTask.
	 */
	public HostTask gettask(Host host)
	{
		if (task == null)
			task = HostTask.GetHostTask(host, gettaskId());
		return task;
	}

	public void seterror(String error)
	{
		this.error = error;
	}

	public String geterror()
	{
		return error;
	}

	public void setstart(long start)
	{
		this.start = start;
	}

	public long getstart()
	{
		return start;
	}

	public void setend(long end)
	{
		this.end = end;
	}

	public long getend()
	{
		return end;
	}

	public String getObjectName()
	{
		return OBJECT;
	}

	public static HostWork GetHostWork(Host host, long hostworkId)
	{
		// Id 0 is treated as no entry and returns null without asking the host. Null is also
		// returned when the host has no object definition or no stored info for the id.
		if (host == null || hostworkId == 0) return null;
		HostWork hostwork = null;
		TObject tobject = host.getObject(OBJECT);
		if (tobject != null) {
			StringHash info = host.getInfo(tobject, hostworkId);
			if (info != null) hostwork = new HostWork(info);
		}
		return hostwork;
	}
}
