/*
 * Tests groups, membership and object rights through GroupRm, MemberRm, GroupObjectRightRm,
 * UserObjectRightRm and OrganizationRm, using tokens of real logins. setUp clears the group
 * tables, creates three users and one group with group_join "2" owned by the first user, and keeps
 * the tokens and the group id in static fields for every test. The tests check that the creator is
 * the first member, that invalid speak or listen values are rejected, that a user can join only
 * once and that member names must differ, that setting a right twice keeps one row, and that a
 * group linked to the user's organization is counted.
 */
package com.cybefen.group;

import static com.cybefen.Logins.IP;
import static com.cybefen.Logins.hash;
import static com.cybefen.Logins.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.cybefen.Logins;
import com.cybefen.remoting.group.GroupObjectRightRm;
import com.cybefen.remoting.group.GroupRm;
import com.cybefen.remoting.group.MemberRm;
import com.cybefen.remoting.group.UserObjectRightRm;
import com.cybefen.remoting.organization.OrganizationRm;

import net.tekinfo.remoting.Result;
import net.tekinfo.system.TekInfo;

/**
 * Groups, members and object rights through the Rms, with tokens of real logins.
 */
public class GroupRmTest {

    private static String owner;
    private static String joiner;
    private static String other;
    /**
     * Id of the group created in setUp; each test that joins, sets rights or counts members works
     * on this group.
     */
    private static String groupId;

    @BeforeClass
    public static void setUp() throws Exception {
        Logins.clear("t_group", "member", "group_object_right", "user_object_right");
        owner = Logins.user("owner", 0);
        joiner = Logins.user("joiner", 0);
        other = Logins.user("other", 0);
        groupId = id(new GroupRm().addInfo(owner, IP, hash("group_name", "读书会", "group_join", "2"), null));
    }

    @Test
    public void creatorIsTheFirstMemberAndNonAuditorsKeepSpeakAndListen() throws Exception {
        // The group's stored member count is already 1 straight after creation, without any call
        // to MemberRm.
        assertEquals(1, Logins.count("SELECT group_members FROM t_group WHERE group_id = " + groupId));
        // Exactly one member row with status 100 exists for the new group, and that row is the
        // creator's.
        assertEquals(1, Logins.count("SELECT COUNT(*) FROM member WHERE member_status = 100 AND member_group = " + groupId));
        // group_speak 16 is refused with 417 and a message about an invalid value, and
        // group_listen 0 is refused the same way just below.
        Result speak = new GroupRm().addInfo(owner, IP, hash("group_name", "x", "group_speak", "16"), null);
        assertEquals(417, speak.getCode());
        assertTrue(speak.getMessage(), speak.getMessage().contains("无效的值"));
        assertEquals(417, new GroupRm().addInfo(owner, IP, hash("group_name", "x", "group_listen", "0"), null).getCode());
        // Only the setUp group counts for the owner, because both adds above were refused and left
        // no group behind.
        assertEquals("1", new GroupRm().getMyGroupList(owner, IP, hash(), 0, 10).getValue());
    }

    @Test
    public void aUserJoinsOnceAndMemberNamesDiffer() {
        MemberRm rm = new MemberRm();
        // The joiner applies on his own behalf with code 0; the owner then tries to add the same
        // user by member_user and gets 417 with the "already applied or joined" message.
        assertEquals(0, rm.addInfo(joiner, IP, hash("member_group", groupId), null).getCode());
        Result again = rm.addInfo(owner, IP, hash("member_group", groupId, "member_user", joinerId()), null);
        assertEquals(417, again.getCode());
        assertTrue(again.getMessage(), again.getMessage().contains("已经申请或加入该小组"));
        // A third user asking for the member name "joiner", which is already used in this group,
        // gets 417 with the message that the name exists.
        Result sameName = rm.addInfo(other, IP, hash("member_group", groupId, "member_name", "joiner"), null);
        assertEquals(417, sameName.getCode());
        assertTrue(sameName.getMessage(), sameName.getMessage().contains("成员名称已经存在"));
        assertEquals("1", new GroupRm().getJoinGroupList(joiner, IP, hash(), null, false, 0, 10).getValue());
    }

    /**
     * Reads the joiner's user id and rethrows any checked exception as IllegalStateException, so
     * tests without a throws clause can call it.
     */
    private static String joinerId() {
        try {
            return "" + Logins.count("SELECT user_id FROM user WHERE user_code = 'joiner'");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void settingARightTwiceKeepsOneRow() throws Exception {
        // Sets the same group right and user right first to 3 and then to 7 on the same keys; each
        // set must return 0.
        for (String right : new String[] { "3", "7" }) {
            assertEquals(0, new GroupObjectRightRm().set(owner, IP, hash("group_member_group", groupId,
                    "group_object_group", groupId, "group_object_name", "Subject", "group_object_id", "0",
                    "group_object_right", right)).getCode());
            assertEquals(0, new UserObjectRightRm().set(owner, IP, hash("user_system_user", joinerId(),
                    "user_object_group", groupId, "user_object_name", "Subject", "user_object_id", "0",
                    "user_object_right", right)).getCode());
        }
        // After both passes one group row remains and it holds the later value 7, so the second
        // set replaced the first rather than adding a row.
        assertEquals(7, Logins.count("SELECT group_object_right FROM group_object_right"));
        assertEquals(1, Logins.count("SELECT COUNT(*) FROM group_object_right"));
        assertEquals(1, Logins.count("SELECT COUNT(*) FROM user_object_right"));
    }

    @Test
    public void theGroupsOfMyOrganizationAreCounted() throws Exception {
        String staff = Logins.user("staff", 0);
        // The organization and the group are both created by staff; the SQL below then activates
        // the organization and links the group to it.
        String org = id(new OrganizationRm().addInfo(staff, IP, hash("organization_name", "群机构", "organization_type", "1"), null));
        String group = id(new GroupRm().addInfo(staff, IP, hash("group_name", "机构群"), null));
        java.sql.Statement statement = TekInfo.getInstance().getConnection().createStatement();
        statement.execute("UPDATE organization SET organization_status = 10 WHERE organization_id = " + org);
        // Inserts the component row with a code made from the organization's code plus "0001",
        // pointing at the new group, by selecting from the organization row itself.
        statement.execute("INSERT INTO organization_component (component_code, component_organization, component_group)"
                + " SELECT CONCAT(organization_code, '0001'), organization_id, " + group + " FROM organization WHERE organization_id = " + org);
        statement.close();
        // The org filter set to "1" lists the groups of the user's organization, and only the
        // linked group is expected.
        assertEquals("1", new GroupRm().getList(staff, IP, hash("org", "1"), null, "list").getValue());
    }
}
