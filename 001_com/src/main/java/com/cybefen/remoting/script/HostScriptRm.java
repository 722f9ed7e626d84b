/*
 * Remoting entry for host scripts. getObjectOp builds a new HostScriptOp from each call's token
 * code, client IP, parameters and listener, and no supporting ObjectOp is offered for any object
 * name.
 */
package com.cybefen.remoting.script;

import com.cybefen.script.HostScriptOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public final class HostScriptRm extends ObjectRm
{

    protected ObjectOp getObjectOp(String tokenCode,String clientIp,StringHash parameters,MessageListener listener)
    {
            return getHostScriptOp(tokenCode, clientIp,parameters,listener);
    }

    protected HostScriptOp getHostScriptOp(String tokenCode,String clientIp,StringHash parameters,MessageListener listener)
    {
            return new HostScriptOp(tokenCode, clientIp,parameters,listener);
    }

 /**
  * Gets the ObjetOp that can support this ObjectOp
  *
  * @param host Host
  * @param objectName String
  * @return ObjectOp
  */
   protected ObjectOp getSupportObjectOp(Host host,String objectName)
   {
        // Returns null for every object name, so no other operation is offered in support of this
        // one.
        return null;
   }
}
