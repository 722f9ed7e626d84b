/*
 * Remoting endpoint for replies that, besides the inherited ObjectRm operations, records a user's
 * attitude toward a reply. setAttitude checks the token and client address and builds a ReplyOp
 * that reports into a new Result. It then selects the command (add by default), requires create
 * right and reports the outcome as a code with a localized message.
 */
package com.cybefen.remoting.subject;

import com.cybefen.subject.ReplyOp;

import net.tekinfo.object.Command;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectResult;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.remoting.Result;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.Right;
import net.tekinfo.util.StringHash;

public class ReplyRm extends ObjectRm {

	public ReplyRm() {
		super();
	}

	protected ObjectOp getObjectOp(final String tokenCode, final String clientIp,
			   final StringHash parameters, final MessageListener listener) {
		return getReplyOp(tokenCode, clientIp, parameters, listener);
	}

	protected ReplyOp getReplyOp(final String tokenCode, final String clientIp,
			   final StringHash parameters, final MessageListener listener) {
		return new ReplyOp(tokenCode, clientIp, parameters, listener);
	}

	protected ObjectOp getSupportObjectOp(final Host host, final String objectName) {
		return null;
	}

	/**
	 * The public entry always uses the add command; the parameters are not consulted for a command
	 * name.
	 */
	public Result setAttitude(String tokenCode, String clientIp, StringHash parameters) {
		return setAttitude(tokenCode, clientIp, parameters, "add");
	}

	protected Result setAttitude(String tokenCode, String clientIp, StringHash parameters, String commandName) {
		Result r = new Result();
		if (tokenCode == null || tokenCode.isEmpty() || clientIp == null || clientIp.isEmpty()) {
			r.setCode(419);
			r.appendln("419 - Parameters error!");
			return r;
		}
		ObjectOp op = getObjectOp(tokenCode, clientIp, parameters, r);
		if (op == null) {
			r.setCode(417);
			r.appendln("417 - Fatal Error!");
		}
		else {
			r = setAttitude(op, parameters, commandName);
		}
		return r;
	}

	/**
	 * op must be a ReplyOp, since it is cast in order to call setAttitude; a null op returns null.
	 */
	protected Result setAttitude(ObjectOp op, StringHash parameters, String commandName) {
		ObjectResult result = null;
		if (commandName == null) {
			commandName = "add";
		}
		if (op == null) {
			return null;
		}
		if (op.getListener() != null && op.getListener() instanceof ObjectResult) {
			result = (ObjectResult)op.getListener();
		}
		else {
			result = new ObjectResult();
			op.setListener(result);
		}
		// The object name is copied onto the result before any check, and the right before the
		// create check, so both are present even on a 403 reply.
		result.setObjectName(op.getObjectName());
		Command command = op.getCommand(commandName);
		if (command != null) {
			op.setCommand(command);
			int right = op.getRight();
			result.setRight(right);
			// Create right is required. setAttitude returning true gives 0 with message.set.ok,
			// and false gives 417 with message.set.failure; both messages follow the host's
			// foreground message.
			if (Right.IsCanCreate(right)) {
				boolean blnReturn = ((ReplyOp)op).setAttitude();
				if (blnReturn) {
					result.setCode(0);
				}
				else {
					result.setCode(417);
				}
				result.appendln(op.getHost().getForegroundMessage(true));
				if (blnReturn) {
					result.append(op.getLocaleManager().getObjectString(op.getObjectName(), "message.set.ok"));
				}
				else {
					result.append(op.getLocaleManager().getObjectString(op.getObjectName(), "message.set.failure"));
				}
			}
			else {
				result.setCode(403);
				result.appendln(op.getHost().getForegroundMessage(true));
				result.appendln(op.getLocaleManager().getString("message.NoRight"));
			}
		}
		else {
			// An unknown command name yields 500 without touching the reply.
			result.setCode(500);
			result.appendln(op.getHost().getForegroundMessage(true));
			result.append("500").append(" - ");
			result.append(op.getLocaleObjectString("message.error.commandNotFound"));
		}
		return result;
	}
	
}
