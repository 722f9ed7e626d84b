package net.tekinfo.util;

import java.io.File;
import java.text.Collator;
import java.util.Locale;

/**
 * Stand-in for the TekInfo platform class Compare2String:
 * orders texts (or files by name) with the collation of a locale.
 */
public class Compare2String implements Compare {

    private final Collator collator;

    /**
     * @param locale null for the default locale
     */
    public Compare2String(Locale locale) {
        collator = Collator.getInstance(locale != null ? locale : Locale.getDefault());
    }

    @Override
    public int compare(Object o1, Object o2) {
        return collator.compare(Text(o1), Text(o2));
    }

    private static String Text(Object o) {
        if (o == null) return "";
        if (o instanceof File) return ((File) o).getName();
        return o.toString();
    }
}
