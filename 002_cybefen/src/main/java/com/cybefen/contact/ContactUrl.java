/*
 * Represents a web-address record tied to a contact, converting between the StringHash row form
 * and typed fields and loading records through Host. setInfo and getInfo extend the inherited
 * versions with the address and contact columns. A record read by Host.getInfo or Host.search
 * therefore becomes a ContactUrl through the StringHash constructor. One static lookup fetches a
 * single record by id; the other pages through every record whose contact column matches a given
 * contact id.
 */
package com.cybefen.contact;

import net.tekinfo.database.Condition;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/**
 * 网址
 * 
 */
public final class ContactUrl extends ContactObject {
	/** 网址 */
	public static final String OBJECT = "ContactUrl";

	/** ID */
	public static final String FIELD_ID = "contact_url_id";

	/** 代码 */
	public static final String FIELD_CODE = "contact_url_code";

	/** 名称 */
	public static final String FIELD_NAME = "contact_url_name";

	/** 网址 */
	public static final String FIELD_ADDRESS = "contact_url_address";

	/** 联系人 */
	public static final String FIELD_CONTACT = "contact_url_contact";

	private String address;

	public ContactUrl() {
		super();
	}

	public ContactUrl(StringHash info) {
		super(info);
	}

	/**
	 * 设置网址信息
	 * 
	 * @param info 网址信息
	 */
	@Override
	public void setInfo(StringHash info) {
		super.setInfo(info);
		if (info == null) {
			return;
		}
		// Runs after the inherited fields are set. The contact column is stored as text and parsed
		// to a long for setContactId.
		setAddress(info.get(FIELD_ADDRESS));
		setContactId(DataUtility.StringToLong(info.get(FIELD_CONTACT)));
	}

	/**
	 * 返回网址信息
	 * 
	 * @return 网址信息
	 */
	@Override
	public StringHash getInfo() {
		StringHash info = super.getInfo();
		if (info != null) {
			info.put(FIELD_ADDRESS, getAddress());
			info.put(FIELD_CONTACT, getContactId());
		}
		return info;
	}

	/**
	 * 返回某个用户权限
	 * 
	 * @param host
	 *            系统主接口
	 * @param user
	 *            用户
	 * @return 权限
	 */
	@Override
	protected int _getRight(Host host, User user) {
		// Every caller starts at 35. A normal user also gets 4 and 0x58 ORed in, so 35 | 4 | 0x58
		// = 127. A null or non-normal user stays at 35.
		int right = 35;
		if (user != null && user.isNormalUser(host)) {
			right |= 4;
			right |= 0x58;
		}
		return right;
	}

	/**
	 * @return Returns the address.
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * @param address
	 *            The address to set.
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	@Override
	public String getObjectName() {
		return OBJECT;
	}

	/**
	 * 得到指定的网址对象
	 * 
	 * @param host
	 *            系统主接口
	 * @param hosturlId
	 *            网址的ID
	 */
	public static ContactUrl GetHostURL(Host host, long hosturlId) {
		ContactUrl hosturl = null;
		// An id of 0 is treated as no record, so nothing is queried and null is returned.
		if (host != null && hosturlId != 0) {
			TObject tobject = host.getObject(OBJECT);
			if (tobject != null) {
				StringHash info = host.getInfo(tobject, hosturlId);
				if (info != null) {
					hosturl = new ContactUrl(info);
				}
			}
		}
		return hosturl;
	}

	/**
	 * 得到某联系人的网址集
	 * 
	 * @param host
	 *            系统主接口
	 * @param contactId
	 *            联系人的ID
	 */
	public static ContactUrl[] GetHostURL(Host host, long contactId, int skip, int count) {
		if (host == null || contactId == 0) {
			return null;
		}
		TObject tobject = host.getObject(OBJECT);
		if (tobject == null) {
			return null;
		}
		Condition condition = new Condition();
		// Filters on the contact column only. skip and count pass straight into the condition for
		// paging.
		condition.add(FIELD_CONTACT, contactId);
		condition.setSkip(skip);
		condition.setCount(count);
		ContactUrl box[] = null;
		Object[] obs = host.search(tobject, condition);
		if (obs == null || obs.length <= 0) {
			return box;
		}
		int length = obs.length;
		box = new ContactUrl[length];
		// The result has one slot per search row. A null row leaves its slot null instead of
		// shrinking the array.
		for (int i = 0; i < length; i++) {
			if (obs[i] != null) {
				box[i] = new ContactUrl((StringHash) obs[i]);
			}
		}
		return box;
	}
}
