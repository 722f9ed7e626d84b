package net.tekinfo.remoting;

import net.tekinfo.system.Host;
import net.tekinfo.system.HostManager;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;

/**
 * Stand-in for the TekInfo platform class LoginRemoting: logs users in by
 * code and password and out again.
 */
public class LoginRemoting {

    public LoginRemoting() {
    }

    public HostManager getHostManager() {
        return HostManager.getInstance();
    }

    public String getLocaleString(String key) {
        return getHostManager().getLocaleString(key);
    }

    /**
     * Log a user in; the value of the result is the token of its host, with the user's MyInfo.
     */
    public TokenResult login(String userCode, String password, String clientOS, String clientIp) {
        TokenResult result = new TokenResult();
        if (userCode == null || userCode.isEmpty() || password == null || password.isEmpty()) {
            result.setCode(419);
            result.appendln(getLocaleString("message.error.loginIsNull"));
            return result;
        }
        long ip = DataUtility.IpToLong(clientIp);
        User user = User.GetUser(getHostManager().getHost(null, ip, result), userCode);
        if (user == null || !user.isPassword(password)) {
            result.setCode(403);
            result.appendln(getLocaleString("message.error.loginFailed"));
            return result;
        }
        Host host = getHostManager().userLogin(user, clientOS, ip);
        if (host == null) {
            result.setCode(403);
            result.appendln(getLocaleString("message.error.userIsStop"));
            return result;
        }
        result.setCode(0);
        result.setToken(host.getCredentials().getAccessToken());
        MyInfo my = MyInfo.BuildMyInfo();
        my.initial(host);
        result.setMy(my);
        result.appendln(getLocaleString("message.login.success"));
        return result;
    }

    public Result userLogout(String host, String token, String language, String clientIp) {
        Result result = new Result();
        if (getHostManager().logout(token, language, DataUtility.IpToLong(clientIp), result)) {
            result.setCode(0);
            result.appendln(getLocaleString("message.logout.success"));
        } else {
            result.setCode(417);
            result.appendln(getLocaleString("message.error.notLogin"));
        }
        return result;
    }
}
