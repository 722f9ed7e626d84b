/*
 * Connects the generic object operation layer to AppConfig by naming the object type and turning
 * an info hash into an AppConfig instance. The three constructors only pass their arguments to the
 * base class, and this class grants no operation-level right of its own.
 */
package com.cybefen.system;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

/**
* Operations on AppConfig objects
*/
public class AppConfigOp extends ObjectOp {

    public AppConfigOp(Host host) {
        super(host);
    }

    public AppConfigOp(String tokenCode, String clientIp, MessageListener listener) {
        super(tokenCode,clientIp,listener);
    }

    public AppConfigOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
        super(tokenCode,clientIp,parameters,listener);
    }


    /**
     * Always 0, whatever the host or caller.
     */
    protected int _getRight() {
        int right = 0;
        return right;
    }

    public String getObjectName() {
        return AppConfig.OBJECT;
    }

    public ObjectStructure getStructure(StringHash info) {
        return getAppConfig(info);
    }

    /**
     * A null hash yields null instead of an empty object.
     */
    public AppConfig getAppConfig(StringHash info) { 
        AppConfig appConfig = null;
        if (info != null) {
            appConfig = new AppConfig(info);
        }
        return appConfig;
    }

}
