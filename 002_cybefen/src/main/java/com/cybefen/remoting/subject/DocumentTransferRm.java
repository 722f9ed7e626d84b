/*
 * Runs bulk blob operations for documents over remoting. Each public entry reads the command name
 * from the parameters and rejects a missing token or client address with 419. It then builds a
 * DocumentTransferOp that writes to a new Result, selects the command on the op and checks for
 * admin right. After that it runs the transfer or shard, records the command and turns the op's
 * success and failure counts into a status code and a localized report. transferBlob defaults to
 * the edit command and shardBlob to list; apart from that the two paths are the same.
 */
package com.cybefen.remoting.subject;

import com.cybefen.subject.DocumentTransferOp;

import net.tekinfo.object.Command;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectResult;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.remoting.Result;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.Right;
import net.tekinfo.util.StringHash;

public class DocumentTransferRm extends ObjectRm {

	public DocumentTransferRm() {
		super();
	}

	public ObjectOp getObjectOp(final String tokenCode, final String clientIp,
			   final StringHash parameters, final MessageListener listener) {
		return getDocumentTransferOp(tokenCode, clientIp, parameters, listener);
	}

	public DocumentTransferOp getDocumentTransferOp(final String tokenCode, final String clientIp,
			   final StringHash parameters, final MessageListener listener) {
		return new DocumentTransferOp(tokenCode, clientIp, parameters, listener);
	}

	protected ObjectOp getSupportObjectOp(final Host host, final String objectName) {
		return null;
	}

	/**
	 * A null parameter map gives a null command name, which the op-level overload later replaces
	 * with edit.
	 */
	public Result transferBlob(String tokenCode, String clientIp, StringHash parameters) {
		String commandName = null;
		if (parameters != null) {
			commandName = parameters.get("command");
		}
		return transferBlob(tokenCode, clientIp, parameters, commandName);
	}

	private Result transferBlob(String tokenCode, String clientIp, StringHash parameters, String commandName) {
		Result r = new Result();
		if (tokenCode == null || tokenCode.isEmpty() || clientIp == null || clientIp.isEmpty()) {
			r.setCode(419);
			r.appendln("419 - Parameters error!");
			return r;
		}
		// The Result r is passed as the op's listener. If the op is null or of another type, code
		// 417 and a fatal-error line are put on r and r is returned.
		ObjectOp op = getObjectOp(tokenCode, clientIp, parameters, r);
		if (op == null || !(op instanceof DocumentTransferOp)) {
			r.setCode(417);
			r.appendln("417 - Fatal Error!");
		} else {
			r = transferBlob((DocumentTransferOp)op, parameters, commandName);
		}
		return r;
	}

	/**
	 * Sets the command on the op before reading its right and running the transfer, and records
	 * the command once the transfer has returned, whatever its counts.
	 */
	private Result transferBlob(DocumentTransferOp op, StringHash parameters, String commandName) {
		if (op == null) {
			return null;
		}
		Result result = null;
		// An ObjectResult already attached as listener is reused; any other listener is replaced
		// by a new Result, so later op messages go to the returned object.
		if (op.getListener() != null && op.getListener() instanceof ObjectResult) {
			result = (ObjectResult)op.getListener();
		}
		else {
			result = new Result();
			op.setListener(result);
		}
		if (commandName == null) {
			commandName = "edit";
		}
		Command command = op.getCommand(commandName);
		if (command != null) {
			op.setCommand(command);
			int right = op.getRight();
			if (Right.IsCanAdmin(right)) {
				int[] results = op.transferBlob();
				op.recordCommand();
				int rightNumber = 0;
				int wrongNumber = 0;
				// results[0] is reported under the success label and results[1] under the failure
				// label. A null or shorter array leaves both at zero, which reports code 0.
				// Example: {5, 0} gives code 0 with counts 5 and 0, while {3, 2} gives 417 with
				// counts 3 and 2.
				if (results != null && results.length >= 2) {
					rightNumber = results[0];
					wrongNumber = results[1];
				}
				if (wrongNumber == 0) {
					result.setCode(0);
				}
				else {
					result.setCode(417);
				}
				if (op.getHost() != null) {
					result.appendln(op.getHost().getForegroundMessage(true));
				}
				result.append(op.getLocaleObjectString("message.transfer.success"));
				result.appendln(new StringBuilder().append(rightNumber).toString());
				result.append(op.getLocaleObjectString("message.transfer.failure"));
				result.appendln(new StringBuilder().append(wrongNumber).toString());
			}
			else {
				// Without admin right nothing is transferred or recorded, and the reply is 403
				// with the localized no-right text.
				result.setCode(403);
				if (op.getHost() != null) {
					result.appendln(op.getHost().getForegroundMessage(true));
				}
				result.appendln(op.getLocaleString("message.NoRight"));
			}
        }
		else {
			// An unknown command name yields 500, and the op is never run.
			result.setCode(500);
			if (op.getHost() != null) {
				result.appendln(op.getHost().getForegroundMessage(true));
			}
			result.append("500").append(" - ");
			result.append(op.getLocaleObjectString("message.error.commandNotFound"));
		}
		// A code of -1 at this point is mapped to 417 with the generic execution-error text, so
		// this method never returns -1.
		if (result.getCode() == -1) {
			result.setCode(417);
			if (op.getHost() != null) {
				result.appendln(op.getHost().getForegroundMessage(true));
			}
			result.append(op.getLocaleObjectString("message.resultMessage.error.execute"));
		}
		return result;
	}

