/*
 * Serves TaskSiteOp through the remoting layer: getObjectOp passes its four arguments unchanged to
 * getTaskSiteOp, which returns a new TaskSiteOp for each call.
 */
package com.cybefen.remoting.task;

import com.cybefen.task.TaskSiteOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public final class TaskSiteRm extends ObjectRm {
    protected ObjectOp getObjectOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
        return getTaskSiteOp(tokenCode, clientIp, parameters, listener);
    }
    
    protected TaskSiteOp getTaskSiteOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
        return new TaskSiteOp(tokenCode, clientIp, parameters, listener);
    }

    /**
     * Returns null regardless of host or object name, so no supporting operation object is
     * provided.
     */
    protected ObjectOp getSupportObjectOp(Host host, String objectName) {
        return null;
    }
}
