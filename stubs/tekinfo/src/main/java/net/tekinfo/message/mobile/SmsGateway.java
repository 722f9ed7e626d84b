package net.tekinfo.message.mobile;

import net.tekinfo.message.Message;
import net.tekinfo.message.MessageAnswer;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

/**
 * Stand-in for the SMS gateway behind the TekInfo platform. Nothing is sent: a message
 * to send is written to MessageQueue as sent (type 2) and logged; an incoming SMS is
 * handed to the MessageAnswer class of the MobileAnswer whose key starts it.
 */
public class SmsGateway {

    public static final int TYPE_SMS = 2;

    /**
     * Record an SMS as sent.
     * @param host
     * @param message
     * @return
     */
    public static boolean Send(Host host, Message message) {
        if (host == null || message == null) return false;
        long now = host.currentTimeMillis();
        StringHash info = new StringHash();
        info.put("message_queue_code", 0);
        info.put("message_queue_name", message.getName());
        info.put("message_queue_owner", message.getObject());
        info.put("message_queue_user", message.getSender());
        info.put("message_queue_mode", 1);
        info.put("message_queue_type", TYPE_SMS);
        info.put("message_queue_number", message.getRecvAddr());
        info.put("message_queue_ontime", now);
        info.put("message_queue_time", now);
        info.put("message_queue_status", 1);
        info.put("message_queue_times", 1);
        info.put("message_queue_message", message.getMessage());
        info.put("message_queue_account", message.getAccountId());
        host.backgroundMessage(2, "SMS (stand-in, not delivered) to " + message.getRecvAddr() + ": "
                + message.getMessage(), 1);
        return host.addInfo(host.getObject("MessageQueue"), info) != 0;
    }

    /**
     * An SMS arrives: its MobileAnswer's class answers it.
     * @param host
     * @param from sender's number
     * @param to the number it was sent to
     * @param text
     * @param listener
     * @return true when answered
     */
    public static boolean Receive(Host host, String from, String to, String text, MessageListener listener) {
        MobileAnswer answer = MobileAnswer.GetMobileAnswer(host, text);
        if (answer == null || answer.getAnswerClass() == null) {
            listener.appendln(host.getLocaleString("message.error.noAnswer"));
            return false;
        }
        Message message = new Message();
        message.setName(text.length() > 20 ? text.substring(0, 20) : text);
        message.setAccount(MobileAccount.OBJECT);
        message.setSendAddr(from);
        message.setRecvAddr(to);
        message.setMessage(text);
        message.setTime(host.currentTimeMillis());
        try {
            MessageAnswer messageAnswer = (MessageAnswer) Class.forName(answer.getAnswerClass()).newInstance();
            return messageAnswer.reply(host, message, answer, listener);
        } catch (Exception e) {
            listener.appendln("417 - " + e);
            return false;
        }
    }
}
