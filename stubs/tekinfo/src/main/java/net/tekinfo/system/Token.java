package net.tekinfo.system;

import java.util.UUID;

/**
 * Stand-in for the TekInfo platform class Token: the code that names a
 * client's host; an unknown code is an anonymous host.
 */
public class Token {

    private String tokenCode;
    private String tokenSecret;

    public Token() {
        this(NewCode());
    }

    public Token(String tokenCode) {
        this.tokenCode = tokenCode;
    }

    public String getTokenCode() {
        return tokenCode;
    }

    public void setTokenCode(String tokenCode) {
        this.tokenCode = tokenCode;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }

    public void setTokenSecret(String tokenSecret) {
        this.tokenSecret = tokenSecret;
    }

    public static String NewCode() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
