/*
 * Base for operations on rights tied to one related object, identified by a group id, an object
 * name and an object id that are set through the setters. Both the current right and the row
 * filter use those three values. The filter matches the group, object and id columns named by the
 * subclass, while the right comes from UserObjectRight. Users in the right-manager role get the
 * full system role mask 255.
 */
package com.cybefen.group;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.User;
import net.tekinfo.util.StringHash;

public abstract class ObjectRightOp extends ObjectOp {
	public static final String KEY_BEOBJECT = "belong-object";
	public static final String KEY_BEOBJECTID = "belong-object";
	public static final String KEY_BEGROUP = "belong-group";

	/**
	 * These must be set before rights or filters are computed; unset values stay 0 or null and are
	 * passed on as they are.
	 */
	long rightGroup;
	String rightObject;
	long rightObjectId;

	public ObjectRightOp(Host host) {
		super(host);
	}

	public ObjectRightOp(String tokenCode, String clientIp, String[] keys, String values, MessageListener listener) {
		super(tokenCode, clientIp, listener);
	}

	protected int _getSystemRoleRight() {
		int right = 0;
		User user = getUser();
		if (user != null) {
			if (user.isRightManagerRole())
				right = 255;
		}
		return right;
	}

	protected int _getRight() {
		return UserObjectRight.GetRight(getHost(), null, getRightGroup(), getRightObject(), getRightObjectId());
	}

	public Condition getObjectCondition(TObject tobject, StringHash para) {
		Condition condition = combineCondition(null, getRightGroup(), getRightObject(), getRightObjectId());
		return condition;
	}

	/**
	 * Adds the three equality terms to the given condition, or to a new one when it is null, and
	 * returns that condition.
	 */
	Condition combineCondition(Condition condition, long objectGroup, String objectName, long objectId) {
		Condition nc = condition;
		if (nc == null)
			nc = new Condition();
		nc.add(getFieldObjectGroup(), objectGroup);
		nc.add(getFieldObject(), objectName);
		nc.add(getFieldObjectId(), objectId);
		return nc;
	}

	public long getRightGroup() {
		return rightGroup;
	}

	public void setRightGroup(long rightGroup) {
		this.rightGroup = rightGroup;
	}

	public String getRightObject() {
		return rightObject;
	}

	public void setRightObject(String rightObject) {
		this.rightObject = rightObject;
	}

	public long getRightObjectId() {
		return rightObjectId;
	}

	public void setRightObjectId(long rightObjectId) {
		this.rightObjectId = rightObjectId;
	}

	/*
	 * 以下函数返回关联对象的字段名 分别为关联对象组、关联对象和关联对象ID
	 */

	abstract String getFieldObjectGroup();

	abstract String getFieldObject();

	abstract String getFieldObjectId();

}
