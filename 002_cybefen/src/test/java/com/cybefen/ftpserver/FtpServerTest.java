/*
 * Tests the file server through FtpServerRm and the FTP service that TekInfo starts. The Rm tests
 * point the home directory at target/ftp and work under the user's private folder "/private/<user
 * id>/": uploads, removal of a non-empty or empty folder, and a rename that moves right rows. The
 * service tests set service properties, start the services and sign in over a raw socket with USER
 * and PASS. They read the standard FTP replies: 230 means logged in and 530 means refused.
 */
package com.cybefen.ftpserver;

import static com.cybefen.Logins.IP;
import static com.cybefen.Logins.hash;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Statement;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.junit.Test;

import com.cybefen.Logins;
import com.cybefen.remoting.ftpserver.FtpServerRm;

import net.tekinfo.remoting.Result;
import net.tekinfo.system.TekInfo;

/**
 * The file server: uploads into the private home, the non-empty folder
 * rule, and the FTP service signing in a program user.
 */
public class FtpServerTest {

    /**
     * Builds an upload item under field name "file" holding the text as UTF-8; the stream is
     * closed so the written content is complete before the Rm reads it.
     */
    private static FileItem item(String name, String text) throws Exception {
        FileItem item = new DiskFileItemFactory().createItem("file", "text/plain", false, name);
        OutputStream out = item.getOutputStream();
        out.write(text.getBytes("UTF-8"));
        out.close();
        return item;
    }

    @Test
    public void filesAreUploadedAndAFullFolderKept() throws Exception {
        // Each test sets the home directory itself, so the result does not depend on which test
        // runs first.
        System.setProperty("tekinfo.ftpserver.homedirectory", new File("target/ftp").getAbsolutePath());
        Logins.clear("ftp_group_right", "ftp_user_right");
        String user = Logins.user("filer", 0);
        String id = "" + Logins.count("SELECT user_id FROM user WHERE user_code = 'filer'");
        FtpServerRm rm = new FtpServerRm();
        // Every Rm test calls getHomes before it works under its private folder.
        assertEquals(0, rm.getHomes(user, IP, null, 0, 10).getCode());
        // The home is the user id under /private/; a user with id 5 gets "/private/5/".
        String home = "/private/" + id + "/";
        // ftp_name lists the names separated by ';' in the same order as the items.
        Result upload = rm.uploadFile(user, IP, hash("path", home, "ftp_name", "a.txt;b.txt"),
                new FileItem[] { item("a.txt", "a"), item("b.txt", "b") });
        assertEquals(upload.getMessage(), 0, upload.getCode());
        assertEquals("2", rm.getList(user, IP, hash("path", home), null, "list").getValue());
        // The home folder is removed by naming it under /private/; because it still holds two
        // files, the result is 417 with the not-empty message.
        Result remove = rm.removeInfo(user, IP, hash("path", "/private/", "ftp_name", id));
        assertEquals(417, remove.getCode());
        assertTrue(remove.getMessage(), remove.getMessage().contains("目录不为空"));
    }

    @Test
    public void anEmptyFolderTakesOnlyItsOwnRights() throws Exception {
        System.setProperty("tekinfo.ftpserver.homedirectory", new File("target/ftp").getAbsolutePath());
        String user = Logins.user("drafter", 0);
        String home = "/private/" + Logins.count("SELECT user_id FROM user WHERE user_code = 'drafter'") + "/";
        FtpServerRm rm = new FtpServerRm();
        rm.getHomes(user, IP, null, 0, 10);
        // An empty subfolder is created and then removed with code 0, and its parent can still be
        // listed afterwards.
        assertEquals(0, rm.addInfo(user, IP, hash("path", home, "subdir", "草稿"), null).getCode());
        assertEquals(0, rm.removeInfo(user, IP, hash("path", home, "ftp_name", "草稿")).getCode());
        assertEquals(0, rm.getList(user, IP, hash("path", home), null, "list").getCode());
    }

