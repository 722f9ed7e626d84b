/*
 * Tests organizations and what hangs off them through the organization, expert and catalog Rms.
 * setUp empties the tables and resets the id counters, then creates the owner, cs and admin
 * logins, one group and the shared organization org. The tests register and audit that
 * organization and bind it to a new owner, then check its contact and its group. Further tests
 * cover registrations by role, certificates that need a normal qualification, components, job and
 * appraisal catalogs, experts joining or being bound, and a catalog rename that is carried to many
 * product services.
 */
package com.cybefen.organization;

import static com.cybefen.Logins.IP;
import static com.cybefen.Logins.hash;
import static com.cybefen.Logins.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.cybefen.Logins;
import com.cybefen.remoting.expert.ExpertRm;
import com.cybefen.remoting.group.GroupRm;
import com.cybefen.remoting.organization.AppraisalCatalogRm;
import com.cybefen.remoting.organization.CertificatesRm;
import com.cybefen.remoting.organization.HDEquipmentRm;
import com.cybefen.remoting.organization.JobCatalogRm;
import com.cybefen.remoting.organization.OrgExpertRm;
import com.cybefen.remoting.organization.OrganizationBizregisterRm;
import com.cybefen.remoting.organization.OrganizationComponentRm;
import com.cybefen.remoting.organization.OrganizationRm;
import com.cybefen.remoting.organization.QualificationRm;
import com.cybefen.remoting.organization.TrademarkRm;

import net.tekinfo.remoting.ObjectCatalogRm;
import net.tekinfo.remoting.Result;

/**
 * Organizations, registrations, qualifications, structure, catalogs and experts
 * through the Rms, with tokens of real logins.
 */
public class OrganizationRmTest {

    private static String owner;
    private static String cs;
    private static String admin;
    private static String org;

    @BeforeClass
    public static void setUp() throws Exception {
        Logins.clear("organization", "organization_bizregister", "trademark", "qualification", "certificates",
                "organization_component", "org_expert", "hd_equipment", "job_catalog", "appraisal_catalog",
                "object_catalog", "expert", "contact", "t_group", "member");
        owner = Logins.user("orgowner", 0);
        cs = Logins.user("orgcs", 0x02);
        admin = Logins.login("admin", "admin");
        // The tables were just emptied, so setting AUTO_INCREMENT to 1 makes each counter start
        // again from its lowest free value, and group ids and organization ids can meet.
        java.sql.Statement statement = net.tekinfo.system.TekInfo.getInstance().getConnection().createStatement();
        statement.execute("ALTER TABLE t_group AUTO_INCREMENT = 1");
        statement.execute("ALTER TABLE organization AUTO_INCREMENT = 1");
        statement.close();
        id(new GroupRm().addInfo(cs, IP, hash("group_name", "先有的组"), null));    // the organization's group has its id
        org = id(new OrganizationRm().addInfo(owner, IP, hash("organization_name", "机构", "organization_type", "1"), null));
    }

    @Test
    public void anOrganizationIsRegisteredOnceAuditedAndBound() throws Exception {
        OrganizationRm rm = new OrganizationRm();
        // The owner already has org, so a second organization is refused with 403.
        assertEquals(403, rm.addInfo(owner, IP, hash("organization_name", "二", "organization_type", "1"), null).getCode());
        // A start later than the end (2000 after 1000) is refused with 417 and the
        // start-before-end message.
        Result time = rm.addInfo(Logins.user("late", 0), IP, hash("organization_name", "迟", "organization_type", "1",
                "organization_start", "2000", "organization_end", "1000"), null);
        assertEquals(417, time.getCode());
        assertTrue(time.getMessage(), time.getMessage().contains("起点不能晚于终点"));
        assertEquals(0, rm.setInfo(cs, IP, hash("organization_id", org, "organization_status", "10"), "audit", null).getCode());
        Logins.user("taker", 0);
        String taker = "" + Logins.count("SELECT user_id FROM user WHERE user_code = 'taker'");
        // The admin's "bind" action moves the organization to the new user, and the owner column
        // then holds that user's id.
        assertEquals(0, rm.setInfo(admin, IP, hash("organization_id", org, "organization_owner", taker), "bind", null).getCode());
        assertEquals(Integer.parseInt(taker), Logins.count("SELECT organization_owner FROM organization WHERE organization_id = " + org));
        // A contact of object type Organization and a group named after the organization, with the
        // organization's id, must exist.
        assertEquals(1, Logins.count("SELECT COUNT(*) FROM contact WHERE contact_objectName = 'Organization'"
                + " AND contact_objectId = " + org));
        assertEquals(1, Logins.count("SELECT COUNT(*) FROM t_group WHERE group_name = '机构' AND group_id = " + org));
    }

