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

    /**
     * The client's address, IPv6 loopback as 127.0.0.1.
     */
    public String checkClientIp(String clientIp) {
        if (clientIp == null || clientIp.isEmpty() || clientIp.equals("0:0:0:0:0:0:0:1") || clientIp.equals("::1"))
            return "127.0.0.1";
        return clientIp;
    }

    /**
     * An automatic login of the user for a term (ms): an Authority of type 10 with a code and a secret.
     */
    public static net.tekinfo.system.Authority CreateAutoLoginToken(Host host, net.tekinfo.system.Client client, User user,
            net.tekinfo.application.ApplicationDevice device, Object unused, long term, int type, TokenResult result) {
        if (host == null || user == null || term <= 0) return null;
        net.tekinfo.util.StringHash info = new net.tekinfo.util.StringHash();
        info.put("authority_user", user.getId());
        info.put("authority_type", net.tekinfo.system.Authority.TYPE_AUTOLOGIN);
        info.put("authority_tokenCode", net.tekinfo.system.Token.NewCode());
        info.put("authority_secret", net.tekinfo.system.Token.NewCode());
        info.put("authority_end", host.currentTimeMillis() + term);
        info.put("authority_access", 1);
        long id = host.addInfo(host.getObject(net.tekinfo.system.Authority.OBJECT), info);
        return id == 0 ? null : new net.tekinfo.system.Authority(info);
    }

    /**
     * Forget the host's automatic login.
     */
    public void removeAutoLoginToken(Host host, Result result) {
        net.tekinfo.system.Token token = host.getCredentials().getAutoLoginToken();
        if (token == null) return;
        net.tekinfo.database.Condition condition = new net.tekinfo.database.Condition();
        condition.add("authority_type", net.tekinfo.system.Authority.TYPE_AUTOLOGIN);
        condition.add("authority_tokenCode", token.getTokenCode());
        host.delete(host.getObject(net.tekinfo.system.Authority.OBJECT), condition);
        host.getCredentials().setAutoLoginToken(null);
    }

    /**
     * A client without a login: its token and an empty MyInfo.
     */
    public TokenResult anonymousLogin(String clientToken, String language, String clientOS, String clientIp,
            String deviceToken, String deviceEncode) {
        TokenResult result = new TokenResult();
        Host host = getHostManager().getHost(clientToken == null ? net.tekinfo.system.Token.NewCode() : clientToken,
                DataUtility.IpToLong(checkClientIp(clientIp)), result);
        result.setToken(host.getCredentials().getAccessToken());
        result.setMy(MyInfo.BuildMyInfo());
        result.setCode(0);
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
