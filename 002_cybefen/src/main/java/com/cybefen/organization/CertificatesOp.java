/*
 * Decides who may read, change or audit certificate records and shapes the data and queries around
 * them. Each certificate belongs either to an organization or to a personal owner, and the
 * organization takes precedence wherever both could apply. The private getters getOrganization,
 * getOwner and getQualification resolve that context once per instance. They read it from the
 * stored record when an object id is set, and from request parameters otherwise. The rights
 * checks, the initial and checked record values, the list query filters and the status field
 * options all build on that resolved context.
 */
package com.cybefen.organization;

import com.cybefen.object.ExtObjectOp;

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

public class CertificatesOp extends ExtObjectOp {

	/**
	 * 机构
	 * Organization
	 */
	private Organization org;

	/**
	 * 用户
	 * User
	 */
	private User owner;

	/**
	 * 证照
	 * Qualification
	 */
	private Qualification qualification;

	/**
	 * CertificatesOp
	 * @param host Host
	 */
	public CertificatesOp(Host host) {
		super(host);
	}

	/**
	 * CertificatesOp
	 * @param tokenCode String
	 * @param remoteIP String
	 * @param listener MessageListener
	 */
	public CertificatesOp(String tokenCode, String remoteIP,
			MessageListener listener) {
		super(tokenCode, remoteIP, listener);
	}

	/**
	 * CertificatesOp
	 * @param tokenCode String
	 * @param remoteIP String
	 * @param para StringHash
	 * @param listener MessageListener
	 */
	public CertificatesOp(String tokenCode, String remoteIP, StringHash para,
			MessageListener listener) {
		super(tokenCode, remoteIP, para, listener);
	}

	/**
	 * 获取机构/用户证书权限是否具有可读写, 非机构/用户拥有者且非证书状态为正常则可读, 其他情况均为不可读
	 * getRight
	 * @return int
	 * @see net.tekinfo.object.ObjectOp#_getRight()
	 */
	protected int _getRight() {
		// Starts with no rights, so a certificate with neither organization nor owner gives only
		// the query bit to a normal customer service user and nothing to anyone else.
		int right = 0;

		Organization org = this.getOrganization();
		if (org != null) { // 机构的证书
			// Organization certificates never reach the owner check below, even when an owner
			// could also be resolved.
			right = this.getOrganizationRight(org);
		}
		else { // 个人证书
			User owner = this.getOwner();
			if (owner != null) {
				right = this.getOwnerRight(owner);
			}
			else { // 非机构的证书, 非用户的证书
				User user = this.getUser();
				if (user != null) {
					if (user.isNormalUser(this.getHost())) {
						if (user.isCustomerServiceRole()) { // 客服
							// 可查询
							right |= 1;
						}
					}
				}
			}
		}

		return right;
	}

	/**
	 * getOrganizationRight
	 * @param organization Organization
	 * @return int
	 */
	private int getOrganizationRight(Organization organization) {
		// Customer service users take the first branch, so even for their own organization they
		// get only bit 1. A normal user of their own organization gets 0x45 unless the
		// organization is stopped. For any other organization, and for users who are absent or not
		// normal, bit 1 is granted only when the organization has normal status.
		int right = 0;
		User user = this.getUser();
		if (user != null && user.isNormalUser(this.getHost())) {
			if (user.isCustomerServiceRole()) { // 客服
				right |= 1;
			}
			else {
				if (this.isMyOrganization(organization.getId())) {
					if (!organization.isStopStatus()) {
						right |= 0x45;
					}
				}
				else {
					if (organization.isNormalStatus()) {
						right |= 1;
					}
				}
			}
		}
		else {
			if (organization.isNormalStatus()) {
				right |= 1;
			}
		}
		return right;
	}

