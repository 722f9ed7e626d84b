package com.cybefen.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

import com.cybefen.remoting.state.CountryRm;
import com.cybefen.remoting.state.StateRm;

import net.tekinfo.remoting.Field;
import net.tekinfo.remoting.LoginRemoting;
import net.tekinfo.remoting.Result;
import net.tekinfo.remoting.UserRm;
import net.tekinfo.system.TekInfo;
import net.tekinfo.util.StringHash;

/**
 * Region codes (job 6) through the Rms, with tokens of real logins.
 */
public class CountryRmTest {

    private static final String IP = "127.0.0.1";
    private static String cs;
    private static String auditor;

    @BeforeClass
    public static void setUp() throws Exception {
        Statement statement = TekInfo.getInstance().getConnection().createStatement();
        for (String table : new String[] { "country", "state", "city", "district" })
            statement.execute("DELETE FROM " + table);
        statement.execute("DELETE FROM user WHERE user_code <> 'admin'");
        statement.close();
        String admin = login("admin", "admin");
        addUser(admin, "cs", 0x02);
        addUser(admin, "auditor", 0x03);
        cs = login("cs", "pw");
        auditor = login("auditor", "pw");
    }

    private static String login(String code, String password) {
        Result result = new LoginRemoting().login(code, password, "junit", IP);
        assertEquals(result.getMessage(), 0, result.getCode());
        return result.getValue();
    }

    private static void addUser(String token, String code, int role) {
        StringHash info = hash("user_code", code, "user_name", code, "user_password", "pw", "user_role", "" + role);
        assertEquals(0, new UserRm().addInfo(token, IP, info, null).getCode());
    }

    private static StringHash hash(String... pairs) {
        StringHash info = new StringHash();
        for (int i = 0; i < pairs.length; i += 2) info.put(pairs[i], pairs[i + 1]);
        return info;
    }

    @Test
    public void countryIsAddedOnceAndFoundByItsSearchPrefix() {
        CountryRm rm = new CountryRm();
        StringHash china = hash("country_code", "CN", "country_name", "中国", "country_locale", "zh_CN",
                "country_search", "zhongguo");
        assertEquals(0, rm.addInfo(cs, IP, china, null).getCode());
        Result again = rm.addInfo(cs, IP, china.getCopy(), null);
        assertEquals(417, again.getCode());
        assertTrue(again.getMessage(), again.getMessage().contains("国家信息已经存在"));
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
        Result added = rm.addInfo(cs, IP, paris, null);
        assertEquals(added.getMessage(), 0, added.getCode());
        String id = added.getValue().substring("state_id=".length());
        String code = null;
        for (Field field : rm.readInfo(cs, IP, hash("state_id", id)).getRecords()[0].getFields())
            if (field.getName().equals("state_code")) code = field.getValue();
        assertEquals("FR75", code);
        assertEquals(417, rm.addInfo(cs, IP, paris.getCopy(), null).getCode());
    }

    @Test
    public void initialNeedsAnAuditorAndAKnownLocale() {
        CountryRm rm = new CountryRm();
        assertEquals(403, rm.initial(cs, IP, hash("country_locale", "en_US")).getCode());
        Result invalid = rm.initial(auditor, IP, hash("country_locale", "xx_YY"));
        assertEquals(417, invalid.getCode());
        assertTrue(invalid.getMessage(), invalid.getMessage().contains("无效的区域设置"));
        Result done = rm.initial(auditor, IP, hash("country_locale", "en_US"));
        assertEquals(done.getMessage(), 0, done.getCode());
        assertTrue(Integer.parseInt(done.getValue()) > 100);
    }
}
