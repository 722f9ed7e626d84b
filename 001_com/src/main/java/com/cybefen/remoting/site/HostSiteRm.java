package com.cybefen.remoting.site;

import com.cybefen.site.HostSiteOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

/**
 * Remote entry point for host site operations.
 */
public final class HostSiteRm extends ObjectRm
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
            // Each call creates a new op from the caller's token, client address, parameters and
            // listener; nothing is kept between requests.
            return getHostSiteOp(tokenCode, clientIp,parameters,listener);
    }

    protected HostSiteOp getHostSiteOp(String tokenCode,String clientIp,StringHash parameters,MessageListener listener)
    {
            return new HostSiteOp(tokenCode, clientIp,parameters,listener);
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