	/**
	 * getOwnerRight
	 * @param owner User
	 * @return int
	 */
	private int getOwnerRight(User owner) {
		// Unlike the organization case, the customer service bit does not end the checks. A
		// customer service user who owns the certificate ends with 1 | 0x45 = 0x45.
		int right = 0;
		User user = this.getUser();
		if (user != null && user.isNormalUser(this.getHost())) {
			if (user.isCustomerServiceRole()) {
				right |= 1;
			}

			// Owners are matched by id, not by object identity, because the two User objects come
			// from separate lookups.
			if (user.getId() == owner.getId()) { // 如果为证书所有着
				right |= 0x45;
			}
			else {
				if (owner.isNormalUser(this.getHost())) { // 其他用户的证书
					// 可查询
					right |= 1;
				}
			}
		}
		else {
			if (owner.isNormalUser(this.getHost())) { // 其他用户的证书
				right |= 1;
			}
		}
		return right;
	}

	/**
	 * getIdRight
	 * @return int
	 * @see net.tekinfo.object.ObjectOp#_getIdRight()
	 */
	@Override
	protected int _getIdRight() {
		int right = 0;
		String commandName = this.getCommandName();
		// Only the "audit" command swaps in the role-based audit right; every other command keeps
		// the inherited per-id right.
		if ("audit".equals(commandName)) { // 审核
			right = this.getAuditRight();
		}
		else {
			right = super._getIdRight();
		}
		return right;
	}

	/**
	 * getAuditRight
	 * @return int
	 */
	private int getAuditRight() {
		// Returns 8 only when all of these hold: a normal user, the customer service or auditor
		// role, and existing object info. In every other case it returns 0.
		int right = 0;
		User user = this.getUser();
		if (user != null) {
			if (user.isNormalUser(this.getHost())) {
				if (user.isCustomerServiceRole() || user.isAuditorRole()) { // 客服和审核员可以审核
					StringHash info = this.getObjectInfo();
					if (info != null) { // 证书存在则可以审核
						right = 8;
					}
				}
			}
		}

		return right;
	}

	/**
	 * 添加新增证书信息
	 * getInitInfo
	 * @return StringHash
	 * @see net.tekinfo.object.ObjectOp#getInitInfo()
	 */
	@Override
	public StringHash getInitInfo() {
		StringHash info = super.getInitInfo();
		if (info != null) {
			// An organization id is written when one resolves, and only otherwise an owner user
			// id, so a new record carries at most one of the two.
			Organization organization = this.getOrganization();
			if (organization != null) { // 指定机构
				info.put("certificates_organization", organization.getId());
			}
			else { // 默认为个人, 指定用户
				User owner = this.getOwner();
				if (owner != null) {
					info.put("certificates_user", owner.getId());
				}
			}

			User user = this.getUser();
			if (user != null) {
				if (user.isNormalUser(this.getHost())) {
					// Pre-setting status 1 means records created by these roles skip the waiting
					// state. Other users leave the status to the inherited default.
					if (user.isCustomerServiceRole() || user.isAuditorRole()) { // 客服和审核员新增的直接通过
						info.put("certificates_status", 1); // 默认正常
					}
				}
			}
		}

		return info;
	}

	/**
	 * checkInfo
	 * @param originInfo StringHash
	 * @param checkInfo StringHash
	 * @param isAdd boolean
	 * @return StringHash
	 * @see net.tekinfo.object.ObjectOp#checkInfo(net.tekinfo.util.StringHash, net.tekinfo.util.StringHash, boolean)
	 */
	@Override
	public StringHash checkInfo(StringHash originInfo, StringHash checkInfo, boolean isAdd) {
		if (originInfo == null || checkInfo == null) {
			return null;
		}
		if (checkInfo != null) {
			// The qualification id comes from the submitted values, with the original record
			// passed as the extra source. Editing other fields therefore still validates the
			// stored qualification.
			long qualiId = DataUtility.StringToLong(this.getInfoValue("certificates_qualification", checkInfo, new StringHash[] {originInfo}));
			Qualification qualification = Qualification.GetQualification(this.getHost(), qualiId);
			if (qualification == null || !qualification.isNormalStatus()) { // 证照不存在
				this.foregroundMessage(this.getLocaleObjectString("message.error.qualificationIsInvalid")); // 证照无效
				return null;
			}

			// The name and qualification id are overwritten from the loaded qualification, so a
			// client cannot submit a name that differs from the referenced qualification.
			checkInfo.put("certificates_name", qualification.getName());
			checkInfo.put("certificates_qualification", qualification.getId());

			Organization organization = this.getOrganization();
			if (organization != null) { // 指定机构
				// The getter text follows the same precedence as getInitInfo: the organization
				// name when an organization resolves, else the owner's name. If neither resolves,
				// the submitted value is left as it is.
				checkInfo.put("certificates_getter", organization.getName());
			}
			else { // 默认为个人, 指定用户
				User owner = this.getOwner();
				if (owner != null) {
					checkInfo.put("certificates_getter", owner.getName());
				}
			}

			// The inherited checks run last, on the already enriched values, and their result
			// (possibly null) is returned.
			checkInfo = super.checkInfo(originInfo, checkInfo, isAdd);
		}

		return checkInfo;
	}

