package net.tekinfo.system;

/**
 * Stand-in for the TekInfo platform interface MessageListener:
 * where an operation writes its messages (the Result being built).
 */
public interface MessageListener {

    MessageListener append(String message);

    MessageListener appendln(String message);
}
