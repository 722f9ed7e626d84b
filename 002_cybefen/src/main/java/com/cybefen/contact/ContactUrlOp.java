/*
 * Operation handler for web-address records, built either on a Host or on a token, client IP,
 * parameters and listener handed to the contact-object base. It grants every low right bit to
 * normal users and names the contact column the base filters on. getStructure turns a StringHash
 * into a ContactUrl, while the check and condition hooks pass through to the base unchanged.
 */
package com.cybefen.contact;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.User;
import net.tekinfo.util.StringHash;

public class ContactUrlOp extends ContactObjectOp {
	public ContactUrlOp(Host host) {
		super(host);
	}

	public ContactUrlOp(String tokenCode, String clientIp, StringHash parameters,
			MessageListener listener) {
		super(tokenCode, clientIp, parameters, listener);
	}

	@Override
	public String getObjectName() {
		return ContactUrl.OBJECT;
	}
	/**
	 * 返回用户对网址的权限
	 * 
	 * @return
	 */
	@Override
	protected int _getRight() {
		int right = 0;
		User user = getUser();
		// Normal users get 255, all eight low bits. Anyone else, including a null user, gets 0.
		if (user != null && user.isNormalUser(getHost())) {
			right = 255;
		}
		return right;
	}

	@Override
	protected StringHash checkInfo(StringHash originInfo, StringHash checkInfo,
			boolean isAdd) {
		checkInfo = super.checkInfo(originInfo, checkInfo, isAdd);
		return checkInfo;
	}

	/**
	 * 得到查询条件
	 * 
	 * @param tobject 查询对象
	 * @param para 查询参数
	 * @return 查询条件
	 */
	@Override
	public Condition getObjectCondition(TObject tobject, StringHash para) {
		Condition condition = super.getObjectCondition(tobject, para);
		return condition;
	}


	@Override
	public String getContactField() {
		return ContactUrl.FIELD_CONTACT;
	}

	public ObjectStructure getStructure(StringHash info) {
		return getHostURL(info);
	}
	
	public ContactUrl getHostURL(StringHash info){
		// A null hash gives null instead of an empty object.
		if(info!=null){
			return new ContactUrl(info);
		}
		return null;		
	}
}
