package net.tekinfo.object;

import net.tekinfo.system.LocaleManager;

/**
 * Stand-in for the TekInfo platform class Property:
 * one column of an object, its type from the table and its
 * default value, maximum length, parse rule and format from objects.xml.
 */
public class Property {

    private String objectName;
    private String name;
    private String variable;
    private int maxlength;
    private boolean notnull;
    private String defaultValue;
    private String parse;
    private String format;
    private String readFormat;
    private String localeName;
    private EnumValue[] enums;

    public Property(String objectName, String name, String sqlType, int maxlength, boolean notnull) {
        this.objectName = objectName;
        this.name = name;
        this.maxlength = maxlength;
        this.notnull = notnull;
        String type = sqlType == null ? "" : sqlType.toUpperCase();
        if (type.contains("BLOB") || type.contains("BINARY")) variable = "blob";
        else if (type.startsWith("BIGINT")) variable = "long";
        else if (type.contains("INT")) variable = "int";
        else if (type.startsWith("DOUBLE") || type.startsWith("DECIMAL") || type.startsWith("FLOAT")) variable = "double";
        else variable = "String";
    }

    public String getName() {
        return name;
    }

    /**
     * Java type of the value: long, int, double, String or blob.
     * @return
     */
    public String getVariable() {
        return variable;
    }

    public boolean isNumber() {
        return "long".equals(variable) || "int".equals(variable) || "double".equals(variable);
    }

    public int getMaxlength() {
        return maxlength;
    }

    public void setMaxlength(int maxlength) {
        this.maxlength = maxlength;
    }

    public boolean isNotnull() {
        return notnull;
    }

    public void setNotnull(boolean notnull) {
        this.notnull = notnull;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getParse() {
        return parse;
    }

    public void setParse(String parse) {
        this.parse = parse;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setReadFormat(String readFormat) {
        this.readFormat = readFormat;
    }

    public EnumValue[] getEnums() {
        return enums;
    }

    /**
     * The allowed values, comma separated.
     * @param values
     */
    public void setEnums(String values) {
        String[] parts = values.split("\\s*,\\s*");
        enums = new EnumValue[parts.length];
        for (int i = 0; i < parts.length; i++) enums[i] = new EnumValue(objectName, name, parts[i]);
    }

    public void setLocaleName(String localeName) {
        this.localeName = localeName;
    }

    /**
     * Label of the column: "property.&lt;column&gt;" of the object's locale file.
     * @param localeManager
     * @return
     */
    public String getLocaleName(LocaleManager localeManager) {
        if (localeName != null) return localeName;
        if (localeManager == null) return name;
        return localeManager.getObjectString(objectName, "property." + name);
    }
}