	/**
	 * 根据机构和证照获取证书
	 * getObjectCondition
	 * @param tobject TObject
	 * @param para StringHash
	 * @return Condition
	 * @see net.tekinfo.object.ObjectOp#getObjectCondition(net.tekinfo.object.TObject, net.tekinfo.util.StringHash)
	 */
	@Override
	public Condition getObjectCondition(TObject tobject, StringHash para) {
		Condition condition = super.getObjectCondition(tobject, para);
		if (condition == null) {
			return null;
		}

		// 证照
		Qualification qualification = this.getQualification();
		if (qualification != null) {
			// The qualification filter applies on top of the organization or owner filters below,
			// narrowing lists to one qualification when one resolves.
			condition.add("certificates_qualification", qualification.getId());
		}

		boolean sup = false; // 是否可查询所有状态的证书
		User user = this.getUser();
		Organization organization = this.getOrganization();
		if (organization != null) { // 机构不为空则为机构证书
			condition.add("certificates_organization", organization.getId());
			if (user != null) {
				if (user.isNormalUser(this.getHost())) {
					if (user.isCustomerServiceRole() || user.isAuditorRole()) { // 客服 / 审核员
						sup = true;
					}
					else {
						// An organization's owner sees every status of its certificates even
						// without a special role.
						if (organization.getOwnerId() == user.getId()) {
							sup = true;
						}
					}
				}
			}
		}
		else {
			User owner = this.getOwner();
			if (owner != null) { // 用户证书
				condition.add("certificates_user", owner.getId());
				if (user != null) {
					// In this owner branch the role test is not preceded by isNormalUser, so
					// customer service or auditor roles get sup here regardless of that check.
					if (user.isCustomerServiceRole() || user.isAuditorRole()) {
						sup = true; // 客服 / 审核人
					}
					else {
						if (owner.getId() == user.getId()) {
							sup = true; // 证书拥有者
						}
					}
				}
			}
			else if (user != null && user.isNormalUser(this.getHost())
					&& (user.isCustomerServiceRole() || user.isAuditorRole())) { // 客服 / 审核员
				sup = true;
			}
			else { // 其他身份均无法查询
				condition.add("certificates_id", 0L); // 即无法匹配条件
			}
		}

		if (!sup) {
			condition.add("certificates_status", 1L); // 默认正常
		}

		return condition;
	}

	/**
	 * getField, 非客服/审核员修改状态可选值
	 * protected getField
	 * @param tobject TObject
	 * @param info StringHash
	 * @param unit Unit
	 * @param detail boolean
	 * @return Field
	 * @see net.tekinfo.object.ObjectOp#getField(net.tekinfo.object.TObject, net.tekinfo.util.StringHash, net.tekinfo.object.Unit, boolean)
	 */
	@Override
	protected Field getField(TObject tobject, StringHash info, Unit unit, boolean detail) {
		Field field = super.getField(tobject, info, unit, detail);
		if (field != null) {
			// Only the status field in detail mode is altered; list views and other fields pass
			// through unchanged.
			if ("certificates_status".equals(field.getName())) {
				if (detail) { // 修改状态可选值
					field = this.modifyStatusField(field, info);
				}
			}
		}
		return field;
	}

