/*
 * Holds one invoice record and converts it to and from a StringHash of named fields: setInfo reads
 * the map and getInfo writes the same keys back. Related owner, creator, organization, contact,
 * provider and linked objects are looked up through a Host on first request and cached. Each id
 * setter clears its cache, so the next getter reloads for the new id. _getRight builds a bit mask
 * of rights from the user's role, ownership, organization and status. GetIbankInvoice loads a
 * record by id.
 */
package com.cybefen.ibank;

import com.cybefen.contact.Contact;
import com.cybefen.object.ExtObjectStructure;
import com.cybefen.organization.Organization;
import com.cybefen.system.HDUser;

import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.ServiceProvider;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public final class IbankInvoice extends ExtObjectStructure {

	public static final String OBJECT = "IbankInvoice";

	public static final String FIELD_ID = "ibank_invoice_id";
	public static final String FIELD_CODE = "ibank_invoice_code";
	public static final String FIELD_NAME = "ibank_invoice_name";
	public static final String FIELD_NUMBER = "ibank_invoice_number";
	public static final String FIELD_TYPE = "ibank_invoice_type";
	public static final String TYPE_SPECIAL = "VATSpecial";
	public static final String TYPE_NORMAL = "VATNormal";
	public static final String FIELD_VAT = "ibank_invoice_vat";
	public static final String FIELD_MAKETIME = "ibank_invoice_maketime";
	public static final String FIELD_CURRENCY = "ibank_invoice_currency";
	public static final String FIELD_AMOUNT = "ibank_invoice_amount";
	public static final String FIELD_OWNER = "ibank_invoice_owner";
	public static final String FIELD_CREATOR = "ibank_invoice_creator";
	public static final String FIELD_REMARK = "ibank_invoice_remark";
	public static final String FIELD_STATUS = "ibank_invoice_status";
	/**
	 * Status codes are compared only for exact equality by the is...Status predicates; _getRight
	 * grants nothing while the status is STATUS_INVALID.
	 */
	public static final int STATUS_INVALID = -2;
	public static final int STATUS_BACK = -1;
	public static final int STATUS_INFO = 0;
	public static final int STATUS_REQUEST = 5;
	public static final int STATUS_FINISH = 10;
	public static final String FIELD_ORGANIZATION = "ibank_invoice_organization";
	public static final String FIELD_LINKNAME = "ibank_invoice_linkName";
	public static final String FIELD_LINKID = "ibank_invoice_linkId";
	public static final String FIELD_CONTACT = "ibank_invoice_contact";
	public static final String FIELD_PROVIDER = "ibank_invoice_provider";
	public static final String FIELD_EXPRESSCODE = "ibank_invoice_expressCode";
	public static final String FIELD_REASON = "ibank_invoice_reason";

	private long vat;
	private String number;
	private String type;
	private long maketime;
	private String currency;
	private long amount;
	private String remark;
	private int status;
	private long ownerId;
	/**
	 * Cached result of getOwner; setOwnerId resets it to null so a changed id is not served a
	 * stale user.
	 */
	private User owner;
	private long creatorId;
	private User creator;
	private long organizationId;
	private Organization organization;
	private String linkName;
	private String linkId;
	/**
	 * Cached result of getLinks, reset whenever either linkName or linkId changes, because both
	 * feed the lookup.
	 */
	private ObjectStructure[] links;
	private long contactId;
	private Contact contact;
	private long providerId;
	private ServiceProvider serviceProvider;
	private String expressCode;
	private String reason;

	public IbankInvoice() {
	}

	public IbankInvoice(StringHash info) {
		super(info);
	}

	/**
	 * Numeric fields pass through DataUtility.StringToLong or StringToInt, and string fields are
	 * stored as read. Every id setter here also drops its cached object. A null map leaves every
	 * field untouched after the superclass has handled it.
	 */
	public void setInfo(StringHash info) {
		super.setInfo(info);
		if (info == null)
			return;
		setMaketime(DataUtility.StringToLong(info.get(FIELD_MAKETIME)));
		setCurrency(info.get(FIELD_CURRENCY));
		setAmount(DataUtility.StringToLong(info.get(FIELD_AMOUNT)));
		setRemark(info.get(FIELD_REMARK));
		setType(info.get(FIELD_TYPE));
		setNumber(info.get(FIELD_NUMBER));
		setVat(DataUtility.StringToLong(info.get(FIELD_VAT)));
		setStatus(DataUtility.StringToInt(info.get(FIELD_STATUS)));
		setOwnerId(DataUtility.StringToLong(info.get(FIELD_OWNER)));
		setCreatorId(DataUtility.StringToLong(info.get(FIELD_CREATOR)));
		setOrganizationId(DataUtility.StringToLong(info.get(FIELD_ORGANIZATION)));
		setLinkName(info.get(FIELD_LINKNAME));
		setLinkId(info.get(FIELD_LINKID));
		setContactId(DataUtility.StringToLong(info.get(FIELD_CONTACT)));
		setProviderId(DataUtility.StringToLong(info.get(FIELD_PROVIDER)));
		setExpressCode(info.get(FIELD_EXPRESSCODE));
		setReason(info.get(FIELD_REASON));
	}

	/**
	 * Writes the same keys that setInfo reads, so a getInfo/setInfo round trip carries every
	 * field. If the superclass returns null, nothing is added and null is returned.
	 */
	public StringHash getInfo() {
		StringHash info = super.getInfo();
		if (info != null) {
			info.put(FIELD_MAKETIME, getMaketime());
			info.put(FIELD_CURRENCY, getCurrency());
			info.put(FIELD_AMOUNT, getAmount());
			info.put(FIELD_REMARK, getRemark());
			info.put(FIELD_TYPE, getType());
			info.put(FIELD_NUMBER, getNumber());
			info.put(FIELD_VAT, getVat());
			info.put(FIELD_STATUS, getStatus());
			info.put(FIELD_OWNER, getOwnerId());
			info.put(FIELD_CREATOR, getCreatorId());
			info.put(FIELD_ORGANIZATION, getOrganizationId());
			info.put(FIELD_LINKNAME, getLinkName());
			info.put(FIELD_LINKID, getLinkId());
			info.put(FIELD_CONTACT, getContactId());
			info.put(FIELD_PROVIDER, getProviderId());
			info.put(FIELD_EXPRESSCODE, getExpressCode());
			info.put(FIELD_REASON, getReason());
		}
		return info;
	}

	/**
	 * Returns a bit mask built from the values 2, 8 and 0x10. The else-if chain means only the
	 * first matching role counts: customer service is checked first, then finance, then owner,
	 * then organization member. For example, a user who is both finance and owner gets only the
	 * finance rights.
	 */
	protected int _getRight(Host h, User u) {
		int r = 0;
		if (isInvalidStatus() || u == null || !u.isNormalUser(h))
			return r;

		// owner , organization , finance role , customer service role
		if (u.isCustomerServiceRole()) {
			r = r | 2;
			if (!isInvalidStatus())
				r = r | 8;
		} else if (((HDUser) u).isFinanceRole()) {
			if (getOrganizationId() == 0) {
				if (isBackStatus() || isInfoStatus()) {
					r = r | 8;
				} else if (isRequestStatus()) {
					r = r | 8;
				} else if (isFinishStatus()) {
					r = r | 8;
				}
			}
		} else if (u.getId() == getOwnerId()) {
			r = r | 2;
			if (getOrganizationId() == 0) {
				if (isBackStatus()) {
					r = r | 8;
				} else if (isInfoStatus() || isRequestStatus()) {
					r = r | 8;
				}
			}
			if (isInfoStatus() || isRequestStatus()) {
				r = r | 0x10;
			}
		} else if (getOrganizationId() != 0 && isMyOrganization(h, u, getOrganizationId())
				&& getOrganization(h).isNormalStatus()) {
			r = r | 2;
			if (isRequestStatus()) {
				r = r | 8;
			} else if (isFinishStatus()) {
				r = r | 8;
			}
		}

		return r;
	}

	public void setVat(long vat) {
		this.vat = vat;
	}

	public long getVat() {
		return vat;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getNumber() {
		return number;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setMaketime(long maketime) {
		this.maketime = maketime;
	}

	public long getMaketime() {
		return maketime;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getCurrency() {
		return currency;
	}

	public void setAmount(long amount) {
		this.amount = amount;
	}

	public long getAmount() {
		return amount;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRemark() {
		return remark;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public boolean isInvalidStatus() {
		if (getStatus() == STATUS_INVALID)
			return true;
		return false;
	}

	public boolean isBackStatus() {
		if (getStatus() == STATUS_BACK)
			return true;
		return false;
	}

	public boolean isInfoStatus() {
		if (getStatus() == STATUS_INFO)
			return true;
		return false;
	}

	public boolean isRequestStatus() {
		if (getStatus() == STATUS_REQUEST)
			return true;
		return false;
	}

	public boolean isFinishStatus() {
		if (getStatus() == STATUS_FINISH)
			return true;
		return false;
	}

	public void setOrganizationId(long organizationId) {
		this.organizationId = organizationId;
		// Dropping the cached organization makes the next getOrganization load the one for the new
		// id.
		organization = null;
	}

	public long getOrganizationId() {
		return organizationId;
	}

	/**
	 * The lookup result is cached only when it is non-null; a null result is looked up again on
	 * every call.
	 */
	public Organization getOrganization(Host h) {
		if (organization == null)
			organization = Organization.GetOrganization(h, getOrganizationId());
		return organization;
	}

	public void setLinkName(String linkName) {
		this.linkName = linkName;
		links = null;
	}

	public String getLinkName() {
		return linkName;
	}

	public void setLinkId(String linkId) {
		this.linkId = linkId;
		links = null;
	}

	public String getLinkId() {
		return linkId;
	}

	/**
	 * Nothing is cached while the host is null or linkName is null or empty, so a later call with
	 * a host can still load. The comma-separated linkId, for example "3,7", becomes the array
	 * ["3","7"], which is resolved as objects of the type named by linkName.
	 */
	public ObjectStructure[] getLinks(Host h) {
		if (links == null && h != null) {
			String linkName = getLinkName();
			if (linkName != null && !linkName.isEmpty()) {
				String[] ids = DataUtility.StringToArray(getLinkId(), ",");
				links = GetObjectStructures(h, linkName, ids);
			}
		}
		return links;
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
		contact = null;
	}

	public long getContactId() {
		return contactId;
	}

	/**
	 * Same caching rule as getOrganization: the contact is fetched for the current contactId and
	 * kept until setContactId runs.
	 */
	public Contact getContact(Host h) {
		if (contact == null)
			contact = Contact.GetContact(h, getContactId());
		return contact;
	}

	public void setProviderId(long providerId) {
		this.providerId = providerId;
		serviceProvider = null;
	}

	public long getProviderId() {
		return providerId;
	}

	/**
	 * Cached provider for providerId, cleared by setProviderId.
	 */
	public ServiceProvider getServiceProvider(Host h) {
		if (serviceProvider == null)
			serviceProvider = ServiceProvider.GetServiceProvider(h, getProviderId());
		return serviceProvider;
	}

	public void setExpressCode(String expressCode) {
		this.expressCode = expressCode;
	}

	public String getExpressCode() {
		return expressCode;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getReason() {
		return reason;
	}

	@Override
	public String getObjectName() {
		return OBJECT;
	}

	public long getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(long ownerId) {
		this.ownerId = ownerId;
		owner = null;
	}

	/**
	 * Fetches the owner for ownerId on first use; setOwnerId clears the cache.
	 */
	public User getOwner(Host h) {
		if (owner == null)
			owner = User.GetUser(h, getOwnerId());
		return owner;
	}

	public long getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(long creatorId) {
		this.creatorId = creatorId;
		creator = null;
	}

	/**
	 * Fetches the creator for creatorId on first use; setCreatorId clears the cache.
	 */
	public User getCreator(Host h) {
		if (creator == null)
			creator = User.GetUser(h, getCreatorId());
		return creator;
	}

	/**
	 * Returns null for a null host or id 0, when the host has no object registered under OBJECT,
	 * or when no record exists for the id. Otherwise it builds the invoice from the stored field
	 * map.
	 */
	public static IbankInvoice GetIbankInvoice(Host host, long ibankinvoiceId) {
		if (host == null || ibankinvoiceId == 0)
			return null;
		IbankInvoice ibankinvoice = null;
		TObject obj = host.getObject(OBJECT);
		if (obj != null) {
			StringHash info = host.getInfo(obj, ibankinvoiceId);
			if (info != null) {
				ibankinvoice = new IbankInvoice(info);
			}
		}
		return ibankinvoice;
	}

}
