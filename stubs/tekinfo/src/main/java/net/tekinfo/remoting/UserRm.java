package net.tekinfo.remoting;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.UserOp;
import net.tekinfo.util.StringHash;

/**
 * Stand-in for the TekInfo platform's remote calls on users (objectName=User).
 */
public class UserRm extends ObjectRm {

    protected ObjectOp getObjectOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
        return new UserOp(tokenCode, clientIp, parameters, listener);
    }

    protected ObjectOp getSupportObjectOp(Host host, String objectName) {
        return null;
    }
}
