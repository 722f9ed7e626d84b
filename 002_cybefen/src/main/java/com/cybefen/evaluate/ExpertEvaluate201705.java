/*
 * Expert evaluation carrying three integer scores, with ProductService as its product type and
 * Expert as its seller type. setInfo and getInfo extend the parent mapping with the three scores,
 * and GetExpertEvaluate loads one record by id through the host.
 */
package com.cybefen.evaluate;

import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public class ExpertEvaluate201705 extends Evaluate
{
	public static final String OBJECT = "ExpertEvaluate201705";
	
	public static final String FIELD_VALUE1 = "evaluate_value1";
	public static final String FIELD_VALUE2 = "evaluate_value2";
	public static final String FIELD_VALUE3 = "evaluate_value3";


	public ExpertEvaluate201705()
	{
		super();
	}
	
	public ExpertEvaluate201705(StringHash info)
	{
		super(info);
	}
	
	/**
	 * Returns 2 by default and 8 for a normal user who created this record or has the customer
	 * service role. For example, user 15 viewing a record with creatorId 15 gets 8.
	 */
	protected int _getRight(Host host, User user)
	{
		int right = 2;
		if(user != null && user.isNormalUser(host) && 
				(user.getId() == this.getCreatorId() || user.isCustomerServiceRole()))
			right = 8;
		return right;
	}
	
	@Override
	public void setInfo(StringHash info)
	{
		super.setInfo(info);
		if(info == null) return;
		// Rows built from the AVG query in ExpertEvaluate201705Op.getAverage also pass through
		// these calls, so average scores are held here as ints.
		setValue1(DataUtility.StringToInt(info.get(FIELD_VALUE1)));
		setValue2(DataUtility.StringToInt(info.get(FIELD_VALUE2)));
		setValue3(DataUtility.StringToInt(info.get(FIELD_VALUE3)));
	}
	
	@Override
	public StringHash getInfo()
	{
		StringHash info = super.getInfo();
		if(info != null)
		{
			info.put(FIELD_VALUE1, getValue1());
			info.put(FIELD_VALUE2, getValue2());
			info.put(FIELD_VALUE3, getValue3());
		}
		
		return info;
	}
	
	private int value1;
	
	public void setValue1(int value)
	{
		this.value1 = value;
	}
	
	public int getValue1()
	{
		return value1;
	}
	
	private int value2;
	
	public void setValue2(int value)
	{
		this.value2 = value;
	}
	
	public int getValue2()
	{
		return value2;
	}
	
	private int value3;
	
	public void setValue3(int value)
	{
		this.value3 = value;
	}
	
	public int getValue3()
	{
		return value3;
	}
	
	public String getProductObjectName()
	{
		return "ProductService";
	}
	
	public String getSellerObjectName()
	{
		return "Expert";
	}
	
	public String getObjectName()
	{
		return OBJECT;
	}
	
	/**
	 * 根据编号取专家评价对象
	 * @param host
	 * @param id
	 * @return
	 */
	public static ExpertEvaluate201705 GetExpertEvaluate(Host host, long id)
	{
		// Returns null when the host is missing, the id is 0, the object type is unknown, or no
		// record has that id.
		if(host == null || id == 0) return null;
		ExpertEvaluate201705 evaluate = null;
		TObject tobject = host.getObject(OBJECT);
		if(tobject != null)
		{
			StringHash info = host.getInfo(tobject, id);
			if(info != null)
				evaluate = new ExpertEvaluate201705(info);
		}
		
		return evaluate;
	}
}
