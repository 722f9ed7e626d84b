/*
 * Contract for types that can take invoices: create right, initial invoice info and invoice field
 * name.
 */
package com.cybefen.ibank;

import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.StringHash;

public interface InvoiceAvailable {
	public boolean haveInvoiceCreateRight(Host host, User user);
	
	public StringHash getInvoiceInitInfo(Host host, User onlineUser, StringHash para);
	
	public String getInvoiceField();
}