	/**
	 * modifyStatusField
	 * @param field Field
	 * @param info StringHash
	 * @return Field
	 */
	private Field modifyStatusField(Field field, StringHash info) {
		boolean admin = false; // 是否为客服/审核员
		User user = this.getUser();
		if (user != null) {
			if (user.isNormalUser(this.getHost())) {
				if (user.isCustomerServiceRole() || user.isAuditorRole()) {
					admin = true;
				}
			}
		}
		if (!admin) { // 普通用户不可选择正常状态
			String[] selects = field.getSelects();
			String[] shows = field.getShows();
			if (selects != null && selects.length > 0 && shows != null && shows.length > 0) { // selects和shows一一对应
				for (int i = 0; i < selects.length; i++) {
					// Options whose value parses to 1 are blanked in place in both arrays, keeping
					// them index-aligned. For example, selects {0,1,2} with shows {A,B,C} become
					// {0,null,2} and {A,null,C}. This relies on shows being at least as long as
					// selects.
					if (DataUtility.StringToInt(selects[i]) == 1) {
						selects[i] = null;
						shows[i] = null;
					}
				}
				field.setSelects(selects);
				field.setShows(shows);
			}
		}
		return field;
	}

	/**
	 * 获取证书
	 * getStructure
	 * @param info StringHash
	 * @return ObjectStructure
	 * @see net.tekinfo.object.ObjectOp#getStructure(net.tekinfo.util.StringHash)
	 */
	@Override
	public ObjectStructure getStructure(StringHash info) {
		return this.getCertificates(info);
	}

	/**
	 * 获取证书
	 * getCertificates
	 * @param info StringHash
	 * @return Certificates
	 */
	public Certificates getCertificates(StringHash info) {
		if (info != null) {
			// A fresh Certificates is built for each call, so callers do not share instances.
			return new Certificates(info);
		}

		return null;
	}

	/**
	 * getObjectName
	 * @return String
	 * @see net.tekinfo.object.ObjectOp#getObjectName()
	 */
	@Override
	public String getObjectName() {
		return "Certificates";
	}

	/**
	 * getOrganization
	 * @return Organization
	 */
	private Organization getOrganization() {
		// Only a non-null result is cached. When the lookup finds nothing, it runs again on the
		// next call.
		if (this.org != null) {
			return this.org;
		}

		long certId = this.getObjectId();
		// A non-zero object id means an existing record, whose stored organization wins over any
		// request parameter.
		if (certId != 0) { // 修改、删除
			Certificates cert = this.getCertificates(this.getObjectInfo());
			if (cert != null) {
				this.org = cert.getOrganization(this.getHost());
			}
		}
		else {
			long orgId = DataUtility.StringToLong(this.getParameterValue("certificates_organization"));
			if (orgId == 0) { // 默认机构编号
				// If certificates_organization yields 0, the generic organization_id parameter is
				// tried before the lookup.
				orgId = DataUtility.StringToLong(this.getParameterValue("organization_id"));
			}
			this.org = Organization.GetOrganization(this.getHost(), orgId);
		}

		return this.org;
	}

	/**
	 * getOwner
	 * @return User
	 */
	private User getOwner() {
		if (this.owner != null) {
			return this.owner;
		}

		long certId = this.getObjectId();
		if (certId != 0) {
			Certificates cert = this.getCertificates(this.getObjectInfo());
			if (cert != null) {
				this.owner = cert.getOwnerUser(this.getHost());
			}
		}
		else {
			long ownerId = DataUtility.StringToLong(this.getParameterValue("certificates_user"));
			// New personal certificates take their owner only from the certificates_user
			// parameter; no fallback parameter is tried.
			this.owner = User.GetUser(this.getHost(), ownerId);
		}

		return this.owner;
	}

	/**
	 * getQualification
	 * @return Qualification
	 */
	private Qualification getQualification() {
		if (this.qualification != null) {
			return this.qualification;
		}

		long certId = this.getObjectId();
		if (certId != 0) {
			Certificates cert = this.getCertificates(this.getObjectInfo());
			if (cert != null) {
				this.qualification = cert.getQualification(this.getHost());
			}
		}
		else {
			long qualiId = DataUtility.StringToLong(this.getParameterValue("certificates_qualification"));
			// The qualification parameter is read here for new records, while checkInfo validates
			// the qualification separately from the submitted values.
			this.qualification = Qualification.GetQualification(this.getHost(), qualiId);
		}

		return this.qualification;
	}

}
