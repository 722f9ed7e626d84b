package net.tekinfo.object;

import org.dom4j.Element;

/**
 * Stand-in for the TekInfo platform class AutoValue:
 * the numbering rule of a code column, a base (the parent's code)
 * followed by a counter of a number of digits.
 */
public class AutoValue {

    private String column;
    private String base;
    private int digit;
    private int step;

    public AutoValue(Element element) {
        column = element.attributeValue("column");
        base = element.attributeValue("base", "");
        digit = Integer.parseInt(element.attributeValue("digit", "2"));
        step = Integer.parseInt(element.attributeValue("step", "1"));
    }

    private AutoValue(AutoValue other) {
        column = other.column;
        base = other.base;
        digit = other.digit;
        step = other.step;
    }

    public AutoValue getCopy() {
        return new AutoValue(this);
    }

    public String getColumn() {
        return column;
    }

    public String getBase() {
        return base;
    }

    public void setBase(String base) {
        this.base = base;
    }

    public int getDigit() {
        return digit;
    }

    public int getStep() {
        return step;
    }

    /**
     * The code after the current one under the base.
     * @param base the base code
     * @param current the largest code under the base, or null
     * @return
     */
    public String getNext(String base, String current) {
        if (base == null) base = "";
        long number = step;
        if (current != null && current.startsWith(base) && current.length() > base.length()) {
            try {
                number = Long.parseLong(current.substring(base.length())) + step;
            } catch (NumberFormatException e) {
                number = step;
            }
        }
        String counter = String.valueOf(number);
        while (counter.length() < digit) counter = "0" + counter;
        return base + counter;
    }
}
