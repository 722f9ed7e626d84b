/*
 * Checks country and state records and the locale initial load through CountryRm and StateRm. It
 * uses two tokens made once in setUp and shared by every test. Each test passes a token, IP and
 * StringHash to an Rm method, then checks the Result code (0 when accepted, 403 or 417 when
 * refused) and, where given, its value or message.
 */
package com.cybefen.state;

import static com.cybefen.Logins.IP;
import static com.cybefen.Logins.hash;
import static com.cybefen.Logins.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.cybefen.Logins;
import com.cybefen.remoting.state.CountryRm;
import com.cybefen.remoting.state.StateRm;

import net.tekinfo.remoting.Field;
import net.tekinfo.remoting.Result;
import net.tekinfo.util.StringHash;

/**
 * Region codes through the Rms, with tokens of real logins.
 */
public class CountryRmTest {

    private static String cs;
    private static String auditor;

    @BeforeClass
    public static void setUp() throws Exception {
        // Empties the four region tables so the duplicate checks and the list count below start
        // from no rows.
        Logins.clear("country", "state", "city", "district");
        cs = Logins.user("cs", 0x02);
        auditor = Logins.user("auditor", 0x03);
    }

    @Test
    public void countryIsAddedOnceAndFoundByItsSearchPrefix() {
        CountryRm rm = new CountryRm();
        // The country_search text is what the later list search matches: the prefix "zhong" of
        // "zhongguo" gives one hit.
        StringHash china = hash("country_code", "CN", "country_name", "中国", "country_locale", "zh_CN",
                "country_search", "zhongguo");
        assertEquals(0, rm.addInfo(cs, IP, china, null).getCode());
        Result again = rm.addInfo(cs, IP, china.getCopy(), null);
        assertEquals(417, again.getCode());
        assertTrue(again.getMessage(), again.getMessage().contains("国家信息已经存在"));
        // An unknown token is refused with 403, so this country is not stored, which keeps the
        // later list count at 1.
        assertEquals(403, rm.addInfo("no-login", IP, hash("country_code", "US", "country_name", "美国",
                "country_locale", "zh_CN"), null).getCode());
        Result list = rm.getList(cs, IP, hash("country_locale", "zh_CN", "country_search", "zhong"), null, "list");
        assertEquals(0, list.getCode());
        assertEquals("1", list.getValue());
    }

    @Test
    public void stateCodeIsCountryCodeAndAreaCode() {
        new CountryRm().addInfo(cs, IP, hash("country_code", "FR", "country_name", "法国", "country_locale", "zh_CN"), null);
        StateRm rm = new StateRm();
        StringHash paris = hash("country_code", "FR", "state_locale", "zh_CN", "state_name", "巴黎", "state_areacode", "75");
        // The state code is expected to be the country code followed by the area code, "FR" and
        // "75" giving "FR75", found by scanning the fields of the record read back by state_id.
        String id = id(rm.addInfo(cs, IP, paris, null));
        String code = null;
        for (Field field : rm.readInfo(cs, IP, hash("state_id", id)).getRecords()[0].getFields())
            if (field.getName().equals("state_code")) code = field.getValue();
        assertEquals("FR75", code);
        // Adding the same state a second time, from a copy of the hash, is refused with 417.
        assertEquals(417, rm.addInfo(cs, IP, paris.getCopy(), null).getCode());
    }

    @Test
    public void initialNeedsAnAuditorAndAKnownLocale() {
        CountryRm rm = new CountryRm();
        // The cs token gets 403 from initial. The auditor gets 417 for a locale outside the known
        // ones, and for en_US a value above 100.
        assertEquals(403, rm.initial(cs, IP, hash("country_locale", "en_US")).getCode());
        Result invalid = rm.initial(auditor, IP, hash("country_locale", "xx_YY"));
        assertEquals(417, invalid.getCode());
        assertTrue(invalid.getMessage(), invalid.getMessage().contains("无效的区域设置"));
        Result done = rm.initial(auditor, IP, hash("country_locale", "en_US"));
        assertEquals(done.getMessage(), 0, done.getCode());
        assertTrue(Integer.parseInt(done.getValue()) > 100);
    }
}
