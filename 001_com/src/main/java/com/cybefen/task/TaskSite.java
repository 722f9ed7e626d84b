/*
 * Models a link record that joins a HostTask to a HostSite. It also carries the id of the
 * ServiceCredentials to use and a status of its own. setInfo reads the four stored keys and
 * getInfo writes them onto the superclass map. Each linked object is loaded on first request and
 * cached until its id setter clears it. GetTaskSite fetches one link by id from the host.
 */
package com.cybefen.task;

import com.cybefen.service.ServiceCredentials;
import com.cybefen.site.HostSite;

import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public final class TaskSite extends ObjectStructure
{
	//property
		
		public static final String OBJECT="TaskSite";
		
		public static final String FIELD_ID="task_site_id";
		public static final String FIELD_CODE="task_site_code";
		
		public static final String FIELD_TASK="task_site_task";
		public static final String FIELD_SITE="task_site_site";
		public static final String FIELD_CREDENTIALS="task_site_credentials";
		
		public static final String FIELD_STATUS="task_site_status";
			/**
			 * STATUS_WAIT 0, APPLY -1 and VALID 1; any parsed integer is stored, with no check
			 * against these.
			 */
			public static final int STATUS_WAIT=0;
			public static final int STATUS_APPLY=-1;
			public static final int STATUS_VALID=1;
		
		//系统用变量
		
		private long taskId;
		private HostTask task;
		private long siteId;
		private HostSite site;
		private long credentialsId;
		/**
		 * Cache for getCredentials, cleared by setCredentialsId.
		 */
		private ServiceCredentials credentials;
		private int status;
		
		//构造函数
			public TaskSite()
			{
				super();
			}
			
			public TaskSite(StringHash info)
			{
				super(info);
			}
			
		//数据存取
			public void setInfo(StringHash info)
			{
				super.setInfo(info);
				// A null map reaches the superclass but leaves the ids and status as they were.
				if (info==null) return;
				
				// Going through the setters resets all three caches, so reloading a map never
				// leaves objects from the previous link.
				setTaskId(DataUtility.StringToLong(info.get(TaskSite.FIELD_TASK)));
				setSiteId(DataUtility.StringToLong(info.get(TaskSite.FIELD_SITE)));
				setCredentialsId(DataUtility.StringToLong(info.get(TaskSite.FIELD_CREDENTIALS)));
				setStatus(DataUtility.StringToInt(info.get(TaskSite.FIELD_STATUS)));
			}
			
			public StringHash getInfo()
			{
				// With no superclass map, null is returned and no link keys are written.
				StringHash info=super.getInfo();
				if (info!=null)
				{
					info.put(TaskSite.FIELD_TASK,getTaskId());
					info.put(TaskSite.FIELD_SITE,getSiteId());
					info.put(TaskSite.FIELD_CREDENTIALS,getCredentialsId());
					info.put(TaskSite.FIELD_STATUS,getStatus());
					
				}
				
				return info;
			}
			
			protected int _getRight(Host host,User token)
			{
				
				// Starting at 0xff and ORing in 0xff leaves 255, the full mask, for every host and
				// user.
				int right=0xff;
				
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
					this.task=null;
				}
				
				public long getTaskId()
				{
					return taskId;
				}
				
				public HostTask getTask(Host host)
				{
					if (task==null) task=HostTask.GetHostTask(host,getTaskId());
					return task;
				}
				
				public void setSiteId(long siteId)
				{
					this.siteId=siteId;
					// Dropping the cached HostSite makes getSite load the one for the new id.
					this.site=null;
				}
				
				public long getSiteId()
				{
					return siteId;
				}
				
				public HostSite getSite(Host host)
				{
					// The lookup runs only while site is null, so a found HostSite is reused for
					// any host passed later.
					if (site==null) site=HostSite.GetHostSite(host,getSiteId());
					return site;
				}
				
				public void setCredentialsId(long credentialsId)
				{
					this.credentialsId=credentialsId;
					// Dropping the cached credentials makes the next getCredentials load the ones
					// for the new id.
					this.credentials=null;
				}
				
				public long getCredentialsId()
				{
					return credentialsId;
				}
				
				public ServiceCredentials getCredentials(Host host)
				{
					// Loaded once per id; a null result is not cached, so each later call looks it
					// up again.
					if (credentials==null) credentials=ServiceCredentials.GetServiceCredentials(host,getCredentialsId());
					return credentials;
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
				return TaskSite.OBJECT;
			}
			
			public static TaskSite GetTaskSite(Host host, long tasksiteId)
			{
				// Returns null for a null host, an id of 0, a missing TaskSite object type, or no
				// stored record; otherwise a fresh TaskSite for each call.
				if (host==null) return null;
				if (tasksiteId==0) return null;
				
				TaskSite tasksite=null;
				
				//Read Object Property
				TObject tobject=host.getObject(TaskSite.OBJECT);
				if (tobject!=null)
				{
					//Read Information
					StringHash info=host.getInfo(tobject,tasksiteId);
					if (info!=null)
					{
						tasksite=new TaskSite(info);
					}
				}
				return tasksite;
			}
			
}
