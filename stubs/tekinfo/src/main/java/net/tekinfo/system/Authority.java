package net.tekinfo.system;

import net.tekinfo.database.Condition;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/**
 * Stand-in for the TekInfo platform class Authority: an identity of a user,
 * type 1 a mobile number, 2 an e-mail address (its token code), and whether it
 * is verified (authority_access 1); type 10 an automatic login (code, secret, end time).
 */
public class Authority {

    public static final String OBJECT = "Authority";

    /** type of the automatic logins */
    public static final int TYPE_AUTOLOGIN = 10;

    private String tokenCode;
    private String tokenSecret;
    private long endTime;
    private boolean access;

    public Authority(StringHash info) {
        tokenCode = info.get("authority_tokenCode");
        tokenSecret = info.get("authority_secret");
        endTime = DataUtility.StringToLong(info.get("authority_end"));
        access = DataUtility.StringToBoolean(info.get("authority_access"));
    }

    public String getTokenSecret() {
        return tokenSecret;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getTokenCode() {
        return tokenCode;
    }

    public boolean isAccessAuthority() {
        return access;
    }

    /**
     * The identity of the type of a user, or null.
     * @param host
     * @param type 1 mobile, 2 e-mail
     * @param user
     * @return
     */
    public static Authority getIdentityAuthority(Host host, int type, User user) {
        if (host == null || user == null) return null;
        Condition condition = new Condition();
        condition.add("authority_user", user.getId());
        condition.add("authority_type", type);
        condition.setOrder("authority_access");
        condition.setDesc(true);
        condition.setCount(1);
        Object[] obs = host.search(host.getObject(OBJECT), condition);
        return obs == null || obs.length == 0 ? null : new Authority((StringHash) obs[0]);
    }
}
