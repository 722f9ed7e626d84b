/*
 * Exercises subjects, their documents, replies, tags and catalogs through the Rms and two
 * servlets, mostly on one group and one subject created in setUp and shared by every test. The
 * owner token creates and posts, and the admin login audits and manages tags and catalogs. Further
 * tokens made inside tests join the group as members. Results are checked by code and message, by
 * the JSON text of lists, and by SQL counts through Logins.count.
 */
package com.cybefen.subject;

import static com.cybefen.Logins.IP;
import static com.cybefen.Logins.hash;
import static com.cybefen.Logins.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import com.cybefen.Http;
import com.cybefen.Logins;
import com.cybefen.remoting.group.GroupRm;
import com.cybefen.remoting.group.MemberRm;
import com.cybefen.remoting.subject.DocumentRm;
import com.cybefen.remoting.subject.ReplyRm;
import com.cybefen.remoting.subject.SubjectCatalogRm;
import com.cybefen.remoting.subject.SubjectRm;
import com.cybefen.remoting.subject.SubjectTagRm;
import com.cybefen.servlet.subject.DocumentServlet;
import com.cybefen.servlet.subject.SubjectServlet;

import net.tekinfo.remoting.ObjectResult;
import net.tekinfo.remoting.Result;

/**
 * Subjects and their documents, replies, tags and catalogs through the Rms,
 * with tokens of real logins.
 */
public class SubjectRmTest {

    private static String owner;
    private static String admin;
    private static String group;
    private static String subject;

    @BeforeClass
    public static void setUp() throws Exception {
        // Clears every table the tests read, so the counts asserted below start from empty tables.
        Logins.clear("subject", "document", "document_blob", "reply", "subject_tag", "subject_catalog", "t_group",
                "member", "object_record");
        owner = Logins.user("poster", 0);
        admin = Logins.login("admin", "admin");
        group = id(new GroupRm().addInfo(owner, IP, hash("group_name", "读书会", "group_join", "2"), null));
        // The subject is added with a doc_blob name and a stream of HTML. The first and third
        // tests expect this to yield one document row with a stored blob, and a doc_code beginning
        // with the subject code.
        subject = id(new SubjectRm().addInfo(owner, IP, hash("subject_group", group, "subject_name", "笔记",
                "doc_blob", "subject.html"), new ByteArrayInputStream("<p>正文</p>".getBytes("UTF-8"))));
    }

    @Test
    public void aSubjectKeepsItsContentIsAuditedAndShared() throws Exception {
        // Exactly one document joined to a blob belongs to the subject made in setUp.
        assertEquals(1, Logins.count("SELECT COUNT(*) FROM document d JOIN document_blob b ON b.doc_id = d.doc_id"
                + " WHERE doc_subject = " + subject));
        assertEquals(0, new SubjectRm().auditInfo(admin, IP, hash("subject_id", subject, "subject_status", "1")).getCode());
        // Sharing into the group the subject already belongs to is refused with 417 and a message.
        Result self = new SubjectRm().shareToGroup(owner, IP, hash("subject_id", subject, "group_id", group));
        assertEquals(417, self.getCode());
        assertTrue(self.getMessage(), self.getMessage().contains("不能分享到话题所在的小组"));
        // A second group, given only a name, is the target that sharing accepts; the document
        // table then holds two rows.
        String other = id(new GroupRm().addInfo(owner, IP, hash("group_name", "二组"), null));
        assertEquals(0, new SubjectRm().shareToGroup(owner, IP, hash("subject_id", subject, "group_id", other)).getCode());
        assertEquals(2, Logins.count("SELECT COUNT(*) FROM document"));
    }

    @Test
    public void aMemberListsAReleasedSubjectPostedWithFieldsLeftEmpty() throws Exception {
        // The servlet gets a multipart body and the subject content as input text. replaceAll
        // keeps only the digits after subject_id=, so a reply containing "subject_id=42" gives
        // "42".
        String posted = Http.call(new SubjectServlet(), Http.multipart("subject_group", group, "subject_name", "公告",
                "contentType", "input", "subject_input", "<p>公告</p>"), "action", "addInfo", "objectName", "Subject",
                "token", owner).replaceAll(".*subject_id=(\\d+).*", "$1");
        // The posted subject is audited with status 1 before a member lists it; the list is read
        // as JSON text and searched for its id.
        assertEquals(0, new SubjectRm().auditInfo(admin, IP, hash("subject_id", posted, "subject_status", "1")).getCode());
        String reader = Logins.user("reader", 0);
        // The reader joins the group through MemberRm before the group's subject list is read with
        // that token.
        id(new MemberRm().addInfo(reader, IP, hash("member_group", group), null));
        String list = new SubjectRm().getList(reader, IP, hash("group_id", group), null, "list").toJSON().toString();
        assertTrue(list, list.contains("\"id\":\"" + posted + "\""));
    }

