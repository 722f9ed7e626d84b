package net.tekinfo.remoting;

import java.io.InputStream;

import net.tekinfo.database.Condition;
import net.tekinfo.object.Command;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.Right;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/**
 * Stand-in for the TekInfo platform class ObjectRm: the remote calls on an
 * object, each run through the object's Op as one command:
 * getNew, addInfo, getEdit, setInfo, readInfo, getList, removeInfo, getIdRight.
 */
public abstract class ObjectRm {

    public ObjectRm() {
    }

    /**
     * The path to fetch a file of the data folder by (the file servlet), else the path itself.
     * @param host
     * @param filePath
     * @return
     */
    public static String GetFilePath(Host host, String filePath) {
        if (host == null || filePath == null) return filePath;
        String data = host.getTekInfo().getDataDir().getAbsolutePath() + java.io.File.separator;
        String path = new java.io.File(filePath).getAbsolutePath();
        if (!path.startsWith(data)) return filePath;
        return "/servlet/file?path=" + path.substring(data.length()).replace(java.io.File.separatorChar, '/');
    }

    /**
     * The Op of the object for the token, with the result as listener.
     */
    protected abstract ObjectOp getObjectOp(String tokenCode, String clientIp, StringHash parameters,
            MessageListener listener);

    /**
     * The Op of a related object, or null.
     */
    protected abstract ObjectOp getSupportObjectOp(Host host, String objectName);

    public ObjectResult getNew(String tokenCode, String clientIp, StringHash parameters) {
        ObjectResult result = new ObjectResult();
        ObjectOp op = getOp(tokenCode, clientIp, parameters, result);
        if (op == null || !setCommand(op, "add", result)) return result;
        int right = op.getRight();
        if (!Right.IsCanCreate(right)) return noRight(op, result);
        StringHash info = op.getInitInfo();
        Record record = new Record();
        record.setFields(op.getFields(op.getObject(), info, op.getItemUnits(), true));
        result.setRecords(new Record[] { record });
        return done(op, result, right);
    }

    public ObjectResult addInfo(String tokenCode, String clientIp, StringHash parameters, InputStream is) {
        ObjectResult result = new ObjectResult();
        ObjectOp op = getOp(tokenCode, clientIp, parameters, result);
        if (op == null) return result;
        return addInfo(op, parameters, "add", is);
    }

    protected ObjectResult addInfo(ObjectOp op, StringHash parameters, String commandName, InputStream is) {
        ObjectResult result = getResult(op);
        if (!setCommand(op, commandName, result)) return result;
        int right = op.getRight();
        if (!Right.IsCanCreate(right)) return noRight(op, result);
        long id = op.addInfo(op.getValidInfo(parameters));
        if (id == 0) return failed(op, result);
        if (is != null) op.setContent(is, false);
        op.recordCommand();
        result.setValue(op.getObject().getIdentity() + "=" + id);
        return done(op, result, right);
    }

    public ObjectResult getEdit(String tokenCode, String clientIp, StringHash parameters, String commandName) {
        ObjectResult result = new ObjectResult();
        ObjectOp op = getOp(tokenCode, clientIp, parameters, result);
        if (op == null) return result;
        return getRecord(op, commandName == null ? "edit" : commandName, true);
    }

    public ObjectResult readInfo(String tokenCode, String clientIp, StringHash parameters) {
        ObjectResult result = new ObjectResult();
        ObjectOp op = getOp(tokenCode, clientIp, parameters, result);
        if (op == null) return result;
        return readInfo(op, parameters, "read");
    }

    protected ObjectResult readInfo(ObjectOp op, StringHash parameters, String commandName) {
        return getRecord(op, commandName, false);
    }

    private ObjectResult getRecord(ObjectOp op, String commandName, boolean edit) {
        ObjectResult result = getResult(op);
        if (!setCommand(op, commandName, result)) return result;
        StringHash info = op.getObjectInfo();
        if (info == null) {
            result.setCode(417);
            result.appendln(op.getLocaleString("message.error.infoNotFound"));
            return result;
        }
        int right = op.getRight() | op.getIdRight();
        if (edit ? !Right.IsCanWrite(right) : !Right.IsCanRead(right)) return noRight(op, result);
        TObject tobject = op.getObject();
        Record record = new Record();
        record.setId(info.get(tobject.getIdentity()));
        record.setName(info.get(tobject.getNameIdentity()));
        record.setFields(op.getFields(tobject, info, op.getItemUnits(), true));
        result.setRecords(new Record[] { record });
        result.setValue(op.getObjectId());
        return done(op, result, right);
    }

    public ObjectResult setInfo(String tokenCode, String clientIp, StringHash parameters, InputStream is) {
        return setInfo(tokenCode, clientIp, parameters, "edit", is);
    }

    public ObjectResult setInfo(String tokenCode, String clientIp, StringHash parameters, String commandName,
            InputStream is) {
        ObjectResult result = new ObjectResult();
        ObjectOp op = getOp(tokenCode, clientIp, parameters, result);
        if (op == null) return result;
        return setInfo(op, parameters, commandName, is);
    }

    protected ObjectResult setInfo(ObjectOp op, StringHash parameters, String commandName, InputStream is) {
        ObjectResult result = getResult(op);
        if (!setCommand(op, commandName, result)) return result;
        if (op.getObjectInfo() == null) {
            result.setCode(417);
            result.appendln(op.getLocaleString("message.error.infoNotFound"));
            return result;
        }
        int right = op.getRight() | op.getIdRight();
        if (!Right.IsCanWrite(right)) return noRight(op, result);
        if (!op.setInfo(op.getValidInfo(parameters))) return failed(op, result);
        if (is != null) op.setContent(is, false);
        op.recordCommand();
        result.setValue(op.getObjectId());
        return done(op, result, right);
    }

