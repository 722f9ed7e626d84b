/*
 * Represents one member's place in a club space, with a status, a remark, a creator and a
 * latest-action time. setInfo and getInfo convert between these fields and a StringHash keyed by
 * the partner_* names, parsing numbers through DataUtility. The space, the member and the creator
 * are held as ids. Each related object is fetched from the host on demand and cached until its id
 * setter runs again. GetPartner loads a record by id through the host.
 */
package com.cybefen.space;

import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

// 俱乐部成员
public final class Partner extends ObjectStructure {
	public static final String OBJECT = "Partner";
	// <LIST>
	public static final String FIELD_ID = "partner_id"; // ID
	public static final String FIELD_CODE = "partner_code"; // 编码
	public static final String FIELD_NAME = "partner_name"; // 名称
	public static final String FIELD_STATUS = "partner_status"; // 状态
	/**
	 * Status values tested by the is...Status methods; a Partner made with the no-argument
	 * constructor starts at status 0, so isApplyStatus is true until setStatus runs.
	 */
	public static final int STATUS_APPLY = 0; // 申请
	public static final int STATUS_NORMAL = 1; // 正式
	public static final int STATUS_STOP = -1; // 终止
	public static final int STATUS_ADMIN = 100;// 管理员
	public static final String FIELD_REMARK = "partner_remark"; // 备注
	public static final String FIELD_SPACE = "partner_space"; // 俱乐部
	public static final String FIELD_USER = "partner_user"; // 成员
	public static final String FIELD_CREATOR = "partner_creator"; // 创建者
	public static final String FIELD_LATEST = "partner_latest"; // 最近操作时间
	// </LIST>
	private int status; // 状态
	private String remark; // 备注
	private long spaceId; // 俱乐部
	/**
	 * Cached lookups: space, user and creator are each filled on first request and reset to null
	 * by their id setter.
	 */
	private Space space;
	private long userId; // 成员
	private User user;
	private long creatorId; // 创建者
	private User creator;
	private long latest; // 最近操作时间

	public Partner() {

	}

	public Partner(final StringHash info) {
		super(info);
	}

	// 设置信息
	public void setInfo(final StringHash info) {
		// Base fields are set first; a null map stops there and keeps the old partner fields.
		super.setInfo(info);
		if (info == null) {
			return;
		}
		this.setStatus(DataUtility.StringToInt(info.get(FIELD_STATUS)));
		this.setRemark(info.get(FIELD_REMARK));
		this.setSpaceId(DataUtility.StringToLong(info.get(FIELD_SPACE)));
		this.setUserId(DataUtility.StringToLong(info.get(FIELD_USER)));
		this.setCreatorId(DataUtility.StringToLong(info.get(FIELD_CREATOR)));
		this.setLatest(DataUtility.StringToLong(info.get(FIELD_LATEST)));
	}

	// 获取信息
	public StringHash getInfo() {
		StringHash info = super.getInfo();
		if (info != null) {
			info.put(FIELD_STATUS, this.getStatus());
			info.put(FIELD_REMARK, this.getRemark());
			info.put(FIELD_SPACE, this.getSpaceId());
			info.put(FIELD_USER, this.getUserId());
			info.put(FIELD_CREATOR, this.getCreatorId());
			info.put(FIELD_LATEST, this.getLatest());
		}
		return info;
	}

	protected int _getRight(final Host aHost, final User user) {
		// Starts at 35 for everyone; a normal user gets 4 and 0x58 added by OR, giving 35|4|0x58 =
		// 127, while a null or non-normal user keeps 35.
		int right = 35;
		if (user != null && user.isNormalUser(aHost)) {
			right |= 4;
			right |= 0x58;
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
		if (this.getStatus() == Partner.STATUS_STOP) {
			return true;
		}
		return false;
	}

	public boolean isApplyStatus() {
		if (this.getStatus() == Partner.STATUS_APPLY) {
			return true;
		}
		return false;
	}

	public boolean isNormalStatus() {
		if (this.getStatus() == Partner.STATUS_NORMAL) {
			return true;
		}
		return false;
	}

	public boolean isAdminStatus() {
		if (this.getStatus() == Partner.STATUS_ADMIN) {
			return true;
		}
		return false;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRemark() {
		return this.remark;
	}

	public void setSpaceId(long spaceId) {
		this.spaceId = spaceId;
		this.space = null;
	}

	public long getSpaceId() {
		return this.spaceId;
	}

	/**
	 * A null lookup result is not cached, so each call retries until a space is found.
	 */
	public Space getSpace(Host aHost) {
		if (this.space == null) {
			this.space = Space.GetSpace(aHost, this.getSpaceId());
		}
		return this.space;
	}

	public void setUserId(long userId) {
		this.userId = userId;
		this.user = null;
	}

	public long getUserId() {
		return this.userId;
	}

	public User getUser(Host aHost) {
		if (this.user == null) {
			this.user = User.GetUser(aHost, this.getUserId());
		}
		return this.user;
	}

	public void setCreatorId(long creatorId) {
		this.creatorId = creatorId;
		this.creator = null;
	}

	public long getCreatorId() {
		return this.creatorId;
	}

	public User getCreator(Host aHost) {
		if (this.creator == null) {
			this.creator = User.GetUser(aHost, this.getCreatorId());
		}
		return this.creator;
	}

	public void setLatest(long latest) {
		this.latest = latest;
	}

	public long getLatest() {
		return this.latest;
	}

	public String getObjectName() {
		return OBJECT;
	}

	public static Partner GetPartner(Host aHost, long id) {
		// Returns null without touching the host when the host is null or the id is 0; otherwise
		// null also results when the host knows no Partner object type or has no info for that id.
		if (aHost != null && id != 0) {
			Partner partner = null;
			TObject tobject = aHost.getObject(OBJECT);
			if (tobject != null) {
				StringHash info = aHost.getInfo(tobject, id);
				if (info != null) {
					partner = new Partner(info);
				}
			}
			return partner;
		}
		return null;
	}

}
