package sg.gov.lanvanix.mytransport.util;

public class StringUtils {
    public static boolean isBlank(String str) {
        // Null, empty and whitespace-only strings all count as blank.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isEmpty(String str) {
        // Null and "" count as empty; whitespace does not.
        return str == null || str.length() == 0;
    }
}
