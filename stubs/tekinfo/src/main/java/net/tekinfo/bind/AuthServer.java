package net.tekinfo.bind;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.tekinfo.system.TekInfo;

/**
 * Stand-in for the single-sign-on server "tekinfo-auth", which is not rebuilt: its
 * accounts are the setting tekinfo.auth.users ("name:password,..."); signing in at
 * /servlet/sso issues a ticket (st) that names the account until it signs out.
 * It decides nothing for the program: the program's own checks stay in force.
 */
public class AuthServer {

    private static Map<String, String> tickets = new ConcurrentHashMap<String, String>();

    /**
     * Sign an account in: its new ticket, or null for a wrong name or password.
     */
    public static String SignIn(String name, String password) {
        String users = TekInfo.getInstance().getTekInfoProperties().get("tekinfo.auth.users");
        if (users == null || name == null || password == null) return null;
        for (String account : users.split(",")) {
            String[] parts = account.trim().split(":", 2);
            if (parts.length == 2 && parts[0].equals(name) && parts[1].equals(password)) {
                String ticket = "ST-" + UUID.randomUUID().toString().replace("-", "");
                tickets.put(ticket, name);
                return ticket;
            }
        }
        return null;
    }

    /**
     * The account of a ticket, or null.
     */
    public static String GetAccount(String ticket) {
        return ticket == null ? null : tickets.get(ticket);
    }

    public static void SignOut(String ticket) {
        if (ticket != null) tickets.remove(ticket);
    }
}
