package net.tekinfo.remoting;

import net.sf.json.JSONObject;
import net.tekinfo.system.MessageListener;

/**
 * Stand-in for the TekInfo platform class Result: the answer of a remote call,
 * a code (-1 not set, 0 ok, 403 no right, 417 failure, 419 bad parameters,
 * 500 not defined), the messages and a value.
 */
public class Result implements ResultInterface, MessageListener {

    private int code = -1;
    private StringBuilder message = new StringBuilder();
    private String value;

    public Result() {
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public Result append(String text) {
        if (text != null) message.append(text);
        return this;
    }

    public Result appendln(String text) {
        if (text != null && !text.isEmpty()) message.append(text).append("\n");
        return this;
    }

    /**
     * Append a line "name: message".
     */
    public Result appendln(String name, String text) {
        return appendln(name + ": " + text);
    }

    public String getMessage() {
        return message.toString();
    }

    public void setMessage(String text) {
        message.setLength(0);
        append(text);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setValue(long value) {
        this.value = String.valueOf(value);
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        json.element("code", code);
        json.element("message", message.toString().trim());
        if (value != null) json.element("value", value);
        return json;
    }
}
