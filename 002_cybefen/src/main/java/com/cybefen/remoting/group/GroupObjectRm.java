/*
 * Abstract base for group-related remoting classes: getObjectOp delegates to getGroupObjectOp,
 * which each subclass implements to supply its own GroupObjectOp for the request's token, client
 * IP, parameters and listener.
 */
package com.cybefen.remoting.group;

import com.cybefen.group.GroupObjectOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public abstract class GroupObjectRm extends ObjectRm {

	protected ObjectOp getObjectOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		return getGroupObjectOp(tokenCode,clientIp,parameters,listener);
	}
	
	protected abstract GroupObjectOp getGroupObjectOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener);
}
