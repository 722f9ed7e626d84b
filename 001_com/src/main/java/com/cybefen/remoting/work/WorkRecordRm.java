/*
 * Provides WorkRecordOp to the remoting layer: each getObjectOp call goes through getWorkRecordOp,
 * which builds a new WorkRecordOp from the caller's token code, client IP, parameters and
 * listener.
 */
package com.cybefen.remoting.work;

import com.cybefen.work.WorkRecordOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public final class WorkRecordRm extends ObjectRm {
    protected ObjectOp getObjectOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
        return getWorkRecordOp(tokenCode, clientIp, parameters, listener);
    }
    
    protected WorkRecordOp getWorkRecordOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
        return new WorkRecordOp(tokenCode, clientIp, parameters, listener);
    }

    /**
     * No supporting operation object is offered; the result is null for every host and object
     * name.
     */
    protected ObjectOp getSupportObjectOp(Host host, String objectName) {
        return null;
    }
}
