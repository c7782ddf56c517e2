/*
 * Mutable holder of one package's daily quiet period as two hour-and-minute pairs. The no-argument
 * constructor followed by the setters gives the same result as the full constructor. Nothing
 * checks that hours lie in 0 to 23, that minutes lie in 0 to 59, or that the start comes before
 * the end, so how a window such as 22:00 to 07:00 is read is decided wherever it is used.
 */
package com.cocos.push.service.model;

/**
 * A package's daily silent window, start and end as hour and minute.
 */
public class SilentTime {
    private String pkg;
    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute;

    public SilentTime() {
    }

    public SilentTime(String pkg, int startHour, int startMinute, int endHour, int endMinute) {
        this.pkg = pkg;
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.endHour = endHour;
        this.endMinute = endMinute;
    }

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public void setEndMinute(int endMinute) {
        this.endMinute = endMinute;
    }
}
