/*
 * Gson target for the contingency_mode object: two flags and an array of Segment entries.
 */
package sg.gov.lanvanix.mytransport.ui.contingency.model;

import com.google.gson.annotations.SerializedName;

public class ContingencyMode {
	
	/**
	 * A missing JSON key leaves these flags false.
	 */
	@SerializedName("free_island_wide_bus")
	private boolean freeIslandWide;

	@SerializedName("special_bridging")
	private boolean specialBridge;
	
	/**
	 * Stays null, not empty, when the payload has no segments key, so callers that loop over it
	 * must check for null first.
	 */
	@SerializedName("segments")
	private Segment[] segments;

	public Segment[] getSegments() {
		return segments;
	}

	public boolean isFreeIslandWide() {
		return freeIslandWide;
	}

	public boolean isSpecialBridge() {
		return specialBridge;
	}

	public void setFreeIslandWide(boolean freeIslandWide) {
		this.freeIslandWide = freeIslandWide;
	}

	public void setSegments(Segment[] segments) {
		this.segments = segments;
	}

	public void setSpecialBridge(boolean specialBridge) {
		this.specialBridge = specialBridge;
	}
}
