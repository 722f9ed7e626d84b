/*
 * Adapts TaskScriptOp to the remoting layer: each getObjectOp call delegates to getTaskScriptOp,
 * which constructs a new TaskScriptOp from the same token code, client IP, parameters and
 * listener.
 */
package com.cybefen.remoting.task;

import com.cybefen.task.TaskScriptOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public final class TaskScriptRm extends ObjectRm {
    protected ObjectOp getObjectOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
        return getTaskScriptOp(tokenCode, clientIp, parameters, listener);
    }
    
    protected TaskScriptOp getTaskScriptOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
        return new TaskScriptOp(tokenCode, clientIp, parameters, listener);
    }

    /**
     * Null for every host and object name; there is no supporting operation object.
     */
    protected ObjectOp getSupportObjectOp(Host host, String objectName) {
        return null;
    }
}
