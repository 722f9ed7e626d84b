/*
 * Drives the login servlet through a single-sign-on round trip and checks that a local user row is
 * created for the signed-in name.
 */
package com.cybefen.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.cybefen.Http;
import com.cybefen.Logins;

import net.tekinfo.bind.AuthServer;

/**
 * Signing in through the single-sign-on server, through the login servlet.
 */
public class CybefenLoginServletTest {

    @Test
    public void aTicketSignsInAndCreatesTheLocalUser() throws Exception {
        // Registers the name ssouser with password secret so that AuthServer.SignIn below
        // succeeds.
        System.setProperty("tekinfo.auth.users", "ssouser:secret");
        // Removing the row first makes the final count of 1 prove that the access call created it.
        Logins.clear("user WHERE user_code = 'ssouser'");
        assertTrue(Http.call(new CybefenLoginServlet(), null, "action", "request").contains("出错时返回的地址"));
        assertTrue(Http.call(new CybefenLoginServlet(), null, "action", "request", "error-url", "http://elsewhere.example/")
                .contains("出错时返回的地址"));
        String ticket = AuthServer.SignIn("ssouser", "secret");
        // The access action receives the ticket as "st" and a token built from it.
        Http.call(new CybefenLoginServlet(), null, "action", "access", "st", ticket, "token", "t-" + ticket);
        assertEquals(1, Logins.count("SELECT COUNT(*) FROM user WHERE user_tokenSecret = 'tekinfo-auth:ssouser'"));
    }
}