    @Test
    public void renamingAFolderMovesAllRightsBeneathIt() throws Exception {
        System.setProperty("tekinfo.ftpserver.homedirectory", new File("target/ftp").getAbsolutePath());
        Logins.clear("ftp_user_right");
        String user = Logins.user("mover", 0);
        String home = "/private/" + Logins.count("SELECT user_id FROM user WHERE user_code = 'mover'") + "/";
        FtpServerRm rm = new FtpServerRm();
        rm.getHomes(user, IP, null, 0, 10);
        assertEquals(0, rm.addInfo(user, IP, hash("path", home, "subdir", "文档"), null).getCode());
        Statement statement = TekInfo.getInstance().getConnection().createStatement();
        // Makes 25 right rows for users 1 to 25, each on its own folder under 文档, such as home +
        // "文档/0/".
        for (int i = 0; i < 25; i++)
            statement.execute("INSERT INTO ftp_user_right (ftp_right_user, ftp_user_path, ftp_user_right) VALUES ("
                    + (i + 1) + ", '" + home + "文档/" + i + "/', 3)");
        statement.close();
        // setInfo with new-name renames the folder 文档 to 归档.
        assertEquals(0, rm.setInfo(user, IP, hash("path", home, "ftp_name", "文档", "new-name", "归档"), null).getCode());
        // No right row may stay under the old prefix, and all 25 must now sit under the new one.
        assertEquals(0, Logins.count("SELECT COUNT(*) FROM ftp_user_right WHERE ftp_user_path LIKE '" + home + "文档/%'"));
        assertEquals(25, Logins.count("SELECT COUNT(*) FROM ftp_user_right WHERE ftp_user_path LIKE '" + home + "归档/%'"));
    }

    @Test
    public void theFtpServiceStartsOnceItsPortIsFree() throws Exception {
        Logins.user("ftplate", 0);
        // The service is set up only through system properties: slot 1, its class, a period and
        // its port.
        System.setProperty("tekinfo.service.1.class", "com.cybefen.ftpserver.service.FtpService");
        System.setProperty("tekinfo.service.1.period", "1");
        System.setProperty("tekinfo.service.1.param.ftp_port", "2122");
        // Holding port 2122 first makes the service start while the port is busy; the socket is
        // freed half a second later, and signIn must still reach the service.
        ServerSocket busy = new ServerSocket(2122);
        TekInfo.getInstance().startServices();
        try {
            Thread.sleep(500);
            busy.close();
            assertTrue(signIn("ftplate", "pw").startsWith("230"));
        } finally {
            // The socket is closed again in case the try block failed before it was closed;
            // closing a closed ServerSocket has no effect.
            busy.close();
            TekInfo.getInstance().stopServices();
            System.clearProperty("tekinfo.service.1.class");
            System.clearProperty("tekinfo.service.1.period");
        }
    }

    @Test
    public void theFtpServiceSignsInProgramUsersOnly() throws Exception {
        Logins.user("ftpuser", 0);
        System.setProperty("tekinfo.service.1.class", "com.cybefen.ftpserver.service.FtpService");
        System.setProperty("tekinfo.service.1.param.ftp_port", "2122");
        TekInfo.getInstance().startServices();
        try {
            assertTrue(signIn("ftpuser", "pw").startsWith("230"));
            assertTrue(signIn("ftpuser", "wrong").startsWith("530"));
        } finally {
            TekInfo.getInstance().stopServices();
            System.clearProperty("tekinfo.service.1.class");
        }
    }

    /**
     * Tries up to 50 times, 200 ms apart, while the connection is refused, which gives the service
     * about ten seconds to bind. It reads the greeting, sends USER and PASS in one write, skips
     * the reply to USER and returns the reply to PASS. It returns "" if it never connects, so a
     * check for "230" then fails.
     */
    private static String signIn(String user, String password) throws Exception {
        for (int i = 0; i < 50; i++) {
            try (Socket socket = new Socket("127.0.0.1", 2122)) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                OutputStream out = socket.getOutputStream();
                in.readLine();
                out.write(("USER " + user + "\r\nPASS " + password + "\r\n").getBytes("UTF-8"));
                in.readLine();
                return in.readLine();
            } catch (java.net.ConnectException e) {
                Thread.sleep(200);
            }
        }
        return "";
    }
}
