/*
 * Represents a space with a status, a type, a remark and an owner, converted to and from a
 * StringHash keyed by the space_* names. The owner is kept as an id, and the owner User is fetched
 * from the host on demand and cached until setOwnerId runs. Rights go only to normal users who
 * have the customer service or auditor role or who own the space. GetSpace loads a space by id
 * through the host, and Partner.getSpace reaches spaces that way.
 */
package com.cybefen.space;

import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

//空间
public final class Space extends ObjectStructure{

	public static final String OBJECT = "Space";
	// <LIST>
	public static final String FIELD_ID = "space_id"; // ID
	public static final String FIELD_CODE = "space_code"; // 编码
	public static final String FIELD_NAME = "space_name"; // 名称
	public static final String FIELD_STATUS = "space_status"; // 状态
	public static final int STATUS_APPLY = 0; // 申请
	public static final int STATUS_NORMAL = 1; // 正式
	public static final int STATUS_STOP = -1; // 终止
	
	/**
	 * The type constants share the numbers 0, 1 and -1 with the status constants, but they are
	 * stored under space_type and no method here checks them.
	 */
	public static final String FIELD_TYPE = "space_type"; // 类型
	public static final int TYPE_APPLY = 0; // 申请
	public static final int TYPE_NORMAL = 1; // 正式
	public static final int TYPE_STOP = -1; // 终止
	
	public static final String FIELD_REMARK = "space_remark"; // 备注
	public static final String FIELD_OWNER = "space_owner"; // 所有者
	// </LIST>
	private int status;//状态
	private int type;//类型
	private String remark; //备注
	private long ownerId;// 所有者
	private User owner;

	public Space(){

	}

	public Space(final StringHash info) {
		super(info);
	}
	
	// 设置信息
	public void setInfo(final StringHash info) {
		// Base fields come first; a null map returns before status, type, remark and owner are
		// read.
		super.setInfo(info);
		if (info == null) {
			return;
		}
		this.setStatus(DataUtility.StringToInt(info.get(FIELD_STATUS)));
		this.setType(DataUtility.StringToInt(info.get(FIELD_TYPE)));
		this.setRemark(info.get(FIELD_REMARK));
		this.setOwnerId(DataUtility.StringToLong(info.get(FIELD_OWNER)));
	}

	// 获取信息
	public StringHash getInfo() {
		StringHash info = super.getInfo();
		if (info != null) {
			info.put(FIELD_STATUS, this.getStatus());
			info.put(FIELD_TYPE, this.getType());		
			info.put(FIELD_REMARK, this.getRemark());
			info.put(FIELD_OWNER, this.getOwnerId());
		}
		return info;
	}

	protected int _getRight(final Host aHost, final User user) {
		// Example: a normal user with id 42 on a space whose owner id is 42 gets 106; the same
		// user on a space owned by 7 gets 0 unless they have the customer service or auditor role.
		int right = 0;
		if (user != null && user.isNormalUser(aHost)) {
			if (user.isCustomerServiceRole()
					|| user.isAuditorRole()|| user.getId() == this.getOwnerId()) {
				right = 106;
			}
		}
		return right;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return this.status;
	}

	public boolean isStopStatus() {
		if (this.getStatus() == Space.STATUS_STOP) {
			return true;
		}
		return false;
	}

	public boolean isApplyStatus() {
		if (this.getStatus() == Space.STATUS_APPLY) {
			return true;
		}
		return false;
	}

	public boolean isNormalStatus() {
		if (this.getStatus() == Space.STATUS_NORMAL) {
			return true;
		}
		return false;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return this.type;
	}
	
	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRemark() {
		return this.remark;
	}

	/**
	 * Resets the cached owner, so getOwner looks up the new id.
	 */
	public void setOwnerId(long ownerId) {
		this.ownerId = ownerId;
		this.owner = null;
	}

	public long getOwnerId() {
		return this.ownerId;
	}

	public User getOwner(Host aHost) {
		if (this.owner == null) {
			this.owner = User.GetUser(aHost, this.getOwnerId());
		}
		return this.owner;
	}
	
	public String getObjectName() {
		return OBJECT;
	}
	
	public static Space GetSpace(Host aHost, long id) {
		// Same guard as Partner.GetPartner: a null host or an id of 0 gives null at once, and null
		// also comes back when the object type or the record is not found.
		if (aHost != null&&id!=0) {
			Space space = null;
			TObject tobject = aHost.getObject(OBJECT);
			if (tobject != null) {
				StringHash info = aHost.getInfo(tobject, id);
				if (info != null) {
					space = new Space(info);
				}
			}
			return space;
		}
		return null;
	}
		
}
