package net.tekinfo.object;

/**
 * Stand-in for the TekInfo platform class Statistic: one cell of a statistics table,
 * its name (value), the text shown and its formatted total.
 */
public class Statistic {

    private String name;
    private String display;
    private String total;

    public Statistic() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
