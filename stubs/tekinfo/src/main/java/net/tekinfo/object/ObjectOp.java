package net.tekinfo.object;

import java.util.ArrayList;
import java.util.List;

import net.tekinfo.database.Condition;
import net.tekinfo.remoting.Field;
import net.tekinfo.system.Host;
import net.tekinfo.system.HostManager;
import net.tekinfo.system.LocaleManager;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/**
 * Stand-in for the TekInfo platform class ObjectOp:
 * the operations on one object for the user of a host, run as a
 * command of the object's definition: rights (_getRight, _getIdRight,
 * _getSystemRoleRight), checks (checkInfo), the search restriction
 * (getObjectCondition, getCondition) and the writes, logged by recordCommand.
 */
public abstract class ObjectOp {

    protected Unit[] items;
    protected long objectId;
    protected StringHash objectInfo;
    protected TObject tobject;
    protected Condition condition;

    private Host host;
    private StringHash parameters;
    private MessageListener listener;
    private Command command;
    private User user;
    private boolean userLoaded = false;
    private String recordRemark;

    public ObjectOp(Host host) {
        this.host = host;
    }

    public ObjectOp(String tokenCode, String clientIp, MessageListener listener) {
        this(tokenCode, clientIp, null, listener);
    }

    public ObjectOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
        this.listener = listener;
        this.parameters = parameters;
        this.host = HostManager.getInstance().getHost(tokenCode, DataUtility.IpToLong(clientIp), listener);
    }

    /**
     * Name of the object handled.
     * @return
     */
    public abstract String getObjectName();

    /**
     * Rights of the user on the object for the current command.
     * @return
     */
    protected abstract int _getRight();

    /**
     * Wrap a record into the object's structure.
     * @param info
     * @return
     */
    public abstract ObjectStructure getStructure(StringHash info);

    public Host getHost() {
        return host;
    }

    public HostManager getHostManager() {
        return HostManager.getInstance();
    }

    public User getUser() {
        if (!userLoaded && host != null) {
            user = host.getUser();
            userLoaded = true;
        }
        return user;
    }

    public void setUser(Object user) {
        this.user = (User) user;
        userLoaded = user != null;
    }

    public MessageListener getListener() {
        return listener;
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    public StringHash getParameters() {
        return parameters;
    }

    /**
     * Set the parameters; the current record stays (an op that added one goes on with it).
     * @param parameters
     */
    public void setParameters(StringHash parameters) {
        this.parameters = parameters;
        condition = null;
    }

    /**
     * A parameter of the current command's definition, else of the request.
     * @param name
     * @return
     */
    public String getParameterValue(String name) {
        String value = command == null ? null : command.getParameter(name);
        if (value != null) return value;
        if (parameters == null) return null;
        return parameters.get(name);
    }

    /**
     * Does the request ask for the user's own records (parameter my=1).
     * @return
     */
    protected boolean isMy() {
        return DataUtility.StringToBoolean(getParameterValue("my"));
    }

    public TObject getObject() {
        if (tobject == null && host != null) tobject = host.getObject(getObjectName());
        return tobject;
    }

    public Command getCommand() {
        return command;
    }

    public Command getCommand(String name) {
        TObject tobject = getObject();
        return tobject == null ? null : tobject.getCommand(name);
    }

    public void setCommand(String name) {
        setCommand(getCommand(name));
    }

    public void setCommand(Command command) {
        this.command = command;
        this.items = null;
    }

    /**
     * How the current command shows its records, null without a command.
     * @return
     */
    public ShowFormat getFormat() {
        return command == null ? null : new ShowFormat();
    }

    public String getCommandName() {
        return command == null ? null : command.getName();
    }

    public boolean isValidCommandType(String type) {
        return command != null && type != null && type.equals(command.getType());
    }

    /**
     * Rights of the user for the current command.
     * @return
     */
    public int getRight() {
        return _getRight() | _getSystemRoleRight() | getLoginRight();
    }

    /**
     * Rights of a logged-in user: those of the commands of its right set.
     * @return
     */
    protected int getLoginRight() {
        int right = 0;
        java.util.Vector<String> commands = getHost() == null ? null : getHost().getRightSet(getObjectName(), null);
        if (commands == null) return right;
        for (String name : commands) {
            Command command = getCommand(name);
            if (command != null) right |= net.tekinfo.system.Right.GetCommandRight(command.getType());
        }
        return right;
    }

    /**
     * Rights of the user's system role: the supervisor and system users have all rights.
     * @return
     */
    protected int _getSystemRoleRight() {
        User user = getUser();
        if (user != null && user.isNormalUser(getHost()) && (user.isSupervisor(getHost()) || user.isSystemRole()))
            return 255;
        return 0;
    }

    /**
     * Rights of the user on the current record.
     * @return
     */
    public int getIdRight() {
        return _getIdRight();
    }

    protected int _getIdRight() {
        ObjectStructure structure = getStructure(getObjectInfo());
        return structure == null ? 0 : structure.getRight(getHost());
    }

    public long getObjectId() {
        if (objectId == 0 && getObject() != null) {
            long[] ids = getObjectIds();
            if (ids != null && ids.length > 0) objectId = ids[0];
        }
        return objectId;
    }

    public void setObjectId(long objectId) {
        this.objectId = objectId;
        this.objectInfo = null;
    }

    /**
     * The ids named by the identity parameter ("1" or "1,2,3").
     * @return
     */
    public long[] getObjectIds() {
        TObject tobject = getObject();
        String value = tobject == null ? null : getParameterValue(tobject.getIdentity());
        if (value == null || value.trim().isEmpty()) {
            return objectId == 0 ? new long[0] : new long[] { objectId };
        }
        String[] parts = value.split(",");
        List<Long> ids = new ArrayList<Long>();
        for (String part : parts) {
            long id = DataUtility.StringToLong(part);
            if (id != 0) ids.add(id);
        }
        long[] result = new long[ids.size()];
        for (int i = 0; i < result.length; i++) result[i] = ids.get(i);
        return result;
    }

    public StringHash getObjectInfo() {
        if (objectInfo == null) {
            long id = getObjectId();
            if (id != 0 && host != null) objectInfo = host.getInfo(getObject(), id);
        }
        return objectInfo;
    }

    public void setObjectInfo(StringHash objectInfo) {
        this.objectInfo = objectInfo;
        if (objectInfo != null && getObject() != null)
            objectId = DataUtility.StringToLong(objectInfo.get(getObject().getIdentity()));
    }

    /**
     * Default values of a new record: the defaults of the definition,
     * then the parameters that name a column; the owner column is the user unless given.
     * @return
     */
    public StringHash getInitInfo() {
        StringHash info = new StringHash();
        TObject tobject = getObject();
        if (tobject == null) return info;
        for (String name : tobject.getPropertyNames()) {
            if (name.equals(tobject.getIdentity())) continue;
            String value = getParameterValue(name);
            if (value == null) value = tobject.getProperty(name).getDefaultValue();
            if (value != null) info.put(name, value);
        }
        User user = getUser();
        if (tobject.getOwnerIdentity() != null && getParameterValue(tobject.getOwnerIdentity()) == null
                && user != null && user.isNormalUser(getHost()))
            info.put(tobject.getOwnerIdentity(), user.getId());
        return info;
    }

    /**
     * The units (fields) of the current command.
     * @return
     */
    public Unit[] getItemUnits() {
        if (items != null) return items;
        if (command != null) items = command.getItemUnits();
        else if (getObject() != null) items = getCommand("read") == null ? new Unit[0] : getCommand("read").getItemUnits();
        return items;
    }

    /**
     * Only the values of the current command's units, without the identity.
     * @param info
     * @return
     */
    public StringHash getValidInfo(StringHash info) {
        StringHash valid = new StringHash();
        if (info == null) return valid;
        TObject tobject = getObject();
        for (Unit unit : getItemUnits()) {
            if (unit == null) continue;
            String name = unit.getName();
            if (tobject != null && name.equals(tobject.getIdentity())) continue;
            if (unit.isEditable() && info.containsKey(name)) valid.put(name, info.get(name));
        }
        return valid;
    }

    /**
     * First value of the field found in the infos.
     * @param field
     * @param info
     * @param infos
     * @return
     */
    public String getInfoValue(String field, StringHash info, StringHash... infos) {
        String value = info == null ? null : info.get(field);
        if (value != null || infos == null) return value;
        for (StringHash other : infos) {
            value = other == null ? null : other.get(field);
            if (value != null) return value;
        }
        return null;
    }

    /**
     * Check a record before it is added (isAdd) or edited; null rejects it.
     * The columns that must have a value and the maximum lengths are checked here.
     * @param originInfo
     * @param checkInfo
     * @param isAdd
     * @return
     */
    protected StringHash checkInfo(StringHash originInfo, StringHash checkInfo, boolean isAdd) {
        if (checkInfo == null) return null;
        TObject tobject = getObject();
        if (tobject == null) return checkInfo;
        for (String name : tobject.getPropertyNames()) {
            Property property = tobject.getProperty(name);
            String value = getInfoValue(name, checkInfo, originInfo);
            if (property.isNotnull() && (isAdd || checkInfo.containsKey(name)) && (value == null || value.isEmpty())) {
                foregroundMessage(getFieldErrorString(name, getLocaleString("message.error.notNull")));
                return null;
            }
            if (value != null && !value.isEmpty() && checkInfo.containsKey(name)
                    && !checkParseValue(originInfo, checkInfo, tobject, property, value)) {
                foregroundMessage(getFieldErrorString(name, getLocaleString("message.error.invalidValue")));
                return null;
            }
            if (value != null && property.getMaxlength() > 0 && value.length() > property.getMaxlength()) {
                foregroundMessage(getFieldErrorString(name, getLocaleString("message.error.tooLong")
                        + " (" + property.getMaxlength() + ")"));
                return null;
            }
        }
        return checkInfo;
    }

    /**
     * Is the value one the column allows: one of its enum values, if it has them.
     * @return
     */
    protected boolean checkParseValue(StringHash originInfo, StringHash newInfo, TObject object, Property property,
            String value) {
        EnumValue[] enums = property == null ? null : property.getEnums();
        if (enums == null) return true;
        for (EnumValue ev : enums) {
            if (ev != null && ev.getValue().equals(value)) return true;
        }
        return false;
    }

    public long addInfo(StringHash info) {
        StringHash originInfo = getInitInfo();
        StringHash checkInfo = checkInfo(originInfo, info == null ? new StringHash() : info, true);
        if (checkInfo == null) return 0;
        StringHash addInfo = originInfo == null ? new StringHash() : originInfo.getCopy();
        addInfo.putAll(checkInfo);
        return _addInfo(addInfo);
    }

    /**
     * Insert the record; the new one becomes the current record.
     * @param info
     * @return the new id, 0 on failure
     */
    protected long _addInfo(StringHash info) {
        long id = addHostInfo(getHost(), info);
        if (id != 0) {
            objectId = id;
            objectInfo = null;
        }
        return id;
    }

    protected long addHostInfo(Host host, StringHash info) {
        return host.addInfo(getObject(), info);
    }

    public boolean setInfo(StringHash info) {
        StringHash originInfo = getObjectInfo();
        if (originInfo == null) {
            foregroundMessage(getLocaleString("message.error.infoNotFound"));
            return false;
        }
        StringHash checkInfo = checkInfo(originInfo, info == null ? new StringHash() : info, false);
        if (checkInfo == null) return false;
        return _setInfo(originInfo, checkInfo);
    }

    protected boolean _setInfo(StringHash originInfo, StringHash editInfo) {
        boolean done = setHostInfo(getHost(), getObjectId(), editInfo);
        if (done) objectInfo = null;
        return done;
    }

    protected boolean setHostInfo(Host host, long id, StringHash info) {
        return host.setInfo(getObject(), id, info);
    }

    /**
     * Remove the current (or selected) records, their attachments first.
     * @return
     */
    public boolean removeInfo() {
        long[] ids = getObjectIds();
        if (ids.length == 0) {
            foregroundMessage(getLocaleString("message.error.infoNotFound"));
            return false;
        }
        if (!removeAttachments(getObject(), ids)) return false;
        boolean done = true;
        for (long id : ids) {
            if (!getHost().delete(getObject(), id, null)) done = false;
        }
        objectInfo = null;
        return done;
    }

    /**
     * Log the executed command into ObjectRecord.
     */
    public void recordCommand() {
        Host host = getHost();
        if (host == null || command == null) return;
        StringHash info = new StringHash();
        info.put("record_name", command.getName());
        info.put("record_object", getObjectName());
        info.put("record_objectid", objectId);
        info.put("record_command", command.getName());
        info.put("record_remark", recordRemark);
        ObjectRecord.AddRecord(host, info);
        recordRemark = null;
    }

    /**
     * Remove what belongs to the records besides their rows (nothing here).
     * @param tobject
     * @param ids
     * @return
     */
    protected boolean removeAttachments(TObject tobject, long[] ids) {
        return tobject != null && ids != null;
    }

    /**
     * The text of a message template (program/message/&lt;path&gt; on the class path, UTF-8)
     * with its {key} replaced by the values; null when there is none.
     * @param path
     * @param params
     * @return
     */
    public String getEmailMessage(String path, StringHash params) {
        java.io.InputStream is = ObjectOp.class.getClassLoader().getResourceAsStream("program/message/" + path);
        if (is == null) return null;
        try {
            java.util.Scanner scanner = new java.util.Scanner(is, "UTF-8").useDelimiter("\\A");
            String text = scanner.hasNext() ? scanner.next() : "";
            scanner.close();
            if (params != null) {
                for (java.util.Map.Entry<String, String> entry : params.entrySet())
                    text = DataUtility.Replace(text, "{" + entry.getKey() + "}", entry.getValue());
            }
            return text;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Keep the content of the current record; its mime type is that of the file named by the
     * blob column's parameter, else the record's.
     * @param stream
     * @param temporary
     * @return
     */
    public boolean setContent(java.io.InputStream stream, boolean temporary) {
        TObject tobject = getObject();
        BLOBStructure blob = tobject == null ? null : tobject.getBLOBStructure();
        StringHash info = getObjectInfo();
        if (blob == null || info == null) return false;
        String name = getParameterValue(blob.getBlobField());
        String mime = name != null && !name.isEmpty() ? getLocaleManager().getMimeTypeFromFileName(name, null)
                : blob.getMimeField() == null ? null : info.get(blob.getMimeField());
        boolean done = getHost().setContent(tobject, getObjectId(), mime, null, stream, -1, 0L, true);
        if (done) objectInfo = null;
        return done;
    }

    public BlobRecord[] getContent() {
        return getContent(getObjectId(), getObjectInfo());
    }

    /**
     * The content of a record.
     * @param id
     * @param info
     * @return
     */
    public BlobRecord[] getContent(long id, StringHash info) {
        BlobRecord record = getHost() == null ? null : getHost().getBlobRecord(getObject(), id, info);
        return record == null ? null : new BlobRecord[] { record };
    }

    /**
     * An icon picked at random from program/icon/&lt;Object&gt; of the root folder; null when there is none.
     * @param structure
     * @return
     */
    protected java.io.File getRandomIconFile(ObjectStructure structure) {
        java.io.File dir = new java.io.File(getTekInfo().getPathRoot(), "program/icon/" + getObjectName());
        java.io.File[] icons = dir.listFiles();
        if (icons == null || icons.length == 0) return null;
        return icons[new java.util.Random().nextInt(icons.length)];
    }

    public net.tekinfo.system.TekInfo getTekInfo() {
        return net.tekinfo.system.TekInfo.getInstance();
    }

    public void setRecordRemark(String remark) {
        this.recordRemark = remark;
    }

    /**
     * Restriction of the object added to every search.
     * @param tobject
     * @param para
     * @return
     */
    protected Condition getObjectCondition(TObject tobject, StringHash para) {
        return new Condition();
    }

    /**
     * Condition of the parameters that name a column.
     * @param tobject
     * @param para
     * @return
     */
    protected Condition getCondition(TObject tobject, StringHash para) {
        Condition condition = new Condition();
        if (tobject == null || para == null) return condition;
        for (String name : tobject.getPropertyNames()) {
            String value = para.get(name);
            if (value != null && !value.isEmpty())
                getCondition(tobject, tobject.getProperty(name), value, condition);
        }
        return condition;
    }

    /**
     * Condition of one searched column: equality.
     * @param tobject
     * @param property
     * @param value
     * @param condition
     */
    protected void getCondition(TObject tobject, Property property, String value, Condition condition) {
        if (property == null || value == null || condition == null) return;
        condition.add(property.getName(), value);
    }

    /**
     * The search condition of the op: the object's restriction and the parameters.
     * @return
     */
    public Condition getCondition() {
        if (condition != null) return condition;
        TObject tobject = getObject();
        Condition c = getObjectCondition(tobject, parameters);
        if (c == null) return null;
        c.add(getCondition(tobject, parameters));
        condition = c;
        return condition;
    }

    /**
     * The advanced search: the parameters "search-&lt;column&gt;"; null when there are none.
     * @return
     */
    public Condition getSearchCondition() {
        TObject tobject = getObject();
        if (tobject == null) return null;
        Condition condition = new Condition();
        for (String name : tobject.getPropertyNames()) {
            String sql = getSearchCondition(tobject.getProperty(name));
            if (sql != null && !sql.isEmpty()) condition.addCommand(sql);
        }
        return condition.getCommand().isEmpty() ? null : condition;
    }

    /**
     * The advanced search on one column: contains the text, or equals a number.
     * @param property
     * @return
     */
    protected String getSearchCondition(Property property) {
        String value = property == null ? null : getParameterValue("search-" + property.getName());
        if (value == null || value.isEmpty()) return null;
        if (property.isNumber()) return property.getName() + " = " + DataUtility.StringToLong(value);
        return property.getName() + " LIKE " + Condition.Quote("%" + Condition.GetLikeValue(value, getHost()) + "%");
    }

    /**
     * Quick search on the code and name columns.
     * @param quickSearch
     * @return
     */
    public Condition getQuickSearchCondition(String quickSearch) {
        if (quickSearch == null || quickSearch.trim().isEmpty()) return null;
        TObject tobject = getObject();
        StringBuilder sql = new StringBuilder();
        for (String name : new String[] { tobject.getCodeIdentity(), tobject.getNameIdentity() }) {
            Property property = tobject.getProperty(name);
            if (property == null) continue;
            String part = getQuickSearchCondition(property, quickSearch.trim());
            if (part == null || part.isEmpty()) continue;
            if (sql.length() > 0) sql.append(" OR ");
            sql.append(part);
        }
        if (sql.length() == 0) return null;
        Condition condition = new Condition();
        condition.addCommand(sql.toString());
        return condition;
    }

    protected String getQuickSearchCondition(Property property, String quickSearch) {
        return property.getName() + " LIKE " + Condition.Quote("%" + Condition.GetLikeValue(quickSearch, getHost()) + "%");
    }

    /**
     * Search the object's records within its restriction (getObjectCondition) and the condition.
     * @param condition
     * @return
     */
    public Object[] search(Condition condition) {
        Condition c = getObjectCondition(getObject(), parameters);
        if (c == null) return new Object[0];
        c.add(condition);
        if (condition != null) {
            c.setSelect(condition.getSelect());
            c.setOrder(condition.getOrder());
            c.setDesc(condition.isDesc());
            c.setSkip(condition.getSkip());
            c.setCount(condition.getCount());
        }
        return getHost().search(getObject(), c);
    }

    public Object[] search(String select, String quickSearch, String order, boolean desc, int skip, int count,
            Condition appendCondition) {
        Condition c = getListCondition(quickSearch, appendCondition);
        if (c == null) return new Object[0];
        if (select != null) c.setSelect(select);
        if (order != null && getObject().getProperty(order) != null) c.setOrder(order);
        else if (c.getOrder() == null) c.setOrder(getObject().getIdentity());
        c.setDesc(desc);
        c.setSkip(skip);
        c.setCount(count);
        return getHost().search(getObject(), c);
    }

    public int getTotal(String quickSearch) {
        return getTotal(quickSearch, null);
    }

    public int getTotal(String quickSearch, Condition appendCondition) {
        Condition c = getListCondition(quickSearch, appendCondition);
        if (c == null) return 0;
        return getHost().getTotalRecords(getObject(), c);
    }

    /**
     * The condition of a list: the op's, the quick search and the appended one, whose select and order are kept.
     */
    private Condition getListCondition(String quickSearch, Condition appendCondition) {
        Condition c = getCondition();
        if (c == null) return null;
        c = c.getCopy();
        c.add(getQuickSearchCondition(quickSearch));
        c.add(appendCondition);
        if (appendCondition != null && appendCondition.getSelect() != null) c.setSelect(appendCondition.getSelect());
        if (appendCondition != null && appendCondition.getOrder() != null) c.setOrder(appendCondition.getOrder());
        return c;
    }

    /**
     * Fields of a record for the units.
     * @param tobject
     * @param info
     * @param units
     * @param detail
     * @return
     */
    public Field[] getFields(TObject tobject, StringHash info, Unit[] units, boolean detail) {
        List<Field> fields = new ArrayList<Field>();
        if (units != null) {
            for (Unit unit : units) {
                if (unit == null) continue;
                Field field = getField(tobject, info, unit, detail);
                if (field != null) fields.add(field);
            }
        }
        return fields.toArray(new Field[0]);
    }

    /**
     * Fields of a record for the units of a command of the object.
     */
    public Field[] getFields(TObject tobject, String commandName, StringHash info, boolean detail) {
        Command command = tobject == null ? null : tobject.getCommand(commandName);
        return getFields(tobject, info, command == null ? new Unit[0] : command.getItemUnits(), detail);
    }

    /**
     * The field of a unit: its value, label and, for a column with enum values, the choices.
     */
    protected Field getField(TObject tobject, StringHash info, Unit unit, boolean detail) {
        Field field = new Field();
        field.setName(unit.getName());
        String value = info == null ? null : info.get(unit.getName());
        field.setValue(value);
        field.setShow(value);
        Property property = tobject == null ? null : tobject.getProperty(unit.getName());
        field.setDisplay(property == null ? unit.getName() : property.getLocaleName(getLocaleManager()));
        EnumValue[] enums = property == null ? null : property.getEnums();
        if (enums != null) {
            // the choices: the enum values, shown by their locale names
            String[] selects = new String[enums.length];
            String[] shows = new String[enums.length];
            for (int i = 0; i < enums.length; i++) {
                selects[i] = enums[i].getValue();
                shows[i] = enums[i].getDisplayValue(getLocaleManager());
            }
            field.setSelects(selects);
            field.setShows(shows);
        }
        return field;
    }

    public void foregroundMessage(String message) {
        if (host != null) host.foregroundMessage(message);
    }

    public void backgroundMessage(int level, String message, int type) {
        if (host != null) host.backgroundMessage(level, message, type);
    }

    public LocaleManager getLocaleManager() {
        return host == null ? null : host.getLocaleManager();
    }

    public String getLocaleString(String key) {
        return host == null ? key : host.getLocaleString(key);
    }

    public String getLocaleObjectString(String key) {
        return getLocaleObjectString(getObjectName(), key);
    }

    public String getLocaleObjectString(String objectName, String key) {
        return host == null ? key : host.getLocaleObjectString(objectName, key);
    }

    /**
     * An error about a field: "label: message".
     * @param field
     * @param message
     * @return
     */
    public String getFieldErrorString(String field, String message) {
        String label = field;
        TObject tobject = getObject();
        Property property = tobject == null ? null : tobject.getProperty(field);
        if (property != null) label = property.getLocaleName(getLocaleManager());
        return label + ": " + message;
    }
}
