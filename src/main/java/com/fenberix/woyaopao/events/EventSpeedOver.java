/*
 * Event with one public String payload, stored unchecked, null included.
 */
package com.fenberix.woyaopao.events;

/**
 * 超速
 */
public class EventSpeedOver {
    public String str;
    public EventSpeedOver(String str) {
        this.str = str;
    }
}
