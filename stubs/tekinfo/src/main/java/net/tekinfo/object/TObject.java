package net.tekinfo.object;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.dom4j.Element;

import net.tekinfo.database.Table;
import net.tekinfo.system.LocaleManager;

/**
 * Stand-in for the TekInfo platform class TObject:
 * the definition of an object read from objects.xml
 * (&lt;object name="" table="" identity="" code-identity="" name-identity=""
 * owner-identity="" structure="" remoting="" blob="" blob-table="" blob-mime="" blob-length=""&gt;
 * with its commands, properties and auto values);
 * its columns are read from the table itself.
 */
public class TObject {

    private String name;
    private Table table;
    private String identity;
    private String codeIdentity;
    private String nameIdentity;
    private String ownerIdentity;
    private String structureClass;
    private String remotingClass;
    private Map<String, Property> properties = new LinkedHashMap<String, Property>();
    private Map<String, Command> commands = new LinkedHashMap<String, Command>();
    private Map<String, AutoValue> autoValues = new LinkedHashMap<String, AutoValue>();
    private Element element;
    private Table blobTable;
    private BLOBStructure blobStructure;

    public TObject(Element element) {
        this.element = element;
        name = element.attributeValue("name");
        String tableName = element.attributeValue("table");
        if (tableName == null) tableName = name.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
        table = new Table(tableName);
        identity = element.attributeValue("identity");
        codeIdentity = element.attributeValue("code-identity");
        nameIdentity = element.attributeValue("name-identity");
        ownerIdentity = element.attributeValue("owner-identity");
        structureClass = element.attributeValue("structure");
        remotingClass = element.attributeValue("remoting");
        if (element.attributeValue("blob") != null) {
            blobStructure = new BLOBStructure(element.attributeValue("blob"), element.attributeValue("blob-mime"),
                    element.attributeValue("blob-length"));
            blobTable = new Table(element.attributeValue("blob-table", table.getName()));
        }
        for (Iterator<?> it = element.elementIterator("command"); it.hasNext();) {
            Command command = new Command((Element) it.next(), this);
            commands.put(command.getName(), command);
        }
        for (Iterator<?> it = element.elementIterator("autovalue"); it.hasNext();) {
            AutoValue autoValue = new AutoValue((Element) it.next());
            autoValues.put(autoValue.getColumn(), autoValue);
        }
    }

    /**
     * Read the columns from the table, then the property attributes of objects.xml.
     * @param meta
     * @throws SQLException
     */
    public void loadColumns(DatabaseMetaData meta, String catalog) throws SQLException {
        ResultSet rs = meta.getColumns(catalog, null, table.getName(), null);
        try {
            while (rs.next()) {
                String column = rs.getString("COLUMN_NAME");
                String type = rs.getString("TYPE_NAME");
                boolean notnull = rs.getInt("NULLABLE") == DatabaseMetaData.columnNoNulls
                        && rs.getString("COLUMN_DEF") == null && !column.equals(identity);
                int length = type != null && type.toUpperCase().contains("CHAR") ? rs.getInt("COLUMN_SIZE") : 0;
                properties.put(column, new Property(name, column, type, length, notnull));
                table.getColumns().put(column, type);
            }
        } finally {
            rs.close();
        }
        for (Iterator<?> it = element.elementIterator("property"); it.hasNext();) {
            Element e = (Element) it.next();
            Property property = properties.get(e.attributeValue("name"));
            if (property == null) continue;
            if (e.attributeValue("default") != null) property.setDefaultValue(e.attributeValue("default"));
            if (e.attributeValue("maxlength") != null) property.setMaxlength(Integer.parseInt(e.attributeValue("maxlength")));
            if (e.attributeValue("parse") != null) property.setParse(e.attributeValue("parse"));
            if (e.attributeValue("format") != null) property.setFormat(e.attributeValue("format"));
            if (e.attributeValue("enums") != null) property.setEnums(e.attributeValue("enums"));
        }
    }

    public String getName() {
        return name;
    }

    /**
     * Does an object name name this object.
     * @param objectName
     * @param name
     * @return
     */
    public static boolean match(String objectName, String name) {
        return objectName != null && objectName.equals(name);
    }

    public Table getTable() {
        return table;
    }

    /**
     * The table that keeps the content (objects.xml blob-table), or null.
     * @return
     */
    public Table getBlobTable() {
        return blobTable;
    }

    public BLOBStructure getBLOBStructure() {
        return blobStructure;
    }

    /**
     * The identity column in a table of the object: the same name in each.
     * @param tableName
     * @return
     */
    public String getIdentity(String tableName) {
        return identity;
    }

    public Table[] getTables() {
        return new Table[] { table };
    }

    public String getIdentity() {
        return identity;
    }

    public String getCodeIdentity() {
        return codeIdentity;
    }

    public String getNameIdentity() {
        return nameIdentity;
    }

    /**
     * Name of the column that holds the id of the record's owner (objects.xml "owner-identity"), or null.
     * @return
     */
    public String getOwnerIdentity() {
        return ownerIdentity;
    }

    /**
     * The columns of the main table for a SELECT over several tables ("table.column, ...").
     * @return
     */
    public String getSelectColumns() {
        StringBuilder select = new StringBuilder();
        for (String column : properties.keySet()) {
            if (select.length() > 0) select.append(", ");
            select.append(table.getName()).append('.').append(column);
        }
        return select.toString();
    }

    public String getStructureClass() {
        return structureClass;
    }

    public String getRemotingClass() {
        return remotingClass;
    }

    public Property getProperty(String name) {
        if (name == null) return null;
        return properties.get(name);
    }

    public String[] getPropertyNames() {
        return properties.keySet().toArray(new String[0]);
    }

    public Command[] getCommands() {
        return commands.values().toArray(new Command[0]);
    }

    public Command getCommand(String name) {
        if (name == null) return null;
        return commands.get(name);
    }

    /**
     * The numbering rule of a column (a copy, callers set its base), or null.
     * @param column
     * @return
     */
    public AutoValue getAutoValue(String column) {
        AutoValue autoValue = autoValues.get(column);
        return autoValue == null ? null : autoValue.getCopy();
    }

    /**
     * The object's name in the locale: "name" of its locale file.
     * @param localeManager
     * @return
     */
    public String getLocaleName(LocaleManager localeManager) {
        return localeManager == null ? name : localeManager.getObjectString(name, "name");
    }
}
