package net.tekinfo.util;

/**
 * Stand-in for the TekInfo platform class DataUtility:
 * conversions that never throw (0, false or null for empty or bad input).
 */
public class DataUtility {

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
}
