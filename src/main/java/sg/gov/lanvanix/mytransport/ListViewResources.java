package sg.gov.lanvanix.mytransport;

/**
 * Styled attribute sets of the app's list items, read by their inflate(Resources, XmlPullParser,
 * AttributeSet) overrides, in the index order those readers use.
 */
public final class ListViewResources {

	private ListViewResources() {
	}

	public static final class Styleable {

		private Styleable() {
		}

		/** The thumbnail list items: 0 icon resource, 1 tag (or label). */
		public static final int[] ThumbnailItem = R.styleable.ThumbnailItem;
	}
}
