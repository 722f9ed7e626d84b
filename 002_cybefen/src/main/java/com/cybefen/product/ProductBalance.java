/*
 * Holds one product balance record and converts it to and from a StringHash keyed by the
 * "product_balance_*" names. Linked organizations, experts, users and the invoice are loaded
 * through the host from their stored ids. setInfo parses the hash into typed fields and getInfo
 * writes them back on top of the superclass hash, while GetProductBalance builds an instance from
 * the host's stored info. _getRight combines status, ownership, the owner's organization or expert
 * state and the user's roles into bit flags, and the invoice hooks limit invoice creation to the
 * owner of a finished balance that has no invoice yet.
 */
package com.cybefen.product;

import com.cybefen.expert.Expert;
import com.cybefen.ibank.IbankInvoice;
import com.cybefen.ibank.InvoiceAvailable;
import com.cybefen.object.ExtObjectStructure;
import com.cybefen.organization.Organization;
import com.cybefen.system.HDUser;

import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public final class ProductBalance extends ExtObjectStructure implements InvoiceAvailable {

	public static final String OBJECT = "ProductBalance";

	public static final String FIELD_ID = "product_balance_id";
	public static final String FIELD_CODE = "product_balance_code";
	public static final String FIELD_NAME = "product_balance_name";

	public static final String FIELD_START = "product_balance_start";
	public static final String FIELD_END = "product_balance_end";

	public static final String FIELD_ORG = "product_balance_org";
	public static final String FIELD_EXPERT = "product_balance_expert";
	public static final String FIELD_USER = "product_balance_user";

	public static final String FIELD_PAYORG = "product_balance_payOrg";
	public static final String FIELD_PAYUSER = "product_balance_payUser";
	public static final String FIELD_PAYER = "product_balance_payer";

	public static final String FIELD_TOTAL = "product_balance_total";
	public static final String FIELD_CHARGE = "product_balance_charge";
	public static final String FIELD_MONEY = "product_balance_money";

	public static final String FIELD_TIME = "product_balance_time";
	public static final String FIELD_STATUS = "product_balance_status";

	/**
	 * The status helpers and _getRight only test these codes for equality, never by ordering, so
	 * each value matters only as an exact match.
	 */
	public static final int STATUS_CANCEL = -1;
	public static final int STATUS_CREATE = 0;

	public static final int STATUS_APPLY = 3;

	public static final int STATUS_PAYMENT = 5;

	public static final int STATUS_FINISH = 10;

	public static final String FIELD_INVOICE = "product_balance_invoice";
	public static final String FIELD_REMARK = "product_balance_remark";

	private long start;
	private long end;

	private long orgId;
	/**
	 * Each id field is paired with a cached object that its getter loads on first use; the id
	 * setter clears that cache so a changed id is looked up again.
	 */
	private Organization org;

	private long expertId;
	private Expert expert;

	private long userId;
	private User user;

	private long payOrgId;
	private Organization payOrg;

	private long payUserId;
	private User payUser;

	private long payerId;
	private User payer;

	private long total;
	private long charge;
	private long money;

	private String time;
	private int status;

	private long invoiceId;
	private IbankInvoice invoice;

	private String remark;

	public ProductBalance() {
		super();
	}

	public ProductBalance(StringHash info) {
		super(info);
	}

	public void setInfo(StringHash info) {
		super.setInfo(info);
		// The superclass reads its own keys first; a null hash then leaves every field here at its
		// current value.
		if (info == null) {
			return;
		}
		// Because each id setter also drops its cached object, reloading from a new hash cannot
		// leave a stale organization, expert, user or invoice behind.
		setStart(DataUtility.StringToLong(info.get(FIELD_START)));
		setEnd(DataUtility.StringToLong(info.get(FIELD_END)));

		setOrgId(DataUtility.StringToLong(info.get(FIELD_ORG)));
		setExpertId(DataUtility.StringToLong(info.get(FIELD_EXPERT)));
		setUserId(DataUtility.StringToLong(info.get(FIELD_USER)));

		setPayOrgId(DataUtility.StringToLong(info.get(FIELD_PAYORG)));
		setPayUserId(DataUtility.StringToLong(info.get(FIELD_PAYUSER)));
		setPayerId(DataUtility.StringToLong(info.get(FIELD_PAYER)));

		setTotal(DataUtility.StringToLong(info.get(FIELD_TOTAL)));
		setCharge(DataUtility.StringToLong(info.get(FIELD_CHARGE)));
		setMoney(DataUtility.StringToLong(info.get(FIELD_MONEY)));

		setTime(info.get(FIELD_TIME));
		setStatus(DataUtility.StringToInt(info.get(FIELD_STATUS)));

		setInvoiceId(DataUtility.StringToLong(info.get(FIELD_INVOICE)));
		setRemark(info.get(FIELD_REMARK));
	}

	public StringHash getInfo() {
		StringHash info = super.getInfo();
		// When the superclass yields null, null is returned and none of these keys are written.
		if (info != null) {
			info.put(FIELD_START, getStart());
			info.put(FIELD_END, getEnd());

			info.put(FIELD_ORG, getOrgId());
			info.put(FIELD_EXPERT, getExpertId());
			info.put(FIELD_USER, getUserId());

			info.put(FIELD_PAYORG, getPayOrgId());
			info.put(FIELD_PAYUSER, getPayUserId());
			info.put(FIELD_PAYER, getPayerId());

			info.put(FIELD_TOTAL, getTotal());
			info.put(FIELD_CHARGE, getCharge());
			info.put(FIELD_MONEY, getMoney());

			info.put(FIELD_TIME, getTime());
			info.put(FIELD_STATUS, getStatus());

			info.put(FIELD_INVOICE, getInvoiceId());

			info.put(FIELD_REMARK, getRemark());
		}
		return info;
	}

	/**
	 * Builds a bit mask from two independent rule sets that can add 8 and 2; a null user or one
	 * failing isNormalUser gets 0.
	 */
	protected int _getRight(Host host, User user) {
		int right = 0;
		if ((user == null) || !user.isNormalUser(host)) {
			return right;
		}
		// hand finance role
		boolean hand_finance = false;
		if (user instanceof HDUser) {
			hand_finance = ((HDUser) user).isFinanceRole();
		}
		// The organization and expert come from the stored copy with the same id, falling back to
		// this object when nothing is stored, while the owner and status checks below still read
		// this object's own fields.
		ProductBalance balance = ProductBalance.GetProductBalance(host,
				getId());
		if (balance == null) {
			balance = this;
		}
		Organization org = balance.getOrg(host);
		Expert expert = balance.getExpert(host);

		// Adds 8 when the user owns the balance, its organization or expert is in normal status
		// and the status is APPLY; or when a customer service user sees any status except CANCEL
		// and FINISH; or when a finance-role HDUser sees PAYMENT. For example, a customer service
		// user at status 5 gets 8.
		if (((((org != null) && org.isNormalStatus()) || ((expert != null) && expert
				.isNormalStatus())) && (getUserId() == user.getId()) && (getStatus() == STATUS_APPLY))
				|| ((getStatus() != STATUS_CANCEL) && (getStatus() != STATUS_FINISH) && user
						.isCustomerServiceRole())
				|| ((getStatus() == STATUS_PAYMENT) && hand_finance)) {
			right |= 8;
		}
		// Adds 2 for the owner whose organization or expert is in normal status, at any status;
		// for every customer service user; and for a finance-role HDUser at PAYMENT or FINISH. For
		// example, a finance user who is not the owner gets 2 at FINISH and 2 | 8 = 10 at PAYMENT.
		if (((getUserId() == user.getId()) && (((org != null) && org
				.isNormalStatus()) || ((expert != null) && expert
				.isNormalStatus()))) || (user.isCustomerServiceRole())
				|| ((hand_finance) && (((getStatus() == STATUS_PAYMENT)) || ((getStatus() == STATUS_FINISH))))) {
			right |= 2;
		}

		return right;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public long getStart() {
		return start;
	}

	public void setEnd(long end) {
		this.end = end;
	}

	public long getEnd() {
		return end;
	}

	public void setOrgId(long orgId) {
		this.orgId = orgId;
		this.org = null;
	}

	public long getOrgId() {
		return orgId;
	}

	/**
	 * A null lookup result is not cached, so a later call queries the host again; the same holds
	 * for the other lazy getters.
	 */
	public Organization getOrg(Host host) {
		if (org == null) {
			org = Organization.GetOrganization(host, getOrgId());
		}
		return org;
	}

	public void setExpertId(long expertId) {
		this.expertId = expertId;
		this.expert = null;
	}

	public long getExpertId() {
		return expertId;
	}

	public Expert getExpert(Host host) {
		if (expert == null) {
			expert = Expert.GetExpert(host, getExpertId());
		}
		return expert;
	}

	public void setUserId(long userId) {
		this.userId = userId;
		this.user = null;
	}

	public long getUserId() {
		return userId;
	}

	public User getUser(Host host) {
		if (user == null) {
			user = User.GetUser(host, getUserId());
		}
		return user;
	}

	public void setPayOrgId(long payOrgId) {
		this.payOrgId = payOrgId;
		this.payOrg = null;
	}

	public long getPayOrgId() {
		return payOrgId;
	}

	public Organization getPayOrg(Host host) {
		if (payOrg == null) {
			payOrg = Organization.GetOrganization(host, getPayOrgId());
		}
		return payOrg;
	}

	public void setPayUserId(long payUserId) {
		this.payUserId = payUserId;
		this.payUser = null;
	}

	public long getPayUserId() {
		return payUserId;
	}

	public User getPayUser(Host host) {
		if (payUser == null) {
			payUser = User.GetUser(host, getPayUserId());
		}
		return payUser;
	}

	public void setPayerId(long payerId) {
		this.payerId = payerId;
		this.payer = null;
	}

	public long getPayerId() {
		return payerId;
	}

	public User getPayer(Host host) {
		if (payer == null) {
			payer = User.GetUser(host, getPayerId());
		}
		return payer;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public long getTotal() {
		return total;
	}

	public void setCharge(long charge) {
		this.charge = charge;
	}

	public long getCharge() {
		return charge;
	}

	public void setMoney(long money) {
		this.money = money;
	}

	public long getMoney() {
		return money;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTime() {
		return time;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public boolean isCancelStatus() {
		if (getStatus() == STATUS_CANCEL) {
			return true;
		}
		return false;
	}

	public boolean isCreateStatus() {
		if (getStatus() == STATUS_CREATE) {
			return true;
		}
		return false;
	}

	public boolean isApplyStatus() {
		if (getStatus() == STATUS_APPLY) {
			return true;
		}
		return false;
	}

	public boolean isPaymentStatus() {
		if (getStatus() == STATUS_PAYMENT) {
			return true;
		}
		return false;
	}

	public boolean isFinishStatus() {
		if (getStatus() == STATUS_FINISH) {
			return true;
		}
		return false;
	}

	/**
	 * Clearing the cached invoice keeps getInvoice consistent with the new id.
	 */
	public void setInvoiceId(long invoiceId) {
		this.invoiceId = invoiceId;
		this.invoice = null;
	}

	public long getInvoiceId() {
		return invoiceId;
	}

	public IbankInvoice getInvoice(Host host) {
		if (invoice == null) {
			invoice = IbankInvoice.GetIbankInvoice(host, getInvoiceId());
		}
		return invoice;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRemark() {
		return remark;
	}

	/**
	 * OBJECT names the host object type that GetProductBalance looks up, so it must match the
	 * host's registered name.
	 */
	public String getObjectName() {
		return OBJECT;
	}

	/**
	 * Returns null for a null host, an id of 0, an object type the host does not know, or an id
	 * with no stored info.
	 */
	public static ProductBalance GetProductBalance(Host host, long productbalanceId) {
		if ((host == null) || (productbalanceId == 0)) {
			return null;
		}
		ProductBalance productbalance = null;
		TObject object = host.getObject(OBJECT);
		if (object != null) {
			StringHash info = host.getInfo(object, productbalanceId);
			if (info != null) {
				productbalance = new ProductBalance(info);
			}
		}
		return productbalance;
	}

	/**
	 * Only the owning user can get true, and only when the status is FINISH and no invoice id is
	 * set, so a balance can lead to at most one invoice through this check.
	 */
	public boolean haveInvoiceCreateRight(Host host, User user) {
		boolean right = false;
		if ((host == null) || (user == null) || !user.isNormalUser(host)) {
			return right;
		}
		if (getUserId() == user.getId()) {
			if (isFinishStatus() && (getInvoiceId() == 0)) {
				right = true;
			}
		} else if (user.isCustomerServiceRole()) {

		}
		return right;
	}

	/**
	 * Presets the new invoice's owner to this balance's user id and its status to 5; if any
	 * argument is null, initInfo is returned unchanged.
	 */
	public StringHash getInvoiceInitInfo(Host host, User user,
			StringHash initInfo) {
		if ((host == null) || (user == null) || (initInfo == null)) {
			return initInfo;
		}
		initInfo.put("ibank_invoice_owner", getUserId());
		initInfo.put("ibank_invoice_status", 5);

		return initInfo;
	}

	/**
	 * Returns the key under which the linked invoice id is stored, the same one setInfo and
	 * getInfo use.
	 */
	public String getInvoiceField() {
		return FIELD_INVOICE;
	}

}
