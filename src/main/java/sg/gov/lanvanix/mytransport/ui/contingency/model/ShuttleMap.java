package sg.gov.lanvanix.mytransport.ui.contingency.model;

import java.util.List;

/**
 * Has no ORMLite annotations, so instances are never stored as a table and exist only in memory.
 */
public class ShuttleMap {
    private String line;

    private boolean inBPLLoop;

    /**
     * A plain int that starts at 0. Nothing here checks it against the size of shuttle.
     */
    private int currentIndex;

    /**
     * Stays null until setShuttle is called. The getter hands out the stored list itself.
     */
    private List<FreeMrtShuttle> shuttle;

    /**
     * @return the currentIndex
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * @return the line
     */
    public String getLine() {
        return line;
    }

    /**
     * @return the shuttle
     */
    public List<FreeMrtShuttle> getShuttle() {
        return shuttle;
    }

    /**
     * @return the inBPLLoop
     */
    public boolean isInBPLLoop() {
        return inBPLLoop;
    }

    /**
     * @param currentIndex
     *            the currentIndex to set
     */
    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    /**
     * @param inBPLLoop
     *            the inBPLLoop to set
     */
    public void setInBPLLoop(boolean inBPLLoop) {
        this.inBPLLoop = inBPLLoop;
    }

    /**
     * @param line
     *            the line to set
     */
    public void setLine(String line) {
        this.line = line;
    }

    /**
     * @param shuttle
     *            the shuttle to set
     */
    public void setShuttle(List<FreeMrtShuttle> shuttle) {
        this.shuttle = shuttle;
    }
}
