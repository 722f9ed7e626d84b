/*
 * Models one product or service order as a persistent record. setInfo and getInfo copy fields
 * between a StringHash of database columns and typed fields, and the get-by-Host methods load
 * linked records (owner, link, contact, sub-record, provider, invoice, items) on first use and
 * cache them. The status integer encodes the stage: 256–511 is the normal flow, 512 and above
 * (after masking with 0x0FFF) is the return flow, and the 4096 and 32768 bits mark closed and
 * complete. Payment goes through IbankVoucher records tied to the order by link name and id.
 * createVoucher cancels the old vouchers and adds new ones from getAmounts, and the update*
 * methods mark voucher pairs paid and then call payFinish to move the order's status forward.
 */
package com.cybefen.product;

import com.cybefen.contact.Contact;
import com.cybefen.expert.Expert;
import com.cybefen.ibank.IbankInvoice;
import com.cybefen.ibank.IbankVoucher;
import com.cybefen.ibank.IbankVoucherOp;
import com.cybefen.ibank.InvoiceAvailable;
import com.cybefen.ibank.PayAvailable;
import com.cybefen.organization.Organization;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.ServiceProvider;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/**
 * 订单
 */
public class ProductOrder extends ObjectStructure implements PayAvailable, InvoiceAvailable {

	/**
	 * Object name passed to host.getObject; getObjectName returns it, so vouchers record it as
	 * their link name.
	 */
	public static final String OBJECT = "ProductOrder";

	/**
	 * Key for the order id in the parameters that payFinish passes to ProductOrderOp.
	 */
	public static final String FIELD_ID = "order_id";

	public static final String FIELD_CODE = "order_code";

	public static final String FIELD_NAME = "order_name";
	
	public static final String FIELD_DISCOUNT = "order_discount";
	
	public static final String FIELD_REBATE = "order_rebate";
	
	public static final String FIELD_REMARK = "order_remark";

	public static final String FIELD_OWNER = "order_owner";
	
	/** 关联对象名 */
	public static final String FIELD_LINKNAME = "order_linkName";

	/** 关联对象名-机构 */
	public static final String LINKNAME_ORGANIZATION = "Organization";

	/** 关联对象名-顾问 */
	public static final String LINKNAME_EXPERT = "Expert";

	public static final String LINKNAME_HDW = "HDW";

	/** 关联对象ID */
	public static final String FIELD_LINKID = "order_linkId";

	public static final String FIELD_TYPE = "order_type";

	/**
	 * 代码咨询类型-在线服务
	 */
	public static final int TYPE_SERVICE_10 = 10;

	/**
	 * 代码咨询类型-投资业务评估师
	 */
	public static final int TYPE_SERVICE_20 = 20;

	/**
	 * 代码咨询类型-资产结构评估师
	 */
	public static final int TYPE_SERVICE_21 = 21;

	/**
	 * 实地考察类型-园区
	 */
	public static final int TYPE_SERVICE_30 = 30;

	/**
	 * 实地考察类型-顾问
	 */
	public static final int TYPE_SERVICE_31 = 31;

	/**
	 * 实物商品类型
	 */
	public static final int TYPE_PRODUCT = 40;

	/**
	 * 虚拟商品类型
	 */
	public static final int TYPE_PRODUCT_VIRTUAL = 50;

	public static final String FIELD_CONTACT = "order_contact";

	public static final String FIELD_SUBOBJECT = "order_subObject";

	public static final String FIELD_STATUS = "order_status";

	/**
	 * 已退回
	 */
	public static final int STATUS_CANCEL = -1;

	/**
	 * 购物车
	 */
	public static final int STATUS_CART = 0;

	/**
	 * 代码咨询类已结算状态
	 */
	public static final int STATUS_CONSULT = 16;

	/**
	 * <pre>
	 * 已下单
	 *   商品/服务已准备完毕
	 *   服务时间确认
	 *   抢单业务抢单成功
	 *   竞价业务报价成功
	 * </pre>
	 */
	public static final int STATUS_ORDER = 256;

	/**
	 * <pre>
	 * 已接单
	 *   已查看
	 *   已评估
	 *   抢单业务抢单成功
	 *   竞价业务报价成功
	 * </pre>
	 */
	public static final int STATUS_COLLECTED = 272;

	/**
	 * <pre>
	 * 已付款
	 *   连接支付平台，完成支付过程
	 *   咨询费用支付完成
	 * </pre>
	 */
	public static final int STATUS_PAYMENT = 288;

	/**
	 * 线上支付
	 */
	public static final int STATUS_PAYMENT_ONLINE = 289;

	/**
	 * 线下支付
	 */
	public static final int STATUS_PAYMENT_OFFLINE = 290;

	/**
	 * <pre>
	 * 已发货
	 * 已提交发票申请
	 * 上门时间确认
	 * 咨询时间确认
	 * </pre>
	 */
	public static final int STATUS_SEND = 320;

	/**
	 * 准备快递单
	 */
	public static final int STATUS_SEND_DISPATCH = 321;

	/**
	 * 客户已签收
	 */
	public static final int STATUS_SEND_RECEIVE = 322;

	/**
	 * 客户确认收货
	 */
	public static final int STATUS_SEND_CONFIRM = 323;

	/**
	 * Start of the return flow; isOrderFlow, isReturnFlow and haveInvoiceCreateRight compare the
	 * masked status against this value.
	 */
	public static final int STATUS_APPLY = 512;

	/**
	 * 已退货
	 */
	public static final int STATUS_RETURN = 528;

	/**
	 * 准备快递单
	 */
	public static final int STATUS_RETURN_DISPATCH = 529;

	/**
	 * 客户已签收
	 */
	public static final int STATUS_RETURN_RECEIVE = 530;

	/**
	 * 客户确认收货
	 */
	public static final int STATUS_RETURN_CONFIRM = 531;

	/**
	 * <pre>
	 * 已关闭
	 * 代码咨询业务-已结算
	 * 上门考察业务-已结算
	 * 产品/服务实物交付-客户收货或者快递签收或者申请退货处理完毕
	 * 产品/服务虚拟交付-服务完成
	 * </pre>
	 */
	public static final int STATUS_CLOSE = 4096;

	/**
	 * <pre>
	 * 已完成
	 *   代码咨询业务-已到账
	 *   上门考察业务-已到账
	 *   抢单业务-已结算
	 *   竞价业务-已结算
	 *   产品/服务实物交付-已到账
	 *   产品/服务虚拟交付-已到账
	 * </pre>
	 */
	public static final int STATUS_COMPLETE = 32768;

	/**
	 * 下单时间
	 */
	public static final String FIELD_TIME_ORDER = "time_order";

	/**
	 * 支付时间
	 */
	public static final String FIELD_TIME_PAYMENT = "time_payment";

	/**
	 * 发货时间
	 */
	public static final String FIELD_TIME_SEND = "time_send";

	/**
	 * 签收时间
	 */
	public static final String FIELD_TIME_SEND_CONFIRM = "time_send_confirm";

	/**
	 * 退货申请时间
	 */
	public static final String FIELD_TIME_APPLY = "time_apply";

	/**
	 * 发退货时间
	 */
	public static final String FIELD_TIME_RETURN = "time_return";

	/**
	 * 退货签收时间
	 */
	public static final String FIELD_TIME_RETURN_CONFIRM = "time_return_confirm";

