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
