/*
 * Handles add, update and search of bank records. _getRight computes the same rights as
 * IbankBank._getRight, but from the current object info. checkInfo fills in a short code or name
 * on add and strips ownership fields on update before the superclass check. getObjectCondition
 * adds no filters.
 */
package com.cybefen.ibank;

import com.cybefen.organization.Organization;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public final class IbankBankOp extends ObjectOp {

	public IbankBankOp(Host host) {
		super(host);
	}

	public IbankBankOp(String tokenCode, String clientIp, MessageListener listener) {
		super(tokenCode, clientIp, listener);
	}

	public IbankBankOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		super(tokenCode, clientIp, parameters, listener);
	}

	/**
	 * With no current bank or a bank not in apply status, a normal user gets 39 and anyone else
	 * 35.
	 */
	protected int _getRight() {
		int right = 35;
		User user = getUser();
		if (user != null && user.isNormalUser(getHost())) {
			right |= 4;
			IbankBank ibank = getIbankBank(getObjectInfo());
			if (ibank != null && ibank.getStatus() == IbankBank.STATUS_APPLY) {
				if (ibank.getOwnerId() == user.getId()) {
					right |= 0x58;
				} else {
					Organization organization = ibank.getOrganization(getHost());
					if (organization != null && organization.isNormalStatus() && organization.getOwnerId() == user.getId()) {
						right |= 0x58;
					}
				}
			}
		}
		return right;
	}

	@Override
	protected StringHash checkInfo(StringHash originInfo, StringHash checkInfo, boolean isAdd) {
		// originInfo 为原有的数据, checkInfo 为待检查的数据, isAdd 为是否新增
		if (checkInfo != null) {
			// A code shorter than 5 or a name shorter than 2 characters is replaced from the
			// record's organization, e.g. code "AB" becomes the organization's code. A name of 2
			// or more characters is kept.
			if (isAdd) {
				String code = checkInfo.get(IbankBank.FIELD_CODE);
				String name = checkInfo.get(IbankBank.FIELD_NAME);
				if (code == null || code.length() < 5 || name == null || name.length() < 2) {
					long organizationId = DataUtility.StringToLong(checkInfo.get(IbankBank.FIELD_ORGANIZATION));
					Organization organization = Organization.GetOrganization(getHost(), organizationId);
					if (organization != null) {
						if (code == null || code.length() < 5) {
							code = organization.getCode();
							checkInfo.put(IbankBank.FIELD_CODE, code);
						}
						if (name == null || name.length() < 2) {
							name = organization.getName();
							checkInfo.put(IbankBank.FIELD_NAME, name);
						}
					} else {
						// Without an organization, only the name has a fallback; a short or
						// missing code is passed on unchanged.
						if (name == null || name.length() < 2) {
							checkInfo.put(IbankBank.FIELD_NAME, "SystemBank");
						}
					}
				}
			} else {
				// Code, organization and owner cannot be changed on update because they never
				// reach the superclass.
				checkInfo.remove(IbankBank.FIELD_CODE);
				checkInfo.remove(IbankBank.FIELD_ORGANIZATION);
				checkInfo.remove(IbankBank.FIELD_OWNER);
			}
		}
		// Called even when checkInfo is null, leaving the null case to the superclass.
		checkInfo = super.checkInfo(originInfo, checkInfo, isAdd);
		return checkInfo;
	}

	@Override
	public Condition getObjectCondition(TObject object, StringHash para) {
		Condition condition = new Condition();
		return condition;
	}

	@Override
	public ObjectStructure getStructure(StringHash info) {
		return getIbankBank(info);
	}

	/**
	 * Returns null for null info.
	 */
	public IbankBank getIbankBank(StringHash info) {
		if (info != null)
			return new IbankBank(info);
		return null;
	}

	@Override
	public String getObjectName() {
		return IbankBank.OBJECT;
	}

}
