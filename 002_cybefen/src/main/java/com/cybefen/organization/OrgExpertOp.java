/*
 * Handles OrgExpert records in the context of one organization, so rights, initial info and list
 * filters all depend on it. getOrganization finds that organization lazily and caches it in org.
 * It first reads the current object info through OrgExpert, and otherwise uses the organization_id
 * request parameter. _getRight maps the organization's read and write rights onto this object's
 * bits, getInitInfo presets org_expert_organization, and getObjectCondition limits lists to that
 * organization.
 */
package com.cybefen.organization;

import com.cybefen.object.ExtObjectOp;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.Right;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public final class OrgExpertOp extends ExtObjectOp {

	/**
	 * Cached once non-null; later calls reuse it even if the object info or parameters change.
	 */
	private Organization org;

	public OrgExpertOp(Host host) {
		super(host);
	}

	public OrgExpertOp(String tokenCode, String clientIp,
			MessageListener listener) {
		super(tokenCode, clientIp, listener);
	}

	public OrgExpertOp(String tokenCode, String clientIp, StringHash parameters,
			MessageListener listener) {
		super(tokenCode, clientIp, parameters, listener);
	}

	/**
	 * Starts at 0, so when no organization can be resolved the expert gets no rights; read and
	 * write each OR in their own bit pattern.
	 */
	protected int _getRight() {
		int right = 0;
		// 权限取决于专家所属机构的权限
		Organization org = getOrganization();
		if (org != null) {
			int orgRight = org.getRight(getHost());
			// 可查看权限
			if (Right.IsCanRead(orgRight))
				right |= 0x21;
			// 可修改权限
			if (Right.IsCanWrite(orgRight))
				right |= 0x44;
		}
		return right;
	}

	public StringHash getInitInfo() {
		StringHash info = super.getInitInfo();
		if (info != null) {
			Organization org = getOrganization();
			if (org != null) {
				info.put("org_expert_organization", org.getId());
			}
		}
		return info;
	}

	public Condition getObjectCondition(TObject object, StringHash para) {
		Condition condition = super.getObjectCondition(object, para);
		if (condition != null) {
			// 所属机构
			Organization org = getOrganization();
			if (org != null)
				condition.add("org_expert_organization", org.getId());
		}
		return condition;
	}

	public ObjectStructure getStructure(StringHash info) {
		return getOrgExpert(info);
	}

	public OrgExpert getOrgExpert(StringHash info) {
		if (info != null)
			return new OrgExpert(info);
		return null;
	}

	public String getObjectName() {
		return "OrgExpert";
	}

	// 取得专家所属组织
	private Organization getOrganization() {
		if (org != null)
			return org;
		OrgExpert orgExpert = getOrgExpert(getObjectInfo());
		if (orgExpert != null)
			org = orgExpert.getOrganization(getHost());
		else {
			// 列表查询时没有对象信息，需要从参数中取得机构标识
			long orgId = DataUtility.StringToLong(getParameterValue(Organization.FIELD_ID));
			// An id of 0 leaves org null, so the next call tries to resolve it again.
			if (orgId != 0)
				org = Organization.GetOrganization(getHost(), orgId);
		}
		return org;
	}
}