    @Test
    public void registrationsAreKeptBySystemRoles() {
        // The admin adds a registration and a trademark; the owner adding a trademark gets 403,
        // yet the owner's list still shows the admin's one.
        assertEquals(0, new OrganizationBizregisterRm().addInfo(admin, IP, hash("bizregister_organization", org,
                "bizregister_code", "91", "bizregister_name", "执照"), null).getCode());
        assertEquals(0, new TrademarkRm().addInfo(admin, IP, hash("trademark_organization", org, "trademark_name", "标"), null).getCode());
        assertEquals(403, new TrademarkRm().addInfo(owner, IP, hash("trademark_organization", org, "trademark_name", "x"), null).getCode());
        assertEquals("1", new TrademarkRm().getList(owner, IP, hash(), null, "list").getValue());
    }

    @Test
    public void certificatesNeedANormalQualification() {
        QualificationRm rm = new QualificationRm();
        // qualification_count 0 is refused with 417 and the must-be-greater-than-0 message.
        Result zero = rm.addInfo(admin, IP, hash("qualification_name", "甲", "qualification_type", "1", "qualification_count", "0"), null);
        assertEquals(417, zero.getCode());
        assertTrue(zero.getMessage(), zero.getMessage().contains("数量必须大于0"));
        String valid = id(rm.addInfo(admin, IP, hash("qualification_name", "甲", "qualification_type", "1",
                "qualification_count", "5", "qualification_status", "1"), null));
        // This qualification is stored with status -1, and a certificate for it is refused, while
        // the one with status 1 is accepted.
        String stopped = id(rm.addInfo(admin, IP, hash("qualification_name", "乙", "qualification_type", "1",
                "qualification_count", "5", "qualification_status", "-1"), null));
        CertificatesRm certificates = new CertificatesRm();
        assertEquals(0, certificates.addInfo(admin, IP, hash("certificates_organization", org,
                "certificates_qualification", valid), null).getCode());
        assertEquals(417, certificates.addInfo(admin, IP, hash("certificates_organization", org,
                "certificates_qualification", stopped), null).getCode());
    }

    @Test
    public void aGroupIsAComponentOnceAndStaffAndEquipmentAreAdded() {
        OrganizationComponentRm rm = new OrganizationComponentRm();
        // Group "7" becomes a component of org once; a second component with the same group in the
        // same organization gets 417 and the already-a-component message.
        assertEquals(0, rm.addInfo(admin, IP, hash("organization_id", org, "component_name", "部",
                "component_group", "7", "component_code", "010001"), null).getCode());
        Result again = rm.addInfo(admin, IP, hash("organization_id", org, "component_name", "部二",
                "component_group", "7", "component_code", "010002"), null);
        assertEquals(417, again.getCode());
        assertTrue(again.getMessage(), again.getMessage().contains("已经是机构的组件"));
        assertEquals(0, new OrgExpertRm().addInfo(admin, IP, hash("organization_id", org, "org_expert_name", "李",
                "org_expert_organization", org), null).getCode());
        assertEquals(0, new HDEquipmentRm().addInfo(admin, IP, hash("organization_id", org, "hd_equipment_name", "仪",
                "hd_equipment_organization", org), null).getCode());
    }

    @Test
    public void aGroupOfOneOrganizationMayJoinAnother() throws Exception {
        // A second organization, owned by a new user, receives as a component a group that is
        // already a component of org, and that call succeeds.
        String other = id(new OrganizationRm().addInfo(Logins.user("other", 0), IP, hash("organization_name", "另一机构",
                "organization_type", "1"), null));
        String group = id(new GroupRm().addInfo(cs, IP, hash("group_name", "合作部"), null));
        OrganizationComponentRm rm = new OrganizationComponentRm();
        assertEquals(0, rm.addInfo(admin, IP, hash("organization_id", org, "component_name", "合作部",
                "component_group", group, "component_code", "010009"), null).getCode());
        Result joined = rm.addInfo(admin, IP, hash("organization_id", other, "component_name", "合作部",
                "component_group", group, "component_code", "020001"), null);
        assertEquals(joined.getMessage(), 0, joined.getCode());
    }

    @Test
    public void theCombinedSearchFindsANormalOrganization() {
        // The JSON of the combined search must contain org under its id.
        String list = new OrganizationRm().getList(cs, IP, hash("combin", "1"), null, "list").toJSON().toString();
        assertTrue(list, list.contains("\"id\":\"" + org + "\""));
    }

