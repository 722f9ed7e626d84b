/*
 * Base operation for evaluation records; it fills defaults for new records and refreshes averages
 * after successful writes. getInitInfo asks the subclass for the related link, product and seller
 * objects and writes each one's object name and id into the initial map, so a new evaluation
 * starts attached to them. addInfo and setInfo call updateAverage only when the superclass reports
 * success. getStructure and getLink both go through getEvaluate, which subclasses supply to turn a
 * map into their concrete Evaluate type.
 */
package com.cybefen.evaluate;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public abstract class EvaluateOp extends ObjectOp
{	
	/**
	 * Request parameter; ExpertEvaluate201705Op._getRight only checks whether an evaluation may be
	 * added when this is true.
	 */
	protected static final String PARA_CHECK_CREATE = "check-create";			//检查是否可以增加评价信息
	
	public EvaluateOp(Host host)
	{
		super(host);
	}

	public EvaluateOp(String tokenCode, String clientIp, MessageListener listener)
	{
		super(tokenCode, clientIp, listener);
	}

	public EvaluateOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener)
	{
		super(tokenCode, clientIp, parameters, listener);
	}

	@Override
	public StringHash getInitInfo()
	{
		StringHash initInfo = super.getInitInfo();
		// Each relation is written only when it resolves, so a missing one leaves whatever the
		// superclass put in the map.
		if(initInfo != null)
		{
			ObjectStructure link = getLink();
			if(link != null)
			{
				initInfo.put(Evaluate.FIELD_LINK, link.getObjectName());
				initInfo.put(Evaluate.FIELD_LINKID, link.getId());
			}
			ObjectStructure product = getProduct();
			if(product != null)
			{
				initInfo.put(Evaluate.FIELD_PRODUCT, product.getObjectName());
				initInfo.put(Evaluate.FIELD_PRODUCTID, product.getId());
			}
			ObjectStructure seller = getSeller();
			if(seller != null)
			{
				initInfo.put(Evaluate.FIELD_SELLER, seller.getObjectName());
				initInfo.put(Evaluate.FIELD_SELLERID, seller.getId());
			}
		}
		
		return initInfo;
	}
	
	@Override
	public long addInfo(StringHash info)
	{
		// An id of 0 means the add failed, so no averages are touched; the result of updateAverage
		// does not change the returned id.
		long id = super.addInfo(info);
		if(id != 0L)
		{
			updateAverage();
		}
		
		return id;
	}
	
	@Override
	public boolean setInfo(StringHash info)
	{
		// As in addInfo, averages are refreshed only after a successful update, and the returned
		// flag is the update result alone.
		boolean flag = super.setInfo(info);
		if(flag)
		{
			updateAverage();
		}
		
		return flag;
	}
	
	protected abstract boolean updateAverage();
	
	@Override
	public ObjectStructure getStructure(StringHash info)
	{
		return getEvaluate(info);
	}
	
	public abstract Evaluate getEvaluate(StringHash info);
	
	/**
	 * Last link found; it keeps an earlier value when a later lookup finds nothing.
	 */
	protected ObjectStructure link;
	
	protected ObjectStructure getLink()
	{
		// A loaded record supplies the link from its stored link id; otherwise the FIELD_LINKID
		// request parameter is used, and an id of 0 leaves link unchanged.
		if(this.getObjectInfo() != null)
		{
			Evaluate evaluate = getEvaluate(this.getObjectInfo());
			if(evaluate != null)
				link = evaluate.getLink(getHost());
		}
		else
		{
			long linkId = DataUtility.StringToLong(this.getParameterValue(Evaluate.FIELD_LINKID));
			if(linkId != 0L)
				link = ObjectStructure.GetObjectStructure(getHost(), getLinkObjectName(), linkId);
		}
		
		return link;
	}
	
	protected abstract String getLinkObjectName();
	
	protected abstract ObjectStructure getProduct();
	
	protected abstract ObjectStructure getSeller();
}
