package net.tekinfo.system;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.tekinfo.database.Condition;
import net.tekinfo.object.AutoValue;
import net.tekinfo.object.Property;
import net.tekinfo.object.TObject;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/**
 * Stand-in for the TekInfo platform class Host:
 * the session of one token (its user, or none for an anonymous one) on the
 * program's database: reads and writes of records through the object definitions,
 * the messages for the user (foreground) and for the log (background).
 */
public class Host {

    private TekInfo tekinfo;
    private String tokenCode;
    private long clientIp;
    private String clientOs;
    private User user;
    private Client client;
    private boolean loginClient = false;
    private Credentials credentials;
    private StringBuilder foreground = new StringBuilder();
    private Map<String, Object> parameters = new HashMap<String, Object>();

    Host(String tokenCode, long clientIp, TekInfo tekinfo) {
        this.tokenCode = tokenCode;
        this.clientIp = clientIp;
        this.tekinfo = tekinfo;
    }

    public String getTokenCode() {
        return tokenCode;
    }

    public synchronized Credentials getCredentials() {
        if (credentials == null) credentials = new Credentials(new Token(tokenCode));
        return credentials;
    }

    public boolean isAlive() {
        return tekinfo != null;
    }

    /**
     * Is the host a client program's login rather than a user's.
     * @return
     */
    public boolean isLoginClient() {
        return loginClient;
    }

    /**
     * Is the program's database set up (its schema ran at the start).
     * @return
     */
    public boolean isDBInitialled() {
        return tekinfo.getObject(User.OBJECT) != null;
    }

    /**
     * The client program of the host: the system client unless one logged in.
     * @return
     */
    public Client getClient() {
        if (client == null) client = Client.GetSystemClient(this);
        return client;
    }

    void setClient(Client client) {
        this.client = client;
    }

    /**
     * A new instance of a class (no-argument constructor), or null.
     * @param className
     * @return
     */
    public Object makeInstance(String className) {
        try {
            return Class.forName(className).newInstance();
        } catch (Exception e) {
            backgroundMessage(4, "makeInstance " + className + ": " + e, 1);
            return null;
        }
    }

    public User getUser() {
        return user;
    }

    void setUser(User user) {
        this.user = user;
    }

    public long getClientIp() {
        return clientIp;
    }

    public String getClientOs() {
        return clientOs;
    }

    void setClientOs(String clientOs) {
        this.clientOs = clientOs;
    }

    /**
     * The folder of this host's own files (charts, QR codes): private/&lt;token&gt; in the data folder.
     * @return
     */
    public java.io.File getPrivateHostDir() {
        java.io.File dir = new java.io.File(tekinfo.getDataDir(), "private/" + tokenCode);
        dir.mkdirs();
        return dir;
    }

    /**
     * The path to fetch the files of getPrivateHostDir() by (the file servlet).
     * @return
     */
    public String getPrivateHostPath() {
        return "/servlet/file?path=private/" + tokenCode;
    }

    /**
     * The home folder of the program (home in the root folder).
     * @return
     */
    public java.io.File getHomeDir() {
        java.io.File dir = new java.io.File(tekinfo.getPathRoot(), "home");
        dir.mkdirs();
        return dir;
    }

    /**
     * The folder of this host's uploads in progress.
     * @return
     */
    public java.io.File getPrivateUploadTempDir() {
        java.io.File dir = new java.io.File(getPrivateHostDir(), "upload");
        dir.mkdirs();
        return dir;
    }

    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public TekInfo getTekInfo() {
        return tekinfo;
    }

    public TekInfoProperties getTekInfoProperties() {
        return tekinfo.getTekInfoProperties();
    }

    /**
     * A value of the settings, or the default.
     * @param key
     * @param defaultValue
     * @return
     */
    public String getXMLValue(String key, String defaultValue) {
        return getTekInfoProperties().get(key, "value", defaultValue);
    }

    /**
     * Forget what this host keeps for its user (e.g. rights), to be read again.
     */
    void clearParameters() {
        parameters.clear();
    }

    public Object getParameter(String name) {
        return parameters.get(name);
    }

    public void setParameter(String name, Object value) {
        parameters.put(name, value);
    }

