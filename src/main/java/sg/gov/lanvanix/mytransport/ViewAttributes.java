package sg.gov.lanvanix.mytransport;

/**
 * Styled attribute sets of the app's own views, in the index order their readers use.
 */
public final class ViewAttributes {

	private ViewAttributes() {
	}

	public static final class Styleable {

		private Styleable() {
		}

		/** ui/utils/TouchListView: 0 row height, 1 gap height, 2 drag handle id, 3 background colour, 4 remove mode. */
		public static final int[] TouchListView = R.styleable.TouchListView;
	}
}
