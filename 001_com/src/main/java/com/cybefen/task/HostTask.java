/*
 * Maps one stored HostTask record to typed fields and back. setInfo copies each host_task_* key
 * from a StringHash into a field. getInfo writes the same keys onto the map returned by the
 * superclass, so a record round-trips through one key set. The owner and the script are held as
 * ids. The User and HostScript they name are loaded on first request and cached until the id
 * changes. GetHostTask reads one record by id from the host's HostTask object type.
 */
package com.cybefen.task;

import com.cybefen.script.HostScript;

import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public final class HostTask extends ObjectStructure
{
	//property
		
		public static final String OBJECT="HostTask";
		
		public static final String FIELD_ID="host_task_id";
		public static final String FIELD_CODE="host_task_code";//标识
		public static final String FIELD_NAME="host_task_name";//名称
		public static final String FIELD_START="host_task_start";//时间
		public static final String FIELD_END="host_task_end";//时间
		public static final String FIELD_TIME="host_task_time";
		public static final String FIELD_STATUS="host_task_status";
			/**
			 * Status codes are STOP 0, APPLY -1 and VALID 1; setInfo keeps whatever integer it
			 * parses, with no check against these three.
			 */
			public static final int STATUS_STOP=0;
			public static final int STATUS_APPLY=-1;
			public static final int STATUS_VALID=1;
		public static final String FIELD_OWNER="host_task_owner";//用户
		public static final String FIELD_REMARK="host_task_remark";
		
		public static final String FIELD_SCRIPT="host_task_script";//脚本

		//系统用变量
	
		private long id;
			//整数
		private String code;
		private String name;
		private long start;
			//整数
		private long end;
			//整数
		private String time;
		private int status;
			//整数
		private long ownerId;
		/**
		 * Cache filled by getowner and cleared by setownerId, so it always belongs to the current
		 * ownerId.
		 */
		private User owner;
		private String remark;

		private long scriptId;
		/**
		 * Cache filled by getscript and cleared by setscriptId.
		 */
		private HostScript script;
			
		//构造函数
			public HostTask()
			{
				super();

			}
			public HostTask(StringHash info)
			{
				super(info);
			}
			
		//数据存取
			public void setInfo(StringHash info)
			{
				// The superclass sees the map even when it is null; this class copies its own keys
				// only when the map is present, so a null map leaves every field as it was.
				super.setInfo(info);
				if (info==null) return;
				
				// Ids and times are parsed to numbers; owner and script go through their setters
				// so that reloading a map also drops any User or HostScript cached for the
				// previous record.
				setid(DataUtility.StringToLong(info.get(FIELD_ID)));
				setcode(info.get(FIELD_CODE));
				setname(info.get(FIELD_NAME));
				setstart(DataUtility.StringToLong(info.get(FIELD_START)));
				setend(DataUtility.StringToLong(info.get(FIELD_END)));
				settime(info.get(FIELD_TIME));
				setstatus(DataUtility.StringToInt(info.get(FIELD_STATUS)));
				setownerId(DataUtility.StringToLong(info.get(FIELD_OWNER)));
				setremark(info.get(FIELD_REMARK));
				setscriptId(DataUtility.StringToLong(info.get(FIELD_SCRIPT)));
			}
			
			public StringHash getInfo()
			{
				// If the superclass yields no map, null is returned and none of the task keys are
				// written.
				StringHash info=super.getInfo();
				if (info!=null)
				{
					info.put(FIELD_ID,getid());
					info.put(FIELD_CODE,getcode());
					info.put(FIELD_NAME,getname());
					info.put(FIELD_START,getstart());
					info.put(FIELD_END,getend());
					info.put(FIELD_TIME,gettime());
					info.put(FIELD_STATUS,getstatus());
					info.put(FIELD_OWNER,getownerId());
					info.put(FIELD_REMARK,getremark());
					info.put(FIELD_SCRIPT,getscriptId());
				}
				return info;
			}
			
			protected int _getRight(Host host,User token)
			{
				
				// Starts at 0 and ORs in 0xff, so every host and user gets the full mask 255.
				int right=0;
				
				//权限设置：全部权限
				right|=0xff;
				
				//输出
				return right;
			}
			
		//接口
			//属性
				//System Field
				public void setid(long id)
				{
					this.id=id;
				}
				public long getid()
				{
					return id;
				}
				public void setcode(String code)
				{
					this.code=code;
				}
				public String getcode()
				{
					return code;
				}
				public void setname(String name)
				{
					this.name=name;
				}
				public String getname()
				{
					return name;
				}
				public void setstart(long start)
				{
					this.start=start;
				}
				public long getstart()
				{
					return start;
				}
				public void setend(long end)
				{
					this.end=end;
				}
				public long getend()
				{
					return end;
				}
				public void settime(String time)
				{
					this.time=time;
				}
				public String gettime()
				{
					return time;
				}
				public void setstatus(int status)
				{
					this.status=status;
				}
				public int getstatus()
				{
					return status;
				}
				public void setownerId(long ownerId)
				{
					this.ownerId=ownerId;
					// Clearing the cached User makes the next getowner load the one for the new
					// id.
					owner=null;
				}
				public long getownerId()
				{
					return ownerId;
				}
				public User getowner(Host host)
				{
					// The lookup runs only while owner is null; once loaded, the same User is
					// returned for any host passed later, and a null result is looked up again on
					// the next call.
					if (owner==null) owner=User.GetUser(host,getownerId());
					return owner;
				}
				public void setremark(String remark)
				{
					this.remark=remark;
				}
				public String getremark()
				{
					return remark;
				}
				public void setscriptId(long scriptId)
				{
					this.scriptId=scriptId;
					// Clearing the cached script makes the next getscript load the one for the new
					// id.
					script=null;
				}
				public long getscriptId()
				{
					return scriptId;
				}
				public HostScript getscript(Host host)
				{
					// Same caching as getowner: one load per id, reused across hosts, retried
					// while the result is null.
					if (script==null) script=HostScript.GetHostScript(host,getscriptId());
					return script;
				}

			//Administrator Function
			public String getObjectName()
			{
				return OBJECT;
			}
			public static HostTask GetHostTask(Host host, long hosttaskId)
			{
				// Returns null for a null host, an id of 0, a host without a HostTask object type,
				// or an id with no stored record; otherwise each call builds a new HostTask from
				// the stored map.
				if (host==null) return null;
				if (hosttaskId==0) return null;
				
				HostTask hosttask=null;
				
				//Read Object Property
				TObject tobject=host.getObject(OBJECT);
				if (tobject!=null)
				{
					//Read Information
					StringHash info=host.getInfo(tobject,hosttaskId);
					if (info!=null)
					{
						hosttask=new HostTask(info);
					}
				}
				return hosttask;
			}
}
