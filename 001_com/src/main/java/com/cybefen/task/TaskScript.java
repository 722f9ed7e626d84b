/*
 * Models a link record that joins a HostTask to a HostScript and carries its own status. setInfo
 * reads the task id, the script id and the status from a StringHash. getInfo writes the same three
 * keys onto the superclass map. getTask and getScript load the linked objects on first use and
 * keep them until the matching id setter clears them. GetTaskScript fetches one link by id from
 * the host.
 */
package com.cybefen.task;

import com.cybefen.script.HostScript;

import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public final class TaskScript extends ObjectStructure
{
	//property
		
		public static final String OBJECT="TaskScript";
		
		public static final String FIELD_ID="task_script_id";
		public static final String FIELD_CODE="task_script_code";
		
		public static final String FIELD_TASK="task_script_task";
		public static final String FIELD_SCRIPT="task_script_script";
		
		public static final String FIELD_STATUS="task_script_status";
			/**
			 * STATUS_WAIT 0, APPLY -1 and VALID 1; setInfo keeps any parsed integer, with no check
			 * against these.
			 */
			public static final int STATUS_WAIT=0;
			public static final int STATUS_APPLY=-1;
			public static final int STATUS_VALID=1;
		
		//系统用变量
		
		private long taskId;
		/**
		 * Cache for getTask, reset whenever taskId is set.
		 */
		private HostTask task;
		private long scriptId;
		private HostScript script;
		private int status;
		
		//构造函数
			public TaskScript()
			{
				super();
			}
			
			public TaskScript(StringHash info)
			{
				super(info);
			}
			
		//数据存取
			public void setInfo(StringHash info)
			{
				super.setInfo(info);
				// A null map still reaches the superclass but leaves task, script and status
				// unchanged.
				if (info==null) return;
				
				// The setters are used so that each reload also resets the cached HostTask and
				// HostScript.
				setTaskId(DataUtility.StringToLong(info.get(TaskScript.FIELD_TASK)));
				setScriptId(DataUtility.StringToLong(info.get(TaskScript.FIELD_SCRIPT)));
				setStatus(DataUtility.StringToInt(info.get(TaskScript.FIELD_STATUS)));
			}
			
			public StringHash getInfo()
			{
				// A null superclass map is returned as null, without the link keys.
				StringHash info=super.getInfo();
				if (info!=null)
				{
					info.put(TaskScript.FIELD_TASK,getTaskId());
					info.put(TaskScript.FIELD_SCRIPT,getScriptId());
					info.put(TaskScript.FIELD_STATUS,getStatus());
					
				}
				
				return info;
			}
			
			protected int _getRight(Host host,User token)
			{
				
				int right=0;
				
				//权限设置：全部权限
				right|=0xff;
				
				//输出
				return right;
			}
			
		//接口
			//属性
			
				//System Field
				public void setTaskId(long taskId)
				{
					this.taskId=taskId;
					// Dropping the cached HostTask forces getTask to load the one for the new id.
					this.task=null;
				}
				
				public long getTaskId()
				{
					return taskId;
				}
				
				public HostTask getTask(Host host)
				{
					// Loads through HostTask.GetHostTask, which returns null for an id of 0; a
					// null result is not cached, so the lookup repeats on each call.
					if (task==null) task=HostTask.GetHostTask(host,getTaskId());
					return task;
				}
				
				public void setScriptId(long scriptId)
				{
					this.scriptId=scriptId;
					this.script=null;
				}
				
				public long getScriptId()
				{
					return scriptId;
				}
				
				public HostScript getScript(Host host)
				{
					// Same rule as getTask: the first non-null HostScript is reused regardless of
					// which host is passed afterwards.
					if (script==null) script=HostScript.GetHostScript(host,getScriptId());
					return script;
				}
				
				public void setStatus(int status)
				{
					this.status=status;
				}
				
				public int getStatus()
				{
					return status;
				}
				
			//Administrator Function
			public String getObjectName()
			{
				return TaskScript.OBJECT;
			}
			
			public static TaskScript GetTaskScript(Host host, long taskscriptId)
			{
				// Null is returned for a null host, an id of 0, a missing TaskScript object type,
				// or no stored record.
				if (host==null) return null;
				if (taskscriptId==0) return null;
				
				TaskScript taskscript=null;
				
				//Read Object Property
				TObject tobject=host.getObject(TaskScript.OBJECT);
				if (tobject!=null)
				{
					//Read Information
					StringHash info=host.getInfo(tobject,taskscriptId);
					if (info!=null)
					{
						taskscript=new TaskScript(info);
					}
				}
				return taskscript;
			}
			
}
