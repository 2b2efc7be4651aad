package sg.gov.lanvanix.mytransport.ui.contingency.model;

import com.google.a.a.b_2;

/**
 * Both flags default to false and segments to null when never set. segments is stored and returned
 * by reference, so it is shared.
 */
public class ContingencyMode {
	
	@b_2(a = "free_island_wide_bus")
	private boolean freeIslandWide;

	@b_2(a = "special_bridging")
	private boolean specialBridge;
	
	@b_2(a = "segments")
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
