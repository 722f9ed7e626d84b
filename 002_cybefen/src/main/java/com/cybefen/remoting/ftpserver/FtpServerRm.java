/*
 * Serves FTP file operations to remote callers: each entry point builds an FtpServerOp from a
 * token, client IP and parameter map, runs one operation, and reports the outcome as a Result or
 * ObjectResult. Status codes are 0 for success, 403 when rights are missing, 417 for failure, 419
 * for bad or missing parameters and 500 when a command or object cannot be found. Most operations
 * select a Command on the op, test the rights the op reports with Right, and only then do the
 * work. The helpers reuse the op's listener as the returned result when it already is one, so
 * messages the op appends while working end up in the object the caller receives.
 */
package com.cybefen.remoting.ftpserver;

import com.cybefen.ftpserver.FtpServerOp;
import com.cybefen.group.Group;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;

import net.tekinfo.database.Condition;
import net.tekinfo.object.Command;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.remoting.Field;
import net.tekinfo.remoting.ObjectResult;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.remoting.Record;
import net.tekinfo.remoting.Result;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.Right;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

import org.apache.commons.fileupload.FileItem;

/**
 * Overrides the list, read, remove and edit hooks of ObjectRm with FTP-specific behaviour and adds
 * upload, send, compress and home-directory entry points.
 */
public class FtpServerRm extends ObjectRm {

