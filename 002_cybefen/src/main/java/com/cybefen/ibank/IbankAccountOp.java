/*
 * Handles add, update, search and display of bank account records. On add, checkInfo validates the
 * account's bank and currency, checks that at most one holder id (organization, expert or owner)
 * is set, and fills in the account name; on update it strips identity fields. getObjectCondition
 * narrows searches by bank and by the caller's role. getObjectId, on a login client's "read"
 * command, resolves the caller's own HDWC account in the system bank. getIbankBank calls
 * getObjectId and keeps its result in the bank field for later calls.
 */
package com.cybefen.ibank;

import com.cybefen.expert.Expert;
import com.cybefen.object.ExtObjectOp;
import com.cybefen.organization.Organization;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.object.Unit;
import net.tekinfo.remoting.Field;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public final class IbankAccountOp extends ExtObjectOp {

	/**
	 * Cached by getIbankBank; once non-null it is returned as is for the rest of this operation's
	 * life.
	 */
	private IbankBank bank;

	public IbankAccountOp(Host host) {
		super(host);
	}

	public IbankAccountOp(String tokenCode, String clientIp, MessageListener listener) {
		super(tokenCode, clientIp, listener);
	}

	public IbankAccountOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		super(tokenCode, clientIp, parameters, listener);
	}

	/**
	 * Gives 33 to a normal user of this host and 0 to anyone else, including when there is no
	 * user.
	 */
	protected int _getRight() {
		int right = 0;
		User user = getUser();
		if (user != null && user.isNormalUser(getHost())) {
			right = 33;
		}
		return right;
	}

	/**
	 * The add path rejects the record (returns null after a message) on a dead host, a missing or
	 * non-valid bank, or an empty currency. It then accepts either exactly one non-zero holder id
	 * or none, e.g. organization=5, expert=0, owner=0 takes the organization branch, while
	 * organization=5, expert=7 is rejected. The update path instead removes the fields that fix an
	 * account's identity.
	 */
	@Override
	protected StringHash checkInfo(StringHash originInfo, StringHash checkInfo, boolean isAdd) {
		if (checkInfo == null)
			return super.checkInfo(originInfo, checkInfo, isAdd);
		if (isAdd) {
			Host host = getHost();
			if (host == null || !host.isAlive())
				return null;
			// The bank id is looked up with originInfo passed as an extra source besides
			// checkInfo.
			long bankId = DataUtility.StringToLong(getInfoValue("ibank_account_bank", checkInfo, new StringHash[] {
					originInfo
			}));
			StringHash bankInfo = host.getInfo(host.getObject(IbankBank.OBJECT), bankId);
			if (bankInfo == null) {
				foregroundMessage(getLocaleObjectString("message.error.noBank"));
				return null;
			}
			IbankBank bank = new IbankBank(bankInfo);
			if (!bank.isValidStatus()) {
				foregroundMessage(getLocaleObjectString("message.error.noVaildBank"));
				return null;
			}
			String currencyCode = getInfoValue("ibank_account_currency", checkInfo, new StringHash[] {
					originInfo
			});
			if (currencyCode == null || currencyCode.isEmpty()) {
				foregroundMessage(getLocaleObjectString("message.error.noCurrency"));
				return null;
			}
			String name = null;
			long organizationId = DataUtility.StringToLong(getInfoValue("ibank_account_organization", checkInfo, new StringHash[] {
					originInfo
			}));
			long expertId = DataUtility.StringToLong(getInfoValue("ibank_account_expert", checkInfo, new StringHash[] {
					originInfo
			}));
			long ownerId = DataUtility.StringToLong(getInfoValue("ibank_account_owner", checkInfo, new StringHash[] {
					originInfo
			}));
			if (organizationId != 0 && expertId == 0 && ownerId == 0) {
				Organization organization = Organization.GetOrganization(host, organizationId);
				// If the holder lookup fails, name stays null but the ids are still written back
				// below.
				if (organization != null) {
					organizationId = organization.getId();
					name = organization.getName();
				}
			} else if (organizationId == 0 && expertId != 0 && ownerId == 0) {
				Expert expert = Expert.GetExpert(host, expertId);
				if (expert != null) {
					expertId = expert.getId();
					name = expert.getName();
				}
			} else if (organizationId == 0 && expertId == 0 && ownerId != 0) {
				User owner = User.GetUser(host, ownerId);
				if (owner != null) {
					ownerId = owner.getId();
					name = owner.getName();
				}
			} else if (organizationId == 0 && expertId == 0 && ownerId == 0) {
				name = getLocaleString("name");
			} else {
				foregroundMessage(getLocaleObjectString("message.error.whoIsNotClear"));
				return null;
			}
			// Writes the resolved ids and name into checkInfo so the superclass check and the
			// stored record see them.
			checkInfo.put("ibank_account_organization", organizationId);
			checkInfo.put("ibank_account_expert", expertId);
			checkInfo.put("ibank_account_owner", ownerId);
			checkInfo.put("ibank_account_name", name);
		} else {
			// Dropping these keys keeps code, currency, bank, holders and creator out of what the
			// superclass receives on update.
			checkInfo.remove("ibank_account_code");
			checkInfo.remove("ibank_account_currency");
			checkInfo.remove("ibank_account_bank");
			checkInfo.remove("ibank_account_organization");
			checkInfo.remove("ibank_account_expert");
			checkInfo.remove("ibank_account_owner");
			checkInfo.remove("ibank_account_creator");
		}
		// Runs on both paths, and only after the adjustments above.
		checkInfo = super.checkInfo(originInfo, checkInfo, isAdd);
		return checkInfo;
	}

	/**
	 * Builds on the superclass condition and leaves it untouched if that is null. Filters by the
	 * resolved bank if one is found. A manager who is not an auditor sees only accounts that have
	 * a holder, and a manager who is an auditor gets no holder filter. Anyone else sees their
	 * organization's accounts, else their expert's, else their own, in that order of precedence.
	 * On a login client they also see only HDWC accounts.
	 */
	@Override
	public Condition getObjectCondition(TObject object, StringHash para) {
		Condition condition = super.getObjectCondition(object, para);
		if (condition != null) {
			IbankBank bank = getIbankBank();
			if (bank != null) {
				condition.add("ibank_account_bank", bank.getId());
			}
			User user = getUser();
			if (user != null) {
				if (user.isManagerRole()) {
					if (!user.isAuditorRole()) {
						StringBuilder sb = new StringBuilder();
						// Produces the raw clause "ibank_account_organization!=0 OR
						// ibank_account_expert!=0 OR ibank_account_owner!=0".
						sb.append("ibank_account_organization").append("!=0");
						sb.append(" OR ");
						sb.append("ibank_account_expert").append("!=0");
						sb.append(" OR ");
						sb.append("ibank_account_owner").append("!=0");
						condition.addCommand(sb.toString());
					}
				} else {
					Organization organization = getMyOrganization();
					if (organization != null) {
						condition.add("ibank_account_organization", organization.getId());
					} else {
						Expert expert = getMyExpert();
						if (expert != null) {
							condition.add("ibank_account_expert", expert.getId());
						} else {
							condition.add("ibank_account_owner", user.getId());
						}
					}
					if (getHost().isLoginClient()) {
						condition.add("ibank_account_currency", IbankCurrency.CODE_HDWC);
					}
				}
			}
		}
		return condition;
	}

	/**
	 * For the balance of an HDWC account, only the shown text is cut at the first '.', e.g.
	 * "120.50" becomes "120". A value starting with '.' (index 0) or with no '.' is left as is.
	 */
	@Override
	protected Field getField(TObject object, StringHash info, Unit unit, boolean detail) {
		Field field = super.getField(object, info, unit, detail);
		if (info != null && field != null && "ibank_account_balance".equals(field.getName())) {
			if (IbankCurrency.CODE_HDWC.equals(info.get("ibank_account_currency"))) {
				String value = field.getShow();
				if (value != null) {
					int index = value.indexOf(".");
					if (index > 0) {
						field.setShow(value.substring(0, index));
					}
				}
			}
		}
		return field;
	}

	@Override
	public ObjectStructure getStructure(StringHash info) {
		return getIbankAccount(info);
	}

	/**
	 * Returns null for null info, so getStructure also yields null then.
	 */
	public IbankAccount getIbankAccount(StringHash info) {
		if (info != null)
			return new IbankAccount(info);
		return null;
	}

	/**
	 * A non-zero objectId is returned at once. For a login client's "read", the superclass is
	 * never asked. The id becomes the user's HDWC account in the system bank, and only when both
	 * the bank and the account have valid status; otherwise it stays 0. objectInfo is filled at
	 * the same time so later callers get the account record.
	 */
	@Override
	public long getObjectId() {
		if (objectId != 0) {
			return objectId;
		}
		if (getHost().isLoginClient() && "read".equals(getCommandName())) {
			User user = getUser();
			if (user != null) {
				IbankBank systemBank = IbankBank.GetSystemBank(getHost());
				if (systemBank != null && systemBank.isValidStatus()) {
					IbankAccount ibankAccount = IbankAccount.GetIbankAccount(getHost(), systemBank, user, IbankCurrency.CODE_HDWC);
					if (ibankAccount != null && ibankAccount.isValidStatus()) {
						objectId = ibankAccount.getId();
						objectInfo = ibankAccount.getInfo();
					}
				}
			}
		} else {
			objectId = super.getObjectId();
		}
		return objectId;
	}

	@Override
	public String getObjectName() {
		return "IbankAccount";
	}

	/**
	 * Resolution order: the cached bank, then the bank of the current account when there is an
	 * object id, then the "ibank_bank_id" parameter, then the system bank on a login client. A
	 * null result is not cached, so the lookup repeats on the next call.
	 */
	private IbankBank getIbankBank() {
		if (bank != null) {
			return bank;
		}
		if (getObjectId() != 0) {
			IbankAccount account = getIbankAccount(getObjectInfo());
			if (account != null) {
				bank = account.getBank(getHost());
			}
		} else {
			long bankId = DataUtility.StringToLong(getParameterValue("ibank_bank_id"));
			if (bankId != 0) {
				bank = IbankBank.GetIbankBank(getHost(), bankId);
			} else if (getHost().isLoginClient()) {
				bank = IbankBank.GetSystemBank(getHost());
			}
		}
		return bank;
	}

}
