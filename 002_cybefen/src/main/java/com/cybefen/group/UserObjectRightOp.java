/*
 * Reads and writes UserObjectRight rows through the ObjectOp framework: it works out the caller's
 * right from request parameters and prepares incoming rows before the superclass check.
 */
package com.cybefen.group;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public class UserObjectRightOp extends ObjectOp {

	public UserObjectRightOp(Host host) {
		super(host);
	}

	public UserObjectRightOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		super(tokenCode, clientIp, parameters, listener);
	}

	public UserObjectRight getUserObjectRight(StringHash info) {
		if (info != null) {
			return new UserObjectRight(info);
		}
		return null;
	}

	public String getObjectName() {
		return UserObjectRight.OBJECT;
	}

	protected int _getSystemRoleRight() {
		int right = 0;
		User user = getUser();
		if (user != null && user.isRightManagerRole()) {//拥有管理员权限的用户，授予系统管理员权限
			right = 255;
		}
		return right;
	}

	protected int _getRight() {
		int right = 0;
		StringHash info = getParameters();
		if (info != null) {
			// A null user makes GetRight use the host's current user, and the item key comes from
			// the request's group, name and id parameters. An unavailable host or user therefore
			// yields 32768 rather than 0.
			right = UserObjectRight.GetRight(getHost(), null, DataUtility.StringToLong(info.get(UserObjectRight.FIELD_OBJECT_GROUP)), info.get(UserObjectRight.FIELD_OBJECT_NAME), DataUtility.StringToLong(info.get(UserObjectRight.FIELD_OBJECT_ID)));
		}
		return right;
	}

	public ObjectStructure getStructure(StringHash info) {
		if (info != null) {
			return new UserObjectRight(info);
		}
		return null;
	}

	protected StringHash checkInfo(StringHash originInfo, StringHash checkInfo, boolean isAdd) {
		StringHash newinfo = null;
		if (checkInfo != null) {
			// A row without a target user, or one targeting the caller, is rejected by returning
			// null before the superclass check runs.
			long userid = DataUtility.StringToLong(checkInfo.get(UserObjectRight.FIELD_USER));
			if (userid == 0) {
				return newinfo;
			}
			Host host = getHost();
			if (host != null && host.isAlive()) {
				User my = host.getUser();
				if (my != null && my.isNormalUser(host)) {
					if (userid == my.getId()) {
						return null;//权限不可以修改自己
					}
					// Copies the target user's name into the row, so the stored username follows
					// the stored user id.
					StringHash info = host.getInfo(host.getObject("User"), userid);
					if (info != null) {
						User user = User.GetUser(host, info);
						String name = user.getName();
						checkInfo.put(UserObjectRight.FIELD_NAME, name);
					}
				}
			}
			String objectGroup = checkInfo.get(UserObjectRight.FIELD_OBJECT_GROUP);
			// An absent group, or the literal text "null", is replaced by the group_id value from
			// the same info, converted to a long.
			if (objectGroup == null || objectGroup.isEmpty() || objectGroup.equalsIgnoreCase("null")) {
				long groupid = DataUtility.StringToLong(checkInfo.get("group_id"));
				checkInfo.put(UserObjectRight.FIELD_OBJECT_GROUP, groupid);
			}
			newinfo = super.checkInfo(originInfo, checkInfo, isAdd);
		}
		return newinfo;
	}
}
