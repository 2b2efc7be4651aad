package sg.gov.lanvanix.mytransport.util;

public class StringUtils {
    public static boolean isBlank(String str) {
        // Null, empty and whitespace-only strings all count as blank.
        return str == null || str.trim().length() == 0;
    }
}
