package net.tekinfo.system;

import net.tekinfo.object.ObjectStructure;
import net.tekinfo.util.StringHash;

/**
 * Stand-in for the TekInfo platform class ServiceProvider: a provider of services
 * (express delivery, payment) a record refers to by id.
 */
public class ServiceProvider extends ObjectStructure {

    public static final String OBJECT = "ServiceProvider";

    public ServiceProvider(StringHash info) {
        super(info);
    }

    public String getObjectName() {
        return OBJECT;
    }

    protected int _getRight(Host host, User user) {
        return 0x03;
    }

    public static ServiceProvider GetServiceProvider(Host host, long providerId) {
        if (host == null || providerId == 0) return null;
        StringHash info = host.getInfo(host.getObject(OBJECT), providerId);
        return info == null ? null : new ServiceProvider(info);
    }
}
