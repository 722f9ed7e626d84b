package com.cybefen.organization;

import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.Right;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/**
 * 医疗设备
 * HDEquipment
 */
public final class HDEquipment extends ObjectStructure {

	/**
	 * 对象: HDEquipment
	 * OBJECT
	 */
	public static final String OBJECT = "HDEquipment";

	/**
	 * 字段: id
	 * FIELD_ID
	 */
	public static final String FIELD_ID = "hd_equipment_id";

	/**
	 * 字段: code
	 * FIELD_CODE
	 */
	public static final String FIELD_CODE = "hd_equipment_code";

	/**
	 * 字段: name
	 * FIELD_NAME
	 */
	public static final String FIELD_NAME = "hd_equipment_name";

	/**
	 * 字段: type - 设备类型
	 * FIELD_TYPE
	 */
	public static final String FIELD_TYPE = "hd_equipment_type";

	/**
	 * 字段: tags - 医疗标签
	 * FIELD_TAGS
	 */
	public static final String FIELD_TAGS = "hd_equipment_tags";

	/**
	 * 字段: performance - 性能参数
	 * FIELD_PERFORMANCE
	 */
	public static final String FIELD_PERFORMANCE = "hd_equipment_performance";

	/**
	 * 字段: remark - 设备详情
	 * FIELD_REMARK
	 */
	public static final String FIELD_REMARK = "hd_equipment_remark";

	/**
	 * 字段: organization - 所属机构
	 * FIELD_ORGANIZATION
	 */
	public static final String FIELD_ORGANIZATION = "hd_equipment_organization";

	/**
	 * type - 设备类型
	 * String
	 */
	private String type;

	/**
	 * tags - 医疗标签
	 * String
	 */
	private String tags;

	/**
	 * performance - 性能参数
	 * String
	 */
	private String performance;

	/**
	 * remark - 设备详情
	 * String
	 */
	private String remark;

	/**
	 * organization - 所属机构
	 * long
	 */
	private long organizationId;

	/**
	 * Organization
	 */
	private Organization organization;

	/**
	 * HDEquipment
	 */
	public HDEquipment() {

	}

	/**
	 * HDEquipment
	 * @param info StringHash
	 */
	public HDEquipment(StringHash info) {
		super(info);
	}

	/**
	 * setInfo
	 * @param info StringHash
	 */
	@Override
	public void setInfo(StringHash info) {
		// The parent stores the common fields; only the equipment fields are read here, and a null
		// map leaves them unchanged.
		super.setInfo(info);
		if (info == null) {
			return;
		}

		this.setType(info.get(FIELD_TYPE));
		this.setTags(info.get(FIELD_TAGS));
		this.setPerformance(info.get(FIELD_PERFORMANCE));
		this.setRemark(info.get(FIELD_REMARK));
		this.setOrganizationId(DataUtility.StringToLong(info.get(FIELD_ORGANIZATION)));
	}

	/**
	 * getInfo
	 * @return StringHash
	 */
	@Override
	public StringHash getInfo() {
		// Adds the equipment fields on top of the parent map. A null map from the parent is
		// returned as is.
		StringHash info = super.getInfo();
		if (info != null) {
			info.put(FIELD_TYPE, this.getType());
			info.put(FIELD_TAGS, this.getTags());
			info.put(FIELD_PERFORMANCE, this.getPerformance());
			info.put(FIELD_REMARK, this.getRemark());
			info.put(FIELD_ORGANIZATION, this.getOrganizationId());
		}
		return info;
	}

	/**
	 * _getRight
	 * @param host Host
	 * @param user User
	 * @return int
	 * @see net.tekinfo.object.ObjectStructure#_getRight(net.tekinfo.system.Host, net.tekinfo.system.User)
	 */
	protected int _getRight(Host host, User user) {
		// Rights come entirely from the owning organization. A readable organization adds 0x22 and
		// a writable one adds 0xd8. With no organization, or an id that does not resolve, the
		// result is 0; the user argument is not consulted.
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
	 * setType
	 * @param type String
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * getType
	 * @return String
	 */
	public String getType() {
		return this.type;
	}

	/**
	 * setTags
	 * @param tags String
	 */
	public void setTags(String tags) {
		this.tags = tags;
	}

	/**
	 * getTags
	 * @return String
	 */
	public String getTags() {
		return this.tags;
	}

	/**
	 * setPerformance
	 * @param performance String
	 */
	public void setPerformance(String performance) {
		this.performance = performance;
	}

	/**
	 * getPerformance
	 * @return String
	 */
	public String getPerformance() {
		return this.performance;
	}

	/**
	 * setRemark
	 * @param remark String
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * getRemark
	 * @return String
	 */
	public String getRemark() {
		return this.remark;
	}

	/**
	 * setOrganizationId
	 * @param organizationId long
	 */
	public void setOrganizationId(long organizationId) {
		this.organizationId = organizationId;
		// Drops the cached organization so the next getOrganization loads the one for the new id.
		this.organization = null; // 清空
	}

	/**
	 * getOrganizationId
	 * @return long
	 */
	public long getOrganizationId() {
		return this.organizationId;
	}

	/**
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
		return HDEquipment.OBJECT;
	}

	//  ========================= loader method ===========================

	/**
	 * 医疗设备查询
	 * GetHDEquipment
	 * @param host Host
	 * @param hdEquipmentId long
	 * @return HDEquipment
	 */
	public static HDEquipment GetHDEquipment(Host host, long hdEquipmentId) {
		// Returns null for a null host, id 0, an unregistered object or a missing record.
		if (host != null && hdEquipmentId != 0) {
			HDEquipment hdequipment = null;
			TObject tobject = host.getObject(HDEquipment.OBJECT);
			if (tobject != null) {
				StringHash info = host.getInfo(tobject, hdEquipmentId);
				if (info != null) {
					hdequipment = new HDEquipment(info);
				}
			}
			return hdequipment;
		}
		return null;
	}
}
