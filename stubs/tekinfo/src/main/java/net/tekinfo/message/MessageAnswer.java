package net.tekinfo.message;

import net.tekinfo.message.mobile.MobileAnswer;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;

/**
 * Stand-in for the TekInfo platform interface MessageAnswer: the class that a
 * MobileAnswer names answers the incoming messages that start with its key.
 */
public interface MessageAnswer {

    /**
     * A message was sent to a receiver.
     */
    void sent(Host host, Message message, String receiver, int sent, MessageListener listener);

    /**
     * Answer an incoming message.
     * @return true when an answer was sent
     */
    boolean reply(Host host, Message message, MobileAnswer answer, MessageListener listener);
}
