/*
 * Remoting endpoint for subjects, built on the group-object base. It supplies a SubjectOp as the
 * group op, serves DocumentOp and ReplyOp as support objects, and adds two calls. shareToGroup
 * needs write right under the read command and asks the op to share the subject. auditInfo needs
 * admin right under the audit command, filters the parameters through the op and applies them.
 * Both check the token and client address first, report through the op's listener and end with a
 * status code plus localized text.
 */
package com.cybefen.remoting.subject;

import com.cybefen.group.GroupObjectOp;
import com.cybefen.remoting.group.GroupObjectRm;
import com.cybefen.subject.DocumentOp;
import com.cybefen.subject.ReplyOp;
import com.cybefen.subject.SubjectOp;

import net.tekinfo.object.Command;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectResult;
import net.tekinfo.remoting.Result;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.Right;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public class SubjectRm extends GroupObjectRm {
	
	public static final String COMMAND_AUDIT = "audit";

	public SubjectRm() {
		super();
	}

	@Override
	protected GroupObjectOp getGroupObjectOp(final String tokenCode, final String clientIp,
			   final StringHash parameters, final MessageListener listener) {
		return getSubjectOp(tokenCode, clientIp, parameters, listener);
	}

	protected SubjectOp getSubjectOp(final String tokenCode, final String clientIp,
			   final StringHash parameters, final MessageListener listener) {
		return new SubjectOp(tokenCode, clientIp, parameters, listener);
	}

	/**
	 * Maps the exact names Document and Reply to ops bound to the given host; any other name, or a
	 * null host or name, returns null.
	 */
	protected ObjectOp getSupportObjectOp(final Host host, final String objectName) {
		ObjectOp op = null;
		if (host != null && objectName != null) {
			if (objectName.equals("Document")) {
				op = new DocumentOp(host);
			}
			else if (objectName.equals("Reply")) {
				op = new ReplyOp(host);
			}
		}
		return op;
	}

	public Result shareToGroup(String tokenCode, String clientIp, StringHash parameters) {
		Result r = new Result();
		if (tokenCode == null || tokenCode.isEmpty() || clientIp == null || clientIp.isEmpty()) {
			r.setCode(419);
			r.appendln("419 - Parameters error!");
			return r;
		}
		// r is handed to the op as its listener; when the op still holds r, the private overload
		// reuses it as the returned result.
		SubjectOp op = getSubjectOp(tokenCode, clientIp, parameters, r);
		if (op == null) {
			r.setCode(417);
			r.appendln("417 - Fatal Error!");
		}
		else {
			r = shareToGroup(op, parameters);
		}
		return r;
	}

	private Result shareToGroup(SubjectOp op, StringHash parameters) {
		Result result = null;
		if (op == null) {
			return null;
		}
		if (op.getListener() != null && op.getListener() instanceof Result) {
			result = (Result)op.getListener();
		}
		else {
			result = new Result();
			op.setListener(result);
		}
		// Sharing is checked under the read command but needs write right, which is taken from
		// getIdRight rather than getRight.
		Command command = op.getCommand("read");
		if (command != null) {
			op.setCommand(command);
			int right = op.getIdRight();
			if (Right.IsCanWrite(right)) {
				boolean blnReturn = op.shareToGroup();
				if (blnReturn) {
					result.setCode(0);
					if (op.getHost() != null) {
						result.appendln(op.getHost().getForegroundMessage(true));
					}
					result.append(op.getLocaleObjectString("message.share.ok"));
				}
				else {
					result.setCode(417);
					if (op.getHost() != null) {
						result.appendln(op.getHost().getForegroundMessage(true));
					}
					result.append(op.getLocaleObjectString("message.resultMessage.error.execute"));
				}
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
		// A code of -1 here is turned into 417 with the generic execution-error text.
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
	 * Converts the key and value arrays into a StringHash with DataUtility.ArrayToInfo and then
	 * continues as the map form.
	 */
	public ObjectResult auditInfo(String tokenCode, String clientIp, String[] keys, String[] values) {
		return auditInfo(tokenCode, clientIp, DataUtility.ArrayToInfo(keys, values));
	}

	public ObjectResult auditInfo(String tokenCode, String clientIp, StringHash parameters) {
		String commandName = null;
		if (parameters != null) {
			commandName = parameters.get("command");
		}
		// A missing command parameter and an empty one both fall back to audit; for example,
		// command= gives audit, while command=publish keeps publish.
		if (commandName == null || commandName.isEmpty()) {
			commandName = COMMAND_AUDIT;
		}
		return auditInfo(tokenCode, clientIp, parameters, commandName);
	}

	protected ObjectResult auditInfo(String tokenCode, String clientIp, StringHash parameters, String commandName) {
		ObjectResult result = new ObjectResult();
		if (tokenCode == null || tokenCode.isEmpty() || clientIp == null || clientIp.isEmpty()) {
			result.setCode(419);
			result.appendln("419 - Parameters error!");
			return result;
		}
		// getObjectOp is inherited. If it returns something other than a SubjectOp, the op-level
		// overload returns null, and so does this method.
		ObjectOp sop = getObjectOp(tokenCode, clientIp, parameters, result);
		if (sop == null) {
			result.setCode(417);
			result.appendln("417 - Fatal Error!");
		} 
		else {
			result = auditInfo(sop, parameters, commandName);
		}
		return result;
	}

	/**
	 * A null sop or one that is not a SubjectOp yields null, not an error result. A missing
	 * parameter map is replaced by an empty StringHash before filtering.
	 */
	protected ObjectResult auditInfo(final ObjectOp sop, StringHash parameters, String commandName) {
		ObjectResult result = null;
		if (commandName == null) {
			commandName = COMMAND_AUDIT;
		}
		SubjectOp op = null;
		if (sop != null && sop instanceof SubjectOp) {
			op = (SubjectOp)sop;
			if (op.getListener() != null && op.getListener() instanceof ObjectResult) {
				result = (ObjectResult)op.getListener();
			}
			else {
				result = new ObjectResult();
				op.setListener(result);
			}
			if (parameters == null) {
				parameters = new StringHash();
			}
			result.setObjectName(op.getObjectName());
			Command command = op.getCommand(commandName);
			if (command != null) {
				op.setCommand(command);
				int right = op.getIdRight();
				result.setRight(right);
				if (Right.IsCanAdmin(right)) {
					boolean blnReturn = false;
					// Only the info returned by getValidInfo reaches auditInfo, and recordCommand
					// runs only when the audit succeeded.
					StringHash editInfo = op.getValidInfo(parameters);
					blnReturn = op.auditInfo(editInfo);
					if (blnReturn) {
						op.recordCommand();
					}
					if (op.getHost() != null) {
						result.appendln(op.getHost().getForegroundMessage(true));
					}
					if (blnReturn) {
						result.setCode(0);
						result.append(op.getLocaleObjectString("message.edit.ok"));
					}
					else {
						result.setCode(417);
						result.append(op.getLocaleObjectString("message.edit.failure"));
					}
					// The object id is appended after the ok or failure text; for example, the
					// edit-ok text followed by " - 42".
					result.appendln(new StringBuilder(" - ").append(op.getObjectId()).toString());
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
				result.appendln(op.getHost().getForegroundMessage(true));
				result.append("500").append(" - ");
				result.append(op.getLocaleObjectString("message.error.commandNotFound"));
			}
		}
		return result;
	}

}
