package net.tekinfo.object;

import java.util.Hashtable;

import org.dom4j.Element;

/**
 * Stand-in for the TekInfo platform class Command:
 * a named command of an object as objects.xml defines it
 * (&lt;command name="" type="" class="" items="a,b" login="1" roles="0x2"&gt;&lt;param name="" value=""/&gt;).
 */
public class Command {

    private TObject tobject;
    private String name;
    private String type;
    private String className;
    private boolean login;
    private int roles;
    private String[] items;
    private Hashtable<String, String> parameters = new Hashtable<String, String>();

    @SuppressWarnings("rawtypes")
    public Command(Element element, TObject tobject) {
        this.tobject = tobject;
        name = element.attributeValue("name");
        type = element.attributeValue("type", name);
        className = element.attributeValue("class");
        login = "1".equals(element.attributeValue("login")) || "true".equals(element.attributeValue("login"));
        roles = Integer.decode(element.attributeValue("roles", "0"));
        String list = element.attributeValue("items");
        if (list != null && !list.trim().isEmpty()) items = list.trim().split("\\s*,\\s*");
        for (java.util.Iterator it = element.elementIterator("param"); it.hasNext();) {
            Element param = (Element) it.next();
            parameters.put(param.attributeValue("name"), param.attributeValue("value", ""));
        }
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /**
     * May a logged-in user of these roles run the command: login="1", or one of the
     * role bits of roles="0x2" is the user's.
     * @param role the user's role bits
     * @return
     */
    public boolean isLogin(int role) {
        return login || (roles & role) != 0;
    }

    public String getClassName() {
        return className;
    }

    public String getParameter(String name) {
        return parameters.get(name);
    }

    public Hashtable<String, String> getParameters() {
        return parameters;
    }

    /**
     * The units of the command: its items, or every column of the object.
     * @return
     */
    public Unit[] getItemUnits() {
        String[] names = items;
        if (names == null) names = tobject.getPropertyNames();
        Unit[] units = new Unit[names.length];
        for (int i = 0; i < names.length; i++) units[i] = new Unit(names[i]);
        return units;
    }
}
