package net.tekinfo.message;

import net.tekinfo.message.mobile.SmsGateway;
import net.tekinfo.system.AuthorityOp;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.User;
import net.tekinfo.util.StringHash;

/**
 * Stand-in for the TekInfo platform class MessageRecordOp: messages to users are
 * written to MessageQueue; e-mail (type 1) and SMS (type 2) go to the stand-ins
 * that only record them, which marks them sent (status 1).
 */
public class MessageRecordOp {

    /**
     * An e-mail to a user.
     * @return the MessageQueue id, 0 on failure
     */
    public static long AddSendMessageRecord(Host host, String title, String content, User receiver, Object unused,
            int mode, String linkName, MessageListener listener) {
        if (host == null || receiver == null) return 0;
        return AuthorityOp.Record(host, receiver.getId(), null, title, content);
    }

    /**
     * A message of a type (1 e-mail, 2 SMS) to a number or address, valid until the time;
     * written to MessageQueue and handed to the stand-in.
     * @return the MessageQueue id, 0 on failure
     */
    public static long AddMessageRecord(Host host, String name, String message, Object owner, Object ownerId,
            User receiver, String receiverName, String number, Object account, int mode, int type, long time,
            int status, long code, long accountId, String sender, long times, Object unused) {
        if (host == null || number == null || number.isEmpty()) return 0;
        StringHash info = new StringHash();
        info.put("message_queue_code", code);
        info.put("message_queue_name", name);
        info.put("message_queue_user", receiver == null ? 0 : receiver.getId());
        info.put("message_queue_mode", mode);
        info.put("message_queue_type", type);
        info.put("message_queue_number", number);
        info.put("message_queue_ontime", host.currentTimeMillis());
        info.put("message_queue_time", time);
        info.put("message_queue_status", status);
        info.put("message_queue_times", times);
        info.put("message_queue_message", message);
        info.put("message_queue_account", accountId);
        long id = host.addInfo(host.getObject("MessageQueue"), info);
        if (id != 0) {
            host.backgroundMessage(2, (type == SmsGateway.TYPE_SMS ? "SMS" : "e-mail") + " (stand-in, not delivered) to "
                    + number + ": " + message, 1);
            StringHash sent = new StringHash();
            sent.put("message_queue_status", 1);
            sent.put("message_queue_times", times + 1);
            host.setInfo(host.getObject("MessageQueue"), id, sent);
        }
        return id;
    }

}
