/*
 * Binds GroupOp to a Host, or to a token code, client IP, parameters and listener, and adds no
 * behavior of its own.
 */
package com.cybefen.hostgroup;

import com.cybefen.group.GroupOp;

import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public final class HostGroupOp extends GroupOp{
	public HostGroupOp(Host host){
		super(host);
	}
	
	public HostGroupOp(String tokenCode, String clientIP, StringHash parameter, MessageListener mListener){
        super(tokenCode,clientIP,parameter,mListener);
	}
}
