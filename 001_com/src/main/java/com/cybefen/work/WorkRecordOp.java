/*
 * Applies ObjectOp's generic operations to WorkRecord entries. It names the object and builds
 * WorkRecord instances from info maps, while checks and query conditions stay with the base class.
 */
package com.cybefen.work;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public final class WorkRecordOp extends ObjectOp
{
	public WorkRecordOp(Host host)
	{
		super(host);
	}

	public WorkRecordOp(String tokenCode, String clientIp, MessageListener listener)
	{
		super(tokenCode, clientIp, listener);
	}

	public WorkRecordOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener)
	{
		super(tokenCode, clientIp, parameters, listener);
	}

	protected int _getRight()
	{
		// Grants no right bits (0), unlike HostWorkOp, which grants 0xff.
		int right = 0;
		return right;
	}

	protected StringHash checkInfo(StringHash originInfo, StringHash checkInfo, boolean isAdd)
	{
		checkInfo = super.checkInfo(originInfo, checkInfo, isAdd);
		return checkInfo;
	}

	public Condition getObjectCondition(TObject tobject, StringHash para)
	{
		Condition condition = super.getObjectCondition(tobject, para);
		return condition;
	}

	public ObjectStructure getStructure(StringHash info)
	{
		// A null map gives null, through getWorkRecord.
		return getWorkRecord(info);
	}

	public WorkRecord getWorkRecord(StringHash info)
	{
		if (info != null) return new WorkRecord(info);
		return null;
	}

	public String getObjectName()
	{
		return WorkRecord.OBJECT;
	}
}
