/*
 * Handles add, update and search of currency records. It delegates all checking to ObjectOp,
 * applies no search filter, and builds IbankCurrency objects from record maps.
 */
package com.cybefen.ibank;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.User;
import net.tekinfo.util.StringHash;

public final class IbankCurrencyOp extends ObjectOp {

	public IbankCurrencyOp(Host host) {
		super(host);
	}

	public IbankCurrencyOp(String tokenCode, String clientIp, MessageListener listener) {
		super(tokenCode, clientIp, listener);
	}

	public IbankCurrencyOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		super(tokenCode, clientIp, parameters, listener);
	}

	/**
	 * Everyone gets 1, and a normal user in the customer-service role gets 1|4 = 5.
	 */
	protected int _getRight() {
		int right = 1;
		User user = getUser();
		if (user != null && user.isNormalUser(getHost())) {
			if (user.isCustomerServiceRole())
				right |= 4;
		}
		return right;
	}

	/**
	 * Adds no currency-specific checks; the result is whatever the superclass returns.
	 */
	@Override
	protected StringHash checkInfo(StringHash originInfo, StringHash checkInfo, boolean isAdd) {
		// originInfo 为原有的数据, checkInfo 为待检查的数据, isAdd 为是否新增
		checkInfo = super.checkInfo(originInfo, checkInfo, isAdd);
		return checkInfo;
	}

	/**
	 * Returns a new Condition with no terms, so currency searches are not narrowed here.
	 */
	@Override
	public Condition getObjectCondition(TObject object, StringHash para) {
		Condition condition = new Condition();
		return condition;
	}

	@Override
	public ObjectStructure getStructure(StringHash info) {
		return getIbankCurrency(info);
	}

	/**
	 * Returns null for null info.
	 */
	public IbankCurrency getIbankCurrency(StringHash info) {
		if (info != null)
			return new IbankCurrency(info);
		return null;
	}

	@Override
	public String getObjectName() {
		return IbankCurrency.OBJECT;
	}

}
