package net.tekinfo.bind;

import net.tekinfo.system.Client;
import net.tekinfo.system.Host;
import net.tekinfo.util.StringHash;

/**
 * Stand-in for the TekInfo platform class CASBind: signing out of the single-sign-on
 * server (see AuthServer).
 */
public class CASBind {

    CASBind() {
    }

    public void logout(Host host, Client client, StringHash params) {
        AuthServer.SignOut(params == null ? null : params.get("st"));
    }
}
