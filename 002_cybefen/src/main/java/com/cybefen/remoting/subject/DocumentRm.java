/*
 * Remoting endpoint for documents. The inherited ObjectRm operations get a new DocumentOp on each
 * call, and blob transfer is handed on to a fresh DocumentTransferRm, which runs its own checks
 * and command lookup on the same token, address and parameters.
 */
package com.cybefen.remoting.subject;

import com.cybefen.subject.DocumentOp;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.remoting.Result;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public class DocumentRm extends ObjectRm {

	public DocumentRm() {
		super();
	}

	public ObjectOp getObjectOp(final String tokenCode, final String clientIp,
			   final StringHash parameters, final MessageListener listener) {
		return getDocumentOp(tokenCode, clientIp, parameters, listener);
	}

	public DocumentOp getDocumentOp(final String tokenCode, final String clientIp,
			   final StringHash parameters, final MessageListener listener) {
		return new DocumentOp(tokenCode, clientIp, parameters, listener);
	}

	protected ObjectOp getSupportObjectOp(final Host host, final String objectName) {
		return null;
	}

	/**
	 * Reads the command name from the parameters when they are present; a null parameter map
	 * leaves it null.
	 */
	public Result transferBlob(String tokenCode, String clientIp, StringHash parameters) {
		String commandName = null;
		if (parameters != null) {
			commandName = parameters.get("command");
		}
		return transferBlob(tokenCode, clientIp, parameters, commandName);
	}

	/**
	 * The command name is not forwarded: DocumentTransferRm reads the command from the parameters
	 * again and falls back to edit.
	 */
	private Result transferBlob(String tokenCode, String clientIp, StringHash parameters, String commandName) {
		DocumentTransferRm rm = new DocumentTransferRm();
		return rm.transferBlob(tokenCode, clientIp, parameters);
	}

}
