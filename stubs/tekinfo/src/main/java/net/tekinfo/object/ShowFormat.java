package net.tekinfo.object;

/**
 * Stand-in for the TekInfo platform class ShowFormat: how the records of a command are
 * shown (as a list, or as statistics).
 */
public class ShowFormat {

    /**
     * The field that shows a column's value of a record: an enum value by its label,
     * a record of another object (parse "object:X") by its name.
     */
    public net.tekinfo.remoting.Field getRead(TObject tobject, Property property, net.tekinfo.util.StringHash info,
            boolean detail) {
        if (property == null || info == null) return null;
        net.tekinfo.system.LocaleManager localeManager = net.tekinfo.system.TekInfo.getInstance().getLocaleManager();
        String value = info.get(property.getName());
        String show = value;
        if (property.getEnums() != null) {
            for (EnumValue ev : property.getEnums()) {
                if (ev.getValue().equals(value)) show = ev.getDisplayValue(localeManager);
            }
        } else if (property.getParse() != null && property.getParse().startsWith("object:") && value != null) {
            ObjectStructure structure = ObjectStructure.GetObjectStructure(
                    net.tekinfo.system.HostManager.getInstance().getHost(null, 0, null),
                    property.getParse().substring("object:".length()), net.tekinfo.util.DataUtility.StringToLong(value));
            if (structure != null && structure.getName() != null) show = structure.getName();
        }
        net.tekinfo.remoting.Field field = new net.tekinfo.remoting.Field();
        field.setName(property.getName());
        field.setValue(value);
        field.setShow(show);
        field.setDisplay(property.getLocaleName(localeManager));
        return field;
    }
}
