package net.tekinfo.remoting;

import net.sf.json.JSONObject;
import net.tekinfo.system.Token;

/**
 * Stand-in for the TekInfo platform class TokenResult: the answer of a login,
 * the token (as value) and the user's MyInfo; the login servlet keeps it in the
 * HTTP session as "tokenResult".
 */
public class TokenResult extends Result {

    private MyInfo my;
    private String tokenSecret;
    private String autoLoginCode;
    private String autoLoginSecret;
    private long autoLoginTime;

    public MyInfo getMy() {
        return my;
    }

    public void setMy(MyInfo my) {
        this.my = my;
    }

    public void setToken(Token token) {
        if (token != null) setValue(token.getTokenCode());
    }

    public String getTokenSecret() {
        return tokenSecret;
    }

    public void setTokenSecret(String tokenSecret) {
        this.tokenSecret = tokenSecret;
    }

    public String getAutoLoginCode() {
        return autoLoginCode;
    }

    public void setAutoLoginCode(String autoLoginCode) {
        this.autoLoginCode = autoLoginCode;
    }

    public String getAutoLoginSecret() {
        return autoLoginSecret;
    }

    public void setAutoLoginSecret(String autoLoginSecret) {
        this.autoLoginSecret = autoLoginSecret;
    }

    public void setAutoLoginTime(long autoLoginTime) {
        this.autoLoginTime = autoLoginTime;
    }

    public JSONObject toJSON() {
        JSONObject json = super.toJSON();
        if (my != null) json.element("my", my.toJSON(false));
        return json;
    }
}
