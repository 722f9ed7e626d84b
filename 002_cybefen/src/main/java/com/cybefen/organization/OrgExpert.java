package com.cybefen.organization;

import com.cybefen.object.ExtObjectStructure;

import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.Right;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/**
 * 机构专家如医疗专家
 * OrgExpert
 */
public final class OrgExpert extends ExtObjectStructure {

	/**
	 * 对象: OrgExpert
	 * OBJECT
	 */
	public static final String OBJECT = "OrgExpert";

	/**
	 * 字段: id
	 * FIELD_ID
	 */
	public static final String FIELD_ID = "org_expert_id";

	/**
	 * 字段: code
	 * FIELD_CODE
	 */
	public static final String FIELD_CODE = "org_expert_code";

	/**
	 * 字段: name
	 * FIELD_NAME
	 */
	public static final String FIELD_NAME = "org_expert_name";


	/**
	 * 字段: 头衔
	 */
	public static final String FIELD_TITLE = "org_expert_title";

	/**
	 * 字段: 备注
	 */
	public static final String FIELD_REMARK = "org_expert_remark";

	/**
	 * 字段: 分类
	 */
	public static final String FIELD_TYPE = "org_expert_type";

	/**
	 * 字段: 心智专家
	 */
	public static final String FIELD_EXPERT = "org_expert_expert";

	/**
	 * 字段: 从业情况
	 */
	public static final String FIELD_EMPLOY = "org_expert_employ";

	/**
	 * 字段: 擅长介绍
	 */
	public static final String FIELD_INTRODUCTION = "org_expert_introduction";

	/**
	 * 字段: 所属机构
	 */
	public static final String FIELD_ORGANIZATION = "org_expert_organization";


	/**
	 * 头衔
	 * title
	 */
	private String title;

	/**
	 * 备注
	 * remark
	 */
	private String remark;

	/**
	 * 分类
	 * type
	 */
	private int type;

	/**
	 * 心智专家
	 * expert
	 */
	private boolean expert;

	/**
	 * 从业情况
	 * employ
	 */
	private String employ;

	/**
	 * 擅长介绍
	 * introduction
	 */
	private String introduction;

	/**
	 * organization
	 * organizationId
	 */
	private long organizationId;

	/**
	 * Organization
	 * 机构
	 */
	private Organization organization;

	/**
	 * OrgExpert
	 */
	public OrgExpert() {}

	/**
	 * OrgExpert
	 * @param info StringHash
	 */
	public OrgExpert(StringHash info) {
		super(info);
	}

	/**
	 * setInfo
	 * @param info StringHash
	 */
	@Override
	public void setInfo(StringHash info) {
		// The parent handles the common fields. Type, expert flag and organization id are parsed
		// here from their string form, and a null map leaves all fields unchanged.
		super.setInfo(info);
		if (info == null) {
			return;
		}

		this.setTitle(info.get(FIELD_TITLE));
		this.setRemark(info.get(FIELD_REMARK));
		this.setType(DataUtility.StringToInt(info.get(FIELD_TYPE)));
		this.setExpert(DataUtility.StringToBoolean(info.get(FIELD_EXPERT)));
		this.setEmploy(info.get(FIELD_EMPLOY));
		this.setIntroduction(info.get(FIELD_INTRODUCTION));
		this.setOrganizationId(DataUtility.StringToLong(info.get(FIELD_ORGANIZATION)));
	}

	/**
	 * getInfo
	 * @return StringHash
	 */
	@Override
	public StringHash getInfo() {
		// Writes type, expert and organization back as int, boolean and long. A null map from the
		// parent is returned as is, without these fields.
		StringHash info = super.getInfo();
		if (info != null) {
			info.put(FIELD_TITLE, this.getTitle());
			info.put(FIELD_REMARK, this.getRemark());
			info.put(FIELD_TYPE, this.getType());
			info.put(FIELD_EXPERT, this.isExpert());
			info.put(FIELD_EMPLOY, this.getEmploy());
			info.put(FIELD_INTRODUCTION, this.getIntroduction());
			info.put(FIELD_ORGANIZATION, this.getOrganizationId());
		}

		return info;
	}

