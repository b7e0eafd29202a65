/*
 * Event with no fields; its type alone is the whole message.
 */
package com.fenberix.woyaopao.events;

/**
 * 轨迹停止并删除事件
 */
public class EventTrackStopedAndDelete {
    public EventTrackStopedAndDelete() {
    }
}
