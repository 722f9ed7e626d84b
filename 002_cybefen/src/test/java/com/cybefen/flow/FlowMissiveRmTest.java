/*
 * Tests document flows and their missives through DocFlowRm, FlowStepRm, FlowMissiveRm, GroupRm,
 * MemberRm and SubjectTagRm, using real logins. setUp clears the flow tables and builds one group
 * owned by a clerk and one flow with three steps, each step assigned to that group, and stores
 * their ids in static fields that the tests share. The tests then check the step path that is
 * stored on a missive, the uniqueness of a missive code within a year, the rule that a missive
 * needs a flow, the waiting list after the current step is changed in the database, the format of
 * send tags, and statistics grouped by owner, year and creation time.
 */
package com.cybefen.flow;

import static com.cybefen.Logins.IP;
import static com.cybefen.Logins.hash;
import static com.cybefen.Logins.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.cybefen.Logins;
import com.cybefen.remoting.flow.DocFlowRm;
import com.cybefen.remoting.flow.FlowMissiveRm;
import com.cybefen.remoting.flow.FlowStepRm;
import com.cybefen.remoting.group.GroupRm;
import com.cybefen.remoting.group.MemberRm;
import com.cybefen.remoting.subject.SubjectTagRm;

import net.tekinfo.remoting.Result;
import net.tekinfo.system.TekInfo;

/**
 * Document flows, missives and their statistics through the Rms, with real logins.
 */
public class FlowMissiveRmTest {

    /**
     * Token of the user who owns the group and who adds every missive in this class.
     */
    private static String clerk;
    private static String group;
    /**
     * Id of the flow created in setUp; the missives below pass it both as flow_id and as
     * missive_flow.
     */
    private static String flow;

    @BeforeClass
    public static void setUp() throws Exception {
        Logins.clear("doc_flow", "flow_step", "flow_missive", "subject", "document", "t_group", "member");
        String admin = Logins.login("admin", "admin");
        clerk = Logins.user("clerk", 0);
        group = id(new GroupRm().addInfo(clerk, IP, hash("group_name", "办公室"), null));
        flow = id(new DocFlowRm().addInfo(admin, IP, hash("flow_code", "F01", "flow_name", "公文"), null));
        // The steps are added in this order, and that order reappears as the stored missive_path
        // "起草 -> 审核 -> 签发".
        for (String step : new String[] { "起草", "审核", "签发" })
            id(new FlowStepRm().addInfo(admin, IP, hash("flow_id", flow, "step_flow", flow, "step_name", step,
                    "step_group", group), null));
    }

    @Test
    public void aMissiveFollowsItsFlowAndItsCodeIsUniqueInAYear() throws Exception {
        FlowMissiveRm rm = new FlowMissiveRm();
        // Reused unchanged for the second add, so that the duplicate is the same code in the same
        // year.
        String[] missive = { "flow_id", flow, "group_id", group, "missive_flow", flow, "missive_owner", group,
                "missive_code", "M1", "missive_year", "2026", "missive_name", "通知" };
        id(rm.addInfo(clerk, IP, hash(missive), null));
        assertEquals(1, Logins.count("SELECT COUNT(*) FROM flow_missive WHERE missive_code = 'M1' AND missive_path = '起草 -> 审核 -> 签发'"));
        // The second add with an identical code and year is rejected with 417, and its message
        // must report that the code already exists.
        Result again = rm.addInfo(clerk, IP, hash(missive), null);
        assertEquals(417, again.getCode());
        assertTrue(again.getMessage(), again.getMessage().contains("文号已经存在"));
        // Omitting flow_id and missive_flow also gives 417, so a missive cannot be created without
        // a flow.
        assertEquals(417, rm.addInfo(clerk, IP, hash("group_id", group, "missive_owner", group, "missive_code", "M2",
                "missive_year", "2026", "missive_name", "无流程"), null).getCode());
        // The time range runs from 0 to Long.MAX_VALUE, so every missive falls inside it; only
        // code 0 is asserted, and the message is printed if that fails.
        Result statistic = rm.statisticList(clerk, IP, hash("group-field", "missive_owner", "time-start", "0",
                "time-end", "" + Long.MAX_VALUE));
        assertEquals(statistic.getMessage(), 0, statistic.getCode());
    }

    @Test
    public void aMissiveWaitsOnlyForTheUsersItNames() throws Exception {
        // The group is created by a separate registrar with group_join "2", and the reader then
        // joins it through MemberRm.
        String desk = id(new GroupRm().addInfo(Logins.user("registrar", 0), IP, hash("group_name", "收文组",
                "group_join", "2"), null));
        String reader = Logins.user("reader", 0);
        id(new MemberRm().addInfo(reader, IP, hash("member_group", desk), null));
        String missive = id(new FlowMissiveRm().addInfo(clerk, IP, hash("flow_id", flow, "group_id", group,
                "missive_flow", flow, "missive_owner", group, "missive_code", "W1", "missive_year", "2026",
                "missive_name", "待办"), null));
        long other = 10 * Logins.count("SELECT user_id FROM user WHERE user_code = 'reader'");   // e.g. 70 for the reader 7
        // Moves the missive to the desk group by direct SQL and names, as its only current user, a
        // value that is not the reader's id, so the reader has nothing waiting.
        TekInfo.getInstance().getConnection().createStatement().execute("UPDATE flow_missive SET missive_current = "
                + desk + ", missive_current_users = '" + other + "' WHERE missive_id = " + missive);
        assertEquals("0", new FlowMissiveRm().getList(reader, IP, hash("group_id", desk, "waiting", "1"), null, "list")
                .getValue());
    }

    @Test
    public void sendTagsCarryTheirType() throws Exception {
        Logins.clear("subject_tag");
        String admin = Logins.login("admin", "admin");
        // The tag is created with type 145, and getSendTags must list it as "(145)tag" followed by
        // the new id, "=" and the name.
        String tag = id(new SubjectTagRm().addInfo(admin, IP, hash("tag_name", "直属单位公文", "tag_type", "145"), null));
        String tags = new FlowMissiveRm().getSendTags(admin, IP).getValue();
        assertTrue(tags, tags.contains("(145)tag" + tag + "=直属单位公文"));
    }

    @Test
    public void missivesAreCountedByYear() throws Exception {
        id(new FlowMissiveRm().addInfo(clerk, IP, hash("flow_id", flow, "group_id", group, "missive_flow", flow,
                "missive_owner", group, "missive_code", "Y1", "missive_year", "2025", "missive_name", "旧年"), null));
        Result statistic = new FlowMissiveRm().statisticList(clerk, IP, hash("group-field", "missive_year"));
        assertEquals(statistic.getMessage(), 0, statistic.getCode());
        assertTrue(statistic.toJSON().toString(), statistic.toJSON().toString().contains("2025"));
        String byYear = new FlowMissiveRm().statisticList(clerk, IP, hash("group-field", "createTime", "time-mode", "40"))
                .toJSON().toString();
        // With time-mode 40, the creation-time statistic must contain the current four-digit year
        // followed by a quote character, that is, the year appearing as a JSON string that ends
        // there.
        assertTrue(byYear, byYear.contains(new java.text.SimpleDateFormat("yyyy").format(new java.util.Date()) + "\""));
    }
}
