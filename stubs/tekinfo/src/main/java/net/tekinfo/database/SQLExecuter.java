package net.tekinfo.database;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Map;

import net.tekinfo.util.StringHash;

/**
 * Stand-in for the TekInfo platform class SQLExecuter: plain statements on a table
 * by a key column, for copying rows and blobs.
 */
public class SQLExecuter {

    private Connection connection;

    public SQLExecuter(Connection connection) {
        this.connection = connection;
    }

    /**
     * The row whose key column has the value, without its binary columns; null when there is none.
     */
    public StringHash get(Table table, String keyColumn, String keyValue) {
        try {
            PreparedStatement statement = connection.prepareStatement(
                    "SELECT * FROM " + table.getName() + " WHERE " + keyColumn + " = ?");
            try {
                statement.setString(1, keyValue);
                ResultSet rs = statement.executeQuery();
                if (!rs.next()) return null;
                ResultSetMetaData meta = rs.getMetaData();
                StringHash row = new StringHash();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    if (meta.getColumnTypeName(i).toUpperCase().contains("BLOB")) continue;
                    row.put(meta.getColumnLabel(i), rs.getString(i));
                }
                return row;
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * Insert a row; the value of its key column, null on failure.
     */
    public String add(Table table, StringHash info, String keyColumn) {
        StringBuilder columns = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (String column : info.keySet()) {
            if (columns.length() > 0) {
                columns.append(", ");
                marks.append(", ");
            }
            columns.append(column);
            marks.append("?");
        }
        try {
            PreparedStatement statement = connection.prepareStatement("INSERT INTO " + table.getName() + " ("
                    + columns + ") VALUES (" + marks + ")", PreparedStatement.RETURN_GENERATED_KEYS);
            try {
                int i = 1;
                for (Map.Entry<String, String> entry : info.entrySet()) statement.setString(i++, entry.getValue());
                statement.executeUpdate();
                if (info.get(keyColumn) != null) return info.get(keyColumn);
                ResultSet keys = statement.getGeneratedKeys();
                return keys.next() ? keys.getString(1) : null;
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * Write a stream into a binary column of the row whose key column has the value.
     */
    public boolean setBinary(Table table, String keyColumn, String keyValue, String blobColumn, InputStream stream,
            long length) {
        try {
            PreparedStatement statement = connection.prepareStatement(
                    "UPDATE " + table.getName() + " SET " + blobColumn + " = ? WHERE " + keyColumn + " = ?");
            try {
                if (length >= 0) statement.setBinaryStream(1, stream, length);
                else statement.setBinaryStream(1, stream);
                statement.setString(2, keyValue);
                return statement.executeUpdate() > 0;
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * One column of the row whose key column has the value; null when it has no value.
     */
    public Result _executeQuery(Table table, String keyColumn, String keyValue, String column) {
        try {
            PreparedStatement statement = connection.prepareStatement(
                    "SELECT " + column + " FROM " + table.getName() + " WHERE " + keyColumn + " = ? AND " + column
                            + " IS NOT NULL");
            statement.setString(1, keyValue);
            ResultSet rs = statement.executeQuery();
            if (rs.next()) return new Result(statement, rs);
            statement.close();
            return null;
        } catch (SQLException e) {
            return null;
        }
    }
}
