package net.tekinfo.system;

/**
 * Stand-in for the TekInfo platform class Credentials: the tokens of a host,
 * the access token that names it and an automatic-login token.
 */
public class Credentials {

    private Token accessToken;
    private Token autoLoginToken;

    public Credentials(Token accessToken) {
        this.accessToken = accessToken;
    }

    public Token getAccessToken() {
        return accessToken;
    }

    public String getAccessTokenCode() {
        return accessToken == null ? null : accessToken.getTokenCode();
    }

    public Token getAutoLoginToken() {
        return autoLoginToken;
    }

    public void setAutoLoginToken(Token autoLoginToken) {
        this.autoLoginToken = autoLoginToken;
    }
}
