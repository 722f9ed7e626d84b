package net.tekinfo.bind;

import java.util.Vector;

import net.tekinfo.remoting.TokenResult;
import net.tekinfo.system.Client;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.StringHash;

/**
 * Stand-in for the TekInfo platform class OAuthBind: the program's side of the
 * single-sign-on server (see AuthServer, the server's stand-in).
 */
public class OAuthBind {

    private String name;

    OAuthBind(String name) {
        this.name = name;
    }

    /**
     * The sign-in page of the server, which comes back to root-url/servlet/login?action=access.
     */
    public StringHash getRequest(Host host, Client client, StringHash params) {
        StringHash rtn = new StringHash();
        String root = params == null ? null : params.get("root-url");
        if (root == null) {
            rtn.put("message", "root-url");
            return rtn;
        }
        try {
            rtn.put("url", root + "/servlet/sso?action=login&service="
                    + java.net.URLEncoder.encode(root + "/servlet/login?action=access", "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            rtn.put("message", e.getMessage());
        }
        return rtn;
    }

    /**
     * The account of a ticket (st): token-code, user-name, user-operate, st; null for an unknown ticket.
     */
    public StringHash getAccess(Host host, Client client, StringHash params) {
        String st = params == null ? null : params.get("st");
        String account = AuthServer.GetAccount(st);
        if (account == null) return null;
        StringHash rtn = new StringHash();
        rtn.put("token-code", name + ":" + account);
        rtn.put("user-name", account);
        rtn.put("user-operate", "");
        rtn.put("st", st);
        return rtn;
    }

    /**
     * The server's account name is the user's name.
     */
    public void updateUser(Host host, Client client, User user, Vector<String> operates, TokenResult result) {
        String account = user == null || user.getCode() == null ? null : user.getCode();
        if (account == null || account.equals(user.getName())) return;
        StringHash info = new StringHash();
        info.put(User.FIELD_NAME, account);
        host.setInfo(host.getObject(User.OBJECT), user.getId(), info);
    }
}
