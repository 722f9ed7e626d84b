/*
 * Wraps a bank record held as a StringHash with typed fields. setInfo copies status, organization
 * id and owner id out of the map, and getInfo writes them back over the superclass map. The
 * organization and owner are loaded lazily and reset when their ids change. The static lookups
 * load a bank by id or find the system bank, which is a valid bank with no organization and no
 * owner. _getRight derives rights from the bank's status and the user's ownership.
 */
package com.cybefen.ibank;

import com.cybefen.organization.Organization;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public final class IbankBank extends ObjectStructure {

	public static final String OBJECT = "IbankBank";

	public static final String FIELD_ID = "ibank_bank_id";
	public static final String FIELD_CODE = "ibank_bank_code";
	public static final String FIELD_NAME = "ibank_bank_name";
	public static final String FIELD_STATUS = "ibank_bank_status";
	/**
	 * Status values compared by isStopStatus, isApplyStatus and isValidStatus; only STATUS_VALID
	 * counts as usable elsewhere.
	 */
	public static final int STATUS_STOP = -1;
	public static final int STATUS_APPLY = 0;
	public static final int STATUS_VALID = 1;
	public static final String FIELD_ORGANIZATION = "ibank_bank_organization";
	public static final String FIELD_OWNER = "ibank_bank_owner";

	private int status;
	private long organizationId;
	/**
	 * Filled by getOrganization; setOrganizationId clears it so the next call reloads for the new
	 * id.
	 */
	private Organization organization;
	private long ownerId;
	private User owner;

	public IbankBank() {
		super();
	}

	public IbankBank(StringHash info) {
		super(info);
	}

	@Override
	public void setInfo(StringHash info) {
		super.setInfo(info);
		if (info == null)
			return;
		setStatus(DataUtility.StringToInt(info.get(FIELD_STATUS)));
		setOrganizationId(DataUtility.StringToLong(info.get(FIELD_ORGANIZATION)));
		setOwnerId(DataUtility.StringToLong(info.get(FIELD_OWNER)));
	}

	@Override
	public StringHash getInfo() {
		StringHash info = super.getInfo();
		if (info != null) {
			info.put(FIELD_STATUS, getStatus());
			info.put(FIELD_ORGANIZATION, getOrganizationId());
			info.put(FIELD_OWNER, getOwnerId());
		}
		return info;
	}

	/**
	 * Starts at 35, and a normal user adds 4 (35|4 = 39). While the bank is in apply status, its
	 * owner, or the owner of its normal-status organization, also adds 0x58 (39|88 = 127).
	 */
	protected int _getRight(Host host, User user) {
		int right = 35;
		if (user != null && user.isNormalUser(host)) {
			right |= 4;
			if (getStatus() == STATUS_APPLY) {
				if (getOwnerId() == user.getId()) {
					right |= 0x58;
				} else {
					Organization organization = getOrganization(host);
					if (organization != null && organization.isNormalStatus() && organization.getOwnerId() == user.getId()) {
						right |= 0x58;
					}
				}
			}
		}
		return right;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public boolean isStopStatus() {
		if (status == STATUS_STOP)
			return true;
		return false;
	}

	public boolean isApplyStatus() {
		if (status == STATUS_APPLY)
			return true;
		return false;
	}

	public boolean isValidStatus() {
		if (status == STATUS_VALID)
			return true;
		return false;
	}

	public void setOrganizationId(long organizationId) {
		this.organizationId = organizationId;
		organization = null;
	}

	public long getOrganizationId() {
		return organizationId;
	}

	public Organization getOrganization(Host host) {
		// Only a non-null result is kept, so a failed lookup is retried on every call.
		if (organization == null) {
			organization = Organization.GetOrganization(host, getOrganizationId());
		}
		return organization;
	}

	public void setOwnerId(long ownerId) {
		this.ownerId = ownerId;
		owner = null;
	}

	public long getOwnerId() {
		return ownerId;
	}

	public User getOwner(Host host) {
		if (owner == null) {
			owner = User.GetUser(host, getOwnerId());
		}
		return owner;
	}

	@Override
	public String getObjectName() {
		return OBJECT;
	}

	/**
	 * Returns null for a null host, a zero id, an unknown object type or a missing record.
	 */
	public static IbankBank GetIbankBank(Host host, long id) {
		if (host == null || id == 0)
			return null;
		IbankBank ibankBank = null;
		TObject object = host.getObject(OBJECT);
		if (object != null) {
			StringHash info = host.getInfo(object, id);
			if (info != null)
				ibankBank = new IbankBank(info);
		}
		return ibankBank;
	}

	/**
	 * Asks for at most one bank with organization 0, owner 0 and valid status; if several match,
	 * which one comes back depends on the search order.
	 */
	public static IbankBank GetSystemBank(Host host) {
		if (host == null)
			return null;
		TObject object = host.getObject(OBJECT);
		if (object == null)
			return null;
		Condition condition = new Condition();
		condition.add(FIELD_ORGANIZATION, 0L);
		condition.add(FIELD_OWNER, 0L);
		condition.add(FIELD_STATUS, (long) STATUS_VALID);
		condition.setCount(1);
		Object[] infos = host.search(object, condition);
		if (infos != null && infos.length > 0 && infos[0] != null)
			return new IbankBank((StringHash) infos[0]);
		return null;
	}

}
