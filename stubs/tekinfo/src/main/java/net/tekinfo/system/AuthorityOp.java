package net.tekinfo.system;

import net.tekinfo.util.StringHash;

/**
 * Stand-in for the TekInfo platform class AuthorityOp. E-mail delivery is not
 * rebuilt: a mail is written to MessageQueue as sent (type 1) and logged, nothing leaves the machine.
 */
public class AuthorityOp {

    public static final int TYPE_EMAIL = 1;

    public static boolean SendEmail(Host host, User user, String subject, String content) {
        if (host == null || user == null) return false;
        return Record(host, user.getId(), null, subject, content) != 0;
    }

    public static boolean SendEmail(Host host, String emailAddress, String subject, String htmlContent) {
        if (host == null || emailAddress == null || emailAddress.isEmpty()) return false;
        return Record(host, 0, emailAddress, subject, htmlContent) != 0;
    }

    /**
     * Write an e-mail to MessageQueue as sent.
     * @return its id, 0 on failure
     */
    public static long Record(Host host, long userId, String address, String subject, String content) {
        long now = host.currentTimeMillis();
        StringHash info = new StringHash();
        info.put("message_queue_code", 0);
        info.put("message_queue_name", subject);
        info.put("message_queue_user", userId);
        info.put("message_queue_mode", 1);
        info.put("message_queue_type", TYPE_EMAIL);
        info.put("message_queue_number", address);
        info.put("message_queue_ontime", now);
        info.put("message_queue_time", now);
        info.put("message_queue_status", 1);
        info.put("message_queue_times", 1);
        info.put("message_queue_message", content);
        info.put("message_queue_account", 0);
        long id = host.addInfo(host.getObject("MessageQueue"), info);
        host.backgroundMessage(2, "e-mail (stand-in, not delivered) to " + (address != null ? address : "user " + userId)
                + ": " + subject, 1);
        return id;
    }
}
