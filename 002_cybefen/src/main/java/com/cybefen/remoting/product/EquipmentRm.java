/*
 * Serves equipment requests by building a new EquipmentOp for each call from the token code,
 * client IP, parameters and listener it receives. getObjectOp passes these on to getEquipmentOp,
 * and no support object is ever supplied.
 */
package com.cybefen.remoting.product;

import com.cybefen.product.EquipmentOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public class EquipmentRm extends ObjectRm {
	/**
	 * 通过操作码tokenCode、客户端IP、IP、参数实现得到Objectop对象
	 */
	protected ObjectOp getObjectOp(String tokenCode, String clientIP, StringHash parameters,
			MessageListener listener) {
		return getEquipmentOp(tokenCode, clientIP, parameters, listener);
	}

	/**
	 * A subclass can override this factory to return its own EquipmentOp subtype, and getObjectOp
	 * will pick it up without changes.
	 */
	protected EquipmentOp getEquipmentOp(String tokenCode, String clientIP, StringHash parameters,
			MessageListener listener) {
		return new EquipmentOp(tokenCode, clientIP, parameters, listener);
	}

	/**
	 * 支持对象为空
	 */
	@Override
	protected ObjectOp getSupportObjectOp(Host host, String objectName) {

		return null;

	}
}
