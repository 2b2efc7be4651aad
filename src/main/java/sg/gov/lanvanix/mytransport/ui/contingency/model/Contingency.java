/*
 * Collects the state of a disruption in memory: flags for free buses, shuttles and bridging, an
 * integer mode, a message string, and lists of affected lines, free buses, shuttle stops and map
 * entries. Nothing here is annotated for OrmLite or Gson, so callers build instances through the
 * setters.
 */
package sg.gov.lanvanix.mytransport.ui.contingency.model;

import java.util.List;

public class Contingency {
	
	private boolean islandWideFreeBus;
	private boolean hasFreeBoardingBus;
	private boolean isAffected;
	private boolean hasFreeShuttle;
	private boolean specialBridging;
	/**
	 * No range is checked; any int is accepted and returned unchanged.
	 */
	private int mode;
	private String disruptionString;
	private List<FreeBus> disruptedFreeBuses;	
	private List<BusStop> freeMrtShuttle;
	private List<TrainLine> lines;
	private List<BusStop> mapBuses;	
	private List<String> shuttleLines;
	private List<ShuttleMap> shuttleMap;	
	
	/**
	 * Each list getter returns the stored list itself, not a copy, and null if its setter has not
	 * run, so a change one caller makes is seen by every other holder.
	 */
	public List<FreeBus> getDisruptedFreeBuses() {
		return disruptedFreeBuses;
	}
	
	public String getDisruptionString() {
		return disruptionString;
	}
	
	public List<BusStop> getFreeMrtShuttle() {
		return freeMrtShuttle;
	}
	
	public List<TrainLine> getLines() {
		return lines;
	}
	
	public List<BusStop> getMapBuses() {
		return mapBuses;
	}
	
	public int getMode() {
		return mode;
	}

	public List<String> getShuttleLines() {
		return shuttleLines;
	}
	
	public List<ShuttleMap> getShuttleMap() {
		return shuttleMap;
	}

	public boolean isAffected() {
		return isAffected;
	}

	public boolean isHasFreeBoardingBus() {
		return hasFreeBoardingBus;
	}

	public boolean isHasFreeShuttle() {
		return hasFreeShuttle;
	}

	public boolean isSpecialBridging() {
		return specialBridging;
	}
	
	/**
	 * Unlike the other flags, this accessor has neither an is nor a get prefix, so tools that find
	 * properties by that naming pattern will not see it.
	 */
	public boolean islandWideFreeBus() {
		return islandWideFreeBus;
	}

	public void setDisruptedFreeBuses(List<FreeBus> disruptedFreeBuses) {
		this.disruptedFreeBuses = disruptedFreeBuses;
	}

	public void setDisruptionString(String disruptionString) {
		this.disruptionString = disruptionString;
	}

	public void setFreeMrtShuttle(List<BusStop> freeMrtShuttle) {
		this.freeMrtShuttle = freeMrtShuttle;
	}

	public void setHasFreeBoardingBus(boolean hasFreeBoardingBus) {
		this.hasFreeBoardingBus = hasFreeBoardingBus;
	}

	public void setHasFreeShuttle(boolean hasFreeShuttle) {
		this.hasFreeShuttle = hasFreeShuttle;
	}

	public void setIsAffected(boolean isAffected) {
		this.isAffected = isAffected;
	}

	public void setIslandWideFreeBus(boolean islandWideFreeBus) {
		this.islandWideFreeBus = islandWideFreeBus;
	}

	public void setLines(List<TrainLine> lines) {
		this.lines = lines;
	}

	public void setMapBuses(List<BusStop> mapBuses) {
		this.mapBuses = mapBuses;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setShuttleLines(List<String> shuttleLines) {
		this.shuttleLines = shuttleLines;
	}

	public void setShuttleMap(List<ShuttleMap> shuttleMap) {
		this.shuttleMap = shuttleMap;
	}

	public void setSpecialBridging(boolean specialBridging) {
		this.specialBridging = specialBridging;
	}
}
