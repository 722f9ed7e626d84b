package com.cybefen.subject;

import static com.cybefen.Logins.IP;
import static com.cybefen.Logins.hash;
import static com.cybefen.Logins.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import com.cybefen.Logins;
import com.cybefen.remoting.group.GroupRm;
import com.cybefen.remoting.group.MemberRm;
import com.cybefen.remoting.subject.ReplyRm;
import com.cybefen.remoting.subject.SubjectCatalogRm;
import com.cybefen.remoting.subject.SubjectRm;
import com.cybefen.remoting.subject.SubjectTagRm;

import net.tekinfo.remoting.Result;

/**
 * Subjects and their documents, replies, tags and catalogs (jobs 27-31) through the Rms,
 * with tokens of real logins.
 */
public class SubjectRmTest {

    private static String owner;
    private static String admin;
    private static String group;
    private static String subject;

    @BeforeClass
    public static void setUp() throws Exception {
        Logins.clear("subject", "document", "document_blob", "reply", "subject_tag", "subject_catalog", "t_group",
                "member", "object_record");
        owner = Logins.user("poster", 0);
        admin = Logins.login("admin", "admin");
        group = id(new GroupRm().addInfo(owner, IP, hash("group_name", "读书会", "group_join", "2"), null));
        subject = id(new SubjectRm().addInfo(owner, IP, hash("subject_group", group, "subject_name", "笔记",
                "doc_blob", "subject.html"), new ByteArrayInputStream("<p>正文</p>".getBytes("UTF-8"))));
    }

    @Test
    public void aSubjectKeepsItsContentIsAuditedAndShared() throws Exception {
        assertEquals(1, Logins.count("SELECT COUNT(*) FROM document d JOIN document_blob b ON b.doc_id = d.doc_id"
                + " WHERE doc_subject = " + subject));
        assertEquals(0, new SubjectRm().auditInfo(admin, IP, hash("subject_id", subject, "subject_status", "1")).getCode());
        Result self = new SubjectRm().shareToGroup(owner, IP, hash("subject_id", subject, "group_id", group));
        assertEquals(417, self.getCode());
        assertTrue(self.getMessage(), self.getMessage().contains("不能分享到话题所在的小组"));
        String other = id(new GroupRm().addInfo(owner, IP, hash("group_name", "二组"), null));
        assertEquals(0, new SubjectRm().shareToGroup(owner, IP, hash("subject_id", subject, "group_id", other)).getCode());
        assertEquals(2, Logins.count("SELECT COUNT(*) FROM document"));
    }

    @Test
    public void aVoteIsCountedOnceAndNotOnYourOwnSubject() throws Exception {
        new SubjectRm().auditInfo(admin, IP, hash("subject_id", subject, "subject_status", "1"));
        String voter = Logins.user("voter", 0);
        id(new MemberRm().addInfo(voter, IP, hash("member_group", group), null));
        ReplyRm rm = new ReplyRm();
        id(rm.addInfo(voter, IP, hash("subject_id", subject, "reply_subject", subject, "reply_name", "好"), null));
        assertEquals(0, rm.setAttitude(voter, IP, hash("subject_id", subject, "reply_attitude", "1")).getCode());
        assertTrue(rm.setAttitude(voter, IP, hash("subject_id", subject, "reply_attitude", "1")).getMessage().contains("相同的表态"));
        assertTrue(rm.setAttitude(voter, IP, hash("subject_id", subject, "reply_attitude", "0")).getMessage().contains("推荐或反对"));
        assertTrue(rm.setAttitude(owner, IP, hash("subject_id", subject, "reply_attitude", "1")).getMessage().contains("自己的话题"));
    }

    @Test
    public void tagTypesAreRenamedOnlyToANewType() {
        id(new SubjectTagRm().addInfo(admin, IP, hash("tag_type", "读书", "tag_name", "小说"), null));
        assertEquals(417, new SubjectTagRm().editType(admin, IP, hash("tag_type", "读书", "tag_object", "default")).getCode());
        assertEquals(0, new SubjectTagRm().editType(admin, IP, hash("tag_type", "读书", "tag_object", "default",
                "new-type", "阅读")).getCode());
    }

    @Test
    public void catalogsGetTheirNextTreeCodes() throws Exception {
        SubjectCatalogRm rm = new SubjectCatalogRm();
        id(rm.addInfo(admin, IP, hash("catalog_name", "文学"), null));
        id(rm.addInfo(admin, IP, hash("catalog_name", "历史"), null));
        assertEquals(2, Logins.count("SELECT COUNT(*) FROM subject_catalog WHERE catalog_code IN ('0001', '0002')"));
        assertEquals("1", rm.getCatalogList(admin, IP, hash("tags", "文学"), null, null, false, 0, 10).getValue());
    }
}
