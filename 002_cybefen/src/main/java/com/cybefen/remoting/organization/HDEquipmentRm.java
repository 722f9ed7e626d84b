/*
 * Remote endpoint for HDEquipment objects: getObjectOp answers every call with a new HDEquipmentOp
 * built from the request's token, client IP, parameters and listener, and getSupportObjectOp
 * yields nothing.
 */
package com.cybefen.remoting.organization;

import com.cybefen.organization.HDEquipmentOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public final class HDEquipmentRm extends ObjectRm {

	protected ObjectOp getObjectOp(String tokenCode, String clientIp, StringHash parameters, MessageListener messageListener) {
		return getHDEquipmentOp(tokenCode, clientIp, parameters, messageListener);
	}

	protected HDEquipmentOp getHDEquipmentOp(String tokenCode, String clientIp, StringHash parameters, MessageListener messageListener) {
		return new HDEquipmentOp(tokenCode, clientIp, parameters, messageListener);
	}

	/**
	 * Returns null for any host and object name, so this endpoint never supplies a helper
	 * operation.
	 */
	@Override
	protected ObjectOp getSupportObjectOp(Host host, String objectName) {
		//Nothing to support!
		return null;
	}
}
