/*
 * Links the remoting layer to HostSpecificationsOp: getObjectOp passes the caller's token code,
 * client IP, parameters and listener to getHostSpecificationsOp, which builds a new operation
 * object on every call.
 */
package com.cybefen.remoting.specifications;

import com.cybefen.specifications.HostSpecificationsOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public final class HostSpecificationsRm extends ObjectRm {
    protected ObjectOp getObjectOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
        return getHostSpecificationsOp(tokenCode, clientIp, parameters, listener);
    }
    
    protected HostSpecificationsOp getHostSpecificationsOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
        return new HostSpecificationsOp(tokenCode, clientIp, parameters, listener);
    }

    /**
     * No supporting operation object is offered: null comes back whatever host or object name is
     * passed.
     */
    protected ObjectOp getSupportObjectOp(Host host, String objectName) {
        return null;
    }
}
