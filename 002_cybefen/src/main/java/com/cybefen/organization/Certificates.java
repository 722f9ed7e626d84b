/*
 * Stores a certificate held by a user or an organization: its issuer, grade, start, end, status
 * and links to a user, an organization and a qualification. setInfo and getInfo map these fields
 * to and from a StringHash row. The linked organization, qualification and user are fetched from
 * the host on first use and cached. _getRight turns the caller's role, membership and the status
 * of the certificate and its organization into a rights bitmask. GetCertificates loads one
 * certificate by its id.
 */
package com.cybefen.organization;

import com.cybefen.object.ExtObjectStructure;

import net.tekinfo.database.Condition;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public class Certificates extends ExtObjectStructure {
	
	public static final String OBJECT = "Certificates";
	
	public static final String FIELD_ID = "certificates_id";
	public static final String FIELD_CODE = "certificates_code";
	public static final String FIELD_NAME = "certificates_name";
	public static final String FIELD_GETTER = "certificates_getter";
	public static final String FIELD_GRADE = "certificates_grade";
	public static final String FIELD_START = "certificates_start";
	public static final String FIELD_END = "certificates_end";
	public static final String FIELD_STATUS = "certificates_status";
	/**
	 * Only these three status values have a predicate; any other value makes isNormalStatus,
	 * isApplyStatus and isStopStatus all return false.
	 */
	public static final int STATUS_APPLY = 0;
	public static final int STATUS_NORMAL = 1;
	public static final int STATUS_STOP = -1;
	public static final String FIELD_USER = "certificates_user";
	public static final String FIELD_ORGANIZATION = "certificates_organization";
	public static final String FIELD_QUALIFICATION = "certificates_qualification";
	
	private String getter; //颁发机构
	private String grade; //等级/类别
	private String start; //发证日期
	private String end; //有效期/号码
	private int status; //状态: 0申请/1发布/-1停止
	private long userCode;
	private User user;
	private long organizationCode;
	private Organization organization;
	private long qualificationId;
	private Qualification qualification;
	
	/**
	 * constructor
	 */
	public Certificates() {
		super();
	}

	/**
	 * Constructor
	 * 
	 * @param info Info
	 */
	public Certificates(final StringHash info) {
		super(info);
	}

	@Override
	public void setInfo(final StringHash info) {
		super.setInfo(info);
		if (info == null) {
			return;
		}

		setGetter(info.get(FIELD_GETTER));
		setGrade(info.get(FIELD_GRADE));
		setStart(info.get(FIELD_START));
		setEnd(info.get(FIELD_END));
		setStatus(DataUtility.StringToInt(info.get(FIELD_STATUS)));
		setUserCode(DataUtility.StringToLong(info.get(FIELD_USER)));
		setOrganizationCode(DataUtility.StringToLong(info.get(FIELD_ORGANIZATION)));
		setQualificationId(DataUtility.StringToLong(info.get(FIELD_QUALIFICATION)));
	}

	@Override
	public StringHash getInfo() {
		final StringHash info = super.getInfo();
		if (info != null) {
			info.put(FIELD_GETTER, getGetter());
			info.put(FIELD_GRADE, getGrade());
			info.put(FIELD_START, getStart());
			info.put(FIELD_END, getEnd());
			info.put(FIELD_STATUS, getStatus());
			info.put(FIELD_USER, getUserCode());
			info.put(FIELD_ORGANIZATION, getOrganizationCode());
			info.put(FIELD_QUALIFICATION, getQualificationId());
		}
		return info;
	}

	/**
	 * Members of the organization, or the certificate's own user when it has no organization, get
	 * 0x6a, which includes the 0x22 bits. The 0x10 bit is added only for a stopped certificate,
	 * giving 0x7a. Others get 0x22 only while the certificate is normal, and when there is an
	 * organization, only while that is normal too.
	 */
	public int _getRight(final Host host, final User user) {
		int right = 0;

		if (user != null && user.isNormalUser(host)) {
			// Customer service users get 0x22 whatever the statuses, before any organization is
			// looked up.
			if (user.isCustomerServiceRole()) {
				right |= 0x22;
			} else {
				final Organization org = getOrganization(host);
				if (org != null) {
					if (isMyOrganization(host, user, org.getId())) {
						// A member of a stopped organization gets no bits at all, not even the
						// 0x22 that others can get.
						if (!org.isStopStatus()) {
							right |= 0x6a;
							if (isStopStatus()) {
								right |= 0x10;
							}
						}
					} else if (org.isNormalStatus() && isNormalStatus()) {
						right |= 0x22;
					}
				} else {
					// Ownership by user id is checked only when getOrganization finds no
					// organization.
					if (user.getId() == getUserCode()) {
						right |= 0x6a;
						if (isStopStatus()) {
							right |= 0x10;
						}
					} else if (isNormalStatus()) {
						right |= 0x22;
					}
				}
			}
		} else {
			// Callers that are null or not normal users get 0x22 only when both the organization
			// and the certificate are normal. With no organization they get 0.
			final Organization org = getOrganization(host);
			if (org != null && org.isNormalStatus() && isNormalStatus()) {
				right |= 0x22;
			}
		}

		return right;
	}
	
	/**
	 * 设置颁发机构
	 * @param getter 颁发机构
	 */
	public void setGetter(final String getter) {
		this.getter = getter;
	}
	
	/**
	 * 获取颁发机构
	 * @return 颁发机构
	 */
	public String getGetter() {
		return getter;
	}
	
	/**
	 * 设置等级/类别
	 * @param grade 等级/类别
	 */
	public void setGrade(final String grade) {
		this.grade = grade;
	}
	
	/**
	 * 获取等级/类别
	 * @return 等级/类别
	 */
	public String getGrade() {
		return grade;
	}
	
	/**
	 * 设置发证日期
	 * @param start 发证日期
	 */
	public void setStart(final String start) {
		this.start = start;
	}
	
	/**
	 * 获取发证日期
	 * @return 发证日期
	 */
	public String getStart() {
		return start;
	}
	
	/**
	 * 设置有效期/号码
	 * @param end 有效期/号码
	 */
	public void setEnd(final String end) {
		this.end = end;
	}
	
	/**
	 * 获取有效期/号码
	 * @return 有效期/号码
	 */
	public String getEnd() {
		return end;
	}
	
	/**
	 * 设置状态:0申请/1正常/-1停止
	 * @param status 状态:0申请/1正常/-1停止
	 */
	public void setStatus(final int status) {
		this.status = status;
	}
	
	/**
	 * 获取状态:0申请/1正常/-1停止
	 * @return 状态:0申请/1正常/-1停止
	 */
	public int getStatus() {
		return status;
	}
	
	/**
	 * 是否是正常发布状态
	 * @return 是否是正常发布状态
	 */
	public boolean isNormalStatus() {
		if (getStatus() == STATUS_NORMAL) {
			return true;
		}

		return false;
	}

	/**
	 * 是否是申请状态
	 * @return 是否是申请状态
	 */
	public boolean isApplyStatus() {
		if (getStatus() == STATUS_APPLY) {
			return true;
		}

		return false;
	}

	/**
	 * 是否是已经停止状态
	 * @return 是否是已经停止状态
	 */
	public boolean isStopStatus() {
		if (getStatus() == STATUS_STOP) {
			return true;
		}

		return false;
	}
	
	/**
	 * 设置用户标识
	 * @param userCode 用户标识
	 */
	public void setUserCode(final long userCode) {
		this.userCode = userCode;
	}
	
	/**
	 * 获取用户标识
	 * @return 用户标识
	 */
	public long getUserCode() {
		return userCode;
	}
	
	/**
	 * 根据用户标识获取用户
	 * @param host host
	 * @return 用户
	 */
	public User getUser(final Host host) {
		// A found user is kept for later calls. A user code of 0, a missing host or an empty
		// search leaves the cache null, so the search runs again on the next call.
		if (user == null) {
			final long code = getUserCode();
			if (code != 0 && host != null) {
				final Condition condition = new Condition();
				condition.add("user_code", code);
				condition.setCount(1);

				final TObject userObject = host.getObject("User");
				if (userObject != null) {
					final Object[] objs = host.search(userObject, condition);
					if (objs != null && objs.length > 0
							&& objs[0] instanceof StringHash) {
						// The search result is used only if it is a StringHash; any other row type
						// leaves the user unresolved.
						user = User.GetUser(host, (StringHash) objs[0]);
					}
				}
			}
		}

		return user;
	}

	/**
	 * 设置组织标识
	 * @param organizationCode 组织标识
	 */
	public void setOrganizationCode(final long organizationCode) {
		this.organizationCode = organizationCode;
		// Clearing the cached organization makes getOrganization fetch the one for the new code.
		this.organization = null;
	}

	/**
	 * 获取组织标识
	 * @return 组织标识
	 */
	public long getOrganizationCode() {
		return organizationCode;
	}

	/**
	 * 获取组织
	 * @param host host
	 * @return 组织
	 */
	public Organization getOrganization(final Host host) {
		if (organization == null) {
			// The cache is filled only with a non-null result, so a code that matches no
			// organization is looked up again on every call.
			this.organization = Organization.GetOrganization(host,
					getOrganizationCode());
		}
		return organization;
	}

  /**
   * 设置组织资质
   * @param qualificationId 组织资质标识
   */
	public void setQualificationId(final long qualificationId) {
		this.qualificationId = qualificationId;
		// Clearing the cached qualification makes getQualification fetch the one for the new id.
		this.qualification = null;
	}

	/**
	 * 获取组织资质标识
	 * @return 组织资质标识
	 */
	public long getQualificationId() {
		return qualificationId;
	}
	
	/**
	 * 获取组织资质
	 * @param host host
	 * @return 组织资质
	 */
	public Qualification getQualification(final Host host) {
		if (qualification == null) {
			this.qualification = Qualification.GetQualification(host, getQualificationId());
		}
		return qualification;
	}
	

	@Override
	public String getObjectName() {
		return OBJECT;
	}

	/**
	 * Get Certificates
	 * 
	 * @param host  Host
	 * @param certificatesId Certificates id
	 * @return Certificates
	 */
	public static Certificates GetCertificates(final Host host,
			final long certificatesId) {
		// An id of 0 returns null without a lookup, as does a missing host, object definition or
		// row.
		if (host == null || certificatesId == 0) {
			return null;
		}

		Certificates certificates = null;

		TObject certificatesObject =  host.getObject(OBJECT);
		if (certificatesObject != null) {
			StringHash info = host.getInfo(certificatesObject, certificatesId);
			if (info != null) {
				certificates = new Certificates(info);
			}
		}

		return certificates;
	}

}
