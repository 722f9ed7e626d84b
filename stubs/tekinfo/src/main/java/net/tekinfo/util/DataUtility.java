package net.tekinfo.util;

import java.lang.reflect.Array;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the TekInfo platform class DataUtility:
 * conversions that never throw (0, false or null for empty or bad input),
 * date and time helpers, text splitting and small text helpers.
 */
public class DataUtility {

    /** Date pattern used when none is given. */
    private static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** Number pattern used when none is given. */
    private static final String DEFAULT_NUMBER_FORMAT = "#,##0.##";

    public static long StringToLong(String value) {
        if (value == null) return 0;
        value = value.trim();
        if (value.isEmpty()) return 0;
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(value);
            } catch (NumberFormatException ex) {
                return 0;
            }
        }
    }

    public static int StringToInt(String value) {
        return (int) StringToLong(value);
    }

    public static boolean StringToBoolean(String value) {
        if (value == null) return false;
        value = value.trim();
        return "1".equals(value) || "true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value)
                || "on".equalsIgnoreCase(value);
    }

    public static double StringToDouble(String value) {
        if (value == null) return 0;
        value = value.trim();
        if (value.isEmpty()) return 0;
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static float StringToFloat(String value) {
        return (float) StringToDouble(value);
    }

    /**
     * Reads a number written by {@link #DoubleToString(double, String)}, grouping separators allowed.
     * @param value
     * @param pattern DecimalFormat pattern, null for the default one
     * @return the number, 0 when the text is not one
     */
    public static Number StringToNumber(String value, String pattern) {
        Long zero = Long.valueOf(0);
        if (value == null || value.trim().isEmpty()) return zero;
        value = value.trim();
        ParsePosition pos = new ParsePosition(0);
        Number number = NumberFormat(pattern).parse(value, pos);
        if (number == null || pos.getIndex() != value.length()) {
            try {
                return Double.valueOf(value);
            } catch (NumberFormatException e) {
                return zero;
            }
        }
        return number;
    }

    /**
     * Formats a number with a DecimalFormat pattern.
     * @param value
     * @param pattern DecimalFormat pattern, null or invalid for "#,##0.##"
     * @return
     */
    public static String DoubleToString(double value, String pattern) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return String.valueOf(value);
        return NumberFormat(pattern).format(value);
    }

    private static DecimalFormat NumberFormat(String pattern) {
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.ROOT);
        if (pattern != null && !pattern.isEmpty()) {
            try {
                return new DecimalFormat(pattern, symbols);
            } catch (IllegalArgumentException e) {
                // fall back to the default pattern
            }
        }
        return new DecimalFormat(DEFAULT_NUMBER_FORMAT, symbols);
    }

    /**
     * The number in decimal, left-padded with zeros to the given width.
     * @param value
     * @param width
     * @return
     */
    public static String LongToString(long value, int width) {
        String digits = String.valueOf(Math.abs(value));
        StringBuilder sb = new StringBuilder();
        if (value < 0) sb.append('-');
        for (int i = digits.length(); i < width; i++) sb.append('0');
        return sb.append(digits).toString();
    }

    /**
     * The number in decimal, left-padded with zeros to the given width.
     * @param value
     * @param width
     * @return
     */
    public static String IntToString(int value, int width) {
        return LongToString(value, width);
    }

    /**
     * Parses a date with the pattern "yyyy-MM-dd HH:mm:ss" (or "yyyy-MM-dd").
     * @param value
     * @return the date, null when it is not one
     */
    public static Date StringToDate(String value) {
        Date date = StringToDate(value, DEFAULT_DATE_FORMAT);
        return date != null ? date : StringToDate(value, "yyyy-MM-dd");
    }

    /**
     * Parses a date with a SimpleDateFormat pattern.
     * @param value
     * @param pattern null for "yyyy-MM-dd HH:mm:ss"
     * @return the date, null when it is not one
     */
    public static Date StringToDate(String value, String pattern) {
        if (value == null || value.trim().isEmpty()) return null;
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern == null || pattern.isEmpty()
                    ? DEFAULT_DATE_FORMAT : pattern);
            format.setLenient(false);
            return format.parse(value.trim());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Formats a time in milliseconds; 0 (unset) gives "".
     * @param millis
     * @param pattern null for "yyyy-MM-dd HH:mm:ss"
     * @return the text, null for an invalid pattern
     */
    public static String LongToDateString(long millis, String pattern) {
        if (millis == 0) return "";
        return DateToString(new Date(millis), pattern);
    }

    /**
     * Formats a date.
     * @param date
     * @param pattern null for "yyyy-MM-dd HH:mm:ss"
     * @return the text, null for a null date or an invalid pattern
     */
    public static String DateToString(Date date, String pattern) {
        if (date == null) return null;
        try {
            return new SimpleDateFormat(pattern == null || pattern.isEmpty() ? DEFAULT_DATE_FORMAT : pattern)
                    .format(date);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * First millisecond of the period the pattern denotes ("yyyy-MM" a month, "yyyy-MM-dd" a day...).
     * @param millis
     * @param pattern null for a day
     * @return
     */
    public static long GetMinTimeInMillis(long millis, String pattern) {
        return Truncate(millis, FinestField(pattern)).getTimeInMillis();
    }

    /**
     * Last millisecond of the period the pattern denotes.
     * @param millis
     * @param pattern null for a day
     * @return
     */
    public static long GetMaxTimeInMillis(long millis, String pattern) {
        int field = FinestField(pattern);
        Calendar calendar = Truncate(millis, field);
        calendar.add(field, 1);
        return calendar.getTimeInMillis() - 1;
    }

    /**
     * First millisecond of a day, or of the month when day is 0.
     * @param year
     * @param month 0-based
     * @param day
     * @return
     */
    public static long GetMinTimeInMillis(int year, int month, int day) {
        return DayStart(year, month, day).getTimeInMillis();
    }

    /**
     * Last millisecond of a day, or of the month when day is 0.
     * @param year
     * @param month 0-based
     * @param day
     * @return
     */
    public static long GetMaxTimeInMillis(int year, int month, int day) {
        Calendar calendar = DayStart(year, month, day);
        calendar.add(day > 0 ? Calendar.DAY_OF_MONTH : Calendar.MONTH, 1);
        return calendar.getTimeInMillis() - 1;
    }

    /**
     * Midnight of the day that contains the time.
     * @param millis
     * @return
     */
    public static long GetMinTodayTimeInMillis(long millis) {
        return Truncate(millis, Calendar.DAY_OF_MONTH).getTimeInMillis();
    }

    /**
     * One calendar (1 January, 00:00) per year from the year of min to the year of max.
     * @param min
     * @param max
     * @return
     */
    public static Vector<Calendar> GetYears(long min, long max) {
        return GetPeriods(min, max, Calendar.YEAR);
    }

    /**
     * One calendar (first day, 00:00) per month from the month of min to the month of max.
     * @param min
     * @param max
     * @return
     */
    public static Vector<Calendar> GetMonths(long min, long max) {
        return GetPeriods(min, max, Calendar.MONTH);
    }

    /**
     * One calendar (00:00) per day from the day of min to the day of max.
     * @param min
     * @param max
     * @return
     */
    public static Vector<Calendar> GetDays(long min, long max) {
        return GetPeriods(min, max, Calendar.DAY_OF_MONTH);
    }

    private static Vector<Calendar> GetPeriods(long min, long max, int field) {
        Vector<Calendar> periods = new Vector<Calendar>();
        Calendar calendar = Truncate(min, field);
        while (calendar.getTimeInMillis() <= max) {
            periods.add((Calendar) calendar.clone());
            calendar.add(field, 1);
        }
        return periods;
    }

    private static Calendar DayStart(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day > 0 ? day : 1);
        return calendar;
    }

    /** Calendar fields from the largest to the smallest, and the pattern letter of each. */
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND};
    private static final String LETTERS = "yMdHmsS";

    /** Smallest calendar field a date pattern shows (letters inside quotes are skipped), day by default. */
    private static int FinestField(String pattern) {
        if (pattern == null) return Calendar.DAY_OF_MONTH;
        int finest = -1;
        boolean quoted = false;
        for (char c : pattern.toCharArray()) {
            if (c == '\'') quoted = !quoted;
            if (quoted) continue;
            if (c == 'Y') c = 'y';
            else if (c == 'L') c = 'M';
            else if (c == 'D' || c == 'E' || c == 'F' || c == 'u') c = 'd';
            else if (c == 'h' || c == 'k' || c == 'K') c = 'H';
            finest = Math.max(finest, LETTERS.indexOf(c));
        }
        return finest < 0 ? Calendar.DAY_OF_MONTH : FIELDS[finest];
    }

    /** The time with every field smaller than the given one reset (start of that year, month, day...). */
    private static Calendar Truncate(long millis, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        boolean smaller = false;
        for (int f : FIELDS) {
            if (smaller) calendar.set(f, calendar.getActualMinimum(f));
            if (f == field) smaller = true;
        }
        return calendar;
    }

    /**
     * Splits a text at a literal delimiter; items are trimmed and empty items dropped.
     * @param value
     * @param delim literal text, not a regular expression
     * @return the items, null for a null or empty text
     */
    public static String[] StringToArray(String value, String delim) {
        List<String> items = Split(value, delim);
        return items == null ? null : items.toArray(new String[items.size()]);
    }

    /**
     * Same as {@link #StringToArray(String, String)}, as a vector.
     * @param value
     * @param delim
     * @return
     */
    public static Vector<String> StringToVector(String value, String delim) {
        List<String> items = Split(value, delim);
        return items == null ? null : new Vector<String>(items);
    }

    private static List<String> Split(String value, String delim) {
        if (value == null || value.trim().isEmpty()) return null;
        List<String> items = new ArrayList<String>();
        if (delim == null || delim.isEmpty()) {
            items.add(value.trim());
            return items;
        }
        int start = 0;
        while (start <= value.length()) {
            int end = value.indexOf(delim, start);
            if (end < 0) end = value.length();
            String item = value.substring(start, end).trim();
            if (!item.isEmpty()) items.add(item);
            start = end + delim.length();
        }
        return items.isEmpty() ? null : items;
    }

    /**
     * Reads "key=value" items separated by a literal delimiter.
     * @param value
     * @param delim
     * @return the pairs, null for a null or empty text
     */
    public static StringHash StringToInfo(String value, String delim) {
        List<String> items = Split(value, delim);
        if (items == null) return null;
        StringHash info = new StringHash();
        for (String item : items) {
            int index = item.indexOf('=');
            if (index < 0) info.put(item, "");
            else if (index > 0) info.put(item.substring(0, index).trim(), item.substring(index + 1).trim());
        }
        return info;
    }

    /**
     * Pairs keys[i] with values[i].
     * @param keys
     * @param values
     * @return never null
     */
    public static StringHash ArrayToInfo(String[] keys, String[] values) {
        StringHash info = new StringHash();
        if (keys == null || values == null) return info;
        for (int i = 0; i < keys.length && i < values.length; i++) {
            if (keys[i] != null) info.put(keys[i], values[i]);
        }
        return info;
    }

    /**
     * Puts the default value when the key is missing or empty.
     * @param info
     * @param key
     * @param value
     */
    public static void CheckNull(StringHash info, String key, int value) {
        CheckNull(info, key, String.valueOf(value));
    }

    /**
     * Puts the default value when the key is missing or empty (a null default changes nothing).
     * @param info
     * @param key
     * @param value
     */
    public static void CheckNull(StringHash info, String key, String value) {
        if (info == null || key == null || value == null) return;
        String old = info.get(key);
        if (old == null || old.isEmpty()) info.put(key, value);
    }

    /**
     * Replaces every occurrence of a literal text.
     * @param value
     * @param from
     * @param to null is taken as ""
     * @return
     */
    public static String Replace(String value, String from, String to) {
        if (value == null || from == null || from.isEmpty()) return value;
        return value.replace(from, to == null ? "" : to);
    }

    /**
     * Whether the text is a decimal number (optional sign, digits, at most one point).
     * @param value
     * @return
     */
    public static boolean IsNumber(String value) {
        if (value == null) return false;
        return value.trim().matches("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)");
    }

    /**
     * IPv4 address to its number, 0 when it is not one.
     * @param ip
     * @return
     */
    public static long IpToLong(String ip) {
        if (ip == null) return 0;
        String[] parts = ip.trim().split("\\.");
        if (parts.length != 4) return 0;
        long value = 0;
        for (String part : parts) {
            long n = StringToLong(part);
            if (n < 0 || n > 255) return 0;
            value = (value << 8) | n;
        }
        return value;
    }

    /**
     * A file size such as "1024", "500K", "10MB" or "1.5G" in bytes, 0 when it is not one.
     * @param value
     * @return
     */
    public static long FileLengthToLong(String value) {
        if (value == null) return 0;
        Matcher m = Pattern.compile("(\\d+(?:\\.\\d+)?)\\s*([KMGT]?)B?", Pattern.CASE_INSENSITIVE)
                .matcher(value.trim());
        if (!m.matches()) return 0;
        int power = "KMGT".indexOf(m.group(2).toUpperCase()) + 1;
        double length = Double.parseDouble(m.group(1));
        for (int i = 0; i < power; i++) length *= 1024;
        return (long) length;
    }

    /**
     * A parameter of a MIME type text, e.g. name of "text/html; name=a.html; charset=UTF-8".
     * @param mime
     * @param name parameter name, case ignored
     * @return the value without quotes, null when absent
     */
    public static String GetMimeProperty(String mime, String name) {
        if (mime == null || name == null) return null;
        String[] parts = mime.split(";");
        for (int i = 1; i < parts.length; i++) {
            int index = parts[i].indexOf('=');
            if (index > 0 && parts[i].substring(0, index).trim().equalsIgnoreCase(name)) {
                String value = parts[i].substring(index + 1).trim();
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\""))
                    value = value.substring(1, value.length() - 1);
                return value;
            }
        }
        return null;
    }

    /**
     * The charset parameter of a MIME type text, null when absent.
     * @param mime
     * @return
     */
    public static String GetMimeCharacterEncoding(String mime) {
        String charset = GetMimeProperty(mime, "charset");
        return charset == null || charset.isEmpty() ? null : charset;
    }

    /**
     * Plain text of an HTML text: scripts, styles, comments and tags removed, entities decoded,
     * block ends turned into line breaks ("\r\n"), blank lines dropped.
     * @param html
     * @return
     */
    public static String HtmlToString(String html) {
        if (html == null) return null;
        int flags = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;
        String text = Pattern.compile("<(script|style|head)\\b.*?</\\1\\s*>", flags).matcher(html).replaceAll("");
        text = Pattern.compile("<!--.*?-->", flags).matcher(text).replaceAll("");
        text = Pattern.compile("<(br|/p|/div|/li|/tr|/h[1-6]|/title)\\b[^>]*>", flags).matcher(text).replaceAll("\n");
        text = Pattern.compile("<[^>]*>", flags).matcher(text).replaceAll("");
        text = text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&apos;", "'");
        Matcher m = Pattern.compile("&#(\\d+);").matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            int code = (int) StringToLong(m.group(1));
            String c = Character.isValidCodePoint(code) ? new String(Character.toChars(code)) : "";
            m.appendReplacement(sb, Matcher.quoteReplacement(c));
        }
        m.appendTail(sb);
        text = sb.toString().replace("&amp;", "&");
        StringBuilder plain = new StringBuilder();
        for (String line : text.split("\r\n|\r|\n")) {
            line = line.replaceAll("[ \\t\\u00A0\\u3000]+", " ").trim();
            if (line.isEmpty()) continue;
            if (plain.length() > 0) plain.append("\r\n");
            plain.append(line);
        }
        return plain.toString();
    }

    /**
     * The text cut to at most maxLength characters.
     * @param value
     * @param maxLength
     * @return
     */
    public static String GetSubstring(String value, int maxLength) {
        if (value == null || value.length() <= maxLength) return value;
        if (maxLength <= 0) return "";
        int end = maxLength;
        if (Character.isHighSurrogate(value.charAt(end - 1))) end--;
        return value.substring(0, end);
    }

    /**
     * Both arrays joined in one new array whose component type is the given class
     * (so the result can be cast to e.g. User[]).
     * @param first may be null
     * @param second may be null
     * @param type component type of the result
     * @return the joined array, null when both are null
     */
    public static Object[] PlusArray(Object[] first, Object[] second, Class<?> type) {
        if (first == null && second == null) return null;
        int n1 = first == null ? 0 : first.length;
        int n2 = second == null ? 0 : second.length;
        Object[] array = (Object[]) Array.newInstance(type, n1 + n2);
        if (n1 > 0) System.arraycopy(first, 0, array, 0, n1);
        if (n2 > 0) System.arraycopy(second, 0, array, n1, n2);
        return array;
    }
}
