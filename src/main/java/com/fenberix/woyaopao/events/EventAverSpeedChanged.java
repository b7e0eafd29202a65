/*
 * Event carrying one average speed value in a public, writable field.
 */
package com.fenberix.woyaopao.events;

/**
 * 平均速度更新
 */
public class EventAverSpeedChanged {
    //平均速度
    public double averspeed = 0;

    public EventAverSpeedChanged(double averspeed) {
        this.averspeed = averspeed;
    }
}