    @Test
    public void aSubjectIsNumberedAndItsContentFiledUnderItsCode() throws Exception {
        // The document's doc_code must begin with the subject's subject_code, matched by LIKE with
        // the code followed by %.
        assertEquals(1, Logins.count("SELECT COUNT(*) FROM subject s JOIN document d ON d.doc_subject = s.subject_id"
                + " WHERE d.doc_code LIKE CONCAT(s.subject_code, '%') AND s.subject_id = " + subject));
    }

    @Test
    public void anUploadedDocumentKeepsItsFileNameAndType() throws Exception {
        // The part name "doc_blob:minutes.txt" carries the file name. The new row's doc_mime is
        // expected to start with text/plain and end with name=minutes.txt.
        String added = Http.call(new DocumentServlet(), Http.multipart("subject_id", subject, "contentType", "input",
                "doc_name", "纪要", "doc_blob:minutes.txt", "会议纪要"), "action", "addInfo", "objectName", "Document",
                "token", owner);
        String doc = added.replaceAll(".*doc_id=(\\d+).*", "$1");
        assertEquals(1, Logins.count("SELECT COUNT(*) FROM document WHERE doc_mime LIKE 'text/plain%name=minutes.txt'"
                + " AND doc_id = " + doc));
    }

    @Test
    public void anUploaderSeesHisOwnUnreleasedDocument() throws Exception {
        // A draft with doc_status 0 and a doc_path but no blob; its uploader must still find it by
        // name in a list of up to 50.
        id(new DocumentRm().addInfo(owner, IP, hash("subject_id", subject, "doc_name", "草稿", "doc_status", "0",
                "doc_path", "https://example.org/draft"), null));
        String list = new DocumentRm().getList(owner, IP, hash("subject_id", subject, "count", "50"), null, "list")
                .toJSON().toString();
        assertTrue(list, list.contains("草稿"));
    }

    @Test
    public void aVoteIsCountedOnceAndNotOnYourOwnSubject() throws Exception {
        // The audit is repeated here so the vote checks do not rely on another test's audit.
        new SubjectRm().auditInfo(admin, IP, hash("subject_id", subject, "subject_status", "1"));
        String voter = Logins.user("voter", 0);
        id(new MemberRm().addInfo(voter, IP, hash("member_group", group), null));
        ReplyRm rm = new ReplyRm();
        // The voter first replies to the subject. Attitude 1 then succeeds once. A repeat of 1, an
        // attitude of 0 and a vote by the owner each return a refusal message.
        id(rm.addInfo(voter, IP, hash("subject_id", subject, "reply_subject", subject, "reply_name", "好"), null));
        assertEquals(0, rm.setAttitude(voter, IP, hash("subject_id", subject, "reply_attitude", "1")).getCode());
        assertTrue(rm.setAttitude(voter, IP, hash("subject_id", subject, "reply_attitude", "1")).getMessage().contains("相同的表态"));
        assertTrue(rm.setAttitude(voter, IP, hash("subject_id", subject, "reply_attitude", "0")).getMessage().contains("推荐或反对"));
        assertTrue(rm.setAttitude(owner, IP, hash("subject_id", subject, "reply_attitude", "1")).getMessage().contains("自己的话题"));
    }

    @Test
    public void tagTypesAreRenamedOnlyToANewType() {
        id(new SubjectTagRm().addInfo(admin, IP, hash("tag_type", "读书", "tag_name", "小说"), null));
        // Without new-type the rename is refused with 417; with new-type it succeeds.
        assertEquals(417, new SubjectTagRm().editType(admin, IP, hash("tag_type", "读书", "tag_object", "default")).getCode());
        assertEquals(0, new SubjectTagRm().editType(admin, IP, hash("tag_type", "读书", "tag_object", "default",
                "new-type", "阅读")).getCode());
    }

    @Test
    public void eachTagTypeIsListedOnce() {
        for (String name : new String[] { "山", "海" })
            id(new SubjectTagRm().addInfo(admin, IP, hash("tag_type", "旅行", "tag_name", name), null));
        ObjectResult result = new SubjectTagRm().getAllTypes(admin, IP, hash());
        String types = result.toJSON().toString();
        // Splitting with limit -1 keeps trailing empty parts, so the part count minus one equals
        // the number of matches. One listed type gives two parts and a count of 1, though two tags
        // share it.
        assertEquals(types, 1, types.split("\"value\":\"旅行\"", -1).length - 1);
        // The Result value is the number of returned records, as text.
        assertEquals(types, "" + result.getRecords().length, result.getValue());
    }

    @Test
    public void catalogsGetTheirNextTreeCodes() throws Exception {
        SubjectCatalogRm rm = new SubjectCatalogRm();
        id(rm.addInfo(admin, IP, hash("catalog_name", "文学"), null));
        id(rm.addInfo(admin, IP, hash("catalog_name", "历史"), null));
        // Two catalogs added with no parent into the cleared table get the four-digit codes 0001
        // and 0002.
        assertEquals(2, Logins.count("SELECT COUNT(*) FROM subject_catalog WHERE catalog_code IN ('0001', '0002')"));
        // Listing by the text of one catalog name returns a value of 1.
        assertEquals("1", rm.getCatalogList(admin, IP, hash("tags", "文学"), null, null, false, 0, 10).getValue());
    }
}
