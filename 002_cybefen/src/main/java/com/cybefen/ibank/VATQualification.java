/*
 * Holds one company's VAT invoicing record (name, taxpayer number, address, phone, bank, account)
 * with a status code, an owner user id and an organization id, and converts it to and from the
 * StringHash row that the ObjectStructure base works with. setInfo reads each field from the hash
 * after the base class has taken its own, and getInfo writes them back into the hash the base
 * builds. The owner and organization objects are loaded through a Host on first request and cached
 * until the matching id setter clears them. _getRight turns the caller's role and relation to the
 * record into a bit mask, and GetVATQualification loads one record by id.
 */
package com.cybefen.ibank;

import com.cybefen.organization.Organization;

import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/**
 * <pre>
 * 企业增值税资料
 * </pre>
 */
public final class VATQualification extends ObjectStructure {


    /**
     * Name passed to Host.getObject to find this object type; getObjectName returns it too.
     */
    public static final String OBJECT = "VATQualification";
    /** 数据表字段; */
    public static final String FIELD_ID = "vat_qualification_id";
    public static final String FIELD_CODE = "vat_qualification_code";
    /** java变量: 企业公司名称; */
    public static final String FIELD_NAME = "vat_qualification_name";
    /** java变量: 企业纳税识别号; */
    public static final String FIELD_NUMBER = "vat_qualification_number";
    /** java变量: 企业注册地址-电话; */
    public static final String FIELD_ADDR = "vat_qualification_addr";
    public static final String FIELD_PHONE = "vat_qualification_phone";
    /** java变量: 企业开户行-账号; */
    public static final String FIELD_BANK = "vat_qualification_bank";
    public static final String FIELD_ACCOUNT = "vat_qualification_account";

    /**
     * 状态变量。
     */
    public static final String FIELD_STATUS = "vat_qualification_status";
    /** java变量: 状态--无效; */
    public static final int STATUS_INVALID = -1;
    /** java变量: 状态--申请状态; */
    public static final int STATUS_APPLY = 0;
    /** java变量: 状态--有效状态; */
    public static final int STATUS_VALID = 10;

    /** 用户字段; */
    public static final String FIELD_OWNER = "vat_qualification_owner";

    /** 公司ID字段; */
    public static final String FIELD_ORG = "vat_qualification_organization";

    // 附加信息
    /** java变量值: 公司名称; */
    private String name;
    /** java变量值: 企业纳税识别号; */
    private String number;
    /** java变量值: 企业注册地址; */
    private String addr;
    /** java变量值: 企业注册电话; */
    private String phone;
    /** java变量值: 企业开户行; */
    private String bank;
    /** java变量值: 企业开户账号; */
    private String account;

    /** java变量值: 增值税状态; */
    private int status;

    /** java变量值: 资料拥有者ID; */
    private long ownerId;

    /**
     * 缓存变量: 资料拥有者;
     */
    private User owner;

    /** java变量值: 所属公司ID; */
    private long orgId;

    /**
     * 缓存变量: 所属公司;
     */
    private Organization org;


    /**
     * All fields keep Java defaults, so status is 0, which equals STATUS_APPLY, and isApplyStatus
     * is true for a fresh object.
     */
    public VATQualification() {}

    public VATQualification(StringHash info) {
        super(info);
    }

    @Override
    public void setInfo(StringHash info) {
        // The base class runs first so its own fields are set even when info is null, and only
        // then does the null check return.
        super.setInfo(info);
        if (info == null) {
            return;
        }
        setName(info.get(VATQualification.FIELD_NAME));
        setNumber(info.get(VATQualification.FIELD_NUMBER));
        setAddr(info.get(VATQualification.FIELD_ADDR));
        setPhone(info.get(VATQualification.FIELD_PHONE));
        setBank(info.get(VATQualification.FIELD_BANK));
        setAccount(info.get(VATQualification.FIELD_ACCOUNT));
        setStatus(DataUtility.StringToInt(info.get(VATQualification.FIELD_STATUS)));
        // Going through the id setters also drops any cached owner or organization, so refilling
        // an object never keeps a stale lookup.
        setOwnerId(DataUtility.StringToLong(info.get(VATQualification.FIELD_OWNER)));
        setOrgId(DataUtility.StringToLong(info.get(VATQualification.FIELD_ORG)));
    }

