package net.tekinfo.object;

/**
 * Stand-in for the TekInfo platform class TimeGroup: statistics grouped by time,
 * from a start to an end, by a mode (year, month, day).
 */
public class TimeGroup {

    private long timeStart;
    private long timeEnd;
    private int timeMode;

    public TimeGroup() {
    }

    public long getTimeStart() {
        return timeStart;
    }

    public void setTimeStart(long timeStart) {
        this.timeStart = timeStart;
    }

    public long getTimeEnd() {
        return timeEnd;
    }

    public void setTimeEnd(long timeEnd) {
        this.timeEnd = timeEnd;
    }

    public int getTimeMode() {
        return timeMode;
    }

    public void setTimeMode(int timeMode) {
        this.timeMode = timeMode;
    }
}
