package com.cybefen.product;

import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.Right;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/**
 * 专家服务 。
 * 用户订购产品时，选择了专家服务后，为专家服务所附加的一些数据。
 */
public final class OrderExpert extends ObjectStructure {

/**
 * 对象名。
 */
public final static String OBJECT = "OrderExpert"; 

/**
 * 字段名：标识。
 */
public final static String FIELD_ID = "expert_id"; 

/**
 * 字段名：编号。
 */
public final static String FIELD_CODE = "expert_code"; 

/**
 * 字段名：名称。
 */
public final static String FIELD_NAME = "expert_name"; 

/**
 * 字段名：类型。
 */
public final static String FIELD_TYPE = "expert_type";

/**
 * 字段名：证件类型+证件号码。
 */
public final static String FIELD_IDENTIFICATION = "expert_identification"; 

/**
 * 字段名：性别选择。
 */
public final static String FIELD_SEX = "expert_sex";

/**
 * 字段名：身份所在省。
 */
public final static String FIELD_PROVINCE = "expert_province"; 

/**
 * 字段名：身份所在城市。
 */
public final static String FIELD_CITY = "expert_city"; 

/**
 * 字段名：手机。
 */
public final static String FIELD_PHONE = "expert_phone"; 

/**
 * 字段名：邮箱。
 */
public final static String FIELD_EMAIL = "expert_email"; 

/**
 * 字段名：推荐人。
 */
public final static String FIELD_RECOMMEND = "expert_recommend"; 

/**
 * 字段名：专家id。
 */
public final static String FIELD_EXPERT = "expert_expert";

/**
 * 字段名：专家开始时间。
 */
public final static String FIELD_START = "expert_start";

/**
 * 字段名：专家结束时间。
 */
public final static String FIELD_END = "expert_end";

/**
 * 字段名：是否同意专家随时约见。
 */
public final static String FIELD_AGREETIME = "expert_agreetime";

/**
 * 字段名：专家服务备注。
 */
public final static String FIELD_REMARK = "expert_remark"; 

/**
 * 字段名：是否保密专家服务备注。
 */
public final static String FIELD_REMARK_SECRECY = "expert_remark_secrecy";

/**
 * 字段名：评估面积。
 */
public final static String FIELD_APPRAISAL = "expert_appraisal"; 

/**
 * 字段名：土地信息材料。
 */
public final static String FIELD_MIME = "expert_mime"; 

/**
 * 字段名：土地信息材料字节长度。
 */
public final static String FIELD_LENGTH = "expert_length"; 

/**
 * 字段名：服务折扣。
 */
public final static String FIELD_DISCOUNT = "expert_discount";

/**
 * 字段名：所属订单。
 */
public final static String FIELD_ORDER = "expert_order";

/**
 * 字段名：服务所有者的id 。
 */
public final static String FIELD_OWNER = "expert_owner";

private String type; //专家服务类型
private String identification; //证件类型+证件号码
private int sex; //性别选择
private String province; //身份所在省
private String city; //身份所在城市
private String phone; //手机
private String email; //邮箱
private String recommend; //推荐人

private long expert; //专家id
private long start; //专家开始时间
private long end; //专家结束时间
private boolean agreeTime; //是否同意专家随时约见
private String remark; //备注
private boolean remarksecrecy; //是否保密备注
private int appraisal; //评估面积
private String mime; //土地信息材料
private long length; //土地信息材料字节长度

private String discount; //折扣
private long orderId; //订单id
/**
 * Cached order for orderId. setOrderId clears it so the next getOrder reloads it for the new id.
 */
private ProductOrder order;
private long ownerId; //服务所有者id
/**
 * Cached owner for ownerId. setOwnerId clears it so a changed id never returns the old user.
 */
private User owner;

public OrderExpert() {}

public OrderExpert(StringHash info) {
	super(info);
}

/** 
 * 根据构造函数的StringHash参数，自动设置本对象的内容。
 * @param info 包含本对象内容的哈希表
 */				
public void setInfo(StringHash info) {
	// The parent's fields are filled first. A null table still goes through super before this
	// method returns.
	super.setInfo(info);
	if(info == null) { return; }
	// Each key read here must match the constant getInfo writes, or a value is lost when the
	// object is rebuilt from its table. Numbers and flags are parsed with DataUtility.
	setType(info.get(FIELD_TYPE)); 
	setIdentification(info.get(FIELD_IDENTIFICATION)); 
	setSex(DataUtility.StringToInt(info.get(FIELD_SEX))); 
	setProvince(info.get(FIELD_PROVINCE)); 
	setCity(info.get(FIELD_CITY)); 
	setPhone(info.get(FIELD_PHONE)); 
	setEmail(info.get(FIELD_EMAIL)); 
	setRecommend(info.get(FIELD_RECOMMEND)); 
	setExpert(DataUtility.StringToLong(info.get(FIELD_EXPERT))); 
	setStart(DataUtility.StringToLong(info.get(FIELD_START))); 
	setEnd(DataUtility.StringToLong(info.get(FIELD_END))); 
	setAgreeTime(DataUtility.StringToBoolean(info.get(FIELD_AGREETIME))); 
	setRemark(info.get(FIELD_REMARK)); 
	setRemarkSecrecy(DataUtility.StringToBoolean(info.get(FIELD_REMARK_SECRECY))); 
	setAppraisal(DataUtility.StringToInt(info.get(FIELD_APPRAISAL))); 
	setMime(info.get(FIELD_MIME)); 
	setLength(DataUtility.StringToLong(info.get(FIELD_LENGTH))); 
	setDiscount(info.get(FIELD_DISCOUNT));
	setOrderId(DataUtility.StringToLong(info.get(FIELD_ORDER)));
	setOwnerId(DataUtility.StringToLong(info.get(FIELD_OWNER)));
}

/** 
 * 返回本对象的StringHash表示。
 * @return 在本对象内容基础上，生成的StringHash。如果对象为空，则返回null。
 */	
public StringHash getInfo() {
	// If the parent returns null, the caller gets null and none of the fields below are added.
	StringHash info = super.getInfo();
	if(info != null) {
		// Keeps the same keys setInfo reads, so a table produced here can rebuild an equal object.
		info.put(FIELD_TYPE, getType());
		info.put(FIELD_IDENTIFICATION, getIdentification());
		info.put(FIELD_SEX, getSex());
		info.put(FIELD_PROVINCE, getProvince());
		info.put(FIELD_CITY, getCity());
		info.put(FIELD_PHONE, getPhone());
		info.put(FIELD_EMAIL, getEmail());
		info.put(FIELD_RECOMMEND, getRecommend());
		info.put(FIELD_EXPERT, getExpert());
		info.put(FIELD_START, getStart());
		info.put(FIELD_END, getEnd());
		info.put(FIELD_AGREETIME, isAgreeTime());
		info.put(FIELD_REMARK, getRemark());
		info.put(FIELD_REMARK_SECRECY, getRemarkSecrecy());
		info.put(FIELD_APPRAISAL, getAppraisal());
		info.put(FIELD_MIME, getMime());
		info.put(FIELD_LENGTH, getLength());
		info.put(FIELD_DISCOUNT, getDiscount());
		info.put(FIELD_ORDER, getOrderId());
		info.put(FIELD_OWNER, getOwnerId());
	}
	return info;
}

/** 
 * 根据所属订单的权限，来决定当前用户对本对象的权限。 
 * @param host 服务器宿主
 * @param user 用户
 * @return 对本对象的权限 
 */
protected int _getRight(Host host, User user) {
	// Starts with no rights, so if the order cannot be loaded (for example when the order id is 0)
	// the caller gets nothing.
	int right = 0;
	ProductOrder order = getOrder(host);
	if(order != null) {
		int right2 = order.getRight(host);
		// 按订单的读、写、删除、管理权限授予对应的权限位
		if(Right.IsCanRead(right2)) { right |= 0x22; }
		// Write bits are granted only while the order is still in cart or consult status. After it
		// leaves those states the service is read-only here, even for users who may write the
		// order.
		if(Right.IsCanWrite(right2) && (order.isCartStatus() || order.isConsultStatus())) { right |= 0x48; }
		if(Right.IsCanDelete(right2)) { right |= 0x10; }
		if(Right.IsCanAdmin(right2)) { right |= 0x80; }
	}
	return right;
}

/**
 * 设置类型。
 * @param type 类型
 */
public void setType(String type) { this.type = type; }

/**
 * 返回类型。
 * @return 类型
 */
public String getType() { return this.type; }

/**
 * 设置证件号码。
 * @param identification 证件号码
 */
public void setIdentification(String identification) { this.identification = identification; }

/**
 * 返回证件号码。
 * @return 证件号码
 */
public String getIdentification() { return this.identification; }

/**
 * 设置性别选择。
 * @param sex 性别选择
 */
public void setSex(int sex) { this.sex = sex; }

/**
 * 返回性别选择。
 * @return 性别选择
 */
public int getSex() { return this.sex; }

/**
 * 设置身份所在省。
 * @param province 身份所在省
 */
public void setProvince(String province) { this.province = province; }

/**
 * 返回身份所在省。
 * @return 身份所在省
 */
public String getProvince() { return this.province; }

/**
 * 设置身份所在城市。
 * @param city 身份所在城市
 */
public void setCity(String city) { this.city = city; }

/**
 * 返回身份所在城市。
 * @return 身份所在城市
 */
public String getCity() { return this.city; }

/**
 * 设置手机号码。
 * @param phone 手机号码
 */
public void setPhone(String phone) { this.phone = phone; }

/**
 * 返回手机号码。
 * @return 手机号码
 */
public String getPhone() { return this.phone; }

/**
 * 设置邮箱。
 * @param email 邮箱
 */
public void setEmail(String email) { this.email = email; }

/**
 * 返回邮箱。
 * @return 邮箱
 */
public String getEmail() { return this.email; }

/**
 * 设置推荐人。
 * @param recommend 推荐人
 */
public void setRecommend(String recommend) { this.recommend = recommend; }

/**
 * 返回推荐人。
 * @return 推荐人
 */
public String getRecommend() { return this.recommend; }

/**
 * 设置专家id。
 * @param expert 专家id
 */
public void setExpert(long expert) { this.expert = expert; }

/**
 * 返回专家id。
 * @return 专家id
 */
public long getExpert() { return this.expert; }

/**
 * 设置专家开始时间。
 * @param start 专家开始时间
 */
public void setStart(long start) { this.start = start; }

/**
 * 返回专家开始时间。
 * @return 专家开始时间
 */
public long getStart() { return this.start; }

/**
 * 设置专家结束时间
 * @param end 专家结束时间
 */
public void setEnd(long end) { this.end = end; }

/**
 * 返回专家结束时间。
 * @return 专家结束时间
 */
public long getEnd() { return this.end; }

/**
 * 设置是否同意专家随时约见
 * @param agreeTime 是否同意专家随时约见
 */
public void setAgreeTime(boolean agreeTime) { this.agreeTime = agreeTime; }

/**
 * 返回是否同意专家随时约见。
 * @return 是否同意专家随时约见
 */
public boolean isAgreeTime() { return this.agreeTime; }

/**
 * 设置备注。
 * @param remark 备注
 */
public void setRemark(String remark) { this.remark = remark; }

/**
 * 返回备注。
 * @return 备注
 */
public String getRemark() { return this.remark; }

/**
 * 设置是否保密备注。
 * @param remarksecrecy 是否保密备注
 */
public void setRemarkSecrecy(boolean remarksecrecy) { this.remarksecrecy = remarksecrecy; }

/**
 * 返回是否保密备注。
 * @return 是否保密备注
 */
public boolean getRemarkSecrecy() { return this.remarksecrecy; }

/**
 * 设置评估面积。
 * @param appraisal 评估面积
 */
public void setAppraisal(int appraisal) { this.appraisal = appraisal; }

/**
 * 返回评估面积。
 * @return 评估面积
 */
public int getAppraisal() { return this.appraisal; }

/**
 * 设置土地信息材料。
 * @param mime 土地信息材料
 */
public void setMime(String mime) { this.mime = mime; }

/**
 * 返回土地信息材料。
 * @return 土地信息材料
 */
public String getMime() { return this.mime; }

/**
 * 设置土地信息材料字节长度。
 * @param length 土地信息材料字节长度
 */
public void setLength(long length) { this.length = length; }

/**
 * 返回土地信息材料字节长度。
 * @return 土地信息材料字节长度
 */
public long getLength() { return this.length; }

/**
 * 设置折扣。
 * @param discount 折扣
 */
public void setDiscount(String discount) { this.discount = discount; }

/**
 * 返回折扣。
 * @return 折扣
 */
public String getDiscount() { return this.discount; }

/**
 * 设置订单id。
 * @param orderId 订单id
 */
public void setOrderId(long orderId) { this.orderId = orderId; this.order=null; }

/**
 * 返回订单id。
 * @return 订单id
 */
public long getOrderId() { return this.orderId; }

/**
 * 返回订单。
 * @return 订单
 */
public ProductOrder getOrder(Host host) {
	// The order is looked up once and then cached, so later calls ignore the host argument. A null
	// result is not cached, so a missing order is looked up again on every call.
	if(this.order==null) this.order=ProductOrder.GetProductOrder(host,getOrderId());
	return this.order;
}

/**
 * 设置服务拥有者id。
 * @param ownerId 服务拥有者id
 */
public void setOwnerId(long ownerId) { this.ownerId = ownerId; this.owner=null; }

/**
 * 返回服务拥有者id。
 * @return 服务拥有者id
 */
public long getOwnerId() { return this.ownerId; }

/**
 * 返回服务拥有者。
 * @return 服务拥有者
 */
public User getOwner(Host host) {
	// The owner is cached the same way as the order: it is loaded once, and a null result is
	// looked up again on the next call.
	if(this.owner==null) this.owner=User.GetUser(host,getOwnerId());
	return this.owner;
}

/** 
 * 返回对象名称。
 * @return 对象名称 
 */
public String getObjectName() { return OBJECT; }

public static OrderExpert GetOrderExpert(Host host, long orderexpertId) {
	// An id of 0 means no record, and null is returned without calling the host.
	if(host == null || orderexpertId == 0) { return null; }
	OrderExpert orderexpert = null;
	// Null is also returned when the host does not know this object type or has no row with this
	// id.
	TObject tobject = host.getObject(OBJECT);
	if(tobject != null) {
		StringHash info = host.getInfo(tobject, orderexpertId);
		if(info != null) {
			orderexpert = new OrderExpert(info);
		}
	}
	return orderexpert;
}
}
