package net.tekinfo.system;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/**
 * Stand-in for the TekInfo platform class Client: a client program of the platform
 * (status 0 normal, below 0 stopped); the system client is the one whose code is the
 * setting tekinfo.system.client.
 */
public class Client extends ObjectStructure {

    public static final String OBJECT = "Client";

    private int status;

    public Client(StringHash info) {
        super(info);
    }

    public void setInfo(StringHash info) {
        super.setInfo(info);
        if (info != null) status = DataUtility.StringToInt(info.get("client_status"));
    }

    public String getObjectName() {
        return OBJECT;
    }

    protected int _getRight(Host host, User user) {
        return 0;
    }

    public boolean isNormalClient() {
        return getId() != 0 && status >= 0;
    }

    public static Client GetSystemClient(Host host) {
        String code = host == null ? null : host.getTekInfoProperties().get("tekinfo.system.client");
        if (code == null || code.isEmpty()) return null;
        Condition condition = new Condition();
        condition.add("client_code", code);
        condition.setCount(1);
        Object[] obs = host.search(host.getObject(OBJECT), condition);
        return obs == null || obs.length == 0 ? null : new Client((StringHash) obs[0]);
    }
}
