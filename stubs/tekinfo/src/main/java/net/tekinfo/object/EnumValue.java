package net.tekinfo.object;

import net.tekinfo.system.LocaleManager;

/**
 * Stand-in for the TekInfo platform class EnumValue: one allowed value of a column
 * (objects.xml &lt;property name="" enums="a,b"/&gt;); its label is
 * "property.&lt;column&gt;.&lt;value&gt;" of the object's locale file, else the value.
 */
public class EnumValue {

    private String objectName;
    private String property;
    private String value;

    public EnumValue(String objectName, String property, String value) {
        this.objectName = objectName;
        this.property = property;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getDisplayValue(LocaleManager localeManager) {
        if (localeManager == null) return value;
        String key = "property." + property + "." + value;
        String display = localeManager.getObjectString(objectName, key);
        return key.equals(display) ? value : display;
    }
}
