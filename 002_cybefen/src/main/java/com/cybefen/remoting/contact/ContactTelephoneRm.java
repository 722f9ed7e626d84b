/*
 * Serves contact telephone entries remotely: getObjectOp builds a new ContactTelephoneOp per
 * request, and the getIndex overloads turn search, sort and paging arguments into parameter
 * entries before calling the inherited getList with the "list" command.
 */
package com.cybefen.remoting.contact;

import com.cybefen.contact.ContactTelephoneOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectResult;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public class ContactTelephoneRm extends ObjectRm {

	@Override
	public ObjectOp getObjectOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		return getTelephoneOp(tokenCode,clientIp,parameters,listener);
	}
	
	public ContactTelephoneOp getTelephoneOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		return new ContactTelephoneOp(tokenCode,clientIp,parameters,listener);
	}

	@Override
	protected ObjectOp getSupportObjectOp(Host host, String objectName) {
		// No support op exists for telephone entries, whatever host or name is passed.
		return null;
	}
	
	/**
	 * Keys and values are paired index by index through DataUtility.ArrayToInfo into a map before
	 * delegating to the map form.
	 */
	public ObjectResult getIndex(String tokenCode, String clientIp, String[] keys, String[] values, String quickSearch, String order, boolean desc, int skip, int count) {
		return getIndex(tokenCode,clientIp,DataUtility.ArrayToInfo(keys,values),quickSearch,order,desc,skip,count);
	}
	
	public ObjectResult getIndex(String tokenCode, String clientIp, StringHash parameters, String quickSearch, String order, boolean desc, int skip, int count) {
		// The arguments overwrite same-named entries in the passed map; a null map skips this
		// block, so search, sort and paging never reach getList.
		if(parameters != null) {
			parameters.put("quick-search",quickSearch);
			parameters.put("order",order);
			parameters.put("desc",desc);
			parameters.put("skip",skip);
			parameters.put("count",count);
		}
		return getList(tokenCode,clientIp,parameters,null,"list");
	}
}
