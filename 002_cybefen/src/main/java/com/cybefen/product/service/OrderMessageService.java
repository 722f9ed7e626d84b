/*
 * Runs as a background command service that scans product orders in selected statuses, closes
 * those that waited too long, and sends a countdown message for every order scanned. execute first
 * loads the order object type and stops the service if it cannot be found. checkOrder then pages
 * through a cached search condition twenty rows at a time. For each order it calls
 * orderTimeoutClose and passes both the stored and the refreshed order to
 * ProductOrderMessage.SendMessage4Countdown.
 */
package com.cybefen.product.service;

import com.cybefen.product.ProductOrder;
import com.cybefen.product.ProductOrderMessage;
import com.cybefen.product.ProductOrderOp;

import net.tekinfo.database.Condition;
import net.tekinfo.object.TObject;
import net.tekinfo.service.CommandService;
import net.tekinfo.system.Host;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/**
 * 订单消息服务，在后台检查订单，关闭超时订单并发送倒计时消息
 */
public class OrderMessageService extends CommandService {
	/**
	 * Remark texts placed after the bracketed close time: the first is for orders left
	 * unprocessed, the second for orders left unpaid.
	 */
	private static String TIMEOUT_ORDER_ORDER = "订单超时未处理，系统自动关闭。";
	private static String TIMEOUT_ORDER_PAYMENT = "订单超时未支付，系统自动关闭。";
	/**
	 * Loaded lazily by getOrderObject and also used by orderTimeoutClose to write and re-read
	 * orders, so it must be loaded before any close happens.
	 */
	private TObject orderObject = null;
	/**
	 * Built once by getCondition and reused on every run; checkOrder changes its skip value for
	 * each page.
	 */
	private Condition condition = null;

	public OrderMessageService() {
		super();
	}

	protected void close() {

	}

	protected void execute() {
		if (getOrderObject() != null) {
			checkOrder();
		} else {
			// Without an order object the service stops itself rather than retrying on a later
			// run.
			setStop(true);
		}
	}

	private void checkOrder() {
		Host host = this.getHost();
		if (host == null || !host.isAlive()) {
			return;
		}
		TObject orderObject = getOrderObject();
		if (orderObject == null)
			return;
		Condition condition = getCondition();
		if (condition == null)
			return;
		// Paging restarts at skip 0 on each run, because the shared condition still holds the skip
		// from the previous run.
		int skip = 0;
		Object[] obs = null;
		do {
			condition.setSkip(skip);
			obs = host.search(orderObject, condition);
			if (obs != null && obs.length > 0) {
				int length = obs.length;
				for (int i = 0; i < length; i++) {
					if (obs[i] == null || !(obs[i] instanceof StringHash)) {
						continue;
					}
					StringHash oldInfo = (StringHash) obs[i];
					ProductOrder oldOrder = new ProductOrder(oldInfo);
					StringHash newInfo = orderTimeoutClose(host, oldOrder);
					// When nothing was closed, newOrder is built from the same info as oldOrder,
					// so the message sees an unchanged order.
					ProductOrder newOrder =  new ProductOrder( (newInfo != null? newInfo: oldInfo) );
					ProductOrderOp orderOp = new ProductOrderOp(host);
					orderOp.setCommand("audit");
					orderOp.setObjectInfo(oldInfo);
					ProductOrderMessage.SendMessage4Countdown(host, oldOrder, newOrder, orderOp);
				}
				skip += length;
			}
		} while (obs != null && obs.length == condition.getCount());
	}
	
