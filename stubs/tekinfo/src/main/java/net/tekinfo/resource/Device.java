package net.tekinfo.resource;

import net.tekinfo.message.Message;
import net.tekinfo.message.mobile.SmsGateway;
import net.tekinfo.system.Host;

/**
 * Stand-in for the TekInfo platform class Device: the devices of the platform;
 * an SMS goes to the SMS gateway stand-in, which only records it.
 */
public class Device {

    public static boolean SendSMS(Host host, String mobile, String text) {
        if (host == null || mobile == null || mobile.isEmpty()) return false;
        Message message = new Message();
        message.setName(text != null && text.length() > 20 ? text.substring(0, 20) : text);
        message.setRecvAddr(mobile);
        message.setMessage(text);
        message.setTime(host.currentTimeMillis());
        return message.send(host);
    }
}