    @SuppressWarnings("rawtypes")
    public ObjectOp getObjectOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
        // Routes the base class's generic op lookup here, so the inherited request handling also
        // works on an FtpServerOp.
        return getFtpServerOp(tokenCode, clientIp, parameters, listener);
    }

    public FtpServerOp getFtpServerOp(String tokenCode, String clientIp, StringHash parameters,
            MessageListener listener) {
        // A new op is built on every call; nothing is cached between requests.
        return new FtpServerOp(tokenCode, clientIp, parameters, listener);
    }

    public Result getRootPath(String tokenCode, String clientIp, StringHash parameters) {
        Result result = new Result();
        // Passing result as the listener lets messages from getListRoot collect in the object
        // returned.
        FtpServerOp op = getFtpServerOp(tokenCode, clientIp, parameters, result);
        String dir = null;
        if (op != null) {
            dir = op.getListRoot(result);
            // Code 0 is set whatever getListRoot returned, including null.
            result.setValue(dir);
            result.setCode(0);
        }
        else {
            result.setCode(417);
            result.appendln("417 - error");
        }

        return result;
    }

    @SuppressWarnings("rawtypes")
    protected ObjectResult getList(ObjectOp op, StringHash parameters, Condition appendCondition, String commandName) {
        ObjectResult result = null;
        if (op == null) return null;
        // Reusing an existing ObjectResult listener keeps messages the op appended earlier;
        // otherwise a new result is installed as the listener so later op messages reach it.
        if (op.getListener() != null && op.getListener() instanceof ObjectResult) {
            result = (ObjectResult) op.getListener();
        }
        else {
            result = new ObjectResult();
            op.setListener(result);
        }
        // A null parameter map stops the call with 419 before any object or command lookup.
        if (parameters == null) {
            result.setCode(419);
            result.appendln("419 - Parameters error!");
            return result;
        }
        result.setObjectName(op.getObjectName());
        TObject tobject = op.getObject();
        if (tobject != null) {
            // With no command named, listing uses the "list" command.
            if (commandName == null) commandName = "list";
            Command command = op.getCommand(commandName);
            if (command != null) {
                op.setCommand(command);
                // The right check and search run only for an FtpServerOp; any other op gets the
                // object name set and the code left as it was.
                if (op instanceof FtpServerOp) {
                    int right = ((FtpServerOp) op).getRight(result);
                    result.setRight(right);
                    // Access is refused only when the right value allows neither listing nor
                    // reading; either one is enough.
                    if (!Right.IsCanList(right) && !Right.IsCanRead(right)) {
                        result.setCode(403);
                        result.appendln(op.getLocaleObjectString("message.noRight"));
                    }
                    else {
                        result.setCode(0);

                        String quickSearch = parameters.get("quick-search");
                        String order = parameters.get("order");
                        boolean desc = DataUtility.StringToBoolean(parameters.get("desc"));
                        int skip = DataUtility.StringToInt(parameters.get("skip"));
                        int count = DataUtility.StringToInt(parameters.get("count"));

                        // The value carries the full match count while the records hold only the
                        // requested page, e.g. 42 matches with skip 20 and count 10 give value 42
                        // and at most 10 records.
                        int total = op.getTotal(quickSearch);
                        result.setValue(total);
                        Record[] records = ((FtpServerOp) op).search(quickSearch, order, desc, skip, count);
                        // When search returns null, no records are set on the result.
                        if (records != null) result.setRecords(records);
                    }
                }
            }
            else {
                result.setCode(500);
                result.appendln(op.getLocaleObjectString("message.error.commandNotFound"));
            }
        }
        else {
            result.setCode(500);
            result.appendln(op.getLocaleObjectString("message.error.objectNotFound"));
        }
        return result;
    }

    public Result getPublicHome(String tokenCode, String clientIp) {
        Result result = null;
        // result is still null at this point, so the op is built with no listener.
        FtpServerOp op = getFtpServerOp(tokenCode, clientIp, null, result);
        if (op != null) {
            result = new Result();
            result.setValue(op.getPublicHome());
            result.setCode(0);
        }
        // Reaching here with a null result means no op was built, and a fresh ObjectResult reports
        // 417.
        if (result == null) {
            result = new ObjectResult();
            result.setCode(417);
            result.appendln("417 - error");
        }
        return result;
    }

    public Result getGroupHome(String tokenCode, String clientIp, long groupId) {
        Result result = null;
        // As in getPublicHome, the op gets a null listener because result is not yet created.
        FtpServerOp op = getFtpServerOp(tokenCode, clientIp, null, result);
        if (op != null) {
            result = new Result();
            Group group = op.getGroup(groupId);
            // An unknown group id gives 419, which is separate from the 417 used when the op
            // itself is missing.
            if (group != null) {
                result.setValue(op.getGroupHome(group, result));
                result.setCode(0);
            }
            else {
                result.setCode(419);
                result.appendln("419 - No Group!");
            }
        }
        if (result == null) {
            result = new ObjectResult();
            result.setCode(417);
            result.appendln("417 - error");
        }
        return result;
    }

    public ObjectResult getHomes(String tokenCode, String clientIp, String quickSearch, int skip, int count) {
        ObjectResult result = null;
        FtpServerOp op = getFtpServerOp(tokenCode, clientIp, null, result);
        if (op != null) {
            // The op builds the result itself for the op's current user, with search text and
            // paging passed through unchanged.
            result = op.getHomes(op.getUser(), quickSearch, skip, count);
        }
        // A null result from getHomes is turned into a 417 error.
        if (result == null) {
            result = new ObjectResult();
            result.setCode(417);
            result.appendln("417 - error");
        }
        return result;
    }

    @Override
    @SuppressWarnings("rawtypes")
    protected ObjectResult readInfo(ObjectOp op, StringHash parameters, String commandName) {
        ObjectResult result = null;
        // The default command is chosen before the null-op check, so it only matters when an op
        // exists.
        if (commandName == null) commandName = "read";
        if (op == null) return null;
        if (op.getListener() != null && op.getListener() instanceof ObjectResult) {
            result = (ObjectResult) op.getListener();
        }
        else {
            result = new ObjectResult();
            op.setListener(result);
        }
        if (parameters == null) {
            result.setCode(419);
            result.appendln("419 - Parameters error!");
            return result;
        }

        result.setObjectName(op.getObjectName());
        TObject tobject = op.getObject();
        if (tobject != null) {
            Command command = op.getCommand(commandName);
            if (command != null) {
                op.setCommand(command);

                // Rights come from getIdRight, which is separate from the getRight used when
                // listing.
                int right = op.getIdRight();
                result.setRight(right);
                if (op instanceof FtpServerOp) {
                    // The file path is set before the right check, so a 403 reply still carries
                    // it; a successful read later replaces it with the structure id.
                    result.setValue(((FtpServerOp) op).getFilepath());
                }
                if (Right.IsCanRead(right)) {
                    StringHash info = op.getObjectInfo();
                    ObjectStructure objectStructure = op.getStructure(info);
                    // The object info and its structure must both be present; if either is missing
                    // the reply is 417.
                    if (info != null && objectStructure != null) {
                        result.setCode(0);
                        result.setValue(objectStructure.getId());
                        Record[] records = new Record[1];
                        records[0] = new Record();
                        // The single record uses the ftp_path entry as its name and the ftp_type
                        // entry as its id.
                        records[0].setName(info.get("ftp_path"));
                        records[0].setId(info.get("ftp_type"));
                        // create field
                        Field[] fields = op.getFields(op.getObject(), info, op.getItemUnits(), false);
                        records[0].setFields(fields);

                        result.setRecords(records);
                    }
                    else {
                        result.setCode(417);
                        result.appendln(op.getLocaleManager().getObjectString(op.getObjectName(), "message.error.infoNotFound"));
                    }

                }
                else {
                    result.setCode(403);
                    result.appendln(op.getLocaleObjectString("message.noRight"));
                }
            }
            else {
                result.setCode(500);
                result.appendln(op.getLocaleObjectString("message.error.commandNotFound"));
            }
        }
        else {
            result.setCode(500);
            result.appendln(op.getLocaleObjectString("message.error.objectNotFound"));
        }
        return result;
    }

    @SuppressWarnings("rawtypes")
    protected ObjectResult removeInfo(ObjectOp op, StringHash parameters, String commandName) {
        ObjectResult result = null;
        // Removal uses the "remove" command unless the caller names another.
        if (commandName == null) commandName = "remove";
        if (op == null) return null;
        if (op.getListener() != null && op.getListener() instanceof ObjectResult) {
            result = (ObjectResult) op.getListener();
        }
        else {
            result = new ObjectResult();
            op.setListener(result);
        }
        if (parameters == null) {
            result.setCode(419);
            result.appendln("419 - Parameters error!");
            return result;
        }
        result.setObjectName(op.getObjectName());

        // Unlike reading, removal looks up the command directly without first checking that the
        // object exists.
        Command command = op.getCommand(commandName);
        if (command != null) {
            op.setCommand(command);
            int right = op.getIdRight();
            result.setRight(right);
            // Removal goes ahead when the right value allows either delete or write.
            if (!Right.IsCanDelete(right) && !Right.IsCanWrite(right)) {
                result.setCode(403);
                result.appendln(op.getLocaleManager().getString("message.NoRight"));
            }
            else {
                // Only an FtpServerOp performs the removal; for any other op the code and value
                // stay as they were.
                if (op instanceof FtpServerOp) {
                    result.setValue(((FtpServerOp) op).getFilepath());
                    // The path is recorded before removal, so the reply names the target whether
                    // or not removal succeeds.
                    boolean flag = ((FtpServerOp) op).removeInfo(result);

                    if (flag) {
                        result.setCode(0);
                        result.append(op.getLocaleManager().getObjectString(op.getObjectName(), "message.remove.ok"));
                    }
                    else {
                        result.setCode(417);
                        result.append(op.getLocaleManager().getObjectString(op.getObjectName(), "message.remove.failure"));
                    }
                    // The host's foreground message is appended after both success and failure
                    // texts.
                    result.appendln(op.getHost().getForegroundMessage(true));
                }
            }
        }
        else {
            result.setCode(500);
            result.appendln("500 - Command is not exist!");
        }
        return result;
    }

    public InputStream readFile(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
        InputStream ins = null;
        // The op is built with no listener; only the caller's listener is given to getFile, so
        // messages from reading go there.
        FtpServerOp op = getFtpServerOp(tokenCode, clientIp, parameters, null);
        if (op != null) {
            ins = op.getFile(listener);
        }
        return ins;
    }

    @Override
    @SuppressWarnings("rawtypes")
    protected ObjectResult setInfo(ObjectOp op, StringHash parameters, String commandName, InputStream inputStream) {
        ObjectResult result = null;
        if (commandName == null) commandName = "edit";
        if (op == null) return null;
        if (op.getListener() != null && op.getListener() instanceof ObjectResult) {
            result = (ObjectResult) op.getListener();
        }
        else {
            result = new ObjectResult();
            op.setListener(result);
        }
        if (parameters == null) {
            result.setCode(419);
            result.appendln("419 - Parameters error!");
            return result;
        }
        result.setObjectName(op.getObjectName());
        // All edit work is delegated to FtpServerOp.setInfo, and the result it returns replaces
        // the local one.
        if (op instanceof FtpServerOp) {
            result = ((FtpServerOp) op).setInfo(parameters, result);
        }
        else {
            result.setCode(500);
            result.appendln("500 - Command is not exist!");
        }

        return result;
    }

    public Result uploadFile(String tokenCode, String clientIp, StringHash parameters, HttpServletRequest request) {
        Result result = new Result();
        FtpServerOp op = getFtpServerOp(tokenCode, clientIp, parameters, result);
        if (op == null) {
            result.setCode(417);
            result.appendln("417 - error");
        }
        else {
            String commandName = "add";
            // The "add" command is selected before the upload so the op works under it.
            op.setCommand(op.getCommand(commandName));

            String path = op.getParameterValue("path");
            String filename = op.getParameterValue("ftp_name");
            // The overwrite flag is parsed from the "overwrite" parameter read through the op.
            boolean isOverWrite = DataUtility.StringToBoolean(op.getParameterValue("overwrite"));
            // The op's upload result replaces the local result object, so earlier messages are
            // returned only if the op passes them on.
            result = op.uploadFile(path, filename, request, isOverWrite);
        }
        return result;
    }

    public Result uploadFile(String tokenCode, String clientIp, StringHash parameters, FileItem[] fileItems) {
        Result result = new Result();
        FtpServerOp op = getFtpServerOp(tokenCode, clientIp, parameters, result);
        if (op == null) {
            result.setCode(417);
            result.appendln("417 - error");
        }
        else {
            String commandName = "add";
            op.setCommand(op.getCommand(commandName));

            String path = op.getParameterValue("path");
            // ftp_name holds names separated by semicolons, matched to upload items by position,
            // e.g. "a.txt;b.txt" with two items stores item 0 as a.txt and item 1 as b.txt.
            String[] filenames = DataUtility.StringToArray(op.getParameterValue("ftp_name"), ";");
            boolean isOverWrite = DataUtility.StringToBoolean(op.getParameterValue("overwrite"));

            // Uploads start only when there is at least one item and the name count equals the
            // item count; otherwise the whole request fails with 417 and nothing is stored.
            if (fileItems != null && fileItems.length > 0 && filenames != null && filenames.length == fileItems.length) {
                int success = 0;
                int failure = 0;
                for (int i = 0; i < fileItems.length; i++) {
                    Result res = op.uploadFile(path, filenames[i], fileItems[i], isOverWrite);
                    // A null result from a single upload counts as a failure but adds no message.
                    if (res != null) {
                        if (res.getCode() == 0) {
                            success++;
                        }
                        else {
                            failure++;
                            // Messages from each failed upload are appended in item order before
                            // the summary lines.
                            result.append(res.getMessage());
                        }
                    }
                    else {
                        failure++;
                    }
                }
                // Every item must succeed for code 0, e.g. three items with two successes and one
                // failure give 417 and summary counts 2 and 1.
                if (failure == 0) {
                    result.setCode(0);
                }
                else {
                    result.setCode(417);
                }
                StringBuilder sb = new StringBuilder();
                // The summary lists the success and failure counts, each after its localized
                // label.
                sb.append(op.getLocaleObjectString("message.file.upload.success")).append(success).append("\r\n");
                sb.append(op.getLocaleObjectString("message.file.upload.failure")).append(failure).append("\r\n");
                result.appendln(sb.toString());
            }
            else {
                result.setCode(417);
                result.appendln(op.getLocaleString("message.file.nofound"));
            }
        }
        return result;
    }

    public ObjectResult sendFile(String tokenCode, String clientIp, StringHash parameters, String[] groups, String[] users) {
        ObjectResult result = new ObjectResult();
        // The same result object is the op's listener, but a built op hands the request to the
        // overload, which may return a different result.
        FtpServerOp op = getFtpServerOp(tokenCode, clientIp, parameters, result);
        if (op == null) {
            result.setCode(417);
            result.appendln("417 - error");
        }
        else {
            result = sendFile(op, parameters, groups, users);
        }
        return result;
    }

    public ObjectResult sendFile(FtpServerOp op, StringHash parameters, String[] groups, String[] users) {
        ObjectResult result = null;
        if (op == null) return null;
        // As with the other helpers, an ObjectResult listener is reused so the op's messages reach
        // the returned object.
        if (op.getListener() != null && op.getListener() instanceof ObjectResult) {
            result = (ObjectResult) op.getListener();
        }
        else {
            result = new ObjectResult();
            op.setListener(result);
        }
        if (parameters == null) {
            result.setCode(419);
            result.appendln("419 - Parameters error!");
            return result;
        }
        result.setObjectName(op.getObjectName());
        TObject tobject = op.getObject();
        if (tobject != null) {
            int right = op.getIdRight();
            result.setRight(right);

            // Sending needs only the read right on the identified item.
            if (Right.IsCanRead(right)) {
                StringHash info = op.getObjectInfo();
                ObjectStructure objectStructure = op.getStructure(info);
                if (info != null && objectStructure != null) {
                    // Code 0 is set before sendFile runs, so sendFile, which receives result, can
                    // still change the outcome.
                    result.setCode(0);

                    // The file path is set as the value before sending, so the reply names the
                    // file sent.
                    result.setValue(op.getFilepath());
                    op.sendFile(groups, users, result);

                }
                else {
                    result.setCode(417);
                    result.appendln(op.getLocaleManager().getObjectString(op.getObjectName(), "message.error.infoNotFound"));
                }

            }
            else {
                result.setCode(403);
                result.appendln(op.getLocaleObjectString("message.noRight"));
            }
        }
        else {
            result.setCode(500);
            result.appendln(op.getLocaleObjectString("message.error.objectNotFound"));
        }
        return result;
    }

    public ObjectResult sendFileToDirectory(String tokenCode, String clientIp, StringHash parameters, String[] dirs) {
        ObjectResult result = new ObjectResult();
        // Works like sendFile, but the target is a list of directories instead of groups and
        // users.
        FtpServerOp op = getFtpServerOp(tokenCode, clientIp, parameters, result);
        if (op == null) {
            result.setCode(417);
            result.appendln("417 - error");
        }
        else {
            result = sendFileToDirectory(op, parameters, dirs);
        }
        return result;
    }

    public ObjectResult sendFileToDirectory(FtpServerOp op, StringHash parameters, String[] dirs) {
        ObjectResult result = null;
        if (op == null) return null;
        if (op.getListener() != null && op.getListener() instanceof ObjectResult) {
            result = (ObjectResult) op.getListener();
        }
        else {
            result = new ObjectResult();
            op.setListener(result);
        }
        if (parameters == null) {
            result.setCode(419);
            result.appendln("419 - Parameters error!");
            return result;
        }
        result.setObjectName(op.getObjectName());
        TObject tobject = op.getObject();
        if (tobject != null) {
            int right = op.getIdRight();
            result.setRight(right);

            // Only the read right is required to copy the file into other directories.
            if (Right.IsCanRead(right)) {
                StringHash info = op.getObjectInfo();
                ObjectStructure objectStructure = op.getStructure(info);
                if (info != null && objectStructure != null) {
                    // As with sendFile, success is set first and sendFileToDirectory, which
                    // receives result, may override it.
                    result.setCode(0);

                    result.setValue(op.getFilepath());
                    op.sendFileToDirectory(dirs, result);
                }
                else {
                    result.setCode(417);
                    result.appendln(op.getLocaleManager().getObjectString(op.getObjectName(), "message.error.infoNotFound"));
                }

            }
            else {
                result.setCode(403);
                result.appendln(op.getLocaleObjectString("message.noRight"));
            }
        }
        else {
            result.setCode(500);
            result.appendln(op.getLocaleObjectString("message.error.objectNotFound"));
        }
        return result;
    }

    public Result compress(String tokenCode, String clientIp, StringHash parameters) {
        // Public compression always uses the "list" command and passes no extra condition.
        return compress(tokenCode, clientIp, parameters, null, "list");
    }

    @SuppressWarnings("rawtypes")
    private Result compress(String tokenCode, String clientIp, StringHash parameters, Condition appendCondition, String commandName) {
        Result result = new Result();

        // The token, client IP and command name must all be non-empty, or the request stops with
        // 419 before any op is built.
        if (tokenCode == null || tokenCode.isEmpty() || clientIp == null || clientIp.isEmpty() || commandName == null || commandName.isEmpty()) {
            result.setCode(419);
            result.appendln("419 - Parameters error!");
            return result;
        }

        // The op comes through getObjectOp, so it is type-checked before the FTP-specific overload
        // is called.
        ObjectOp op = getObjectOp(tokenCode, clientIp, parameters, result);

        if (op != null && op instanceof FtpServerOp) {
            result = compress((FtpServerOp) op, parameters, appendCondition, commandName);
        }
        else {
            result.setCode(417);
            result.appendln("417 - Fatal Error!");
        }
        return result;
    }

    @SuppressWarnings("rawtypes")
    private Result compress(FtpServerOp op, StringHash parameters, Condition appendCondition, String commandName) {
        Result result = null;
        if (op == null) return null;
        // Any Result listener is reused here, not only an ObjectResult, since compress reports
        // through a plain Result.
        if (op.getListener() != null && op.getListener() instanceof Result) {
            result = (Result) op.getListener();
        }
        else {
            result = new Result();
            op.setListener(result);
        }
        if (commandName == null) commandName = "list";
        Command command = op.getCommand(commandName);
        if (command != null) {
            op.setCommand(command);
            int right = op.getRight();
            // Compression is allowed with the list right alone.
            if (Right.IsCanList(right)) {
                // A null or empty path from compress counts as failure, and the returned path
                // becomes the value on success.
                String path = op.compress();

                if (path != null && !path.isEmpty()) {
                    result.setCode(0);
                    result.setValue(path);
                }
                else {
                    result.setCode(417);
                    // The host's foreground message is added only when the op has a host, and it
                    // comes before the localized error text.
                    if (op.getHost() != null) {
                        result.appendln(op.getHost().getForegroundMessage(true));
                    }
                    result.appendln(op.getLocaleObjectString("message.error.compress"));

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
            result.appendln(op.getHost().getForegroundMessage(true));
            // The reply text is built as "500 - " followed by the localized command-not-found
            // message.
            result.append("500").append(" - ").append(op.getLocaleObjectString("message.error.commandNotFound"));
        }
        return result;
    }

    public Result getSimpleFile(String tokenCode, String clientIp, StringHash parameters) {
        Result result = new Result();
        FtpServerOp op = getFtpServerOp(tokenCode, clientIp, parameters, result);
        if (op == null) {
            result.setCode(417);
            result.appendln("417 - error");
        }
        else {
            result = getSimpleFile(op);
        }
        return result;
    }

    /**
     * The op is never null here, because the only caller checks it first.
     */
    private Result getSimpleFile(FtpServerOp op) {
        Result result = null;
        if (op.getListener() != null && op.getListener() instanceof Result) {
            result = (Result) op.getListener();
        }
        else {
            result = new Result();
            op.setListener(result);
        }
        // The "list" command is selected by name before the path lookup.
        op.setCommand("list");
        String filePath = op.getSimpleFilePath();
        // A non-null path, even an empty one, counts as success; only null gives 417 with a
        // file-not-found message.
        if (filePath != null) {
            result.setCode(0);
            result.setValue(filePath);
        }
        else {
            result.setCode(417);
            result.appendln(op.getLocaleManager().getObjectString(op.getObjectName(), "message.error.fileNotFound"));
        }
        return result;
    }

    @SuppressWarnings("rawtypes")
    protected ObjectOp getSupportObjectOp(Host host, String objectName) {
        return null;
    }

}
