/*
 * Operation handler that ties the generic ObjectOp machinery to OrganizationCoderegister records.
 * It names the object with the record class's OBJECT constant and turns each StringHash row into
 * an OrganizationCoderegister through getStructure.
 */
package com.cybefen.organization;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public class OrganizationCoderegisterOp extends ObjectOp {

    public OrganizationCoderegisterOp(Host host) {
        super(host);
    }

    public OrganizationCoderegisterOp(String tokenCode, String ip, MessageListener listener) {
        super(tokenCode, ip, listener);
    }

    public OrganizationCoderegisterOp(String tokenCode, String ip, StringHash para, MessageListener listener) {
        super(tokenCode, ip, para, listener);
    }

    @Override
    public String getObjectName() {
        return OrganizationCoderegister.OBJECT;
    }

    @Override
    public ObjectStructure getStructure(StringHash info) {
        return getOrganizationCoderegister(info);
    }

    /**
     * A null hash yields null rather than an empty record.
     */
    public OrganizationCoderegister getOrganizationCoderegister(StringHash info) {
        if (info != null) {
            return new OrganizationCoderegister(info);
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
