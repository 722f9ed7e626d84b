package net.tekinfo.database;

import java.util.Vector;

import net.tekinfo.system.Host;

/**
 * Stand-in for the TekInfo platform class Condition:
 * the WHERE part of a search (AND of its terms), with select list,
 * grouping, order and paging. Values are written into the SQL text
 * escaped, so that getCommand() can be combined by hand.
 * Operator codes: 0 =, 10 &lt;&gt;, 9 LIKE, 1 &gt;, 2 &gt;=, -1 &lt;, -2 &lt;=.
 */
public class Condition {

    private StringBuilder command = new StringBuilder();
    private String select = null;
    private String order = null;
    private String groupby = null;
    private boolean desc = false;
    private int skip = 0;
    private int count = 0;

    public Condition() {
    }

    public void add(String field, String value) {
        add(field, value, 0);
    }

    public void add(String field, String value, int operator) {
        if (value == null) {
            if (operator == 10) addNotNull(field);
            else addNull(field);
            return;
        }
        addCommand(field + " " + GetOperator(operator) + " " + Quote(value));
    }

    public void add(String field, long value) {
        add(field, value, 0);
    }

    public void add(String field, long value, int operator) {
        addCommand(field + " " + GetOperator(operator) + " " + value);
    }

    public void add(String field, int value) {
        add(field, (long) value, 0);
    }

    public void add(String field, int value, int operator) {
        add(field, (long) value, operator);
    }

    /**
     * AND another condition's terms.
     * @param condition
     */
    public void add(Condition condition) {
        if (condition == null) return;
        String other = condition.getCommand();
        if (other != null && !other.isEmpty())
            addCommand(other);
    }

    public void addNull(String field) {
        addCommand(field + " IS NULL");
    }

    public void addNotNull(String field) {
        addCommand(field + " IS NOT NULL");
    }

    /**
     * AND a SQL boolean expression (kept whole in parentheses).
     * @param sql
     */
    public void addCommand(String sql) {
        if (sql == null || sql.trim().isEmpty()) return;
        if (command.length() > 0) command.append(" AND ");
        command.append("(").append(sql).append(")");
    }

    /**
     * AND a SQL expression whose "?" are replaced by the values, in order.
     * @param sql
     * @param values
     */
    @SuppressWarnings("rawtypes")
    public void addCommand(String sql, Vector values) {
        if (sql == null) return;
        StringBuilder sb = new StringBuilder();
        int index = 0;
        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (c == '?' && values != null && index < values.size()) {
                Object value = values.get(index++);
                sb.append(value == null ? "NULL" : Quote(value.toString()));
            } else {
                sb.append(c);
            }
        }
        addCommand(sb.toString());
    }

    public String getCommand() {
        return command.toString();
    }

    public Condition getCopy() {
        Condition copy = new Condition();
        copy.command.append(command);
        copy.select = select;
        copy.order = order;
        copy.groupby = groupby;
        copy.desc = desc;
        copy.skip = skip;
        copy.count = count;
        return copy;
    }

    public String getSelect() {
        return select;
    }

    public void setSelect(String select) {
        this.select = select;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public boolean isDesc() {
        return desc;
    }

    public void setDesc(boolean desc) {
        this.desc = desc;
    }

    public int getSkip() {
        return skip;
    }

    public void setSkip(int skip) {
        this.skip = skip;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setGroupbyCommand(String groupby) {
        this.groupby = groupby;
    }

    /**
     * The SELECT statement of this condition on the given tables.
     * @param from table names (joined by comma)
     * @param defaultSelect columns when no select is set
     * @return
     */
    public String getSelectSQL(String from, String defaultSelect) {
        StringBuilder sql = new StringBuilder("SELECT ");
        sql.append(select != null && !select.isEmpty() ? select : defaultSelect);
        sql.append(" FROM ").append(from);
        if (command.length() > 0) sql.append(" WHERE ").append(command);
        if (groupby != null && !groupby.isEmpty()) sql.append(" GROUP BY ").append(groupby);
        if (order != null && !order.isEmpty()) {
            sql.append(" ORDER BY ").append(order);
            if (desc) sql.append(" DESC");
        }
        if (count > 0) sql.append(" LIMIT ").append(Math.max(skip, 0)).append(",").append(count);
        else if (skip > 0) sql.append(" LIMIT ").append(skip).append(",").append(Long.MAX_VALUE);
        return sql.toString();
    }

    /**
     * Escape the LIKE wildcards of a value.
     * @param value
     * @param host
     * @return
     */
    public static String GetLikeValue(String value, Host host) {
        if (value == null) return "";
        return value.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }

    /**
     * A SQL string literal.
     * @param value
     * @return
     */
    public static String Quote(String value) {
        return "'" + value.replace("\\", "\\\\").replace("'", "\\'") + "'";
    }

    private static String GetOperator(int operator) {
        switch (operator) {
        case 10: return "<>";
        case 9: return "LIKE";
        case 1: return ">";
        case 2: return ">=";
        case -1: return "<";
        case -2: return "<=";
        default: return "=";
        }
    }
}
