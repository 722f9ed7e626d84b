/*
 * Plain holder for one send group (id, name, type) and the map of its member ids to member names;
 * it does no parsing or validation itself.
 */
package com.cybefen.flow;

import net.tekinfo.util.StringHash;

/**
 * <p>
 * 公文的发送标签：一个发送组（如 "tag"+标签ID）及其发送人员
 * </p>
 * 以 FlowMissiveOp.SendTagToString/StringToSendTag 读写，
 * 格式为 (type)groupId=groupName[memberId=memberName,...]
 */
public class SendTag {
	/**
	 * 构造函数
	 */
	public SendTag() {
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 获取发送人员：成员ID对应成员名称
	 * 
	 * @return
	 */
	public StringHash getUsers() {
		return users;
	}

	public void setUsers(StringHash users) {
		// Keeps the caller's map reference, so later changes to that map show through getUsers.
		this.users = users;
	}

	// Send group
	private String groupId;
	private String groupName;
	private int type;

	// Send users
	private StringHash users;
}
