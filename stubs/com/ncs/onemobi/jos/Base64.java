// Stand-in for the maker library's Base64 helper (com.ncs.onemobi.jos.Base64), handing on to
// java.util.Base64. Neither method throws a checked exception.
package com.ncs.onemobi.jos;

public class Base64 {

    /**
     * Decodes standard Base64 text; line breaks are skipped. Throws IllegalArgumentException for
     * text that is not Base64.
     */
    public static byte[] decode(String s) {
        return java.util.Base64.getMimeDecoder().decode(s);
    }

    /**
     * Encodes to standard Base64 with padding and no line breaks.
     */
    public static String encodeBytes(byte[] source) {
        return java.util.Base64.getEncoder().encodeToString(source);
    }
}
