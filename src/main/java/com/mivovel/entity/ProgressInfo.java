package com.mivovel.entity;

/**
 * A transfer-progress snapshot handed to the download and upload listeners.
 */
public class ProgressInfo extends Bean {
    /**
     * current and total share whatever unit the sender uses; nothing here derives one from the
     * other.
     */
    private int current;
    private int total;
    /**
     * Set by the sender, not computed here; e.g. 512 of 1024 should carry 50.
     */
    private int percent;
    /**KB since the previous tick (about one second)*/
    private int speed;
    /**seconds, -1 = unknown*/
    private int remainingTime;

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getRemainingTime() {
        return remainingTime;
    }

    public void setRemainingTime(int remainingTime) {
        this.remainingTime = remainingTime;
    }
}
