/*
 * Integration tests that drive the remoting classes for host sites, specifications, groups, tasks,
 * services, credentials and sessions with the token of a real admin login. setUp runs once for the
 * whole class: it empties seven tables through a raw JDBC statement and then logs in, and every
 * test shares that token and the client address IP. Each test adds rows through addInfo and checks
 * the result codes. id() asserts success and turns a value such as "host_site_id=42" into "42",
 * which the next call uses as a foreign key.
 */
package com.cybefen.site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.cybefen.remoting.hostgroup.HostGroupRm;
import com.cybefen.remoting.service.HostServiceRm;
import com.cybefen.remoting.service.ServiceCredentialsRm;
import com.cybefen.remoting.service.ServiceSessionRm;
import com.cybefen.remoting.site.HostSiteRm;
import com.cybefen.remoting.specifications.HostSpecificationsRm;
import com.cybefen.remoting.task.HostTaskRm;
import com.cybefen.remoting.task.TaskSiteRm;
import com.cybefen.service.ServiceCredentials;
import com.cybefen.task.TaskSite;

import net.tekinfo.remoting.LoginRemoting;
import net.tekinfo.remoting.Result;
import net.tekinfo.system.HostManager;
import net.tekinfo.system.TekInfo;
import net.tekinfo.util.StringHash;

/**
 * Hosts, host groups, tasks and services through the Rms, with the token of a real login.
 */
public class HostRmTest {

    private static final String IP = "127.0.0.1";
    private static String token;

    @BeforeClass
    public static void setUp() throws Exception {
        // The deletes go straight to the shared connection, bypassing the remoting classes.
        // Because this runs only once before all tests, rows added by one test stay visible to the
        // others.
        java.sql.Statement statement = TekInfo.getInstance().getConnection().createStatement();
        for (String table : new String[] { "host_site", "host_specifications", "host_task", "task_site", "host_service",
                "service_credentials", "service_session" })
            statement.execute("DELETE FROM " + table);
        statement.close();
        token = new LoginRemoting().login("admin", "admin", "junit", IP).getValue();
    }

    /**
     * Reads the arguments as key, value, key, value; an odd count throws
     * ArrayIndexOutOfBoundsException when pairs[i + 1] is read.
     */
    private static StringHash hash(String... pairs) {
        StringHash info = new StringHash();
        for (int i = 0; i < pairs.length; i += 2) info.put(pairs[i], pairs[i + 1]);
        return info;
    }

    /**
     * A value without '=' is returned whole, since indexOf gives -1 and substring(0) keeps
     * everything.
     */
    private static String id(Result result) {
        assertEquals(result.getMessage(), 0, result.getCode());
        return result.getValue().substring(result.getValue().indexOf('=') + 1);
    }

    @Test
    public void aSiteKeepsItsSpecificationsAndNeedsAName() {
        String site = id(new HostSiteRm().addInfo(token, IP, hash("host_site_code", "S1", "host_site_name", "服务器"), null));
        // Same call as above but without host_site_name; the test expects code 417 instead of 0.
        assertEquals(417, new HostSiteRm().addInfo(token, IP, hash("host_site_code", "S2"), null).getCode());
        id(new HostSpecificationsRm().addInfo(token, IP, hash("host_specifications_site", site,
                "host_specifications_code", "MEM", "host_specifications_name", "内存", "host_specifications_value", "16"), null));
        // Expects a count of 1: this is the only test that adds a specification, and the tables
        // are emptied once before any test runs, so test order does not change the count.
        assertEquals("1", new HostSpecificationsRm().getList(token, IP, hash(), null, "list").getValue());
        assertEquals(0, new HostSiteRm().removeInfo(token, IP, hash("host_site_id", site)).getCode());
    }

    @Test
    public void aHostGroupIsAGroup() {
        Result group = new HostGroupRm().addInfo(token, IP, hash("group_name", "机房"), null);
        assertEquals(0, group.getCode());
        assertTrue(group.getValue(), group.getValue().startsWith("group_id="));
    }

    @Test
    public void aTaskSiteFindsItsCredentials() {
        String site = id(new HostSiteRm().addInfo(token, IP, hash("host_site_code", "S3", "host_site_name", "主机"), null));
        String task = id(new HostTaskRm().addInfo(token, IP, hash("host_task_code", "T1", "host_task_name", "备份"), null));
        String service = id(new HostServiceRm().addInfo(token, IP, hash("host_service_code", "SSH", "host_service_name", "SSH",
                "host_service_site", site, "host_service_port", "22"), null));
        String credentials = id(new ServiceCredentialsRm().addInfo(token, IP, hash("service_credentials_code", "C1",
                "service_credentials_name", "root", "service_credentials_service", service), null));
        id(new ServiceSessionRm().addInfo(token, IP, hash("service_session_service", service,
                "service_session_credentials", credentials), null));
        String taskSite = id(new TaskSiteRm().addInfo(token, IP, hash("task_site_task", task, "task_site_site", site,
                "task_site_credentials", credentials), null));
        // Reads the task site row back through the host object and lets TaskSite resolve its
        // credentials, which must be the ones passed as task_site_credentials.
        TaskSite row = new TaskSite(HostManager.getInstance().getHost(token, 0, null)
                .getInfo(TekInfo.getInstance().getObject("TaskSite"), Long.parseLong(taskSite)));
        ServiceCredentials found = row.getCredentials(HostManager.getInstance().getHost(token, 0, null));
        assertEquals(Long.parseLong(credentials), found.getId());
    }
}
