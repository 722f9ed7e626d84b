/*
 * Builds and adjusts OrderExpert records for requests on behalf of the current user. It turns
 * field hashes into OrderExpert instances, prefills new records with the user's name and verified
 * phone and email, and hides a secret remark from viewers who are neither seller nor buyer.
 * Records are linked to their parent order through the expert_order field.
 */
package com.cybefen.product;

import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.object.Unit;
import net.tekinfo.remoting.Field;
import net.tekinfo.system.Authority;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/**
 * 订单专家管理操作。
 * 支持OrderExpert对象的创建、修改、更新、删除、读取、排序以及分页操作。
 */
public final class OrderExpertOp extends OrderObjectOp {

public OrderExpertOp(Host host) { super(host); }

public OrderExpertOp(String tokenCode, String userHostAddress, MessageListener eventListener) {
	super(tokenCode, userHostAddress, eventListener);
}

public OrderExpertOp(String tokenCode, String userHostAddress, StringHash operationInfo, MessageListener eventListener) {
	super(tokenCode, userHostAddress, operationInfo, eventListener);
}

/**
 * 返回客户服务的初始化数据。
 * @return 哈希表。
 */
public StringHash getInitInfo() {
	StringHash info = super.getInitInfo();
	if(info != null) {
		User user = getUser();
		if(user != null) {
			// Prefill comes only from the logged-in user; with no user, the base init data is
			// returned unchanged.
			info.put(OrderExpert.FIELD_NAME, user.getName());
			// 1：手机认证
			Authority phone = Authority.getIdentityAuthority(getHost(), 1, user);
			// The phone is filled only when an identity authority of kind 1 exists and grants
			// access; otherwise the field stays unset.
			if(phone != null && phone.isAccessAuthority()) {
				info.put(OrderExpert.FIELD_PHONE, phone.getTokenCode());
			}
			// 2：邮箱认证
			Authority email = Authority.getIdentityAuthority(getHost(), 2, user);
			if(email != null && email.isAccessAuthority()) {
				info.put(OrderExpert.FIELD_EMAIL, email.getTokenCode());
			}
		}
	}
	return info;
}

/** 
 * 针对本对象，根据参数创建ObjectStructure对象，或其派生对象。
 * @param info 包括对象内容的StringHash
 * @return 返回对象实例
 */
public ObjectStructure getStructure(StringHash info) {
	return getOrderExpert(info);
}

/** 
 * 针对本对象，根据参数创建本对象实例。
 * @param info 包括对象内容的StringHash
 * @return 返回本对象实例
 */
public OrderExpert getOrderExpert(StringHash info) {
	// A null hash yields null, so getStructure also returns null for it.
	if(info != null) {
		return new OrderExpert(info);
	}
	return null;	
}

/**
 * 用以产生用户对输入域的控制。
 * @param tobject 异层模型中的对象
 * @param info 对象的内容，以StringHash的方式存放
 * @param unit 输入域在异层模型中的对象
 * @param detail 是否细节模式
 * @return 输入域
 */
public Field getField(TObject tobject, StringHash info, Unit unit, boolean detail) {
	// The base class builds the field first; this method only overwrites its value and shown text.
	Field field = super.getField(tobject, info, unit, detail);
	// Masking applies only to the read and list commands, so edit commands still see the real
	// remark.
	if(field != null && ("read".equals(getCommandName()) || "list".equals(getCommandName()))) {
		String secrecy = "********";
		if(OrderExpert.FIELD_REMARK.equals(unit.getName())) {
			User user = getUser();
			if(DataUtility.StringToBoolean(info.get(OrderExpert.FIELD_REMARK_SECRECY))) {
				// Example: secrecy flag true and the user's id differs from both seller and buyer,
				// so both value and display become eight asterisks.
				if(user != null && user.getId() != getSellerUserId() && user.getId() != getBuyerUserId()) {
					field.setValue(secrecy);
					field.setShow(secrecy);
				}
			}
		}
	}
	return field;
}

/**
 * 返回对象名称。
 * @return 对象名称
 */
public String getObjectName() { return OrderExpert.OBJECT; }

/**
 * 主表与从表关联字段。
 * @return 字段
 */
public String getOrderField() { return OrderExpert.FIELD_ORDER; }
}