    @Override
    public StringHash getInfo() {
        // A null base map is passed straight back; otherwise the status and both ids are stored as
        // numbers that setInfo parses back with DataUtility.
        StringHash info = super.getInfo();
        if (info == null) {
            return info;
        }
        info.put(VATQualification.FIELD_NAME, getName());
        info.put(VATQualification.FIELD_NUMBER, getNumber());
        info.put(VATQualification.FIELD_ADDR, getAddr());
        info.put(VATQualification.FIELD_PHONE, getPhone());
        info.put(VATQualification.FIELD_BANK, getBank());
        info.put(VATQualification.FIELD_ACCOUNT, getAccount());
        info.put(VATQualification.FIELD_STATUS, getStatus());
        info.put(VATQualification.FIELD_OWNER, getOwnerId());
        info.put(VATQualification.FIELD_ORG, getOrgId());
        return info;
    }

    /**
     * 权限判断。
     */
    protected int _getRight(Host host, User user) {
        // The branches are exclusive and tried in order, so a customer-service user who also owns
        // the record only gets the first branch. Example: customer service on a record with orgId
        // 0 gets 2|8 = 10, with orgId 5 only 2; the owner gets 10; an auditor unrelated to the
        // record gets 8.
        int right = 0;
        if (user == null || !user.isNormalUser(host)) {
            return right;
        }

        // 客户服务人员，发起申请。
        if (user.isCustomerServiceRole()) {
            right |= 2;
            // 未关联公司的资料
            if (this.getOrgId() == 0) {
                right |= 8;
            }
        }
        // 资料所属人，发起申请。
        else if (user.getId() == getOwnerId()) {
            right |= 2;
            right |= 8;
        }
        // 作为公司的用户，且公司状态正常。
        else if (user.getId() == getOrgId() && getOrg(host).isNormalStatus()) {
            right |= 2;
            right |= 8;
        }
        else if (user.isAuditorRole()) {
            right |= 8;
        }

        return right;
    }

    @Override
    public String getObjectName() {
        return OBJECT;
    }

    // 公司名称
    @Override
    public String getName() {
        return name;
    }
    @Override
    public void setName(String name) {
        this.name = name;
    }

    // 纳税人识别号
    public String getNumber() {
        return number;
    }
    public void setNumber(String number) {
        this.number = number;
    }


    public String getAddr() {
        return addr;
    }
    public void setAddr(String addr) {
        this.addr = addr;
    }


    public String getPhone() {
        return phone;
    }
    public void setPhone(String phone) {
        this.phone = phone;
    }


    public String getBank() {
        return bank;
    }
    public void setBank(String bank) {
        this.bank = bank;
    }


    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }


    /**
     * 状态。
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
    /**
     * Each check compares with one constant, so a status outside -1, 0 and 10 makes all three
     * return false.
     */
    public boolean isInvalidStatus() {
        if (getStatus() == STATUS_INVALID) {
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
    public boolean isValidStatus() {
        if (getStatus() == STATUS_VALID) {
            return true;
        }
        return false;
    }

    /**
     * 拥有者信息。
     */
    public long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
        // Clearing the cache makes the next getOwner load the user for the new id.
        owner = null;
    }

    /**
     * A null cache means not loaded, so if GetUser finds nothing the lookup is repeated on every
     * call.
     */
    public User getOwner(Host host) {
        if (owner == null) {
            owner = User.GetUser(host, getOwnerId());
        }
        return owner;
    }

    /**
     * 所属组织id。
     * 可以为作为公司的USER。
     */
    public void setOrgId(long orgId) {
        this.orgId = orgId;
        // Cleared for the same reason as owner, so getOrg reflects the new id.
        org = null;
    }

    public long getOrgId() {
        return orgId;
    }

    public Organization getOrg(Host host) {
        if (org == null) {
            org = Organization.GetOrganization(host, getOrgId());
        }
        return org;
    }

    // 常用操作。
    public static VATQualification GetVATQualification(Host host, long vatqId) {
        // A null host or id 0 returns null without touching the host; null also comes back when
        // the object type or the row is not found.
        if (host == null || vatqId == 0) {
            return null;
        }

        VATQualification vatq = null;
        TObject tobject = host.getObject(OBJECT);
        if (tobject == null) {
            return vatq;
        }

        StringHash qinfo = host.getInfo(tobject, vatqId);
        if (qinfo != null) {
            vatq = new VATQualification(qinfo);
        }
        return vatq;
    }

}
