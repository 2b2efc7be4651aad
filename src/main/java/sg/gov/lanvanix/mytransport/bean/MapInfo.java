/*
 * Holds map display state shared through a singleton: a view id and object list, plus info, nearby
 * and display strings. setInfo and clear replace the singleton with a fresh instance instead of
 * changing the current one, so callers fetch getMyMapInfo again to see the new state.
 * getObjectList and getViewid read the singleton, while the other getters read the instance they
 * are called on.
 */
package sg.gov.lanvanix.mytransport.bean;

public class MapInfo {
	
	private static MapInfo mc;

	private boolean nearbyTag;
	private String info = "";
	private String nearby = "";
	private String toDisplay = "";
	private java.lang.Object[] objectlist;
	private String Viewid;
	
	public MapInfo() {
		super();
		objectlist = new Object[0];
		Viewid = "";
	}

	public static synchronized MapInfo getMyMapInfo () {
    	if (mc==null) {
    		mc = new MapInfo();
    	}
    	return mc;
   	}
	
	public void clear () {
		mc = new MapInfo();
	}

	public String getInfo() {
		return info;
	}

	public String getNearBy() {
		return nearby;
	}

	public boolean getNearByTag() {
		return nearbyTag;
	}
	
	public java.lang.Object[] getObjectList() {
		return mc.objectlist;
	}
	
	public String getToDisplay() {
		return toDisplay;
	}
	
	public String getViewid() {
		return mc.Viewid;
	}

	/**
	 * nearby, nearbyTag and toDisplay start over at their defaults because a new instance replaces
	 * the old one.
	 */
	public void setInfo(String vid, java.lang.Object[] ol) {
		mc = new MapInfo();
		mc.Viewid = vid;
		mc.objectlist = ol;
		mc.info = "";
	}

	public void setInfo(String vid, java.lang.Object[] ol, String inf) {
		mc = new MapInfo();
		mc.Viewid = vid;
		mc.objectlist = ol;
		mc.info = inf;
	}

	public void setNearby(String near) {
		this.nearby = near;
	}

	public void setNearbyTag(boolean tag) {
		this.nearbyTag = tag;
	}
	
	public void setToDisplay(String toDisplay) {
		this.toDisplay = toDisplay;
	}
}
