package com.fenberix.woyaopao.events;

/**
 * 轨迹总数变更事件, 如删除了一条, 或添加了一条
 */
public class EventTrackNumChanged {
    public EventTrackNumChanged() {
    }
}