    @Test
    public void catalogsAreFoundByTagsAndPricesChecked() {
        for (String name : new String[] { "工程师", "会计", "律师" })
            id(new JobCatalogRm().addInfo(admin, IP, hash("jobcatalog_code", "0" + name.length(), "jobcatalog_name", name), null));
        // The tags "工程师;律师" match two of the three catalogs.
        assertEquals("2", new JobCatalogRm().getCatalogList(owner, IP, hash("tags", "工程师;律师"), null, null, false, 0, 10).getValue());
        // The appraisal settings below refer to this object catalog by its code, 3001.
        id(new ObjectCatalogRm().addInfo(cs, IP, hash("catalog_code", "3001", "catalog_name", "资产评估",
                "catalog_object", "ProductService"), null));
        AppraisalCatalogRm rm = new AppraisalCatalogRm();
        // A negative minimum is refused with 417, and 100 is accepted.
        Result min = rm.setInfo(admin, IP, hash("catalog_code", "3001", "appraisal_catalog_min", "-1"), null);
        assertEquals(417, min.getCode());
        assertTrue(min.getMessage(), min.getMessage().contains("无效的值"));
        assertEquals(0, rm.setInfo(admin, IP, hash("catalog_code", "3001", "appraisal_catalog_min", "100"), null).getCode());
    }

    @Test
    public void aUserIsAnExpertOnceAndJoinsANormalOrganization() throws Exception {
        String user = Logins.user("expert", 0);
        ExpertRm rm = new ExpertRm();
        String expert = id(rm.addInfo(user, IP, hash("expert_name", "专家"), null));
        // A user may add only one expert; the second add gets 403.
        assertEquals(403, rm.addInfo(user, IP, hash("expert_name", "二"), null).getCode());
        // Joining an organization id far beyond the few made here gets 417; after org is audited,
        // joining it succeeds.
        assertEquals(417, rm.setInfo(cs, IP, hash("expert_id", expert, "expert_organization", "99999"), "join", null).getCode());
        new OrganizationRm().setInfo(cs, IP, hash("organization_id", org, "organization_status", "10"), "audit", null);
        assertEquals(0, rm.setInfo(cs, IP, hash("expert_id", expert, "expert_organization", org), "join", null).getCode());
    }

    @Test
    public void aBoundUserIsTheAdminMemberOfTheExpertsGroup() throws Exception {
        Logins.user("bound", 0);
        String bound = "" + Logins.count("SELECT user_id FROM user WHERE user_code = 'bound'");
        ExpertRm rm = new ExpertRm();
        String expert = id(rm.addInfo(cs, IP, hash("expert_name", "客服专家"), null));
        // Binding makes the user a status-100 member of the group whose id is the expert's id.
        assertEquals(0, rm.setInfo(cs, IP, hash("expert_id", expert, "expert_user", bound), "bind", null).getCode());
        assertEquals(1, Logins.count("SELECT COUNT(*) FROM member WHERE member_status = 100 AND member_group = " + expert
                + " AND member_user = " + bound));
    }

    @Test(timeout = 60000)
    public void aRenamedCatalogRenamesAllItsServices() throws Exception {
        // Q01 is the parent catalog with target OrganizationService1, and Q0101 is its child,
        // first named abc.
        id(new ObjectCatalogRm().addInfo(cs, IP, hash("catalog_code", "Q01", "catalog_name", "上级",
                "catalog_object", "ProductService", "catalog_target", "OrganizationService1"), null));
        id(new ObjectCatalogRm().addInfo(cs, IP, hash("catalog_code", "Q0101", "catalog_name", "abc",
                "catalog_object", "ProductService"), null));
        AppraisalCatalogRm rm = new AppraisalCatalogRm();
        assertEquals(0, rm.setInfo(admin, IP, hash("catalog_code", "Q0101", "appraisal_catalog_min", "100"), null).getCode());
        java.sql.Statement statement = net.tekinfo.system.TekInfo.getInstance().getConnection().createStatement();
        // Removes any services left under Q01 by an earlier run, so exactly the 101 inserted below
        // are counted.
        statement.execute("DELETE FROM product_service WHERE product_service_catalog = 'Q01'");
        for (int i = 0; i < 101; i++)
            statement.execute("INSERT INTO product_service (product_service_name, product_service_catalog, product_service_type,"
                    + " product_service_listprice) VALUES ('abc', 'Q01', 'OrganizationService1', 100)");
        // The catalog name is changed directly in the table, and setInfo must then rename all 101
        // services. The second pass, to XYZ, differs only in case, and BINARY keeps 'xyz' from
        // matching it.
        for (String name : new String[] { "xyz", "XYZ" }) {
            statement.execute("UPDATE object_catalog SET catalog_name = '" + name + "' WHERE catalog_code = 'Q0101'");
            assertEquals(0, rm.setInfo(admin, IP, hash("catalog_code", "Q0101", "appraisal_catalog_min", "100"), null).getCode());
            assertEquals(101, Logins.count("SELECT COUNT(*) FROM product_service WHERE BINARY product_service_name = '" + name + "'"));
        }
        statement.close();
    }
}
