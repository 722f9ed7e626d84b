package net.tekinfo.classification;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.StringHash;

/**
 * Stand-in for the TekInfo platform class ObjectCatalog: a catalogue of an object
 * (catalog_object), a tree by code: a catalogue's parent is the one whose code is the
 * longest beginning of its code. catalog_target names what the catalogue classifies.
 */
public class ObjectCatalog extends ObjectStructure {

    public static final String OBJECT = "ObjectCatalog";

    private String object;
    private String target;

    public ObjectCatalog(StringHash info) {
        super(info);
    }

    public void setInfo(StringHash info) {
        super.setInfo(info);
        if (info == null) return;
        object = info.get("catalog_object");
        target = info.get("catalog_target");
    }

    public String getObjectName() {
        return OBJECT;
    }

    protected int _getRight(Host host, User user) {
        if (user != null && user.isNormalUser(host) && (user.isCustomerServiceRole() || user.isManagerRole()))
            return 255;
        return 0x03;
    }

    public String getTargetObject() {
        return target;
    }

    /**
     * The parent catalogue's record, or null.
     * @param host
     * @return
     */
    public StringHash getUp(Host host) {
        String code = getCode();
        if (host == null || code == null) return null;
        for (int length = code.length() - 1; length > 0; length--) {
            ObjectCatalog up = GetCatalog(host, code.substring(0, length), object, 0L);
            if (up != null) return up.getInfo();
        }
        return null;
    }

    public StringHash getInfo() {
        StringHash info = super.getInfo();
        info.put("catalog_object", object);
        info.put("catalog_target", target);
        return info;
    }

    /**
     * The catalogue of the code in the object's catalogues.
     * @param host
     * @param code
     * @param objectName
     * @param unused
     * @return
     */
    public static ObjectCatalog GetCatalog(Host host, String code, String objectName, long unused) {
        if (host == null || code == null || code.isEmpty()) return null;
        Condition condition = new Condition();
        condition.add("catalog_code", code);
        if (objectName != null) condition.add("catalog_object", objectName);
        condition.setCount(1);
        Object[] obs = host.search(host.getObject(OBJECT), condition);
        return obs == null || obs.length == 0 ? null : new ObjectCatalog((StringHash) obs[0]);
    }
}
