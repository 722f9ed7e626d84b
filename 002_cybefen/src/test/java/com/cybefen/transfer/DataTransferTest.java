/*
 * Checks the migration steps: copying documents from an older database named by the
 * tekinfo.transfer.url property, moving and re-encoding document blobs, turning text subject dates
 * into times, and remapping organization working-time flags. Each test seeds rows with plain JDBC,
 * runs the step, then reads results back through TekInfo's connection with the blob and count
 * helpers. The Rm steps are first called with an ordinary user's token, which gets 403 or leaves
 * data untouched, and then with the admin login.
 */
package com.cybefen.transfer;

import static com.cybefen.Logins.IP;
import static com.cybefen.Logins.count;
import static com.cybefen.Logins.hash;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

import com.cybefen.Logins;
import com.cybefen.remoting.group.GroupRm;
import com.cybefen.remoting.organization.OrganizationRm;
import com.cybefen.remoting.subject.DocumentRm;
import com.cybefen.remoting.subject.DocumentTransferRm;
import com.cybefen.remoting.subject.SubjectRm;
import com.cybefen.remoting.subject.SubjectTransferRm;
import com.cybefen.transfer.tekinfo91.DocumentDBTransfer;

import net.tekinfo.system.HostManager;
import net.tekinfo.system.TekInfo;

/**
 * The data migrations, run by the supervisor only.
 */
public class DataTransferTest {

    /**
     * Text as GBK bytes; after transferBlob the same characters are expected back as UTF-8 bytes.
     */
    private static final byte[] GBK_TEXT = bytes("旧的会议纪要", "GBK");

    @Test
    public void oldDatabaseDocumentsAreCopiedWithTheirBlobs() throws Exception {
        Logins.user("nobody", 0);   // starts the platform
        Logins.clear("document");
        File path = File.createTempFile("doc", ".txt");
        Files.write(path.toPath(), bytes("路径里的文件", "UTF-8"));
        File tooBig = File.createTempFile("doc", ".bin");     // over max_allowed_packet (16 MB)
        RandomAccessFile big = new RandomAccessFile(tooBig, "rw");
        // 17,000,000 bytes is above 16 MB (16,777,216 bytes); setLength sizes the file without
        // writing its content.
        big.setLength(17000000);
        big.close();
        // The old database has its own URL and credentials. Its document table is dropped and
        // rebuilt, so the three rows below are the only ones.
        Connection old = DriverManager.getConnection(System.getProperty("tekinfo.transfer.url"), "root", "");
        Statement statement = old.createStatement();
        statement.execute("DROP TABLE IF EXISTS document");
        statement.execute("CREATE TABLE document (doc_id BIGINT PRIMARY KEY, doc_name VARCHAR(128), doc_mime VARCHAR(255), "
                + "doc_path VARCHAR(255), doc_blob LONGBLOB, doc_length BIGINT)");
        PreparedStatement insert = old.prepareStatement("INSERT INTO document VALUES (?, ?, NULL, ?, ?, ?)");
        // Row 1 keeps its content in doc_blob, while rows 2 and 3 have only a path. Row 2's length
        // of 18 is the UTF-8 size of its six characters at three bytes each.
        Object[][] rows = { { 1, "row", null, GBK_TEXT, GBK_TEXT.length }, { 2, "file", path.getPath(), null, 18 },
                { 3, "big", tooBig.getPath(), null, 17000000 } };
        for (Object[] row : rows) {
            // Index i + 1 fills parameters 1 to 5 in column order; doc_mime is not a parameter
            // because the statement sets it to NULL.
            for (int i = 0; i < row.length; i++) insert.setObject(i + 1, row[i]);
            insert.executeUpdate();
        }
        old.close();

        int[] counts = new DocumentDBTransfer(HostManager.getInstance().getHost(null, 0L, null)).transfer("document");
        // The step must return {2, 1}, rows 1 and 2 must arrive with their bytes, and row 3 must
        // be absent. Row 1's GBK bytes are expected unchanged.
        assertArrayEquals(new int[] { 2, 1 }, counts);
        assertArrayEquals(GBK_TEXT, blob("document", 1));
        assertEquals("路径里的文件", new String(blob("document", 2), "UTF-8"));
        assertEquals(0, count("SELECT COUNT(*) FROM document WHERE doc_id = 3"));
        tooBig.delete();
        path.delete();
    }

