/*
 * Holds a subject tag row: its owning object name, type, group id and creating user id are copied
 * between a StringHash and fields, and a static loader builds a tag from its stored row by id.
 * Rights follow a small rule: every caller gets bits 0x03, and the creator or an admin member of
 * the tag's group also gets 0x18.
 */
package com.cybefen.subject;

import com.cybefen.group.Member;

import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/*
 *  <p>
 * 话题标签信息
 * </p>
 */
public class SubjectTag extends ObjectStructure {
	/**
	 * 对象名称
	 */
	public static final String OBJECT = "SubjectTag";
	/**
	 * 对象属性
	 */
	public static final String FIELD_ID = "tag_id";
	public static final String FIELD_CODE = "tag_code";
	public static final String FIELD_NAME = "tag_name";
	public static final String FIELD_OBJECT = "tag_object";
	public static final String OBJECT_DEFAULT = "default";
	public static final String FIELD_TYPE = "tag_type";
	public static final String FIELD_GROUP = "tag_group";
	public static final String FIELD_USER = "tag_user";

	/**
	 * 构造函数
	 * 
	 * @param info
	 */
	public SubjectTag(StringHash info) {
		super(info);
	}

	/**
	 * 设置话题标签信息
	 */
	@Override
	public void setInfo(StringHash info) {
		super.setInfo(info);
		// A null info leaves these fields unchanged after super.setInfo runs.
		if (info == null)
			return;
		setOwnerObjectName(info.get(FIELD_OBJECT));
		setType(info.get(FIELD_TYPE));
		setGroupId(DataUtility.StringToLong(info.get(FIELD_GROUP)));
		setUserId(DataUtility.StringToLong(info.get(FIELD_USER)));
	}

	/**
	 * 获取话题标签信息
	 */
	@Override
	public StringHash getInfo() {
		// If the superclass returns no map, null is returned rather than a new one.
		StringHash info = super.getInfo();
		if (info != null) {
			info.put(FIELD_OBJECT, getOwnerObjectName());
			info.put(FIELD_TYPE, getType());
			info.put(FIELD_GROUP, getGroupId());
			info.put(FIELD_USER, getUserId());
		}
		return info;
	}

	/**
	 * Starting from 3, the creator or an admin member of group getGroupId adds 0x18, giving 0x1b;
	 * other and anonymous users keep 3.
	 */
	protected int _getRight(Host host, User user) {
		int right = 3;
		if (user != null && user.isNormalUser(host)) {
			// The tag creator or a group administrator may modify the tag
			if (user.getId() == getUserId())
				right |= 0x18;
			else {
				Member member = Member.GetMember(host, user.getId(), getGroupId());
				if (member != null && member.isAdminMember())
					right |= 0x18;
			}
		}
		return right;
	}

	/**
	 * Get/Set methods
	 */
	public String getOwnerObjectName() {
		return ownerObject;
	}

	public void setOwnerObjectName(String objectName) {
		ownerObject = objectName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	@Override
	public String getObjectName() {
		return OBJECT;
	}

	/**
	 * 根据标签ID获取标签对象
	 * 
	 * @param host
	 * @param tagId
	 * @return
	 */
	public static SubjectTag GetSubjectTag(Host host, long tagId) {
		// Returns null for a null host, id 0, an unregistered SubjectTag object or a missing row.
		if (host == null || tagId == 0)
			return null;
		TObject tagobj = host.getObject(SubjectTag.OBJECT);
		if (tagobj == null)
			return null;
		SubjectTag tag = null;
		StringHash taginfo = host.getInfo(tagobj, tagId);
		if (taginfo != null)
			tag = new SubjectTag(taginfo);
		return tag;
	}

	private String ownerObject;
	private String type;
	private long groupId;
	private long userId;
}
