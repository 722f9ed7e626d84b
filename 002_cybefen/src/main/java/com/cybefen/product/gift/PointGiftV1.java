/*
 * Grants points in the "HDWC" iBank currency for a completed order of type 1 to 40. The system
 * account pays one gift to the account of the order's linked organization or expert, then one to
 * the order owner's account. Before any voucher is added, each gift is looked up by order link and
 * remark prefix, so a repeated call reuses vouchers it finds instead of adding more. Each gift is
 * settled through IbankVoucher.Pay, and the public method returns true only if every step it ran
 * succeeded.
 */
package com.cybefen.product.gift;

import com.cybefen.expert.Expert;
import com.cybefen.ibank.IbankAccount;
import com.cybefen.ibank.IbankBank;
import com.cybefen.ibank.IbankVoucher;
import com.cybefen.ibank.IbankVoucherOp;
import com.cybefen.organization.Organization;
import com.cybefen.product.ProductOrder;

import java.util.Hashtable;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/**
 * iBank积分交换，赠送卖方及买方所需要的积分
 * 
 * */
public class PointGiftV1 implements OrderGift {
	/**
	 * Parameter key whose value holds two comma-separated integer percentages: the first is stored
	 * as the buyer ratio, the second as the seller ratio.
	 */
	private static final String KEY_RATIO = "ratio";

	@Override
	public boolean gift(final Host host, final ProductOrder order,
			Hashtable<String, String> parameters) {
		if (host == null || order == null) {
			return false;
		}
		// Gifts are only given for orders whose status counts as complete; other orders return
		// false, not true.
		if (!order.isCompleteStatus()) {
			return false;
		}
		if (parameters == null) {
			return false;
		}
		int orderType = order.getType();
		// 只处理类型在1到40之间的订单
		if (orderType <= 0 || orderType > 40) {
			return false;
		}
		int ratioBuyer = 0;
		int ratioSeller = 0;
		// ratio=100,200
		String ratio = parameters.get(KEY_RATIO);
		// If the ratio is absent or has fewer than two parts, both ratios stay 0 and the method
		// returns true below, so having nothing to give counts as success.
		String[] values = DataUtility.StringToArray(ratio, ",");
		if (values != null && values.length >= 2) {
			ratioBuyer = DataUtility.StringToInt(values[0]);
			ratioSeller = DataUtility.StringToInt(values[1]);
		}
		if (ratioBuyer <= 0 && ratioSeller <= 0) {
			return true;
		}
		IbankBank bank = IbankBank.GetSystemBank(host);
		if (bank == null) return false;
		if (!bank.isValidStatus()) return false;
		// Accounts are looked up in the system bank for the "HDWC" currency; an invalid bank or
		// system account returns false before any voucher is touched.
		IbankAccount account4system = IbankAccount.GetIbankAccount4System(host,
				bank, "HDWC");
		if (account4system == null) return false;
		if (!account4system.isValidStatus()) return false;
		// The voucher object type is needed by both the search and the creation of vouchers; when
		// it is missing, the user gets a localized error message.
		TObject voucherObject = host.getObject("IbankVoucher");
		if (voucherObject == null) {
			StringBuilder msg = new StringBuilder();
			msg.append("IbankVoucher").append(":");
			msg.append(host.getLocaleObjectString("IbankVoucher", "message.error.objectNotFound"));
			host.foregroundMessage(msg.toString());
			return false;
		}
		boolean flag = false;
		// With no linked buyer, flag becomes true so only the owner gift runs. A buyer that is
		// neither an Organization nor an Expert, or whose account is missing or invalid, leaves
		// flag false and skips the owner gift.
		ObjectStructure structBuyer = order.getLink(host);
		if (structBuyer != null) {
			IbankAccount buyerAccount = null;
			if (structBuyer instanceof Organization) {
				buyerAccount = IbankAccount.GetIbankAccount4Org(host, bank,
						(Organization) structBuyer,
						"HDWC");
			} else if (structBuyer instanceof Expert) {
				buyerAccount = IbankAccount.GetIbankAccount4Expert(host, bank,
						(Expert) structBuyer, "HDWC");
			}
			if (buyerAccount != null && buyerAccount.isValidStatus()) {
				flag = gift(host, order, account4system, buyerAccount,
						ratioSeller, voucherObject);
			}
		} else {
			flag = true;
		}
		if (flag) {
			// Resetting flag makes the final result reflect only the owner gift.
			flag = false;
			IbankAccount sellerAccount = IbankAccount.GetIbankAccount4Owner(
					host, bank, order.getOwner(host), "HDWC");
			if (sellerAccount != null && sellerAccount.isValidStatus()) {
				flag = gift(host, order, account4system, sellerAccount,
						ratioBuyer, voucherObject);
			}
		}
		return flag;
	}

