/*
 * Wraps a currency record held as a StringHash with typed fields for symbol, type, status and
 * owning bank. setInfo copies these from the map, and getInfo writes them back. The bank is loaded
 * lazily by getBank and reset when the bank id changes. GetIbankCurrency loads a currency by id,
 * and _getRight widens rights for customer-service users. The HDWC code is what IbankAccountOp
 * uses to filter and format accounts.
 */
package com.cybefen.ibank;

import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public final class IbankCurrency extends ObjectStructure {

	public static final String OBJECT = "IbankCurrency";

	public static final String FIELD_ID = "ibank_currency_id";

	public static final String FIELD_CODE = "ibank_currency_code";
	public static final String CODE_HDWC = "HDWC";
	public static final String CODE_CNY = "CNY"; // 人民币

	public static final String FIELD_NAME = "ibank_currency_name";
	public static final String FIELD_SYMBOL = "ibank_currency_symbol";
	public static final String FIELD_TYPE = "ibank_currency_type";
	/**
	 * The type constants occupy separate bits (0x1, 0x10, 0x100).
	 */
	public static final int TYPE_REAL = 0x00000001; // 现实货币
	public static final int TYPE_VIRTUAL = 0x00000010; // 虚拟货币
	public static final int TYPE_PSEUDO = 0x00000100; // 伪货币

	public static final String FIELD_STATUS = "ibank_currency_status";
	public static final int STATUS_STOP = -1;
	public static final int STATUS_APPLY = 0;
	/**
	 * Status values compared by isStopStatus, isApplyStatus and isReleaseStatus.
	 */
	public static final int STATUS_RELEASE = 1;

	public static final String FIELD_BANK = "ibank_currency_bank";

	private String symbol;
	private int type;
	private int status;
	private long bankId;
	/**
	 * Filled by getBank and cleared by setBankId, so a changed bank id is reloaded on the next
	 * call.
	 */
	private IbankBank bank;

	public IbankCurrency() {
		super();
	}

	public IbankCurrency(StringHash info) {
		super(info);
	}

	@Override
	public void setInfo(StringHash info) {
		super.setInfo(info);
		if (info == null)
			return;
		setSymbol(info.get(FIELD_SYMBOL));
		setType(DataUtility.StringToInt(info.get(FIELD_TYPE)));
		setStatus(DataUtility.StringToInt(info.get(FIELD_STATUS)));
		setBankId(DataUtility.StringToLong(info.get(FIELD_BANK)));
	}

	@Override
	public StringHash getInfo() {
		StringHash info = super.getInfo();
		if (info != null) {
			info.put(FIELD_SYMBOL, getSymbol());
			info.put(FIELD_TYPE, getType());
			info.put(FIELD_STATUS, getStatus());
			info.put(FIELD_BANK, getBankId());
		}
		return info;
	}

	/**
	 * Everyone gets 2, and a normal user in the customer-service role gets 2|8 = 10.
	 */
	protected int _getRight(Host host, User user) {
		int right = 2;
		if (user != null && user.isNormalUser(host) && user.isCustomerServiceRole()) {
			right |= 8;
		}
		return right;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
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

	public boolean isReleaseStatus() {
		if (status == STATUS_RELEASE)
			return true;
		return false;
	}

	public void setBankId(long bankId) {
		this.bankId = bankId;
		bank = null;
	}

	public long getBankId() {
		return bankId;
	}

	public IbankBank getBank(Host host) {
		// Only a non-null bank is kept, so a missing bank is looked up again on each call.
		if (bank == null) {
			bank = IbankBank.GetIbankBank(host, getBankId());
		}
		return bank;
	}

	@Override
	public String getObjectName() {
		return OBJECT;
	}

	/**
	 * Returns null for a null host, a zero id, an unknown object type or a missing record.
	 */
	public static IbankCurrency GetIbankCurrency(Host host, long id) {
		if (host == null || id == 0)
			return null;
		IbankCurrency ibankCurrency = null;
		TObject object = host.getObject(OBJECT);
		if (object != null) {
			StringHash info = host.getInfo(object, id);
			if (info != null)
				ibankCurrency = new IbankCurrency(info);
		}
		return ibankCurrency;
	}

}
