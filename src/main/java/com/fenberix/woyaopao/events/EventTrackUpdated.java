/*
 * Event carrying the updated Track in a final field; the Track object itself remains mutable.
 */
package com.fenberix.woyaopao.events;

import com.fenberix.woyaopao.greendao.Track;

/**
 * 某条轨迹的属性被更新了
 */
public class EventTrackUpdated {
    public EventTrackUpdated(Track updatedTrack) {
        this.track = updatedTrack;
    }

    public final Track track;
}