	/**
	 * _getRight
	 * @param host Host
	 * @param user User
	 * @return int
	 */
	protected int _getRight(Host host, User user) {
		// Rights follow the owning organization only. A readable organization adds 0x22 and a
		// writable one adds 0xd8. With no organization the result is 0, and the user argument is
		// not consulted.
		int right = 0;
		Organization org = this.getOrganization(host);
		if (org != null) {
			int orgRight = org.getRight(host);
			if (Right.IsCanRead(orgRight)) {
				right |= 0x22;
			}
			if (Right.IsCanWrite(orgRight)) {
				right |= 0xd8;
			}
		}
		return right;
	}

	/**
	 * 设置头衔
	 * setTitle
	 * @param title String
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 获取头衔
	 * getTitle
	 * @return String
	 */
	public String getTitle() {
		return this.title;
	}

	/**
	 * 设置备注
	 * setRemark
	 * @param remark String
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * 获取备注
	 * getRemark
	 * @return String
	 */
	public String getRemark() {
		return this.remark;
	}

	/**
	 * 设置分类
	 * setType
	 * @param type int
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 获取分类
	 * getType
	 * @return int
	 */
	public int getType() {
		return this.type;
	}

	/**
	 * 设置心智专家
	 * setExpert
	 * @param expert boolean
	 */
	public void setExpert(boolean expert) {
		this.expert = expert;
	}

	/**
	 * 是否是心智专家
	 * isExpert
	 * @return boolean
	 */
	public boolean isExpert() {
		return this.expert;
	}

	/**
	 * 设置从业情况
	 * setEmploy
	 * @param employ String
	 */
	public void setEmploy(String employ) {
		this.employ = employ;
	}

	/**
	 * 获取从业情况
	 * getEmploy
	 * @return String
	 */
	public String getEmploy() {
		return this.employ;
	}

	/**
	 * 设置擅长介绍
	 * setIntroduction
	 * @param introduction String
	 */
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	/**
	 * 获取擅长介绍
	 * getIntroduction
	 * @return String
	 */
	public String getIntroduction() {
		return this.introduction;
	}

	/**
	 * 设置所属机构
	 * setOrganizationId
	 * @param organizationId long
	 */
	public void setOrganizationId(long organizationId) {
		this.organizationId = organizationId;
		// Drops the cached organization so the next getOrganization loads the one for the new id.
		this.organization = null; // 对象数据清空
	}

	/**
	 * 获取所属机构
	 * getOrganizationId
	 * @return long
	 */
	public long getOrganizationId() {
		return this.organizationId;
	}

	/**
	 * 获取机构
	 * getOrganization
	 * @param host Host
	 * @return Organization
	 */
	public Organization getOrganization(Host host) {
		// Loaded lazily. A null lookup is not cached, so it is retried on every call.
		if (this.organization == null) {
			this.organization = Organization.GetOrganization(host, this.getOrganizationId());
		}
		return this.organization;
	}

	/**
	 * getObjectName
	 * @return String
	 */
	@Override
	public String getObjectName() {
		return OBJECT;
	}

	//********************************loader methods*********************************

	/**
	 * 获取机构专家的详情
	 * GetOrgExpert
	 * @param host Host
	 * @param orgExpertId long
	 * @return OrgExpert
	 */
	public static OrgExpert GetOrgExpert(Host host, long orgExpertId) {
		// Returns null for a null host, id 0, an unregistered object or a missing record.
		if (host != null && orgExpertId != 0) {
			OrgExpert orgExpert = null;
			TObject tobject = host.getObject(OBJECT);
			if (tobject != null) {
				StringHash info = host.getInfo(tobject, orgExpertId);
				if (info != null) {
					orgExpert = new OrgExpert(info);
				}
			}

			return orgExpert;
		}

		return null;
	}

}
