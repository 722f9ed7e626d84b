/*
 * Supplies HostTaskOp instances to the remoting layer: getObjectOp forwards the token code, client
 * IP, parameters and listener to getHostTaskOp, which creates a new HostTaskOp for each request.
 */
package com.cybefen.remoting.task;

import com.cybefen.task.HostTaskOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public final class HostTaskRm extends ObjectRm {
    protected ObjectOp getObjectOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
        return getHostTaskOp(tokenCode, clientIp, parameters, listener);
    }
    
    protected HostTaskOp getHostTaskOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
        return new HostTaskOp(tokenCode, clientIp, parameters, listener);
    }

    /**
     * Always null, whatever host or object name is given, so no supporting operation exists here.
     */
    protected ObjectOp getSupportObjectOp(Host host, String objectName) {
        return null;
    }
}
