/*
 * Maps a document flow record, held as a string-keyed hash, to typed ids and a remark and back
 * again, and lazily loads the organization and the owner and store groups those ids refer to. A
 * caller with a host can look up one flow by id, list flows whose first step uses a given group,
 * or gather the distinct store groups. Those store groups then decide whether the current user is
 * a store member. Access rights are 0 without a normal logged-in user, 3 for any such user, and
 * 255 when that user owns the flow's organization and the organization's status is normal.
 */
package com.cybefen.flow;

import com.cybefen.group.Group;
import com.cybefen.group.Member;
import com.cybefen.organization.Organization;

import net.tekinfo.database.Condition;
import net.tekinfo.object.AutoValue;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/**
 * 公文流转。
 */
public class DocFlow extends ObjectStructure {
	public static final String OBJECT="DocFlow";
	public static final String FIELD_ID="flow_id";
	public static final String FIELD_CODE="flow_code";
	public static final String FIELD_NAME="flow_name";
	public static final String FIELD_ORGANIZATION="flow_organization";
	public static final String FIELD_OWNER="flow_owner";
	public static final String FIELD_STORE="flow_store";
	public static final String FIELD_REMARK="flow_remark";
	// 机构
	long organizationId;
	// 所有群组
	long ownerId;
	// 仓库
	long storeId;
	//流程说明
	String remark;
	// 群组
	Group owner,store;
	// 机构
	Organization organization;

	/**
	 * 文件流程。
	 * @param info StringHash
	 */
	public DocFlow(StringHash info) {
		super(info);
	}

	@Override
	public void setInfo(StringHash info) {
		super.setInfo(info);
		// A null hash leaves every typed field at its previous value; otherwise the ids are parsed
		// from strings here and written back under the same keys by getInfo, so a round trip keeps
		// them.
		if(info!=null) {
			setOrganizationId(DataUtility.StringToLong(info.get(FIELD_ORGANIZATION)));
			setOwnerId(DataUtility.StringToLong(info.get(FIELD_OWNER)));
			setStoreId(DataUtility.StringToLong(info.get(FIELD_STORE)));
			setRemark(info.get(FIELD_REMARK));
		}
	}

	@Override
	public StringHash getInfo() {
		// If the parent returns no hash, null is passed through and none of the flow fields are
		// added.
		StringHash info=super.getInfo();
		if(info!=null) {
			info.put(FIELD_ORGANIZATION,getOrganizationId());
			info.put(FIELD_OWNER,getOwnerId());
			info.put(FIELD_STORE,getStoreId());
			info.put(FIELD_REMARK,getRemark());
		}
		return info;
	}

