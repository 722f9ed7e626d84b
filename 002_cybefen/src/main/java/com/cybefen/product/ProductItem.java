/*
 * Maps an order line record, held as a StringHash keyed by the item_* field names, to and from
 * typed fields. It also resolves the line's order, goods, owner and linked objects through a Host
 * on demand, caching any non-null result. setInfo parses the hash into fields after the superclass
 * handles the shared ones, and getInfo writes them back over the superclass output. updateDiscount
 * derives the line discount from the goods price and the abstract product's list price and
 * persists only that field. The validity checks build a localized message for missing,
 * out-of-window, unreleased or abnormal goods, push it as a foreground message and return false.
 */
package com.cybefen.product;

import java.lang.reflect.Constructor;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public class ProductItem extends ObjectStructure {

	/**
	 * Object name used to find the TObject on the host for reads, searches and writes, and as the
	 * namespace for localized message keys.
	 */
	public static final String OBJECT = "ProductItem";

	public static final String FIELD_ID = "item_id";

	public static final String FIELD_CODE = "item_code";

	public static final String FIELD_NAME = "item_name";

	public static final String FIELD_REMARK = "item_remark";

	public static final String FIELD_ORDER = "item_order";

	public static final String FIELD_DISCOUNT = "item_discount";

	public static final String FIELD_ORDER_LINKNAME = "item_order_linkName";

	public static final String FIELD_ORDER_LINKID = "item_order_linkId";

	public static final String FIELD_GOODS = "item_goods";

	public static final String FIELD_GOODS_LINKNAME = "item_goods_linkName";

	public static final String FIELD_GOODS_LINKID = "item_goods_linkId";

	public static final String FIELD_COUNT = "item_count";

	public static final String FIELD_OWNER = "item_owner";

	public static final String FIELD_TIME = "item_time";

	public static final String FIELD_STATUS = "item_status";

	public final static int STATUS_STOP = -1;

	public final static int STATUS_CART = 0;

	public final static int STATUS_DEAL = 1;

	/* object variable */

	private String remark;

	private long orderId;

	/**
	 * Cached by getOrder on the first non-null lookup; setOrderId does not clear it, so changing
	 * the id after loading keeps the earlier order.
	 */
	private ProductOrder order;

	private String orderLinkName;

	private long orderLinkId;

	private ObjectStructure orderLink;

	private long goodsId;

	private ProductGoods goods;

	private String goodsLinkName;

	private long goodsLinkId;

	private ObjectStructure goodsLink;

	private int count;

	private long discount;

	private long ownerId;

	private User owner;

	private long time;

	private int status;

	public ProductItem(StringHash info) {
		super(info);
	}

	@Override
	public void setInfo(StringHash info) {
		super.setInfo(info);
		// super.setInfo runs even for null; on null the item fields keep their previous values.
		if (info == null)
			return;
		this.setRemark(info.get(FIELD_REMARK));
		this.setOrderId(DataUtility.StringToLong(info.get(FIELD_ORDER)));
		this.setOrderLinkName(info.get(FIELD_ORDER_LINKNAME));
		this.setOrderLinkId(DataUtility.StringToLong(info
				.get(FIELD_ORDER_LINKID)));
		this.setGoodsId(DataUtility.StringToLong(info.get(FIELD_GOODS)));
		this.setGoodsLinkName(info.get(FIELD_GOODS_LINKNAME));
		this.setGoodsLinkId(DataUtility.StringToLong(info
				.get(FIELD_GOODS_LINKID)));
		this.setCount(DataUtility.StringToInt(info.get(FIELD_COUNT)));
		this.setOwnerId(DataUtility.StringToLong(info.get(FIELD_OWNER)));
		this.setTime(DataUtility.StringToLong(info.get(FIELD_TIME)));
		this.setDiscount(DataUtility.StringToLong(info.get(FIELD_DISCOUNT)));
		this.setStatus(DataUtility.StringToInt(info.get(FIELD_STATUS)));
	}

	@Override
	public StringHash getInfo() {
		// When the superclass returns null, no item fields are added and null is returned.
		StringHash info = super.getInfo();
		if (info != null) {
			info.put(FIELD_REMARK, this.getRemark());
			info.put(FIELD_ORDER, this.getOrderId());
			info.put(FIELD_ORDER_LINKNAME, this.getOrderLinkName());
			info.put(FIELD_ORDER_LINKID, this.getOrderLinkId());
			info.put(FIELD_GOODS, this.getGoodsId());
			info.put(FIELD_GOODS_LINKNAME, this.getGoodsLinkName());
			info.put(FIELD_GOODS_LINKID, this.getGoodsLinkId());
			info.put(FIELD_COUNT, this.getCount());
			info.put(FIELD_OWNER, this.getOwnerId());
			info.put(FIELD_TIME, this.getTime());
			info.put(FIELD_DISCOUNT, this.getDiscount());
			info.put(FIELD_STATUS, this.getStatus());
		}
		return info;
	}

	/**
	 * Rights are bit values: any caller gets 2, a normal user gets 2|4 = 6, and the owner gets
	 * 255. For example, user id 7 on an item whose ownerId is 7 gets 255.
	 */
	public int _getRight(Host host, User user) {
		int right = 2;
		if (user != null && user.isNormalUser(host)) {
			right |= 4;
			if (this.getOwnerId() == user.getId())
				right = 255;
		}
		return right;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRemark() {
		return remark;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public long getOrderId() {
		return orderId;
	}

	/**
	 * A lookup that returns null is not cached, so the next call tries again; a zero order id is
	 * passed through unchanged.
	 */
	public ProductOrder getOrder(Host host) {
		if (order == null)
			order = ProductOrder.GetProductOrder(host, this.getOrderId());
		return order;
	}

	public void setOrderLinkName(String orderLinkName) {
		this.orderLinkName = orderLinkName;
	}

	public String getOrderLinkName() {
		return orderLinkName;
	}

	public void setOrderLinkId(long orderLinkId) {
		this.orderLinkId = orderLinkId;
	}

	public long getOrderLinkId() {
		return orderLinkId;
	}

	/**
	 * Resolves the linked order object by its stored link name and id through GetObjectStructure,
	 * caching a non-null result.
	 */
	public ObjectStructure getOrderLink(Host host) {
		if (orderLink == null)
			orderLink = GetObjectStructure(host, this.getOrderLinkName(),
					this.getOrderLinkId());
		return orderLink;
	}

	public void setGoodsId(long goodsId) {
		this.goodsId = goodsId;
	}

	public long getGoodsId() {
		return goodsId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public ProductGoods getGoods(Host host) {
		if (goods == null)
			goods = ProductGoods.GetProductGoods(host, this.getGoodsId());
		return goods;
	}

	public void setGoodsLinkName(String goodsLinkName) {
		this.goodsLinkName = goodsLinkName;
	}

	public String getGoodsLinkName() {
		return goodsLinkName;
	}

	public void setGoodsLinkId(long goodsLinkId) {
		this.goodsLinkId = goodsLinkId;
	}

	public long getGoodsLinkId() {
		return goodsLinkId;
	}

	/**
	 * Builds the linked goods object by reflection. It looks up the TObject named by the link
	 * name, loads that record, and instantiates the TObject's structure class through the first
	 * public constructor taking exactly one StringHash.
	 */
	public ObjectStructure getGoodsLink(Host host) {
		if (goodsLink == null) {
			String linkName = this.getGoodsLinkName();
			long linkId = this.getGoodsLinkId();
			// Without a non-empty link name and a non-zero id nothing is looked up and the cached
			// value (possibly null) is returned.
			if (linkName != null && !linkName.isEmpty() && linkId != 0) {
				TObject tobject = host.getObject(linkName);
				StringHash info = null;
				if (tobject != null) {
					info = host.getInfo(tobject, linkId);
				}
				if (info != null) {
					Constructor[] cons;
					Class<?> clazz;
					Class[] paras;
					try {
						// tobject is non-null here because info is only loaded when tobject was
						// found.
						clazz = Class.forName(tobject.getStructureClass());
						cons = clazz.getConstructors();
						for (int i = 0; i < cons.length; i++) {
							paras = cons[i].getParameterTypes();
							// Constructors are matched by parameter class name, so only a
							// one-argument StringHash constructor qualifies.
							if (paras.length == 1
									&& paras[0].getName().equals(
											"net.tekinfo.util.StringHash")) {
								goodsLink = (ObjectStructure) cons[i]
										.newInstance(info);
								if (goodsLink != null)
									break;
							}
						}
					} catch (Exception e) {
						// Any reflection or cast failure leaves the cache null, so a later call
						// retries the whole lookup.
						goodsLink = null;
					}
				}
			}
		}
		return goodsLink;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getCount() {
		return count;
	}

	public void setOwnerId(long ownerId) {
		this.ownerId = ownerId;
	}

	public long getOwnerId() {
		return ownerId;
	}

	public User getOwner(Host host) {
		if (owner == null)
			owner = User.GetUser(host, this.getOwnerId());
		return owner;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getTime() {
		return time;
	}

	public long getDiscount() {
		return discount;
	}

	public void setDiscount(long discount) {
		this.discount = discount;
	}

	@Override
	public String getObjectName() {
		return OBJECT;
	}

	/**
	 * 更改折扣数量
	 */
	public boolean updateDiscount(Host host) {
		// The per-unit discount is the list price minus the goods price in whichever currency
		// equals the abstract product's currency, with currency1 checked first; if neither matches
		// it stays 0. Returns the host's write result, or false when host, goods or abstract
		// product is missing.
		boolean flag = false;
		if (host != null && host.isAlive()) {
			ProductGoods goods = this.getGoods(host);
			if (goods != null) {
				AbsProduct absProduct = goods.getAbsProduct(host);
				if (absProduct != null) {
					String currency = absProduct.getCurrency();
					long discount = 0;
					if (currency != null
							&& currency.equals(goods.getCurrency1())) {
						discount = absProduct.getListprice()
								- goods.getPrice1();
					} else if (currency != null
							&& currency.equals(goods.getCurrency2())) {
						discount = absProduct.getListprice()
								- goods.getPrice2();
					}
					// Example: list price 100, price1 80, currency matches currency1, count 3
					// gives (100 - 80) * 3 = 60.
					discount *= this.getCount();
					this.setDiscount(discount);
					StringHash info = new StringHash();
					info.put(FIELD_DISCOUNT, discount);
					// Only the discount field is written, leaving other stored fields untouched.
					flag = host.setInfo(host.getObject(OBJECT), this.getId(),
							info, true);
				}

			}
		}
		return flag;
	}

	public static ProductItem GetProductItem(Host host, long productitemId) {
		// Returns null for a null host, a zero id, an unknown object type or a missing record.
		if (host == null || productitemId == 0)
			return null;
		ProductItem productitem = null;
		TObject tobject = host.getObject(OBJECT);
		if (tobject != null) {
			StringHash info = host.getInfo(tobject, productitemId);
			if (info != null)
				productitem = new ProductItem(info);
		}
		return productitem;
	}

	/**
	 * 根据订单id查询订单商品列表
	 */
	public static ProductItem[] GetProductItems(Host host, long orderId) {
		// Returns null rather than an empty array when nothing matches.
		if (host == null || orderId == 0) {
			return null;
		}
		ProductItem[] items = null;
		Condition condition = new Condition();
		condition.add(FIELD_ORDER, orderId);
		Object[] obs = host.search(host.getObject(OBJECT), condition);
		if (obs != null && obs.length > 0) {
			items = new ProductItem[obs.length];
			for (int i = 0; i < obs.length; i++) {
				// Entries that are not StringHash stay null in the array, so callers must check
				// each element.
				if (obs[i] != null && obs[i] instanceof StringHash) {
					items[i] = new ProductItem((StringHash) obs[i]);
				}
			}
		}
		return items;
	}

	/**
	 * 判断该商品是否有效
	 */
	public boolean isEffectiveGoods(Host host) {
		// Runs the same goods checks as IsEffectiveGoods, then the currency rule of the owning
		// order. On failure the message is prefixed with the item name, cut to 100 characters by
		// GetSubstring.
		if (host != null && host.isAlive()) {
			String msg = null;
			ProductGoods goods = getGoods(host);
			if (goods == null) {
				msg = host.getLocaleObjectString(OBJECT,
						"message.error.noExistGoods");
			}
			// msg is still null only when goods was found, so the goods calls below never run on
			// null.
			if (msg == null) {
				long currentTime = host.currentTimeMillis();
				// Start or end equal to the current time passes; only a start in the future or an
				// end in the past fails.
				if (goods.getStart() > currentTime) {
					msg = host.getLocaleObjectString(OBJECT,
							"message.error.currentGoodsNotOnline");
				} else if (goods.getEnd() < currentTime) {
					msg = host.getLocaleObjectString(OBJECT,
							"message.error.currentGoodsOverdue");
				} else if (!goods.isReleaseStatus()) {
					msg = host.getLocaleObjectString(OBJECT,
							"message.error.noAvailGoodsStatus");
				} else {
					AbsProduct absProduct = goods.getAbsProduct(host);
					if (absProduct == null || !absProduct.isNormalStatus()) {
						msg = host.getLocaleObjectString(OBJECT,
								"message.error.noAvailAbsProductStatus");
					}else {
						msg = isAllowCurrency(host, goods);
					}  
				}
			}
			if (msg != null) {
				msg = new StringBuffer().append("您得订单项《")
						.append(DataUtility.GetSubstring(getName(), 100))
						.append("》 ").append(msg).toString();
				host.foregroundMessage(msg);
				return false;
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 是否允许的货币类型
	 */
	private String isAllowCurrency(Host host, ProductGoods goods) {
		// Returns null when the currency is allowed, otherwise a localized message. A missing
		// order is reported with its own message.
		ProductOrder order = getOrder(host);
		if (order == null) {
			return host.getLocaleObjectString(getObjectName(),
					"message.error.ordeNotFound");
		}
		String msg = null;
		switch (order.getType()) {
		case 50:
			String s1 = goods.getCurrency1();
			String s2 = goods.getCurrency2();
			// For order type 50 both currency1 and currency2 must equal "HDWC"; either one
			// differing fails. Other order types have no currency rule here.
			if (!"HDWC".equals(s1) || !"HDWC".equals(s2)) {
				msg = host.getLocaleObjectString(getObjectName(),
						"message.error.hdwcOnly");
			}
			break;
		default:
			break;
		}
		return msg;
	}

	/**
	 * 检测商品是否生效
	 */
	public static boolean IsEffectiveGoods(Host host, ProductGoods goods) {
		// Static variant for goods not yet tied to an item: no currency check and no item-name
		// prefix. A null or dead host returns false with no message.
		if (host != null && host.isAlive()) {
			String msg = null;
			if (goods == null) {
				msg = host.getLocaleObjectString(OBJECT,
						"message.error.noExistGoods");
			} else {
				long currentTime = host.currentTimeMillis();
				if (goods.getStart() > currentTime) {
					msg = host.getLocaleObjectString(OBJECT,
							"message.error.currentGoodsNotOnline");
				} else if (goods.getEnd() < currentTime) {
					msg = host.getLocaleObjectString(OBJECT,
							"message.error.currentGoodsOverdue");
				} else if (!goods.isReleaseStatus()) {
					msg = host.getLocaleObjectString(OBJECT,
							"message.error.noAvailGoodsStatus");
				} else {
					AbsProduct absProduct = goods.getAbsProduct(host);
					if (absProduct != null && absProduct.isNormalStatus()) {
						return true;
					}
					msg = host.getLocaleObjectString(OBJECT,
							"message.error.noAvailAbsProductStatus");
				}
			}
			// Reached only with a non-null msg, since the success path returns true above.
			host.foregroundMessage(msg);
			return false;
		}
		return false;
	}

}
