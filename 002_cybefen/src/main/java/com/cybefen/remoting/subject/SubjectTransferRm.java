/*
 * Runs a subject-date transfer for a remote caller by building a SubjectTransferOp and reporting
 * its outcome in a Result. The public transferSubjectDate reads the command from the parameters,
 * rejects a missing token code or client IP with code 419, and then gets the op through
 * getObjectOp. The inner overload resolves the command, checks the caller's right and runs the
 * transfer, then turns the success and failure counts into a code and localized message lines.
 */
package com.cybefen.remoting.subject;

import com.cybefen.subject.SubjectTransferOp;

import net.tekinfo.object.Command;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectResult;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.remoting.Result;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.Right;
import net.tekinfo.util.StringHash;

public class SubjectTransferRm extends ObjectRm {
    /**
     * Routes the generic ObjectRm hook through getSubjectTransferOp, so a subclass that overrides
     * that one method changes the op used by both paths.
     */
    public ObjectOp getObjectOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
        return getSubjectTransferOp(tokenCode, clientIp, parameters, listener);
    }
    public SubjectTransferOp getSubjectTransferOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
        return new SubjectTransferOp(tokenCode, clientIp, parameters, listener);
    }
    protected ObjectOp getSupportObjectOp(Host host, String objectName) {
        return null;
    }
    
    public Result transferSubjectDate(String tokenCode, String clientIp, StringHash parameters) {
        String commandName = null;
        if (parameters != null)
            commandName = parameters.get("command");
        return transferSubjectDate(tokenCode, clientIp, parameters, commandName);
    }
    private Result transferSubjectDate(String tokenCode, String clientIp, StringHash parameters, String commandName) {
        Result result = new Result();
        if (tokenCode == null || tokenCode.isEmpty() || clientIp == null || clientIp.isEmpty()) {
            result.setCode(419);
            result.appendln("419 - Parameters error!");
            return result;
        }
        
        // The fresh Result is passed in as the op's listener, but the inner overload's Result
        // replaces it below. Anything written to it reaches the caller only when it is also the
        // op's listener and an ObjectResult.
        ObjectOp op = getObjectOp(tokenCode, clientIp, parameters, result);
        // A null op, or an op of any other ObjectOp type, ends with code 417.
        if (op != null && op instanceof SubjectTransferOp) {
            result = transferSubjectDate((SubjectTransferOp) op, parameters, commandName);
        } else {
            result.setCode(417);
            result.appendln("417 - Fatal Error!");
        }
        
        return result;
    }
    private Result transferSubjectDate(SubjectTransferOp op, StringHash parameters, String commandName) {
        if (op == null)
            return null;

        Result result = null;
        // Reuses the op's listener as the result when it is an ObjectResult; otherwise a new
        // Result is attached, so later messages from the op land in the returned object.
        if (op.getListener() == null || !(op.getListener() instanceof ObjectResult)) {
            result = new Result();
            op.setListener(result);
        } else
            result = (ObjectResult) op.getListener();

        // A request without a command name runs the op's "edit" command. An unknown name gives
        // code 500 with the host's foreground message and a localized not-found text.
        if (commandName == null)
            commandName = "edit";
        Command command = op.getCommand(commandName);
        if (command == null) {
            result.setCode(500);
            if (op.getHost() != null)
                result.appendln(op.getHost().getForegroundMessage(true));
            result.append("500").append(" - ").append(op.getLocaleObjectString("message.error.commandNotFound"));
        } else {
            op.setCommand(command);
            int right = op.getRight();
            // Only administrators may run the transfer
            if (Right.IsCanAdmin(right)) {
                // The transfer returns its counts as [success, failure], and the command is
                // recorded whether or not any entries failed.
                int[] count = op.transferSubjectDate();
                op.recordCommand();
                int success = 0;
                int failure = 0;
                // A null or shorter array counts as 0 and 0, which reports code 0. Example: {12,
                // 3} gives success 12 and failure 3, so the code is 417 and both counts follow
                // their localized labels.
                if (count != null && count.length >= 2) {
                    success = count[0];
                    failure = count[1];
                }
                
                if (failure == 0)
                    result.setCode(0);
                else
                    result.setCode(417);
                if (op.getHost() != null)
                    result.appendln(op.getHost().getForegroundMessage(true));
                result.append(op.getLocaleObjectString("message.transfer.success"));
                result.appendln(success + "");
                result.append(op.getLocaleObjectString("message.transfer.failure"));
                result.appendln(failure + "");
            } else {
                result.setCode(403);
                if (op.getHost() != null)
                    result.appendln(op.getHost().getForegroundMessage(true));
                result.appendln(op.getLocaleString("message.NoRight"));
            }
        }
        // A code still at -1 after the branches is reported as 417 with the localized
        // execution-error text.
        if (result.getCode() == -1) {
            result.setCode(417);
            if (op.getHost() != null)
                result.appendln(op.getHost().getForegroundMessage(true));
            result.append(op.getLocaleObjectString("message.resultMessage.error.execute"));
        }
        
        return result;
    }
}
