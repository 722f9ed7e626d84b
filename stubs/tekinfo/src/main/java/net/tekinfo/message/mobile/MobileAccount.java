package net.tekinfo.message.mobile;

import net.tekinfo.database.Condition;
import net.tekinfo.system.Host;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/**
 * Stand-in for the TekInfo platform class MobileAccount: a row of the object
 * MobileAccount, the mobile number of a user (status 0 valid, below 0 stopped).
 */
public class MobileAccount {

    public static final String OBJECT = "MobileAccount";

    private long id;
    private String number;
    private int status;

    public MobileAccount(StringHash info) {
        id = DataUtility.StringToLong(info.get("mobile_account_id"));
        number = info.get("mobile_account_number");
        status = DataUtility.StringToInt(info.get("mobile_account_status"));
    }

    public long getId() {
        return id;
    }

    public boolean isValid() {
        return id != 0 && status >= 0 && number != null && !number.isEmpty();
    }

    public static MobileAccount GetUserMobileAccount(Host host, long userId) {
        if (host == null || userId == 0) return null;
        Condition condition = new Condition();
        condition.add("mobile_account_user", userId);
        condition.setCount(1);
        Object[] obs = host.search(host.getObject(OBJECT), condition);
        return obs == null || obs.length == 0 ? null : new MobileAccount((StringHash) obs[0]);
    }
}