	/**
	 * 结算时间
	 */
	public static final String FIELD_TIME_CLOSE = "time_close";

	/**
	 * 到账时间
	 */
	public static final String FIELD_TIME_COMPLETE = "time_complete";

	/**
	 * 费用币种1
	 */
	public static final String FIELD_CURRENCY1 = "order_currency1";

	/**
	 * 费用-币种1
	 */
	public static final String FIELD_AMOUNT1 = "order_amount1";

	/**
	 * 费用币种2
	 */
	public static final String FIELD_CURRENCY2 = "order_currency2";

	/**
	 * 费用-币种2
	 */
	public static final String FIELD_AMOUNT2 = "order_amount2";

	/**
	 * Column holding the provider id that getProvider resolves.
	 */
	public static final String FIELD_PROVIDER = "order_provider";

	public static final String FIELD_EXPRESS_CODE = "order_expressCode";

	public static final String FIELD_EXPRESS = "order_express";

	/**
	 * Column for the linked invoice id; getInvoiceField returns this name.
	 */
	public static final String FIELD_INVOICE = "order_invoice";
	
	/**
	 * Loaded from FIELD_REMARK in setInfo and written back in getInfo.
	 */
	private String remark;
	
	/**
	 * Id of the ordering user; _getRight, haveInvoiceCreateRight and the new vouchers' owner field
	 * all compare against or copy this value.
	 */
	private long ownerId;

	/**
	 * Cache for getOwner; setOwnerId does not clear it, so set the id before the first getOwner
	 * call.
	 */
	private User owner;

	/** 关联对象名 */
	private String linkName;

	/** 关联对象ID */
	private long linkId;

	/** 关联对象 */
	private ObjectStructure link;

	private int type;

	private long contactId;

	private Contact contact;

	private String subObject;

	/**
	 * Cache for getSub, filled only when a matching record is found.
	 */
	private ObjectStructure sub;

	private int status;

	private long providerId;

	/**
	 * Cache for getProvider; setProviderId resets it to null so the next call reloads.
	 */
	private ServiceProvider provider;

	private String expressCode;

	private long expressId;

	private long invoiceId;

	/**
	 * Cache for getInvoice; setInvoiceId resets it to null.
	 */
	private IbankInvoice invoice;

	private long timeOrder;

	private long timePayment;

	private long timeSend;

	private long timeSendConfirm;

	private long timeApply;

	private long timeReturn;

	private long timeReturnConfirm;

	private long timeClose;

	private long timeComplete;
	
	/**
	 * As computed by updateDiscount: the sum of the item discounts plus the rebate.
	 */
	private long discount;
	
	/**
	 * Subtracted from the CNY total in both updateAmount and getAmounts.
	 */
	private long rebate;
	
	private String currency1;
	
	/**
	 * CNY total computed by updateAmount, after the rebate has been subtracted.
	 */
	private long amount1;

	private String currency2;
	
	/**
	 * HDWC total computed by updateAmount.
	 */
	private long amount2;

	/**
	 * Item cache filled once by getProductItems and never cleared; slots whose search row was not
	 * a StringHash stay null.
	 */
	private ProductItem[] items;
	
	public ProductOrder(StringHash info) {
		super(info);
	}

	@Override
	public void setInfo(StringHash info) {
		super.setInfo(info);
		if (info == null) {
			return;
		}
		setRemark(info.get(FIELD_REMARK));
		setOwnerId(DataUtility.StringToLong(info.get(FIELD_OWNER)));
		setLinkName(info.get(FIELD_LINKNAME));
		setLinkId(DataUtility.StringToLong(info.get(FIELD_LINKID)));
		setType(DataUtility.StringToInt(info.get(FIELD_TYPE)));
		setContactId(DataUtility.StringToLong(info.get(FIELD_CONTACT)));
		setSubObject(info.get(FIELD_SUBOBJECT));
		setStatus(DataUtility.StringToInt(info.get(FIELD_STATUS)));
		setProviderId(DataUtility.StringToLong(info.get(FIELD_PROVIDER)));
		setExpressCode(info.get(FIELD_EXPRESS_CODE));
		setExpressId(DataUtility.StringToLong(info.get(FIELD_EXPRESS)));
		setInvoiceId(DataUtility.StringToLong(info.get(FIELD_INVOICE)));
		setTimeOrder(DataUtility.StringToLong(info.get(FIELD_TIME_ORDER)));
		setTimePayment(DataUtility.StringToLong(info.get(FIELD_TIME_PAYMENT)));
		setTimeSend(DataUtility.StringToLong(info.get(FIELD_TIME_SEND)));
		setTimeSendConfirm(DataUtility
				.StringToLong(info.get(FIELD_TIME_SEND_CONFIRM)));
		setTimeApply(DataUtility.StringToLong(info.get(FIELD_TIME_APPLY)));
		setTimeReturn(DataUtility.StringToLong(info.get(FIELD_TIME_RETURN)));
		setTimeReturnConfirm(DataUtility
				.StringToLong(info.get(FIELD_TIME_RETURN_CONFIRM)));
		setTimeClose(DataUtility.StringToLong(info.get(FIELD_TIME_CLOSE)));
		setTimeComplete(DataUtility.StringToLong(info.get(FIELD_TIME_COMPLETE)));
		setDiscount(DataUtility.StringToLong(info.get(FIELD_DISCOUNT)));
		setRebate(DataUtility.StringToLong(info.get(FIELD_REBATE)));
		setCurrency1(info.get(FIELD_CURRENCY1));
		setAmount1(DataUtility.StringToLong(info.get(FIELD_AMOUNT1)));
		setCurrency2(info.get(FIELD_CURRENCY2));
		setAmount2(DataUtility.StringToLong(info.get(FIELD_AMOUNT2)));
	}

	/**
	 * Writes the typed fields back over the superclass map. The currency, amount and invoice
	 * columns are not written here; updateAmount saves the amounts itself with a separate write.
	 */
	@Override
	public StringHash getInfo() {
		StringHash info = super.getInfo();
		if (info != null) {
			info.put(FIELD_REMARK, getRemark());
			info.put(FIELD_OWNER, getOwnerId());
			info.put(FIELD_LINKNAME, getLinkName());
			info.put(FIELD_LINKID, getLinkId());
			info.put(FIELD_TYPE, getType());
			info.put(FIELD_CONTACT, getContactId());
			info.put(FIELD_SUBOBJECT, getSubObject());
			info.put(FIELD_STATUS, getStatus());
			info.put(FIELD_PROVIDER, getProviderId());
			info.put(FIELD_EXPRESS_CODE, getExpressCode());
			info.put(FIELD_EXPRESS, getExpressId());
			info.put(FIELD_TIME_ORDER, getTimeOrder());
			info.put(FIELD_TIME_PAYMENT, getTimePayment());
			info.put(FIELD_TIME_SEND, getTimeSend());
			info.put(FIELD_TIME_SEND_CONFIRM, getTimeSendConfirm());
			info.put(FIELD_TIME_APPLY, getTimeApply());
			info.put(FIELD_TIME_RETURN, getTimeReturn());
			info.put(FIELD_TIME_RETURN_CONFIRM, getTimeReturnConfirm());
			info.put(FIELD_TIME_CLOSE, getTimeClose());
			info.put(FIELD_TIME_COMPLETE, getTimeComplete());
			info.put(FIELD_DISCOUNT, getDiscount());
			info.put(FIELD_REBATE, getRebate());
		}
		return info;
	}

