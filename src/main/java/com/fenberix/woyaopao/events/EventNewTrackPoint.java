/*
 * Event wrapping one newly recorded TrackPoint in a public, non-final field.
 */
package com.fenberix.woyaopao.events;

import com.fenberix.woyaopao.greendao.TrackPoint;

/**
 * 位置更新
 */
public class EventNewTrackPoint {
    public EventNewTrackPoint(TrackPoint recordingPoint) {
        newPoint = recordingPoint;
    }

    public TrackPoint newPoint;
}