    public ObjectResult getList(String tokenCode, String clientIp, StringHash parameters, Condition appendCondition,
            String commandName) {
        ObjectResult result = new ObjectResult();
        ObjectOp op = getOp(tokenCode, clientIp, parameters, result);
        if (op == null) return result;
        return getList(op, parameters, appendCondition, commandName == null ? "list" : commandName);
    }

    /**
     * The records of the list: parameters quick-search, order, desc, skip and count (20 unless given);
     * the value is the total.
     */
    protected ObjectResult getList(ObjectOp op, StringHash parameters, Condition appendCondition, String commandName) {
        ObjectResult result = getResult(op);
        if (!setCommand(op, commandName, result)) return result;
        int right = op.getRight();
        if (!Right.IsCanList(right)) return noRight(op, result);
        String quickSearch = parameters == null ? null : parameters.get("quick-search");
        int skip = parameters == null ? 0 : DataUtility.StringToInt(parameters.get("skip"));
        int count = parameters == null ? 0 : DataUtility.StringToInt(parameters.get("count"));
        if (count <= 0) count = 20;
        boolean desc = parameters != null && DataUtility.StringToBoolean(parameters.get("desc"));
        String order = parameters == null ? null : parameters.get("order");
        int total = op.getTotal(quickSearch, appendCondition);
        Object[] rows = op.search(null, quickSearch, order, desc, skip, count, appendCondition);
        TObject tobject = op.getObject();
        Record[] records = new Record[rows == null ? 0 : rows.length];
        for (int i = 0; i < records.length; i++) {
            StringHash row = (StringHash) rows[i];
            records[i] = new Record();
            records[i].setId(row.get(tobject.getIdentity()));
            records[i].setName(row.get(tobject.getNameIdentity()));
            records[i].setFields(op.getFields(tobject, row, op.getItemUnits(), false));
        }
        result.setRecords(records);
        result.setValue(total);
        return done(op, result, right);
    }

    public ObjectResult removeInfo(String tokenCode, String clientIp, StringHash parameters) {
        ObjectResult result = new ObjectResult();
        ObjectOp op = getOp(tokenCode, clientIp, parameters, result);
        if (op == null) return result;
        return removeInfo(op, parameters, "remove");
    }

    protected ObjectResult removeInfo(ObjectOp op, StringHash parameters, String commandName) {
        ObjectResult result = getResult(op);
        if (!setCommand(op, commandName, result)) return result;
        if (op.getObjectInfo() == null) {
            result.setCode(417);
            result.appendln(op.getLocaleString("message.error.infoNotFound"));
            return result;
        }
        int right = op.getRight() | op.getIdRight();
        if (!Right.IsCanDelete(right)) return noRight(op, result);
        if (!op.removeInfo()) return failed(op, result);
        op.recordCommand();
        return done(op, result, right);
    }

    /**
     * The right of the user on the record for a command; the value is the right.
     */
    public Result getIdRight(String tokenCode, String clientIp, StringHash parameters, String commandName) {
        ObjectResult result = new ObjectResult();
        ObjectOp op = getOp(tokenCode, clientIp, parameters, result);
        if (op == null || !setCommand(op, commandName, result)) return result;
        int right = op.getRight() | op.getIdRight();
        result.setValue(right);
        return done(op, result, right);
    }

    private ObjectOp getOp(String tokenCode, String clientIp, StringHash parameters, ObjectResult result) {
        if (tokenCode == null || tokenCode.isEmpty() || clientIp == null || clientIp.isEmpty()) {
            result.setCode(419);
            result.appendln("419 - Parameters error!");
            return null;
        }
        ObjectOp op = getObjectOp(tokenCode, clientIp, parameters == null ? new StringHash() : parameters, result);
        if (op == null || op.getHost() == null || op.getObject() == null) {
            result.setCode(417);
            result.appendln("417 - Fatal Error!");
            return null;
        }
        result.setObjectName(op.getObjectName());
        return op;
    }

    private ObjectResult getResult(ObjectOp op) {
        MessageListener listener = op.getListener();
        if (listener instanceof ObjectResult) return (ObjectResult) listener;
        ObjectResult result = new ObjectResult();
        op.setListener(result);
        return result;
    }

    private boolean setCommand(ObjectOp op, String commandName, ObjectResult result) {
        Command command = op.getCommand(commandName);
        if (command == null) {
            result.setCode(500);
            result.appendln(op.getLocaleString("message.error.commandNotFound") + ": " + commandName);
            return false;
        }
        op.setCommand(command);
        return true;
    }

    private ObjectResult noRight(ObjectOp op, ObjectResult result) {
        result.setCode(403);
        result.appendln(op.getHost().getForegroundMessage(true));
        result.appendln(op.getLocaleString("message.NoRight"));
        return result;
    }

    private ObjectResult failed(ObjectOp op, ObjectResult result) {
        result.setCode(417);
        result.appendln(op.getHost().getForegroundMessage(true));
        result.appendln(op.getLocaleString("message.resultMessage.error.execute"));
        return result;
    }

    private ObjectResult done(ObjectOp op, ObjectResult result, int right) {
        result.setCode(0);
        result.setRight(right);
        result.appendln(op.getHost().getForegroundMessage(true));
        return result;
    }
}
