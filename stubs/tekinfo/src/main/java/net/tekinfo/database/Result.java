package net.tekinfo.database;

import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Stand-in for the TekInfo platform class database.Result: one column of one row
 * read from the database, as a stream; close() releases it.
 */
public class Result {

    private Statement statement;
    private ResultSet resultSet;

    Result(Statement statement, ResultSet resultSet) {
        this.statement = statement;
        this.resultSet = resultSet;
    }

    public InputStream getInputStream() {
        try {
            return resultSet.getBinaryStream(1);
        } catch (SQLException e) {
            return null;
        }
    }

    public void close() {
        try {
            statement.close();
        } catch (SQLException e) {
            // already closed
        }
    }
}
