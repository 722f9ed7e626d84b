package net.tekinfo.message;

import net.tekinfo.message.mobile.SmsGateway;
import net.tekinfo.system.Host;

/**
 * Stand-in for the TekInfo platform class Message: a message of an account
 * (e.g. "MobileAccount", an SMS) from a sender address to a receiver address.
 */
public class Message {

    private String name;
    private String account;
    private long accountId;
    private long sender;
    private String sendAddr;
    private String receiver;
    private String recvAddr;
    private long time;
    private String object;
    private String message;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public long getSender() {
        return sender;
    }

    public void setSender(long sender) {
        this.sender = sender;
    }

    public String getSendAddr() {
        return sendAddr;
    }

    public void setSendAddr(String sendAddr) {
        this.sendAddr = sendAddr;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getRecvAddr() {
        return recvAddr;
    }

    public void setRecvAddr(String recvAddr) {
        this.recvAddr = recvAddr;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Send the message through the SMS gateway.
     * @param host
     * @return
     */
    public boolean send(Host host) {
        return SmsGateway.Send(host, this);
    }
}
