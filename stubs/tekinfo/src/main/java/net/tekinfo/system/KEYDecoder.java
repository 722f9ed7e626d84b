package net.tekinfo.system;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the TekInfo platform class KEYDecoder: merchant keys are kept in the
 * settings Base64-encoded (not in the clear); Decode gives the plain text, or the value
 * itself when it is not Base64.
 */
public class KEYDecoder {

    public static String Decode(String value) {
        if (value == null) return null;
        try {
            return new String(java.util.Base64.getDecoder().decode(value.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return value;
        }
    }
}
