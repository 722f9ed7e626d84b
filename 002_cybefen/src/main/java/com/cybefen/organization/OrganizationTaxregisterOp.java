/*
 * Operation class for tax register entries: it names the OrganizationTaxregister object and turns
 * raw info maps into OrganizationTaxregister structures for the inherited ObjectOp logic.
 */
package com.cybefen.organization;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public class OrganizationTaxregisterOp extends ObjectOp
{
	public OrganizationTaxregisterOp(Host host)
	{
		super(host);
	}

	public OrganizationTaxregisterOp(String tokenCode, String clientIp, MessageListener listener)
	{
		super(tokenCode, clientIp, listener);
	}

	public OrganizationTaxregisterOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener)
	{
		super(tokenCode, clientIp, parameters, listener);
	}

	public String getObjectName()
	{
		return OrganizationTaxregister.OBJECT;
	}

	public OrganizationTaxregister getOrganizationTaxregister(StringHash info)
	{
		// Null info yields null instead of an empty structure.
		if (info != null)
		{
			return new OrganizationTaxregister(info);
		}
		return null;
	}

	protected int _getRight()
	{
		// Fixed value 3 for every caller, the same as the structure's own _getRight.
		int right = 3;
		return right;
	}

	public ObjectStructure getStructure(StringHash info)
	{
		// Delegates so that null handling is shared with getOrganizationTaxregister.
		return getOrganizationTaxregister(info);
	}
}
