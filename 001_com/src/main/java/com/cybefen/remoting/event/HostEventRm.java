package com.cybefen.remoting.event;

import com.cybefen.event.HostEventOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

/**
 * Remote entry point for host event operations.
 */
public final class HostEventRm extends ObjectRm
{
 /**
  * @param tokenCode String
  * @param clientIp String
  * @param parameters StringHash
  * @param listener MessageListener
  * @return ObjectOp
  * @see   ObjectRm#getObjectOp
  */
    protected ObjectOp getObjectOp(String tokenCode,String clientIp,StringHash parameters,MessageListener listener)
    {
            // Each call builds a new op from the caller's token, client address and parameters, so
            // nothing is kept here between requests.
            return getHostEventOp(tokenCode, clientIp,parameters,listener);
    }

    protected HostEventOp getHostEventOp(String tokenCode,String clientIp,StringHash parameters,MessageListener listener)
    {
            return new HostEventOp(tokenCode, clientIp,parameters,listener);
    }

 /**
  * @param host Host
  * @param objectName String
  * @return ObjectOp
  */
   protected ObjectOp getSupportObjectOp(Host host,String objectName)
   {
        // Null for any object name: no other op supports this one.
        return null;
   }
}
