package net.tekinfo.system;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the TekInfo platform class HostManager:
 * the hosts of the logged-in tokens; any other token gets an anonymous host.
 */
public class HostManager {

    private static HostManager instance = null;

    private Map<String, Host> hosts = new ConcurrentHashMap<String, Host>();

    private HostManager() {
    }

    public static synchronized HostManager getInstance() {
        if (instance == null) instance = new HostManager();
        return instance;
    }

    public TekInfo getTekInfo() {
        return TekInfo.getInstance();
    }

    /**
     * The host of the token: the logged-in one, else an anonymous host.
     * @param tokenCode
     * @param ip
     * @param listener
     * @return
     */
    public Host getHost(String tokenCode, long ip, MessageListener listener) {
        Host host = getLoginHost(tokenCode, ip, listener);
        if (host == null) host = new Host(tokenCode, ip, getTekInfo());
        return host;
    }

    /**
     * The host of the token only when it is logged in.
     * @param tokenCode
     * @param ip
     * @param listener
     * @return
     */
    public Host getLoginHost(String tokenCode, long ip, MessageListener listener) {
        if (tokenCode == null || tokenCode.isEmpty()) return null;
        return hosts.get(tokenCode);
    }

    /**
     * Log the user in: a new token names its host.
     * @param user
     * @param clientOS
     * @param ip
     * @return the logged-in host
     */
    public Host userLogin(User user, String clientOS, long ip) {
        if (user == null || !user.isNormalUser(null)) return null;
        Host host = new Host(Token.NewCode(), ip, getTekInfo());
        host.setUser(user);
        host.setClientOs(clientOS);
        hosts.put(host.getTokenCode(), host);
        return host;
    }

    /**
     * The rights of a user changed: its hosts forget what they keep (0: every user's).
     * @param userId
     */
    public void updateUserRight(long userId) {
        for (Host host : hosts.values()) {
            if (userId == 0 || (host.getUser() != null && host.getUser().getId() == userId)) host.clearParameters();
        }
    }

    /**
     * Log the user in on the host's token (a new token when it has none), for a client program.
     * @return the logged-in host, or null for a user that may not log in
     */
    public Host userLogin(Host host, Client client, User user, String language, String clientOS, long ip,
            int clientType, net.tekinfo.application.ApplicationDevice device, net.tekinfo.remoting.TokenResult result) {
        if (user == null || !user.isNormalUser(null)) {
            if (result != null) result.appendln(getLocaleString("message.error.userIsStop"));
            return null;
        }
        String code = host == null || host.getTokenCode() == null ? Token.NewCode() : host.getTokenCode();
        Host logged = new Host(code, ip, getTekInfo());
        logged.setUser(user);
        logged.setClient(client);
        logged.setClientOs(clientOS);
        hosts.put(code, logged);
        return logged;
    }

    /**
     * The logged-in host whose automatic login (sign-on ticket) is the token.
     */
    public Host getLoginHost(String autoLoginToken, MessageListener listener) {
        if (autoLoginToken == null) return null;
        for (Host host : hosts.values()) {
            Token token = host.getCredentials().getAutoLoginToken();
            if (token != null && autoLoginToken.equals(token.getTokenCode())) return host;
        }
        return null;
    }

    public boolean logout(String accessTokenCode, String language, long ip, MessageListener result) {
        if (accessTokenCode == null) return false;
        return hosts.remove(accessTokenCode) != null;
    }

    public String getLocaleString(String key) {
        return getTekInfo().getLocaleManager().getString(key);
    }

    public String getLocaleObjectString(String objectName, String key) {
        return getTekInfo().getLocaleManager().getObjectString(objectName, key);
    }
}
