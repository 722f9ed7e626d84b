/*
 * Connects HostWorkOp to the remoting layer: getObjectOp forwards the token code, client IP,
 * parameters and listener to getHostWorkOp, which creates a new HostWorkOp per call.
 */
package com.cybefen.remoting.work;

import com.cybefen.work.HostWorkOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public final class HostWorkRm extends ObjectRm {
    protected ObjectOp getObjectOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
        return getHostWorkOp(tokenCode, clientIp, parameters, listener);
    }
    
    protected HostWorkOp getHostWorkOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
        return new HostWorkOp(tokenCode, clientIp, parameters, listener);
    }

    /**
     * Yields null for any host and object name; there is no supporting operation object.
     */
    protected ObjectOp getSupportObjectOp(Host host, String objectName) {
        return null;
    }
}
