package net.tekinfo.classification;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.User;
import net.tekinfo.util.StringHash;

/**
 * Stand-in for the TekInfo platform class ObjectCatalogOp: customer service and
 * managers keep the catalogues (objectName=ObjectCatalog); searches by a catalogue
 * take in its sub-catalogues.
 */
public class ObjectCatalogOp extends ObjectOp {

    public ObjectCatalogOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
        super(tokenCode, clientIp, parameters, listener);
    }

    protected int _getRight() {
        User user = getUser();
        if (user != null && user.isNormalUser(getHost()) && (user.isCustomerServiceRole() || user.isManagerRole()))
            return 255;
        return 0x03;
    }

    public ObjectStructure getStructure(StringHash info) {
        return info == null ? null : new ObjectCatalog(info);
    }

    public String getObjectName() {
        return ObjectCatalog.OBJECT;
    }

    /**
     * Search a catalogue property by a catalogue code: the code and those under it.
     * @param host
     * @param tobject
     * @param propertyName
     * @param value the catalogue code
     * @param parseObject the catalogues' object
     * @param condition
     */
    public static void AppendCatalogCondition(Host host, TObject tobject, String propertyName, String value,
            String parseObject, Condition condition) {
        if (condition == null || propertyName == null || value == null || value.isEmpty()) return;
        condition.add(propertyName, Condition.GetLikeValue(value, host) + "%", 9);
    }
}
