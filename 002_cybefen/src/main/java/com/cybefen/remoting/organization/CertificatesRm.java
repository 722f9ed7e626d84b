/*
 * Remote endpoint for certificate objects: each getObjectOp call yields a new CertificatesOp made
 * from the request's token, client IP, parameters and listener, and no support object is offered.
 */
package com.cybefen.remoting.organization;

import com.cybefen.organization.CertificatesOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public class CertificatesRm extends ObjectRm {

	protected ObjectOp getObjectOp(String tokenCode, String clientIp, StringHash parameters, MessageListener messageListener) {
		return getCertificatesOp(tokenCode, clientIp, parameters, messageListener);
	}

	/**
	 * Forwards all four arguments as they are. No parameter is validated or added before
	 * construction.
	 */
	protected CertificatesOp getCertificatesOp(String tokenCode, String clientIp, StringHash parameters, MessageListener messageListener) {
		return new CertificatesOp(tokenCode, clientIp, parameters, messageListener);
	}

	/**
	 * Null comes back for any host and object name.
	 */
	@Override
	protected ObjectOp getSupportObjectOp(Host host, String objectName) {
		//Nothing to support!
		return null;
	}
}
