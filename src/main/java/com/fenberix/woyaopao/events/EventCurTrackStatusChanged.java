/*
 * Event carrying the affected Track in a final field; the Track object itself remains mutable.
 */
package com.fenberix.woyaopao.events;

import com.fenberix.woyaopao.greendao.Track;

//当前轨迹录制状态变更(开始记录/暂停记录/结束记录)
public class EventCurTrackStatusChanged {
    public EventCurTrackStatusChanged(Track recordingTrack) {
        this.track = recordingTrack;
    }

    public final Track track;
}