	/**
	 * 取得使用权限。
	 * @param host Host
	 * @param user User
	 * @return int
	 */
	protected int _getRight(Host host,User user) {
		int right=0;
		// Users who are absent or not normal get right 0.
		if(user!=null && user.isNormalUser(host)) {
			//有登入用户
			right=3;
			Organization organization=getOrganization(host);
			// Right 255 needs all three checks: the organization loads, its status is normal, and
			// its owner id equals the user id; failing any of them leaves right 3.
			if(organization!=null && organization.isNormalStatus() && organization.getOwnerId()==user.getId()) {
				right=255;
			}
		}
		return right;
	}
	/**
	 * 取得机构的编号。
	 * @return long
	 */
	public long getOrganizationId() {
		return organizationId;
	}
	/**
	 * 设定机构的编号。
	 * @param organizationId long
	 */
	public void setOrganizationId(long organizationId) {
		this.organizationId=organizationId;
	}
	/**
	 * 取得所属群组的编号。
	 * @return long
	 */
	public long getOwnerId() {
		return ownerId;
	}
	/**
	 * 设定所属群组的编号。
	 * @param ownerId long
	 */
	public void setOwnerId(long ownerId) {
		this.ownerId=ownerId;
	}
	/**
	 * 取得仓库群组的编号。
	 * @return long
	 */
	public long getStoreId() {
		return storeId;
	}
	/**
	 * 设定仓库群组的编号。
	 * @param storeId long
	 */
	public void setStoreId(long storeId) {
		this.storeId=storeId;
	}
	/**
	 * 取得流程说明。
	 * @return String
	 */
	public String getRemark() {
		return remark;
	}
	/**
	 * 设定流程说明。
	 * @param remark String
	 */
	public void setRemark(String remark) {
		this.remark=remark;
	}
	/**
	 * 取得所属群组。
	 * @param host Host
	 * @return Group
	 */
	public Group getOwnerGroup(Host host) {
		// The loaded group is kept for later calls and setOwnerId does not clear it, so changing
		// the id after a lookup still returns the old group; a null lookup is retried on the next
		// call.
		if(owner==null) {
			owner=Group.GetGroup(host,getOwnerId());
		}
		return owner;
	}
	/**
	 * 取得仓库群组。
	 * @param host Host
	 * @return Group
	 */
	public Group getStore(Host host) {
		// Cached the same way as the owner group; setStoreId does not reset it.
		if(store==null) {
			store=Group.GetGroup(host,getStoreId());
		}
		return store;
	}
	/**
	 * 取得机构。
	 * @param host Host
	 * @return Organization
	 */
	public Organization getOrganization(Host host) {
		// Cached in the same way; setOrganizationId does not reset it, and _getRight relies on
		// this cache.
		if(organization==null) {
			organization=Organization.GetOrganization(host,getOrganizationId());
		}
		return organization;
	}
	/**
	 * 以文件流程取得指定的流程内容。
	 * @param host Host
	 * @param code int
	 * @return FlowStep
	 */
	public FlowStep getStep(Host host,int code) {
		// A missing host or a code of zero or less returns null without searching.
		if(host==null || code<=0) {
			return null;
		}
		TObject step=host.getObject("FlowStep");
		if(step==null) {
			StringBuilder message=new StringBuilder();
			message.append("FlowStep").append(":").append(host.getLocaleObjectString("FlowStep","message.error.objectNotFound"));
			host.foregroundMessage(message.toString());
			return null;
		}
		AutoValue autoValue=step.getAutoValue("step_code");
		if(autoValue==null) {
			return null;
		}
		// The step code is padded with leading zeros to the auto-value width, e.g. width 4 and
		// code 7 give "0007"; a code already as wide or wider gets no zeros.
		int codeDigit=autoValue.getDigit();
		Condition condition=new Condition();
		condition.add("step_flow",getId());
		StringBuilder codeString=new StringBuilder();
		String codeValue=code+"";
		for(int i=codeDigit-codeValue.length();i>0;i--) {
			codeString.append("0");
		}
		codeString.append(codeValue);
		// The padded code is escaped by GetLikeValue and prefixed with the % wildcard, so stored
		// codes with any prefix before it can match, limited to steps of this flow.
		condition.add("step_code","%"+Condition.GetLikeValue(codeString.toString(),host),9);
		// At most 20 rows are fetched, and only the first non-null row is used.
		condition.setCount(20);
		Object[] pool=host.search(step,condition);
		if(pool==null || pool.length<=0) {
			return null;
		}
		for(int i=0;i<pool.length;i++) {
			if(pool[i]!=null) {
				//找到即回传。
				return new FlowStep((StringHash)pool[i]);
			}
		}
		return null;
	}
	/**
	 * 取得公文流程。
	 * @param host Host
	 * @param id long
	 * @return DocFlow
	 */
	public static DocFlow GetFlow(Host host,long id) {
		DocFlow docFlow=null;
		// A dead host, a null host or an id of 0 all yield null.
		if(host!=null && host.isAlive() && id!=0L) {
			TObject object=host.getObject(DocFlow.OBJECT);
			if(object!=null) {
				StringHash unit=host.getInfo(object,id);
				if(unit!=null) {
					docFlow=new DocFlow(unit);
				}
			}
		}
		return docFlow;
	}
	/**
	 * 取得包含指定群组的公文流程清单。
	 * @param host Host
	 * @param group long
	 * @param skip int
	 * @param count int
	 * @return DocFlow[]
	 */
	public static DocFlow[] GetGroupFlows(Host host,long group,int skip,int count) {
		if(host!=null && host.isAlive() && group!=0L) {
			TObject[] objects=new TObject[2];
			objects[0]=host.getObject(DocFlow.OBJECT);
			objects[1]=host.getObject("FlowStep");
			if(objects[0]!=null && objects[1]!=null) {
				DocFlow[] docFlows=null;
				AutoValue auto=objects[1].getAutoValue("step_code");
				if(auto==null) {
					return null;
				}
				Condition condition=new Condition();
				// Joins the two objects by requiring step_flow to equal flow_id, so each step row
				// pairs with its own flow.
				condition.addCommand(new StringBuilder().append("step_flow").append("=").append(DocFlow.FIELD_ID).toString());
				condition.add("step_group",group);
				int codeDigit=auto.getDigit();
				StringBuilder codeString=new StringBuilder();
				// Builds the first step code as width minus one zeros then "1", e.g. width 3 gives
				// "001", so only flows where the group sits at a step ending in that code are
				// listed.
				for(int i=1;i<codeDigit;i++) {
					codeString.append("0");
				}
				codeString.append("1");
				condition.add("step_code","%"+Condition.GetLikeValue(codeString.toString(),host),9);
				// DISTINCT over the flow columns makes a flow with several matching steps appear
				// once, and it returns only flow fields for the DocFlow constructor.
				condition.setSelect("DISTINCT doc_flow.*");
				condition.setSkip(skip);
				condition.setCount(count);
				Object[] pool=host.search(objects,condition);
				if(pool==null || pool.length<=0) {
					// An empty result returns null, not an empty array.
					return docFlows;
				}
				int length=pool.length;
				docFlows=new DocFlow[length];
				for(int i=0;i<length;i++) {
					if(pool[i]!=null) {
						// Null rows leave null slots at the same index, so callers must check each
						// element.
						docFlows[i]=new DocFlow((StringHash)pool[i]);
					}
				}
				return docFlows;
			}
		}
		return null;
	}
	/**
	 * 取得公文流程所使用的仓库群组编号清单。
	 * @param host Host
	 * @return long[]
	 */
	public static long[] GetStoreGroups(Host host) {
		if(host==null) {
			return null;
		}
		TObject object=host.getObject(DocFlow.OBJECT);
		if(object==null) {
			return null;
		}
		// The condition has no filters, so the search covers every flow and returns only the
		// distinct store ids.
		Condition condition=new Condition();
		StringBuilder select=new StringBuilder();
		select.append("DISTINCT ").append(DocFlow.FIELD_STORE);
		condition.setSelect(select.toString());
		long[] storeGroups=null;
		Object[] pool=host.search(object,condition);
		if(pool!=null && pool.length>0) {
			int length=pool.length;
			storeGroups=new long[length];
			for(int i=0;i<length;i++) {
				// A null row leaves 0 in that slot.
				if(pool[i]!=null) {
					StringHash info=(StringHash)pool[i];
					storeGroups[i]=DataUtility.StringToLong(info.get(DocFlow.FIELD_STORE));
				}
			}
		}
		return storeGroups;
	}
	/**
	 * 判断现在的使用者是否为仓库管理人员。
	 * @param host Host
	 * @return boolean
	 */
	public static boolean IsStoreUser(Host host) {
		if(host==null) {
			return false;
		}
		User user=host.getUser();
		if(user==null || !user.isNormalUser(host)) {
			return false;
		}
		// The auditor role counts as store staff without any group check.
		if(user.isAuditorRole()) {
			return true;
		}
		//取得仓库清单
		long[] groups=GetStoreGroups(host);
		if(groups==null || groups.length<=0) {
			return false;
		}
		// Being a normal member of any single store group is enough.
		for(int i=0;i<groups.length;i++) {
			Member member=Member.GetMember(host,user.getId(),groups[i]);
			if(member!=null && member.isNormalMember()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getObjectName() {
		return OBJECT;
	}
}