	/**
	 * Settles one gift: matching vouchers are reused if found, otherwise new ones are created; an
	 * amount that rounds to nothing returns true without paying.
	 */
	private boolean gift(final Host host, final ProductOrder order,
			final IbankAccount payAccount, final IbankAccount recvAccount,
			final int ratio, final TObject voucherObject) {
		IbankVoucher[] vouchers = getGiftIbankVoucher(host, order, payAccount,
				recvAccount, voucherObject);
		if (vouchers == null || vouchers.length <= 0) {
			vouchers = createGiftVoucher(host, order, payAccount, recvAccount,
					ratio, voucherObject);
			if (vouchers == null || vouchers.length <= 0) {
				return true;
			}
		}
		// Pay receives the first two entries of the search result, which matches vouchers in
		// either direction between the two accounts.
		return IbankVoucher.Pay(host, vouchers[0], vouchers[1], null);
	}

	private IbankVoucher[] createGiftVoucher(Host host,
			final ProductOrder order, final IbankAccount payAccount,
			final IbankAccount recvAccount, final int ratio,
			final TObject voucherObject) {
		StringHash orderPrices = order.getPrices(host);
		if (orderPrices == null)
			return null;
		// Worked example: a CNY price of 123456 with ratio 150 gives 123456*150/100 = 185184,
		// floored to 180000. With ratio 5 it gives 6172, floored to 0, so no voucher is created.
		long pointValue = DataUtility.StringToLong(orderPrices.get("CNY"));
		pointValue = ((pointValue * ((long) ratio)) / 100L);
		pointValue = ((pointValue / 10000L) * 10000L);// 赠送10000的整数
		if (pointValue <= 0L)
			return null;
		IbankVoucherOp vouchOp = new IbankVoucherOp(host);
		StringHash params = new StringHash();
		// The link name and id go both into the operation parameters and into the voucher record,
		// tying the voucher to this order for the later search.
		params.put("nottransfer-money", 1);
		params.put("ibank_voucher_linkName", order.getObjectName());
		params.put("ibank_voucher_linkId", order.getId());
		vouchOp.setParameters(params);
		vouchOp.setCommand("add");
		StringHash vinfo = new StringHash();
		vinfo.put("ibank_voucher_time", host.currentTimeMillis());
		vinfo.put("ibank_voucher_account", payAccount.getId());
		vinfo.put("ibank_voucher_opponent", recvAccount.getId());
		vinfo.put("ibank_voucher_currency", "HDWC");
		vinfo.put("ibank_voucher_amount", pointValue);
		vinfo.put("ibank_voucher_debit", 0);
		vinfo.put("ibank_voucher_method", 1);
		vinfo.put("ibank_voucher_status", 0);
		vinfo.put("ibank_voucher_creator", 0);
		vinfo.put("ibank_voucher_linkName", order.getObjectName());
		vinfo.put("ibank_voucher_linkId", order.getId());
		// 订单积分优惠(订单号:xxxxxx)
		StringBuilder sb = new StringBuilder();
		sb.append(host.getLocaleObjectString("ProductOrder",
				"message.orderGift"));
		sb.append("(");
		sb.append(host.getLocaleObjectString("ProductOrder",
				"property.order_code")).append(":").append(order.getCode());
		sb.append(")");
		String remark = sb.toString();
		vinfo.put("ibank_voucher_remark", remark);
		long id = vouchOp.addInfo(vinfo);
		// A non-zero id means the add succeeded; the vouchers are then read back through the same
		// search instead of being built locally.
		if (id != 0) {
			return getGiftIbankVoucher(host, order, payAccount, recvAccount,
					voucherObject);
		}
		return null;
	}

	private IbankVoucher[] getGiftIbankVoucher(final Host host,
			final ProductOrder order, final IbankAccount payAccount,
			final IbankAccount recvAccount, final TObject voucherObject) {
		Condition condition = new Condition();
		condition.add("ibank_voucher_currency", "HDWC");
		condition.add("ibank_voucher_linkName", order.getObjectName());
		condition.add("ibank_voucher_linkId", order.getId());
		condition.add("ibank_voucher_method", 1L);
		condition.add("ibank_voucher_remark", host.getLocaleObjectString(
				"ProductOrder", "message.orderGift") + "%", 9);// 模糊匹配
		condition.add("ibank_voucher_status", -1L, 10);
		StringBuilder sb = new StringBuilder();
		sb.append("(");
		sb.append("ibank_voucher_account").append("=").append(payAccount.getId());
		sb.append(" AND ");
		sb.append("ibank_voucher_opponent").append("=").append(recvAccount.getId());
		sb.append(")");
		sb.append(" OR ");
		sb.append("(");
		sb.append("ibank_voucher_account").append("=").append(recvAccount.getId());
		sb.append(" AND ");
		sb.append("ibank_voucher_opponent").append("=").append(payAccount.getId());
		sb.append(")");
		// This extra clause accepts either account as payer, so vouchers in both directions
		// between the pair are found.
		condition.addCommand(sb.toString());
		IbankVoucher[] vouchers = null;
		Object[] obs = host.search(voucherObject, condition);
		if (obs != null && obs.length > 0) {
			vouchers = new IbankVoucher[obs.length];
			for (int i = 0, j = vouchers.length; i < j; i++) {
				// A null search entry leaves a null slot at the same index in the returned array.
				if (obs[i] == null)
					continue;
				vouchers[i] = new IbankVoucher((StringHash) obs[i]);
			}
		}
		return vouchers;
	}

}
