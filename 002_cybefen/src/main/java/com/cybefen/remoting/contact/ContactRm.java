/*
 * Serves contact records remotely and resolves the contact's child data types. getObjectOp builds
 * a new ContactOp per request; the getIndex overloads fold search, sort and paging options into
 * the parameter map and hand it to the inherited getList with the "list" command;
 * getSupportObjectOp maps a support object name to a host-bound op for telephone, email, instance,
 * URL or address entries.
 */
package com.cybefen.remoting.contact;

import com.cybefen.contact.ContactAddressOp;
import com.cybefen.contact.ContactEmailOp;
import com.cybefen.contact.ContactInstanceOp;
import com.cybefen.contact.ContactOp;
import com.cybefen.contact.ContactTelephoneOp;
import com.cybefen.contact.ContactUrlOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.TObject;
import net.tekinfo.remoting.ObjectResult;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public class ContactRm extends ObjectRm {

	@Override
	public ObjectOp getObjectOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		return getContactOp(tokenCode,clientIp,parameters,listener);
	}
	
	public ContactOp getContactOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		return new ContactOp(tokenCode,clientIp,parameters,listener);
	}
	
	/**
	 * Array form: DataUtility.ArrayToInfo pairs each key with the value at the same index into a
	 * StringHash, then the map form does the rest.
	 */
	public ObjectResult getIndex(String tokenCode, String clientIp, String[] keys, String[] values, String quickSearch, String order, boolean desc, int skip, int count) {
		return getIndex(tokenCode,clientIp,DataUtility.ArrayToInfo(keys,values),quickSearch,order,desc,skip,count);
	}
	
	public ObjectResult getIndex(String tokenCode, String clientIp, StringHash parameters, String quickSearch, String order, boolean desc, int skip, int count) {
		// The options are written into the caller's own map, replacing any entries with the same
		// keys; with a null map they are dropped and getList receives null.
		if(parameters != null) {
			parameters.put("quick-search",quickSearch);
			parameters.put("order",order);
			parameters.put("desc",desc);
			parameters.put("skip",skip);
			parameters.put("count",count);
		}
		// No extra condition is appended to the listing.
		return getList(tokenCode,clientIp,parameters,null,"list");
	}

	@Override
	protected ObjectOp getSupportObjectOp(Host host, String objectName) {
		// A null host or a null or empty name returns null without trying any match.
		if(host != null && objectName != null && !objectName.isEmpty()) {
			ObjectOp attOp = null;
			// Names are tested in this order and the first TObject.match wins; a name matching
			// none leaves attOp null, which is returned.
			if(TObject.match(objectName,"ContactTelephone")) {
				attOp = new ContactTelephoneOp(host);
			}
			else if(TObject.match(objectName,"ContactEmail")) {
				attOp = new ContactEmailOp(host);
			}
			else if(TObject.match(objectName,"ContactInstance")) {
				attOp = new ContactInstanceOp(host);
			}
			else if(TObject.match(objectName,"ContactUrl")) {
				attOp = new ContactUrlOp(host);
			}
			else if(TObject.match(objectName,"ContactAddress")) {
				attOp = new ContactAddressOp(host);
			}
			return attOp;
		}
		return null;
	}
}
