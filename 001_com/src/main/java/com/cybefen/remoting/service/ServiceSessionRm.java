package com.cybefen.remoting.service;

import com.cybefen.service.ServiceSessionOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

/**
 * Remote entry point for service session operations.
 */
public final class ServiceSessionRm extends ObjectRm
{
 /**
  * Gets the specifed ObjectOp
  *
  * @param tokenCode String
  * @param clientIp String
  * @param parameters StringHash
  * @param listener MessageListener
  * @return ObjectOp
  * @see   ObjectRm#getObjectOp
  */
    protected ObjectOp getObjectOp(String tokenCode,String clientIp,StringHash parameters,MessageListener listener)
    {
            // Each call creates a fresh op bound to the caller's token, client address and
            // parameters; this class keeps no state between requests.
            return getServiceSessionOp(tokenCode, clientIp,parameters,listener);
    }

    protected ServiceSessionOp getServiceSessionOp(String tokenCode,String clientIp,StringHash parameters,MessageListener listener)
    {
            return new ServiceSessionOp(tokenCode, clientIp,parameters,listener);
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
        // Null for every object name: no other op supports this one.
        return null;
   }
}
