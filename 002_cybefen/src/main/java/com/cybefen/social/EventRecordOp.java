/*
 * Operations class for event records: it names the EventRecord object type, builds EventRecord
 * instances from info maps, and gives normal users a right value of 7.
 */
package com.cybefen.social;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.User;
import net.tekinfo.util.StringHash;

// 事件记录
public class EventRecordOp extends ObjectOp {

    public EventRecordOp(final Host aHost) {
        super(aHost);
    }

    public EventRecordOp(final String tokenCode, final String clientIp,
            final StringHash paraList, final MessageListener theErrorList) {
        super(tokenCode, clientIp, paraList, theErrorList);
    }

    /**
     * Uses the user attached to this operation, not any record, so the value is the same for every
     * event record; a missing or non-normal user gets 0.
     */
    protected int _getRight() {
        int right = 0;
        final User user = this.getUser();
        if ((user != null) && user.isNormalUser(this.getHost())) {
            right = 7;
        }
        return right;
    }

    public String getObjectName() {
        return EventRecord.OBJECT;
    }

    public ObjectStructure getStructure(StringHash info) {
        return this.getRecord(info);
    }

    /**
     * Returns null for a null map instead of building an empty record.
     */
    private ObjectStructure getRecord(final StringHash info) {
        if (info != null) {
            return new EventRecord(info);
        }
        else {
            return null;
        }
    }

}
