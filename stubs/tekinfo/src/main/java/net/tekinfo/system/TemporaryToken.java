package net.tekinfo.system;

/**
 * Stand-in for the TekInfo platform class TemporaryToken: a token valid until an end
 * time (an automatic login).
 */
public class TemporaryToken extends Token {

    private long endTime;

    public TemporaryToken() {
        super((String) null);
    }

    public TemporaryToken(Authority authority) {
        super(authority.getTokenCode());
        setTokenSecret(authority.getTokenSecret());
        endTime = authority.getEndTime();
    }

    public long getEndTime() {
        return endTime;
    }
}
