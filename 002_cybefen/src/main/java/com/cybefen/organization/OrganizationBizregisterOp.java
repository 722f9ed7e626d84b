/*
 * Operation handler that ties the generic ObjectOp machinery to OrganizationBizregister records.
 * It names the object with the record class's OBJECT constant and turns each StringHash row into
 * an OrganizationBizregister through getStructure.
 */
package com.cybefen.organization;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public class OrganizationBizregisterOp extends ObjectOp {

    public OrganizationBizregisterOp(Host host) {
        super(host);
    }

    public OrganizationBizregisterOp(String tokenCode, String ip, MessageListener listener) {
        super(tokenCode, ip, listener);
    }

    public OrganizationBizregisterOp(String tokenCode, String ip, StringHash para, MessageListener listener) {
        super(tokenCode, ip, para, listener);
    }

    @Override
    public String getObjectName() {
        return OrganizationBizregister.OBJECT;
    }

    @Override
    public ObjectStructure getStructure(StringHash info) {
        return getOrganizationBizregister(info);
    }

    /**
     * A null hash yields null rather than an empty record.
     */
    public OrganizationBizregister getOrganizationBizregister(StringHash info) {
        if (info != null) {
            return new OrganizationBizregister(info);
        }
        return null;
    }

    /**
     * Fixed value, independent of the token, ip or host given to the constructors.
     */
    protected int _getRight() {
        return 3;
    }
}
