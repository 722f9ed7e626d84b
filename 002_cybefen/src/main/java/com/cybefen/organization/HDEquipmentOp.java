package com.cybefen.organization;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.object.Unit;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.Right;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.OpUtility;
import net.tekinfo.util.StringHash;

/**
 * 医疗设备工作单元
 * HDEquipmentOp
 */
public final class HDEquipmentOp extends ObjectOp {

	/**
	 * 机构信息
	 */
	private Organization organization;

	/**
	 * HDEquipmentOp
	 * @param host Host
	 */
	public HDEquipmentOp(Host host) {
		super(host);
	}

	/**
	 * HDEquipmentOp
	 * @param tokenCode String
	 * @param remoteIP String
	 * @param listener MessageListener
	 */
	public HDEquipmentOp(String tokenCode, String remoteIP, MessageListener listener) {
		super(tokenCode, remoteIP, listener);
	}

	/**
	 * HDEquipmentOp
	 * @param tokenCode String
	 * @param remoteIP String
	 * @param para StringHash
	 * @param listener MessageListener
	 */
	public HDEquipmentOp(String tokenCode, String remoteIP, StringHash para, MessageListener listener) {
		super(tokenCode, remoteIP, para, listener);
	}

	/**
	 * getRight - 机构范围
	 * 权限 - 基于机构信息
	 * _getRight
	 * @return int
	 * @see net.tekinfo.object.ObjectOp#_getRight()
	 */
	protected int _getRight() {
		// Same scheme as HDEquipment._getRight but with 0x21 for read and 0x44 for write. No
		// resolvable organization means no rights.
		int right = 0;

		Organization org = this.getOrganization();
		if (org != null) {
			int orgRight = org.getRight(this.getHost());
			if (Right.IsCanRead(orgRight)) {
				right |= 0x21;
			}
			if (Right.IsCanWrite(orgRight)) {
				right |= 0x44;
			}
		}

		return right;
	}

	/**
	 * getInitInfo
	 * @return StringHash
	 * @see net.tekinfo.object.ObjectOp#getInitInfo()
	 */
	@Override
	public StringHash getInitInfo() {
		StringHash initInfo = super.getInitInfo();
		if (initInfo != null) {
			Organization org = this.getOrganization();
			if (org != null) {
				// Pre-fills the organization so new equipment is attached to the one already
				// resolved.
				initInfo.put(HDEquipment.FIELD_ORGANIZATION, org.getId());
			}
		}

		return initInfo;
	}

	/**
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
			return condition;
		}
		Organization org = this.getOrganization();
		// Without an organization the query is not narrowed by organization.
		if (org != null) {
			condition.add(HDEquipment.FIELD_ORGANIZATION, org.getId());
		}
		return condition;
	}

	/**
	 * getItemUnits
	 * @return Unit[]
	 * @see net.tekinfo.object.ObjectOp#getItemUnits()
	 */
	@Override
	public Unit[] getItemUnits() {
		// Units are built once per instance and kept in items.
		if (this.items != null) {
			return this.items;
		}

		this.items = super.getItemUnits();

		if (this.items != null && this.items.length > 0) {
			// 合作类型机构不显示设备类型
			Organization org = this.getOrganization();
			if (org != null) {
				if (org.isCooperationType()) {
					// Cooperation-type organizations hide the equipment type field.
					this.items = OpUtility.RemoveInvalidUnits(this.items, new String[] {HDEquipment.FIELD_TYPE});
				}
			}
		}

		return this.items;
	}

	/**
	 * getStructure
	 * @param info StringHash
	 * @return ObjectStructure
	 * @see net.tekinfo.object.ObjectOp#getStructure(net.tekinfo.util.StringHash)
	 */
	@Override
	public ObjectStructure getStructure(StringHash info){
		return this.getHDEquipment(info);
	}

	/**
	 * getHDEquipment
	 * @param info StringHash
	 * @return HDEquipment
	 */
	public HDEquipment getHDEquipment(StringHash info) {
		if (info != null) {
			return new HDEquipment(info);
		}
		return null;
	}

	/**
	 * getObjectName
	 * @return String
	 * @see net.tekinfo.object.ObjectOp#getObjectName()
	 */
	@Override
	public String getObjectName(){
		return HDEquipment.OBJECT;
	}

	/**
	 * 获取机构
	 * getOrganization
	 * @return Organization
	 */
	private Organization getOrganization() {
		if (this.organization != null) {
			return this.organization;
		}

		// 带入机构编号 (add / update / remove)
		HDEquipment equipment = this.getHDEquipment(this.getObjectInfo());
		if (equipment != null) {
			this.organization = equipment.getOrganization(this.getHost());
		}
		else { // query 是不带入修改信息的
			// 参数中带入机构编号
			long orgId = DataUtility.StringToLong(this.getParameterValue("organization_id"));
			if (orgId != 0) {
				this.organization = Organization.GetOrganization(this.getHost(), orgId);
			}
		}

		return this.organization;
	}


}
