/*
 * Wraps the generic ObjectOp add, update and remove flow for ProductItem records with cart checks
 * and follow-up updates. On add, checkInfo validates the goods and the current user's cart order.
 * When the same goods already sit in that order, checkInfo raises the existing item's count and
 * stores its id in addItemid instead of passing the record on. addInfo falls back to that id when
 * the superclass add returns 0, so the two rely on checkInfo running earlier in the same add.
 * After add or update, the item discount and then the order amount are recalculated. After remove,
 * the order amount is refreshed, or the order is deleted once it has no items.
 */
package com.cybefen.product;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public class ProductItemOp extends ObjectOp {

	/**
	 * Request parameter that, when true, allows adding to an order that is not in cart status.
	 */
	public static final String PARA_APPEND = "append";

	/**
	 * Id of the existing item merged during the last checkInfo, or 0; reset at the start of every
	 * checkInfo.
	 */
	private long addItemid = 0;

	public ProductItemOp(Host host) {
		super(host);
	}

	public ProductItemOp(String tokenCode, String clientIp,
			MessageListener listener) {
		super(tokenCode, clientIp, listener);
	}

	public ProductItemOp(String tokenCode, String clientIp,
			StringHash parameters, MessageListener listener) {
		super(tokenCode, clientIp, parameters, listener);
	}

	/**
	 * Base right 3; normal users get 3|4 = 7.
	 */
	protected int _getRight() {
		int right = 3;
		User user = getUser();
		if (user != null && user.isNormalUser(this.getHost()))
			right = right | 4;
		return right;
	}

	@Override
	public StringHash getInitInfo() {
		StringHash initInfo = super.getInitInfo();
		if (initInfo != null) {
			// New records are stamped with the host's current time.
			initInfo.put(ProductItem.FIELD_TIME, this.getHost()
					.currentTimeMillis());
		}
		return initInfo;
	}

	@Override
	public Condition getObjectCondition(TObject tobject, StringHash para) {
		return super.getObjectCondition(tobject, para);
	}

	/**
	 * 校验新增或修改的订单项信息,同一订单下已有同一货物时累加数量
	 */
	@Override
	protected StringHash checkInfo(StringHash originInfo,
			StringHash checkInfo, boolean addFlag) {
		if (checkInfo == null)
			return super.checkInfo(originInfo, checkInfo, addFlag);

		StringHash returnInfo = null;
		// Cleared so addInfo cannot pick up an id merged by an earlier call.
		addItemid = 0;
		if (addFlag) {// 添加记录
			Host host = this.getHost();
			User user = this.getUser();
			// With no valid host or normal user, returnInfo stays null and the add is refused
			// without a message of its own.
			if (host != null && host.isAlive() && user != null
					&& user.isNormalUser(host)) {// 用户是有效的
				long goodsId = DataUtility.StringToLong(checkInfo
						.get(ProductItem.FIELD_GOODS));
				if (goodsId == 0) {// 无商品信息
					String msg = this.getLocaleObjectString(this.getObject()
							.getName(), "message.error.noGiveGoods");
					foregroundMessage(msg);
					return null;
				}
				ProductGoods goods = ProductGoods.GetProductGoods(host, goodsId);

				// IsEffectiveGoods already shows its own message and also handles a null goods.
				boolean flag = ProductItem.IsEffectiveGoods(host, goods);
				if (!flag)
					return null;// 不是有效的商品，不能添加购物车
				String name = goods.getName();
				// A goods record without a name falls back to its abstract product's name.
				if (name == null) {
					AbsProduct absProduct = goods.getAbsProduct(host);
					if (absProduct != null) {
						name = absProduct.getName();
					}
				}

				checkInfo.put(ProductItem.FIELD_NAME, name);// 项目名称
				checkInfo.put(ProductItem.FIELD_GOODS_LINKNAME,
						goods.getLinkName());// 商品对象名称
				checkInfo.put(ProductItem.FIELD_GOODS_LINKID, goods.getLinkId());// 商品对象id

				DataUtility.CheckNull(checkInfo, ProductItem.FIELD_REMARK,
						goods.getRemark());
				int count = DataUtility.StringToInt(checkInfo
						.get(ProductItem.FIELD_COUNT));
				// A missing, zero or negative count becomes 1.
				if (count <= 0)
					count = 1;
				checkInfo.put(ProductItem.FIELD_COUNT, count);
				ProductOrder order = goods.getCartOrder(host, user);// 获取订单

				// With no cart order, returnInfo stays null and nothing is added.
				if (order != null) {
					if (!order.isCartStatus()
							&& !DataUtility
									.StringToBoolean(getParameterValue(PARA_APPEND))) {// 订单不是购物车状态且未指定追加时提示
						foregroundMessage(getLocaleObjectString("message.error.haveConsultOrder"));
						return null;
					}

					checkInfo.put(ProductItem.FIELD_ORDER, order.getId());
					checkInfo.put(ProductItem.FIELD_ORDER_LINKNAME,
							order.getLinkName());
					checkInfo.put(ProductItem.FIELD_ORDER_LINKID,
							order.getLinkId());

					// 同一订单下的同一货物已存在时,不添加,累加数量
					ProductItem item = checkIsExist(order, checkInfo);
					if (item != null) {
						StringHash info = new StringHash();
						// Example: existing count 2 plus 3 gives 5. For an order linked as
						// "Expert" it is capped at 1 with a notice. returnInfo stays null here,
						// and addInfo then uses addItemid.
						int newCount = item.getCount() + count;
						if ("Expert".equals(item.getOrderLinkName())
								&& newCount > 1) {
							newCount = 1;
							foregroundMessage(getLocaleObjectString("message.itemCount.hasAddToCart"));
						}
						info.put(ProductItem.FIELD_COUNT, newCount);
						if (host.setInfo(this.getObject(), item.getId(), info)) {
							addItemid = item.getId();
						} else {
							foregroundMessage(getLocaleObjectString("message.error.existItemSumCountFailure"));
						}
					} else {
						// A new item on an "Expert" order is likewise limited to a count of 1.
						if ("Expert".equals(order.getLinkName()) && count > 1) {
							checkInfo.put(ProductItem.FIELD_COUNT, 1);
							foregroundMessage(getLocaleObjectString("message.itemCount.hasAddToCart"));
						}
						returnInfo = super.checkInfo(originInfo, checkInfo,
								addFlag);
					}
				}
			}
		} else {// 修改记录
			int count = DataUtility.StringToInt(checkInfo
					.get(ProductItem.FIELD_COUNT));
			// An update with a missing or non-positive count returns null and changes nothing.
			if (count > 0) {// 只有数量有效时才修改
				// These keys are dropped so an update cannot move the item to other order or
				// goods, or alter its code, links, owner or discount.
				checkInfo.remove(ProductItem.FIELD_ORDER);
				checkInfo.remove(ProductItem.FIELD_GOODS);
				checkInfo.remove(ProductItem.FIELD_CODE);
				checkInfo.remove(ProductItem.FIELD_ORDER_LINKNAME);
				checkInfo.remove(ProductItem.FIELD_ORDER_LINKID);
				checkInfo.remove(ProductItem.FIELD_GOODS_LINKNAME);
				checkInfo.remove(ProductItem.FIELD_GOODS_LINKID);
				checkInfo.remove(ProductItem.FIELD_OWNER);
				checkInfo.remove(ProductItem.FIELD_DISCOUNT);

				// The order link name was just removed from checkInfo, so it is looked up with
				// originInfo also supplied.
				String linkName = getInfoValue(ProductItem.FIELD_ORDER_LINKNAME,
						checkInfo, new StringHash[] { originInfo });
				if ("Expert".equals(linkName) && count > 1) {
					checkInfo.put(ProductItem.FIELD_COUNT, 1);
					foregroundMessage(getLocaleObjectString("message.itemCount.hasAddToCart"));
				}
				returnInfo = super.checkInfo(originInfo, checkInfo, addFlag);
			}
		}
		return returnInfo;
	}

	/**
	 * 如果同一订单下的同一货物已存在,返回该项
	 */
	private ProductItem checkIsExist(ProductOrder order, StringHash info) {
		// Finds an item with the same order, goods and owner, the owner being the host's current
		// user. It returns the first StringHash result, or null when the host, user or info is
		// missing or nothing matches.
		ProductItem existItem = null;
		Host host = this.getHost();
		if (host != null && host.isAlive()) {
			User user = host.getUser();
			if (user != null && user.isNormalUser(host)) {
				if (info == null)
					return existItem;

				long goodsId = DataUtility.StringToLong(info
						.get(ProductItem.FIELD_GOODS));
				long ownerId = user.getId();
				Condition condition = new Condition();
				condition.add(ProductItem.FIELD_ORDER, order.getId());
				condition.add(ProductItem.FIELD_GOODS, goodsId);
				condition.add(ProductItem.FIELD_OWNER, ownerId);

				Object[] obs = host.search(this.getObject(), condition);
				if (obs != null && obs.length > 0) {
					for (int i = 0; i < obs.length; i++) {
						if (obs[i] != null && obs[i] instanceof StringHash) {
							existItem = new ProductItem((StringHash) obs[i]);
							break;
						}
					}
				}
			}
		}
		return existItem;
	}

	/**
	 * 删除订单项后更新订单总金额,订单下已无订单项时删除对应的订单
	 */
	@Override
	public boolean removeInfo() {

		// Read before the removal so its order id is still known afterwards.
		ProductItem item = getProductItem(this.getObjectInfo());
		boolean flag = super.removeInfo();
		if (flag && item != null) {
			Host host = this.getHost();
			long orderId = item.getOrderId();
			if (host != null && host.isAlive() && orderId != 0) {
				// From here the result reflects the order update or delete, not just the item
				// removal. With no live host or a zero order id, the superclass result is
				// returned.
				flag = false;
				Condition c = new Condition();
				c.add(ProductItem.FIELD_ORDER, orderId);
				// Counts the items still stored under the same order.
				int total = host.getTotalRecords(this.getObject(), c);
				if (total > 0) {// 数据库还有对应的订单项
					// 更改订单的总金额
					ProductOrder order = item.getOrder(this.getHost());
					if (order != null) {
						flag = order.updateAmount(this.getHost());
					}
				} else {// 无订单项,删除对应的订单
					flag = host.delete(host.getObject("ProductOrder"),
							orderId, null);
				}
			}
		}
		return flag;
	}

	@Override
	public long addInfo(StringHash info) {
		long id = super.addInfo(info);
		// The superclass gives 0 when checkInfo merged into an existing item, so that item's id is
		// used and becomes the current object.
		if (id == 0) {// 订单项已存在时,取checkInfo里记录的id
			id = addItemid;
			this.setObjectId(id);
		}
		if (id != 0) {
			ProductItem item = new ProductItem(this.getObjectInfo());
			if (item != null) {
				// The discount is written before the order amount is recalculated. Neither result
				// affects the returned id.
				item.updateDiscount(this.getHost());
				// 更改订单的总金额
				ProductOrder order = item.getOrder(this.getHost());
				if (order != null) {
					order.updateAmount(this.getHost());
				}
			}
		}
		return id;
	}

	@Override
	public boolean setInfo(StringHash info) {
		boolean flag = super.setInfo(info);
		if (flag) {
			ProductItem item = new ProductItem(this.getObjectInfo());
			if (item != null) {
				// Same follow-up as addInfo, run only after a successful update; these results do
				// not change the returned flag.
				item.updateDiscount(this.getHost());
				// 更改订单的总金额
				ProductOrder order = item.getOrder(this.getHost());
				if (order != null) {
					order.updateAmount(this.getHost());
				}
			}
		}
		return flag;
	}

	/**
	 * 获取product Item对象
	 */
	@Override
	public ObjectStructure getStructure(StringHash info) {
		return getProductItem(info);
	}

	/**
	 * 根据info获取ProductItem对象
	 */
	public ProductItem getProductItem(StringHash info) {
		if (info != null)
			return new ProductItem(info);
		return null;
	}

	@Override
	public String getObjectName() {
		return ProductItem.OBJECT;
	}
}
