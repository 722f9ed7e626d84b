/*
 * Applies the generic object operations of ObjectOp to HostWork entries. It names the object,
 * builds HostWork instances from raw info maps and grants full rights. Checks and query conditions
 * are left to the base class unchanged.
 */
package com.cybefen.work;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public final class HostWorkOp extends ObjectOp
{
	public HostWorkOp(Host host)
	{
		super(host);
	}

	public HostWorkOp(String tokenCode, String clientIp, MessageListener listener)
	{
		super(tokenCode, clientIp, listener);
	}

	public HostWorkOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener)
	{
		super(tokenCode, clientIp, parameters, listener);
	}

	protected int _getRight()
	{
		int right = 0;
		// 0 | 0xff gives 255, so every one of the eight low right bits is granted.
		right = right | 0xff;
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
		// A null map gives null, through getHostWork.
		return getHostWork(info);
	}

	public HostWork getHostWork(StringHash info)
	{
		if (info != null) return new HostWork(info);
		return null;
	}

	public String getObjectName()
	{
		return HostWork.OBJECT;
	}
}
