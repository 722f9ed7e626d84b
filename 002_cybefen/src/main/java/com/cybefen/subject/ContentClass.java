/*
 * Maps a content-class record between a StringHash holding class_id, class_code and class_name
 * strings and the fields of a CodeStructure. Both directions build on the superclass: setInfo lets
 * the superclass read its part first, and getInfo adds these three keys to the superclass map, or
 * to a new map if the superclass returns null.
 */
package com.cybefen.subject;

import net.tekinfo.object.CodeStructure;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public class ContentClass extends CodeStructure {
	public static final String		OBJECT = "ContentClass";
	public static final String		FIELD_ID = "class_id";
	public static final String		FIELD_CODE = "class_code";
	public static final String		FIELD_NAME = "class_name";
	
	public ContentClass(StringHash info) {
		super(info);
	}
	public void setInfo(StringHash info) {
		super.setInfo(info);
		if (info == null) {
			return;
		}
		setId(DataUtility.StringToLong(info.get(FIELD_ID)));
		setCode(info.get(FIELD_CODE));
		setName(info.get(FIELD_NAME));
	}
	public StringHash getInfo() {
		StringHash info = super.getInfo();
		if (info == null) {
			info = new StringHash();
		}
		info.put(FIELD_ID, getId());
		info.put(FIELD_CODE, getCode());
		info.put(FIELD_NAME, getName());
		return info;
	}
	protected int _getRight(Host host,User user) {
		// Every caller starts with 3, and a user that passes isNormalUser for the host gets 4 OR'd
		// in, giving 7; a null user keeps 3.
		int right = 3;
		if (user != null && user.isNormalUser(host)) {
			right |= 4;
		}
		return right;
	}

	public String getObjectName() {
		return OBJECT;
	}
	public String getCodeField() {
		return FIELD_CODE;
	}
	public String getCodeValue() {
		return getCode();
	}
}