    /**
     * The commands of an object that the host's logged-in user may run
     * (those of the definition marked login="1" or with one of its roles); null without a logged-in user.
     * @param objectName
     * @param unused
     * @return
     */
    public Vector<String> getRightSet(String objectName, Object unused) {
        TObject tobject = getObject(objectName);
        if (tobject == null || user == null || !user.isNormalUser(this)) return null;
        Vector<String> commands = new Vector<String>();
        for (net.tekinfo.object.Command command : tobject.getCommands()) {
            if (command.isLogin(user.getRole())) commands.add(command.getName());
        }
        return commands;
    }

    public TObject getObject(String objectName) {
        return tekinfo.getObject(objectName);
    }

    /* messages */

    public synchronized void foregroundMessage(String message) {
        if (message == null || message.isEmpty()) return;
        if (foreground.length() > 0) foreground.append("\n");
        foreground.append(message);
    }

    /**
     * The messages for the user since the last clear.
     * @param clear
     * @return
     */
    public synchronized String getForegroundMessage(boolean clear) {
        String message = foreground.toString();
        if (clear) foreground.setLength(0);
        return message;
    }

    public void backgroundMessage(int level, String message, int type) {
        tekinfo.appendMessage(level, message, type);
    }

    public LocaleManager getLocaleManager() {
        return tekinfo.getLocaleManager();
    }

    public String getLocaleString(String key) {
        return getLocaleManager().getString(key);
    }

    public String getLocaleObjectString(String objectName, String key) {
        return getLocaleManager().getObjectString(objectName, key);
    }

    /* records */

    public Object[] search(TObject tobject, Condition condition) {
        if (tobject == null) return null;
        if (condition == null) condition = new Condition();
        return query(condition.getSelectSQL(tobject.getTable().getName(), "*"));
    }

    /**
     * Search over several objects' tables (joined by the condition); the default select is the first's columns.
     * @param tobjects
     * @param condition
     * @return
     */
    public Object[] search(TObject[] tobjects, Condition condition) {
        if (tobjects == null || tobjects.length == 0 || tobjects[0] == null) return null;
        StringBuilder from = new StringBuilder();
        for (TObject tobject : tobjects) {
            if (tobject == null) continue;     // an unused slot
            if (from.length() > 0) from.append(", ");
            from.append(tobject.getTable().getName());
        }
        if (condition == null) condition = new Condition();
        return query(condition.getSelectSQL(from.toString(), tobjects[0].getSelectColumns()));
    }

    public StringHash getInfo(TObject tobject, long id) {
        if (tobject == null || id == 0) return null;
        Condition condition = new Condition();
        condition.add(tobject.getIdentity(), id);
        Object[] rows = search(tobject, condition);
        return rows == null || rows.length == 0 ? null : (StringHash) rows[0];
    }

    public int getTotalRecords(TObject tobject, Condition condition) {
        if (tobject == null) return 0;
        Condition count = condition == null ? new Condition() : condition.getCopy();
        // the rows of a DISTINCT select are its distinct values
        String select = count.getSelect();
        boolean distinct = select != null && select.trim().toUpperCase().startsWith("DISTINCT");
        count.setSelect(distinct ? "COUNT(" + select + ")" : "COUNT(*)");
        count.setOrder(null);
        count.setSkip(0);
        count.setCount(0);
        Object[] rows = query(count.getSelectSQL(tobject.getTable().getName(), "*"));
        if (rows == null || rows.length == 0) return 0;
        return DataUtility.StringToInt(((StringHash) rows[0]).values().iterator().next());
    }

