/*
 * Base for operations on records tied to a product order. The order id is resolved lazily and the
 * ProductOrder is cached, and both are used to scope searches, fill initial info and derive
 * rights. A successful add writes this object's name into the order's order_subObject field and
 * runs an audit setInfo through ProductOrderOp, removing the new record if either step fails. A
 * successful update reruns the audit. Seller and buyer user ids come from the cached order.
 */
package com.cybefen.product;

public abstract class OrderObjectOp
	extends net.tekinfo.object.ObjectOp
{
	/**
	 * 0 means unresolved, so getOrderId retries its lookup on each call until it finds a nonzero
	 * value.
	 */
	private long orderId;
	private ProductOrder order;

	private long sellerUserId = 0;
	private long buyerUserId = 0;

	public OrderObjectOp(final net.tekinfo.system.Host h)
	{
		super(h);
	}

	public OrderObjectOp(final String t, final String i, final net.tekinfo.system.MessageListener m)
	{
		super(t, i, m);
	}

	public OrderObjectOp(final String t, final String i, final net.tekinfo.util.StringHash p, final net.tekinfo.system.MessageListener m)
	{
		super(t, i, p, m);
	}

	/**
	 * Falls back to searching for the first record whose order field equals getOrderId(); a hit
	 * also fills objectInfo and reads the id from the identity field.
	 */
	public long getObjectId()
	{
		if (objectId != 0)
		{
			return objectId;
		}

		objectId = super.getObjectId();
		
		if (objectId != 0)
		{
			return objectId;
		}

		if (objectId == 0)
		{
			net.tekinfo.database.Condition cond = new net.tekinfo.database.Condition();
			cond.add(getOrderField(), getOrderId());
			cond.setCount(1);
			Object[] obs = getHost().search(getObject(), cond);
			if (obs != null && obs.length > 0 && obs[0] != null)
			{
				objectInfo = (net.tekinfo.util.StringHash)obs[0];
				objectId = net.tekinfo.util.DataUtility.StringToLong(objectInfo.get(getObject().getIdentity()));
			}
		}
		return objectId;
	}

	/**
	 * Writes getOrderId() into the order field when the info has no nonzero value there; null info
	 * is returned as it is.
	 */
	public net.tekinfo.util.StringHash getInitInfo()
	{
		net.tekinfo.util.StringHash h = super.getInitInfo();
		if (h != null)
		{
			long id = net.tekinfo.util.DataUtility.StringToLong(h.get(this.getOrderField()));
			if (id == 0)	id = getOrderId();
			if (id != 0)
			{
				h.put(this.getOrderField(), id);
			}
		}
		return h;
	}

	/**
	 * With a known order id the search is limited to that order; otherwise a condition built from
	 * 0L and 10 goes on the order field. A null condition or a null field adds nothing.
	 */
	public net.tekinfo.database.Condition getObjectCondition(final net.tekinfo.object.TObject o, final net.tekinfo.util.StringHash h)
	{
		net.tekinfo.database.Condition cond = super.getObjectCondition(o, h);
		if (cond != null && getOrderField() != null)
		{
			long id = getOrderId();
			if (id != 0)
			{
				cond.add(getOrderField(), id);
			}
			else
			{
				cond.add(getOrderField(), 0L, 10);
			}
		}
		return cond;
	}

	/**
	 * Each Right check on the order sets one bit: read 1, write 4, blob 0x40, delete 0x10, admin
	 * 0x80. With no order the result is 0.
	 */
	protected int _getRight()
	{
		// map the rights held on the order onto this object's right bits
		int right = 0;
		ProductOrder porder = getOrder();
		if (porder != null)
		{
			int orderRight = porder.getRight(this.getHost());
			if (net.tekinfo.system.Right.IsCanRead(orderRight))
			{
				right |= 1;
			}
			if (net.tekinfo.system.Right.IsCanWrite(orderRight))
			{
				right |= 4;
			}
			if (net.tekinfo.system.Right.IsCanWriteBlob(orderRight))
			{
				right |= 0x40;
			}
			if (net.tekinfo.system.Right.IsCanDelete(orderRight))
			{
				right |= 0x10;
			}
			if (net.tekinfo.system.Right.IsCanAdmin(orderRight))
			{
				right |= 0x80;
			}
		}
		return right;
	}

	/**
	 * Drops the cached order; the cached seller and buyer ids are kept.
	 */
	public void setOrderId(final long orderId)
	{
		this.orderId = orderId;
		this.order = null;
	}

	/**
	 * Tries the order_id parameter, then the parameter named by getOrderField(), then that field
	 * in the object info. For example, with no parameters and an info value of "42", the result is
	 * 42.
	 */
	public long getOrderId()
	{
		if (orderId == 0)
		{
			orderId = net.tekinfo.util.DataUtility.StringToLong(this.getParameterValue("order_id"));

			if (orderId == 0)
			{
				String of = this.getOrderField();
				if (of != null)
				{
					orderId = net.tekinfo.util.DataUtility.StringToLong(this.getParameterValue(of));
					if (orderId == 0)
					{
						net.tekinfo.util.StringHash info = this.getObjectInfo();
						if (info != null)
						{
							orderId = net.tekinfo.util.DataUtility.StringToLong(info.get(of));
						}
					}
				}
			}
		}
		return orderId;
	}

	/**
	 * A null lookup is not cached, so it is retried on the next call.
	 */
	public ProductOrder getOrder()
	{
		if (this.order == null)
		{
			order = ProductOrder.GetProductOrder(getHost(), getOrderId());
		}
		return order;
	}

	/**
	 * A null return turns off the order-field lookups and the search scoping.
	 */
	public abstract String getOrderField();

	public long addInfo(final net.tekinfo.util.StringHash info)
	{
		long id = super.addInfo(info);
		if (id != 0)
		{
			String subOrderName = getObjectName();
			long orderId = getOrderId();
			if (subOrderName != null && !subOrderName.isEmpty() && orderId != 0)
			{
				net.tekinfo.system.Host host = getHost();
				if (host != null && host.isAlive())
				{
					net.tekinfo.util.StringHash order = new net.tekinfo.util.StringHash();
					order.put("order_subObject", subOrderName);
					net.tekinfo.object.TObject oo = host.getObject("ProductOrder");
					boolean bb = host.setInfo(oo, orderId, order);
					if (bb)
					{
						ProductOrderOp opp = new ProductOrderOp(host);
						opp.setSysOperateFlag(true);
						net.tekinfo.util.StringHash up = new net.tekinfo.util.StringHash();
						up.put("order_id", orderId);
						opp.setParameters(up);
						opp.setCommand("audit");
						net.tekinfo.util.StringHash a = new net.tekinfo.util.StringHash();
						// The audit sets status 256 and zeroes the time fields listed here.
						a.put("order_status", 256);
						a.put("time_order", 0);
						a.put("time_payment", 0);
						a.put("time_send", 0);
						a.put("time_send_confirm", 0);
						a.put("time_apply", 0);
						a.put("time_return", 0);
						a.put("time_return_confirm", 0);
						a.put("time_close", 0);
						a.put("time_complete", 0);
						bb = opp.setInfo(a);
						if (!bb)
						{
							// Only a successful removal returns 0 and clears order_subObject
							// again; the message is shown either way.
							if (this.removeInfo())
							{
								id = 0;
								order.put("order_subObject", "");
								host.setInfo(oo, orderId, order);
							}
							String message = getLocaleObjectString("ProductOrder", "message.error.placeAnOrderFailure");
							foregroundMessage(message);
						}
					}
					else
					{
						// The message is shown even when removal fails, and in that case the id is
						// still returned.
						if (this.removeInfo())
						{
							id = 0;
						}
						String message = getLocaleObjectString("ProductOrder", "message.error.setOrderSubObjectFailure");
						foregroundMessage(message);
					}
				}
			}
		}
		return id;
	}

	/**
	 * Unlike addInfo, the audit here sets only status 256 and does not set the system flag. A
	 * failed audit just shows a message, and true is still returned.
	 */
	public boolean setInfo(final net.tekinfo.util.StringHash info)
	{
		boolean b = super.setInfo(info);
		if (b)
		{
			String subOrderName = getObjectName();
			long orderId = getOrderId();
			if (subOrderName != null && !subOrderName.isEmpty() && orderId != 0)
			{
				net.tekinfo.system.Host host = getHost();
				if (host != null && host.isAlive())
				{
					ProductOrderOp opp = new ProductOrderOp(host);
					net.tekinfo.util.StringHash up = new net.tekinfo.util.StringHash();
					up.put("order_id", orderId);
					opp.setParameters(up);
					opp.setCommand("audit");
					net.tekinfo.util.StringHash a = new net.tekinfo.util.StringHash();
					a.put("order_status", 256);
					boolean bb = opp.setInfo(a);
					if (!bb)
					{
						String message = getLocaleObjectString("ProductOrder", "message.error.placeAnOrderFailure");
						foregroundMessage(message);
					}
				}
			}
		}
		return b;
	}

	/**
	 * An Organization gives its owner id, an Expert its user id, and any other linked structure
	 * its owner user's id; the result is cached once nonzero.
	 */
	protected long getSellerUserId()
	{
		if (sellerUserId == 0)
		{
			ProductOrder order = getOrder();
			if (order != null)
			{
				net.tekinfo.object.ObjectStructure o = order.getLink(getHost());
				if (o != null)
				{
					if (o instanceof com.cybefen.organization.Organization)
					{
						com.cybefen.organization.Organization org = (com.cybefen.organization.Organization)o;
						sellerUserId = org.getOwnerId();
					}
					else if (o instanceof com.cybefen.expert.Expert)
					{
						com.cybefen.expert.Expert expert = (com.cybefen.expert.Expert)o;
						sellerUserId = expert.getUserId();
					}
					else
					{
						net.tekinfo.system.User seller = o.getOwnerUser(this.getHost());
						if (seller != null)
						{
							sellerUserId = seller.getId();
						}
					}
				}
			}
		}
		return sellerUserId;
	}

	/**
	 * The buyer is the order's owner; the id is cached once nonzero.
	 */
	protected long getBuyerUserId()
	{
		if (buyerUserId == 0)
		{
			ProductOrder order = getOrder();
			if (order != null)
			{
				buyerUserId = order.getOwnerId();
			}
		}
		return buyerUserId;
	}
}
