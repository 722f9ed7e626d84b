/*
 * Remoting endpoint for subject tags. getAllTypes lists the distinct tag types in order through
 * the inherited list call. editType and removeType each check the token and client address, build
 * a SubjectTagOp that reports into a new Result and select the edit command. Editing then needs
 * write right and removing needs delete right before the op is called.
 */
package com.cybefen.remoting.subject;

import com.cybefen.subject.SubjectTagOp;

import net.tekinfo.database.Condition;
import net.tekinfo.object.Command;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectResult;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.remoting.Result;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.Right;
import net.tekinfo.util.StringHash;

public class SubjectTagRm extends ObjectRm {

	public SubjectTagRm() {
		super();
	}

	protected ObjectOp getObjectOp(final String tokenCode, final String clientIp,
			   final StringHash parameters, final MessageListener listener) {
		return getSubjectTagOp(tokenCode, clientIp, parameters, listener);
	}

	protected ObjectOp getSupportObjectOp(final Host host, final String objectName) {
		return null;
	}

	protected SubjectTagOp getSubjectTagOp(final String tokenCode, final String clientIp,
			   final StringHash parameters, final MessageListener listener) {
		return new SubjectTagOp(tokenCode, clientIp, parameters, listener);
	}

	/**
	 * Builds a condition selecting DISTINCT tag_type ordered by tag_type, so each type appears
	 * once in ascending order; the inherited getList runs it under the list command.
	 */
	public ObjectResult getAllTypes(String tokenCode, String clientIp, StringHash parameters) {
		Condition condition = new Condition();
		StringBuilder select = new StringBuilder();
		select.append("DISTINCT ").append("tag_type");
		condition.setSelect(select.toString());
		condition.setOrder("tag_type");
		return getList(tokenCode, clientIp, parameters, condition, "list");
	}
	
	public Result editType(String tokenCode, String clientIp, StringHash parameters) {
		Result r = new Result();
		if (tokenCode == null || tokenCode.isEmpty() || clientIp == null || clientIp.isEmpty()) {
			r.setCode(419);
			r.appendln("419 - Parameters error!");
			return r;
		}
		SubjectTagOp op = getSubjectTagOp(tokenCode, clientIp, parameters, r);
		if (op == null) {
			r.setCode(417);
			r.appendln("417 - Fatal Error!");
		}
		else {
			// The command name is fixed to edit; the parameters cannot choose another.
			Command command = op.getCommand("edit");
			if (command != null) {
				op.setCommand(command);
				int right = op.getRight();
				if (Right.IsCanWrite(right)) {
					// The host's foreground message is written before the outcome. true gives 0
					// with message.edit.ok, and false gives 417 with message.edit.failure.
					boolean blnReturn = op.editType();
					if (op.getHost() != null) {
						r.appendln(op.getHost().getForegroundMessage(true));
					}
					if (blnReturn) {
						r.setCode(0);
						r.append(op.getLocaleObjectString("message.edit.ok"));
					}
					else {
						r.setCode(417);
						r.append(op.getLocaleObjectString("message.edit.failure"));
					}
				}
				else {
					// Lacking write right gives 403 and the localized no-right text, and editType
					// is never called.
					r.setCode(403);
					if (op.getHost() != null) {
						r.appendln(op.getHost().getForegroundMessage(true));
					}
					r.appendln(op.getLocaleString("message.NoRight"));
				}
			}
			else {
				// An unknown edit command yields 500, and nothing is changed.
				r.setCode(500);
				r.appendln(op.getHost().getForegroundMessage(true));
				r.append("500").append(" - ");
				r.append(op.getLocaleObjectString("message.error.commandNotFound"));
			}
		}
		return r;
	}
	
	public Result removeType(String tokenCode, String clientIp, StringHash parameters) {
		Result r = new Result();
		if (tokenCode == null || tokenCode.isEmpty() || clientIp == null || clientIp.isEmpty()) {
			r.setCode(419);
			r.appendln("419 - Parameters error!");
			return r;
		}
		SubjectTagOp op = getSubjectTagOp(tokenCode, clientIp, parameters, r);
		if (op == null) {
			r.setCode(417);
			r.appendln("417 - Fatal Error!");
		}
		else {
			// Removal is also selected under the edit command, but the check below requires delete
			// right instead of write right.
			Command command = op.getCommand("edit");
			if (command != null) {
				op.setCommand(command);
				int right = op.getRight();
				if (Right.IsCanDelete(right)) {
					// Success and failure reuse the edit ok and failure messages, with codes 0 and
					// 417.
					boolean blnReturn = op.removeType();
					if (op.getHost() != null) {
						r.appendln(op.getHost().getForegroundMessage(true));
					}
					if (blnReturn) {
						r.setCode(0);
						r.append(op.getLocaleObjectString("message.edit.ok"));
					}
					else {
						r.setCode(417);
						r.append(op.getLocaleObjectString("message.edit.failure"));
					}
				}
				else {
					r.setCode(403);
					if (op.getHost() != null) {
						r.appendln(op.getHost().getForegroundMessage(true));
					}
					r.appendln(op.getLocaleString("message.NoRight"));
				}
			}
			else {
				r.setCode(500);
				r.appendln(op.getHost().getForegroundMessage(true));
				r.append("500").append(" - ");
				r.append(op.getLocaleObjectString("message.error.commandNotFound"));
			}
		}
		return r;
	}

}
