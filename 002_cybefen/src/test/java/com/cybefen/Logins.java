/*
 * Test helpers over the TekInfo connection: empty tables, create a user as admin and return its
 * login token, build StringHash arguments from pairs, take the id out of an addInfo result, and
 * read one number by SQL. Each helper fails the calling test through assertEquals when a remote
 * call returns a nonzero code.
 */
package com.cybefen;

import static org.junit.Assert.assertEquals;

import java.sql.Statement;

import net.tekinfo.remoting.LoginRemoting;
import net.tekinfo.remoting.Result;
import net.tekinfo.remoting.UserRm;
import net.tekinfo.system.TekInfo;
import net.tekinfo.util.StringHash;

/**
 * Test help: empties tables of the tests' database, adds users as the supervisor and logs them in.
 */
public class Logins {

    public static final String IP = "127.0.0.1";

    public static void clear(String... tables) throws Exception {
        Statement statement = TekInfo.getInstance().getConnection().createStatement();
        for (String table : tables) statement.execute("DELETE FROM " + table);
        statement.close();
    }

    /**
     * Add a user (password "pw") with the roles and log it in.
     * @return its token
     */
    public static String user(String code, int role) throws Exception {
        Statement statement = TekInfo.getInstance().getConnection().createStatement();
        // Deleting any earlier user with this code first lets tests ask for the same code again
        // without making a duplicate.
        statement.execute("DELETE FROM user WHERE user_code = '" + code + "'");
        statement.close();
        StringHash info = hash("user_code", code, "user_name", code, "user_password", "pw", "user_role", "" + role);
        assertEquals(0, new UserRm().addInfo(login("admin", "admin"), IP, info, null).getCode());
        return login(code, "pw");
    }

    public static String login(String code, String password) {
        Result result = new LoginRemoting().login(code, password, "junit", IP);
        assertEquals(result.getMessage(), 0, result.getCode());
        return result.getValue();
    }

    public static StringHash hash(String... pairs) {
        StringHash info = new StringHash();
        // Arguments go key, value, key, value; an odd count makes pairs[i + 1] run past the array.
        for (int i = 0; i < pairs.length; i += 2) info.put(pairs[i], pairs[i + 1]);
        return info;
    }

    /**
     * The id of "x_id=N", the value of an addInfo.
     */
    public static String id(Result added) {
        assertEquals(added.getMessage(), 0, added.getCode());
        // Keeps everything after the first '=', so "contact_id=12" gives "12"; a value without '='
        // comes back whole, because indexOf returns -1.
        return added.getValue().substring(added.getValue().indexOf('=') + 1);
    }

    /**
     * Returns the first column of the first row as a long, so tests also use it to fetch one
     * user_id, not only a COUNT(*).
     */
    public static long count(String sql) throws Exception {
        Statement statement = TekInfo.getInstance().getConnection().createStatement();
        java.sql.ResultSet rs = statement.executeQuery(sql);
        rs.next();
        long count = rs.getLong(1);
        statement.close();
        return count;
    }
}
