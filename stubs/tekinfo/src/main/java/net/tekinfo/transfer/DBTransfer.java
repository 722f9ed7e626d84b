package net.tekinfo.transfer;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import net.tekinfo.database.SQLExecuter;
import net.tekinfo.database.Table;
import net.tekinfo.system.Host;
import net.tekinfo.system.TekInfoProperties;
import net.tekinfo.util.StringHash;

/**
 * Stand-in for the TekInfo platform class DBTransfer: copies the rows of a table of an old
 * database (settings tekinfo.transfer.url, .user, .password) into the same table of the
 * program's database; a subclass hooks each row through addInfo(table, info, resultSet).
 */
public class DBTransfer {

    private Host host;

    public DBTransfer(Host host) {
        this.host = host;
    }

    /**
     * Copy every row of the table of the old database.
     * @param table
     * @return the success and the failure counts
     */
    public int[] transfer(String table) {
        int[] result = new int[2];
        TekInfoProperties properties = host.getTekInfo().getTekInfoProperties();
        Connection oldConnection = null;
        try {
            oldConnection = DriverManager.getConnection(properties.get("tekinfo.transfer.url"),
                    properties.get("tekinfo.transfer.user"), properties.get("tekinfo.transfer.password"));
            Statement statement = oldConnection.createStatement();
            backgroundMessage(2, "SELECT * FROM " + table, 1);
            ResultSet rs = statement.executeQuery("SELECT * FROM " + table);
            ResultSetMetaData meta = rs.getMetaData();
            while (rs.next()) {
                StringHash info = new StringHash();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    if (meta.getColumnTypeName(i).toUpperCase().contains("BLOB")) continue;
                    String value = rs.getString(i);
                    if (value != null) info.put(meta.getColumnLabel(i), value);
                }
                result[addInfo(table, info, rs) ? 0 : 1]++;
            }
            statement.close();
        } catch (SQLException e) {
            exceptionError(e);
        } finally {
            if (oldConnection != null) {
                try {
                    oldConnection.close();
                } catch (SQLException e) {
                    exceptionError(e);
                }
            }
        }
        return result;
    }

    /**
     * The hook of each row read from the old database; adds the row.
     */
    protected boolean addInfo(String table, StringHash info, ResultSet rs) throws SQLException {
        return addInfo(table, info);
    }

    /**
     * Insert the row into the table of the program's database.
     */
    public boolean addInfo(String table, StringHash info) {
        Connection connection = getCurrentConnection();
        if (connection == null || info == null || info.isEmpty()) {
            return false;
        }
        backgroundMessage(2, "INSERT INTO " + table, 1);
        return new SQLExecuter(connection).add(new Table(table), info, null) != null;
    }

    /**
     * The open connection to the program's database, null when there is none.
     */
    public Connection getCurrentConnection() {
        try {
            return host.getTekInfo().getConnection();
        } catch (SQLException e) {
            exceptionError(e);
            return null;
        }
    }

    public void exceptionError(Exception e) {
        backgroundMessage(4, e == null ? "" : e.getClass().getName() + ": " + e.getMessage(), 1);
    }

    public void backgroundMessage(int level, String message, int type) {
        host.backgroundMessage(level, message, type);
    }
}
