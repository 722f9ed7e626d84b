/*
 * Plugs group rights into the RightPermissionRm flow: the inherited getRightPermissionOp hook is
 * overridden to build an FtpGroupRightOp from the token, client IP, parameters and listener.
 */
package com.cybefen.remoting.ftpserver;

import com.cybefen.ftpserver.FtpGroupRightOp;
import com.cybefen.ftpserver.RightPermissionOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public class FtpGroupRightRm extends RightPermissionRm {
	public FtpGroupRightOp getGroupRightOp(String tokenCode,String clientIp,
			StringHash parameters, MessageListener listener ){	
		return new FtpGroupRightOp(tokenCode,clientIp,parameters,listener);
	}
	@Override
	public RightPermissionOp getRightPermissionOp(String tokenCode,String clientIp,
			StringHash paramsters, MessageListener listener ){	
		// Callers of the base hook get the group variant.
		return getGroupRightOp(tokenCode,clientIp,paramsters,listener);
	}
	/**
	 * No supporting op is given for any object name.
	 */
	protected ObjectOp getSupportObjectOp(Host host,String objectName){
		return null;
	}
}
