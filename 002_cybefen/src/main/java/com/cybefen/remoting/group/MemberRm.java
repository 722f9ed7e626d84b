/*
 * Supplies member operations through the group object base: getGroupObjectOp returns the new
 * MemberOp built by getMemberOp from the request, so the inherited getObjectOp yields a member op;
 * no support op is resolved for any name.
 */
package com.cybefen.remoting.group;

import com.cybefen.group.GroupObjectOp;
import com.cybefen.group.MemberOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public class MemberRm extends GroupObjectRm {

	public MemberRm() {
		super();
	}

	protected MemberOp getMemberOp(String tokenCode,String clientIp, StringHash parameters, MessageListener listener) {
		return new MemberOp(tokenCode,clientIp,parameters,listener);
	}
	
	@Override
	protected GroupObjectOp getGroupObjectOp(String tokenCode,String clientIp, StringHash parameters, MessageListener listener) {
		return getMemberOp(tokenCode,clientIp,parameters,listener);
	}

	@Override
	protected ObjectOp getSupportObjectOp(Host host, String objectName) {
		return null;
	}
}
