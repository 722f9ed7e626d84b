/*
 * Connects the generic ObjectOp operations to TaskSite link records. It grants the full right mask
 * and relies on the superclass for validation and query conditions. Each fetched map becomes a
 * TaskSite, and the object name matches TaskSite.OBJECT.
 */
package com.cybefen.task;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public final class TaskSiteOp extends ObjectOp
{
	//构造函数
		public TaskSiteOp(Host host)
		{
			super(host);
		}
		public TaskSiteOp(String tokenCode,String clientIp, MessageListener ml)
		{
			super(tokenCode,clientIp, ml);
		}
		
		public TaskSiteOp(String tokenCode, String clientIp, StringHash para,MessageListener ml)
		{
			super(tokenCode,clientIp,para,ml);
		}
		
		
	protected int _getRight()
		{
			// 0 OR 0xff gives 255, so every caller gets all rights.
			int right=0;
			
			//权限设置：全部权限
			right|=0xff;
			
			return right;
		}

	//数据操作

			protected StringHash checkInfo(StringHash originInfo,StringHash checkInfo,boolean isAdd)
			{
				checkInfo=super.checkInfo(originInfo,checkInfo,isAdd);
				// A null superclass check result is returned as a rejection; no site-specific
				// checks are added.
				if (checkInfo==null) return null;

				return checkInfo;
			}
			
//			Event
			public Condition getObjectCondition(TObject tobject,StringHash para)
			{
				Condition query=super.getObjectCondition(tobject,para);
				// A null condition is returned as is; otherwise the superclass query comes back
				// unchanged.
				if (query==null) return null;

				return query;
			}		



		public ObjectStructure getStructure(StringHash info)
		{
			return getTaskSite(info);
		}

		public TaskSite getTaskSite(StringHash info)
		{
			// A null map yields null rather than an empty TaskSite.
			if (info!=null)
			{
				return new TaskSite(info);
			}
			return null;
		}
		
		public String getObjectName()
		{
			return TaskSite.OBJECT;
		}
	
}
