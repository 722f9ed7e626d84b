/*
 * Supplies FtpUserRightOp as the right-permission operation, so the inherited RightPermissionRm
 * request handling works on FTP user rights.
 */
package com.cybefen.remoting.ftpserver;

import com.cybefen.ftpserver.FtpUserRightOp;
import com.cybefen.ftpserver.RightPermissionOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public class FtpUserRightRm extends RightPermissionRm {

    public FtpUserRightOp getUserRightOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
        return new FtpUserRightOp(tokenCode, clientIp, parameters, listener);
    }

    @Override
    public RightPermissionOp getRightPermissionOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
        // Every base-class request for a permission op is sent to getUserRightOp, which builds a
        // new op on each call.
        return getUserRightOp(tokenCode, clientIp, parameters, listener);

    }

    @SuppressWarnings("rawtypes")
    protected ObjectOp getSupportObjectOp(Host host, String objectName) {
        // Returns null, so no supporting object op is offered.
        return null;
    }
}
