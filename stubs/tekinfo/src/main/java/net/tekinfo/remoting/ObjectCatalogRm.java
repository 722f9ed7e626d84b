package net.tekinfo.remoting;

import net.tekinfo.classification.ObjectCatalogOp;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

/**
 * Stand-in for the TekInfo platform's remote calls on catalogues (objectName=ObjectCatalog).
 */
public class ObjectCatalogRm extends ObjectRm {

    protected ObjectOp getObjectOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
        return new ObjectCatalogOp(tokenCode, clientIp, parameters, listener);
    }

    protected ObjectOp getSupportObjectOp(Host host, String objectName) {
        return null;
    }
}
