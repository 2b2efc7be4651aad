package sg.gov.lanvanix.mytransport.view;

public class ChosungMatcher
{
	private static final char[] CHOSUNG = {
		0x3131, 0x3132, 0x3134, 0x3137, 0x3138, 0x3139, 0x3141, 0x3142, 0x3143, 0x3145,
		0x3146, 0x3147, 0x3148, 0x3149, 0x314a, 0x314b, 0x314c, 0x314d, 0x314e
	};

	private static boolean isHangulSyllable(char ch)
	{
		return 0xac00 <= ch && ch <= 0xd7a3;
	}

	public static boolean matchChosung(String subject, String query)
	{
		if (subject == null || query == null || query.length() > subject.length())
			return false;

		int i = 0, j = 0;
		// The first query char may match anywhere. After that, each one must match the next
		// subject char; on a mismatch the search restarts one char after the previous start.
		while (i < subject.length() && j < query.length()) {
			if (isHangulSyllable(subject.charAt(i)) && isChosung(query.charAt(j))) {
				if (query.charAt(j) == chosungOf(subject.charAt(i))) {
					i += 1;
					j += 1;
				}
				else if (j > 0) {
					i = i - j + 1;
					j = 0;
				}
				else {
					i += 1;
				}
			}
			else
			if (query.charAt(j) == subject.charAt(i)) {
				i += 1;
				j += 1;
			}
			else if (j > 0) {
				i = i - j + 1;
				j = 0;
			}
			else {
				i += 1;
			}
		}

		return j == query.length();
	}

	private static boolean isChosung(char ch)
	{
		for (char c : CHOSUNG)
			if (ch == c)
				return true;
		return false;
	}

	// each initial consonant covers 588 consecutive syllables
	private static char chosungOf(char ch)
	{
		// Example: 0xB098 gives (0xB098 - 0xAC00) / 588 = 2, so CHOSUNG[2].
		return CHOSUNG[(ch - 0xac00) / 588];
	}

}