	/**
	 * Returns a bit mask. In cart status only the owner gets anything, namely 255. Otherwise a
	 * normal user gets 0x22|0x48 (0x6A) when they own the order, own the linked Organization or
	 * are the linked Expert's user. The customer service role also gets 0x6A, so every route out
	 * of cart status yields the same mask. getLink is only consulted for non-owners, and it loads
	 * and caches the linked record.
	 */
	public int _getRight(Host host, User user) {
		int right = 0;
		if (isCartStatus()) {
			if (user != null && user.getId() == getOwnerId()) {
				right = 255;
			}
		} else {
			if (user != null && user.isNormalUser(host)) {
				if (user.getId() == getOwnerId()) {
					right |= 0x22;
					right |= 0x48;
				} else {
					ObjectStructure link = getLink(host);
					if (link != null) {
						if (link instanceof Organization) {
							Organization org = (Organization) link;
							if (user.getId() == org.getOwnerId()) {
								right |= 0x22;
								right |= 0x48;
							}
						} else if (link instanceof Expert) {
							Expert expert = (Expert) link;
							if (user.getId() == expert.getUserId()) {
								right |= 0x22;
								right |= 0x48;
							}
						}
					}
				}
				if (user.isCustomerServiceRole()) {
					// 可以处理流程状态
					right |= 0x6a;
				}
			}
		}
		return right;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRemark() {
		return remark;
	}
	
	public long getDiscount() {
		return discount;
	}

	public void setDiscount(long discount) {
		this.discount = discount;
	}

	/**
	 * Uses the cached items from getProductItems. Null items are skipped, their discounts are
	 * added up, and the rebate is added on top. Only the discount column is saved. Example: item
	 * discounts 5 and 10 with a rebate of 3 give 18. With a dead host or no items it returns false
	 * and leaves discount unchanged.
	 */
	public boolean updateDiscount(Host host) {
		boolean flag = false;
		if (host == null || !host.isAlive()) {
			return flag;
		}
		ProductItem[] items = getProductItems(host);
		if (items == null || items.length <= 0) {
			return flag;
		}
		long discount = 0;
		for (int i = 0; i < items.length; i++) {
			ProductItem item = items[i];
			if (item == null) {
				continue;
			}
			discount += item.getDiscount();
		}
		discount += getRebate();
		setDiscount(discount);
		
		StringHash info = new StringHash();
		info.put(FIELD_DISCOUNT, discount);
		flag = host.setInfo(host.getObject(OBJECT), getId(), info);
		return flag;
	}

	public long getRebate() {
		return rebate;
	}

	public void setRebate(long rebate) {
		this.rebate = rebate;
	}

	public String getCurrency1() {
		return currency1;
	}

	public void setCurrency1(String currency1) {
		this.currency1 = currency1;
	}

	public long getAmount1() {
		return amount1;
	}

	public void setAmount1(long amount1) {
		this.amount1 = amount1;
	}

	public String getCurrency2() {
		return currency2;
	}

	public void setCurrency2(String currency2) {
		this.currency2 = currency2;
	}

	public long getAmount2() {
		return amount2;
	}

	public void setAmount2(long amount2) {
		this.amount2 = amount2;
	}
	
	/**
	 * Reloads the items through ProductItem.GetProductItems instead of using the cache. amount1
	 * starts at minus the rebate, and each item adds price times count into CNY or HDWC according
	 * to the goods' currency; prices in any other currency are ignored. Example: rebate 100, goods
	 * price1 500 CNY and price2 30 HDWC, count 2 gives amount1 900 and amount2 60. The fields are
	 * overwritten before the save, so they keep the new totals even when host.setInfo fails.
	 */
	public boolean updateAmount(Host host) {
		if (host == null) {
			return false;
		}
		TObject tobject = host.getObject(getObjectName());
		if (tobject == null) {
			return false;
		}
		// Both currency codes are fixed here, whatever currency1 and currency2 held before.
		currency1 = "CNY";
		amount1 = 0 - getRebate();
		currency2 = "HDWC";
		amount2 = 0;
		ProductItem[] items = ProductItem.GetProductItems(host, getId());
		if (items != null && items.length > 0) {
			// 支付费用是所有订单项商品价格与数量之积的和
			for (int i = 0; i < items.length; i++) {
				ProductGoods goods;
				if (items[i] == null) {
					continue;
				}
				goods = items[i].getGoods(host);
				if (goods == null) {
					continue;
				}
				if ("CNY".equals(goods.getCurrency1())) {
					amount1 += goods.getPrice1() * items[i].getCount();
				} else if ("HDWC".equals(goods.getCurrency1())) {
					amount2 += goods.getPrice1() * items[i].getCount();
				}
				if ("CNY".equals(goods.getCurrency2())) {
					amount1 += goods.getPrice2() * items[i].getCount();
				} else if ("HDWC".equals(goods.getCurrency2())) {
					amount2 += goods.getPrice2() * items[i].getCount();
				}
			}
		}
		// 保存费用
		StringHash info = new StringHash();
		info.put(FIELD_CURRENCY1, getCurrency1());
		info.put(FIELD_AMOUNT1, getAmount1());
		info.put(FIELD_CURRENCY2, getCurrency2());
		info.put(FIELD_AMOUNT2, getAmount2());
		return host.setInfo(tobject, getId(), info, true);
	}

	public void setOwnerId(long ownerId) {
		this.ownerId = ownerId;
	}

	public long getOwnerId() {
		return ownerId;
	}

	/**
	 * Loads the user on first call and caches it, including a null result, which is retried on the
	 * next call.
	 */
	public User getOwner(Host host) {
		if (owner == null) {
			owner = User.GetUser(host, getOwnerId());
		}
		return owner;
	}

	public void setLinkName(String linkName) {
		this.linkName = linkName;
	}

	public String getLinkName() {
		return linkName;
	}

	public void setLinkId(long linkId) {
		this.linkId = linkId;
	}

	public long getLinkId() {
		return linkId;
	}

	/**
	 * Resolves the linked record from linkName and linkId on first call and caches it for
	 * _getRight.
	 */
	public ObjectStructure getLink(Host host) {
		if (link == null) {
			link = GetObjectStructure(host, getLinkName(), getLinkId());
		}
		return link;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
	
	/**
	 * Each type test compares for the exact code; related codes such as 20 and 21, or 30 and 31,
	 * are not grouped.
	 */
	public boolean isService10Type() {
		if (type == TYPE_SERVICE_10) {
			return true;
		}
		return false;
	}
	
	public boolean isService20Type() {
		if (type == TYPE_SERVICE_20) {
			return true;
		}
		return false;
	}
	public boolean isService21Type() {
		if (type == TYPE_SERVICE_21) {
			return true;
		}
		return false;
	}
	
	public boolean isService30Type() {
		if (type == TYPE_SERVICE_30) {
			return true;
		}
		return false;
	}
	
	public boolean isService31Type() {
		if (type == TYPE_SERVICE_31) {
			return true;
		}
		return false;
	}
	
	public boolean isProductType() {
		if (type == TYPE_PRODUCT) {
			return true;
		}
		return false;
	}
	
	public boolean isProductVirtualType() {
		if (type == TYPE_PRODUCT_VIRTUAL) {
			return true;
		}
		return false;
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	public long getContactId() {
		return contactId;
	}

	/**
	 * Loads the contact on first call and caches it; setContactId does not clear the cache.
	 */
	public Contact getContact(Host host) {
		if (contact == null) {
			contact = Contact.GetContact(host, getContactId());
		}
		return contact;
	}

	public void setSubObject(String subObject) {
		this.subObject = subObject;
	}

	public String getSubObject() {
		return subObject;
	}

	/**
	 * The sub-object name picks both the column matched against this order's id and the class
	 * built from the row. The search is limited to one record. The cache is only set when a row
	 * was built, so a miss searches again on the next call, and a dead or null host returns
	 * whatever is cached.
	 */
	public ObjectStructure getSub(Host host) {
		if (sub == null && host != null && host.isAlive()) {
			Condition condition = new Condition();
			if ("OrderAppraisal".equals(getSubObject())) {
				condition
						.add("appraisal_order", getId());
			} else if ("OrderCooperation"
					.equals(getSubObject())) {
				condition.add(
						"cooperation_order", getId());
			} else if ("OrderExpert".equals(getSubObject())) {
				condition.add("expert_order",
						getId());
			}
			// Only the first matching row is needed, because the loop below stops at the first
			// record it builds.
			condition.setCount(1);
			Object[] obs = host
					.search(host.getObject(getSubObject()),
							condition);
			if (obs != null && obs.length > 0) {
				for (int i = 0; i < obs.length; i++) {
					if (obs[i] == null || !(obs[i] instanceof StringHash)) {
						continue;
					}
					if ("OrderAppraisal".equals(getSubObject())) {
						sub = new OrderAppraisal((StringHash) obs[i]);
					} else if ("OrderCooperation"
							.equals(getSubObject())) {
						sub = new OrderCooperation((StringHash) obs[i]);
					} else if ("OrderExpert".equals(getSubObject())) {
						sub = new OrderExpert((StringHash) obs[i]);
					}
					if (sub != null) {
						break;
					}
				}
			}
		}
		return sub;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * The single-state tests compare status for equality, so they return false once a close or
	 * complete bit has been added, e.g. 4096|320.
	 */
	public boolean isCancelStatus() {
		if (status == STATUS_CANCEL) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isCartStatus() {
		if (status == STATUS_CART) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isConsultStatus() {
		if (status == STATUS_CONSULT) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isOrderStatus() {
		if (status == STATUS_ORDER) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isCollectedStatus() {
		if (status == STATUS_COLLECTED) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 包括线上线下状态
	 * @return
	 */
	@Override
	public boolean isPaymentStatus() {
		// Covers 288 up to 319, which includes 288, 289 and 290. For example, 290 returns true,
		// while 320 and any status carrying the 4096 bit return false.
		if (status >= STATUS_PAYMENT && status < STATUS_SEND) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 不包括线下状态
	 * 
	 * @return
	 */
	public boolean isPaymentStatusAbsolute() {
		// True only for plain 288, so 289 and 290 are excluded.
		if (status == STATUS_PAYMENT) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isPaymentOnlineStatus() {
		if (status == STATUS_PAYMENT_ONLINE) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isPaymentOfflineStatus() {
		if (status == STATUS_PAYMENT_OFFLINE) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isSendStatus() {
		if (status == STATUS_SEND) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isSendDispatchStatus() {
		if (status == STATUS_SEND_DISPATCH) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isSendReceiveStatus() {
		if (status == STATUS_SEND_RECEIVE) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isSendConfirmStatus() {
		if (status == STATUS_SEND_CONFIRM) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isApplyStatus() {
		if (status == STATUS_APPLY) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isReturnStatus() {
		if (status == STATUS_RETURN) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isReturnDispatchStatus() {
		if (status == STATUS_RETURN_DISPATCH) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isReturnReceiveStatus() {
		if (status == STATUS_RETURN_RECEIVE) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isReturnConfirmStatus() {
		if (status == STATUS_RETURN_CONFIRM) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isFinishedStatus() {
		// A plain comparison, so any status with the 4096 or 32768 bit counts as finished, e.g.
		// 4096|322 = 4418; -1 does not count.
		if (getStatus() >= STATUS_CLOSE) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isCloseStatus() {
		// A bit test, so a status carrying STATUS_COMPLETE alone (32768) fails it. Because -1 has
		// every bit set, STATUS_CANCEL passes both this test and isCompleteStatus.
		if ((status & STATUS_CLOSE) == STATUS_CLOSE) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isCompleteStatus() {
		if ((status & STATUS_COMPLETE) == STATUS_COMPLETE) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 是否处于正常订单的流程中
	 * 
	 * @return 正常订单的流程中为true, 其余为false
	 */
	public boolean isOrderFlow() {
		// The 0x0FFF mask removes the close and complete bits before the range test. Example:
		// 4096|322 = 4418 masks to 322, which is within 256–511, so the result is true.
		int st = getStatus() & 0x0FFF;
		if (st >= STATUS_ORDER && st < STATUS_APPLY) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 是否处于退货退款的流程中
	 * 
	 * @return 退货退款流程中为true,其余为false
	 */
	public boolean isReturnFlow() {
		// With the same mask, 4096|529 masks to 529, which gives true. STATUS_CANCEL (-1) masks to
		// 4095, so it also counts as return flow.
		int st = getStatus() & 0x0FFF;
		if (st >= STATUS_APPLY) {
			return true;
		} else {
			return false;
		}
	}

	public void setProviderId(long providerId) {
		this.providerId = providerId;
		// Clearing the cached provider here keeps getProvider consistent with the new id.
		this.provider = null;
	}

	public long getProviderId() {
		return providerId;
	}

	/**
	 * A null host returns the cached value, or null, without attempting a load.
	 */
	public ServiceProvider getProvider(Host host) {
		if (provider == null && host != null) {
			provider = ServiceProvider.GetServiceProvider(host,
					getProviderId());
		}
		return provider;
	}

	public void setExpressCode(String expressCode) {
		this.expressCode = expressCode;
	}

	public String getExpressCode() {
		return expressCode;
	}

	public void setExpressId(long expressId) {
		this.expressId = expressId;
	}

	public long getExpressId() {
		return expressId;
	}

	public void setInvoiceId(long invoiceId) {
		this.invoiceId = invoiceId;
		// Resetting the cache makes the next getInvoice load the new id.
		this.invoice = null;
	}

	public long getInvoiceId() {
		return invoiceId;
	}

	/**
	 * Loads the invoice on first call and caches it; an id of 0 is still passed to the loader.
	 */
	public IbankInvoice getInvoice(Host host) {
		if (invoice == null) {
			invoice = IbankInvoice.GetIbankInvoice(host, invoiceId);
		}
		return invoice;
	}

	public void setTimeOrder(long timeOrder) {
		this.timeOrder = timeOrder;
	}

	public long getTimeOrder() {
		return timeOrder;
	}

	public void setTimePayment(long timePayment) {
		this.timePayment = timePayment;
	}

	public long getTimePayment() {
		return timePayment;
	}

	public void setTimeSend(long timeSend) {
		this.timeSend = timeSend;
	}

	public long getTimeSend() {
		return timeSend;
	}

	public void setTimeSendConfirm(long timeSendConfirm) {
		this.timeSendConfirm = timeSendConfirm;
	}

	public long getTimeSendConfirm() {
		return timeSendConfirm;
	}

	public void setTimeApply(long timeApply) {
		this.timeApply = timeApply;
	}

	public long getTimeApply() {
		return timeApply;
	}

	public void setTimeReturn(long timeReturn) {
		this.timeReturn = timeReturn;
	}

	public long getTimeReturn() {
		return timeReturn;
	}

	public void setTimeReturnConfirm(long timeReturnConfirm) {
		this.timeReturnConfirm = timeReturnConfirm;
	}

	public long getTimeReturnConfirm() {
		return timeReturnConfirm;
	}

	public void setTimeClose(long timeClose) {
		this.timeClose = timeClose;
	}

	public long getTimeClose() {
		return timeClose;
	}

	public void setTimeComplete(long timeComplete) {
		this.timeComplete = timeComplete;
	}

	public long getTimeComplete() {
		return timeComplete;
	}

	/**
	 * Also used as the voucher link name in createVoucher, cancelOldVoucher and payFinish.
	 */
	@Override
	public String getObjectName() {
		return OBJECT;
	}
	
	/**
	 * Returns null for a null host, an id of 0, a missing ProductOrder object type or a missing
	 * record.
	 */
	public static ProductOrder GetProductOrder(Host host, long orderId) {
		if (host == null || orderId == 0) {
			return null;
		}
		ProductOrder productorder = null;
		TObject tobject = host.getObject(OBJECT);
		if (tobject != null) {
			StringHash info = host.getInfo(tobject, orderId);
			if (info != null) {
				productorder = new ProductOrder(info);
			}
		}
		return productorder;
	}
	
	/**
	 * 所有状态的订单项
	 * 
	 * @param host
	 * @return
	 */
	public ProductItem[] getProductItems(Host host) {
		if (items == null && host != null && host.isAlive()) {
			Condition condition = new Condition();
			condition.add("item_order", getId());
			Object[] obs = host.search(host.getObject("ProductItem"),
					condition);
			if (obs != null && obs.length > 0) {
				items = new ProductItem[obs.length];
				for (int i = 0; i < obs.length; i++) {
					if (obs[i] == null || !(obs[i] instanceof StringHash)) {
						continue;
					}
					items[i] = new ProductItem((StringHash) obs[i]);
				}
			}
		}
		return items;
	}
	
	/**
	 * 将全部的订单项设置为已付款
	 * 
	 * @param host
	 * @return
	 */
	public boolean setProductItems2Paid(Host host) {
		if (host == null) {
			return false;
		}
		TObject itemObject = host.getObject("ProductItem");
		if (itemObject == null) {
			return false;
		}
		
		boolean flag;
		ProductItem[] items = getProductItems(host);
		if (items == null || items.length <= 0) {
			return false;
		}
		StringHash info = new StringHash();
		info.put("item_status", 1);
		flag = true;
		for (int i = 0; i < items.length; i++) {
			ProductItem item = items[i];
			// Items with status -1 are left as they are and do not affect the result.
			if (item == null || item.getStatus() == -1) {
				continue;
			}
			flag = host.setInfo(itemObject, item.getId(), info);
			if (!flag) {
				return flag;
			}
		}
		return flag;
	}

	/**
	 * Sums the amounts of vouchers linked to this order in the given currency, filtered by method.
	 * notpay selects vouchers with status 0; otherwise the status filter uses comparison code 2.
	 * Only the four selected columns are fetched, and amounts that are not numeric are ignored.
	 * Returns 0 for a null host, an empty currency or a missing voucher object.
	 */
	@Override
	public long getFee(Host host, String currency, boolean notpay) {
		if (host == null || currency == null || currency.isEmpty()) {
			return 0;
		}
		TObject tobject = host.getObject("IbankVoucher");
		if (tobject == null) {
			return 0;
		}
		long fee = 0;
		Condition condition = new Condition();
		condition.add("ibank_voucher_linkName", ProductOrder.OBJECT);
		condition.add("ibank_voucher_linkId", getId());
		condition.add("ibank_voucher_currency", currency);
		condition.add("ibank_voucher_method", 100L, 2);
		if (notpay) {
			condition.add("ibank_voucher_status", 0L);
		} else {
			condition.add("ibank_voucher_status", 0L, 2);
		}
		StringBuilder select = new StringBuilder();
		select.append("ibank_voucher_id");
		select.append(",");
		select.append("ibank_voucher_relation");
		select.append(",");
		select.append("ibank_voucher_amount");
		select.append(",");
		select.append("ibank_voucher_debit");
		condition.setSelect(select.toString());
		ArrayList<String> relation = new ArrayList<String>();
		Object[] obs = host.search(tobject, condition);
		if (obs != null && obs.length > 0) {
			for (int i = 0; i < obs.length; i++) {
				if (obs[i] == null) {
					continue;
				}
				StringHash info = (StringHash) obs[i];
				String id = info.get("ibank_voucher_id");
				if (id == null || id.isEmpty()) {
					continue;
				}
				// A voucher is skipped when its id was seen earlier or was named as an earlier
				// voucher's relation. Example: if B (relation = A's id) comes before A, only B's
				// amount is counted; if A comes first, both are counted.
				if (relation.contains(id)) {
					continue;
				}
				relation.add(id);
				String relId = info.get("ibank_voucher_relation");
				if (relId != null && !relId.isEmpty()) {
					relation.add(relId);
				}
				
				String amount = ((StringHash) obs[i]).get("ibank_voucher_amount");
				if (DataUtility.IsNumber(amount)) {
					fee += DataUtility.StringToLong(amount);
				}
			}
		}
		return fee;
	}

	/**
	 * A null host or a missing voucher object gives false, and success=false gives true with
	 * nothing changed. Otherwise it counts vouchers with status 0 that are linked to this order
	 * and match the method filter. When a first voucher is given, the count is also filtered by
	 * that voucher's id and relation. A count of zero triggers an audit as a system operation that
	 * moves the status on; a positive count returns true and leaves the order unchanged.
	 */
	@Override
	public boolean payFinish(Host host, IbankVoucher[] voucherAB,
			boolean success) {
		TObject voucherObject = host != null ? host.getObject("IbankVoucher") : null;
		if (host == null || voucherObject == null) {
			return false;
		}
		boolean flag = false;
		if (success) {
			ProductOrderOp orderOp;
			StringHash params, orderInfo;
			Condition condition = new Condition();
			if (voucherAB != null && voucherAB.length > 0 && voucherAB[0] != null) {
				condition.add("ibank_voucher_id", voucherAB[0].getId(),
						10);
				condition.add("ibank_voucher_relation", voucherAB[0].getId(),
						10);
			}
			condition.add("ibank_voucher_method",
					100L,
					-1);
			condition.add("ibank_voucher_status",
					0L);
			condition.add("ibank_voucher_linkName", getObjectName());
			condition.add("ibank_voucher_linkId", getId());
			int total = host.getTotalRecords(voucherObject, condition);
			if (total == 0) {
				orderOp = new ProductOrderOp(host);
				orderOp.setSysOperateFlag(true);
				params = new StringHash();
				params.put(FIELD_ID, getId());
				orderOp.setParameters(params);
				orderOp.setCommand("audit");
				orderInfo = new StringHash();
				// Virtual goods keep their current stage and gain the complete bit, e.g. 288|32768
				// = 33056; every other type is set straight to STATUS_SEND.
				if (isProductVirtualType()) {
					orderInfo.put(FIELD_STATUS, getStatus() | STATUS_COMPLETE);
				} else {
					orderInfo.put(FIELD_STATUS, STATUS_SEND);
				}
				flag = orderOp.setInfo(orderInfo);
			} else if (total > 0) {
				// A negative count from getTotalRecords falls through with flag still false.
				flag = true;
			}
		} else {
			flag = true;
		}
		return flag;
	}
	
	/**
	 * 创建支付单
	 * 
	 * @param host
	 * @return
	 */
	public boolean createVoucher(Host host) {
		if (host == null || !host.isAlive()) {
			return false;
		}
		boolean flag = cancelOldVoucher(host);
		StringHash amount;
		if (flag) {
			amount = getAmounts(host);
			if (amount != null) {
				// 开支为0的订单不需要实际支付
				if (!amount.isEmpty()) {
					flag = createVoucher(host, amount);
				}
			} else {
				// 计算订单总额时发生异常
				flag = false;
			}
		}
		return flag;
	}
	
	/**
	 * 结束旧的支付单
	 * 
	 * @param host
	 * @return 完成结束旧支付单为true,其余false
	 */
	private boolean cancelOldVoucher(Host host) {
		TObject tobject = host.getObject("IbankVoucher");
		if (tobject == null) {
			StringBuilder error = new StringBuilder();
			error.append("IbankVoucher");
			error.append(": ");
			error.append(host.getLocaleObjectString("IbankVoucher",
					"message.error.objectNotFound"));
			host.foregroundMessage(error.toString());
			return false;
		}
		Condition condition = new Condition();
		condition.add("ibank_voucher_linkName", getObjectName());
		condition.add("ibank_voucher_linkId", getId());
		StringHash info = new StringHash();
		info.put("ibank_voucher_status", -1);
		return host.setInfo(tobject, condition, info);
	}
	
	/**
	 * <pre>
	 * 所有订单项的开销之和, 开销为商品价格与数量之积
	 * key格式为"{currency}_{method}"
	 *   {currency}: CNY/HDWC
	 *   {method}: CNY为300, 其余币种统一记为HDWC_1
	 * CNY的金额减去优惠, 金额为0的项不返回
	 * </pre>
	 * 
	 * @param host
	 * @return
	 */
	public StringHash getAmounts(Host host) {
		TObject itemObject = host.getObject("ProductItem");
		if (itemObject == null) {
			// 未找到订单项对象
			return null;
		}
		StringHash amount = new StringHash();
		ProductItem[] items = ProductItem.GetProductItems(host, getId());
		if (items != null && items.length > 0) {
			long count;
			long price;
			for (int i = 0; i < items.length; i++) {
				ProductItem item = items[i];
				if (item == null) {
					continue;
				}
				ProductGoods goods = item.getGoods(host);
				if (goods == null) {
					continue;
				}
				count = item.getCount();
				if (count <= 0) {
					continue;
				}
				price = goods.getPrice1();
				price *= count;
				putAmount(goods.getCurrency1(), price, amount);

				price = goods.getPrice2();
				price *= count;
				putAmount(goods.getCurrency2(), price, amount);
			}
		}
		// 实际支付的总费用应减去优惠
		if (amount != null && !amount.isEmpty()) {
			String key;
			String currency;
			long value;
			int loc;
			Iterator<Map.Entry<String, String>> iterator = amount.entrySet().iterator();
			while(iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				if (entry == null) {
					continue;
				}
				key = entry.getKey();
				
				value = DataUtility.StringToLong(entry.getValue());
				if (key == null || key.isEmpty()) {
					continue;
				}
				currency = null;
				loc = key.indexOf("_");
				if (loc > 0) {
					currency = key.substring(0, loc);
				}
				if ("CNY".equals(currency)) {
					// The rebate is applied to every key whose prefix is CNY. Since putAmount
					// gives CNY only the single key CNY_300, the rebate is subtracted once. The
					// result can go below zero, e.g. 600 with a rebate of 700 leaves -100, which
					// is kept because it is not zero.
					amount.put(key, value - getRebate());
				}
			}
		}
		// 去掉金额为0的项
		StringHash hash = new StringHash();
		Iterator<Map.Entry<String, String>> iterator = amount.entrySet().iterator();
		String key;
		String value;
		while(iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			key = entry.getKey();
			value = entry.getValue();
			// Entries whose value parses to 0 are dropped, so an order with nothing to pay yields
			// an empty map, which callers treat as already paid.
			if (key == null || key.isEmpty() || DataUtility.StringToDouble(entry.getValue()) == 0) {
				continue;
			}
			hash.put(key, value);
		}
		amount = hash;
		return amount;
	}
	
	/**
	 * 根据币种合计费用
	 * 
	 * @param currency
	 * @param price
	 * @param amount
	 */
	private void putAmount(String currency, long price,
			StringHash amount) {
		String key = "";
		if (currency == null || currency.equals("0")) {
			key = "HDWC";
			key += "_";
			key += 1;
		} else {
			// 兼容格式
			if (currency.equals("RMB")) {
				currency = "CNY";
			}
			key = currency;
			key += "_";
			key += 300;
		}
		long value = DataUtility.StringToLong(amount.get(key));
		value += price;
		amount.put(key, value);
	}
	
	/**
	 * <pre>
	 * 所有订单项的总售价之和, 按币种合计
	 * key为币种, value为该币种的价格与数量之积的和
	 * </pre>
	 * 
	 * @param host
	 * @return
	 */
	public StringHash getPrices(Host host) {
		TObject itemObject = host.getObject("ProductItem");
		if (itemObject == null) {
			// 未找到订单项对象
			return null;
		}
		StringHash prices = new StringHash();
		ProductItem[] items = ProductItem.GetProductItems(host, getId());
		if (items == null || items.length <= 0) {
			return prices;
		}
		String currency1, currency2;
		long count;
		for (int i = 0; i < items.length; i++) {
			ProductItem item = items[i];
			if (item == null) {
				continue;
			}
			ProductGoods goods = item.getGoods(host);
			if (goods == null) {
				continue;
			}
			count = item.getCount();
			if (count <= 0) {
				continue;
			}
			currency1 = goods.getCurrency1();
			if (currency1 != null && !currency1.isEmpty()) {
				prices.put(
						currency1,
						DataUtility.StringToLong(prices
								.get(currency1))
								+ goods.getPrice1() * count);
			}
			currency2 = goods.getCurrency2();
			if (currency2 != null && !currency2.isEmpty()) {
				prices.put(
						currency2,
						DataUtility.StringToLong(prices
								.get(currency2))
								+ goods.getPrice2() * count);
			}
		}
		return prices;
	}

	/**
	 * @param host
	 * @param amounts
	 *            see getAmounts
	 * @return
	 */
	private boolean createVoucher(Host host, StringHash amounts) {
		if (host == null || !host.isAlive() || amounts == null) {
			return false;
		}
		boolean flag = true;
		Iterator<Map.Entry<String, String>> iterator = amounts.entrySet().iterator();
		String key;
		String amount, currency;
		int loc, method;
		Map.Entry<String, String> entry;
		while(iterator.hasNext()) {
			entry = iterator.next();
			if (entry == null) {
				continue;
			}
			key = entry.getKey();
			amount = entry.getValue();
			if (key == null || key.isEmpty() || amount == null || DataUtility.StringToDouble(amount) == 0) {
				continue;
			}
			currency = null;
			method = -1;
			loc = key.indexOf("_");
			if (loc > 0) {
				currency = key.substring(0, loc);
				method = DataUtility.StringToInt(key.substring(loc + 1));
			}
			
			// Any currency other than CNY, including a key with no underscore, becomes HDWC with
			// method 1. So the debit test below gives 0 for every key getAmounts produces, whose
			// methods are 300 or 1.
			if (!"CNY".equals(currency)) {
				currency = "HDWC";
				method = 1;
			}
			if (currency != null && method >= 0) {
				int debit = 0;
				// 获取准确的借贷方向
				if (method < 200
						&& method > 100) {
					debit = 1;
				}
				IbankVoucherOp voucherOp = new IbankVoucherOp(host);
				StringHash params = new StringHash();
				// 参数设置为不直接影响客户的余额
				params.put("nottransfer-money", 1);
				params.put("ibank_voucher_linkName", getObjectName());
				params.put("ibank_voucher_linkId", getId());
				voucherOp.setParameters(params);
				voucherOp.setCommand("add");
				StringHash info = new StringHash();
				info.put("ibank_voucher_time",
						host.currentTimeMillis());
				info.put("ibank_voucher_currency", currency);
				info.put("ibank_voucher_amount", amount);
				info.put("ibank_voucher_debit", debit);
				info.put("ibank_voucher_method", method);
				info.put("ibank_voucher_status", 0);
				info.put("ibank_voucher_owner", getOwnerId());
				info.put("ibank_voucher_linkName", getObjectName());
				info.put("ibank_voucher_linkId", getId());
				long voucherId = voucherOp.addInfo(info);
				if (voucherId == 0) {
					flag = false;
					break;
				}
			}
		}
		return flag;
	}
	
	/**
	 * 修改关联的财务数据相应的支付方式
	 * 
	 * @param host
	 * @param method
	 *            交易类型
	 * @return 修改成功返回true, 其余false
	 */
	public boolean updateVoucherMethod(Host host, int method) {
		// Methods below 300 are rejected before anything is read.
		if (host == null || method < 300) {
			return false;
		}
		boolean flag = false;
		TObject voucherObject = host.getObject("IbankVoucher");
		if (voucherObject == null) {
			StringBuilder error = new StringBuilder();
			error.append("IbankVoucher");
			error.append(": ");
			error.append(host.getLocaleObjectString("IbankVoucher",
					"message.error.objectNotFound"));
			host.foregroundMessage(error.toString());
			return flag;
		}
		// 第一步，获取所有关联的财务数据
		IbankVoucher[] vouchers = IbankVoucher.GetVouchersOnReal4Order(
				host, this);
		// Zero vouchers passes the even-count check, and the loop then does nothing and returns
		// true.
		if (vouchers == null || (vouchers.length % 2) != 0) {
			// 关联的财务数据数目必须为一对1对相等
			host.foregroundMessage(host.getLocaleObjectString(
					OBJECT, "message.error.noVouchers"));
			return flag;
		}
		flag = true;
		StringHash info;
		Condition condition;
		for (int i = 0; i < vouchers.length; i++) {
			IbankVoucher voucherA, voucherB;
			voucherA = vouchers[i];
			if (voucherA == null) {
				continue;
			}
			// 第二步，有一对一而且A、B都未处理过
			voucherB = null;
			// Looks for a later voucher whose relation id is A's id. Both slots are set to null so
			// neither is paired again; an A without a partner is skipped and left as it is.
			for (int j = i + 1; j < vouchers.length; j++) {
				voucherB = vouchers[j];
				if (voucherB != null && voucherB.getRelationId() == voucherA.getId()) {
					// 3.B的id与A的id对应正确,A、B标签为已处理
					vouchers[j] = null;
					vouchers[i] = null;
					break;
				}
				voucherB = null;
			}
			if (voucherB == null) {
				// 跳过
				continue;
			}
			// 第三步，修改A、B的支付方式
			condition = new Condition();
			// One update covers both vouchers of the pair through an OR over their ids.
			String cmd = "ibank_voucher_id"
					+ "="
					+ voucherA.getId()
					+ " OR "
					+ "ibank_voucher_id"
					+ "="
					+ voucherB.getId();
			condition.addCommand(cmd);
			info = new StringHash();
			info.put("ibank_voucher_method", method);
			flag = host.setInfo(voucherObject, condition, info);
			if (flag) {
				// 第四步，流程完成
				flag = true;
			} else {
				// On failure both vouchers are given A's previous method, and the loop stops.
				// Pairs updated in earlier iterations keep the new method.
				info.put("ibank_voucher_method", voucherA.getMethod());
				host.setInfo(voucherObject, condition, info);
				flag = false;
				host.foregroundMessage(host.getLocaleObjectString(OBJECT,
						"message.error.updateVoucher"));
				break;
			}
		}
		return flag;
	}

	/**
	 * 更新已关联的对应的支付单为线下已支付
	 *
	 * @param host
	 * @return
	 */
	public boolean updateVoucher2OfflinePaid(Host host) {
		if (host == null) {
			return false;
		}
		TObject voucherObject = host.getObject("IbankVoucher");
		if (voucherObject == null) {
			StringBuilder error = new StringBuilder();
			error.append("IbankVoucher");
			error.append(": ");
			error.append(host.getLocaleObjectString("IbankVoucher",
					"message.error.objectNotFound"));
			host.foregroundMessage(error.toString());
			return false;
		}
		// 得到所有关联的支付单数据
		IbankVoucher[] vouchers = IbankVoucher.GetVoucherOnOffline(host, "ProductOrder", getId());
		if (vouchers == null || (vouchers.length % 2) != 0) {
			// 关联的财务数据数目必须为一对1对相等
			host.foregroundMessage(host.getLocaleObjectString(OBJECT,
					"message.error.noVouchers"));
			return false;
		}
		boolean flag;
		IbankVoucher voucherA, voucherB;
		flag = true;
		Condition condition;
		StringHash info;
		String cmd;
		if (vouchers.length == 0) {
			flag = payFinish(host, new IbankVoucher[0], true);
			return flag;
		}
		// One timestamp is shared by every pair updated in this call.
		long paytime = host.currentTimeMillis();
		for (int i = 0; i < vouchers.length; i++) {
			voucherA = vouchers[i];
			if (voucherA == null) {
				continue;
			}
			// 在该批次数据中查找与A相对的B
			voucherB = null;
			for (int j = i + 1; j < vouchers.length; j++) {
				voucherB = vouchers[j];
				if (voucherB != null && voucherB.getRelationId() == voucherA.getId()) {
					// 3.B的id与A的id对应正确,A、B标签为已处理
					vouchers[j] = null;
					vouchers[i] = null;
					break;
				}
				voucherB = null;
			}
			if (voucherB == null) {
				// 忽略该对A、B
				continue;
			}
			// 修改AB的支付信息
			condition = new Condition();
			cmd = "ibank_voucher_id"
					+ "="
					+ voucherA.getId()
					+ " OR "
					+ "ibank_voucher_id"
					+ "="
					+ voucherB.getId();
			condition.addCommand(cmd);
			info = new StringHash();

			// Platform false marks the payment as made outside the platform; on failure status,
			// platform and paytime are written back as 0, true and 0.
			info.put("ibank_voucher_status",
					1);
			info.put("ibank_voucher_platform", false);
			info.put("ibank_voucher_paytime", paytime);
			flag = host.setInfo(voucherObject, condition, info);
			if (flag) {
				// 订单流程状态的变更:满足支付或预付款条件,更新订单状态
				flag = payFinish(host, new IbankVoucher[] { voucherA,
						voucherB }, true);
				// A payFinish failure stops the loop, and the vouchers already marked as paid stay
				// paid.
				if (!flag) {
					break;
				}
			} else {
				info.put("ibank_voucher_status",
						0);
				info.put("ibank_voucher_platform", true);
				info.put("ibank_voucher_paytime", 0);
				host.setInfo(voucherObject, condition, info);
				flag = false;
				host.foregroundMessage(host.getLocaleObjectString(OBJECT,
						"message.error.updateVoucher"));
				break;
			}
		}
		return flag;
	}
	
	/**
	 * 更新关联的对应的支付单为实际支付, 理想状态
	 * 
	 * @param host
	 * @return
	 */
	public boolean updateVoucher2IdealPaid(Host host) {
		if (host == null) {
			return false;
		}
		TObject voucherObject = host.getObject("IbankVoucher");
		if (voucherObject == null) {
			StringBuilder error = new StringBuilder();
			error.append("IbankVoucher");
			error.append(": ");
			error.append(host.getLocaleObjectString("IbankVoucher", "message.error.objectNotFound"));
			host.foregroundMessage(error.toString());
			return false;
		}
		// 第一步，获取关联的所有支付单数据
		IbankVoucher[] vouchers = IbankVoucher.GetVoucherOnIdeal(host, "ProductOrder", getId());
		if (vouchers == null || vouchers.length <= 0 || (vouchers.length % 2) != 0) {
			// 理想状态必须为一对1对相等, 金额为0的订单直接完成支付
			StringHash amount = getAmounts(host);
			if (amount != null && amount.isEmpty()) {
				// payFinish accepts a null voucher array and then counts all open vouchers for
				// this order without an id filter.
				return payFinish(host, null, true);
			} else {
				host.foregroundMessage(host.getLocaleObjectString(OBJECT, "message.error.noVouchers"));
				return false;
			}
		}
		long paytime = host.currentTimeMillis();
		boolean flag = true;
		IbankVoucher voucherA, voucherB;
		Condition condition;
		String cmd;
		StringHash info;
		for (int i = 0; i < vouchers.length; i++) {
			voucherA = vouchers[i];
			if (voucherA == null) {
				// 忽略已处理过的支付单
				continue;
			}
			voucherB = null;
			for (int j = i + 1; j < vouchers.length; j++) {
				voucherB = vouchers[j];
				if (voucherB != null && voucherB.getRelationId() == voucherA.getId()) {
					// 3.B的id与A的id对应正确,A、B标签为已处理
					vouchers[j] = null;
					vouchers[i] = null;
					break;
				}
				voucherB = null;
			}
			if (voucherB == null) {
				// 忽略单个无效支付项
				continue;
			}
			// 修改AB的支付状态
			condition = new Condition();
			cmd = "ibank_voucher_id"
					+ "="
					+ voucherA.getId()
					+ " OR "
					+ "ibank_voucher_id"
					+ "="
					+ voucherB.getId();
			condition.addCommand(cmd);
			info = new StringHash();

			info.put("ibank_voucher_status",
					1);
			info.put("ibank_voucher_paytime", paytime);
			flag = host.setInfo(voucherObject, condition, info);
			if (flag) {
				// 订单流程状态的变更:满足支付或预付款条件,更新订单状态
				flag = payFinish(host, new IbankVoucher[] { voucherA,
						voucherB }, true);
				if (!flag) {
					break;
				}
			} else {
				info.put("ibank_voucher_status",
						0);
				info.put("ibank_voucher_paytime", 0);
				host.setInfo(voucherObject, condition, info);
				flag = false;
				host.foregroundMessage(host.getLocaleObjectString(OBJECT,
						"message.error.updateVoucher"));
				break;
			}
		}
		return flag;
	}

	/**
	 * Product type: the owner may ask for an invoice once the status is above 256, the masked
	 * status is below 512 and no invoice is linked. Customer service may do the same only when the
	 * close bit is also set, e.g. 4096|322 = 4418. For service types only the owner may, and only
	 * once the complete bit is set. Virtual goods (type 50) never qualify, and -1 fails every
	 * status test.
	 */
	@Override
	public boolean haveInvoiceCreateRight(Host host, User user) {
		boolean flag = false;
		if (host != null && user != null && user.isNormalUser(host)) {
			if (getType() == ProductOrder.TYPE_PRODUCT) {
				if (getOwnerId() == user.getId()) {
					if (getStatus() > STATUS_ORDER && (getStatus() & 0x0FFF) < STATUS_APPLY && getInvoiceId() == 0) {
						flag = true;
					}
				} else if (user.isCustomerServiceRole() && getStatus() > STATUS_ORDER
						&& (getStatus() & 0x0FFF) < STATUS_APPLY
						&& (getStatus() & STATUS_CLOSE) == STATUS_CLOSE
						&& getInvoiceId() == 0) {
					// 代表客户申请开发票
					flag = true;
				}
			} else if (getType() == ProductOrder.TYPE_SERVICE_10 || getType() == ProductOrder.TYPE_SERVICE_20
					|| getType() == ProductOrder.TYPE_SERVICE_21 || getType() == ProductOrder.TYPE_SERVICE_30
					|| getType() == ProductOrder.TYPE_SERVICE_31) {
				if (getOwnerId() == user.getId() && (getStatus() & ProductOrder.STATUS_COMPLETE) == ProductOrder.STATUS_COMPLETE
						&& getInvoiceId() == 0) {
					flag = true;
				}
			}
		}
		return flag;
	}

	/**
	 * Fills the caller's map in place and returns it, so initInfo must not be null. Product orders
	 * supply the contact id, service orders set invoice status 5, and the owner id is written for
	 * every type.
	 */
	@Override
	public StringHash getInvoiceInitInfo(Host host, User user, StringHash initInfo) {
		int type = getType();
		if (type == ProductOrder.TYPE_PRODUCT) {
			initInfo.put("ibank_invoice_contact", getContactId());
		} else if (type == ProductOrder.TYPE_SERVICE_10 || type == ProductOrder.TYPE_SERVICE_20
				|| type == ProductOrder.TYPE_SERVICE_21 || type == ProductOrder.TYPE_SERVICE_30
				|| type == ProductOrder.TYPE_SERVICE_31) {
			initInfo.put("ibank_invoice_status", 5);
		}
		initInfo.put("ibank_invoice_owner", getOwnerId());
		return initInfo;
	}

	/**
	 * Names the order column that holds the linked invoice id, the same column setInfo reads into
	 * invoiceId.
	 */
	@Override
	public String getInvoiceField() {
		return FIELD_INVOICE;
	}

}
