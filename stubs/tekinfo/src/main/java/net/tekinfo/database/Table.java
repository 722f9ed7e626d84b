package net.tekinfo.database;

import java.util.Properties;

/**
 * Stand-in for the TekInfo platform class Table:
 * a database table of an object, its name and its columns
 * (column name to SQL type name), read from the database.
 */
public class Table {

    private String name;
    private Properties columns = new Properties();

    public Table(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Properties getColumns() {
        return columns;
    }
}
