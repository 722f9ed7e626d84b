/*
 * Runs spaces, partners, event records and app config through their remoting classes in one test,
 * acting as a single new user, spacer. The space is owned by spacer's numeric id, and the partner
 * is attached to that space. The app config is created by admin for spacer; spacer may read that
 * record but gets 403 when listing app configs.
 */
package com.cybefen.space;

import static com.cybefen.Logins.IP;
import static com.cybefen.Logins.hash;
import static com.cybefen.Logins.id;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.cybefen.Logins;
import com.cybefen.remoting.social.EventRecordRm;
import com.cybefen.remoting.space.PartnerRm;
import com.cybefen.remoting.space.SpaceRm;
import com.cybefen.remoting.system.AppConfigRm;

/**
 * Spaces and partners, event records and app config through the Rms, with real logins.
 */
public class SpaceRmTest {

    @Test
    public void spacesPartnersEventsAndAppConfig() throws Exception {
        // Empties the four tables so the partner list below counts only this test's row.
        Logins.clear("space", "partner", "event_record", "app_config");
        String user = Logins.user("spacer", 0);
        // Here count reads spacer's single user_id, which is used as the space owner and event
        // user.
        String userId = "" + Logins.count("SELECT user_id FROM user WHERE user_code = 'spacer'");
        String space = id(new SpaceRm().addInfo(user, IP, hash("space_owner", userId, "space_name", "空间"), null));
        id(new PartnerRm().addInfo(user, IP, hash("partner_space", space, "partner_name", "伙伴"), null));
        // The partner list for the space must show exactly one partner.
        assertEquals("1", new PartnerRm().getList(user, IP, hash("partner_space", space), null, "list").getValue());
        id(new EventRecordRm().addInfo(user, IP, hash("event_name", "登录", "event_user", userId), null));
        // The config is added by admin, not by spacer, and names spacer in appconfig_user.
        String config = id(new AppConfigRm().addInfo(Logins.login("admin", "admin"), IP,
                hash("appconfig_name", "默认", "appconfig_user", userId), null));
        // spacer can read the config made for it but gets 403 on the full list.
        assertEquals(0, new AppConfigRm().readInfo(user, IP, hash("appconfig_id", config)).getCode());
        assertEquals(403, new AppConfigRm().getList(user, IP, hash(), null, "list").getCode());
    }
}