    /**
     * Insert a record; the identity is generated unless the record names one, a column with an
     * auto value (objects.xml &lt;autovalue&gt;) gets its next code unless the record gives one,
     * and a column given no value (none, or an empty number; an empty text is a value) keeps its default.
     * @param tobject
     * @param info
     * @return the new id, 0 on failure
     */
    public long addInfo(TObject tobject, StringHash info) {
        if (tobject == null || info == null) return 0;
        info = stamp(tobject, info, "createTime").getCopy();
        for (String name : tobject.getPropertyNames()) {
            AutoValue autoValue = tobject.getAutoValue(name);
            if (autoValue != null && (info.get(name) == null || info.get(name).isEmpty()))
                info.put(name, getAutoValue(tobject, info, autoValue));
        }
        List<String> columns = new ArrayList<String>();
        List<Object> values = new ArrayList<Object>();
        for (Map.Entry<String, String> entry : info.entrySet()) {
            Property property = tobject.getProperty(entry.getKey());
            // no value (none, or an empty number) keeps the column's default; the content (a blob) is written by setContent only
            if (property == null || "blob".equals(property.getVariable()) || getValue(property, entry.getValue()) == null)
                continue;
            // the identity is generated unless the record names one (0 also asks for one)
            if (entry.getKey().equals(tobject.getIdentity()) && DataUtility.StringToLong(entry.getValue()) == 0)
                continue;
            columns.add(entry.getKey());
            values.add(getValue(property, entry.getValue()));
        }
        long newId = 0;
        if (tobject.getProperty(tobject.getIdentity()) != null
                && DataUtility.StringToLong(info.get(tobject.getIdentity())) == 0) {
            newId = newId(tobject);
            if (newId == 0) return 0;
            columns.add(tobject.getIdentity());
            values.add(newId);
        }
        StringBuilder sql = new StringBuilder("INSERT INTO ").append(tobject.getTable().getName()).append(" (");
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < columns.size(); i++) {
            if (i > 0) {
                sql.append(", ");
                marks.append(", ");
            }
            sql.append(columns.get(i));
            marks.append("?");
        }
        sql.append(") VALUES (").append(marks).append(")");
        try {
            PreparedStatement statement = tekinfo.getConnection().prepareStatement(sql.toString(),
                    Statement.RETURN_GENERATED_KEYS);
            try {
                for (int i = 0; i < values.size(); i++) statement.setObject(i + 1, values.get(i));
                statement.executeUpdate();
                long given = DataUtility.StringToLong(info.get(tobject.getIdentity()));
                if (given != 0) return given;
                if (newId != 0) return newId;
                ResultSet keys = statement.getGeneratedKeys();
                return keys.next() ? keys.getLong(1) : 0;
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            databaseError(sql.toString(), e);
            return 0;
        }
    }