    @Test
    public void blobsAreShardedAndReencodedBySupervisorOnly() throws Exception {
        String user = Logins.user("nobody", 0);
        String admin = Logins.login("admin", "admin");
        Logins.clear("document", "document_blob");
        // A document row written straight into the current database, with a GBK blob and a mime
        // naming a.txt.
        PreparedStatement insert = TekInfo.getInstance().getConnection().prepareStatement(
                "INSERT INTO document (doc_id, doc_name, doc_mime, doc_blob, doc_length) VALUES (7, 'a.txt', ?, ?, ?)");
        insert.setString(1, "text/plain; name=a.txt");
        insert.setBytes(2, GBK_TEXT);
        insert.setInt(3, GBK_TEXT.length);
        insert.executeUpdate();
        insert.close();

        // An ordinary user gets 403 from both steps. The admin then runs them in order: shardBlob
        // copies the bytes unchanged into document_blob under the same doc_id, and transferBlob
        // turns them into UTF-8 text.
        assertEquals(403, new DocumentTransferRm().shardBlob(user, IP, hash()).getCode());
        assertEquals(403, new DocumentRm().transferBlob(user, IP, hash()).getCode());
        assertEquals(0, new DocumentTransferRm().shardBlob(admin, IP, hash()).getCode());
        assertArrayEquals(GBK_TEXT, blob("document_blob", 7));
        assertEquals(0, new DocumentRm().transferBlob(admin, IP, hash()).getCode());
        assertEquals("旧的会议纪要", new String(blob("document_blob", 7), "UTF-8"));
    }

    @Test
    public void shardBlobKeepsTheContentOfAPostedSubject() throws Exception {
        String user = Logins.user("nobody", 0);
        Logins.clear("document", "document_blob");
        // A subject posted through SubjectRm after the tables are cleared; sharding must leave its
        // stored HTML unchanged in document_blob.
        String group = Logins.id(new GroupRm().addInfo(user, IP, hash("group_name", "迁移组"), null));
        String subject = Logins.id(new SubjectRm().addInfo(user, IP, hash("subject_group", group, "subject_name", "正文",
                "doc_blob", "subject.html"), new java.io.ByteArrayInputStream(bytes("<p>正文</p>", "UTF-8"))));
        assertEquals(0, new DocumentTransferRm().shardBlob(Logins.login("admin", "admin"), IP, hash()).getCode());
        assertEquals(1, count("SELECT COUNT(*) FROM document d JOIN document_blob b ON b.doc_id = d.doc_id"
                + " WHERE doc_subject = " + subject + " AND b.doc_blob = '<p>正文</p>'"));
    }

    @Test
    public void subjectDatesOfThreeFormatsBecomeTimes() throws Exception {
        String user = Logins.user("nobody", 0);
        Logins.clear("subject");
        Statement statement = TekInfo.getInstance().getConnection().createStatement();
        // Dates as a year alone, as yyyyMMdd, as yyyy-MM-dd and as an empty string. A year alone
        // is expected to become the first of January of that year, and the empty date 0.
        statement.execute("INSERT INTO subject (subject_id, subject_name, subject_date) VALUES "
                + "(1, 'a', '2019'), (2, 'b', '20200315'), (3, 'c', '2021-06-30'), (4, 'd', '')");
        statement.close();

        assertEquals(403, new SubjectTransferRm().transferSubjectDate(user, IP, hash()).getCode());
        assertEquals(0, new SubjectTransferRm().transferSubjectDate(Logins.login("admin", "admin"), IP, hash()).getCode());
        // millis parses in the default time zone, so each expected value is local midnight of that
        // day.
        long[] expected = { millis("2019-01-01"), millis("2020-03-15"), millis("2021-06-30"), 0 };
        for (int id = 1; id <= 4; id++)
            assertEquals(expected[id - 1], count("SELECT subject_date FROM subject WHERE subject_id = " + id));
    }

    @Test
    public void workingTimeFlagsAreRemappedForAnAuditingSupervisor() throws Exception {
        String user = Logins.user("nobody", 0);
        Logins.clear("organization");
        Statement statement = TekInfo.getInstance().getConnection().createStatement();
        statement.execute("INSERT INTO organization (organization_id, organization_name, organization_workingtime) "
                + "VALUES (1, 'a', 33)");
        statement.close();
        OrganizationRm rm = new OrganizationRm();
        // A non-admin call with transfer-workingtime leaves the value 33 as it was; the admin's
        // call must rewrite it to the OR of the three masks asserted below.
        rm.getList(user, IP, hash("transfer-workingtime", "1"), null, "list");
        assertEquals(33, count("SELECT organization_workingtime FROM organization"));
        rm.getList(Logins.login("admin", "admin"), IP, hash("transfer-workingtime", "1"), null, "list");
        assertEquals(0x3FC03FCL | 0x20002L | 0x4000400L, count("SELECT organization_workingtime FROM organization"));
    }

    /**
     * Reads doc_blob of one row by doc_id from the given table; assertTrue fails the test when no
     * row exists. Closing the statement also closes its result set under JDBC.
     */
    private static byte[] blob(String table, long id) throws Exception {
        Statement statement = TekInfo.getInstance().getConnection().createStatement();
        ResultSet rs = statement.executeQuery("SELECT doc_blob FROM " + table + " WHERE doc_id = " + id);
        assertTrue(rs.next());
        byte[] bytes = rs.getBytes(1);
        statement.close();
        return bytes;
    }

    private static long millis(String date) throws Exception {
        return new java.text.SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();
    }

    /**
     * Charset.forName avoids the checked exception of getBytes(String), so the static field
     * initialiser can call this.
     */
    private static byte[] bytes(String text, String charset) {
        return text.getBytes(java.nio.charset.Charset.forName(charset));
    }
}
