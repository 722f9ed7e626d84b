/*
 * Contract for payable types: payment status, fee by link, and finishing payment on vouchers.
 */
package com.cybefen.ibank;

import net.tekinfo.system.Host;

public interface PayAvailable {
	public boolean isPaymentStatus();
	
	public long getFee(Host host, String linkName, boolean quick);
	public boolean payFinish(Host host, IbankVoucher[] voucherArray, boolean quick);
}
