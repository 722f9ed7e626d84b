package net.tekinfo.bind;

/**
 * Stand-in for the TekInfo platform class BindFactory: the binds of the sign-on servers;
 * "tekinfo-auth" is the only one.
 */
public class BindFactory {

    public static final String AUTH = "tekinfo-auth";

    public static OAuthBind GetOAuthBind(String name) {
        return AUTH.equals(name) ? new OAuthBind(name) : null;
    }

    public static CASBind GetCASBind(String name) {
        return AUTH.equals(name) ? new CASBind() : null;
    }
}
