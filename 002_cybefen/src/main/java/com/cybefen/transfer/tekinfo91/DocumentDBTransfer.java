/*
 * Extends database transfer so that each copied document row also gets its binary content. After
 * the base class inserts the row's fields, the content is read from the source doc_blob column, or
 * from the file named in doc_path when that column is null, and written into the target row with
 * an UPDATE. If writing the content fails, the newly inserted row is deleted again, so no document
 * is left without its content. All statements run on the base class's current connection.
 */
package com.cybefen.transfer.tekinfo91;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import net.tekinfo.system.Host;
import net.tekinfo.transfer.DBTransfer;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public class DocumentDBTransfer extends DBTransfer {

    public DocumentDBTransfer(Host host) {
        super(host);
    }

    /**
     * Returns true only when both the base insert and the blob step succeed. The row id comes from
     * the transfer hash's doc_id entry, and both the update and the cleanup delete target that id.
     */
    protected boolean addInfo(String currTable, StringHash transferInfo, ResultSet rs) throws SQLException {
        boolean flag = super.addInfo(currTable,transferInfo);
        if (flag) {
            // Add the blob to the document
            long documentId = DataUtility.StringToLong(transferInfo.get("doc_id"));
            flag = setDocumentBlob(documentId,rs);
            if (!flag) {
                removeInfo(currTable,documentId);     // Remove partially added document from table
            }
        }
        return flag;
    }

    /**
     * A non-positive doc_length, or no data from either the blob column or an existing regular
     * file, counts as success with nothing written. False comes from a missing connection, or when
     * preparing or executing the update fails.
     */
    protected boolean setDocumentBlob(long documentId, ResultSet rs) throws SQLException {
        Connection currConn = getCurrentConnection();
        if (currConn == null) {
            return false;
        }

        InputStream is = rs.getBinaryStream("doc_blob");
        int length = (int)rs.getLong("doc_length");
        if (length <= 0) {
            return true;        // No blob available to set
        }

        // Get an InputStream
        BufferedInputStream bis = null;
        if (is == null) {       // Check for file path if blob is not available in table
            String url = rs.getString("doc_path");
            if (url != null && !url.isEmpty()) {
                File file = new File(url);
                // Only an existing regular file is used. If opening it fails, the error is
                // reported and the input stays null, so the result is still success.
                if (file.exists() && file.isFile()) {
                    try {
                        bis = new BufferedInputStream(new FileInputStream(file));
                    } catch (IOException e) {
                        exceptionError(e);
                    }
                    is = bis;
                }
            }
        }
        boolean flag = false;
        if (is != null) {
            int len = length;
            if (len > 0) {
                // Write the blob into the document row
                String sql = new StringBuilder().append("UPDATE ").append("document").
                            append(" SET ").append("doc_blob").append("=?").
                            append(" WHERE ").append("doc_id").append("='").append(documentId).append("'").toString();
                PreparedStatement statement = null;
                try {
                    backgroundMessage(2,sql,1);
                    statement = currConn.prepareStatement(sql,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_UPDATABLE);
                    if (statement != null) {
                        // Streams len bytes, taken from doc_length, into the single placeholder,
                        // which is the doc_blob column.
                        statement.setBinaryStream(1,is, len);
                        statement.executeUpdate();
                        flag = true;
                    }
                } catch (SQLException e) {
                    exceptionError(e);
                } finally {
                    if (statement != null) {
                        try {
                            statement.close();
                        } catch (SQLException e) {
                            exceptionError(e);
                        }
                    }
                }
            } else {    // 0 length blob is also a successful copy
                flag = true;
            }
        } else {
            flag = true;   // Blob is not available in table or file path to set, this is also a successful operation
        }
        // Only the stream opened from doc_path is closed here; the stream from the result set is
        // not.
        if (bis != null) {
            try {
                bis.close();
            } catch (IOException e) {
                exceptionError(e);
            }
        }
        return flag;
    }

    /**
    *   Delete the document with the given id from the table with the name specified
    */
    protected boolean removeInfo(String table, long documentId) {
        // Returns true only when the DELETE runs without an SQLException. A missing connection or
        // a failure to create the statement gives false.
        Connection currConn = getCurrentConnection();
        if (currConn == null) {
            return false;
        }
        StringBuilder deleteSQL = new StringBuilder();
        deleteSQL.append("DELETE FROM ").append(table);
        deleteSQL.append(" WHERE ");
        deleteSQL.append("doc_id").append("=").append(documentId);

        String sql = deleteSQL.toString();

        // Send message to signal
        backgroundMessage(2,sql,1);

        // create a statement
        boolean flag = false;
        Statement currStatement = null;
        try {
            currStatement = currConn.createStatement();
        } catch (SQLException e) {
            exceptionError(e);
        }
        // execute the statement
        if (currStatement != null) {
            try {
                currStatement.execute(sql);
                flag = true;
            } catch (SQLException e) {
                exceptionError(e);
            }
            // The statement is closed even when execute failed, because each exception is caught
            // separately.
            try {
                currStatement.close();
            } catch (SQLException e) {
                exceptionError(e);
            }
        }

        return flag;
    }
}