	/**
	 * Follows the same flow as transferBlob but runs shardBlob on the op, and the command defaults
	 * to list instead of edit.
	 */
	public Result shardBlob(String tokenCode, String clientIp, StringHash parameters) {
		String commandName = null;
		if (parameters != null) {
			commandName = parameters.get("command");
		}
		return shardBlob(tokenCode, clientIp, parameters, commandName);
	}

	private Result shardBlob(String tokenCode, String clientIp, StringHash parameters, String commandName) {
		Result r = new Result();
		if (tokenCode == null || tokenCode.isEmpty() || clientIp == null || clientIp.isEmpty()) {
			r.setCode(419);
			r.appendln("419 - Parameters error!");
			return r;
		}
		ObjectOp op = getObjectOp(tokenCode, clientIp, parameters, r);
		if (op == null || !(op instanceof DocumentTransferOp)) {
			r.setCode(417);
			r.appendln("417 - Fatal Error!");
		} else {
			r = shardBlob((DocumentTransferOp)op, parameters, commandName);
		}
		return r;
	}

	private Result shardBlob(DocumentTransferOp op, StringHash parameters, String commandName) {
		if (op == null) {
			return null;
		}
		Result result = null;
		if (op.getListener() != null && op.getListener() instanceof ObjectResult) {
			result = (ObjectResult)op.getListener();
		}
		else {
			result = new Result();
			op.setListener(result);
		}
		if (commandName == null) {
			commandName = "list";
		}
		Command command = op.getCommand(commandName);
		if (command != null) {
			op.setCommand(command);
			int right = op.getRight();
			if (Right.IsCanAdmin(right)) {
				// The shard counts are reported with the same transfer labels and rules: any
				// nonzero failure count gives 417.
				int[] results = op.shardBlob();
				op.recordCommand();
				int rightNumber = 0;
				int wrongNumber = 0;
				if (results != null && results.length >= 2) {
					rightNumber = results[0];
					wrongNumber = results[1];
				}
				if (wrongNumber == 0) {
					result.setCode(0);
				}
				else {
					result.setCode(417);
				}
				if (op.getHost() != null) {
					result.appendln(op.getHost().getForegroundMessage(true));
				}
				result.append(op.getLocaleObjectString("message.transfer.success"));
				result.appendln(new StringBuilder().append(rightNumber).toString());
				result.append(op.getLocaleObjectString("message.transfer.failure"));
				result.appendln(new StringBuilder().append(wrongNumber).toString());
			}
			else {
				result.setCode(403);
				if (op.getHost() != null) {
					result.appendln(op.getHost().getForegroundMessage(true));
				}
				result.appendln(op.getLocaleString("message.NoRight"));
			}
        }
		else {
			result.setCode(500);
			if (op.getHost() != null) {
				result.appendln(op.getHost().getForegroundMessage(true));
			}
			result.append("500").append(" - ");
			result.append(op.getLocaleObjectString("message.error.commandNotFound"));
		}
		if (result.getCode() == -1) {
			result.setCode(417);
			if (op.getHost() != null) {
				result.appendln(op.getHost().getForegroundMessage(true));
			}
			result.append(op.getLocaleObjectString("message.resultMessage.error.execute"));
		}
		return result;
	}

}
