/*
 * Holds one time span as integer start and end values and orders spans by their end value.
 */
package com.melvibex.melvibex.model;

public class TimePieceBean implements Comparable<TimePieceBean> {

    private int endTime;
    private int startTime;

    /**
     * Compares by end time only, in ascending order, so sorting puts the earliest-ending span
     * first. Spans with equal ends compare as 0 whatever their starts, and Integer.compare avoids
     * the overflow a subtraction could hit.
     */
    @Override
    public int compareTo(TimePieceBean o) {
        return Integer.compare(getEndTime(), o.getEndTime());
    }

    public int getEndTime() {
        return endTime;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    @Override
    public String toString() {
        return "TimePieceBean{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                '}';
    }
}