    /**
     * A new identity from the sequence object_id, shared by all objects and past every id of the
     * object's table: a record may take the id of another object's record (an organization's group
     * and contact card have its id) without meeting a record of its own table.
     * @param tobject
     * @return the id, 0 on failure
     */
    private long newId(TObject tobject) {
        String sql = "SELECT MAX(" + tobject.getIdentity() + ") FROM " + tobject.getTable().getName();
        try {
            Statement statement = tekinfo.getConnection().createStatement();
            try {
                ResultSet rs = statement.executeQuery(sql);
                long max = rs.next() ? rs.getLong(1) : 0;
                sql = "SELECT SETVAL(object_id, " + max + ")";    // ignored when the sequence is past it
                statement.executeQuery(sql);
                sql = "SELECT NEXTVAL(object_id)";
                rs = statement.executeQuery(sql);
                return rs.next() ? rs.getLong(1) : 0;
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            databaseError(sql, e);
            return 0;
        }
    }

    public boolean setInfo(TObject tobject, long id, StringHash info) {
        if (tobject == null || id == 0) return false;
        info = stamp(tobject, info, null);
        Condition condition = new Condition();
        condition.add(tobject.getIdentity(), id);
        return setInfo(tobject, condition, info);
    }

    public boolean setInfo(TObject tobject, long id, StringHash info, boolean flag) {
        return setInfo(tobject, id, info);
    }

    public boolean setInfo(TObject tobject, Condition condition, StringHash info, boolean flag) {
        return setInfo(tobject, condition, info);
    }

    /**
     * Update the columns of info (not the content) in every record of the condition.
     * @param tobject
     * @param condition
     * @param info
     * @return
     */
    public boolean setInfo(TObject tobject, Condition condition, StringHash info) {
        if (tobject == null || info == null) return false;
        StringBuilder sql = new StringBuilder("UPDATE ").append(tobject.getTable().getName()).append(" SET ");
        List<Object> values = new ArrayList<Object>();
        for (Map.Entry<String, String> entry : info.entrySet()) {
            Property property = tobject.getProperty(entry.getKey());
            if (property == null || "blob".equals(property.getVariable()) || entry.getKey().equals(tobject.getIdentity()))
                continue;
            if (!values.isEmpty()) sql.append(", ");
            sql.append(entry.getKey()).append(" = ?");
            values.add(getValue(property, entry.getValue()));
        }
        if (values.isEmpty()) return true;
        if (condition != null && !condition.getCommand().isEmpty()) sql.append(" WHERE ").append(condition.getCommand());
        try {
            PreparedStatement statement = tekinfo.getConnection().prepareStatement(sql.toString());
            try {
                for (int i = 0; i < values.size(); i++) statement.setObject(i + 1, values.get(i));
                statement.executeUpdate();
                return true;
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            databaseError(sql.toString(), e);
            return false;
        }
    }

    public boolean delete(TObject tobject, long id, Object info) {
        if (tobject == null || id == 0) return false;
        Condition condition = new Condition();
        condition.add(tobject.getIdentity(), id);
        return delete(tobject, condition);
    }

    public boolean delete(TObject tobject, Condition condition) {
        if (tobject == null || condition == null || condition.getCommand().isEmpty()) return false;
        return execute("DELETE FROM " + tobject.getTable().getName() + " WHERE " + condition.getCommand());
    }

    /**
     * The largest value of a column (under a base code, when given); null when there is none.
     */
    public String getMaxValue(TObject tobject, String field, String base) {
        return getEdgeValue(tobject, "MAX", field, base);
    }

    public String getMinValue(TObject tobject, String field, String base) {
        return getEdgeValue(tobject, "MIN", field, base);
    }

    private String getEdgeValue(TObject tobject, String function, String field, String base) {
        Condition condition = new Condition();
        if (base != null && !base.isEmpty()) condition.add(field, Condition.GetLikeValue(base, this) + "%", 9);
        condition.setSelect(function + "(" + field + ")");
        return getDedicatedValue(tobject, field, null, condition);
    }

    /**
     * The first value of the condition's select (e.g. MAX(col)); null when there is none.
     */
    public String getDedicatedValue(TObject tobject, String field, Object unused, Condition condition) {
        Object[] rows = search(tobject, condition);
        if (rows == null || rows.length == 0) return null;
        java.util.Iterator<String> values = ((StringHash) rows[0]).values().iterator();
        return values.hasNext() ? values.next() : null;
    }

    public net.tekinfo.database.SQLExecuter getSQLExecuter() {
        try {
            return new net.tekinfo.database.SQLExecuter(tekinfo.getConnection());
        } catch (SQLException e) {
            databaseError("connection", e);
            return null;
        }
    }

    /**
     * The content of a record, copied into a file of the private folder.
     */
    public net.tekinfo.object.BlobRecord getBlobRecord(TObject tobject, long id, StringHash info) {
        net.tekinfo.object.BLOBStructure blob = tobject == null ? null : tobject.getBLOBStructure();
        if (blob == null || id == 0) return null;
        if (info == null) info = getInfo(tobject, id);
        String mime = info == null || blob.getMimeField() == null ? null : info.get(blob.getMimeField());
        java.io.File file = new java.io.File(getPrivateHostDir(), "blob-" + tobject.getName() + "-" + id);
        file.delete();
        net.tekinfo.database.SQLExecuter executer = getSQLExecuter();
        String key = String.valueOf(id);
        net.tekinfo.database.Result result = executer == null ? null
                : executer._executeQuery(tobject.getBlobTable(), tobject.getIdentity(), key, blob.getBlobField());
        if (result == null && executer != null && tobject.getBlobTable() != tobject.getTable())
            result = executer._executeQuery(tobject.getTable(), tobject.getIdentity(), key, blob.getBlobField());
        if (result != null) {
            try {
                java.nio.file.Files.copy(result.getInputStream(), file.toPath());
            } catch (Exception e) {
                backgroundMessage(4, "getBlobRecord: " + e, 1);
            } finally {
                result.close();
            }
        }
        return new net.tekinfo.object.BlobRecord(id, mime, file);
    }

    public boolean setContent(TObject tobject, long id, String mime, byte[] content) {
        return setContent(tobject, id, mime, null, new java.io.ByteArrayInputStream(content), content.length, 0L, true);
    }

    /**
     * Keep the content of a record in its blob table, and its mime type and length in the record.
     */
    public boolean setContent(TObject tobject, long id, String mime, Object unused, java.io.InputStream stream,
            long length, long offset, boolean over) {
        net.tekinfo.object.BLOBStructure blob = tobject == null ? null : tobject.getBLOBStructure();
        net.tekinfo.database.SQLExecuter executer = getSQLExecuter();
        if (blob == null || id == 0 || stream == null || executer == null) return false;
        String key = String.valueOf(id);
        net.tekinfo.database.Table table = tobject.getBlobTable();
        if (executer.get(table, tobject.getIdentity(), key) == null) {
            StringHash row = new StringHash();
            row.put(tobject.getIdentity(), key);
            if (executer.add(table, row, tobject.getIdentity()) == null) return false;
        }
        java.io.File temp = null;
        try {
            temp = java.io.File.createTempFile("content", null, getPrivateHostDir());
            java.nio.file.Files.copy(stream, temp.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            java.io.InputStream in = new java.io.FileInputStream(temp);
            boolean done;
            try {
                done = executer.setBinary(table, tobject.getIdentity(), key, blob.getBlobField(), in, temp.length());
            } finally {
                in.close();
            }
            if (!done) return false;
            StringHash info = new StringHash();
            if (blob.getMimeField() != null && mime != null) info.put(blob.getMimeField(), mime);
            if (blob.getLengthField() != null) info.put(blob.getLengthField(), temp.length());
            return info.isEmpty() || setInfo(tobject, id, info);
        } catch (java.io.IOException e) {
            backgroundMessage(4, "setContent: " + e, 1);
            return false;
        } finally {
            if (temp != null) temp.delete();
        }
    }

    /**
     * The next code of an auto value: its base followed by the counter after
     * the largest code under the base.
     * @param tobject
     * @param info
     * @param autoValue
     * @return
     */
    public String getAutoValue(TObject tobject, StringHash info, AutoValue autoValue) {
        if (tobject == null || autoValue == null) return null;
        String base = autoValue.getBase() == null ? "" : autoValue.getBase();
        Condition condition = new Condition();
        condition.add(autoValue.getColumn(), Condition.GetLikeValue(base, this) + "%", 9);
        condition.addCommand("CHAR_LENGTH(" + autoValue.getColumn() + ") = " + (base.length() + autoValue.getDigit()));
        condition.setSelect("MAX(" + autoValue.getColumn() + ") AS value");
        Object[] rows = search(tobject, condition);
        String max = rows == null || rows.length == 0 ? null : ((StringHash) rows[0]).get("value");
        return autoValue.getNext(base, max);
    }

    /**
     * The record with the time (and ip) of its change in the columns modifyTime and modifyIp,
     * and of its making in the column named, when the table has them and the record does not set them.
     */
    private StringHash stamp(TObject tobject, StringHash info, String createColumn) {
        if (info == null) return null;
        StringHash stamped = info;
        for (String column : new String[] { "modifyTime", "modifyIp", createColumn }) {
            if (column == null || tobject.getProperty(column) == null || info.get(column) != null) continue;
            if (stamped == info) stamped = info.getCopy();
            stamped.put(column, column.equals("modifyIp") ? clientIp : currentTimeMillis());
        }
        return stamped;
    }

    private Object getValue(Property property, String value) {
        if (!property.isNumber()) return value;
        if (value == null || value.trim().isEmpty()) return null;
        if ("true".equalsIgnoreCase(value.trim())) return 1;
        if ("false".equalsIgnoreCase(value.trim())) return 0;
        return value.trim();
    }

    private Object[] query(String sql) {
        try {
            Statement statement = tekinfo.getConnection().createStatement();
            try {
                ResultSet rs = statement.executeQuery(sql);
                ResultSetMetaData meta = rs.getMetaData();
                List<StringHash> rows = new ArrayList<StringHash>();
                while (rs.next()) {
                    StringHash row = new StringHash();
                    for (int i = 1; i <= meta.getColumnCount(); i++) {
                        int type = meta.getColumnType(i);
                        if (type == Types.BLOB || type == Types.LONGVARBINARY || type == Types.VARBINARY
                                || type == Types.BINARY) continue;
                        row.put(meta.getColumnLabel(i), rs.getString(i));
                    }
                    rows.add(row);
                }
                return rows.toArray();
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            databaseError(sql, e);
            return null;
        }
    }

    private boolean execute(String sql) {
        try {
            Connection connection = tekinfo.getConnection();
            Statement statement = connection.createStatement();
            try {
                statement.executeUpdate(sql);
                return true;
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            databaseError(sql, e);
            return false;
        }
    }

    private void databaseError(String sql, SQLException e) {
        backgroundMessage(4, "SQL error: " + e.getMessage() + " [" + sql + "]", 1);
        foregroundMessage(getLocaleString("message.error.database") + ": " + e.getMessage());
    }
}
