/*
 * Holds an evaluation record with six integer scores, keyed evaluate_value1 to evaluate_value6, on
 * top of the fields the Evaluate base keeps. setInfo lets the base read its fields first and then
 * parses each score, while getInfo adds the six scores to the map the base builds, so the two stay
 * symmetric. The product side is the ProductService object and the seller side is Organization.
 * The static lookup loads a stored record by id through the host and wraps it in this class.
 */
package com.cybefen.evaluate;

import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public final class OrganizationEvaluate201705 extends Evaluate {

	public final static String OBJECT="OrganizationEvaluate201705";
	public final static String FIELD_VALUE1="evaluate_value1";
	public final static String FIELD_VALUE2="evaluate_value2";
	public final static String FIELD_VALUE3="evaluate_value3";
	public final static String FIELD_VALUE4="evaluate_value4";
	public final static String FIELD_VALUE5="evaluate_value5";
	public final static String FIELD_VALUE6="evaluate_value6";

	private int value1;
	private int value2;
	private int value3;
	private int value4;
	private int value5;
	private int value6;

	public OrganizationEvaluate201705() {
		super();
	}

	public OrganizationEvaluate201705(StringHash info) {
		super(info);
	}

	/**
	 * Returns 8 only for a normal user on this host who either created this record or has the
	 * customer-service role. Every other caller, including a null user, gets 2.
	 */
	protected int _getRight(Host host, User user) {
		int right=2;
		if (user != null && user.isNormalUser(host)) {
			if(user.getId()==getCreatorId() || user.isCustomerServiceRole()) {
				right=8;
			}
		}
		return right;
	}

	@Override
	public void setInfo(StringHash info) {
		super.setInfo(info);
		// super.setInfo still runs with null. When info is null the scores keep their earlier
		// values, which are zero on a fresh object.
		if (info == null)
			return;
		
		// Each score is parsed with DataUtility.StringToInt and stored as it comes, so no range
		// check happens at this level.
		setValue1(DataUtility.StringToInt(info.get(FIELD_VALUE1)));
		setValue2(DataUtility.StringToInt(info.get(FIELD_VALUE2)));
		setValue3(DataUtility.StringToInt(info.get(FIELD_VALUE3)));
		setValue4(DataUtility.StringToInt(info.get(FIELD_VALUE4)));
		setValue5(DataUtility.StringToInt(info.get(FIELD_VALUE5)));
		setValue6(DataUtility.StringToInt(info.get(FIELD_VALUE6)));
	}

	@Override
	public StringHash getInfo() {
		StringHash info = super.getInfo();
		// When the base returns no map, null is returned and no scores are added.
		if(info!=null) {
			info.put(FIELD_VALUE1, getValue1());
			info.put(FIELD_VALUE2, getValue2());
			info.put(FIELD_VALUE3, getValue3());
			info.put(FIELD_VALUE4, getValue4());
			info.put(FIELD_VALUE5, getValue5());
			info.put(FIELD_VALUE6, getValue6());
		}
		
		return info;
	}

	@Override
	public String getProductObjectName() {
		return "ProductService";
	}

	@Override
	public String getSellerObjectName() {
		return "Organization";
	}

	public void setValue1(int value) {
		value1=value;
	}
	
	public int getValue1() {
		return value1;
	}
	
	public void setValue2(int value) {
		value2=value;
	}
	
	public int getValue2() {
		return value2;
	}
	
	public void setValue3(int value) {
		value3=value;
	}
	
	public int getValue3() {
		return value3;
	}
	
	public void setValue4(int value) {
		value4=value;
	}
	
	public int getValue4() {
		return value4;
	}
	
	public void setValue5(int value) {
		value5=value;
	}
	
	public int getValue5() {
		return value5;
	}
	
	public void setValue6(int value) {
		value6=value;
	}
	
	public int getValue6() {
		return value6;
	}
	
	@Override
	public String getObjectName() {
		return OBJECT;
	}

	public static OrganizationEvaluate201705 GetOrganizationEvaluate(Host host, long evaluateId) {
		// A null host or an id of 0 returns null without a lookup. A missing object type or a
		// missing record also gives null.
		if (host == null || evaluateId == 0)
			return null;
		
		OrganizationEvaluate201705 evaluate = null;
		TObject tobject = host.getObject(OBJECT);
		if (tobject != null) {
			StringHash info = host.getInfo(tobject, evaluateId);
			if (info != null) {
				evaluate = new OrganizationEvaluate201705(info);
			}
		}
		return evaluate;
	}
}