	/**
	 * Returns the re-read order info when the order was closed, otherwise null.
	 */
	private StringHash orderTimeoutClose(Host host, ProductOrder oldOrder) {
		if (host == null || !host.isAlive()) return null;
		if (oldOrder == null) return null;
		StringHash newInfo = null;
		long nowTime = host.currentTimeMillis();
		StringHash orderInfo = new StringHash();
		// Closing ORs 0x1000 into the current status and stamps the close time; every closing
		// branch writes this same map.
		orderInfo.put("order_status", (oldOrder.getStatus() | 0x1000));
		orderInfo.put("time_close", nowTime);
		if (oldOrder.isService10Type()) {
			if (oldOrder.isOrderStatus()) {
				// The difference is in milliseconds from the last modify time: 1000*60*45 =
				// 2,700,000 ms, i.e. 45 minutes for this type while in order status.
				long seconds = nowTime - oldOrder.getModifyTime();
				if (seconds >= 1000 * 60 * 45) {
					String remark = new StringBuffer().append("【").append(DataUtility.LongToDateString(nowTime, "yyyy-MM-dd HH:mm")).append("】")
							.append(TIMEOUT_ORDER_ORDER).toString();
					orderInfo.put("order_remark", remark);
					// The update is written and then re-read, so the caller gets the stored state
					// after the close.
					host.setInfo(orderObject, oldOrder.getId(), orderInfo);
					newInfo = host.getInfo(orderObject, oldOrder.getId());
				}
			}
		} else if (oldOrder.isService20Type()) {
			if (oldOrder.isOrderStatus()) {
				long seconds = nowTime - oldOrder.getModifyTime();
				if (seconds >= 1000 * 60 * 30) {
					String remark = new StringBuffer().append("【").append(DataUtility.LongToDateString(nowTime, "yyyy-MM-dd HH:mm")).append("】")
							.append(TIMEOUT_ORDER_ORDER).toString();
					orderInfo.put("order_remark", remark);
					host.setInfo(orderObject, oldOrder.getId(), orderInfo);
					newInfo = host.getInfo(orderObject, oldOrder.getId());
				}
			}
		} else if (oldOrder.isService21Type()) {
			if (oldOrder.isOrderStatus()) {
				long seconds = nowTime - oldOrder.getModifyTime();
				if (seconds >= 1000 * 60 * 30) {
					String remark = new StringBuffer().append("【").append(DataUtility.LongToDateString(nowTime, "yyyy-MM-dd HH:mm")).append("】")
							.append(TIMEOUT_ORDER_ORDER).toString();
					orderInfo.put("order_remark", remark);
					host.setInfo(orderObject, oldOrder.getId(), orderInfo);
					newInfo = host.getInfo(orderObject, oldOrder.getId());
				}
			} else if (oldOrder.isPaymentStatus() && !oldOrder.isPaymentOfflineStatus()) {
				long seconds = nowTime - oldOrder.getTimePayment();
				if (seconds >= 1000 * 60 * 60 * 4) {
					String remark = new StringBuffer().append("【").append(DataUtility.LongToDateString(nowTime, "yyyy-MM-dd HH:mm")).append("】")
							.append(TIMEOUT_ORDER_PAYMENT).toString();
					orderInfo.put("order_remark", remark);
					host.setInfo(orderObject, oldOrder.getId(), orderInfo);
					newInfo = host.getInfo(orderObject, oldOrder.getId());
				}
			}
		} else if (oldOrder.isService30Type() || oldOrder.isService31Type()) {
			if (oldOrder.isOrderStatus()) {
				long seconds = nowTime - oldOrder.getModifyTime();
				if (seconds >= 1000 * 60 * 60 * 4) {
					String remark = new StringBuffer().append("【").append(DataUtility.LongToDateString(nowTime, "yyyy-MM-dd HH:mm")).append("】")
							.append(TIMEOUT_ORDER_ORDER).toString();
					orderInfo.put("order_remark", remark);
					host.setInfo(orderObject, oldOrder.getId(), orderInfo);
					newInfo = host.getInfo(orderObject, oldOrder.getId());
				}
			} else if (oldOrder.isPaymentStatus() && !oldOrder.isPaymentOfflineStatus()) {
				long seconds = nowTime - oldOrder.getTimePayment();
				if (seconds >= 1000 * 60 * 60 * 4) {
					String remark = new StringBuffer().append("【").append(DataUtility.LongToDateString(nowTime, "yyyy-MM-dd HH:mm")).append("】")
							.append(TIMEOUT_ORDER_PAYMENT).toString();
					orderInfo.put("order_remark", remark);
					host.setInfo(orderObject, oldOrder.getId(), orderInfo);
					newInfo = host.getInfo(orderObject, oldOrder.getId());
				}
			}
		}
		return newInfo;
	}

	private Condition getCondition() {
		if (condition == null) {
			condition = new Condition();
			// Matches order type 40 with mode -1 and any of the four listed statuses; each search
			// returns at most 20 rows.
			condition.add("order_type", 40L, -1);
			String cmd = new StringBuffer().append("order_status").append("=")
					.append(256).append(" OR ")
					.append("order_status").append("=")
					.append(288).append(" OR ")
					.append("order_status").append("=")
					.append(289).append(" OR ")
					.append("order_status").append("=")
					.append(320).toString();
			condition.addCommand(cmd);
			condition.setCount(20);
		}
		return condition;
	}

	private TObject getOrderObject() {
		if (orderObject == null) {
			orderObject = getHost().getObject("ProductOrder");
			// When the type is missing, the error is reported in both foreground and background
			// and the field stays null, so the next call looks it up again.
			if (orderObject == null) {
				String message = new StringBuilder().append("ProductOrder").append(":")
						.append(getHost().getLocaleObjectString("ProductOrder", "message.error.objectNotFound")).toString();
				getHost().foregroundMessage(message);
				getHost().backgroundMessage(4, message, 1);
			}
		}
		return orderObject;
	}

}
