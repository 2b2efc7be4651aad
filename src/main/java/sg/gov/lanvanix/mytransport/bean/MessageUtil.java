/*
 * Mutable holder for one piece of message text with an optional link, icon text, image span,
 * hyperlink and color, plus a start–end range.
 */
package sg.gov.lanvanix.mytransport.bean;

import android.text.style.ImageSpan;

public class MessageUtil {
	private String text;
	private String link, iconText;
	private boolean hasIcon = false;
	/**
	 * -1 means the position has not been set; end uses the same marker.
	 */
	private int start = -1;
	private int end = -1;
	private String hyperLink;
	/**
	 * Null unless setImgSpan is called; hasIcon is stored separately and is not derived from it.
	 */
	private ImageSpan imgSpan;
	private int color;

	public int getColor() {
		return color;
	}

	public int getEnd() {
		return end;
	}

	public String getHyperLink() {
		return hyperLink;
	}

	public String getIconText() {
		return iconText;
	}

	public ImageSpan getImgSpan() {
		return imgSpan;
	}

	public String getLink() {
		return link;
	}

	public int getStart() {
		return start;
	}

	public String getText() {
		return text;
	}

	public boolean isHasIcon() {
		return hasIcon;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public void setHasIcon(boolean hasIcon) {
		this.hasIcon = hasIcon;
	}

	public void setHyperLink(String hyperLink) {
		this.hyperLink = hyperLink;
	}

	public void setIconText(String iconText) {
		this.iconText = iconText;
	}

	public void setImgSpan(ImageSpan imgSpan) {
		this.imgSpan = imgSpan;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public void setText(String text) {
		this.text = text;
	}
}
