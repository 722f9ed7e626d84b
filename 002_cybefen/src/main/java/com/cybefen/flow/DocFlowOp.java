/*
 * Handles requests for document flows. It reads the organization and owner group from request
 * parameters, caches both, and uses them to grant rights, fill defaults for new records and limit
 * searches. A user gets right 3 as a normal member of a normal group; when no group loads, a
 * normal organization grants 3 instead. When no object id is given, the id falls back to the flow
 * of a report subject's or a missive's current step.
 */
package com.cybefen.flow;

import com.cybefen.group.Group;
import com.cybefen.group.Member;
import com.cybefen.organization.Organization;
import com.cybefen.subject.Subject;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/**
 * 物件资料处理物件。
 */
public class DocFlowOp extends ObjectOp {
	long organizationId;
	Organization organization;
	long groupId;
	Group group;

	/**
	 * 物件资料处理物件。
	 * @param host Host
	 */
	public DocFlowOp(Host host) {
		super(host);
	}
	/**
	 * 物件资料处理物件。
	 * @param token String
	 * @param clientIp String
	 * @param listener MessageListener
	 */
	public DocFlowOp(String token,String clientIp,MessageListener listener) {
		super(token,clientIp,listener);
	}
	/**
	 * 物件资料处理物件。
	 * @param token String
	 * @param clientIp String
	 * @param receive StringHash
	 * @param listener MessageListener
	 */
	public DocFlowOp(String token,String clientIp,StringHash receive,MessageListener listener) {
		super(token,clientIp,receive,listener);
	}
	/**
	 * 取得命令可以使用的权限。
	 * @return int
	 */
	protected int _getRight() {
		int right=0;
		User user=getUser();
		if(user!=null && user.isNormalUser(getHost())) {
			//使用者可以使用。
			Group group=getGroup();
			// A loaded group takes priority: if it exists but is not normal, the organization is
			// not checked and right stays 0.
			if(group!=null) {
				if(group.isNormalGroup()) {
					//所属群组已生效。
					Member member=Member.GetMember(getHost(),user,group);
					if(member!=null && member.isNormalMember()) {
						//是该群组的有效成员。
						right|=3;
					}
				}
			}
			else {
				Organization organization=getOrganization();
				if(organization!=null && organization.isNormalStatus()) {
					//所属机构正常。
					right|=3;
				}
			}
		}
		return right;
	}
	/**
	 * 取得预设值。
	 * @return StringHash
	 */
	@Override
	public StringHash getInitInfo() {
		StringHash info=super.getInitInfo();
		if(info!=null) {
			// New records start with the organization id taken from the organization_id parameter.
			info.put(DocFlow.FIELD_ORGANIZATION,getOrganizationId());
		}
		return info;
	}
	/**
	 * 取得条件。
	 * @param object TObject
	 * @param parameter StringHash
	 * @return Condition
	 */
	@Override
	public Condition getObjectCondition(TObject object,StringHash parameter) {
		Condition condition=new Condition();
		long group=getGroupId();
		// Each id that is given narrows the search; with neither group nor organization, the
		// search is limited to flow id 0 rather than listing every flow.
		if(group!=0L) {
			condition.add(DocFlow.FIELD_OWNER,group);
		}
		long organization=getOrganizationId();
		if(organization!=0L) {
			condition.add(DocFlow.FIELD_ORGANIZATION,organization);
		}
		else if(group==0L) {
			//没有指定
			condition.add(DocFlow.FIELD_ID,0L);
		}
		return condition;
	}
	/**
	 * 取得物件编号。
	 * @return long
	 */
	@Override
	public long getObjectId() {
		// Zero means not yet resolved, so the lookup runs again on each call until a nonzero id is
		// found.
		if(objectId!=0L) {
			return objectId;
		}
		objectId=super.getObjectId();
		if(objectId==0L) {
			objectId=getMissiveFlowId();
		}
		return objectId;
	}
	/**
	 * 以公文或报告的编号取得公文流程编号。
	 * @return long
	 */
	private long getMissiveFlowId() {
		FlowMissive missive=null;
		//先找报告的主题编号
		long subject=DataUtility.StringToLong(getParameterValue("subject_id"));
		if(subject!=0L) {
			Subject object=Subject.GetSubject(getHost(),subject);
			if(object!=null && "report".equals(object.getType())) {
				missive=FlowMissive.GetSubjectMissive(getHost(),subject);
			}
		}
		if(missive==null) {
			long id=DataUtility.StringToLong(getParameterValue("missive_id"));
			if(id!=0L) {
				missive=FlowMissive.GetFlowMissive(getHost(),id);
			}
		}
		long flowId=0L;
		if(missive!=null) {
			// The flow id comes from the missive's current step; 0 is returned if no missive or
			// step is found.
			FlowStep step=missive.getStep(getHost());
			if(step!=null) {
				flowId=step.getFlowId();
			}
		}
		return flowId;
	}
	/**
	 * 取得物件名称。
	 * @return String
	 */
	@Override
	public String getObjectName() {
		return DocFlow.OBJECT;
	}
	/**
	 * 取得物件结构。
	 * @param unit StringHash
	 * @return ObjectStructure
	 */
	@Override
	public ObjectStructure getStructure(StringHash unit) {
		return getDocFlow(unit);
	}
	/**
	 * 取得公文流程(物件)。
	 * @param unit StringHash
	 * @return DocFlow
	 */
	public DocFlow getDocFlow(StringHash unit) {
		if(unit!=null) {
			return new DocFlow(unit);
		}
		return null;
	}
	/**
	 * 取得机构编号。
	 * @return long
	 */
	public long getOrganizationId() {
		// Zero is treated as not loaded, so the parameter is read again while it stays absent or
		// zero.
		if(organizationId==0L) {
			organizationId=DataUtility.StringToLong(getParameterValue("organization_id"));
		}
		return organizationId;
	}
	/**
	 * 取得机构。
	 * @return Organization
	 */
	public Organization getOrganization() {
		if(organization==null) {
			long id=getOrganizationId();
			if(id!=0L) {
				organization=Organization.GetOrganization(getHost(),id);
			}
		}
		return organization;
	}
	/**
	 * 取得群组编号。
	 * @return long
	 */
	public long getGroupId() {
		if(groupId==0L) {
			// The flow_owner parameter wins over group_id; group_id is read only when flow_owner
			// gives 0.
			groupId=DataUtility.StringToLong(getParameterValue(DocFlow.FIELD_OWNER));
			if(groupId==0L) {
				groupId=DataUtility.StringToLong(getParameterValue("group_id"));
			}
		}
		return groupId;
	}
	/**
	 * 取得群组。
	 * @return Group
	 */
	public Group getGroup() {
		if(group==null) {
			group=Group.GetGroup(getHost(),getGroupId());
		}
		return group;
	}
}
