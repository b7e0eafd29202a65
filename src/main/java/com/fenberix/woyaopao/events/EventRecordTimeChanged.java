/*
 * Event carrying one elapsed-time value as a long; the unit is not fixed here.
 */
package com.fenberix.woyaopao.events;

/**
 * 时间更新
 */
public class EventRecordTimeChanged {
    public long time = 0;

    public EventRecordTimeChanged(long hascosttime) {
        time = hascosttime;
    }
}
