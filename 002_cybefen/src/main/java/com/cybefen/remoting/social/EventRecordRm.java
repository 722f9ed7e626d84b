package com.cybefen.remoting.social;

import com.cybefen.social.EventRecordOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

/**
 * EventRecord Remoting Method
 *
 */
public class EventRecordRm extends ObjectRm {

	/**
	 * get ObjectOp
	 */
	protected ObjectOp getObjectOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		// Every call returns a new op, so nothing carries over between requests.
		return getEventRecordOp(tokenCode, clientIp, parameters, listener);
	}
	
	/**
	 * get EventRecordOp
	 * @param tokenCode Token Code
	 * @param clientIp Client IP
	 * @param parameters Parameters List
	 * @param listener MessageListener
	 * @return EventRecordOp
	 */
	public EventRecordOp getEventRecordOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		return (new EventRecordOp(tokenCode, clientIp, parameters, listener));
	}
	
	/**
	 * get Support ObjectOp
	 */
	protected ObjectOp getSupportObjectOp(Host host, String objectName) {
		// No supporting ObjectOp is offered for any host or object name.
		return null;
	}
}
