/*
 * Remoting entry for application configuration. The ObjectRm hook getObjectOp passes each call's
 * token code, client IP, parameters and listener to getAppConfigOp, which builds a new
 * AppConfigOp. The deprecated support hook returns null for any host or name.
 */
package com.cybefen.remoting.system;

import com.cybefen.system.AppConfigOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public class AppConfigRm extends ObjectRm {
    protected ObjectOp getObjectOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
        return getAppConfigOp(tokenCode, clientIp, parameters, listener);
    }

    protected AppConfigOp getAppConfigOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
        return new AppConfigOp(tokenCode, clientIp, parameters, listener);
    }

    @Deprecated
    protected ObjectOp getSupportObjectOp(Host host, String objectName) {
        return null;
    }
}
